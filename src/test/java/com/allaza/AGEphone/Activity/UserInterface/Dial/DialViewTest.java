/*
 * Holds the dial pad helpers that the other dial tests share, with tests for typing, deleting,
 * dialling, hanging up and redial. press sends a touch down and up to a key and then steps the
 * launcher. shownActionButton searches the view tree for a visible action button of a given type.
 * openDialPad switches to the dial pad tab and returns the view that holds the keys. Each test
 * starts a registered app, opens the dial pad and checks the typed number or the call manager's
 * state.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(DeviceTestRunner.class)
public class DialViewTest {

    /** A finger on the key: the keys act on touch down. */
    static void press(Launcher launcher, View key) {
        // Both events share one down time, and the up comes 50 later. The point (1, 1) lies inside
        // the key's bounds.
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the work the key posted run before the caller checks state.
        launcher.step();
    }

    /** The action button of the given type that the dial pad shows now. */
    static ActionButton shownActionButton(View root, ActionButton.ActionButtonType type) {
        // The button type is a private field read by reflection. Only shown buttons match, so a
        // hidden button of the same type is passed over. The search is depth-first and returns
        // null when nothing matches.
        if (root instanceof ActionButton && root.isShown() && ReflectionHelpers.getField(root, "buttonType") == type)
            return (ActionButton) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ActionButton found = shownActionButton(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static DialView openDialPad(Launcher launcher) {
        UserInterface.openView(TabType.DIALPAD);
        launcher.step();
        // The dial view held by the user interface is not the view with the keys; getRealDialView
        // returns that inner view.
        return UserInterface.getDialView().getRealDialView();
    }

    @Test
    public void theKeysTypeTheNumberAndTheDeleteKeyTakesTheLastOneBack() {
        Launcher launcher = AppStart.startRegistered();
        DialView dialView = openDialPad(launcher);

        // The presses type 0, 3, 1, 2, *, 9 and #, giving "0312*9#".
        for (int id : new int[] {R.id.DialButton0, R.id.DialButton3, R.id.DialButton1, R.id.DialButton2,
                R.id.DialButtonAsterisk, R.id.DialButton9, R.id.DialButtonHashmark})
            press(launcher, dialView.findViewById(id));
        assertEquals("0312*9#", dialView.dialTextView.getText().toString());

        // Delete removes the last character, the "#".
        press(launcher, dialView.findViewById(R.id.DialTextDeleteButton));
        assertEquals("0312*9", dialView.getDialNumber());
    }

    @Test
    public void theDialKeyCallsTheTypedNumberAndRedialBringsItBack() {
        Launcher launcher = AppStart.startRegistered();
        DialView dialView = openDialPad(launcher);
        for (int id : new int[] {R.id.DialButton2, R.id.DialButton0, R.id.DialButton2})
            press(launcher, dialView.findViewById(id));

        press(launcher, shownActionButton(dialView, ActionButton.ActionButtonType.DIAL));
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10000));
        ConversationData conversation = GlobalClassAccess.getConversationManager().getActiveConversation();
        assertEquals("202", conversation.getCallData(0).getDialedNumber());
        // Placing the call clears the typed number.
        assertEquals("", dialView.getDialNumber());

        press(launcher, shownActionButton(dialView, ActionButton.ActionButtonType.HANGUP));
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_IDLE, 10000));

        press(launcher, shownActionButton(dialView, ActionButton.ActionButtonType.REDIAL));
        launcher.step();
        // After the hang-up, redial puts the last dialled number, 202, back in the dial pad.
        assertEquals("202", dialView.getDialNumber());
    }
}
