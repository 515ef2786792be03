/*
 * Drives dialing rules end to end on the started, registered app: rules are created on the New
 * rule page, saved, tested with incoming calls, then one is deleted and tested again. The launcher
 * field is shared by all helpers, and stateOfACallFrom stores the service's current ringtone in
 * ringtoneOfTheLastCall for the assertions that follow it. Each save, and the Done after the
 * deletion, is followed by awaitEngineRestart, and only then are calls placed.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SettingsActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(DeviceTestRunner.class)
public class DialingRulesTest {

    /**
     * Positions in the Incoming behaviour spinner, used both to select an entry and to check the
     * selected one.
     */
    private static final int READY = 0, AUTO_ANSWER = 1;

    private Launcher launcher;
    /**
     * Overwritten by every stateOfACallFrom, so it must be read right after the call it belongs
     * to.
     */
    private Uri ringtoneOfTheLastCall;

    @Test
    public void savedRulesAnswerOrRingTheirCallsWithTheirRingtoneAndADeletedRuleNoLonger() {
        launcher = AppStart.startRegistered();
        SettingsActivity rules = openRulesPage();

        // auto answer for numbers beginning with 0120; "Discard changes" first sets Incoming behaviour back to Ready
        SettingsActivity hotline = SettingsPagesTest.open(launcher, rules.findViewById(R.id.NewDialingRuleButton));
        enter(hotline, "Bars hotline", "0120", AUTO_ANSWER);
        // A fresh RoboMenu is filled by onPrepareOptionsMenu so the Discard changes item can be
        // found by its title.
        RoboMenu menu = new RoboMenu(hotline);
        hotline.onPrepareOptionsMenu(menu);
        menu.findMenuItem(hotline.getString(R.string.discard_changes)).click();
        launcher.step();
        assertEquals(READY, ((Spinner) hotline.findViewById(R.id.IncomingBehavior)).getSelectedItemPosition());
        // The values are entered again after the discard so that the saved rule has auto answer.
        enter(hotline, "Bars hotline", "0120", AUTO_ANSWER);
        save(rules, hotline);

        // ringing with a ringtone picked in the system's ringtone picker for numbers beginning with 0455
        Uri picked = Uri.parse("content://media/internal/audio/media/12");
        SettingsActivity office = SettingsPagesTest.open(launcher, rules.findViewById(R.id.NewDialingRuleButton));
        enter(office, "Office", "0455", READY);
        office.findViewById(R.id.SelectRingtone).performClick();
        launcher.step();
        // Clicking Select ringtone must have started an activity for a result with the picker
        // action; the test then answers in the picker's place with RESULT_OK and the picked URI.
        ShadowActivity.IntentForResult picker = shadowOf(office).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(office).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        save(rules, office);

        // 0120333444 begins with 0120, so the hotline rule answers it and the call is talking
        // after 4 s.
        assertEquals(OverallCallState.OVERALL_CALL_STATE_TALKING, stateOfACallFrom("0120333444"));
        // 0455556666 matches the office rule: it rings, with the picked ringtone.
        assertEquals(OverallCallState.OVERALL_CALL_STATE_RINGING, stateOfACallFrom("0455556666"));
        assertEquals(picked, ringtoneOfTheLastCall);
        // 0499990000 shares only 04 with 0455, so no rule matches and the call rings with the
        // system's default ringtone.
        assertEquals(OverallCallState.OVERALL_CALL_STATE_RINGING, stateOfACallFrom("0499990000"));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), ringtoneOfTheLastCall);

        // the auto answer rule is deleted, and the page left with Done
        rules = openRulesPage();
        ListView list = rules.findViewById(R.id.DialingRulesList);
        View hotlineRow = list.getChildAt(2); // after the two emergency number rules
        assertEquals("Bars hotline", ((TextView) hotlineRow.findViewById(R.id.Name)).getText().toString());
        hotlineRow.findViewById(R.id.Delete).performClick();
        launcher.step();
        // Deleting asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.step();
        // Two emergency rules plus the two saved ones, less the deleted one, leave 3 rows.
        assertEquals(3, list.getAdapter().getCount());
        // Cleared right before Done, as in save, so while the restart is awaited the log holds
        // only what came after it.
        ShadowLog.clear();
        rules.handleSettingsHeaderDoneButtonPressed();
        awaitEngineRestart();
        // With the rule gone after the restart, the same 0120 number now rings instead of being
        // answered.
        assertEquals(OverallCallState.OVERALL_CALL_STATE_RINGING, stateOfACallFrom("0120333444"));
    }

    /** Settings tab -> Details -> Dialing rules. */
    private SettingsActivity openRulesPage() {
        SettingsActivity details = SettingsPagesTest.openDetails(launcher);
        return SettingsPagesTest.open(launcher, details.findViewById(R.id.SettingsDetailsViewDialingRulesButton));
    }

    /** On the New rule page: the name, a phone number beginning with the digits, the incoming behaviour. */
    private void enter(SettingsActivity rule, String name, String beginsWith, int incomingBehavior) {
        ((EditText) rule.findViewById(R.id.RuleName)).setText(name);
        ((EditText) rule.findViewById(R.id.StringComparisonText)).setText(beginsWith);
        ((Spinner) rule.findViewById(R.id.IncomingBehavior)).setSelection(incomingBehavior);
        launcher.step();
    }

    /** Save: back on the rules page, the SIP engine restarted with the rules and the account registered again. */
    private void save(SettingsActivity rules, SettingsActivity rule) {
        ShadowLog.clear();
        rule.findViewById(R.id.SaveButton).performClick();
        // Waits for exactly the rules page passed in, not just any settings page, within the
        // 10_000 limit.
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() == rules, 10_000));
        awaitEngineRestart();
    }

    /**
     * Shared by save and the Done after the deletion; the assertion fails unless the restart and
     * new registration are reported within the 10_000 limit.
     */
    private void awaitEngineRestart() {
        assertTrue(launcher.runUntil(AppStart::hasRestartedAndRegistered, 10_000));
    }

    /** A call from the number, as the main screen shows it after 4 s with no tap; the far end then hangs up. */
    private OverallCallState stateOfACallFrom(String number) {
        // The id returned here is what remoteHangup needs to end this call.
        int call = AppStart.incomingCall(number);
        // Advancing the main looper's clock by 4 s runs the tasks due in that time, such as an
        // auto answer, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        OverallCallState state = GlobalClassAccess.getCallManager().getOverallCallState();
        // The ringtone is read from the service by reflection: the static ringTonePlayer of
        // NativeSoundListener, that player's currentRingtoneInfo, then its getUri.
        Object player = ServiceProcess.get().getStatic("com.allaza.AGEphone.JNI.NativeSoundListener", "ringTonePlayer");
        ringtoneOfTheLastCall = (Uri) ServiceProcess.invoke(ReflectionHelpers.getField(player, "currentRingtoneInfo"), "getUri");
        ServiceProcess.get().call("stubs.sipengine.SipEngine", "remoteHangup", call);
        // Waiting for idle lets the next call start from a quiet phone; the state returned is the
        // one read before the hang-up.
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_IDLE, 10_000));
        return state;
    }
}
