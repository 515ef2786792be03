package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The answering machine's greeting is recorded into its file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceAnsweringMachineTest {

    @Test
    public void theGreetingIsRecordedIntoItsFile() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            File greeting = new File(RuntimeEnvironment.getApplication().getFilesDir(), "greeting.wav");
            side.command(CommandType.COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE, "fileName", greeting.getPath());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            side.command(CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE);

            assertTrue(greeting.length() >= 44 + 2 * 16000 && greeting.length() < 44 + 3 * 16000);
        }
    }
}
