package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;

import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Messaging.MessagingTypes.EventType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** DTMF digits sent during a call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceDtmfTest {

    @Test
    public void digitsAreSentDuringACall() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            int callId = side.calls().getData()[0].getCallId();

            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_SEND_DTMF, "callId", callId, "digits", "12#");
            assertEquals(0, side.lastResult(EventType.EVENT_CMD_ON_CALL_SEND_DTMF_RESULT));
        }
    }
}
