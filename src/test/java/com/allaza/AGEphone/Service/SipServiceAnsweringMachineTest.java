/*
 * Checks that recording a wave file under the answering machine's announcement name fills the
 * greeting file. It starts the service, starts recording, lets two seconds of main-looper time
 * pass, stops, and checks the size of the file FileUtils names for the greeting.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The answering machine's greeting is recorded into its file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceAnsweringMachineTest {

    @Test
    public void theGreetingIsRecordedIntoTheFileTheAnsweringMachinePlays() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            // the name the recorder screen sends; the engine puts it in the record directory of its start settings
            side.command(CommandType.COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE,
                    "fileName", FileUtils.CUSTOM_ANSWERING_MACHINE_ANNOUNCE_FILE_NAME);
            // The main looper's clock moves two seconds between start and stop; the size bounds
            // below expect that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            side.command(CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE);

            File greeting = FileUtils.getCustomAnsweringMachineAnnounceFile();
            // At 44 bytes plus 16000 per second, two seconds gives 32044 bytes; the upper bound
            // 48044 rejects a recording of three seconds or more.
            assertTrue(greeting.length() >= 44 + 2 * 16000 && greeting.length() < 44 + 3 * 16000);
        }
    }
}
