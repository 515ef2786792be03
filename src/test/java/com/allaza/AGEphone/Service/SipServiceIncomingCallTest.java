/*
 * Drives one incoming call through its states by calling the engine stub directly in the same
 * sandbox. After each ServiceSide command, the call's state is read back from SipService's current
 * status.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.sipengine.SipEngine;

/** An incoming call: it rings, is answered, held, resumed and ended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceIncomingCallTest {

    @Test
    public void anIncomingCallRingsIsAnsweredHeldResumedAndEnded() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            // The stub raises the incoming call and returns its id; idle lets the service handle
            // the event before its state is read.
            int callId = SipEngine.incomingCall("0311112222");
            ServiceSide.idle();
            assertEquals(CallState.RINGING, side.call(callId).getCallState());
            assertEquals("0311112222", side.call(callId).getRemoteInfo().getUserId());

            // command idles before it returns, so each state check sees the service's handling of
            // the command just sent.
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK, "callId", callId);
            assertEquals(CallState.TALKING, side.call(callId).getCallState());
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_HOLD, "callId", callId);
            assertEquals(CallState.HOLD, side.call(callId).getCallState());
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_UNHOLD, "callId", callId);
            assertEquals(CallState.TALKING, side.call(callId).getCallState());
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP, "callId", callId);
            // After the hang-up, no busy call is left.
            assertEquals(0, side.calls().getBusyCallCountWithoutFilteredCalls());
        }
    }
}
