/*
 * Each test starts the service with ServiceSide, dials 3001 to have a call, and sends in-call
 * commands the way the activity side does. The engine's answers are read from the broadcasts
 * Robolectric recorded. lastResult gives the status code of the latest event of a type. result
 * picks the event that carries a given reference identifier, so two answers of the same type can
 * be told apart.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes.SpeakerRoute;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Messaging.MessagingTypes.EventType;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Commands during a call that the engine answers: DTMF digits, ZRTP enrollment of the call's PBX, speaker route and
 * volume (each test on a device of its own: ServiceSide starts the service once per sandbox).
 */
@RunWith(DeviceTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceDtmfTest {

    @Test
    public void digitsAreSentDuringACall() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            // The dialled call is the only one, so it is the first entry.
            int callId = side.calls().getData()[0].getCallId();

            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_SEND_DTMF, "callId", callId, "digits", "12#");
            // lastResult gives Integer.MIN_VALUE when no such event was broadcast, so a missing
            // answer fails as well as a nonzero status.
            assertEquals(0, side.lastResult(EventType.EVENT_CMD_ON_CALL_SEND_DTMF_RESULT));
        }
    }

    /** The broadcast result event of that type for the command sent with the reference identifier. */
    private static Intent result(EventType type, String referenceIdentifier) {
        // Each match replaces the previous one, so the latest event wins; with no match the result
        // is null and the caller's extra lookup throws NullPointerException.
        Intent found = null;
        for (Intent event : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (MessagingTypes.eventTypeToActionString(type).equals(event.getAction())
                    && referenceIdentifier.equals(event.getStringExtra("referenceIdentifier")))
                found = event;
        return found;
    }

    @Test
    public void theCallsPbxIsEnrolledForZrtpListedAndUnenrolled() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            int callId = side.calls().getData()[0].getCallId();

            side.command(CommandType.COMMAND_SIP_MANAGER_ZRTP_ENROLL_TO_PBX, "callId", callId);
            assertEquals(0, side.lastResult(EventType.EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT));
            // ServiceSide.command puts an empty referenceIdentifier first, and this extra replaces
            // it, so the list answer can be found by "list-1".
            side.command(CommandType.COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS, "referenceIdentifier", "list-1");
            int[] enrolled = result(EventType.EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT, "list-1").getIntArrayExtra("zrtpEnrolledPbxIds");
            // After the call's PBX is enrolled, the list holds exactly one id, which is then used
            // to unenroll.
            assertEquals(1, enrolled.length);

            side.command(CommandType.COMMAND_SIP_MANAGER_ZRTP_UNENROLL_FROM_PBX, "zrtpEnrolledPbxId", enrolled[0]);
            assertEquals(0, side.lastResult(EventType.EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT));
            // A second identifier keeps the earlier list answer, still among the broadcasts, from
            // being picked.
            side.command(CommandType.COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS, "referenceIdentifier", "list-2");
            assertEquals(0, result(EventType.EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT, "list-2").getIntArrayExtra("zrtpEnrolledPbxIds").length);
        }
    }

    @Test
    public void theSpeakerChosenDuringACallIsSwitchedOnAndTheVolumeApplied() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");

            // The route is sent as its int value, which ServiceSide puts as an int extra.
            side.command(CommandType.COMMAND_SIP_MANAGER_SOUND_SET_USER_PREFERRED_SPEAKER_ROUTE, "speakerRoute", SpeakerRoute.EXTERNAL.toInt());
            // Robolectric's AudioManager keeps the speakerphone flag, so this shows the service
            // switched the speaker on.
            assertTrue(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).isSpeakerphoneOn());

            // The floats are boxed to Float and reach the intent as float extras through
            // ServiceSide.command's Float branch.
            side.command(CommandType.COMMAND_SIP_MANAGER_SOUND_SET_AND_APPLY_VOLUME, "volumeMicrophone", 0.8f, "volumeSpeaker", 1.2f,
                    "referenceIdentifier", "volume-1");
            // -1 is the default when no statusCode extra exists, so a missing code fails the
            // comparison with 0.
            assertEquals(0, result(EventType.EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT, "volume-1").getIntExtra("statusCode", -1));
        }
    }
}
