/*
 * Starts the app registered, accepts an incoming call through the app's command broadcast,
 * advances the device clock five minutes while talking, and ends the call from the far side in the
 * service process; the log must then show a failed interstitial load, the main screen must return,
 * and the interstitial must have been started exactly once.
 */
package com.allaza.agephone.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(DeviceTestRunner.class)
public class InterstitialAfterLongCallTest {
    /**
     * Null while the main activity's call list has no data for this id, so the waits below keep
     * polling until the call appears.
     */
    private static CallDataProvider.CallState stateOf(int callId) {
        CallDataProvider call = ((AGEphone) GlobalClassAccess.getMainActivity()).getActivitySipStatus().getCallStatus().getData(callId);
        return call == null ? null : call.getCallState();
    }

    /**
     * Counts all log entries so far that contain the text, so the final check catches a second
     * start as a count of two.
     */
    private static long logged(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void afterAFiveMinuteCallAnInterstitialIsAskedForAndNoneIsShown() {
        Launcher launcher = AppStart.startRegistered();
        int callId = AppStart.incomingCall("0311112222");
        assertTrue(launcher.runUntil(() -> stateOf(callId) == CallDataProvider.CallState.RINGING, 10_000));
        ActivityCommandIntent accept = new ActivityCommandIntent(
                MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK);
        accept.putExtra("callId", callId);
        MessagingSystem.sendBroadcastWithReceiverPermission(accept);
        assertTrue(launcher.runUntil(() -> stateOf(callId) == CallDataProvider.CallState.TALKING, 10_000));

        // five minutes of talk, then the far end hangs up
        for (int second = 0; second < 300; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Calls remoteHangup on the SIP engine class inside the ".Service" process, which ends the
        // call from the far side.
        ServiceProcess.get().call("stubs.sipengine.SipEngine", "remoteHangup", callId);

        assertTrue(launcher.runUntil(() -> logged("InterstitialActivity onAdFailedToLoad") > 0, 10_000));
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof AGEphone, 10_000));
        // one call, one interstitial
        assertEquals(1, logged("start InterstitialActivity"));
    }
}
