package com.allaza.AGEphone.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * The current state of AGEphone represented as possible values of the SipService API.
 */
public class SipServiceState implements ServiceStateNotificationWrapper.ServiceStateNotificationProvider {
    private static final String LOG_TAG = SipServiceState.class.getSimpleName();

    /**
     * Represents the possible updates of the notification currently visible to the user.
     */
    private enum UpdateType {
        /** Nothing has changed that requires an update */
        NOT_REQUIRED,

        /** The ready state has changed while no call is ongoing. */
        READY_STATE,

        /** The overall call state has changed. */
        OVERALL_CALL_STATE
    }

    /*========== Begin: Data members (private) ==========*/
    private GlobalClassAccess.SipServiceInterface sipService = null;

    /**
     * Holds the current ready state of the SipService library.
     */
    private ReadyState currentReadyState = ReadyState.NOT_READY;

    /**
     * Holds the ready state of the SipService library before the last change occurred.
     */
    private ReadyState lastReadyState = ReadyState.NOT_READY;

    /**
     * Holds the overall call state that is currently visible to the user. This variable represents
     * the latest of all possible values of CallStatus.OverallCallState.
     */
    private CallStatus.OverallCallState currentOverallCallState = CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;

    /**
     * Holds the overall call state that is currently visible to the user before a change occurred.
     * This variable represents the last of all possible values of CallStatus.OverallCallState.
     */
    private CallStatus.OverallCallState lastOverallCallState = CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;

    /**
     * The helper class to display the status icons via a service state notification.
     */
    private ServiceStateNotificationWrapper serviceStateNotificationWrapper = null;
    /*========== End: Data members (private) ==========*/

    /**
     * Initializes the SipServiceState class.
     * @param sipService The SipService instance of which the state changes should be reported.
     */
    public SipServiceState(GlobalClassAccess.SipServiceInterface sipService)
    {
        this.sipService = sipService;
        this.currentReadyState = ReadyState.NOT_READY;
        this.lastReadyState = ReadyState.NOT_READY;
        this.currentOverallCallState = CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;
        this.lastOverallCallState = CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;

        // Create the service state notification wrapper to show the overall call state to the
        // users, even if the application is in the background.
        this.serviceStateNotificationWrapper = new ServiceStateNotificationWrapper(ApplicationBase.getContext(), NotificationManager.NOTIFICATION_ID_SERVICE_STATE);
        // This must run after the state fields are set, since this object is passed as the
        // provider. The notification appears right away showing NOT_READY and idle, before the
        // library reports any state.
        this.serviceStateNotificationWrapper.updateNotification(this);
    }

    /**
     * Cleans up the SipServiceState instance.
     */
    public void dispose()
    {
        this.serviceStateNotificationWrapper.dispose();
        // The instance must not be used after dispose. getContentIntent and updateOverallCallState
        // both rely on sipService.
        this.sipService = null;
    }

    @Override
    public ReadyState getReadyState()
    {
        return this.currentReadyState;
    }

    @Override
    public CallStatus.OverallCallState getOverallCallState()
    {
        return this.currentOverallCallState;
    }

    @Override
    public PendingIntent getContentIntent()
    {
        return this.sipService.getServiceStateNotificationContent();
    }

    /**
     * Returns the notification that shows the current service state.
     */
    public Notification getServiceStateNotification()
    {
        return this.serviceStateNotificationWrapper.getNotification();
    }

    /*========== BEGIN - Helpers ==========*/
    private boolean readyStateDidChange()
    {
        return this.currentReadyState != this.lastReadyState;
    }

    private boolean overallCallStateDidChange()
    {
        return this.currentOverallCallState != this.lastOverallCallState;
    }

    /**
     * A change of the overall call state takes precedence. A ready-state change counts only while
     * the call state is idle, because during a call the notification reflects the call state
     * instead.
     */
    private UpdateType getUpdateType()
    {
        UpdateType updateType = UpdateType.NOT_REQUIRED;

        if (overallCallStateDidChange())
        {
            updateType = UpdateType.OVERALL_CALL_STATE;
        }
        else if (    readyStateDidChange()
                  && (this.currentOverallCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE))
        {
            updateType = UpdateType.READY_STATE;
        }

        ManagedLog.v(LOG_TAG, "[SIP_SERVICE_STATE] getUpdateType() updateType: " + updateType);
        return updateType;
    }
    /*========== END - Helpers ==========*/

    /*========== BEGIN - Callbacks ==========*/
    /**
     * Updates the current ready state and triggers necessary updates of dependent states and the UI,
     * if the new state is different from the current state.
     * @param newReadyState The new ready state.
     */
    public void setReadyState(ReadyState newReadyState)
    {
        // Repeated reports of the same state leave both the current and last values untouched and
        // trigger no update.
        if (newReadyState == this.currentReadyState)
            return;

        // Update the last ready state, before the current state is changed:
        this.lastReadyState = this.currentReadyState;
        this.currentReadyState = newReadyState;

        ManagedLog.v(LOG_TAG, "[SIP_SERVICE_STATE] setReadyState() last: " + this.lastReadyState + ", current: " + this.currentReadyState);

        // The call state is refreshed before the notification check, because getUpdateType gives a
        // call-state change priority over a ready-state change. setOverallCallState may already
        // update the notification, so one ready-state change can update it twice.
        updateOverallCallState();
        updateServiceStateNotificationIfRequired();
    }

    /**
     * Updates the overall call state that is currently visible to the user. To retrieve the call state
     * updateOverallCallState() should be used instead.
     * @param newOverallCallState The new overall call state.
     */
    private void setOverallCallState(CallStatus.OverallCallState newOverallCallState)
    {
        // Only updateOverallCallState calls this, so the value always comes from the service's
        // current call status.
        if (newOverallCallState == this.currentOverallCallState)
            return;

        // Update the last call state, before the current state is changed:
        this.lastOverallCallState = currentOverallCallState;
        this.currentOverallCallState = newOverallCallState;

        ManagedLog.v(LOG_TAG, "[SIP_SERVICE_STATE] setOverallCallState() last: " + this.lastOverallCallState + ", current: " + this.currentOverallCallState);

        updateServiceStateNotificationIfRequired();
    }

    /**
     * Updates the overall call state with the current call status of the SipService instance.
     * Falls back to the idle state if no call status is available.
     */
    public void updateOverallCallState()
    {
        CallStatus currentCallStatus = null;
        // The call state falls back to idle when the service is invalid, has no SIP status, or has
        // no call status. So a stopped service always shows as idle.
        if ( this.sipService.isValid() && ( this.sipService.getCurrentSipStatus() != null ) )
        {
            currentCallStatus = this.sipService.getCurrentSipStatus().getCallStatus();
        }

        setOverallCallState( currentCallStatus != null ? currentCallStatus.getOverallCallState() : CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE );
    }

    private void updateServiceStateNotificationIfRequired()
    {
        if (this.serviceStateNotificationWrapper == null)
            return;

        switch ( getUpdateType() )
        {
            // NOT_REQUIRED has no case and leaves the notification unchanged.
            case READY_STATE:
                this.serviceStateNotificationWrapper.updateNotification(this);
                break;
            case OVERALL_CALL_STATE:
                this.lastOverallCallState = this.currentOverallCallState;
                // Call state changes only update the notification if the profile enables the
                // call state notification.

                if (AGEphoneProfile.useCallStateNotification())
                    this.serviceStateNotificationWrapper.updateNotification(this);

                break;
        }
    }
    /*========== END - Callbacks ==========*/

    /**
     * Defines different states of the SIP service
     */
    public enum ReadyState implements Parcelable
    {
        /*========== BEGIN - Enum values - SipService library can not be used yet ==========*/
        NOT_READY(0),
        /*========== END - SipService library can not be used yet ==========*/

        /*========== BEGIN - Enum values - SipService library startup in progress ==========*/
        TRYING(1),
        /*========== END - SipService library startup in progress ==========*/

        /*========== BEGIN - Enum values - SipService library is ready ==========*/
        READY(2),
        /*========== END - SipService library is ready ==========*/

        /*========== BEGIN - Enum values - SipService library is not available/should not be used ==========*/
        DISABLED(3);
        /*========== END - Enum values - SipService library is not available/should not be used ==========*/

        /*========== Begin: Data members (public static) ==========*/
        /** The default state used for initialization */
        public static final ReadyState DEFAULT_VALUE = ReadyState.NOT_READY;
        /*========== End: Data members (public static) ==========*/

        /*========== Begin: Data members (private static) ==========*/
        private static final String LOG_TAG = ReadyState.class.getSimpleName();
        /*========== End: Data members (private static) ==========*/

        /*========== Begin: Data members (private) ==========*/
        private final int intValue;
        /*========== End: Data members (private) ==========*/

        /*========== Begin: Constructors (private) ==========*/
        /**
         * Initializes a new instance of this enum.
         */
        ReadyState(int intValue)
        {
            // intValue must stay unique across constants, because fromInt returns the first
            // constant with a matching value.
            this.intValue = intValue;
        }
        /*========== End: Constructors (private) ==========*/

        /*========== Begin: Functions (public) ==========*/
        /**
         * Gets the associated integer value of this enum instance.
         */
        public int toInt()
        {
            return ReadyState.toInt(this);
        }

        /**
         * Gets the integer value of the given enum instance.
         */
        public static int toInt(ReadyState data)
        {
            return data.intValue;
        }

        /**
         * Parses the integer value and returns the associated enum instance.
         */
        public static ReadyState fromInt(int data)
        {
            // An unknown value, for example 7, logs a warning and returns NOT_READY instead of
            // throwing.
            for (ReadyState val : values())
            {
                if (data == val.toInt())
                    return val;
            }

            // Return the default value instead:
            ReadyState defaultValue = DEFAULT_VALUE;
            ManagedLog.w
                    (
                            LOG_TAG,
                            "fromInt() \"" + data + "\" is not a valid value. Using default value instead: " + defaultValue
                    );
            return defaultValue;
        }

        /**
         * Works like valueOf() but returns the DEFAULT_VALUE instead of throwing an exception.
         * @param data The name of the enum value.
         * @return The matching enum value or DEFAULT_VALUE.
         */
        public static ReadyState safeValueOf(String data)
        {
            ReadyState returnValue = DEFAULT_VALUE;

            try
            {
                // valueOf throws for a null name as well as for an unknown one. Both cases end up
                // as DEFAULT_VALUE.
                returnValue = valueOf(data);
            }
            catch (Exception e)
            {
                ManagedLog.w( LOG_TAG, "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE );
            }

            return returnValue;
        }
        /*========== End: Functions (public) ==========*/

        /*========== BEGIN - Parcelable ==========*/
        public static final Parcelable.Creator<ReadyState> CREATOR = new Parcelable.Creator<ReadyState>()
        {
            @Override
            public ReadyState createFromParcel(Parcel in)
            {
                // The enum is parceled by name and read back through safeValueOf, so an unknown or
                // null name becomes NOT_READY instead of throwing. This must stay paired with
                // writeToParcel, which writes the name as a serializable String.
                return ReadyState.safeValueOf( (String)in.readSerializable() );
            }

            @Override
            public ReadyState[] newArray(int len)
            {
                return new ReadyState[len];
            }
        };

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Renaming a constant breaks values already parceled under the old name; they come
            // back as NOT_READY.
            dest.writeSerializable( toString() );
        }
        /*========== END - Parcelable ==========*/
    }
}
