package com.allaza.AGEphone.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;

import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The sound wizard as the media settings page starts it: test dialogs that restart the SIP engine with the audio
 * settings under test and follow the user's answers.
 */
@RunWith(DeviceTestRunner.class)
public class SoundWizardTest {

    /** Taps the button and waits until another settings page is in front. */
    static SettingsActivity open(Launcher launcher, View button) {
        Activity before = launcher.currentActivity();
        button.performClick();
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() != before && launcher.currentActivity() instanceof SettingsActivity, 10_000));
        return (SettingsActivity) launcher.currentActivity();
    }

    /** Settings tab -> Details -> Media. */
    public static SettingsActivity openMediaSettings(Launcher launcher) {
        Activity main = launcher.currentActivity();
        main.findViewById(R.id.TabButtonSettings).performClick();
        launcher.step();
        SettingsActivity details = open(launcher, main.findViewById(R.id.Line2Button1));
        return open(launcher, details.findViewById(R.id.SettingsDetailsViewMediaButton));
    }

    /** The dialog in front once it shows one of the views with the given ids, enabled. */
    static Dialog dialogWith(Launcher launcher, int... viewIds) {
        assertTrue(launcher.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int viewId : viewIds) {
                View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(viewId);
                if (view != null && view.isShown() && view.isEnabled())
                    return true;
            }
            return false;
        }, 10_000));
        return ShadowDialog.getLatestDialog();
    }

    /** One play test: the user plays the test sound and answers that nothing was heard. */
    static void playAndHearNothing(Launcher launcher) {
        dialogWith(launcher, R.id.ButtonPlay).findViewById(R.id.ButtonPlay).performClick();
        dialogWith(launcher, R.id.ButtonFeedbackNoSound).findViewById(R.id.ButtonFeedbackNoSound).performClick();
        launcher.step();
    }

    /**
     * The sound of the dialog in front plays (the dialog offers to stop it) or has played (it offers to replay it: a
     * short sound may start and end within one step of the device's clock) and the user answers it sounds good.
     */
    static void hearAndFindGood(Launcher launcher) {
        dialogWith(launcher, R.id.ButtonStop, R.id.ButtonReplay);
        dialogWith(launcher, R.id.ButtonFeedbackGoodQuality).findViewById(R.id.ButtonFeedbackGoodQuality).performClick();
        launcher.step();
    }

    /** The wizard, opened from the media settings: the user hears its test sound and the ringtone, answered while it rings. */
    private static void hearTheTestSoundAndTheRingtone(Launcher launcher, SettingsActivity media) {
        media.findViewById(R.id.SoundWizardButton).performClick();
        launcher.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogWith(launcher, R.id.ButtonPlay).findViewById(R.id.ButtonPlay).performClick();
        hearAndFindGood(launcher); // the test sound
        dialogWith(launcher, R.id.ButtonPlay).findViewById(R.id.ButtonPlay).performClick();
        hearAndFindGood(launcher); // the ringtone
    }

    @Test
    public void aRunInWhichTheTestSoundIsHeardEndsWithTheSuccessDialogAndStoresTheAudioEngineItChose() throws Exception {
        Launcher launcher = AppStart.startRegistered();
        SettingsActivity media = openMediaSettings(launcher);

        hearTheTestSoundAndTheRingtone(launcher, media);
        // the user speaks for a second, then the recording plays back
        dialogWith(launcher, R.id.ButtonRecord).findViewById(R.id.ButtonRecord).performClick();
        Dialog recording = dialogWith(launcher, R.id.ButtonStop);
        long recordingSince = SystemClock.uptimeMillis();
        launcher.runUntil(() -> SystemClock.uptimeMillis() - recordingSince >= 1000, 10_000);
        recording.findViewById(R.id.ButtonStop).performClick();
        File recorded = new File(FileUtils.getRecordFileDir(), SoundWizard.AUDIO_RECORDING_TEST_FILENAME);
        assertTrue(launcher.runUntil(recorded::exists, 10_000));
        hearAndFindGood(launcher);

        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertEquals(media.getString(R.string.sound_wizard_success_dialog_title), shadowOf(success).getTitle().toString());
        assertEquals(SipTypes.AudioEngine.OPEN_SL.name(),
                ApplicationBase.getSettingsAccessor().readGlobalStringValue(GlobalSettingPath.MEDIA_AUDIO_ENGINE));
        assertFalse(recorded.exists());
    }

    @Test
    public void aRunInWhichNoTestSoundIsHeardEndsWithTheFailureDialogAndKeepsTheAudioSettings() throws Exception {
        Launcher launcher = AppStart.startRegistered();
        String audioEngine = ApplicationBase.getSettingsAccessor().readGlobalStringValue(GlobalSettingPath.MEDIA_AUDIO_ENGINE);
        SettingsActivity media = openMediaSettings(launcher);

        media.findViewById(R.id.SoundWizardButton).performClick();
        launcher.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        playAndHearNothing(launcher); // the first settings
        playAndHearNothing(launcher); // the audio manager in its normal mode

        // no settings of this engine work: the wizard offers a run with the Java engine, the user declines
        AlertDialog rerun = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rerun.isShowing());
        rerun.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        launcher.step();

        assertNotNull(dialogWith(launcher, R.id.MediaSettingHint));
        assertEquals(audioEngine, ApplicationBase.getSettingsAccessor().readGlobalStringValue(GlobalSettingPath.MEDIA_AUDIO_ENGINE));
        assertTrue(launcher.runUntil(AppStart::isRegistered, 10_000));
    }

    @Test
    public void theFirstStartOffersTheWizardAndItsStartButtonBeginsTheFirstTest() {
        Launcher launcher = AppStart.startToEula();
        AppStart.acceptEula(launcher);

        Dialog offer = dialogWith(launcher, R.id.StartButton);
        offer.findViewById(R.id.StartButton).performClick();
        launcher.step();

        assertNotNull(dialogWith(launcher, R.id.ButtonPlay));
    }

    @Test
    public void theWizardRunsTwiceOnOneDeviceAndNoRingtonePlaysOnAfterARun() {
        Launcher launcher = AppStart.startRegistered();
        SettingsActivity media = openMediaSettings(launcher);

        for (int run = 0; run < 2; run++) {
            hearTheTestSoundAndTheRingtone(launcher, media);
            ((AlertDialog) dialogWith(launcher, R.id.ButtonRecord)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertTrue(launcher.runUntil(() -> !GlobalClassAccess.getServiceConnector().isPlayingRingtone(), 10_000));
        }
    }
}
