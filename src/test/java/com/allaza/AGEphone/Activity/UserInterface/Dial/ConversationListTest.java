/*
 * Sets up two conversations, an outgoing call to 202 dialled on the dial pad and then an incoming
 * call from 0311112222, and checks the conversation list inside the dial pad. Rows are found by
 * matching each visible child's adapter item on its first call's remote user id. Call states are
 * read from the conversation manager's unfiltered list, not from the views. Every test first calls
 * talkingAndRingingCall, which sets launcher and list. choose opens a row's menu dialog and clicks
 * an entry by id, and waitFor polls until a condition holds.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * With a second call, the dial pad lists both conversations; each row's menu picks up, holds, unholds or hangs up
 * its call through the SIP engine stand-in; each row's icon shows its call's state.
 */
@RunWith(DeviceTestRunner.class)
public class ConversationListTest {

    /**
     * Set by talkingAndRingingCall; the helpers below need it.
     */
    private Launcher launcher;
    /**
     * The conversation ListView, also set by talkingAndRingingCall.
     */
    private ListView list;

    /** The row of the conversation whose remote user is the given one. */
    private ConversationItemView row(String remoteUserId) {
        // Child i shows adapter position firstVisible + i, because a ListView only holds views for
        // its visible rows. A conversation scrolled out of view is therefore not found, and the
        // method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            ConversationData conversation = (ConversationData) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (remoteUserId.equals(conversation.getCallData(0).getRemoteInfo().getUserId()))
                return (ConversationItemView) list.getChildAt(i);
        }
        throw new AssertionError("no row for " + remoteUserId);
    }

    /** Opens the row's menu and taps the choice, which must be offered. */
    private void choose(String remoteUserId, int choice) {
        row(remoteUserId).findViewById(R.id.ConversationItemContextMenuButton).performClick();
        launcher.step();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        View entry = menu.findViewById(choice);
        // The dialog must show this entry, so a choice that is not offered for the call's state
        // fails here rather than being clicked.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        launcher.step();
    }

    private void waitFor(BooleanSupplier condition) {
        assertTrue(launcher.runUntil(condition, 10000));
    }

    /**
     * Returns IDLE when no conversation has that user, so a call that has been removed reads as
     * IDLE.
     */
    private static CallState state(String remoteUserId) {
        GlobalClassAccess.ConversationManagerInterface conversations = GlobalClassAccess.getConversationManager();
        for (int i = 0; i < conversations.getUnfilteredConversationCount(); i++) {
            ConversationData conversation = conversations.getUnfilteredConversationDataByIndex(i);
            if (remoteUserId.equals(conversation.getCallData(0).getRemoteInfo().getUserId()))
                return conversation.getCallData(0).getCallState();
        }
        return CallState.IDLE;
    }

    /** The started app talks with 202, dialled on the dial pad, while 0311112222 calls: the list shows both. */
    private View talkingAndRingingCall() {
        launcher = AppStart.startRegistered();
        DialView dialView = DialViewTest.openDialPad(launcher);
        // The keys type 2, 0, 2.
        for (int id : new int[] {R.id.DialButton2, R.id.DialButton0, R.id.DialButton2})
            DialViewTest.press(launcher, dialView.findViewById(id));
        DialViewTest.press(launcher, DialViewTest.shownActionButton(dialView, ActionButton.ActionButtonType.DIAL));
        // The first call must be talking before the second arrives, so the list shows one talking
        // row and one ringing row.
        waitFor(() -> state("202") == CallState.TALKING);

        AppStart.incomingCall("0311112222");
        View conversationView = dialView.findViewById(R.id.ConversationView);
        list = conversationView.findViewById(R.id.ConversationList);
        // The list only shows with two conversations; both rows must be laid out before rows are
        // looked up.
        waitFor(() -> conversationView.isShown() && list.getChildCount() == 2);
        return conversationView;
    }

    /** The colour the screenshot shows at the middle of the view. */
    private static int shownColour(Bitmap screen, View view) {
        // getLocationOnScreen gives the top-left corner. A view at (100, 200) sized 40 by 40 is
        // sampled at (120, 220).
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, so the screenshot holds the icons'
     * colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRowsShowTheTalkingAndTheRingingCallWithDifferentIcons() throws IOException {
        talkingAndRingingCall();
        ImageView talking = row("202").findViewById(R.id.ConversationItemStatus);
        ImageView ringing = row("0311112222").findViewById(R.id.ConversationItemStatus);
        // The status icon picks its image from the drawable's level, one level per call state.
        assertEquals(ConversationItemView.LEVEL_ICON_CALL_STATE_ESTABLISHED, talking.getDrawable().getLevel());
        assertEquals(ConversationItemView.LEVEL_ICON_CALL_STATE_RINGING, ringing.getDrawable().getLevel());

        File png = launcher.screenshot(new File("target/screens/conversation-list-talking-and-ringing.png"));
        Bitmap screen = BitmapFactory.decodeFile(png.getPath());
        // The two icons must also look different on screen, not only carry different levels.
        assertNotEquals(shownColour(screen, talking), shownColour(screen, ringing));
    }

    @Test
    public void theRowMenusPickUpHoldUnholdAndHangUpTheirCalls() {
        View conversationView = talkingAndRingingCall();

        // Picking up the ringing call puts 202 on hold.
        choose("0311112222", R.id.PickupGroup);
        waitFor(() -> state("0311112222") == CallState.TALKING && state("202") == CallState.HOLD);

        choose("0311112222", R.id.HoldGroup);
        waitFor(() -> state("0311112222") == CallState.HOLD);
        choose("0311112222", R.id.UnholdGroup);
        waitFor(() -> state("0311112222") == CallState.TALKING);

        // Hanging up 202 leaves one conversation, which hides the list while the other call keeps
        // talking.
        choose("202", R.id.HangupGroup);
        waitFor(() -> GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 1 && !conversationView.isShown());
        assertEquals(OverallCallState.OVERALL_CALL_STATE_TALKING, GlobalClassAccess.getCallManager().getOverallCallState());
    }
}
