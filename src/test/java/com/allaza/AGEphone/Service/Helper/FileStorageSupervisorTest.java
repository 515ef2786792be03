/*
 * Checks that a recorded call that has ended leads to deletion of a recording older than the
 * configured age limit, while the call's own recording is kept. The test creates an 8-day-old
 * recording, records and hangs up a call, then runs the pending job. runPendingJob plays the
 * system's part: it takes the last pending job and calls WorkManager's SystemJobService with
 * parameters built for that job.
 */
package com.allaza.AGEphone.Service.Helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import androidx.work.impl.background.systemjob.SystemJobService;

import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Service.ServiceSide;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The recordings kept: FileStorageSupervisor has WorkManager check them, and its worker deletes those past the age
 * limit. WorkManager runs the work of the app's .Service process through the system's job scheduler (its own
 * scheduler only runs work in the app's default process), which Robolectric never fires: the test starts WorkManager's
 * job service for the pending job, as the system does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class FileStorageSupervisorTest {

    private static void runPendingJob() {
        List<JobInfo> pending = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs();
        // The last entry of the pending list is taken as the job to run; with no pending job,
        // get(-1) throws IndexOutOfBoundsException.
        JobInfo job = pending.get(pending.size() - 1);
        // JobParameters has no public constructor, so ReflectionHelpers picks the hidden one by
        // this exact list of parameter types. Only the job id and its extras come from the job;
        // every other argument is null, empty, 0 or false.
        JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class, from(IBinder.class, null),
                from(String.class, null), from(int.class, job.getId()), from(PersistableBundle.class, job.getExtras()),
                from(Bundle.class, Bundle.EMPTY), from(ClipData.class, null), from(int.class, 0), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false), from(Uri[].class, null), from(String[].class, null),
                from(Network.class, null));
        // The service is created the Robolectric way and onStartJob is called directly, with the
        // extras the scheduler stored for the job.
        Robolectric.buildService(SystemJobService.class).create().get().onStartJob(parameters);
    }

    @Test
    public void aRecordedCallHasTheWorkerDeleteRecordingsOlderThanTheAgeLimit() throws Exception {
        // The age limit is set to 7 days before the service starts; try-with-resources tears the
        // service down even when an assertion fails.
        try (ServiceSide side = new ServiceSide(GlobalSettingPath.GENERAL_FILE_AGE_LIMIT, "LIMITED_TO_7_DAYS")) {
            File old = new File(FileUtils.getRecordFileDir(), "Recording_20200101_000000.wav");
            Files.write(old.toPath(), new byte[44]);
            // The file is 8 days old, one day past the limit; setLastModified is asserted because
            // a refused timestamp would leave a fresh file and the deletion check would mean
            // nothing.
            assertTrue(old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));

            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            CallData call = side.calls().getData()[0];
            side.command(CommandType.COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_START, "conferenceId", call.getConferenceId());
            // Recording starts on the call's conference and ends with the hang-up, and the hang-up
            // is what the job scheduling depends on here.
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP, "callId", call.getCallId());
            // After the hang-up the call's file name is read from getLastSipStatus, not from
            // calls(), which reads the current status.
            File recording = new File(side.service.getLastSipStatus().getCallStatus().getData(call.getCallId()).getRecordingFileName());

            runPendingJob();
            // The worker runs off the main looper; idleUntil gives up after 10 s, so a deletion
            // that never happens fails at the next assertion instead of hanging.
            ServiceSide.idleUntil(() -> !old.exists());
            assertTrue("the recording older than 7 days is deleted", !old.exists());
            // The call's recording is new, so the age limit must spare it; isRecordingFile
            // confirms its name is one the supervisor counts as a recording.
            assertTrue("the call's own recording stays", recording.isFile() && FileUtils.isRecordingFile(recording.getName()));
        }
    }
}
