/*
 * Sets up an outgoing call and an accepted incoming call on one ServiceSide. It then holds every
 * call except the incoming one and mutes that call's conference. The assertions check that only
 * the first call goes to HOLD and only the second becomes muted.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.sipengine.SipEngine;

/** Two calls: switching between them holds the other one; the conference of the active one is muted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceTwoCallsTest {

    @Test
    public void switchingToTheSecondCallHoldsTheFirstAndMuteMutesItsConference() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            // The dialed call is the first entry, since the incoming call is raised only after it.
            int first = side.calls().getData()[0].getCallId();
            int second = SipEngine.incomingCall("0311112222");
            ServiceSide.idle();
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK, "callId", second);

            // HOLD_ALL_EXCEPT with the second call's id must leave that call TALKING while the
            // first one is held.
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT, "callId", second);
            assertEquals(CallState.HOLD, side.call(first).getCallState());
            assertEquals(CallState.TALKING, side.call(second).getCallState());

            side.command(CommandType.COMMAND_SIP_MANAGER_CONFERENCE_MUTE, "conferenceId", side.call(second).getConferenceId(), "mute", true);
            assertTrue(side.call(second).isMute());
            // The first call keeping mute false shows that the mute reached only the conference of
            // the second call.
            assertEquals(false, side.call(first).isMute());
        }
    }
}
