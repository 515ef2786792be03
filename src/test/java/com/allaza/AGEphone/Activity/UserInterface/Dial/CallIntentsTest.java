/*
 * Checks how intents carrying a number reach the dial pad or the call manager. Links opened
 * through the launcher and a dial request from another app only fill the dial pad. A call request
 * from another app places the call. With a profile option, an agephone link that has a dial type
 * calls at once. Each test starts a registered app and polls the dial view or the call manager
 * with runUntil.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(DeviceTestRunner.class)
public class CallIntentsTest {

    /** Another app asks for the action on the URI (startActivity from outside, new task). */
    private static void otherAppAsks(String action, String uri) {
        // setPackage keeps the intent within this app. FLAG_ACTIVITY_NEW_TASK is required when an
        // activity is started from the application context rather than from an activity.
        RuntimeEnvironment.getApplication().startActivity(new Intent(action, Uri.parse(uri))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void assertDialPadShows(Launcher launcher, String number) {
        // The number is the failure message, so a timeout shows which request did not arrive.
        assertTrue(number, launcher.runUntil(() -> number.equals(UserInterface.getDialView().getDialNumber()), 10000));
        assertEquals(TabType.DIALPAD, UserInterface.getCurrentTabType());
    }

    @Test
    public void linksAndDialRequestsPutTheNumberIntoTheDialPad() {
        Launcher launcher = AppStart.startRegistered();
        // Settings is opened first, so finding the dial pad current afterwards shows that the link
        // switched tabs.
        UserInterface.openView(TabType.SETTINGS);

        launcher.openLink(Uri.parse("tel:03-1111-2222"));
        // A tel: link keeps its hyphens in the dial pad.
        assertDialPadShows(launcher, "03-1111-2222");

        launcher.openLink(Uri.parse("callto:0422"));
        assertDialPadShows(launcher, "0422");

        launcher.openLink(Uri.parse("agephone:0533"));
        assertDialPadShows(launcher, "0533");

        otherAppAsks(Intent.ACTION_DIAL, "sip:bob@example.org");
        // The sip: scheme is dropped, leaving user@host as the number.
        assertDialPadShows(launcher, "bob@example.org");
        // A dial request must fill the pad without starting a call.
        assertEquals(OverallCallState.OVERALL_CALL_STATE_IDLE, GlobalClassAccess.getCallManager().getOverallCallState());
    }

    @Test
    public void callRequestsOfOtherAppsPlaceTheCall() {
        Launcher launcher = AppStart.startRegistered();

        // ACTION_CALL, unlike ACTION_DIAL above, must end in a talking call.
        otherAppAsks(Intent.ACTION_CALL, "tel:202");
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10000));
        ConversationData conversation = GlobalClassAccess.getConversationManager().getActiveConversation();
        assertEquals("202", conversation.getCallData(0).getDialedNumber());
    }


    @Test
    public void whereLinksCallAtOnceAnAgephoneLinkWithADialTypeCallsThroughThatDialMenuEntry() {
        // This build's profile where a link calls at once.
        ProfileWith.load(Map.of(ProfileType.ENABLE_DIRECT_CALL_FROM_ACTION_VIEW_INTENT, true));
        Launcher launcher = AppStart.startRegistered();

        // The number is 303; the query names the dial type that decides how the call is placed.
        launcher.openLink(Uri.parse("agephone:303?dialtype=dial"));
        assertTrue(launcher.runUntil(() -> GlobalClassAccess.getCallManager().getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_TALKING, 10000));
        assertEquals("303", GlobalClassAccess.getConversationManager().getActiveConversation().getCallData(0).getDialedNumber());
    }
}
