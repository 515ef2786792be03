/*
 * Drives the native interface on the service side against the stub SIP engine and checks the
 * events it broadcasts. startWithAccount creates and starts the SIP manager and adds one account.
 * Each test then issues commands and compares the broadcast actions, in order, with expected event
 * types, decoding call data from the intents through CallStatus. newEvents tracks the broadcasts
 * already returned in the seen field, so each call yields only the events since the previous one.
 */
package com.allaza.AGEphone.JNI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.MessagingTypes.EventType;
import com.allaza.AGEphone.host.ServiceProcessApplication;
import com.allaza.sipmanager.datatypes.AccountSettings;
import com.allaza.sipmanager.datatypes.CalledNumber;
import com.allaza.sipmanager.datatypes.DialParams;
import com.allaza.sipmanager.datatypes.SipManagerSettings;

import org.junit.Test;
import stubs.sipengine.SipEngine;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class NativeInterfaceTest {

    /**
     * Grows with every newEvents call; its size is the offset into the full broadcast list.
     */
    private final List<Intent> seen = new ArrayList<>();

    /** The native events sent since the last call, in order. */
    private List<Intent> newEvents() {
        // Idling the main looper first ensures events posted to it have been broadcast before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Copies only the tail past the seen entries. With 3 seen and 7 broadcast, it returns
        // indexes 3 to 6, and seen then holds 7.
        List<Intent> events = new ArrayList<>(all.subList(seen.size(), all.size()));
        seen.addAll(events);
        return events;
    }

    private static List<String> actions(List<Intent> events) {
        List<String> actions = new ArrayList<>();
        for (Intent event : events)
            actions.add(event.getAction());
        return actions;
    }

    private static List<String> actionsOf(EventType... types) {
        List<String> actions = new ArrayList<>();
        // Maps each type to the action string the broadcasts carry, so both lists compare directly
        // with equals.
        for (EventType type : types)
            actions.add(MessagingTypes.eventTypeToActionString(type));
        return actions;
    }

    /** The service side's start of the engine with one account, as SipService runs it; returns its events. */
    private List<Intent> startWithAccount() {
        // Activates the application user with an interface that overrides no methods.
        ApplicationBase.applicationUserGotActivated(new ApplicationBase.ApplicationUserInterface() {
        });
        NativeSoundListener.initialize();
        // The manager is created, then started with settings whose external file path is the app's
        // files directory, and only then given its account.
        NativeInterface.sipManagerCreate(ManagedLog.LogLevel.INFO, "test");
        SipManagerSettings settings = new SipManagerSettings();
        settings.setExternalFilePath(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        NativeInterface.sipManagerStart("test", false, settings, "start");
        AccountSettings account = new AccountSettings();
        account.setUserId("201");
        account.setSipDomain("pbx.test");
        account.setDisplayName("Desk 201");
        account.setRegisterType(AccountSettings.RegisterType.CONTINUOUS);
        NativeInterface.sipManagerAccountAdd(account, "add");
        // The start and account events are returned and marked seen, so each test's first
        // newEvents holds only its own events.
        return newEvents();
    }

    @Test
    public void dialledNumberIsPlacedConnectedAndEstablishedFromTheAccount() throws Exception {
        startWithAccount();

        DialParams dialParams = new DialParams();
        dialParams.setCalledNumber(new CalledNumber("3001", "Alice"));
        // Account id 0 names the single account added at start; a return value of 0 is what the
        // test expects from the dial.
        dialParams.setAccountId(0);
        assertEquals(0, NativeInterface.sipManagerCallDial(dialParams, "dial"));
        dialParams.delete();

        List<Intent> events = newEvents();
        // The command result comes first, followed by the call's progress. The established event
        // is at index 3.
        assertEquals(actionsOf(EventType.EVENT_CMD_ON_CALL_DIAL_RESULT, EventType.EVENT_ON_CALL_OUTGOING_PLACED,
                EventType.EVENT_ON_CALL_CONNECTING, EventType.EVENT_ON_CALL_ESTABLISHED), actions(events));
        CallData call = CallStatus.readFromIntent(events.get(3)).getData()[0];
        assertEquals(CallDataProvider.CallState.TALKING, call.getCallState());
        // The domain comes from the account, because the called number carried only a user id and
        // a display name.
        assertEquals(Arrays.asList("3001", "pbx.test", "Alice"), Arrays.asList(call.getRemoteInfo().getUserId(),
                call.getRemoteInfo().getDomain(), call.getRemoteInfo().getDisplayName()));
        assertEquals("201", call.getLocalInfo().getUserId());
    }

    @Test
    public void incomingCallRingsIsAnsweredAndEndsByTheLocalSide() throws Exception {
        startWithAccount();

        // The stub returns the new call's id, which the following commands and getData calls use.
        int callId = SipEngine.incomingCall("\"Bob\" <sip:5550@other.test>");
        List<Intent> events = newEvents();
        // The ringtone starts right after the incoming event and stops after establishment, as the
        // next assertion shows.
        assertEquals(actionsOf(EventType.EVENT_ON_CALL_INCOMING, EventType.EVENT_SOUND_PLAY_RINGTONE), actions(events));
        CallData ringing = CallStatus.readFromIntent(events.get(0)).getData(callId);
        assertEquals(CallDataProvider.CallState.RINGING, ringing.getCallState());
        assertEquals(Arrays.asList("5550", "other.test", "Bob"), Arrays.asList(ringing.getRemoteInfo().getUserId(),
                ringing.getRemoteInfo().getDomain(), ringing.getRemoteInfo().getDisplayName()));

        NativeInterface.sipManagerCallAcceptWithResponseCodeOk(callId, false, "accept");
        events = newEvents();
        assertEquals(actionsOf(EventType.EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT, EventType.EVENT_ON_CALL_CONNECTING,
                EventType.EVENT_ON_CALL_ESTABLISHED, EventType.EVENT_SOUND_STOP_RINGTONE), actions(events));
        assertEquals(CallDataProvider.CallState.TALKING, CallStatus.readFromIntent(events.get(2)).getData(callId).getCallState());

        NativeInterface.sipManagerCallHangup(callId, "hangup");
        events = newEvents();
        assertEquals(actionsOf(EventType.EVENT_CMD_ON_CALL_HANGUP_RESULT, EventType.EVENT_ON_CALL_DISCONNECTED), actions(events));
        CallData ended = CallStatus.readFromIntent(events.get(1)).getData(callId);
        assertEquals(CallDataProvider.CallState.IDLE, ended.getCallState());
        // A hangup from this side leaves the call IDLE with DISCONNECTED_BY_LOCAL as its
        // disconnect type.
        assertEquals(SipTypes.DisconnectType.DISCONNECTED_BY_LOCAL, ended.getDisconnectType());
    }
}
