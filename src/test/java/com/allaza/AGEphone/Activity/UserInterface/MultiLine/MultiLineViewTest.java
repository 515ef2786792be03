/*
 * Tests the lines tab, using a profile that turns the tab on. start() loads that profile and
 * starts a registered app, and every other helper relies on the launcher it sets. shownRow finds a
 * visible row of a given view class, and choose taps a menu entry by the button id its MenuType
 * yields. callState reads the state of the first call of the first conversation, or IDLE when
 * there is none. One test steps a ringing call through answer, hold, unhold and hang-up from its
 * row's menu. The other redials the last number from the new-line row's menu.
 */
package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ContextMenuDialog.MenuType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** The lines tab: a row per call with its menu, and the new-line row with the new-call menu. */
@RunWith(DeviceTestRunner.class)
public class MultiLineViewTest {

    /**
     * Null until start() runs, so every test calls start() first.
     */
    private Launcher launcher;

    private void start() {
        // This build's profile with the lines tab.
        ProfileWith.load(Map.of(ProfileType.USE_MULTILINE_VIEW, true));
        // The profile is loaded before the app starts, so the app starts with the lines tab
        // enabled.
        launcher = AppStart.startRegistered();
    }

    /** The user goes to the lines tab (a call brings the dial pad up). */
    private void openLines() {
        UserInterface.openView(TabType.MULTILINE);
        launcher.step();
    }

    /**
     * Only children that are actually shown count, and the first match is returned; null both
     * drives the wait for a row and proves it has gone.
     */
    private <T extends View> T shownRow(Class<T> type) {
        ViewGroup lines = launcher.currentActivity().findViewById(R.id.MultiLineList);
        for (int i = 0; i < lines.getChildCount(); i++)
            if (type.isInstance(lines.getChildAt(i)) && lines.getChildAt(i).isShown())
                return type.cast(lines.getChildAt(i));
        return null;
    }

    /** Taps the entry of the menu that shows now; it must be offered and enabled. */
    private void choose(MenuType entry) {
        // The step lets the menu opened by the preceding click appear before its button is
        // searched.
        launcher.step();
        // MenuType.toInt() is the entry's button id in the dialog; a missing, hidden or disabled
        // button fails the assertion before any click.
        Button button = ShadowDialog.getLatestDialog().findViewById(entry.toInt());
        assertTrue(entry + " offered", button != null && button.isShown() && button.isEnabled());
        button.performClick();
        launcher.step();
    }

    private void waitFor(BooleanSupplier condition) {
        assertTrue(launcher.runUntil(condition, 10000));
    }

    private static CallState callState() {
        // The count check keeps getUnfilteredConversationDataByIndex(0) from being called on an
        // empty list.
        ConversationData conversation = GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 0 ? null
                : GlobalClassAccess.getConversationManager().getUnfilteredConversationDataByIndex(0);
        return conversation == null ? CallState.IDLE : conversation.getCallData(0).getCallState();
    }

    @Test
    public void aCallIsAnsweredHeldUnheldAndHungUpFromTheMenuOfItsLine() {
        start();
        AppStart.incomingCall("0311112222");
        waitFor(() -> callState() == CallState.RINGING);
        openLines();
        waitFor(() -> shownRow(ConversationLineView.class) != null);

        // One menu button is reused for all four menus, so the same row view must stay in place
        // for the whole call.
        View menuButton = shownRow(ConversationLineView.class).findViewById(R.id.ActionButton);
        menuButton.performClick();
        choose(MenuType.ANSWER);
        waitFor(() -> callState() == CallState.TALKING);
        menuButton.performClick();
        choose(MenuType.HOLD);
        waitFor(() -> callState() == CallState.HOLD);
        menuButton.performClick();
        choose(MenuType.UNHOLD);
        waitFor(() -> callState() == CallState.TALKING);
        menuButton.performClick();
        choose(MenuType.HANGUP);
        // Both the idle state and the row's removal are awaited, so the list must have dropped the
        // ended call.
        waitFor(() -> callState() == CallState.IDLE && shownRow(ConversationLineView.class) == null);
    }

    @Test
    public void theNewLineMenuRedialsTheLastNumberOnTheDialPad() {
        start();
        // Calling 202 and ending it makes 202 the last dialed number that redial should offer.
        GlobalClassAccess.getCallManager().call("202");
        waitFor(() -> callState() == CallState.TALKING);
        GlobalClassAccess.getCallManager().hangUpCall();
        waitFor(() -> callState() == CallState.IDLE);
        openLines();

        shownRow(NewLineView.class).findViewById(R.id.ContextMenuButton).performClick();
        choose(MenuType.REDIAL);
        // Redial is expected to switch to the dial pad with 202 in its number field.
        waitFor(() -> UserInterface.getCurrentTabType() == TabType.DIALPAD);
        assertEquals("202", UserInterface.getDialView().getDialNumber());
    }
}
