/*
 * Starts the service with ready mode set to ACCEPT and the ringing timeout at 0, then checks that
 * an incoming call from the engine stub is talking without any accept command.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.sipengine.SipEngine;

/** Ready mode: an incoming call is answered by the program itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceReadyModeTest {

    @Test
    public void readyModeAnswersAnIncomingCallByItself() throws Exception {
        try (ServiceSide side = new ServiceSide(GlobalSettingPath.READY_MODE, "ACCEPT", GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS, "0")) {
            int callId = SipEngine.incomingCall("0311112222");
            // Only this idle runs between the incoming call and the check, so the answer must come
            // while the main looper is being run.
            ServiceSide.idle();
            assertEquals(CallState.TALKING, side.call(callId).getCallState());
        }
    }
}
