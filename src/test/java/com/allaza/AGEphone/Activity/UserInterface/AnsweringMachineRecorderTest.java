/*
 * Tests the greeting recorder end to end on a started, registered app reached through the media
 * settings page. openRecorder, waitForStatus and currentFile are package-visible helpers that poll
 * through Launcher.runUntil, so each step waits for the screen instead of assuming timing. One
 * test records for at least a second, checks the greeting file's size and checks that leaving the
 * screen registers again. The other records, plays back, then resets through the menu and a
 * confirmation dialog. @Config installs the DeviceVisualizer shadow for every test in the class.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AnsweringMachineRecorder;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.SoundWizardTest;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;

/**
 * The greeting recorder as the media settings page opens it: the SIP engine restarted for wave recording records the
 * user's greeting into the file the answering machine plays; the screen plays it back and deletes it on request.
 */
@RunWith(DeviceTestRunner.class)
@Config(shadows = AnsweringMachineRecorderTest.DeviceVisualizer.class)
public class AnsweringMachineRecorderTest {

    /** The screen shows the playback in a Visualizer: its capture sizes as a device reports them (Robolectric's has none). */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Returns the fixed range 128 to 1024, replacing the static Visualizer method for
            // every test in this class.
            return new int[]{128, 1024};
        }
    }

    /** Media settings -> the greeting recorder, its buttons enabled once the engine has restarted for recording. */
    static Activity openRecorder(Launcher launcher) {
        Activity media = SoundWizardTest.openMediaSettings(launcher);
        media.findViewById(R.id.SettingsMediaViewAnsweringMachineMessageRecordingButton).performClick();
        // The activity alone is not enough: the recorder is returned only once its record button
        // is enabled, or the 10_000 limit fails the assert.
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof AnsweringMachineRecorder
                && launcher.currentActivity().findViewById(R.id.AnsweringMachineRecorderRecordButton).isEnabled(), 10_000));
        return launcher.currentActivity();
    }

    static void waitForStatus(Launcher launcher, Activity recorder, int status) {
        String text = recorder.getString(status);
        // contentEquals compares the resource string with whatever CharSequence the TextView
        // holds.
        assertTrue(launcher.runUntil(() -> text.contentEquals(
                ((TextView) recorder.findViewById(R.id.AnsweringMachineRecorderStatusText)).getText()), 10_000));
    }

    static String currentFile(Activity recorder) {
        return ((TextView) recorder.findViewById(R.id.AnsweringMachineRecorderCurrentFile)).getText().toString();
    }

    @Test
    public void aGreetingRecordedOnTheScreenIsStoredWhereTheAnsweringMachineReadsIt() {
        Launcher launcher = AppStart.startRegistered();
        Activity recorder = openRecorder(launcher);
        File greeting = FileUtils.getCustomAnsweringMachineAnnounceFile();
        // The greeting file must not exist yet, so the size check later proves this recording
        // wrote it.
        assertFalse(greeting.exists());

        recorder.findViewById(R.id.AnsweringMachineRecorderRecordButton).performClick();
        waitForStatus(launcher, recorder, R.string.answering_machine_message_recording);
        long recordingSince = SystemClock.uptimeMillis();
        // This waits on uptime rather than sleeping, while runUntil keeps the app running; its
        // result is not asserted, so only the 10_000 limit ends a stuck wait.
        launcher.runUntil(() -> SystemClock.uptimeMillis() - recordingSince >= 1000, 10_000);
        recorder.findViewById(R.id.AnsweringMachineRecorderRecordButton).performClick();
        waitForStatus(launcher, recorder, R.string.answering_machine_message_stopped);

        // a second of 8 kHz 16-bit sound after the wave header
        assertTrue(launcher.runUntil(() -> greeting.length() >= 44 + 16000, 10_000));
        assertEquals(recorder.getString(R.string.answering_machine_message_recording_data), currentFile(recorder));

        // leaving the screen restarts the engine as it runs normally: the account registers again
        recorder.onBackPressed();
        // Both must hold: the recorder screen is gone and the account is registered again.
        assertTrue(launcher.runUntil(() -> !(launcher.currentActivity() instanceof AnsweringMachineRecorder)
                && AppStart.isRegistered(), 10_000));
    }

    @Test
    public void theRecordedGreetingPlaysBackAndResetDeletesItAfterConfirmation() {
        Launcher launcher = AppStart.startRegistered();
        Activity recorder = openRecorder(launcher);
        recorder.findViewById(R.id.AnsweringMachineRecorderRecordButton).performClick();
        waitForStatus(launcher, recorder, R.string.answering_machine_message_recording);
        // Here the recording is stopped as soon as its status shows, with no minimum length.
        recorder.findViewById(R.id.AnsweringMachineRecorderRecordButton).performClick();
        waitForStatus(launcher, recorder, R.string.answering_machine_message_stopped);

        recorder.findViewById(R.id.AnsweringMachineRecorderPlayButton).performClick();
        waitForStatus(launcher, recorder, R.string.answering_machine_message_playing);
        // The status goes through "playing" to "stopped", which marks the end of playback.
        waitForStatus(launcher, recorder, R.string.answering_machine_message_stopped);

        shadowOf(recorder).clickMenuItem(R.id.AnsweringMachineRecorder_Reset);
        // The step lets the confirmation dialog appear before getLatestDialog reads it; the step
        // after the click runs the deletion before the checks.
        launcher.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.step();

        assertFalse(FileUtils.getCustomAnsweringMachineAnnounceFile().exists());
        // After reset the file label falls back to the default announce text.
        assertEquals(recorder.getString(R.string.answering_machine_message_default_announce), currentFile(recorder));
    }
}
