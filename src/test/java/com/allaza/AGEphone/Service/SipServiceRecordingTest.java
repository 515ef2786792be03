/*
 * Records a dialled call for three seconds of main-looper time and checks, after the hang-up, that
 * the recording file exists with a size matching three seconds.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** A call recorded for three seconds leaves its recording. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceRecordingTest {

    @Test
    public void aRecordedCallLeavesARecordingOfItsLength() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            CallData call = side.calls().getData()[0];
            // Recording is started on the call's conference, not on the call id.
            side.command(CommandType.COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_START, "conferenceId", call.getConferenceId());
            assertTrue(side.call(call.getCallId()).isRecording());
            // The main looper's clock moves three seconds while the call is being recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP, "callId", call.getCallId());
            // After the hang-up, the file name is read from getLastSipStatus.
            File recording = new File(side.service.getLastSipStatus().getCallStatus().getData(call.getCallId()).getRecordingFileName());
            assertTrue(recording.isFile());
            // At 44 bytes plus 16000 per second, three seconds gives 48044 bytes; the upper bound
            // 64044 rejects four seconds or more.
            assertTrue(recording.length() >= 44 + 3 * 16000 && recording.length() < 44 + 4 * 16000);
        }
    }
}
