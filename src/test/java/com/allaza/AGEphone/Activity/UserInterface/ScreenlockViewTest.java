/*
 * Tests the app's own lock screen, using a profile that turns off proximity screen-off so the app
 * shows ScreenLockView instead. In the first test the keyguard reports restricted input mode and a
 * call rings. A screen-on broadcast then brings up the lock screen with its accept, decline and
 * unlock bars, and sliding accept answers the call and hides the screen. In the second test a
 * proximity sensor is registered before the app starts. A near reading during a call shows the
 * screen without the accept bar, and unlock hides it while the call continues. A far reading
 * followed by a near one shows it again, and sliding decline ends the call.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Map;

/** The app's own lock screen over a ringing call on a locked device and over a call at the ear, with its sliders. */
@RunWith(DeviceTestRunner.class)
public class ScreenlockViewTest {

    /**
     * Both fields are set by start(), which every test calls before using them.
     */
    private Launcher launcher;
    private View lockScreen;

    private void start() {
        // This build's profile with the app's lock screen instead of turning the screen off at the ear.
        ProfileWith.load(Map.of(ProfileType.ENABLE_PROXIMITY_SCREEN_OFF_FOR_CALL, false));
        launcher = AppStart.startRegistered();
        // The lock screen is looked up once, right after the app starts, and the same view is
        // checked for the rest of the test.
        lockScreen = launcher.currentActivity().findViewById(R.id.ScreenLockView);
    }

    private boolean shown(int bar) {
        // isShown is true only when the bar and all its ancestors are visible, so a hidden lock
        // screen hides all its bars.
        return lockScreen.findViewById(bar).isShown();
    }

    /** The user's finger drags the bar's handle from its start to its target. */
    private void slide(int bar, boolean fromLeft) {
        View view = lockScreen.findViewById(bar);
        // y is the bar's vertical centre, so the drag runs along its middle.
        float width = view.getWidth(), y = view.getHeight() / 2f;
        // Worked example: for a 400-pixel bar, a drag from the left runs from 50 to 350, and a
        // drag from the right runs from 350 to 50.
        float from = width * (fromLeft ? 0.125f : 0.875f), to = width * (fromLeft ? 0.875f : 0.125f);
        long now = SystemClock.uptimeMillis();
        // All three events share the same down time, with the move 100 and the release 150 later;
        // step() then lets the app react to the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, to, y, 0));
        launcher.step();
    }

    private void waitForCallState(OverallCallState state) {
        assertTrue(state.toString(), launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == state, 10000));
    }

    @Test
    public void aCallRingingOnALockedDeviceIsAnsweredWithTheAcceptSlider() {
        start();
        // Restricted input mode makes KeyguardManager report the device as locked when the call
        // arrives.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        AppStart.incomingCall("0311112222");
        waitForCallState(OverallCallState.OVERALL_CALL_STATE_RINGING);

        // The screen-on broadcast brings up the lock screen over the ringing call.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(launcher.runUntil(() -> lockScreen.isShown(), 10000));
        assertTrue(shown(R.id.ScreenLockViewAcceptBar) && shown(R.id.ScreenLockViewDeclineBar) && shown(R.id.ScreenLockViewUnlockBar));

        slide(R.id.ScreenLockViewAcceptBar, true);
        waitForCallState(OverallCallState.OVERALL_CALL_STATE_TALKING);
        assertEquals(View.GONE, lockScreen.getVisibility());
    }

    @Test
    public void aCallAtTheEarLocksTheScreenWhichUnlocksOrEndsTheCallBySliding() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before start(), so it is already present when the app starts.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        start();
        GlobalClassAccess.getCallManager().call("202");
        waitForCallState(OverallCallState.OVERALL_CALL_STATE_TALKING);

        // A reading of 0, below the sensor's maximum range of 5, reports something near the phone.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertTrue(launcher.runUntil(() -> lockScreen.isShown(), 10000));
        // The accept bar stays hidden because this call is already talking.
        assertTrue(!shown(R.id.ScreenLockViewAcceptBar) && shown(R.id.ScreenLockViewDeclineBar) && shown(R.id.ScreenLockViewUnlockBar));
        slide(R.id.ScreenLockViewUnlockBar, true);
        // No wait is needed: the lock screen is already gone after the slide's step, and the call
        // keeps talking.
        assertEquals(View.GONE, lockScreen.getVisibility());
        assertEquals(OverallCallState.OVERALL_CALL_STATE_TALKING, GlobalClassAccess.getCallManager().getOverallCallState());

        // A reading of 5, equal to the maximum range, reports the object gone, so the next near
        // reading locks the screen again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertTrue(launcher.runUntil(() -> lockScreen.isShown(), 10000));
        // The decline handle is dragged from the right end to the left.
        slide(R.id.ScreenLockViewDeclineBar, false);
        waitForCallState(OverallCallState.OVERALL_CALL_STATE_IDLE);
        assertEquals(View.GONE, lockScreen.getVisibility());
    }
}
