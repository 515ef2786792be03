/*
 * Holds one SIP call's properties, taken from the flat list of values given to the constructor and
 * exposed read-only through CallDataProvider getters. The constructor groups the party identities
 * into LocalUserInfo and RemoteUserInfo and the ZRTP values into ZrtpInfo. It also starts an
 * address-book lookup for the remote party, and the display-name methods share the
 * PendingOperation it returns. Two privacy settings are read from the current profile on first use
 * and cached in the object. Simplified views such as call state, direction and source or
 * destination text are recomputed from the stored codes and flags on each call, and readObject
 * restarts the lookup after deserialization.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Activity.Data.CallHistory.LocalUserInfo;
import com.allaza.AGEphone.Activity.Data.CallHistory.RemoteUserInfo;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.CallInfoUtils;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Apart from the two cached privacy flags and the contact lookup, no method in this class writes a
 * field after construction, so an instance keeps the values it was built with.
 */
public class CallData extends SipGroup implements Serializable, CallDataProvider {

    private static final String LOG_TAG = "CallData";
    /**
     * Set explicitly so the serialization stream identity does not depend on how the class is
     * compiled; renaming or retyping serialized fields can still break reading existing streams.
     */
    private static final long serialVersionUID = -3900148108883014671L;

    // ----------------------------------------------------------------------------------------------------
    // data members

    protected int conferenceId;
    /**
     * Raw role code; getCallDirection accepts only 0 (outgoing) and 1 (incoming) and throws for
     * any other value, as does getMainRemoteInfo, which calls it.
     */
    protected int role;
    protected int accountId;

    /**
     * Raw state code translated by getCallState; only codes 0 to 6 are mapped, and any other value
     * makes that method throw.
     */
    protected int state;
    protected int lastState;
    protected int lastStatus;
    protected int mediaStatus;
    protected int mediaDirection;
    protected int conferenceSlot;

    protected int privacyType;

    /**
     * Each of these is converted once in the constructor from its int code through the enum's
     * fromInt.
     */
    protected SipTypes.FilterType filterType;
    protected SipTypes.OperationType operationType;
    protected SipTypes.ReplaceType replaceType;
    protected SipTypes.DisconnectType disconnectType;
    protected SipTypes.CallForwardingType callForwardingType;

    /**
     * The constructor's debug log turns callStartedTimestamp into a Date, which reads it as
     * milliseconds since the epoch; the getters and toString return all these values raw.
     */
    protected long callStartedTimestamp;
    protected long callConnectedTimestamp;
    protected long connectDuration;
    protected long totalDuration;
    protected long recordingDuration;

    protected long timestamp;

    /**
     * isOutgoing and isIncoming are stored independently of role. getSourceCallInfo and
     * getDestinationCallInfo branch on isIncoming, and getCallState case 3 branches on isOutgoing,
     * while getCallDirection uses role, so all three should agree.
     */
    protected boolean isOutgoing;
    protected boolean isIncoming;
    protected boolean isBusy;
    protected boolean isRinging;
    protected boolean isDialing;
    protected boolean isTalking;
    protected boolean isHold;
    protected boolean isRemoteHold;
    protected boolean isLocalHold;
    protected boolean isRecording;
    protected boolean wasRecorded;
    protected boolean isStreaming;
    protected boolean isMute;
    protected boolean isSilent;
    protected boolean isConnectedToAnsweringMachine;
    protected boolean isMissedCall;
    protected boolean wasConnectedToRemote;
    protected boolean wasAutoDeclined;
    protected boolean wasHandover;

    protected String sipCallId;

    protected String stateText;
    protected String lastStatusText;

    protected String profileId;

    protected String recordingFileName;

    protected String forwardedTo;

    /**
     * Stored by reference as passed in and returned unchanged by the getters, so every caller
     * shares the same map instance.
     */
    protected Map<String, String> outgoingSipHeaders;
    protected Map<String, String> incomingSipHeaders;

    protected String customData;

    /**
     * Built in the constructor. RemoteUserInfo also carries the dialed number and name, which have
     * no field of their own in this class.
     */
    protected LocalUserInfo localUserInfo;
    protected RemoteUserInfo remoteUserInfo;

    /**
     * Built in the constructor from the zrtp_* arguments, with the security level converted from
     * its int code.
     */
    protected ZrtpInfo zrtpInfo;

    /**
     * Transient, so serialization skips it; readObject starts a new lookup so the field is set
     * again after deserialization.
     */
    protected transient PendingOperation<ContactData> contactDataOperation;

    /**
     * Tri-state cache: null means the profile setting has not been read yet, and a non-null value
     * is returned from then on. These fields are not transient, so a cached value is serialized
     * with the object.
     */
    protected Boolean isDenyDisplayUserId = null;
    protected Boolean isDenyDisplayDomain = null;


    // ----------------------------------------------------------------------------------------------------
    // constructor

    public CallData(int call_id, int conference_id, int role, int account_id,
                    int state, int last_state, int last_status, int media_status, int media_direction, int conference_slot,
                    int privacy_type,
                    int filter_type, int operation_type, int replace_type, int disconnect_type, int call_forwarding_type,
                    long call_started_timestamp, long call_connected_timestamp, long connect_duration, long total_duration, long recording_duration,
                    long timestamp,
                    boolean is_outgoing, boolean is_incoming, boolean is_busy, boolean is_ringing,
                    boolean is_dialing, boolean is_talking, boolean is_hold,
                    boolean is_remote_hold, boolean is_local_hold, boolean is_recording,
                    boolean was_recorded, boolean is_streaming, boolean is_mute, boolean is_silent, boolean is_connected_to_answering_machine,
                    boolean is_missed_call, boolean was_connected_to_remote, boolean was_auto_declined, boolean was_handover,
                    String sip_call_id, String state_text, String last_status_text, String profile_id, String recording_file_name, String forwarded_to,
                    Map<String, String> outgoing_sip_headers, Map<String, String> incoming_sip_headers,
                    String custom_data,
                    String dialed_number, String dialed_name,
                    ParsedSipUri local_info, ParsedSipUri local_contact, ParsedSipUri local_p_preferred_identity, ParsedSipUri local_p_associated_uri, ParsedSipUri local_p_called_party_id,
                    ParsedSipUri remote_info, ParsedSipUri remote_contact, ParsedSipUri remote_p_asserted_identity,
                    int zrtp_security_level, int zrtp_secure_since, boolean zrtp_plugin_is_active, boolean zrtp_sas_is_confirmed, String zrtp_peer_client_id, String zrtp_sas_text,
                    String zrtp_crypto_hash_name, String zrtp_crypto_cipher_name, String zrtp_crypto_auth_name, String zrtp_crypto_sas_name, String zrtp_crypto_pub_key_name) {
        // The call id is passed to SipGroup and read back by getCallId through getId, so this
        // class has no separate call id field.
        super(call_id);

        this.conferenceId = conference_id;
        this.role = role;
        this.accountId = account_id;

        this.state = state;
        this.lastState = last_state;
        this.lastStatus = last_status;
        this.mediaStatus = media_status;
        this.mediaDirection = media_direction;
        this.conferenceSlot = conference_slot;

        this.privacyType = privacy_type;

        // An unrecognised int code goes to fromInt as is; how it is mapped is up to each enum.
        this.filterType = SipTypes.FilterType.fromInt(filter_type);
        this.operationType = SipTypes.OperationType.fromInt(operation_type);
        this.replaceType = SipTypes.ReplaceType.fromInt(replace_type);
        this.disconnectType = SipTypes.DisconnectType.fromInt(disconnect_type);
        this.callForwardingType = SipTypes.CallForwardingType.fromInt(call_forwarding_type);

        this.callStartedTimestamp = call_started_timestamp;
        this.callConnectedTimestamp = call_connected_timestamp;
        this.connectDuration = connect_duration;
        this.totalDuration = total_duration;
        this.recordingDuration = recording_duration;

        this.timestamp = timestamp;

        this.isOutgoing = is_outgoing;
        this.isIncoming = is_incoming;
        this.isBusy = is_busy;
        this.isRinging = is_ringing;
        this.isDialing = is_dialing;
        this.isTalking = is_talking;
        this.isHold = is_hold;
        this.isRemoteHold = is_remote_hold;
        this.isLocalHold = is_local_hold;
        this.isRecording = is_recording;
        this.wasRecorded = was_recorded;
        this.isStreaming = is_streaming;
        this.isMute = is_mute;
        this.isSilent = is_silent;
        this.isConnectedToAnsweringMachine = is_connected_to_answering_machine;
        this.isMissedCall = is_missed_call;
        this.wasConnectedToRemote = was_connected_to_remote;
        this.wasAutoDeclined = ((was_auto_declined));
        this.wasHandover = (was_handover);

        this.sipCallId = sip_call_id;

        this.stateText = state_text;
        this.lastStatusText = last_status_text;

        this.profileId = profile_id;

        this.recordingFileName = recording_file_name;

        this.forwardedTo = forwarded_to;

        this.outgoingSipHeaders = outgoing_sip_headers;
        this.incomingSipHeaders = incoming_sip_headers;

        this.customData = custom_data;

        // The five local and three remote parsed URIs are wrapped here, and the local and remote
        // getters below delegate to these two objects.
        this.localUserInfo = new LocalUserInfo(local_info, local_contact, local_p_preferred_identity, local_p_associated_uri, local_p_called_party_id);
        this.remoteUserInfo = new RemoteUserInfo(remote_info, remote_contact, remote_p_asserted_identity, dialed_number, dialed_name);

        this.zrtpInfo = new ZrtpInfo(
                ZrtpInfoProvider.ZrtpSecurityLevel.fromInt(zrtp_security_level), zrtp_secure_since, zrtp_plugin_is_active, zrtp_sas_is_confirmed, zrtp_peer_client_id, zrtp_sas_text,
                zrtp_crypto_hash_name, zrtp_crypto_cipher_name, zrtp_crypto_auth_name, zrtp_crypto_sas_name, zrtp_crypto_pub_key_name);

        // Starts the remote party's address-book lookup at construction so it can run before
        // display methods are called. getMainRemoteInfo, getSourceCallInfo, getDestinationCallInfo
        // and getContactData all use this one operation.
        this.contactDataOperation = CallInfoUtils.getContactInfoFromAddressBook(remoteUserInfo);

        // The Date is built only so the debug log shows the start timestamp in readable form;
        // nothing else uses it.
        Date date = new Date();
        date.setTime(call_started_timestamp);
        ManagedLog.d(LOG_TAG, "init() call_started_timestamp = " + call_started_timestamp + ", date = " + date);
    }

    /**
     * Returns the id kept by SipGroup, set from call_id in the constructor.
     */
    @Override
    public int getCallId() {

        return super.getId();
    }

    @Override
    public int getConferenceId() {

        return conferenceId;
    }

    public int getRole() {

        return role;
    }

    @Override
    public int getAccountId() {

        return accountId;
    }

    /**
     * Dialed number and name live in remoteUserInfo because the constructor passes them into
     * RemoteUserInfo.
     */
    @Override
    public String getDialedNumber() {

        return remoteUserInfo.getDialedNumber();
    }

    @Override
    public String getDialedName() {

        return remoteUserInfo.getDialedName();
    }

    @Override
    public ParsedSipUri getLocalInfo() {

        return localUserInfo.getInfo();
    }

    @Override
    public ParsedSipUri getLocalContact() {

        return localUserInfo.getContact();
    }

    @Override
    public ParsedSipUri getLocalPPreferredIdentity() {

        return localUserInfo.getPPreferredIdentity();
    }

    @Override
    public ParsedSipUri getLocalPAssociatedUri() {

        return localUserInfo.getPAssociatedUri();
    }

    @Override
    public ParsedSipUri getLocalPCalledPartyId() {

        return localUserInfo.getPCalledPartyId();
    }

    @Override
    public ParsedSipUri getRemoteInfo() {

        return remoteUserInfo.getInfo();
    }

    @Override
    public ParsedSipUri getRemoteContact() {

        return remoteUserInfo.getContact();
    }

    @Override
    public ParsedSipUri getRemotePAssertedIdentity() {

        return remoteUserInfo.getPAssertedIdentity();
    }

    @Override
    public String getSipCallId() {

        return sipCallId;
    }

    @Override
    public int getState() {

        return state;
    }

    public int getLastState() {

        return lastState;
    }

    @Override
    public String getStateText() {

        return stateText;
    }

    @Override
    public int getLastStatus() {

        return lastStatus;
    }

    @Override
    public String getLastStatusText() {

        return lastStatusText;
    }

    public int getMediaStatus() {

        return mediaStatus;
    }

    public int getMediaDirection() {

        return mediaDirection;
    }

    public int getConferenceSlot() {

        return conferenceSlot;
    }

    public boolean isOutgoing() {

        return isOutgoing;
    }

    public boolean isIncoming() {

        return isIncoming;
    }

    @Override
    public boolean isBusy() {

        return isBusy;
    }

    @Override
    public boolean isRinging() {

        return isRinging;
    }

    @Override
    public boolean isDialing() {

        return isDialing;
    }

    @Override
    public boolean isTalking() {

        return isTalking;
    }

    @Override
    public boolean isHold() {

        return isHold;
    }

    @Override
    public boolean isRemoteHold() {

        return isRemoteHold;
    }

    @Override
    public boolean isLocalHold() {

        return isLocalHold;
    }

    @Override
    public boolean isRecording() {

        return isRecording;
    }

    @Override
    public boolean wasRecorded() {

        return wasRecorded;
    }

    @Override
    public boolean isStreaming() {

        return isStreaming;
    }

    @Override
    public boolean isMute() {

        return isMute;
    }

    @Override
    public boolean isSilent() {

        return isSilent;
    }

    /**
     * Any filter type other than UNFILTERED counts as filtered; isUnfiltered is defined as the
     * negation, so the two always return opposite values.
     */
    @Override
    public boolean isFiltered() {

        return (filterType != SipTypes.FilterType.UNFILTERED);
    }

    @Override
    public boolean isUnfiltered() {

        return (!isFiltered());
    }

    /**
     * Reads GENERAL_DENY_DISPLAY_USER_ID from the current profile on the first call and caches it
     * in the Boolean field, so later changes to the profile are not seen by this instance. If the
     * read throws, the error is reported and true is returned without caching, so the next call
     * reads again. Example: the first call succeeds with false, and every later call returns false
     * without touching settings.
     */
    @Override
    public boolean isDenyDisplayUserId() {

        // are we called for the first time?

        if (isDenyDisplayUserId == null) {

            // Any exception from getting the accessor, resolving the path, or building and
            // evaluating the query lands in the catch below.
            try {
                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                // get the path of the setting we want to read
                IndexedPath indexedPath = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_DENY_DISPLAY_USER_ID);

                // instantiate the query
                final ProfileSettings.CurrentProfileSettingsQueryForValueCollection currentProfileSettingsQueryForValueCollection = new ProfileSettings.CurrentProfileSettingsQueryForValueCollection(
                        settingsAccessor);

                // The query collection holds just this one path, and the result collection built
                // below evaluates it for the current profile.
                currentProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(indexedPath);

                // execute the query and store the result in the "isDenyDisplayUserId"-member

                isDenyDisplayUserId = new ProfileSettings.CurrentProfileSettingsResultCollection(currentProfileSettingsQueryForValueCollection,
                        settingsAccessor).getBooleanValue(indexedPath);
            } catch (Exception exception) {

                // in case of an error, return true

                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Failed read settings of DenyDisplayUserId");
                // On failure the user id is denied display rather than shown, and the field stays
                // null so the setting is retried.
                return true;
            }
        }

        // return the cached value
        return isDenyDisplayUserId;
    }

    /**
     * Same pattern as isDenyDisplayUserId, for GENERAL_DENY_DISPLAY_DOMAIN: read once, cached in
     * isDenyDisplayDomain, and true returned uncached when the read fails.
     */
    @Override
    public boolean isDenyDisplayDomain() {

        // are we called for the first time?

        if (isDenyDisplayDomain == null) {

            try {
                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                // get the path of the setting we want to read
                IndexedPath indexedPath = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_DENY_DISPLAY_DOMAIN);

                // instantiate the query
                final ProfileSettings.CurrentProfileSettingsQueryForValueCollection currentProfileSettingsQueryForValueCollection = new ProfileSettings.CurrentProfileSettingsQueryForValueCollection(
                        settingsAccessor);

                currentProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(indexedPath);

                // execute the query and store the result in the "isDenyDisplayDomain"-member

                isDenyDisplayDomain = new ProfileSettings.CurrentProfileSettingsResultCollection(currentProfileSettingsQueryForValueCollection,
                        settingsAccessor).getBooleanValue(indexedPath);
            } catch (Exception exception) {

                // in case of an error, return true

                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Failed read settings of DenyDisplayDomain");
                // On failure the domain is denied display, and the cache stays null so a later
                // call retries the read.
                return true;
            }
        }

        // return the cached value
        return isDenyDisplayDomain;
    }

    @Override
    public boolean isConnectedToAnsweringMachine() {

        return isConnectedToAnsweringMachine;
    }

    @Override
    public boolean isMissedCall() {

        return isMissedCall;
    }

    @Override
    public boolean wasConnectedToRemote() {

        return wasConnectedToRemote;
    }

    @Override
    public boolean wasAutoDeclined() {

        return wasAutoDeclined;
    }

    @Override
    public boolean wasHandover() {

        return wasHandover;
    }

    public int getPrivacyType() {

        return privacyType;
    }

    /**
     * These enum getters return the values converted from int codes in the constructor.
     */
    @Override
    public SipTypes.FilterType getFilterType() {

        return filterType;
    }

    @Override
    public SipTypes.OperationType getOperationType() {

        return operationType;
    }

    @Override
    public SipTypes.ReplaceType getReplaceType() {

        return replaceType;
    }

    @Override
    public SipTypes.DisconnectType getDisconnectType() {

        return disconnectType;
    }

    @Override
    public SipTypes.CallForwardingType getCallForwardingType() {

        return callForwardingType;
    }

    @Override
    public long getTimestamp() {

        return timestamp;
    }

    @Override
    public long getCallStartedTimestamp() {

        return callStartedTimestamp;
    }

    @Override
    public long getCallConnectedTimestamp() {

        return callConnectedTimestamp;
    }

    @Override
    public long getConnectDuration() {

        return connectDuration;
    }

    @Override
    public long getTotalDuration() {

        return totalDuration;
    }

    @Override
    public long getRecordingDuration() {

        return recordingDuration;
    }

    @Override
    public String getProfileId() {

        return profileId;
    }

    @Override
    public String getRecordingFileName() {

        return recordingFileName;
    }

    @Override
    public String getForwardedTo() {

        return forwardedTo;
    }

    /**
     * Returns the same map instance given to the constructor, so changes a caller makes to it are
     * seen by every other holder.
     */
    @Override
    public Map<String, String> getOutgoingSipHeaders() {

        return outgoingSipHeaders;
    }

    @Override
    public Map<String, String> getIncomingSipHeaders() {

        return incomingSipHeaders;
    }

    @Override
    public String getCustomData() {

        return customData;
    }

    /**
     * Returns the shared wrapper objects themselves, not copies.
     */
    @Override
    public LocalUserInfo getLocalUserInfo() {

        return localUserInfo;
    }

    @Override
    public RemoteUserInfo getRemoteUserInfo() {

        return remoteUserInfo;
    }

    @Override
    public ZrtpInfo getZrtpInfo() {

        return zrtpInfo;
    }

    /**
     * Returns the shared lookup; callbacks a caller adds attach to the same operation the
     * display-name methods use.
     */
    @Override
    public PendingOperation<ContactData> getContactData() {

        return contactDataOperation;
    }

    /**
     * Writes one field per line, each starting with prefix and ending in a newline. The closing
     * parenthesis has neither a prefix nor a trailing newline. The dialed name and the contact
     * lookup are left out. With prefix "  ", the text starts "  CallData(" then "  callId = 7",
     * for a call id of 7.
     */
    @Override
    public String toString(String prefix) {

        String text = "";

        text += prefix + "CallData(\n";

        text += prefix + "callId = " + super.getId() + "\n";
        text += prefix + "conferenceId : " + conferenceId + "\n";
        text += prefix + "role : " + role + "\n";
        text += prefix + "accountId : " + accountId + "\n";

        text += prefix + "state : " + state + "\n";
        text += prefix + "lastState : " + lastState + "\n";
        text += prefix + "lastStatus : " + lastStatus + "\n";
        text += prefix + "mediaStatus : " + mediaStatus + "\n";
        text += prefix + "mediaDirection : " + mediaDirection + "\n";
        text += prefix + "conferenceSlot : " + conferenceSlot + "\n";

        text += prefix + "connectDuration : " + connectDuration + "\n";
        text += prefix + "totalDuration : " + totalDuration + "\n";
        text += prefix + "recordingDuration : " + recordingDuration + "\n";

        text += prefix + "privacyType : " + privacyType + "\n";

        text += prefix + "filterType : " + filterType + "\n";
        text += prefix + "operationType : " + operationType + "\n";
        text += prefix + "replaceType : " + replaceType + "\n";
        text += prefix + "disconnectType : " + disconnectType + "\n";
        text += prefix + "callForwardingType : " + callForwardingType + "\n";

        text += prefix + "callStartedTimestamp : " + callStartedTimestamp + "\n";
        text += prefix + "callConnectedTimestamp : " + callConnectedTimestamp + "\n";

        text += prefix + "timestamp : " + timestamp + "\n";

        text += prefix + "isOutgoing : " + isOutgoing + "\n";
        text += prefix + "isIncoming : " + isIncoming + "\n";
        text += prefix + "isBusy : " + isBusy + "\n";
        text += prefix + "isRinging : " + isRinging + "\n";
        text += prefix + "isDialing : " + isDialing + "\n";
        text += prefix + "isTalking : " + isTalking + "\n";
        text += prefix + "isHold : " + isHold + "\n";
        text += prefix + "isRemoteHold : " + isRemoteHold + "\n";
        text += prefix + "isLocalHold : " + isLocalHold + "\n";
        text += prefix + "isRecording : " + isRecording + "\n";
        text += prefix + "wasRecorded : " + wasRecorded + "\n";
        text += prefix + "isStreaming : " + isStreaming + "\n";
        text += prefix + "isMute : " + isMute + "\n";
        text += prefix + "isSilent : " + isSilent + "\n";
        text += prefix + "isConnectedToAnsweringMachine : " + isConnectedToAnsweringMachine + "\n";
        text += prefix + "isMissedCall : " + isMissedCall + "\n";
        text += prefix + "wasConnectedToRemote : " + wasConnectedToRemote + "\n";
        text += prefix + "wasAutoDeclined : " + wasAutoDeclined + "\n";
        text += prefix + "wasHandover : " + wasHandover + "\n";

        text += prefix + "sipCallId : " + sipCallId + "\n";

        text += prefix + "stateText : " + stateText + "\n";
        text += prefix + "lastStatusText : " + lastStatusText + "\n";

        text += prefix + "profileId : " + profileId + "\n";

        text += prefix + "recordingFileName : " + recordingFileName + "\n";

        text += prefix + "forwardedTo : " + forwardedTo + "\n";

        text += prefix + "outgoingSipHeaders : " + outgoingSipHeaders + "\n";
        text += prefix + "incomingSipHeaders : " + incomingSipHeaders + "\n";

        text += prefix + "customData : " + customData + "\n";

        text += prefix + "dialedNumber : " + remoteUserInfo.getDialedNumber() + "\n";

        text += prefix + "localInfo : " + localUserInfo.getInfo() + "\n";
        text += prefix + "localContact : " + localUserInfo.getContact() + "\n";
        text += prefix + "localPPreferredIdentity : " + localUserInfo.getPPreferredIdentity() + "\n";
        text += prefix + "localPAssociatedUri : " + localUserInfo.getPAssociatedUri() + "\n";
        text += prefix + "localPCalledPartyId : " + localUserInfo.getPCalledPartyId() + "\n";

        text += prefix + "remoteInfo : " + remoteUserInfo.getInfo() + "\n";
        text += prefix + "remoteContact : " + remoteUserInfo.getContact() + "\n";
        text += prefix + "remotePAssertedIdentity : " + remoteUserInfo.getPAssertedIdentity() + "\n";

        // The ZRTP block is rendered by ZrtpInfo with the same prefix, so its lines line up with
        // the ones above.
        text += prefix + "zrtpInfo : " + zrtpInfo.toString(prefix) + "\n";

        text += ")";

        return text;
    }

    // additional getters, used to build a simple "CallState"

    @Override
    public CallState getCallState() {

        // Maps the raw state code to the simplified CallState, using isOutgoing and isHold where
        // one code can mean two things. Example: state 3 gives DIALING when isOutgoing is true and
        // RINGING when it is false; state 5 with isHold true gives HOLD, otherwise TALKING.
        CallState call_state;

        switch (state) {

            // Codes 0 and 6 both give IDLE, and codes 2 and 4 both give RINGING.
            case 0:
                call_state = CallState.IDLE;
                break;

            case 1:
                call_state = CallState.DIALING;
                break;

            case 2:
            case 4:
                call_state = CallState.RINGING;
                break;

            case 3:
                if (isOutgoing)
                    call_state = CallState.DIALING;
                else
                    call_state = CallState.RINGING;
                break;

            case 5:
                if (isHold)
                    call_state = CallState.HOLD;
                else
                    call_state = CallState.TALKING;
                break;

            case 6:
                call_state = CallState.IDLE;
                break;

            // Any code other than 0 to 6 throws a RuntimeException with no message, so callers
            // reading unexpected states must be ready for it.
            default:
                throw new RuntimeException();
        }

        return call_state;
    }

    // additional getters, used to build a simple "CallDirection"

    @Override
    public CallDirection getCallDirection() {

        // Uses role, not isOutgoing or isIncoming. Example: role 0 gives OUTGOING, role 1 gives
        // INCOMING, and role 2 throws.
        CallDirection call_direction;

        switch (role) {

            case 0:
                call_direction = CallDirection.OUTGOING;
                break;

            case 1:
                call_direction = CallDirection.INCOMING;
                break;

            default:
                throw new RuntimeException();
        }

        return call_direction;
    }

    @Override
    public CallState getCurrentCallState() {

        // Unlike getCallState, this works from the boolean flags, and the order of checks sets the
        // priority. A call that is not busy is IDLE whatever its other flags; after that ringing
        // beats dialing, dialing beats hold, and hold beats talking. Example: busy, dialing and
        // hold all true gives DIALING. Busy with none of the other four flags gives IDLE.
        CallState call_state;

        if (isBusy() == false) {
            call_state = CallState.IDLE;
        } else if (isRinging()) {
            call_state = CallState.RINGING;
        } else if (isDialing()) {
            call_state = CallState.DIALING;
        } else if (isHold()) {
            call_state = CallState.HOLD;
        } else if (isTalking()) {
            call_state = CallState.TALKING;
        } else {
            call_state = CallState.IDLE;
        }

        return call_state;
    }

    @Override
    public PendingOperation<String> getMainRemoteInfo() {

        // The direction, remote identities, both privacy flags and the shared contact lookup all
        // go to CallInfoUtils. The first call here may also read both privacy settings, and a role
        // other than 0 or 1 throws before anything is generated.
        return CallInfoUtils.generateRemoteScreenName(getCallDirection(), remoteUserInfo, isDenyDisplayUserId(), isDenyDisplayDomain(), contactDataOperation);
    }

    @Override
    public PendingOperation<String> getSourceCallInfo() {

        // The builder's operation is returned at once. For an incoming call it finishes when the
        // remote screen id is ready; for any other call it has already finished when returned.
        final PendingOperation.Builder<String> resultBuilder = new PendingOperation.Builder<String>();

        // For an incoming call the source is the remote party, whose screen id may depend on the
        // address-book lookup. Otherwise the source is the local user, whose id is built directly.
        if (isIncoming) {

            PendingOperation<String> sourceCallIdOperation = CallInfoUtils.generateRemoteScreenId(CallDirection.INCOMING, remoteUserInfo, isDenyDisplayUserId(), isDenyDisplayDomain(),
                    contactDataOperation);

            // Forwards the remote screen id into the builder; callers receive the builder's
            // operation, not sourceCallIdOperation itself.
            sourceCallIdOperation.addCallback(new PendingOperation.PendingOperationFinishedCallback<String>() {

                @Override
                public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String sourceCallInfo) {

                    resultBuilder.handleOperationFinished(sourceCallInfo);
                }
            });
        } else {

            // The local screen id needs no lookup, so it is computed and handed to the builder
            // immediately.
            String sourceCallInfo = CallInfoUtils.generateLocalScreenId(localUserInfo, CallDirection.OUTGOING, isDenyDisplayUserId(), isDenyDisplayDomain());

            resultBuilder.handleOperationFinished(sourceCallInfo);
        }

        return resultBuilder.build();
    }

    @Override
    public PendingOperation<String> getDestinationCallInfo() {

        // Mirrors getSourceCallInfo with the sides swapped: for an incoming call the destination
        // is the local user and is ready at once; otherwise it is the remote party and finishes
        // through the callback.
        final PendingOperation.Builder<String> resultBuilder = new PendingOperation.Builder<String>();

        if (isIncoming) {

            String destinationCallInfo = CallInfoUtils.generateLocalScreenId(localUserInfo, CallDirection.INCOMING, isDenyDisplayUserId(), isDenyDisplayDomain());

            resultBuilder.handleOperationFinished(destinationCallInfo);
        } else {

            // Depends on the same shared contact lookup as getMainRemoteInfo, so its result
            // finishes no earlier than that lookup allows.
            PendingOperation<String> destinationCallIdOperation = CallInfoUtils.generateRemoteScreenId(CallDirection.OUTGOING, remoteUserInfo, isDenyDisplayUserId(), isDenyDisplayDomain(),
                    contactDataOperation);

            // Copies the finished remote screen id into the returned operation.
            destinationCallIdOperation.addCallback(new PendingOperation.PendingOperationFinishedCallback<String>() {

                @Override
                public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String destinationCallInfo) {

                    resultBuilder.handleOperationFinished(destinationCallInfo);
                }
            });
        }

        return resultBuilder.build();
    }

    /**
     * Custom deserialization hook. defaultReadObject must run first, because it restores
     * remoteUserInfo, and the new lookup is built from it. Without the second step
     * contactDataOperation would be null after deserialization, since the field is transient.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {

        inputStream.defaultReadObject();

        this.contactDataOperation = CallInfoUtils.getContactInfoFromAddressBook(remoteUserInfo);
    }

    /**
     * Always true in this class.
     */
    @Override
    public boolean isValid() {

        return true;
    }
}
