/*
 * Drives repeated vibration, for example during an incoming call. A timer created in the
 * constructor calls back into this object, and each callback decides whether to vibrate according
 * to the mode given to start(). In SETTING mode the decision follows the app's global vibration
 * setting, which may in turn defer to the system ringer mode and the vibrate-when-ringing setting.
 * Each pulse lasts half the timer interval, and stop() halts the timer, resets the mode and
 * cancels any running pulse. The nested VibrateMode enum maps modes to ints and names, falling
 * back to SETTING.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;

public class VibrationTimer implements OnHandlerBasedTimerUpdatedListener
{
    private static final String LOG_TAG = "VibrationTimer";

    /**
     * Timer period in milliseconds; it is also the base for pulse length, which is half of it.
     */
    private int interval;
    private boolean isRunning = false;
    private HandlerBasedTimer timer = null;
    private Vibrator vibrator = null;
    private AudioManager audioManager = null;
    /**
     * Read on every timer callback; start() sets it and stop() puts it back to the default.
     */
    private VibrateMode vibrateMode = VibrateMode.DEFAULT_VALUE;

    public VibrationTimer(Context context, int interval)
    {
        super();

        isRunning = false;
        this.interval = interval;
        vibrator = (Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The timer is created once and reused across start/stop cycles, and registering this
        // object makes onHandlerBasedTimerUpdated the per-callback entry point.
        timer = new HandlerBasedTimer(interval);
        timer.setOnHandlerBasedTimerListener(this);
    }

    public void start()
    {
        this.start(VibrateMode.DEFAULT_VALUE);
    }

    public void start(VibrateMode vibrateMode)
    {
        ManagedLog.i(LOG_TAG, "[VIBRATE] start() vibrateMode:" + vibrateMode);
        isRunning = true;
        // The mode is set before the timer starts, so the first callback already sees the
        // requested mode.
        this.vibrateMode = vibrateMode;
        timer.start();
    }

    public void stop()
    {
        ManagedLog.i(LOG_TAG, "[VIBRATE] stop()");
        isRunning = false;
        vibrateMode = VibrateMode.DEFAULT_VALUE;
        timer.stop();
        // Cancelling the vibrator ends a pulse that is still running, while stopping the timer
        // only prevents further callbacks.
        vibrator.cancel();
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    /**
     * The setting is read on every callback, so a change made while the timer runs takes effect
     * from the next callback.
     */
    private void vibrateBasedOnUserSettings()
    {
        String vibrateOnIncomingCallString = "";

        try
        {
            final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            vibrateOnIncomingCallString = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.GENERAL_VIBRATION_ON_INCOMING_CALL);
        }
        catch (SettingBaseException e)
        {
            // On a read failure the stack trace is printed and the default value is used, so
            // vibration still follows a defined rule.
            e.printStackTrace();

            // Use fallback value
            vibrateOnIncomingCallString = SipGeneralSettings.VibrateOnIncomingCall.DEFAULT_VALUE.toString();
        }

        if (SipGeneralSettings.VibrateOnIncomingCall.SYSTEM.toString().equals(vibrateOnIncomingCallString))
        {
            vibrateBasedOnSystem();
        }
        else if (SipGeneralSettings.VibrateOnIncomingCall.ON.toString().equals(vibrateOnIncomingCallString))
        {
            vibrate();
        }
        else if (SipGeneralSettings.VibrateOnIncomingCall.OFF.toString().equals(vibrateOnIncomingCallString))
        {
            cancelVibrate();
        }
        else
        {
            // An unrecognised value neither starts nor cancels vibration, so the vibrator stays in
            // whatever state it is in.
            ManagedLog.w(LOG_TAG, "[VIBRATE] vibrateBasedOnUserSettings() unknown value (%s)", vibrateOnIncomingCallString);
        }

    }

    private void vibrateBasedOnSystem()
    {
        int ringerMode = audioManager.getRingerMode();
        ManagedLog.i(LOG_TAG, "[VIBRATE] vibrateBasedOnSystem() overallVibrationBehavior = SYSTEM_DEFAULT, ringerMode = " + ringerMode);
        // When the ringer is in vibrate mode, the device vibrates whatever the
        // vibrate-when-ringing setting says.
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
        {
            ManagedLog.i(LOG_TAG, "[VIBRATE] vibrateBasedOnSystem() ringerMode is RINGER_MODE_VIBRATE - will vibrate");
            vibrate();
        }
        else
        {
            ManagedLog.i(LOG_TAG, "[VIBRATE] vibrateBasedOnSystem() ringerMode is NOT RINGER_MODE_VIBRATE");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Vibrate only if the ringer is not silent and the system asks to vibrate when ringing
                boolean vibrateWhenRinging = (android.provider.Settings.System.getInt(ApplicationBase.getContext().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0) != 0);

                ManagedLog.v(LOG_TAG, "[VIBRATE] vibrateBasedOnSystem() ringerMode = %d, vibrateWhenRinging = %s",
                        ringerMode, vibrateWhenRinging);

                // Both conditions are needed. For example, normal ringer mode with
                // vibrate-when-ringing off gives no vibration, and silent mode never vibrates.
                if (ringerMode != AudioManager.RINGER_MODE_SILENT && vibrateWhenRinging == true)
                {
                    ManagedLog.i(LOG_TAG, "[VIBRATE] vibrateBasedOnSystem() will vibrate");
                    vibrate();
                }
                else
                {
                    ManagedLog.i(LOG_TAG, "[VIBRATE] vibrateBasedOnSystem() will not vibrate");
                    cancelVibrate();
                }
            }
            else
            {
                // Android < Marshmallow
                ManagedLog.i(LOG_TAG,"[VIBRATE] vibrateBasedOnSystem() SDK is >= 16. Should not check shouldVibrate(). Will not vibrate.");
                // Below Android M no further system setting is consulted, and any running pulse is
                // cancelled.
                cancelVibrate();
            }
        }
    }

    private void vibrate()
    {
        final int VIBRATION_MS_PER_INTERVAL_DIVIDER = 2;
        // Pulse length uses integer division, so a 2000 ms interval gives 1000 ms pulses and a
        // 1001 ms interval gives 500 ms. The ringtone usage marks the vibration as belonging to
        // ringing.
        VibratorCompat.vibrate(vibrator, interval / VIBRATION_MS_PER_INTERVAL_DIVIDER, new AudioAttributes.Builder()
             .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
             .build());
    }

    private void cancelVibrate()
    {
        vibrator.cancel();
    }

    @Override
    public void onHandlerBasedTimerUpdated(HandlerBasedTimer handlerBasedTimer)
    {
        switch (vibrateMode)
        {
            case SETTING:
                vibrateBasedOnUserSettings();
                break;

            case ON:
                vibrate();
                break;

            case OFF:
                // do nothing
                break;

            // DEFAULT_VALUE is SETTING, so the default branch behaves exactly like the SETTING
            // case.
            default:
                vibrateBasedOnUserSettings();
                break;
        }
    }

    public enum VibrateMode
    {
        /**
         * These ints are what toInt returns and what fromInt matches against.
         */
        SETTING(-1),
        OFF(0),
        ON(1);


        private final int intValue;
        private static final String LOG_TAG = "VibrateMode";

        public static final VibrateMode DEFAULT_VALUE = VibrateMode.SETTING;

        private VibrateMode(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return intValue;
        }

        public static int toInt(VibrateMode data)
        {
            return data.intValue;
        }

        /**
         * Searches the three constants in turn; any int other than -1, 0 or 1 logs a warning and
         * returns SETTING.
         */
        public static VibrateMode fromInt(int intValue)
        {
            for(VibrateMode currentValue : VibrateMode.values())
            {
                if(intValue == currentValue.intValue)
                {
                    return currentValue;
                }
            }
            VibrateMode defaultValue = VibrateMode.DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG, "fromInt() " + "\"" + intValue + "\"" + " " + "is not a valid value." + " " + "Using default value instead: " + defaultValue);
            return defaultValue;
        }

        /**
         * Any failure of the name lookup is caught and SETTING is returned instead, including a
         * null name or a wrongly cased one such as "on".
         */
        public static VibrateMode safeValueOf(String name)
        {
            VibrateMode vibrateMode = DEFAULT_VALUE;
            try
            {
                vibrateMode = VibrateMode.valueOf(name);
            }
            catch (Exception e)
            {
                // vibrateMode was not safely initialized -> intial default value from above will be used
                ManagedLog.w(LOG_TAG, "safeValueOf() " + "\"" + name + "\"" + " " + "is not a valid value." + " " + "Using default value instead: " + DEFAULT_VALUE);
            }

            return vibrateMode;
        }
    }
}
