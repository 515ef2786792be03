package com.allaza.AGEphone.Service;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.JNI.NativeInterface;

/**
 * Knows whether a legacy (mobile network) call is ringing or active. In the service it also applies
 * the general settings for a legacy call that rings or connects while VoIP calls exist: hold or
 * hang up the VoIP calls, or hang up the legacy call.
 */
public class LegacyCallHandler
{
    private static final String LOG_TAG = LegacyCallHandler.class.getSimpleName();

    /** Holding all calls except this id holds every call. */
    private static final int NO_CALL_ID = -1;

    private static Context context = null;

    private static GlobalClassAccess.SipServiceInterface sipService = null;

    private static PhoneStateListener phoneStateListener = null;

    /**
     * @param context            Context of the calling component.
     * @param sipService         The service whose calls are handled, or null outside the service.
     * @param handleLegacyCalls  If true, changes of the legacy call state are observed and the
     *                           settings for VoIP calls during legacy calls are applied.
     */
    public static void initialize(Context context, GlobalClassAccess.SipServiceInterface sipService, boolean handleLegacyCalls)
    {
        LegacyCallHandler.context = context.getApplicationContext();

        if (handleLegacyCalls && phoneStateListener == null)
        {
            LegacyCallHandler.sipService = sipService;
            phoneStateListener = new PhoneStateListener()
            {
                @Override
                public void onCallStateChanged(int state, String phoneNumber)
                {
                    onLegacyCallStateChanged(state);
                }
            };

            try
            {
                getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            catch (SecurityException e)
            {
                // Without the phone state permission legacy calls are not observed
                ManagedLog.w(LOG_TAG, "initialize() Cannot observe legacy calls: " + e.getMessage());
                phoneStateListener = null;
            }
        }
    }

    public static void dispose()
    {
        if (phoneStateListener != null)
        {
            getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
        sipService = null;
    }

    /**
     * @return true, while a legacy call rings or is off hook.
     */
    public static boolean isLegacyCallActive()
    {
        if (context == null)
        {
            return false;
        }

        try
        {
            return getTelephonyManager().getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
        catch (SecurityException e)
        {
            ManagedLog.w(LOG_TAG, "isLegacyCallActive() Cannot read the legacy call state: " + e.getMessage());
            return false;
        }
    }

    private static void onLegacyCallStateChanged(int state)
    {
        ManagedLog.i(LOG_TAG, "onLegacyCallStateChanged() state = %d", state);

        // Only VoIP calls that exist are held or hung up
        if (sipService == null || !sipService.isValid() || sipService.getCurrentSipStatus() == null
                || sipService.getCurrentSipStatus().getCallStatus().isIdle())
        {
            return;
        }

        CurrentGeneralSettings generalSettings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());

        if (state == TelephonyManager.CALL_STATE_RINGING)
        {
            SipGeneralSettings.CallHandlingOnLegacyCallRinging callHandling = generalSettings.getCallHandlingOnLegacyCallRinging();
            ManagedLog.i(LOG_TAG, "onLegacyCallStateChanged() legacy call ringing, " + callHandling);

            switch (callHandling)
            {
                case HOLD_VOIP_CALL:
                    NativeInterface.sipManagerCallHoldAllExcept(NO_CALL_ID, "");
                    break;
                case HANGUP_VOIP_CALL:
                    NativeInterface.sipManagerCallHangupAll("");
                    break;
                case HANGUP_LEGACY_CALL:
                    endLegacyCall();
                    break;
                default:
                    break;
            }
        }
        else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
        {
            SipGeneralSettings.CallHandlingOnLegacyCallConnected callHandling = generalSettings.getCallHandlingOnLegacyCallConnected();
            ManagedLog.i(LOG_TAG, "onLegacyCallStateChanged() legacy call connected, " + callHandling);

            switch (callHandling)
            {
                case HOLD_VOIP_CALL:
                    NativeInterface.sipManagerCallHoldAllExcept(NO_CALL_ID, "");
                    break;
                case HANGUP_VOIP_CALL:
                    NativeInterface.sipManagerCallHangupAll("");
                    break;
            }
        }
    }

    private static void endLegacyCall()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            ManagedLog.w(LOG_TAG, "endLegacyCall() not available before Android 9");
            return;
        }

        try
        {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            boolean result = telecomManager.endCall();
            ManagedLog.i(LOG_TAG, "endLegacyCall() result = " + result);
        }
        catch (SecurityException e)
        {
            ManagedLog.w(LOG_TAG, "endLegacyCall() Cannot end the legacy call: " + e.getMessage());
        }
    }

    private static TelephonyManager getTelephonyManager()
    {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
