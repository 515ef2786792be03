package com.allaza.agephone.wear;

import static org.junit.Assert.assertEquals;

import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Service.ServiceSide;
import com.allaza.AGEphone.host.ServiceProcessApplication;
import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.sipengine.SipEngine;

/**
 * The phone tells the watch of a call: the service process's wear connection (WearManager, started with the
 * application's use) sends the ringing call to the watch, and the hiding of its notification once it is answered.
 * The data layer is the stand-in of WatchStandIn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class, instrumentedPackages = {
        "com.google.android.gms.common.api.GoogleApiClient", "com.google.android.gms.wearable.internal"},
        shadows = {WatchStandIn.ShadowClientBuilder.class, WatchStandIn.ShadowNodeApi.class,
                WatchStandIn.ShadowMessageApi.class, WatchStandIn.ShadowDataApi.class})
public class WearConnectionTest {

    @Test
    public void theWatchIsToldOfARingingCallAndToHideItWhenItIsAnswered() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            int callId = SipEngine.incomingCall("0311112222");
            ServiceSide.idleUntil(() -> WatchStandIn.messages.size() == 1);
            DataMap ringing = WatchStandIn.messages.get(0);
            assertEquals("CALL", ringing.getString("ACTION"));
            assertEquals(callId, ringing.getInt("CALL_ID"));
            assertEquals("0311112222", ringing.getString("NAME"));

            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK, "callId", callId);
            ServiceSide.idleUntil(() -> WatchStandIn.messages.size() == 2);
            assertEquals("HANGUP", WatchStandIn.messages.get(1).getString("ACTION"));
            assertEquals(callId, WatchStandIn.messages.get(1).getInt("CALL_ID"));
        }
    }
}
