/*
 * Shows a custom lock overlay (the ScreenlockView) over the app while a call is ringing on a
 * keyguard-locked device, and meanwhile suppresses the Android keyguard through window flags.
 * initialize creates the single static instance. Its constructor defers all view work to a
 * layout-loading callback, which grabs the view, registers for screen on/off broadcasts and runs a
 * first check. Static entry points delegate to the instance and only log when it is null.
 * checkScreenLockInstance picks lock-and-disable-keyguard or unlock-and-reenable from keyguard and
 * call state, and handleCallStateChangedInstance sets which overlay sliders are enabled. The inner
 * KeyguardWrapper tracks whether the flags are set and pins the activity orientation while they
 * are.
 */
package com.allaza.AGEphone.Activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.UserInterface.ScreenlockView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages the lock screen
 */
public class ScreenlockManager extends BroadcastReceiver implements InitializationManager.InitializationElement {
    private static final String LOG_TAG = "ScreenlockManager";

    /**
     * Set by initialize and cleared by dispose; every static method checks it for null before
     * delegating.
     */
    private static ScreenlockManager instance;

    private KeyguardManager keyguardManager;
    private KeyguardWrapper keyguardWrapper;

    /**
     * Reflects only the custom overlay, not the system keyguard; flipped by lockScreenInstance and
     * unlockScreenInstance.
     */
    private boolean isCustomLockActive = false;

    /**
     * Lets dispose unregister only when the layout callback actually registered, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean didRegisterReceiver = false;

    private ScreenlockView screenlockView = null;

    /**
     * Notified once per lock or unlock transition; as a HashSet, adding the same listener twice
     * keeps one entry and notification order is unspecified.
     */
    private Set<ScreenlockListener> screenlockListeners = new HashSet<ScreenlockListener>();

    /**
     * Holding the activity weakly means get() may return null, in which case KeyguardWrapper skips
     * the orientation changes but still sets or clears the window flags.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    /**
     * Until the layout callback runs, screenlockView is null, so lock and unlock calls log a
     * warning and return without changing state.
     */
    private ScreenlockManager(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);

        this.keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        this.keyguardWrapper = new KeyguardWrapper();
        UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback() {
            @Override
            public void handleLayoutLoadingCompleted() {
                // If the loaded layout has no lock view, the receiver is never registered and the
                // error is reported instead.
                ScreenlockView screenLockView = UserInterface.getScreenlockView();
                ScreenlockManager.this.screenlockView = screenLockView;

                if (screenLockView != null) {
                    // set the manager
                    screenLockView.setScreenlockManager(ScreenlockManager.this);

                    // Screen on/off broadcasts are only delivered to receivers registered at
                    // runtime like this one, not to manifest-declared ones.
                    IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    ApplicationBase.getContext().registerReceiver(ScreenlockManager.this, screenStateFilter);

                    didRegisterReceiver = true;

                    // initial check
                    checkScreenLock();
                } else {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No screenlock view!");
                }
            }
        });
    }

    /**
     * Creates the instance and reports it as initialized at once, even though the view hookup
     * completes later in the layout callback.
     */
    public static void initialize(Activity activity) {
        instance = new ScreenlockManager(activity);

        InitializationManager.elementHasBeenInitialized(instance);
    }

    /**
     * Order: unregister the receiver, report disposal, clear the keyguard flags and restore
     * orientation, then drop the instance so the static methods become no-ops.
     */
    public static void dispose() {
        if (instance != null) {
            if (instance.didRegisterReceiver) {
                instance.didRegisterReceiver = false;

                ApplicationBase.getContext().unregisterReceiver(instance);
            }

            InitializationManager.elementHasBeenDisposed(instance);

            instance.keyguardWrapper.reenableKeyguard(instance.activity.get());

            instance = null;
        }
    }

    /**
     * Eventually lock screen
     */
    public static void onResume() {
        // Reruns the full check, so returning to the app while a call rings on a locked device
        // shows the overlay again.
        checkScreenLock();
    }

    /**
     * Unlock screen when paused
     */
    public static void onPause() {
        // Hides only the custom overlay; the keyguard window flags stay until the next check, a
        // screen-off broadcast or dispose.
        unlockScreen();
    }

    /**
     * Checks the current state of the screen
     */
    public static void checkScreenLock() {
        if (instance != null) {
            instance.checkScreenLockInstance();
        } else {
            ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] checkScreenLock() instance is null");
        }
    }

    private void checkScreenLockInstance() {
        // The overlay is shown only when both the system keyguard is up and the overall call state
        // is RINGING. For example, once the call is answered (TALKING), the next screen-on or
        // resume hides the overlay and clears the flags.
        ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] checkScreenLockInstance() inKeyguardRestrictedInputMode = %s, CallState = %s", keyguardManager.inKeyguardRestrictedInputMode(), GlobalClassAccess.getCallManager().getOverallCallState());

        if (keyguardManager.inKeyguardRestrictedInputMode()
                && GlobalClassAccess.getCallManager().getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_RINGING) {
            // the Android keyguard is still active (no pin / password was entered):
            //  - Show our custom keyguard and hide the Android keyguard

            lockScreenInstance();

            // The overlay is shown first, then the keyguard flags are set so the app window
            // appears above the lock.
            keyguardWrapper.disableKeyguard(activity.get());

        } else {
            // otherwise hide our custom keyguard

            unlockScreenInstance();

            keyguardWrapper.reenableKeyguard(activity.get());
        }
    }

    /**
     * Locks the screen. Note: This shows the custom lockscreen, not Android's keyguard
     */
    public static void lockScreen() {
        if (instance != null) {
            instance.lockScreenInstance();
        } else {
            ManagedLog.w(LOG_TAG, "[SCREEN_LOCK] lockScreen() instance is null");
        }
    }

    /**
     * Unlocks the screen
     */
    public static void unlockScreen() {
        if (instance != null) {
            instance.unlockScreenInstance();
        } else {
            ManagedLog.w(LOG_TAG, "[SCREEN_LOCK] unlockScreen() instance is null");
        }
    }

    /**
     * Returns if the screen is currently locked.
     * Note: This returns true only if the custom lockscreen is active, not when Android's keyguard is visible.
     *
     * @return True if the screen is locked, false otherwise
     */
    public static boolean isScreenLocked() {
        if (instance != null) {
            return instance.isScreenLockedInstance();
        } else {
            ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] isScreenLocked() instance is null");
            return false;
        }
    }

    /**
     * Exceptions from the call manager or the view are caught and printed so the caller reporting
     * the state change is not interrupted.
     */
    public static void handleCallStateChanged() {
        try {
            if (instance != null) {
                instance.handleCallStateChangedInstance();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCallStateChangedInstance() {
        // Acts only while the overlay is shown; lockScreenInstance sets the lock flag before
        // calling this so the sliders match the call state at the moment of locking.
        if (this.isScreenLocked()) {

            CallStatus.OverallCallState newCallState = GlobalClassAccess.getCallManager().getOverallCallState();

            // Defaults are answer and decline off and unlock on; the IDLE case applies them
            // unchanged.
            boolean allowAnswerCall = false;
            boolean allowDeclineCall = false;
            boolean allowUnlock = true;

            if (this.screenlockView == null) {
                ManagedLog.w(LOG_TAG, "[SCREEN_LOCK] handleCallStateChangedInstance() No screenlock view");
                return;
            }

            // Call states not listed here leave the sliders as they were.
            switch(newCallState) {
                case OVERALL_CALL_STATE_RINGING:

                    allowAnswerCall = AGEphoneProfile.useUnlockAndAnswerSliderInRinging();
                    allowDeclineCall = AGEphoneProfile.useUnlockAndDeclineSliderInRinging();
                    allowUnlock = AGEphoneProfile.useUnlockSliderInRinging();

                    this.screenlockView.setSliderAnswerCallEnabled(allowAnswerCall);
                    this.screenlockView.setSliderDeclineCallEnabled(allowDeclineCall);
                    this.screenlockView.setSliderUnlockEnabled(allowUnlock);

                    break;

                case OVERALL_CALL_STATE_IDLE:

                    this.screenlockView.setSliderAnswerCallEnabled(allowAnswerCall);
                    this.screenlockView.setSliderDeclineCallEnabled(allowDeclineCall);
                    this.screenlockView.setSliderUnlockEnabled(allowUnlock);

                    break;

                case OVERALL_CALL_STATE_DIALING:
                case OVERALL_CALL_STATE_TALKING:

                    // Answering is never offered while dialing or talking, because there is no
                    // incoming call to accept.
                    allowAnswerCall = false;
                    allowDeclineCall = AGEphoneProfile.useUnlockAndDeclineSliderInCall();
                    allowUnlock = AGEphoneProfile.useUnlockSliderInCall();

                    this.screenlockView.setSliderAnswerCallEnabled(allowAnswerCall);
                    this.screenlockView.setSliderDeclineCallEnabled(allowDeclineCall);
                    this.screenlockView.setSliderUnlockEnabled(allowUnlock);

                    break;
            }
        }
    }

    /**
     * The call is accepted before the overlay is hidden.
     */
    public void handleUnlockScreenAndAnswerCall() {
        GlobalClassAccess.getCallManager().acceptCall();

        unlockScreenInstance();
    }

    public void handleUnlockScreenAndDeclineCall() {
        // A ringing call is rejected; in any other state the current call is hung up.
        if (GlobalClassAccess.getCallManager().getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_RINGING) {
            GlobalClassAccess.getCallManager().rejectCall();
        } else {
            GlobalClassAccess.getCallManager().hangUpCall();
        }

        unlockScreenInstance();
    }

    private boolean isScreenLockedInstance() {
        ManagedLog.d(LOG_TAG, "isScreenLockedInstance() isCustomLockActive = %s", isCustomLockActive);

        return isCustomLockActive;
    }

    @SuppressWarnings("ResourceType")
    private void lockScreenInstance() {
        // With proximity screen-off enabled, both lock and unlock return here, so
        // isCustomLockActive stays false and the overlay is never shown.
        if (AGEphoneProfile.enableProximityScreenOffForCall()) {
            // in this case we do not use the screen lock at all
            return;
        }

        ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] lockScreenInstance()");

        // Locking while already locked does nothing, so listeners get onScreenLocked once per
        // transition.
        if (!isScreenLockedInstance()) {
            if (screenlockView == null) {
                ManagedLog.w(LOG_TAG, "[SCREEN_LOCK] lockScreenInstance() No screenlock view");
                return;
            }

            this.isCustomLockActive = true;
            // The flag must be set first, because handleCallStateChangedInstance only acts when
            // isScreenLocked returns true.
            this.handleCallStateChangedInstance();

            // actual screen locking
            screenlockView.setVisibility(View.VISIBLE);
            // Hides the status bar while the overlay covers the screen.
            screenlockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            // notify listener
            for (ScreenlockListener listener : screenlockListeners) {
                listener.onScreenLocked();
            }
        }
    }

    private void unlockScreenInstance() {
        if (AGEphoneProfile.enableProximityScreenOffForCall()) {
            return;
        }

        ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] unlockScreenInstance()");

        // Unlocking while not locked does nothing, so listeners get onScreenUnlocked once per
        // transition.
        if (isScreenLockedInstance()) {
            if (screenlockView == null) {
                ManagedLog.w(LOG_TAG, "[SCREEN_LOCK] unlockScreenInstance() No screenlock view");
                return;
            }

            this.isCustomLockActive = false;

            // GONE takes the overlay out of layout entirely rather than just making it invisible.
            screenlockView.setVisibility(View.GONE);

            // notify listener
            for (ScreenlockListener listener : screenlockListeners) {
                listener.onScreenUnlocked();
            }
        }
    }

    /**
     * Calls made before initialize or after dispose are ignored, so listeners must be added again
     * after each initialize.
     */
    public static void addScreenlockListener(ScreenlockListener screenlockListener) {
        try {
            if (instance != null) {
                instance.screenlockListeners.add(screenlockListener);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeScreenlockListener(ScreenlockListener screenlockListener) {
        try {
            if (instance != null) {
                instance.screenlockListeners.remove(screenlockListener);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public InitializationManager.InitializationElementType getInitializationElementType() {
        return InitializationManager.InitializationElementType.SCREENLOCK_MANAGER;
    }

    @Override
    public InitializationManager.InitializationElementType[] getInitializationDependencies() {
        // Construction needs the error manager and the UI. The call manager appears only in the
        // working dependencies because call state is queried at runtime, not during setup.
        return new InitializationManager.InitializationElementType[] {
                InitializationManager.InitializationElementType.ERROR_MANAGER,
                InitializationManager.InitializationElementType.USER_INTERFACE,
        };
    }

    @Override
    public InitializationManager.InitializationElementType[] getWorkingDependencies() {
        return new InitializationManager.InitializationElementType[] {
                InitializationManager.InitializationElementType.ERROR_MANAGER,
                InitializationManager.InitializationElementType.CALL_MANAGER,
                InitializationManager.InitializationElementType.USER_INTERFACE,
        };
    }

    @Override
    public boolean isInitialized() {
        // Checks the static instance, so any object answers for the current singleton.
        return instance != null;
    }

    @Override
    public void rollbackInitialization() {
        dispose();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Screen-on reruns the full check. Screen-off only clears the keyguard flags and leaves
        // the overlay as it is, and the next screen-on decides again.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            checkScreenLockInstance();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            keyguardWrapper.reenableKeyguard(activity.get());
        }
    }

    public interface ScreenlockListener {
        public void onScreenLocked();
        public void onScreenUnlocked();
    }

    /**
     * Sets or clears FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD on the main activity's
     * window, and pins the requested orientation while they are set. isKeyguardDisabled makes both
     * calls idempotent, so the saved orientation is written only once per disable.
     */
    private class KeyguardWrapper implements KeyguardManager.OnKeyguardExitResult {
        private static final String LOG_TAG = "KeyguardWrapper";

        private boolean isKeyguardDisabled = false;

        /**
         * The requested orientation from before pinning; reset to USER after each restore.
         */
        private int originalActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

        @SuppressWarnings("ResourceType")
        private void reenableKeyguard(Activity activity) {
            if (!isKeyguardDisabled) {
                return;
            }

            // The flags are cleared on the main activity from GlobalClassAccess, while orientation
            // is restored on the passed activity.
            GlobalClassAccess.getMainActivity().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            GlobalClassAccess.getMainActivity().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            restoreOriginalOrientation(activity);

            isKeyguardDisabled = false;
        }

        @SuppressWarnings("ResourceType")
        private void disableKeyguard(Activity activity) {
            // Returning here keeps a second disable from overwriting the saved orientation with
            // the pinned one.
            if (isKeyguardDisabled) {
                return;
            }

            if (activity != null) {
                int activityOrientation = activity.getRequestedOrientation();
                // Example: a device held in landscape whose requested orientation is USER has
                // resource orientation LANDSCAPE, so it is pinned to SCREEN_ORIENTATION_LANDSCAPE
                // and USER is saved for later restore. Any other resource value keeps USER.
                int resourceOrientation = activity.getResources().getConfiguration().orientation;

                int newActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

                ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] [ORIENTATION] activity orientation = %s, resource orientation = %s.", UserInterface.activityOrientationToString(activityOrientation), UserInterface.resourceOrientationToString(resourceOrientation));

                switch(resourceOrientation) {
                    case Configuration.ORIENTATION_PORTRAIT:

                        newActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;

                    case Configuration.ORIENTATION_LANDSCAPE:

                        newActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }

                ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] [ORIENTATION] Forcing activity orientation to %s, to match resource orientation.", UserInterface.activityOrientationToString(newActivityOrientation));

                originalActivityOrientation = activityOrientation;
                activity.setRequestedOrientation(newActivityOrientation);
            }

            GlobalClassAccess.getMainActivity().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            GlobalClassAccess.getMainActivity().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            isKeyguardDisabled = true;
        }

        private void restoreOriginalOrientation(Activity activity) {
            if (activity != null) {
                ManagedLog.d(LOG_TAG, "[SCREEN_LOCK] [ORIENTATION] Reverting orientation override");
                activity.setRequestedOrientation(originalActivityOrientation);
            }

            // Resets to the default so a stale value is not reused by a later restore.
            originalActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        }

        @Override
        public void onKeyguardExitResult(boolean success) {
            // Only logs the result.
            ManagedLog.i(LOG_TAG, "[SCREEN_LOCK] onKeyguardExitResult(%s)", success);
        }
    }
}
