package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Activity.Data.CallHistory.LocalUserInfo;
import com.allaza.AGEphone.Activity.Data.CallHistory.RemoteUserInfo;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;

import java.util.Map;

/**
 * Read-only view of one call's data and state.
 */
public interface CallDataProvider {


    /**
     * The int codes are not ordinals and 4 is unused, so fromInt(4) returns IDLE with a warning.
     * Keep the codes as they are, because toInt and fromInt round-trip through them.
     */
    enum CallState {
        IDLE(0),
        DIALING(1),
        RINGING(2),
        TALKING(3),
        HOLD(5);

        private static final String LOG_TAG = "CallState";

        /** Default value to use when the input value is not a valid enum constant */
        public static final CallState DEFAULT_VALUE = IDLE;

        private final int intValue;
        private CallState(int value) {
            intValue = value;
        }

        public int toInt() {
            return intValue;
        }
        public static int toInt(CallState value) {
            return value.intValue;
        }
        /**
         * Linear scan over values(). An unknown code logs a warning and returns DEFAULT_VALUE
         * instead of throwing.
         */
        public static CallState fromInt(int value) {
            for (CallState tempValue : CallState.values()) {
                if (value == tempValue.toInt()) {
                    return tempValue;
                }
            }

            // unknown value, use default instead
            CallState defaultValue = DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG, "fromInt() \"" + value +
                    "\" is not a valid value. Using default value instead: " + defaultValue);
            return defaultValue;
        }
        /**
         * valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
         * NullPointerException for null. Both are caught and mapped to IDLE.
         */
        public static CallState safeValueOf(String value) {
            CallState defaultValue = DEFAULT_VALUE;
            try {
                return valueOf(value);
            } catch (Exception e) {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value +
                        "\" is not a valid value. Using default value instead: " + defaultValue);
                return defaultValue;
            }
        }
    }

    /**
     * Codes 0 and 1 are the int form. An unknown value falls back to OUTGOING, not INCOMING.
     */
    enum CallDirection {
        INCOMING(0),
        OUTGOING(1);

        private static final String LOG_TAG = "CallDirection";

        /** Default value to use when the input value is not a valid enum constant */
        public static final CallDirection DEFAULT_VALUE = OUTGOING;

        private final int intValue;
        private CallDirection(int value) {
            intValue = value;
        }

        public int toInt() {
            return intValue;
        }
        public static int toInt(CallDirection value) {
            return value.intValue;
        }
        /**
         * Any code other than 0 or 1 gives OUTGOING, with a warning.
         */
        public static CallDirection fromInt(int value) {
            for (CallDirection tempValue : CallDirection.values()) {
                if (value == tempValue.toInt()) {
                    return tempValue;
                }
            }

            // unknown value, use default instead
            CallDirection defaultValue = DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG, "fromInt() \"" + value +
                    "\" is not a valid value. Using default value instead: " + defaultValue);
            return defaultValue;
        }
        /**
         * Null or unknown names give OUTGOING instead of an exception.
         */
        public static CallDirection safeValueOf(String value) {
            CallDirection defaultValue = DEFAULT_VALUE;
            try {
                return valueOf(value);
            } catch (Exception e) {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value +
                        "\" is not a valid value. Using default value instead: " + defaultValue);
                return defaultValue;
            }
        }
    }

    /**
     * Returns the record struct's unique id.
     */
    int getId();

    /**
     * Returns the timestamp of the logical call.
     */
    long getTimestamp();

    /** Returns the SIP call id of the call. */
    String getSipCallId();

    /**
     * Returns the local user info of the call from the perspective of the local device.
     */
    LocalUserInfo getLocalUserInfo();

    /**
     * Returns the remote user info of the call from the perspective of the local device.
     */
    RemoteUserInfo getRemoteUserInfo();

    /**
     * Returns the operation type of the call, indicating how the call was created.
     * (e.g. a normal call, blind transfer, attended transfer, ...)
     */
    SipTypes.OperationType getOperationType();

    /**
     * Returns the filter type used for filtering of the parsed sip data.
     */
    SipTypes.FilterType getFilterType();

    /**
     * Returns the direction of the call from the perspective of the local device.
     */
    CallDirection getCallDirection();

    /**
     * Returns the call forwarding type used for the call.
     */
    SipTypes.CallForwardingType getCallForwardingType();

    /**
     * Returns the type of replace of the call.
     */
    SipTypes.ReplaceType getReplaceType();

    long getCallStartedTimestamp();
    long getCallConnectedTimestamp();
    long getTotalDuration();
    long getConnectDuration();

    /**
     * Returns the id of the conference the call belongs to.
     */
    int getConferenceId();


    /** Returns the id of the account that was used for the call. */
    int getAccountId();

    /** Returns the id of the profile that was active at the time of the call with this record struct. */
    String getProfileId();

    /**
     * Returns the local contact of the call.
     */
    ParsedSipUri getLocalContact();

    /**
     * Returns the remote contact of the call.
     */
    ParsedSipUri getRemoteContact();

    Map<String, String> getIncomingSipHeaders();
    Map<String, String> getOutgoingSipHeaders();

    /**
     * Returns a custom data field stored along with the call.
     */
    String getCustomData();

    /**
     * Returns the name that was dialed when creating the call.
     */
    String getDialedName();

    /**
     * Returns the plain number that was dialed when creating the call.
     */
    String getDialedNumber();

    /**
     * Contact data comes as a PendingOperation, like the remote, destination and source info
     * below.
     */
    PendingOperation<ContactData> getContactData();

    /** Returns the plain remote part of the call. For incoming calls this is the caller,
     * for outgoing calls the dialed remote identifier.
     * */
    PendingOperation<String> getMainRemoteInfo();

    /**
     * Returns the visible destination info of the call.
     */
    PendingOperation<String> getDestinationCallInfo();

    /**
     * Returns the visible source info of the call.
     */
    PendingOperation<String> getSourceCallInfo();

    boolean isTalking();
    boolean isRinging();
    boolean isDialing();

    boolean isLocalHold();
    boolean isRemoteHold();
    boolean isHold();

    boolean isMissedCall();
    boolean isMute();
    boolean isSilent();
    boolean isStreaming();
    boolean isConnectedToAnsweringMachine();
    boolean isRecording();
    boolean wasRecorded();
    long getRecordingDuration();
    String getRecordingFileName();
    boolean isBusy();
    boolean wasAutoDeclined();
    SipTypes.DisconnectType getDisconnectType();

    String getForwardedTo();

    int getCallId();

    String getStateText();

    boolean wasConnectedToRemote();

    int getLastStatus();

    String getLastStatusText();

    /**
     * getState returns an int, while getCallState returns the CallState enum.
     */
    int getState();
    CallState getCallState();
    CallState getCurrentCallState();

    /* Sip Protocol Attributes */
    ParsedSipUri getLocalInfo();

    ParsedSipUri getRemoteInfo();
    ParsedSipUri getRemotePAssertedIdentity();

    /** Filter state of the call data. */
    boolean isFiltered();
    boolean isUnfiltered();

    boolean wasHandover();

    boolean isDenyDisplayDomain();

    boolean isDenyDisplayUserId();

    boolean isValid();

    ParsedSipUri getLocalPPreferredIdentity();

    ParsedSipUri getLocalPAssociatedUri();

    ParsedSipUri getLocalPCalledPartyId();

    /** ZRTP encryption information. */
    ZrtpInfoProvider getZrtpInfo();

    /** Returns a string representation of the call data, using the given indent. */
    String toString(String indent);
}
