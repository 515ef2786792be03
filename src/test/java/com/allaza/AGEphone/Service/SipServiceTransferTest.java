/*
 * Drives two transfers on one ServiceSide. First an outgoing call is blind-transferred. Then an
 * incoming call is accepted on hold, a consultation call is dialed, and the held caller is handed
 * to it by an attended transfer. Each transfer must report result 0 and leave no busy call
 * counted.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Messaging.MessagingTypes.EventType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.sipengine.SipEngine;

/** Blind and attended transfer hand calls on and end them here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceTransferTest {

    @Test
    public void blindAndAttendedTransferHandTheCallsOn() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            // The dialed call's id is read from index 0, which relies on no other call existing at
            // this point.
            int blind = side.calls().getData()[0].getCallId();
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_BLIND_TRANSFER, "callIdSource", blind, "calledAddress", "4000");
            assertEquals(0, side.lastResult(EventType.EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT));
            assertEquals(0, side.calls().getBusyCallCountWithoutFilteredCalls());

            int caller = SipEngine.incomingCall("0311112222");
            ServiceSide.idle();
            // With holdOnConnect true, the accepted call is expected to be in HOLD, leaving the
            // line free for the consultation call dialed next.
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK, "callId", caller, "holdOnConnect", true);
            assertEquals(CallState.HOLD, side.call(caller).getCallState());
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3002", "calledName", "");
            // The consultation call is taken from the last entry because the held caller already
            // occupies an earlier one.
            int consulted = side.calls().getData()[side.calls().getData().length - 1].getCallId();
            assertEquals(CallState.TALKING, side.call(consulted).getCallState());

            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_TRANSFER, "callIdSource", caller, "callIdTarget", consulted);
            assertEquals(0, side.lastResult(EventType.EVENT_CMD_ON_CALL_TRANSFER_RESULT));
            // Transferring the held caller to the consulted party is expected to end both calls
            // here, so the busy count drops to 0.
            assertEquals(0, side.calls().getBusyCallCountWithoutFilteredCalls());
        }
    }
}
