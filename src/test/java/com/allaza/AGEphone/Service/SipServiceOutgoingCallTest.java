/*
 * Dials a number through SipService and checks the call's state and both ends' addresses from the
 * service's current status, then checks that hanging up leaves no busy call.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;

import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An outgoing call: dialled, established, hung up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceOutgoingCallTest {

    @Test
    public void aDialledNumberIsEstablishedFromTheAccountAndHangingUpEndsIt() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "Alice");
            CallData call = side.calls().getData()[0];
            // The engine stub connects the call during the dial command's idle, so it is talking
            // right after dialling.
            assertEquals(CallState.TALKING, call.getCallState());
            // The domain is pbx.test, the account domain ServiceSide sets, completing the dialled
            // 3001.
            assertEquals("3001@pbx.test", call.getRemoteInfo().getUserId() + "@" + call.getRemoteInfo().getDomain());
            // The local side is the account user 201 from ServiceSide's settings.
            assertEquals("201", call.getLocalInfo().getUserId());

            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP, "callId", call.getCallId());
            assertEquals(0, side.calls().getBusyCallCountWithoutFilteredCalls());
        }
    }
}
