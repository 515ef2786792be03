/*
 * Tests the history tab and offers public static helpers that other tests can call. The helpers
 * wait for call states, place and end calls, take an incoming call, open the tab, read its visible
 * numbers, choose from an entry's long-press menu and clear everything. The first test makes an
 * outgoing call and an answered incoming call, then expects the tab to list both newest first. It
 * then narrows the list with the Incoming filter and expects a tap on the remaining entry to call
 * that number back. The second test deletes one entry through its menu, then clears the rest
 * through the main menu's confirmed delete all.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.AGEphone.host.ServiceProcess;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The history tab with calls made and answered in the started app (the service writes them to the local history).
 */
@RunWith(DeviceTestRunner.class)
public class CallHistoryViewTest {

    /**
     * The test fails unless the call manager's overall state reaches the given state while
     * runUntil keeps running the app.
     */
    public static void waitForCallState(Launcher launcher, OverallCallState state) {
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == state, 10_000));
    }

    /**
     * Each wait matters: hangUpCall is issued only once the call is talking, and the method
     * returns only at idle, so the next call starts from a quiet line.
     */
    public static void callAndHangUp(Launcher launcher, String number) {
        GlobalClassAccess.getCallManager().call(number);
        waitForCallState(launcher, OverallCallState.OVERALL_CALL_STATE_TALKING);
        GlobalClassAccess.getCallManager().hangUpCall();
        waitForCallState(launcher, OverallCallState.OVERALL_CALL_STATE_IDLE);
    }

    /** A call from the far end, answered, which the far end ends. */
    static void answeredCall(Launcher launcher, String from) {
        // The id returned for the incoming call is what remoteHangup needs later to end that same
        // call.
        int callId = AppStart.incomingCall(from);
        waitForCallState(launcher, OverallCallState.OVERALL_CALL_STATE_RINGING);
        GlobalClassAccess.getCallManager().acceptCall();
        waitForCallState(launcher, OverallCallState.OVERALL_CALL_STATE_TALKING);
        // The hang-up is invoked by class and method name in the service process with the call id,
        // so the far end ends the call.
        ServiceProcess.get().call("stubs.sipengine.SipEngine", "remoteHangup", callId);
        waitForCallState(launcher, OverallCallState.OVERALL_CALL_STATE_IDLE);
    }

    /** Opens the history tab and waits until its list shows the numbers given, newest first. */
    public static ListView openHistory(Launcher launcher, String... numbers) {
        // The tab button is clicked first, and only then is the list looked up in the current
        // activity.
        launcher.currentActivity().findViewById(R.id.TabButtonHistory).performClick();
        ListView list = launcher.currentActivity().findViewById(R.id.CallHistoryViewList);
        assertShows(launcher, list, numbers);
        return list;
    }

    static void assertShows(Launcher launcher, ListView list, String... numbers) {
        // The message argument is built before runUntil starts, so a failure reports the list as
        // it was when waiting began.
        assertTrue(shownNumbers(list).toString(), launcher.runUntil(() -> shownNumbers(list).equals(List.of(numbers)), 10_000));
    }

    /**
     * Only laid-out child rows are read; adding getFirstVisiblePosition to the child index gives
     * the adapter position, and items that are not CallHistoryDisplayItem are skipped.
     */
    static List<String> shownNumbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof CallHistoryDisplayItem)
                numbers.add(((CallHistoryDisplayItem) item).getNumberToDialFromHistory());
        }
        return numbers;
    }

    /** A long press on the entry and a tap on the item of its menu. */
    public static void chooseFromItemMenu(Launcher launcher, ListView list, int position, int titleId) {
        // The child index is the adapter position minus the first visible one, so the entry must
        // be on screen; performLongClick must report the press handled.
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
        launcher.step();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = launcher.currentActivity().getString(titleId);
        // Every menu row whose text equals the title string is clicked; if none matches, nothing
        // is clicked and the caller's later checks catch it.
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(items.getItemAtPosition(i).toString()))
                items.performItemClick(null, i, i);
        launcher.step();
    }

    /** Delete all from the main screen's menu, confirmed; the history list empties. */
    public static void deleteAll(Launcher launcher, ListView list) {
        AGEphone main = (AGEphone) launcher.currentActivity();
        // onPrepareOptionsMenu fills a RoboMenu directly, and the delete all entry is found there
        // by its title, not through a real options menu.
        RoboMenu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        ((RoboMenuItem) menu.findMenuItem(main.getString(R.string.delete_all))).click();
        launcher.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on the adapter's count rather than on visible rows, so no entry may remain
        // anywhere in the list.
        assertTrue(launcher.runUntil(() -> list.getAdapter().getCount() == 0, 10_000));
    }

    @Test
    public void theListShowsTheCallsTheFilterNarrowsItAndATapCallsBack() {
        Launcher launcher = AppStart.startRegistered();
        // The outgoing 202 comes first and the answered 0311112222 second, so newest first the
        // list reads 0311112222, 202.
        callAndHangUp(launcher, "202");
        answeredCall(launcher, "0311112222");
        ListView list = openHistory(launcher, "0311112222", "202");

        ViewGroup filter = launcher.currentActivity().findViewById(R.id.CallHistoryViewFilterSwitch);
        // The Incoming button is found by its tag inside the filter switch group.
        filter.findViewWithTag("Incoming").performClick();
        assertShows(launcher, list, "0311112222");

        // The first visible row's position is passed both as position and as id.
        list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), list.getFirstVisiblePosition());
        waitForCallState(launcher, OverallCallState.OVERALL_CALL_STATE_TALKING);
        assertEquals("0311112222", GlobalClassAccess.getConversationManager().getActiveConversation().getCallData(0).getDialedNumber());
    }

    @Test
    public void theItemMenuDeletesAnEntryAndDeleteAllEmptiesTheHistoryAfterConfirmation() {
        Launcher launcher = AppStart.startRegistered();
        callAndHangUp(launcher, "202");
        callAndHangUp(launcher, "203");
        ListView list = openHistory(launcher, "203", "202");

        // Position 0 is the newer call, 203, so deleting it leaves only 202.
        chooseFromItemMenu(launcher, list, 0, R.string.delete_item);
        assertShows(launcher, list, "202");

        deleteAll(launcher, list);
    }
}
