/*
 * Plays another app that drives the phone over broadcasts. It enables the interface flag in the
 * service process, starts the app registered, and collects call-info broadcasts in callInfo. It
 * then sends a dial and a hang-up-all command. Each command's result code arrives in resultCode
 * through the ordered broadcast's final receiver. launcher.runUntil polls for that result and for
 * call states, with a 10 s limit per wait.
 */
package com.allaza.AGEphone.Service.ThirdParty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.AGEphone.host.ServiceProcess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Another app (holding the interface's permissions) commands a call through ThirdPartyInterface in the service process:
 * the dial is accepted, the main screen places it, and the app receives the call's events with its application id
 * until its hang-up command ends the call.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThirdPartyInterfaceTest {

    /**
     * Sent with every command, and expected back in the call-info broadcasts.
     */
    private static final String APPLICATION_ID = "com.example.dialer";

    private final Application otherApp = RuntimeEnvironment.getApplication();
    private final List<Intent> callInfo = new ArrayList<>();
    /**
     * Integer.MIN_VALUE means no result yet. It is a one-element array so that the anonymous final
     * receiver can write into it.
     */
    private final int[] resultCode = {Integer.MIN_VALUE};

    @Test
    public void anotherAppDialsAndHangsUpAndReceivesTheCallEvents() {
        // a build with the third-party interface on (this build's profile has it off)
        ServiceProcess.get().setStatic(AGEphoneProfile.class.getName(), "useThirdPartyInterface", true);
        // The static flag is set before the start, so it is already in place when the app comes
        // up.
        Launcher launcher = AppStart.startRegistered();
        // Exported so that broadcasts from the app under test reach it. Every call-info intent is
        // appended in arrival order.
        otherApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callInfo.add(intent);
            }
        }, new IntentFilter(ThirdPartyInterface.ACTION_CALL_INFO), Context.RECEIVER_EXPORTED);

        command(ThirdPartyInterface.ACTION_CALL_DIAL, ThirdPartyInterface.IDENTIFIER_PHONE_NUMBER, "0312345678");
        // Waits until the final receiver has replaced the sentinel, then expects ACCEPTED.
        assertTrue(launcher.runUntil(() -> resultCode[0] != Integer.MIN_VALUE, 10_000));
        assertEquals(ThirdPartyInterface.ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue(), resultCode[0]);
        // Only the last broadcast's state is polled, so earlier states may pass unseen by this
        // wait.
        assertTrue(launcher.runUntil(() -> lastCallState().equals("CONNECTED"), 10_000));
        Intent connected = callInfo.get(callInfo.size() - 1);
        assertEquals(APPLICATION_ID, connected.getStringExtra(ThirdPartyInterface.IDENTIFIER_APPLICATION_ID));
        assertTrue(connected.getStringExtra(ThirdPartyInterface.IDENTIFIER_CALL_REMOTE_SIP_URI).contains("0312345678"));
        // The first broadcast of the call carries DIALING, while the last one checked above
        // carries CONNECTED.
        assertEquals("DIALING", callInfo.get(0).getStringExtra(ThirdPartyInterface.IDENTIFIER_CALL_STATE));

        // The sentinel is restored so the dial's stale ACCEPTED cannot pass as the hang-up's
        // result.
        resultCode[0] = Integer.MIN_VALUE;
        command(ThirdPartyInterface.ACTION_CALL_HANGUP_ALL, null, null);
        assertTrue(launcher.runUntil(() -> lastCallState().equals("DISCONNECTED"), 10_000));
        assertEquals(ThirdPartyInterface.ThirdPartyInterfaceResultCode.ACCEPTED.getIntValue(), resultCode[0]);
    }

    /** The other app's command: an ordered broadcast to the holders of the command permission, read for its result. */
    private void command(String action, String extra, String value) {
        Intent intent = new Intent(action).putExtra(ThirdPartyInterface.IDENTIFIER_APPLICATION_ID, APPLICATION_ID);
        if (extra != null)
            intent.putExtra(extra, value);
        // Delivery is limited to receivers holding the command permission. The final receiver runs
        // after them and reads the result code they set. The initial code is Integer.MIN_VALUE +
        // 1, one above the sentinel, so even a result nobody changed counts as arrived.
        otherApp.sendOrderedBroadcast(intent, ThirdPartyInterface.PERMISSION_COMMAND_ACCESS, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                resultCode[0] = getResultCode();
            }
        }, null, Integer.MIN_VALUE + 1, null, null);
    }

    private String lastCallState() {
        // Gives "" before the first broadcast, so the waits' equals checks stay false instead of
        // indexing an empty list.
        return callInfo.isEmpty() ? "" : callInfo.get(callInfo.size() - 1).getStringExtra(ThirdPartyInterface.IDENTIFIER_CALL_STATE);
    }
}
