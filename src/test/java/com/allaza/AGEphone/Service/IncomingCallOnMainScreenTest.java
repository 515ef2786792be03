/*
 * Runs the whole app, both processes, as a registered device and checks incoming calls from the
 * main screen. One test answers a ringing call by touching the shown accept button. It checks that
 * the call is talking both in the activity's call manager and in SipService, reached by name
 * through ServiceProcess, and then lets the engine end the call. The other test connects a ringing
 * call to a script and checks the log for which result event came back. shownButton and tap find
 * and press the button the way a user would.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.UserInterface.Dial.ActionButton;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * A SIP event crosses both processes: the engine's incoming call goes to ServiceLibraryEventHandler and SipService in
 * the service process, which hand it on to the main screen; the user answers there and the call is talking on both
 * sides until the far end hangs up.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomingCallOnMainScreenTest {

    @Test
    public void incomingCallRingsOnTheMainScreenAndIsAnsweredThere() {
        Launcher launcher = AppStart.startRegistered();
        // The cast holds only while the launched activity is the main screen; any other activity
        // throws ClassCastException.
        AGEphone main = (AGEphone) launcher.currentActivity();
        GlobalClassAccess.CallManagerInterface calls = GlobalClassAccess.getCallManager();

        // The returned id is what the engine stub needs later to hang the call up from the far
        // end.
        int callId = AppStart.incomingCall("0311112222");
        // runUntil's result is asserted, so a state that is not reached within the 10_000 bound
        // fails the test instead of being skipped.
        assertTrue(launcher.runUntil(() -> calls.getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_RINGING, 10_000));
        // The caller's number has crossed from the service process into the activity side's
        // conversation data.
        assertEquals("0311112222", GlobalClassAccess.getConversationManager().getActiveConversation().getCallData(0).getRemoteInfo().getUserId());

        // The search starts at the window's decor view so that any shown ACCEPT button on the
        // screen is found.
        ActionButton accept = shownButton(main.getWindow().getDecorView(), ActionButton.ActionButtonType.ACCEPT);
        assertNotNull("an accept button on the main screen", accept);
        tap(accept);
        assertTrue(launcher.runUntil(() -> calls.getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10_000));
        // The status comes from SipService in the service process. Its call state belongs to that
        // process, so it is compared by name rather than against this side's enum constant.
        Object serviceStatus = ServiceProcess.invoke(ServiceProcess.get().getService(SipService.class.getName()), "getCurrentSipStatus");
        assertEquals("OVERALL_CALL_STATE_TALKING", ServiceProcess.invoke(ServiceProcess.invoke(serviceStatus, "getCallStatus"),
                "getOverallCallState").toString());

        // The engine stub is called in the service process by class name, standing in for the far
        // end hanging up.
        ServiceProcess.get().call("stubs.sipengine.SipEngine", "remoteHangup", callId);
        assertTrue(launcher.runUntil(() -> calls.getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_IDLE, 10_000));
    }

    @Test
    public void aRingingCallConnectedToAScriptIsConnectedToTheScriptNotTheOperator() {
        Launcher launcher = AppStart.startRegistered();
        GlobalClassAccess.CallManagerInterface calls = GlobalClassAccess.getCallManager();

        AppStart.incomingCall("0311112222");
        assertTrue(launcher.runUntil(() -> calls.getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_RINGING, 10_000));
        // The call id is read from the activity side's data, the same id the connector command
        // below must name.
        int callId = GlobalClassAccess.getConversationManager().getActiveConversation().getCallData(0).getCallId();

        // Clearing the log first means startup and ringing entries cannot satisfy, or spoil, the
        // log checks that follow.
        ShadowLog.clear();
        assertTrue(GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallConnectToScript(callId, "7"));
        // the main screen hears the engine's answer to the command the service carried out
        assertTrue(launcher.runUntil(() -> ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.contains("Received service event (EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT)")), 10_000));
        // This check runs once the script result has been logged and looks for an operator-connect
        // result among the same entries.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT")));
    }

    /** The user's finger on the button (action buttons act on the touch, not on a click). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the view's centre, in the view's own coordinates.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events share one down time and one point, so together they form a press in place
        // lasting 50 ms.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The events are returned to the pool only after both have been dispatched; they are not
        // used again.
        down.recycle();
        up.recycle();
    }

    /**
     * Searches depth-first in child order and returns the first match, or null if none. isShown
     * also requires every ancestor to be visible, so a hidden button never matches.
     */
    private static ActionButton shownButton(View view, ActionButton.ActionButtonType type) {
        if (view instanceof ActionButton && ((ActionButton) view).getButtonType() == type && view.isShown())
            return (ActionButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionButton found = shownButton(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
