/*
 * Runs an interactive audio test that walks a decision graph of test nodes, where each node
 * overrides some audio settings and asks the user to judge a played sound, a ringtone or a clip
 * they recorded themselves. SoundWizard holds the current node and the merged settings built from
 * every node visited so far. Each test dialog restarts the service with those settings, listens
 * for service events tagged with its own dialog identifier, and hands a TestResult back to
 * continueGraphTraversal. That method logs the result and moves to the first available passed or
 * failed sub node. When no sub node is left, the merged settings are kept on success or the
 * original ones restored on failure, and a non-Java run that fails can start over on the Java
 * engine. Calls, activity state changes and cancel buttons all end the run through stop().
 */
package com.allaza.AGEphone.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsMediaDetailedView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager.MessageBoxData;
import com.allaza.AGEphone.JNI.PrioritizedAudioRecord;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Drives one run for one audio engine. start() registers this object for service events and
 * activity state changes, and stop() removes both registrations. Every way out of the run
 * therefore has to pass through stop().
 */
public class SoundWizard
        implements ActivityBroadcastReceiver.CustomServiceEventHandler,
        BaseActivityClasses.ActivityStateChangedCallback {

    private static final String LOG_TAG = "SoundWizard";

    /**
     * This field is not final, so any code can replace the wave file name that PlaySoundDialog
     * instances created afterwards pass to the service for non-ringtone playback.
     */
    public static String AUDIO_PLAYBACK_TEST_FILENAME = "LocalHoldMusic";

    /**
     * Sent for every PLAY_RINGTONE node, whatever sound file name the dialog was given.
     */
    public static final String AUDIO_RINGTONE_TEST_FILENAME = "DefaultRingTone0";

    /**
     * RecordSoundDialog records into this file and PlayRecordedSoundDialog plays it back. It is
     * deleted, resolved against FileUtils.getRecordFileDir(), whenever the play-recorded dialog
     * closes and whenever the wizard stops.
     */
    public static final String AUDIO_RECORDING_TEST_FILENAME = "sound_wizard_recording.wav";

    /**
     * Holds one entry per finished test, in the order the tests ran. A Java-engine rerun copies
     * this list, so the report in the success dialog covers the tests of both runs.
     */
    private final LinkedList<TestResultEntry> testResults;
    /**
     * Chooses the shape of the graph and whether start() shows the explanation dialog first
     * (OPEN_SL) or goes straight into testing.
     */
    private final SipTypes.AudioEngine currentAudioEngine;
    private Graph graph;
    /**
     * The node whose test dialog is showing. Test dialogs read it in their constructor, so it has
     * to be advanced before the next dialog is created.
     */
    private Node currentNode;
    /**
     * The accumulated settings. They begin from the base node's settings, and each later node
     * overlays only its non-null fields through update(). Test dialogs read this live object when
     * they restart the service.
     */
    private AudioSettings currentAudioSettings;
    private Activity parentActivity;
    /**
     * Passed as the parent to every message box the wizard shows, including those of its dialogs.
     */
    private WeakReference<Activity> parentActivityReference;
    /**
     * Stays null until start() runs. PlaySoundDialog reads it to change stream volumes, so test
     * dialogs only work on a started wizard.
     */
    private AudioManager audioManager = null;
    /**
     * The single dialog that stop() dismisses. It is replaced at every step, including the
     * hand-offs between the record and play-recorded dialogs.
     */
    private SoundWizardDialogInterface currentDialog;
    /**
     * Set to null after it is told about a stop, so each listener hears at most one stop from this
     * instance.
     */
    private SoundWizardFlowListener soundWizardFlowListener = null;
    /**
     * True from the first test dialog until stopTesting(). While it is set, handleServiceEvent
     * filters out ready-state updates other than NOT_READY.
     */
    private boolean testsAreActive = false;

    public SoundWizard() {
        // Uses the main activity as the parent, with no listener and the OPEN_SL engine.
        this(GlobalClassAccess.getMainActivity().getActivity());
    }
    public SoundWizard(Activity parentActivity) {
        this(parentActivity, null /*soundWizardFlowListener*/);
    }
    public SoundWizard(Activity parentActivity, SoundWizardFlowListener soundWizardFlowListener) {
        // Every public constructor starts on OPEN_SL with no earlier results. Only the private
        // constructor, used for the Java rerun, picks another engine.
        this(parentActivity, soundWizardFlowListener,
                SipTypes.AudioEngine.OPEN_SL, null /*testResults*/);
    }
    /**
     * Used directly only for the Java-engine rerun, which passes the old parent activity, the old
     * listener and the results collected so far.
     */
    private SoundWizard(Activity parentActivity, SoundWizardFlowListener soundWizardFlowListener,
            SipTypes.AudioEngine currentAudioEngine, List<TestResultEntry> previousTestResults) {

        this.parentActivity = parentActivity;
        this.parentActivityReference = new WeakReference<>(parentActivity);

        this.currentAudioEngine = currentAudioEngine;
        // Building the graph probes the device by creating and releasing an AudioRecord. In debug
        // builds it also runs checkGraph, which throws a RuntimeException if the graph definition
        // is inconsistent.
        this.graph = buildTestGraph(currentAudioEngine);
        // getBaseNode() returns the first base node whose precondition is met. Both graphs built
        // here have a single base node with no precondition.
        this.currentNode = this.graph.getBaseNode();
        // This is the base node's own settings object, not a copy. Later update() calls write into
        // it.
        this.currentAudioSettings = currentNode.getAudioSettingsToTest();

        this.soundWizardFlowListener = soundWizardFlowListener;

        if (previousTestResults != null) {
            // Copied into a new list, so entries this run adds never reach the list of the wizard
            // it replaced.
            this.testResults = new LinkedList<>(previousTestResults);
        } else {
            this.testResults = new LinkedList<>();
        }
    }

    /**
     * @return whether the wizard was disabled
     */
    public static boolean doNotShowAgainAutomatically(Context context) {
        // Reads the opt-out flag from the wizard's own preferences file and defaults to false when
        // the flag was never written.
        SharedPreferences sharedPreferences =
                loadSharedPreferences(context);
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_IDENTIFIER_DO_NOT_SHOW_AGAIN_AUTOMATICALLY, false);
    }
    public static final String SHARED_PREFERENCES_IDENTIFIER = "SoundWizard";
    public static final String SHARED_PREFERENCES_IDENTIFIER_DO_NOT_SHOW_AGAIN_AUTOMATICALLY =
            "doNotShowAgainAutomatically";
    /**
     * Uses the application context, so it can be called when no activity is at hand.
     */
    public void setDoNotShowAgainAutomatically(boolean value) {
        setDoNotShowAgainAutomatically(ApplicationBase.getContext(), value);
    }
    public void setDoNotShowAgainAutomatically(Context context, boolean value) {
        SharedPreferences.Editor editor =
                loadSharedPreferences(context).edit();
        editor.putBoolean(SHARED_PREFERENCES_IDENTIFIER_DO_NOT_SHOW_AGAIN_AUTOMATICALLY, value);
        // commit() writes synchronously before the backup agent is told the data changed, so a
        // backup taken right after sees the new flag.
        editor.commit();
        AGEphoneBackupAgent.onDataChanged();
    }

    private static boolean isDeviceInDatabase() {
        // A device the device info already knows has suggested settings, so the automatic start is
        // skipped for it.
        return ApplicationBase.getDeviceInfo().isKnownDevice();
    }

    /**
     * Checks the opt-out flag first and the device database second. Each check logs its own
     * reason, so the log shows which one blocked the wizard.
     */
    public static boolean canBasicallyStart(Context contextWrapper) {
        if (doNotShowAgainAutomatically(contextWrapper)) {
            ManagedLog.i(LOG_TAG, "will not show sound wizard, did already run");
            return false;
        } else if (isDeviceInDatabase()) {
            ManagedLog.i(LOG_TAG, "will not show sound wizard, device is in database");
            return false;
        }
        return true;
    }

    public static boolean canStart(Context contextWrapper) {
        if (canBasicallyStart(contextWrapper)) {
            // Even when the basic checks pass, an automatic start needs a valid current settings
            // profile.
            if (SettingsProfileRepository.getCurrentProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                ManagedLog.i(LOG_TAG, "will not show sound wizard, no settings profile is available");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Entry point for the automatic start. It passes true, so the explanation dialog shows its
     * in-layout Start button and the do-not-ask-again box.
     */
    public void checkStateAndStartIfApplicable(Context contextWrapper) {
        ManagedLog.i(LOG_TAG, "checkStateAndStartIfApplicable()");
        if (canStart(contextWrapper)) {
            this.start(true);
        }
    }

    public void start() {
        this.start(false /*wasStartedAutomatically*/);
    }
    public void start(boolean wasStartedAutomatically) {
        this.start(wasStartedAutomatically, false /*startEvenWithCallsActive*/);
    }
    public void start(boolean wasStartedAutomatically, boolean startEvenWithCallsActive) {
        ManagedLog.i(LOG_TAG, "Starting sound wizard");

        // Refuses unless the overall call state is idle, for example while a call is ringing or
        // connected. Only startEvenWithCallsActive skips this check. The listener is not told
        // about a refused start.
        if (!startEvenWithCallsActive
            && GlobalClassAccess.getCallManager().getOverallCallState()
                != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {

            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG,
                    "Cannot start Sound Wizard, a call is active or about to become active");
            return;
        }

        // Fetched here rather than in the constructor. Volume changes in PlaySoundDialog depend on
        // it being set before any test dialog is shown.
        audioManager = (AudioManager)ApplicationBase.getContext()
                .getSystemService(Context.AUDIO_SERVICE);

        // Registered before any dialog appears, so an incoming or outgoing call can stop the
        // wizard from the very first screen.
        ActivityBroadcastReceiver.addCustomIntentHandler(this);

        // Only BaseActionBarActivity parents support the state callback. With any other parent,
        // activity state changes do not stop the wizard.
        if (parentActivity instanceof BaseActivityClasses.BaseActionBarActivity) {
            ((BaseActivityClasses.BaseActionBarActivity)parentActivity)
                    .registerActivityStateChangedCallback(this);
        }

        // The OPEN_SL run shows the explanation dialog, whose Start buttons call
        // startGraphTraversal(). A Java rerun skips straight to the first test.
        if (currentAudioEngine == SipTypes.AudioEngine.OPEN_SL) {
            currentDialog = new SoundWizardExplanationDialog(this, wasStartedAutomatically);
            currentDialog.showDialog();
        } else {
            startGraphTraversal();
        }

        // Reached once the first dialog has been requested, whether that is the explanation dialog
        // or a test dialog.
        if (soundWizardFlowListener != null) {
            soundWizardFlowListener.onSoundWizardStarted();
        }
    }

    public void onInternalError() {
        // Stops first, which also restores the original service settings when a test dialog was
        // open, and only then shows the error box.
        stop(false /*finishWithSuccess*/);

        DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
        messageBoxData.parentActivity = parentActivityReference;
        messageBoxData.titleResourceId = R.string.sound_wizard;
        messageBoxData.messageResourceId = R.string.sound_wizard_internal_error_description;
        DialogManager.showMessageBox(messageBoxData);
    }

    /**
     * Safe to call more than once. Once currentDialog is null, later calls only unregister, delete
     * the recording and log again, and the listener has already been cleared after the first call.
     */
    public void stop(boolean finishWithSuccess) {
        if (currentDialog != null) {
            // Dismissing runs the dialog's onDialogGotClosed. A play dialog stops its sound and
            // restores the volume there, and a record dialog stops the recording.
            currentDialog.dismissDialog();
            // Only test dialogs restart the service with overrides. stopTesting(false) then
            // restarts it with no overrides. Explanation, success and failure dialogs skip this
            // step.
            if (currentDialog instanceof BasicSoundWizardTestDialog) {
                stopTesting(false /*wasSuccessful*/);
            }
            currentDialog = null;
        }

        if (parentActivity instanceof BaseActivityClasses.BaseActionBarActivity) {
            ((BaseActivityClasses.BaseActionBarActivity) parentActivity)
                    .unregisterActivityStateChangedCallback(this);
        }

        ActivityBroadcastReceiver.removeCustomIntentHandler(this);

        // Runs on every stop, successful or not, so no recording is left behind.
        deleteSoundRecordingIfOneExists();

        ManagedLog.i(LOG_TAG, "Sound wizard stopped");

        if (soundWizardFlowListener != null) {
            soundWizardFlowListener.onSoundWizardStopped(finishWithSuccess);
            // Cleared so that a later stop() on this instance cannot report a second stop to the
            // same listener.
            soundWizardFlowListener = null;
        }
    }

    @Override
    public boolean handleServiceEvent(ServiceEventIntent serviceEventIntent) {
        // Returning false lets the event go on to other handlers. Calls stop the wizard but are
        // still processed elsewhere.
        switch (serviceEventIntent.getEventType()) {
            case EVENT_ON_CALL_OUTGOING_PLACED:
            case EVENT_ON_CALL_INCOMING:
                stop(false /*finishWithSuccess*/);
                return false;
            case EVENT_ON_READY_STATUS_CHANGED:
                // While tests are active, every ready-state update except NOT_READY is logged as
                // filtered and answered with true.
                if (testsAreActive) {
                    SipServiceState.ReadyState readyState = SipServiceState.ReadyState.fromInt(
                            MessagingSystem.getInt(
                                    serviceEventIntent,
                                    "readyState"));

                    if (readyState != SipServiceState.ReadyState.NOT_READY) {
                        ManagedLog.d(LOG_TAG,
                                "Filtered ready state update (%s)",
                                String.valueOf(readyState));

                        return true;
                    }
                }

                // continue processing
                return false;
        }

        return false;
    }

    @Override
    public void onActivityStateChanged(FragmentActivity activity,
                                       BaseActivityClasses.ActivityState newActivityState,
                                       ReturnParameters.BooleanReturnParameter outIsCallbackMustBeRemoved) {
        ManagedLog.d(LOG_TAG, "onActivityStateChanged() " +
                "Activity state changed, stopping the SoundWizard...");

        outIsCallbackMustBeRemoved.setToTrue();
        stop(false /*finishWithSuccess*/);
    }

    /**
     * Ends the testing phase. On success it saves the opt-out flag and the merged settings. On
     * failure it restarts the service with empty change maps.
     */
    void stopTesting(boolean wasSuccessful) {
        testsAreActive = false;

        if (wasSuccessful) {
            // Once a run succeeds, the automatic start is disabled for good through the same flag
            // the explanation dialog's checkbox sets.
            setDoNotShowAgainAutomatically(ApplicationBase.getContext(), true);

            // store current audio settings in case this is not the first start and the relevant
            // values are different
            storeSoundSettings(currentAudioSettings);
        } else {
            // restore the original settings in the service
            GlobalClassAccess.getServiceConnector().
                    sendSipManagerCommandRestart(new HashMap<SettingPaths.GlobalSettingPath, Object>() /*globalSettingsChanges*/,
                            new HashMap<SettingPaths.ProfileSettingPath, Object>() /*currentProfileSettingsChanges*/);
        }
    }

    private static File recordingTestFilePath() {
        // Resolves the same file name the service is asked to record into, inside the record
        // directory.
        return new File(FileUtils.getRecordFileDir(), AUDIO_RECORDING_TEST_FILENAME);
    }

    private static void deleteSoundRecordingIfOneExists() {
        FileUtils.deleteFileIfExists(recordingTestFilePath());
    }

    /**
     * Five audio fields. A node's settings set only the fields it wants to change and leave the
     * rest null. The wizard's merged settings must end up with all five non-null before they are
     * sent or stored.
     */
    public static class AudioSettings {

        // NULL means any value is valid
        public SipTypes.AudioEngine audioEngine;
        public SipTypes.AudioManagerMode audioManagerMode;
        public SipTypes.AudioSource audioSource;
        public SipTypes.AudioSourceForOpenSl audioSourceForOpenSl;
        public SipTypes.AudioStream audioStream;

        public AudioSettings(SipTypes.AudioEngine audioEngine,
                             SipTypes.AudioManagerMode audioManagerMode,
                             SipTypes.AudioSource audioSource, SipTypes.AudioSourceForOpenSl audioSourceForOpenSl,
                             SipTypes.AudioStream audioStream) {

            this.audioEngine = audioEngine;
            this.audioManagerMode = audioManagerMode;
            this.audioSource = audioSource;
            this.audioSourceForOpenSl = audioSourceForOpenSl;
            this.audioStream = audioStream;
        }

        /**
         * Copies the five enum references. Enums are immutable, so later update() calls on either
         * object do not affect the other.
         */
        public AudioSettings(AudioSettings audioSettingsToCopy) {

            this(audioSettingsToCopy.audioEngine,
                    audioSettingsToCopy.audioManagerMode,
                    audioSettingsToCopy.audioSource,
                    audioSettingsToCopy.audioSourceForOpenSl,
                    audioSettingsToCopy.audioStream);
        }

        public void update(AudioSettings audioSettingsToSet) {
            // Overlays only the non-null fields. Example: {JAVA, MODE_IN_COMMUNICATION, DEFAULT,
            // GENERIC, VOICE_CALL} updated with {null, MODE_NORMAL, null, null, null} becomes
            // {JAVA, MODE_NORMAL, DEFAULT, GENERIC, VOICE_CALL}.
            audioEngine = audioSettingsToSet.audioEngine != null
                    ? audioSettingsToSet.audioEngine : audioEngine;
            audioManagerMode = audioSettingsToSet.audioManagerMode != null
                    ? audioSettingsToSet.audioManagerMode: audioManagerMode;
            audioSource = audioSettingsToSet.audioSource != null
                    ? audioSettingsToSet.audioSource: audioSource;
            audioSourceForOpenSl = audioSettingsToSet.audioSourceForOpenSl != null
                    ? audioSettingsToSet.audioSourceForOpenSl: audioSourceForOpenSl;
            audioStream = audioSettingsToSet.audioStream != null
                    ? audioSettingsToSet.audioStream: audioStream;
        }

        @Override
        public String toString() {
            return String.format("audioEngine: %s, audioManagerMode: %s, audioSource: %s, " +
                            "audioSourceForOpenSl: %s, audioStream: %s",
                    audioEngine, audioManagerMode, audioSource, audioSourceForOpenSl, audioStream);
        }
    }

    /**
     * Compares the given settings with the regular values currently stored, all read in one query.
     * Any field that differs makes the answer true.
     */
    private static boolean willSoundSettingsChange(AudioSettings audioSettingsToTest) {
        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            IndexedPath audioEnginePath = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE);
            IndexedPath audioManagerModePath = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE);
            IndexedPath audioSourcePath = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE);
            IndexedPath audioSourceForOpenSlPath = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL);
            IndexedPath audioStreamPath = settingsAccessor.getIndexedPath(
                    SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM);

            GlobalSettings.GlobalSettingsQueryForValueCollection queryForValueCollection
                    = new GlobalSettings.GlobalSettingsQueryForValueCollection();

            queryForValueCollection.addGlobalSettingQueryForValue(audioEnginePath);
            queryForValueCollection.addGlobalSettingQueryForValue(audioManagerModePath);
            queryForValueCollection.addGlobalSettingQueryForValue(audioSourcePath);
            queryForValueCollection.addGlobalSettingQueryForValue(audioSourceForOpenSlPath);
            queryForValueCollection.addGlobalSettingQueryForValue(audioStreamPath);

            GlobalSettings.GlobalSettingsResultCollection resultCollection = settingsAccessor.
                    readGlobalSettingRegularValues(queryForValueCollection);

            boolean willSoundSettingsChange = false;
            try {
                // Stored values are enum names parsed with valueOf. An unknown name throws and
                // falls into the catch below, and a null field in the argument never equals a
                // parsed value.
                if (audioSettingsToTest.audioEngine != SipTypes.AudioEngine.valueOf(
                        resultCollection.getStringValue(audioEnginePath))) {
                    willSoundSettingsChange = true;
                }
                if (audioSettingsToTest.audioManagerMode != SipTypes.AudioManagerMode.valueOf(
                        resultCollection.getStringValue(audioManagerModePath))) {
                    willSoundSettingsChange = true;
                }
                if (audioSettingsToTest.audioSource != SipTypes.AudioSource.valueOf(
                        resultCollection.getStringValue(audioSourcePath))) {
                    willSoundSettingsChange = true;
                }
                if (audioSettingsToTest.audioSourceForOpenSl != SipTypes.AudioSourceForOpenSl.valueOf(
                        resultCollection.getStringValue(audioSourceForOpenSlPath))) {
                    willSoundSettingsChange = true;
                }
                if (audioSettingsToTest.audioStream != SipTypes.AudioStream.valueOf(
                        resultCollection.getStringValue(audioStreamPath))) {
                    willSoundSettingsChange = true;
                }
            } catch (Exception e) {
                // we can safely assume that there are settings that differ if any kind of
                // exception happens at this point
                willSoundSettingsChange = true;
            }
            return willSoundSettingsChange;
        } catch (SettingBaseException e) {
            // A settings error raised while building or running the query is reported and answered
            // with false, meaning nothing will change.
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
        return false;
    }

    /**
     * Builds the suggested settings for this device. For each field it takes the device info
     * suggestion, or, when there is none, the setting's default value rather than its current
     * value.
     */
    private static AudioSettings readAudioSettingsFromDeviceInfo()
            throws SettingBaseException {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        IndexedPath audioEnginePath = settingsAccessor.getIndexedPath(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE);
        IndexedPath audioManagerModePath = settingsAccessor.getIndexedPath(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE);
        IndexedPath audioSourcePath = settingsAccessor.getIndexedPath(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE);
        IndexedPath audioSourceForOpenSlPath = settingsAccessor.getIndexedPath(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL);
        IndexedPath audioStreamPath = settingsAccessor.getIndexedPath(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM);

        GlobalSettings.GlobalSettingsQueryForValueCollection queryForValueCollection
                = new GlobalSettings.GlobalSettingsQueryForValueCollection();

        queryForValueCollection.addGlobalSettingQueryForValue(audioEnginePath);
        queryForValueCollection.addGlobalSettingQueryForValue(audioManagerModePath);
        queryForValueCollection.addGlobalSettingQueryForValue(audioSourcePath);
        queryForValueCollection.addGlobalSettingQueryForValue(audioSourceForOpenSlPath);
        queryForValueCollection.addGlobalSettingQueryForValue(audioStreamPath);

        GlobalSettings.GlobalSettingsResultCollection resultCollection = settingsAccessor.
                readGlobalSettingDefaultValues(queryForValueCollection);

        DeviceInfo deviceInfo = ApplicationBase.getDeviceInfo();
        SipTypes.AudioEngine suggestedAudioEngine = deviceInfo.getSuggestedAudioEngine();
        if (suggestedAudioEngine == null) {
            // valueOf throws IllegalArgumentException if the stored default is not a known name.
            // Callers only catch SettingBaseException.
            suggestedAudioEngine = SipTypes.AudioEngine.valueOf(
                    resultCollection.getStringValue(audioEnginePath));
        }

        SipTypes.AudioManagerMode suggestedAudioManagerMode = deviceInfo.getSuggestedAudioManagerMode();
        if (suggestedAudioManagerMode == null) {
            suggestedAudioManagerMode = SipTypes.AudioManagerMode.valueOf(
                    resultCollection.getStringValue(audioManagerModePath));
        }

        SipTypes.AudioSource suggestedAudioSource = deviceInfo.getSuggestedAudioSource();
        if (suggestedAudioSource == null) {
            suggestedAudioSource = SipTypes.AudioSource.valueOf(
                    resultCollection.getStringValue(audioSourcePath));
        }

        SipTypes.AudioSourceForOpenSl suggestedAudioSourceForOpenSl = deviceInfo.getSuggestedAudioSourceForOpenSl();
        if (suggestedAudioSourceForOpenSl == null) {
            suggestedAudioSourceForOpenSl = SipTypes.AudioSourceForOpenSl.valueOf(
                    resultCollection.getStringValue(audioSourceForOpenSlPath));
        }

        SipTypes.AudioStream suggestedAudioStream = deviceInfo.getSuggestedAudioStream();
        if (suggestedAudioStream == null) {
            suggestedAudioStream = SipTypes.AudioStream.valueOf(
                    resultCollection.getStringValue(audioStreamPath));
        }

        return new AudioSettings(suggestedAudioEngine, suggestedAudioManagerMode,
                suggestedAudioSource, suggestedAudioSourceForOpenSl, suggestedAudioStream);
    }

    /**
     * Writes all five fields as enum names when they differ from the stored values. Every field
     * must be non-null here, because toString() is called on each one.
     */
    private static void storeSoundSettings(AudioSettings audioSettingsToTest) {
        try {
            if (willSoundSettingsChange(audioSettingsToTest)) {
                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                IndexedPath audioEnginePath = settingsAccessor.getIndexedPath(
                        SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE);
                IndexedPath audioManagerModePath = settingsAccessor.getIndexedPath(
                        SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE);
                IndexedPath audioSourcePath = settingsAccessor.getIndexedPath(
                        SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE);
                IndexedPath audioSourceForOpenSlPath = settingsAccessor.getIndexedPath(
                        SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL);
                IndexedPath audioStreamPath = settingsAccessor.getIndexedPath(
                        SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM);

                GlobalSettings.GlobalSettingsUpdateCollection updateCollection
                        = new GlobalSettings.GlobalSettingsUpdateCollection();

                updateCollection.addOrReplaceGlobalSettingUpdate(audioEnginePath,
                        audioSettingsToTest.audioEngine.toString());
                updateCollection.addOrReplaceGlobalSettingUpdate(audioManagerModePath,
                        audioSettingsToTest.audioManagerMode.toString());
                updateCollection.addOrReplaceGlobalSettingUpdate(audioSourcePath,
                        audioSettingsToTest.audioSource.toString());
                updateCollection.addOrReplaceGlobalSettingUpdate(audioSourceForOpenSlPath,
                        audioSettingsToTest.audioSourceForOpenSl.toString());
                updateCollection.addOrReplaceGlobalSettingUpdate(audioStreamPath,
                        audioSettingsToTest.audioStream.toString());

                // The write is synchronous, so the new values are in place when this method
                // returns.
                settingsAccessor.writeSettingRegularValuesSynchronous(updateCollection);
            } else {
                // The service was restarted for testing, restart with the original settings
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart();
            }
        } catch (SettingBaseException e) {
            ErrorManager.handleException(
                    ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Sends all five fields as integer codes from toInt(), unlike storeSoundSettings, which writes
     * enum names. The dialog identifier goes with the restart so the resulting events can be
     * matched to the dialog that asked. The caller treats false as the service process being
     * unavailable.
     */
    protected static boolean restartServiceWithSpecificAudioSettingOverrides(AudioSettings audioSettingsToTest, String dialogIdentifier) {
        HashMap<SettingPaths.GlobalSettingPath, Object> globalSettingsChanges =
                new HashMap<SettingPaths.GlobalSettingPath, Object>();

        globalSettingsChanges.put(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE,
                audioSettingsToTest.audioEngine.toInt());
        globalSettingsChanges.put(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE,
                audioSettingsToTest.audioManagerMode.toInt());
        globalSettingsChanges.put(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE,
                audioSettingsToTest.audioSource.toInt());
        globalSettingsChanges.put(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL,
                audioSettingsToTest.audioSourceForOpenSl.toInt());
        globalSettingsChanges.put(
                SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM,
                audioSettingsToTest.audioStream.toInt());

        // No profile settings are overridden for a test restart, only global media settings.
        final HashMap<SettingPaths.ProfileSettingPath, Object> currentProfileSettingsChanges =
                null;

        return GlobalClassAccess.getServiceConnector().
                sendSipManagerCommandRestartForWaveRecording(globalSettingsChanges, currentProfileSettingsChanges,
                        dialogIdentifier);
    }

    private static SharedPreferences loadSharedPreferences(Context context) {
        // The storage mode comes from DeviceInfo, and every read and write of the opt-out flag
        // goes through this one preferences file.
        return context.getSharedPreferences(
                SHARED_PREFERENCES_IDENTIFIER,
                DeviceInfo.getModeForSharedPreferences());
    }

    public Node getCurrentNode() {
        return currentNode;
    }

    public AudioSettings getCurrentAudioSettings() {
        return currentAudioSettings;
    }

    /**
     * Opens the first test. A null current node means no base node was available, so the failure
     * dialog is shown at once.
     */
    private void startGraphTraversal() {

        if (currentNode != null) {
            // Set before the dialog exists, so ready-state updates caused by the test's first
            // service restart are already filtered.
            testsAreActive = true;
            switch (currentNode.getNodeType()) {
                case PLAY_SOUND_EFFECT:
                case PLAY_RINGTONE:
                    ManagedLog.i(LOG_TAG, "Sound wizard displays new playback dialog (%s)",
                            currentNode.toString());
                    currentDialog = new PlaySoundDialog(this);
                    break;
                case RECORD_AND_PLAY:
                    ManagedLog.i(LOG_TAG, "Sound wizard displays new recording dialog (%s)",
                            currentNode.toString());
                    currentDialog = new RecordSoundDialog(this);
                    break;
            }
        } else {
            currentDialog = new SoundWizardFailedDialog(this);
        }
        currentDialog.showDialog();
    }

    private void continueGraphTraversal(TestResult testResult) {
        // The settings are copied because currentAudioSettings is updated in place at the next
        // step, and the log entry must keep the values that were actually tested.
        testResults.add(new TestResultEntry(
                currentNode, new AudioSettings(currentAudioSettings), testResult));

        boolean wasTestSuccessful = testResult.wasTestSuccessful();

        // Passed tests follow the passed list and failed ones the failed list, taking the first
        // sub node whose precondition holds. An empty or fully unavailable list ends the run.
        Node newNode = currentNode.getFirstAvailableSubNode(wasTestSuccessful);

        if (newNode != null) {
            // The settings are updated before currentNode is reassigned and before the dialog is
            // built, because the dialog constructor reads the node and its restart reads these
            // settings.
            currentAudioSettings.update(newNode.getAudioSettingsToTest());
            currentNode = newNode;

            // Example on the OPEN_SL graph: test01 rated BAD_QUALITY moves to test04, which
            // overlays MODE_NORMAL and plays the sound effect again. Rated GOOD_QUALITY, it would
            // move to test03, the ringtone.
            switch (currentNode.getNodeType()) {
                case PLAY_SOUND_EFFECT:
                case PLAY_RINGTONE:
                    ManagedLog.i(LOG_TAG, "Sound wizard displays new playback dialog (%s)",
                            currentNode.toString());
                    currentDialog = new PlaySoundDialog(this);
                    break;
                case RECORD_AND_PLAY:
                    ManagedLog.i(LOG_TAG, "Sound wizard displays new recording dialog (%s)",
                            currentNode.toString());
                    currentDialog = new RecordSoundDialog(this);
                    break;
            }

            currentDialog.showDialog();
        } else {
            ManagedLog.i(LOG_TAG, "Sound wizard finished its tests.");

            // A failure on any engine other than JAVA offers a rerun on the Java engine instead of
            // ending at once. A failure on the Java run, or any success, finishes straight away.
            if (currentAudioEngine != SipTypes.AudioEngine.JAVA && !wasTestSuccessful) {
                DialogManager.MessageBoxData messageBoxData =
                        new DialogManager.MessageBoxData();
                messageBoxData.parentActivity = parentActivityReference;
                messageBoxData.titleResourceId =
                        R.string.sound_wizard_dialog_restart_with_opensl_title;
                messageBoxData.messageResourceId =
                        R.string.sound_wizard_dialog_restart_with_opensl_message;
                messageBoxData.negativeButtonTextResourceId =
                        R.string.sound_wizard_dialog_restart_with_opensl_negative_button;
                // Declining stops testing, which restores the original settings, and shows the
                // failure dialog. That dialog is not a test dialog, so closing it later does not
                // restore the settings a second time.
                messageBoxData.negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InteractionMonitoring.interactionEntry(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Not running sound wizard again with Java audio engine");

                        stopTesting(false /*wasSuccessful*/);

                        ManagedLog.i(LOG_TAG, "Sound wizard finished tests with FAILURE");
                        currentDialog = new SoundWizardFailedDialog(SoundWizard.this);
                        currentDialog.showDialog();

                        InteractionMonitoring.interactionExit(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);

                    }
                };
                messageBoxData.positiveButtonTextResourceId =
                        R.string.sound_wizard_dialog_restart_with_opensl_positive_button;
                // currentDialog still points at the last, already dismissed test dialog. stop()
                // therefore calls stopTesting(false) and restores the original settings before the
                // new wizard starts.
                messageBoxData.positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InteractionMonitoring.interactionEntry(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Running sound wizard again with Java audio engine");

                        SoundWizardFlowListener soundWizardFlowListener
                                = SoundWizard.this.soundWizardFlowListener;
                        // give up this listener, instead we will have the listener
                        // of the started sound wizard
                        SoundWizard.this.soundWizardFlowListener = null;

                        stop(false /*finishWithSuccess*/);

                        // The new wizard takes over the listener and a copy of the results, and
                        // with the JAVA engine it skips the explanation dialog.
                        new SoundWizard(
                                SoundWizard.this.parentActivity,
                                soundWizardFlowListener,
                                SipTypes.AudioEngine.JAVA,
                                SoundWizard.this.testResults).start();

                        InteractionMonitoring.interactionExit(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);

                    }
                };
                // Dismissing the question box without a button also goes through stop(). Because
                // the last test dialog is still current, the original settings are restored.
                messageBoxData.onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        InteractionMonitoring.interactionEntry(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "SoundWizard canceled");

                        SoundWizard.this.stop(false /*finishWithSuccess*/);

                        InteractionMonitoring.interactionExit(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                DialogManager.showMessageBox(messageBoxData);
            } else {
                // Settings are stored or restored before the final dialog appears. The success
                // dialog receives the live merged settings and the live results list for its
                // report.
                stopTesting(wasTestSuccessful);
                if (wasTestSuccessful) {
                    ManagedLog.i(LOG_TAG, "Sound wizard finished tests with SUCCESS",
                            currentAudioSettings.toString());
                    currentDialog = new SoundWizardSuccessDialog(this, currentAudioSettings, testResults);
                } else {
                    ManagedLog.i(LOG_TAG, "Sound wizard finished tests with FAILURE");
                    currentDialog = new SoundWizardFailedDialog(this);
                }

                currentDialog.showDialog();
            }
        }
    }

    /**
     * Builds the graph for one engine. The JAVA engine gets the eight-node graph, and every other
     * engine, OPEN_SL included, gets the six-node one.
     */
    public Graph buildTestGraph(final SipTypes.AudioEngine audioEngine) {

        // Probed once, when the graph is built. The precondition below returns this captured
        // value, so a node's availability cannot change during the run.
        final boolean deviceSupportsAudioSourceInCommunication
                = isAudioSourceInCommunicationSupported();

        if (deviceSupportsAudioSourceInCommunication) {
            ManagedLog.i(LOG_TAG, "Device supports AudioSource.IN_COMMUNICATION");
        } else {
            ManagedLog.i(LOG_TAG, "Device does not support AudioSource.IN_COMMUNICATION");
        }

        Node.NodePrecondition inCommunicationPrecondition = new Node.NodePrecondition() {
            @Override
            public boolean isPreconditionMet() {
                return deviceSupportsAudioSourceInCommunication;
            }
        };

        // Node names become, for example, "OPEN_SL_test03". These names show up in logs, in the
        // report and as the start of each dialog identifier.
        String nodeNamePrefix = audioEngine.name() + "_";

        Graph testGraph;
        switch (audioEngine) {
            case JAVA: {
                /* build following graph, after a test the first available sub node is used

                 test01 (base node): passed -> test03, failed -> test04
                 test03 (ringtone): passed -> test07 or test08, failed -> test04
                 test04 (audioManagerMode = MODE_NORMAL): passed -> test06, failed -> end
                 test06 (ringtone): passed -> test07 or test08, failed -> end
                 test07 (audioSource = VOICE_COMMUNICATION, only if AudioSource.IN_COMMUNICATION
                         is supported): passed -> end, failed -> test09 or test10
                 test08 (audioSource = DEFAULT): passed -> end, failed -> test09 or test10
                 test09 (audioSource = DEFAULT, only if AudioSource.IN_COMMUNICATION
                         is supported): end
                 test10 (audioSource = MIC): end

                 test01 = {
                    audioEngine = JAVA
                    audioManagerMode = MODE_IN_COMMUNICATION
                    audioSource = DEFAULT
                    audioSourceForOpenSl = GENERIC
                    audioStream = VOICE_CALL
                 }

                 in debug mode it is checked that the graph endpoints match these results
                 expectedResults = {
                    test10 = DONT CARE
                    test09 = DONT CARE
                    test08 = TRUE
                    test07 = TRUE
                    test06 = FALSE
                    test04 = FALSE
                 }
                 */
                //region Java Test Graph Definition

                Node test10 = new Node(
                        nodeNamePrefix + "test10",
                        Node.NodeType.RECORD_AND_PLAY,
                        new AudioSettings(
                                null,
                                null,
                                SipTypes.AudioSource.MIC,
                                null,
                                null),
                        null, // - testPassedSubNodes
                        null); // testFailedSubNodes

                // If VOICE_COMMUNICATION is supported, the run reaches this node only when test07
                // has failed, and it goes back to DEFAULT. If it is not supported, this node is
                // skipped and test10 with MIC is used instead.
                Node test09 = new Node(
                        nodeNamePrefix + "test09",
                        Node.NodeType.RECORD_AND_PLAY,
                        inCommunicationPrecondition,
                        new AudioSettings(
                                null,
                                null,
                                SipTypes.AudioSource.DEFAULT,
                                null,
                                null),
                        null, // - testPassedSubNodes
                        null); // testFailedSubNodes

                // Reached only when test07 is unavailable, because test03 and test06 list test07
                // first. A failure here skips the unavailable test09 and goes to test10.
                Node test08 = new Node(
                        nodeNamePrefix + "test08",
                        Node.NodeType.RECORD_AND_PLAY,
                        new AudioSettings(
                                null,
                                null,
                                SipTypes.AudioSource.DEFAULT,
                                null,
                                null),
                        null, // - testPassedSubNodes
                        new Node[]{ // testFailedSubNodes
                                test09,
                                test10
                        });

                // Tried first after a ringtone passes, but only when the device supports the
                // in-communication source. Passing it ends the run with success.
                Node test07 = new Node(
                        nodeNamePrefix + "test07",
                        Node.NodeType.RECORD_AND_PLAY,
                        inCommunicationPrecondition,
                        new AudioSettings(
                                null,
                                null,
                                SipTypes.AudioSource.VOICE_COMMUNICATION,
                                null,
                                null),
                        null, // - testPassedSubNodes
                        new Node[]{ // testFailedSubNodes
                                test09,
                                test10
                        });

                // Runs after test04 passed, so MODE_NORMAL is still in effect. A failure ends the
                // run because its failed list is empty.
                Node test06 = new Node(
                        nodeNamePrefix + "test06",
                        Node.NodeType.PLAY_RINGTONE,
                        new AudioSettings(
                                null,
                                null,
                                null,
                                null,
                                null),
                        new Node[]{
                                test07,
                                test08
                        }, // - testPassedSubNodes
                        null); // testFailedSubNodes

                // Reached from test01 or test03 failing, and switches only the audio manager mode.
                // A failure here ends the run with failure.
                Node test04 = new Node(
                        nodeNamePrefix + "test04",
                        Node.NodeType.PLAY_SOUND_EFFECT,
                        new AudioSettings(
                                null,
                                SipTypes.AudioManagerMode.MODE_NORMAL,
                                null,
                                null,
                                null),
                        new Node[]{
                                test06
                        }, //testPassedSubNodes
                        null); // testFailedSubNodes

                // Plays the ringtone with test01's settings unchanged, because ringtone and sound
                // effect are different test types.
                Node test03 = new Node(
                        nodeNamePrefix + "test03",
                        Node.NodeType.PLAY_RINGTONE,
                        new AudioSettings(
                                null,
                                null,
                                null,
                                null,
                                null),
                        new Node[]{
                                test07,
                                test08
                        }, // - testPassedSubNodes
                        new Node[]{
                                test04
                        }); // testFailedSubNodes

                // The only node that sets all five fields. checkGraph requires this, since base
                // nodes start from settings that carry only the engine.
                Node test01 = new Node(
                        nodeNamePrefix + "test01",
                        Node.NodeType.PLAY_SOUND_EFFECT,
                        new AudioSettings(
                                audioEngine,
                                SipTypes.AudioManagerMode.MODE_IN_COMMUNICATION,
                                SipTypes.AudioSource.DEFAULT,
                                SipTypes.AudioSourceForOpenSl.GENERIC,
                                SipTypes.AudioStream.VOICE_CALL),
                        new Node[]{
                                test03
                        }, //testPassedSubNodes
                        new Node[] {
                                test04
                        }); // testFailedSubNodes

                // Node does not override equals or hashCode, so the set compares by identity.
                // checkGraph uses it to find nodes that no path can reach.
                Set<Node> testGraphNodes = new HashSet<>();
                testGraphNodes.add(test01);
                testGraphNodes.add(test03);
                testGraphNodes.add(test04);
                testGraphNodes.add(test06);
                testGraphNodes.add(test07);
                testGraphNodes.add(test08);
                testGraphNodes.add(test09);
                testGraphNodes.add(test10);

                // test01 is the only base node. It has no precondition, so getBaseNode() always
                // returns it.
                testGraph = new Graph(testGraphNodes, test01);

                if (AGEphoneProfile.isDebug()) {
                    // true marks a node where the run must end after a pass, false one where it
                    // must end after a failure, and null a node that may end either way.
                    Map<Node, Boolean> expectedResults = new HashMap<>();
                    expectedResults.put(test10, null);
                    expectedResults.put(test09, null);
                    expectedResults.put(test08, true);
                    expectedResults.put(test07, true);
                    expectedResults.put(test06, false);
                    expectedResults.put(test04, false);
                    checkGraph(audioEngine, testGraph, expectedResults);
                }
                //endregion Java Test Graph Definition
                break;

            }
            default: {
                /* build following graph, after a test the first available sub node is used

                 test01 (base node): passed -> test03, failed -> test04
                 test03 (ringtone): passed -> test07, failed -> test04
                 test04 (audioManagerMode = MODE_NORMAL): passed -> test06, failed -> end
                 test06 (ringtone): passed -> test07, failed -> end
                 test07 (audioSourceForOpenSl = VOICE_COMMUNICATION): passed -> end, failed -> test08
                 test08 (audioSourceForOpenSl = GENERIC): end

                 test01 = {
                    audioEngine = audio engine of this graph
                    audioManagerMode = MODE_IN_COMMUNICATION
                    audioSource = DEFAULT
                    audioSourceForOpenSl = GENERIC
                    audioStream = VOICE_CALL
                 }

                 in debug mode it is checked that the graph endpoints match these results
                 expectedResults = {
                    test08 = DONT CARE
                    test07 = TRUE
                    test06 = FALSE
                    test04 = FALSE
                 }
                 */

                //region Default Test Graph Definition

                Node test08 = new Node(
                                nodeNamePrefix + "test08",
                                Node.NodeType.RECORD_AND_PLAY,
                                new AudioSettings(
                                        null /*audioEngine*/,
                                        null /*audioManagerMode*/,
                                        null /*audioSource*/,
                                        SipTypes.AudioSourceForOpenSl.GENERIC,
                                        null /*audioStream*/),
                                null, // - testPassedSubNodes
                                null); // testFailedSubNodes

                // Tries the in-communication OpenSL source after a ringtone passed. A failure
                // falls back to GENERIC in test08.
                Node test07 = new Node(
                        nodeNamePrefix + "test07",
                        Node.NodeType.RECORD_AND_PLAY,
                        new AudioSettings(
                                null,
                                null,
                                null,
                                SipTypes.AudioSourceForOpenSl.VOICE_COMMUNICATION,
                                null),
                        null, // - testPassedSubNodes
                        new Node[]{
                                test08
                        });

                // Same role as in the Java graph: it follows a passed test04, with MODE_NORMAL
                // still set.
                Node test06 = new Node(
                                nodeNamePrefix + "test06",
                                Node.NodeType.PLAY_RINGTONE,
                                new AudioSettings(
                                        null,
                                        null,
                                        null,
                                        null,
                                        null),
                                new Node[]{
                                        test07
                                }, // - testPassedSubNodes
                                null); // testFailedSubNodes

                // A failure here ends the run with failure, which on this engine leads to the
                // offer of a Java rerun.
                Node test04 = new Node(
                                nodeNamePrefix + "test04",
                                Node.NodeType.PLAY_SOUND_EFFECT,
                                new AudioSettings(
                                        null,
                                        SipTypes.AudioManagerMode.MODE_NORMAL,
                                        null,
                                        null,
                                        null),
                                new Node[]{
                                        test06
                                }, //testPassedSubNodes
                                null); // testFailedSubNodes

                // Shares test07 as the only passed successor with test06, so both ringtone paths
                // lead to the same recording test.
                Node test03 = new Node(
                                nodeNamePrefix + "test03",
                                Node.NodeType.PLAY_RINGTONE,
                                new AudioSettings(
                                        null,
                                        null,
                                        null,
                                        null,
                                        null),
                                new Node[]{
                                        test07
                                }, // - testPassedSubNodes
                                new Node[]{
                                        test04
                                }); // testFailedSubNodes

                // Uses this method's engine, so a non-JAVA engine other than OPEN_SL also gets
                // this graph with its own engine set.
                Node test01 = new Node(
                                nodeNamePrefix + "test01",
                                Node.NodeType.PLAY_SOUND_EFFECT,
                                new AudioSettings(
                                        audioEngine,
                                        SipTypes.AudioManagerMode.MODE_IN_COMMUNICATION,
                                        SipTypes.AudioSource.DEFAULT,
                                        SipTypes.AudioSourceForOpenSl.GENERIC,
                                        SipTypes.AudioStream.VOICE_CALL),
                                new Node[]{
                                        test03
                                }, //testPassedSubNodes
                                new Node[] {
                                        test04
                                }); // testFailedSubNodes

                Set<Node> testGraphNodes = new HashSet<>();
                testGraphNodes.add(test01);
                testGraphNodes.add(test03);
                testGraphNodes.add(test04);
                testGraphNodes.add(test06);
                testGraphNodes.add(test07);
                testGraphNodes.add(test08);

                // No node in this graph has a precondition, so the path depends only on the user's
                // answers.
                testGraph = new Graph(testGraphNodes, test01);

                if (AGEphoneProfile.isDebug()) {
                    Map<Node, Boolean> expectedResults = new HashMap<>();
                    expectedResults.put(test08, null);
                    expectedResults.put(test07, true);
                    expectedResults.put(test06, false);
                    expectedResults.put(test04, false);
                    checkGraph(audioEngine, testGraph, expectedResults);
                }
                //endregion Default Test Graph Definition
                break;
            }
        }
        return testGraph;
    }

    /*
     Checks the test graph, throws a RuntimeException if:
     * a node cannot be reached from the base nodes
     * a node does not end up with complete audio settings
     * a node does not change the audio settings of a preceding node of the same type
     * the graph endpoints do not match the expected results
     */
    private void checkGraph(
            SipTypes.AudioEngine audioEngine, Graph testGraph, Map<Node, Boolean> expectedResults)
                    throws RuntimeException {
        // Breadth-first walk from the base nodes. Each queue item carries the node, the type of
        // the node that scheduled it and the merged settings at that point. A node reachable along
        // several paths is checked only once, with the settings of whichever predecessor reached
        // it first.
        List<Node> baseNodes = testGraph.getBaseNodes();

        Set<Node> visitedNodes = new HashSet<>();
        //things to do
        LinkedList<Triple<Node, Node.NodeType, AudioSettings>> nodesToCheck = new LinkedList<>();
        //items in nodesToCheck queue (used for fast look up whether an item is contained already)
        Set<Node> alreadySchedued = new HashSet<>();

        for (Node node : baseNodes) {
            // Base nodes start with only the engine known, so they must supply the other four
            // fields themselves.
            nodesToCheck.add(new Triple<>(node, null,
                    new AudioSettings(audioEngine, null, null, null, null)));
            alreadySchedued.add(node);
        }

        Map<Node, Set<Boolean>> expectedEndpointResults = new HashMap<>();
        for (Map.Entry<Node, Boolean> currentExpectedResult : expectedResults.entrySet()) {
            Set<Boolean> endpointResults = new HashSet<>();
            // A null expectation is widened to both outcomes, so "don't care" nodes must actually
            // end the run on both branches.
            if (currentExpectedResult.getValue() == null) {
                endpointResults.add(true);
                endpointResults.add(false);
            } else {
                endpointResults.add(currentExpectedResult.getValue());
            }
            expectedEndpointResults.put(currentExpectedResult.getKey(), endpointResults);
        }

        // Nodes are removed as they are visited. Anything left over at the end was unreachable.
        Set<Node> allNodesInGraph = new HashSet<>(testGraph.getNodes());

        Triple<Node, Node.NodeType, AudioSettings> currentNodeWithData = nodesToCheck.poll();

        while (currentNodeWithData != null) {
            Node currentNode = currentNodeWithData.first;
            Node.NodeType nodeTypeBefore = currentNodeWithData.second;
            AudioSettings audioSettingsBefore = currentNodeWithData.third;

            // remove item from nodesToCheck queue
            alreadySchedued.remove(currentNode);

            // The engine is forced to the graph's engine. Each other field takes the node's value,
            // or the predecessor's value when the node leaves it null, which is the same merge
            // update() performs at runtime.
            AudioSettings expectedAudioSettingsForNode = new AudioSettings(audioEngine,
                    currentNode.getAudioSettingsToTest().audioManagerMode == null
                            ? audioSettingsBefore.audioManagerMode
                            : currentNode.getAudioSettingsToTest().audioManagerMode,
                    currentNode.getAudioSettingsToTest().audioSource == null
                            ? audioSettingsBefore.audioSource
                            : currentNode.getAudioSettingsToTest().audioSource,
                    currentNode.getAudioSettingsToTest().audioSourceForOpenSl == null
                            ? audioSettingsBefore.audioSourceForOpenSl
                            : currentNode.getAudioSettingsToTest().audioSourceForOpenSl,
                    currentNode.getAudioSettingsToTest().audioStream == null
                            ? audioSettingsBefore.audioStream
                            : currentNode.getAudioSettingsToTest().audioStream
                    );

            // check for null values in current audio settings
            if (expectedAudioSettingsForNode.audioManagerMode == null ) {
                // The same message is used for each of the four fields. The engine is never
                // checked because it always comes from the parameter.
                throw new RuntimeException(String.format("Incomplete audio settings for test " +
                        "node (%s)", currentNode.getName()));
            }
            if (expectedAudioSettingsForNode.audioSource == null) {
                throw new RuntimeException(String.format("Incomplete audio settings for test " +
                        "node (%s)", currentNode.getName()));
            }
            if (expectedAudioSettingsForNode.audioSourceForOpenSl == null) {
                throw new RuntimeException(String.format("Incomplete audio settings for test " +
                        "node (%s)", currentNode.getName()));
            }
            if (expectedAudioSettingsForNode.audioStream == null) {
                throw new RuntimeException(String.format("Incomplete audio settings for test " +
                        "node (%s)", currentNode.getName()));
            }

            // Example, JAVA graph: test09 is first scheduled by test07, both RECORD_AND_PLAY. Its
            // source changes from VOICE_COMMUNICATION to DEFAULT, so the check passes. A sub node
            // that changed nothing would throw.
            if (nodeTypeBefore == currentNode.getNodeType()) {

                // a node of the same type as the node before must change at least one audio
                // setting, otherwise the same test would be run twice

                boolean audioManagerModeChanged
                        = expectedAudioSettingsForNode.audioManagerMode
                                != audioSettingsBefore.audioManagerMode;
                boolean audioSourceChanged
                        = expectedAudioSettingsForNode.audioSource != audioSettingsBefore.audioSource;
                boolean audioSourceForOpenSlChanged
                        = expectedAudioSettingsForNode.audioSourceForOpenSl
                                != audioSettingsBefore.audioSourceForOpenSl;
                boolean audioStreamChanged =
                        expectedAudioSettingsForNode.audioStream != audioSettingsBefore.audioStream;

                // Base nodes are scheduled with a null predecessor type, so this exemption only
                // matters if a base node is also reached from another node.
                if (!(audioManagerModeChanged || audioSourceChanged
                        || audioSourceForOpenSlChanged || audioStreamChanged)
                        && !testGraph.getBaseNodes().contains(currentNode)) {
                    // the base node cannot check for changes, because it is the base node
                    throw new RuntimeException(String.format("Test node did not change audio " +
                            "settings! (%s)", currentNode.getName()));
                }
            }

            // A branch counts as terminal unless it has at least one sub node without a
            // precondition. Sub nodes with a precondition may be skipped at runtime, so the run
            // could end there.
            boolean hasPassedNodeWithoutPrecondition = false;
            for (Node subNode : currentNode.getTestPassedSubNodes()) {
                if (subNode.getPrecondition() == null) {
                    hasPassedNodeWithoutPrecondition = true;
                }
                // not already in DONE or nodesToCheck queue
                if ((!visitedNodes.contains(subNode)) && alreadySchedued.add(subNode)) {
                    nodesToCheck.addLast(new Triple<>(subNode, currentNode.getNodeType(),
                            expectedAudioSettingsForNode));
                }
            }
            boolean hasFailedNodeWithoutPrecondition = false;
            for (Node subNode : currentNode.getTestFailedSubNodes()) {
                if (subNode.getPrecondition() == null) {
                    hasFailedNodeWithoutPrecondition = true;
                }
                // not already in DONE or nodesToCheck queue
                if ((!visitedNodes.contains(subNode)) && alreadySchedued.add(subNode)) {
                    nodesToCheck.addLast(new Triple<>(subNode, currentNode.getNodeType(),
                            expectedAudioSettingsForNode));
                }
            }
            // if we have no moves; has to be a graph endpoint
            Set<Boolean> actualEndpointResults = new HashSet<>();
            if (!hasPassedNodeWithoutPrecondition) {
                actualEndpointResults.add(true);
            }
            if (!hasFailedNodeWithoutPrecondition) {
                actualEndpointResults.add(false);
            }
            // end of path
            if (!actualEndpointResults.isEmpty()) {
                // check if result is correct
                if (!actualEndpointResults.equals(expectedEndpointResults.get(currentNode))) {
                    throw new RuntimeException(String.format("Graph endpoint not correct (%s)",
                            currentNode.getName()));
                }
            } else if (expectedResults.containsKey(currentNode)) {
                throw new RuntimeException(String.format("Graph does not end at this point " +
                        "(%s)", currentNode.getName()));
            }

            // mark item as DONE
            if (!visitedNodes.add(currentNode)) {
                throw new RuntimeException();
            }

            // remove this item from allNodesInGraph
            if (!allNodesInGraph.remove(currentNode)) {
                // currentNode was not found in allNodesInGraph
                throw new RuntimeException();
            }

            currentNodeWithData = nodesToCheck.poll();
        }

        // Any node still left was never reached from a base node. It throws without naming the
        // node.
        if (!allNodesInGraph.isEmpty()) {
            // there are nodes in the graph that could not be reached
            throw new RuntimeException();
        }

        ManagedLog.v(LOG_TAG, "Graph checked, no issues found");
    }

    /**
     * Base of every wizard dialog. A subclass supplies the message box data, and this class wires
     * itself in as the layout, about-to-show and dismiss callback. Its dismiss handling then calls
     * the subclass's close hook.
     */
    public abstract static class BasicSoundWizardDialog
            implements DialogManager.MessageBoxDialogLayoutInflatedCallback,
            DialogManager.MessageBoxAboutToGetShownCallback,
            DialogInterface.OnDismissListener,
            SoundWizardDialogInterface {

        /**
         * Known only after the layout-inflated callback. Until then, and again after dismissal,
         * dismissDialog() does nothing.
         */
        private AlertDialog dialog = null;
        /**
         * The wizard that owns this dialog. Subclasses reach the wizard's audio manager, current
         * settings and traversal methods through it.
         */
        private SoundWizard soundWizardInstance;

        //region DialogManager.MessageBoxAboutToGetShownCallback Implementation
        @Override
        public void onMessageBoxAboutToGetShown(AlertDialog dialog) {

        }
        //endregion DialogManager.MessageBoxAboutToGetShownCallback Implementation

        //region DialogManager.MessageBoxDialogLayoutInflatedCallback Implementation
        @Override
        public void onDialogLayoutInflated(AlertDialog dialog, View layout) {
            // Subclasses overriding this must call super. Without it the dialog is never recorded,
            // and dismissDialog() and stop() cannot close it.
            this.dialog = dialog;
        }
        //endregion DialogManager.MessageBoxDialogLayoutInflatedCallback Implementation

        //region DialogInterface.OnDismissListener Implementation
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The reference is cleared before the hook runs, so a dismissDialog() call inside
            // onDialogGotClosed does nothing.
            this.dialog = null;
            onDialogGotClosed();
        }
        //endregion DialogInterface.OnDismissListener Implementation

        public BasicSoundWizardDialog(SoundWizard soundWizardInstance) {
            this.soundWizardInstance = soundWizardInstance;
        }

        @Override
        public void showDialog() {
            // Subclasses build fresh message box data each time, so calling this again registers
            // any handlers in getDataForDialog again.
            DialogManager.MessageBoxData messageBoxData = getDataForDialog();
            show(messageBoxData);
        }

        protected void show(DialogManager.MessageBoxData messageBoxData) {
            // These four assignments run after the subclass built its data, so they overwrite any
            // callback of these kinds that the subclass set.
            messageBoxData.parentActivity = soundWizardInstance.parentActivityReference;
            messageBoxData.messageBoxDialogLayoutInflatedCallback = this;
            messageBoxData.messageBoxAboutToGetShownCallback = this;
            messageBoxData.onDismissListener = this;
            DialogManager.showMessageBox(messageBoxData);
        }

        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public SoundWizard getSoundWizardInstance() {
            return soundWizardInstance;
        }

        /**
         * Called on every show. Implementations may also register service event handlers here.
         */
        protected abstract DialogManager.MessageBoxData getDataForDialog();

        /**
         * Runs after every dismissal, whether it came from a button, a cancel or stop(). This is
         * where subclasses stop sound or recording and unregister handlers.
         */
        protected abstract void onDialogGotClosed();
    }

    /*
     * One test in the test graph: the audio settings it changes and the tests that follow
     * a passed or a failed test.
     */
    public static class Node {

        /**
         * Checked each time availability is asked for. The precondition used by buildTestGraph
         * returns the support flag captured when the graph was built.
         */
        public interface NodePrecondition {
            boolean isPreconditionMet();
        }

        public enum NodeType {
            PLAY_SOUND_EFFECT,
            PLAY_RINGTONE,
            RECORD_AND_PLAY
        }

        /**
         * These fields are set once in the constructor and never reassigned, so a node's type,
         * settings and successor lists stay fixed for the whole run.
         */
        private NodeType nodeType;
        private AudioSettings audioSettingsToTest;
        private List<Node> testPassedSubNodes;
        private List<Node> testFailedSubNodes;
        private NodePrecondition precondition;

        private String name;

        /**
         * Name, type and settings must be non-null. A null successor array becomes an empty list,
         * so iteration never needs a null check. Arrays.asList returns a fixed-size view over the
         * given array.
         */
        public Node(String name, NodeType nodeType, AudioSettings audioSettingsToTest,
                    Node testPassedSubNodes[], Node testFailedSubNodes[]){
            Objects.requireNonNull(name);
            Objects.requireNonNull(nodeType);
            Objects.requireNonNull(audioSettingsToTest);
            this.name = name;
            this.nodeType = nodeType;
            this.audioSettingsToTest = audioSettingsToTest;
            this.testPassedSubNodes = (testPassedSubNodes != null)
                    ? Arrays.asList(testPassedSubNodes)
                    : new LinkedList<Node>() /*empty list*/;
            this.testFailedSubNodes = (testFailedSubNodes != null)
                    ? Arrays.asList(testFailedSubNodes)
                    : new LinkedList<Node>() /*empty list*/;
        }

        public Node(String name, NodeType nodeType, NodePrecondition precondition,
                    AudioSettings audioSettingsToTest,
                    Node testPassedSubNodes[], Node testFailedSubNodes[]) {

            // The precondition is checked only after the delegated constructor has set every other
            // field. Nodes without a precondition must use the other constructor.
            this(name, nodeType, audioSettingsToTest, testPassedSubNodes, testFailedSubNodes);

            Objects.requireNonNull(precondition);
            this.precondition = precondition;
        }

        /**
         * List order sets the priority. Example: JAVA test03 passed with {test07, test08} takes
         * test07 when the in-communication source is supported and test08 otherwise. Null means
         * the run ends on this branch.
         */
        public Node getFirstAvailableSubNode(boolean wasTestSuccessful) {
            for (Node subNode : (wasTestSuccessful ? testPassedSubNodes : testFailedSubNodes)) {
                if (subNode.isAvailable()) {
                    return subNode;
                }
            }
            return null;
        }

        public boolean isAvailable() {
            // A node without a precondition is always available.
            if (precondition == null) {
                return true;
            }
            return precondition.isPreconditionMet();
        }

        @Override
        public String toString() {
            // Prints the name followed by the type, for example "JAVA_test04(PLAY_SOUND_EFFECT)",
            // as used in logs and in the debug text.
            return String.format("%s(%s)", name, nodeType.toString());
        }

        //region Getter
        public String getName() {
            return name;
        }

        public NodePrecondition getPrecondition() {
            return precondition;
        }

        public NodeType getNodeType() {
            return nodeType;
        }

        public AudioSettings getAudioSettingsToTest() {
            return audioSettingsToTest;
        }

        public List<Node> getTestPassedSubNodes() {
            return testPassedSubNodes;
        }

        public List<Node> getTestFailedSubNodes() {
            return testFailedSubNodes;
        }
        //endregion Getter
    }

    /**
     * A set of nodes plus an ordered list of base nodes. The wizard starts from the first base
     * node that is available.
     */
    public static class Graph {

        private List<Node> baseNodes;

        private Set<Node> nodes;

        public Graph(Set<Node> nodes, Node... baseNodes) {
            // Only debug builds check that some base node has no precondition. Where that holds,
            // getBaseNode() cannot return null.
            if (AGEphoneProfile.isDebug()) {
                boolean atLeastOneBaseNodeDoesNotNeedPrecondition = false;
                for (Node baseNode : baseNodes) {
                    if (baseNode.getPrecondition() == null) {
                        atLeastOneBaseNodeDoesNotNeedPrecondition = true;
                    }
                }
                if (!atLeastOneBaseNodeDoesNotNeedPrecondition) {
                    throw new RuntimeException("At least one base node is required to have no " +
                            "precondition");
                }
            }
            // The base node order from the varargs is the order getBaseNode() tries them in.
            this.baseNodes = Arrays.asList(baseNodes);
            this.nodes = nodes;
        }

        public Node getBaseNode() {
            // Returns the first base node whose precondition is missing or met, or null when every
            // one is unavailable.
            for (Node baseNode : baseNodes) {
                Node.NodePrecondition precondition = baseNode.getPrecondition();
                if (precondition == null || precondition.isPreconditionMet()) {
                    return baseNode;
                }
            }
            return null;
        }

        //region Getter
        public List<Node> getBaseNodes() {
            return baseNodes;
        }

        public Set<Node> getNodes() {
            return nodes;
        }
        //endregion Getter
    }

    /**
     * One line of the report: the node, a snapshot of the settings it ran with and the user's
     * rating.
     */
    private static class TestResultEntry {
        public Node testedNode;
        public AudioSettings testedAudioSettings;
        public TestResult testResult;

        public TestResultEntry(Node testedNode, AudioSettings testedAudioSettings, TestResult testResult) {
            this.testedNode = testedNode;
            this.testedAudioSettings = testedAudioSettings;
            this.testResult = testResult;
        }
    }

    /**
     * Tests VOICE_COMMUNICATION recording at 16 kHz mono with the configured encoding, using twice
     * the minimum buffer size. Support means the AudioRecord reached STATE_INITIALIZED. It is
     * released right away, and an IllegalArgumentException counts as unsupported.
     */
    private boolean isAudioSourceInCommunicationSupported(){
        boolean audioSourceInCommunicationIsSupported = false;

        int sampleRateInHz = SipTypes.SampleRate.RATE_16_KHZ.toInt();
        int channelConfig = android.media.AudioFormat.CHANNEL_IN_MONO;

        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        // Falls back to the default encoding when the setting cannot be read. The read error is
        // reported, and the probe still runs.
        SipTypes.AudioEncoding encoding = SipTypes.AudioEncoding.DEFAULT_VALUE;
        try {
            encoding = SipTypes.AudioEncoding.safeValueOf(settingsAccessor.readGlobalStringValue(
                    SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENCODING));
        } catch (SettingBaseException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "%s", e.getMessage());
        }
        int encoding_as_int = encoding.toInt();

        int minimumBufferSize
                = PrioritizedAudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                        encoding_as_int) * 2;
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(SipTypes.AudioSource.VOICE_COMMUNICATION.toInt(),
                    sampleRateInHz, channelConfig, encoding_as_int, minimumBufferSize);

            // STATE_INITIALIZED is read from the platform AudioRecord. Any other state, for
            // example when the source is rejected, counts as unsupported.
            audioSourceInCommunicationIsSupported = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;

            audioRecord.release();
            audioRecord = null;
        } catch( IllegalArgumentException iaEx){
            // Could not initialize a new AudioRecord instance
            ManagedLog.v(LOG_TAG ,
                    "isAudioSourceInCommunicationSupported() " +
                    "Could not create AudioRecord with " +
                    "AudioSource = %d, sampleRateInHz = %d, channelConfig = %d, " +
                    "audioFormat = %d, minBufferSize = %d",
                    SipTypes.AudioSource.VOICE_COMMUNICATION.toInt(), sampleRateInHz,
                    channelConfig, encoding_as_int, minimumBufferSize);

            // Reported as a known issue of type BUG. The method still returns false, so nodes with
            // the in-communication precondition are skipped.
            ErrorManager.handleKnownException(
                    ErrorManager.KnownIssueType.SOUND_WIZARD_ILLEGAL_ARGUMENT_EXCEPTION,
                    ErrorManager.ErrorEventType.BUG,
                    LOG_TAG,
                    iaEx);
        }

        return audioSourceInCommunicationIsSupported;
    }

    /**
     * Implemented by every dialog the wizard stores in currentDialog. stop() relies on
     * dismissDialog().
     */
    public interface SoundWizardDialogInterface {
        void showDialog();
        void dismissDialog();
    }

    /**
     * First screen of an OPEN_SL run. On a manual start it offers Start as a message box button.
     * On an automatic start it shows an in-layout Start button and the opt-out box. For known
     * devices it can offer to apply the suggested settings without testing.
     */
    public static class SoundWizardExplanationDialog
            extends BasicSoundWizardDialog
            implements DialogInterface.OnClickListener, View.OnClickListener {

        //region Class Members
        private CheckBox doNotAskAgainCheckBox;

        private boolean wasStartedAutomatically;
        private boolean isKnownDevice;

        /**
         * Stays false when reading the suggested settings fails, so the use-suggested group is
         * shown. Unknown devices set it to true, but their known-device groups stay hidden anyway.
         */
        private boolean areKnownDeviceSettingsAlreadyInUse;
        //endregion Class Members

        public SoundWizardExplanationDialog(SoundWizard soundWizardInstance,
                                            boolean wasStartedAutomatically) {
            super(soundWizardInstance);

            this.wasStartedAutomatically = wasStartedAutomatically;
            isKnownDevice = isDeviceInDatabase();

            if (isKnownDevice) {
                // retrieve suggested audio settings and check whether they are already in use
                try {
                    AudioSettings audioSettingsToTest = readAudioSettingsFromDeviceInfo();
                    // true when the suggested settings match what is stored, so there is nothing
                    // to apply.
                    areKnownDeviceSettingsAlreadyInUse = !willSoundSettingsChange(audioSettingsToTest);
                } catch (SettingBaseException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                }
                ManagedLog.d(LOG_TAG,
                        "areKnownDeviceSettingsAlreadyInUse = " + areKnownDeviceSettingsAlreadyInUse);
            } else {
                // we don't need it in this case
                areKnownDeviceSettingsAlreadyInUse = true;
            }
        }

        //region SoundWizard.BasicSoundWizardDialog Implementation
        @Override
        protected MessageBoxData getDataForDialog() {

            MessageBoxData messageBoxData = new MessageBoxData();
            messageBoxData.titleResourceId
                    = R.string.sound_wizard_explanation_dialog_title;
            messageBoxData.layoutResourceId
                    = R.layout.dialog_sound_wizard_explanation;

            // An automatic start uses the in-layout StartButton instead, so the message box gets
            // only Cancel.
            if (!wasStartedAutomatically) {
                messageBoxData.positiveButtonTextResourceId
                        = R.string.sound_wizard_explanation_dialog_button_text_start;
                messageBoxData.positiveButtonOnClickListener = this;
            }
            messageBoxData.negativeButtonTextResourceId
                    = R.string.cancel;
            messageBoxData.negativeButtonOnClickListener = this;
            messageBoxData.messageBoxDialogLayoutInflatedCallback = this;

            return messageBoxData;
        }
        //endregion SoundWizard.BasicSoundWizardDialog Implementation

        //region DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides
        @Override
        public void onDialogLayoutInflated(AlertDialog dialog, View layout) {
            super.onDialogLayoutInflated(dialog, layout);
            // Looked up with an assertion, so the layout must contain it even when its group is
            // hidden.
            doNotAskAgainCheckBox = UserInterface.findSubViewWithAssertion(layout, R.id.DoNotAskAgainCheckbox);

            // set visibility of the different conditional areas
            UserInterface.findSubViewWithAssertion(layout,
                    R.id.KnownDeviceSettingsAreAlreadyInUseGroup).setVisibility(
                            !wasStartedAutomatically && isKnownDevice && areKnownDeviceSettingsAlreadyInUse
                                    ? View.VISIBLE : View.GONE);

            UserInterface.findSubViewWithAssertion(layout,
                    R.id.KnownDeviceUseSuggestedSettingsGroup).setVisibility(
                            !wasStartedAutomatically && isKnownDevice && !areKnownDeviceSettingsAlreadyInUse
                                    ? View.VISIBLE : View.GONE);

            // Listeners are attached even when the button's group is hidden. That is harmless,
            // since hidden views receive no clicks.
            View useSuggestedButton = UserInterface.findSubViewWithAssertion(layout, R.id.UseSuggestedSettingsButton);
            useSuggestedButton.setOnClickListener(this);

            UserInterface.findSubViewWithAssertion(layout, R.id.StartButtonGroup).setVisibility(
                    wasStartedAutomatically
                            ? View.VISIBLE : View.GONE);

            View startButton = UserInterface.findSubViewWithAssertion(layout, R.id.StartButton);
            startButton.setOnClickListener(this);

            UserInterface.findSubViewWithAssertion(layout, R.id.DoNotAskAgainGroup).setVisibility(
                    wasStartedAutomatically
                            ? View.VISIBLE : View.GONE);

            // adjust the ScrollView padding to the visible groups
            if (wasStartedAutomatically || (isKnownDevice && !areKnownDeviceSettingsAlreadyInUse)) {
                View scrollView = UserInterface.findSubViewWithAssertion(layout, R.id.ScrollView);
                scrollView.setPadding(
                        scrollView.getPaddingLeft(),
                        scrollView.getPaddingTop(),
                        scrollView.getPaddingRight(),
                        0 /*no padding*/);
            } else if (!wasStartedAutomatically && isKnownDevice && areKnownDeviceSettingsAlreadyInUse) {
                View scrollView = UserInterface.findSubViewWithAssertion(layout, R.id.ScrollView);
                scrollView.setPadding(
                        scrollView.getPaddingLeft(),
                        0 /*top padding*/,
                        scrollView.getPaddingRight(),
                        scrollView.getPaddingBottom());
            }
        }
        //endregion DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides

        //region DialogInterface.OnClickListener Implementation
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // start the Sound Wizard with the first test
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Start button activated");
                    // Starts the first test without dismissing anything explicitly, unlike the
                    // in-layout Start button.
                    getSoundWizardInstance().startGraphTraversal();
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Cancel button activated");

                    // The opt-out is saved only through Cancel. Starting the test ignores the
                    // checkbox.
                    if (doNotAskAgainCheckBox.isChecked()) {
                        ManagedLog.d(LOG_TAG,
                                "Will not show sound wizard again");
                        getSoundWizardInstance().setDoNotShowAgainAutomatically(true);

                    }

                    getSoundWizardInstance().stop(
                            false /*finishWithSuccess*/);

                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                    break;
            }
        }
        //endregion DialogInterface.OnClickListener Implementation

        //region View.OnClickListener Implementation
        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            if (viewId == R.id.StartButton) {
                // start the Sound Wizard with the first test
                InteractionMonitoring.interactionEntry(LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "Start button activated");
                // Dismissed before the traversal starts. This dialog's close hook is empty, so
                // dismissing has no side effects.
                dismissDialog();
                getSoundWizardInstance().startGraphTraversal();
            } else if (viewId == R.id.UseSuggestedSettingsButton) {
                InteractionMonitoring.interactionEntry(LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "Button to use recommended settings activated");

                try {
                    // Applies the suggested settings, storing them or restarting the service when
                    // they already match. It then stops with success, but unlike a tested success
                    // it does not set the opt-out flag.
                    AudioSettings audioSettings = readAudioSettingsFromDeviceInfo();
                    storeSoundSettings(audioSettings);
                } catch (SettingBaseException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                }

                dismissDialog();
                // This dialog is not a test dialog, so stop() does not restore the original
                // settings over the ones just stored.
                getSoundWizardInstance().stop(true /*finishWithSuccess*/);
            } else {
                InteractionMonitoring.interactionEntry(LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "Unknown button activated");

                // Any other clicked view with this listener ends the run without success.
                dismissDialog();
                getSoundWizardInstance().stop(
                        false /*finishWithSuccess*/);
            }

            InteractionMonitoring.interactionExit(LOG_TAG,
                    InteractionMonitoring.InteractionSource.USER);
        }
        //endregion View.OnClickListener Implementation

        @Override
        protected void onDialogGotClosed() {

        }
    }

    /**
     * Final screen after a passing run. Close just stops, and the send button also builds a
     * plain-text report and hands it to an email app.
     */
    public static class SoundWizardSuccessDialog
            extends BasicSoundWizardDialog
            implements DialogInterface.OnClickListener {

        //region Class Members
        private AudioSettings workingAudioSettings;
        /**
         * The wizard's live list, which also holds entries copied from an earlier OPEN_SL run when
         * this is a Java rerun.
         */
        private List<TestResultEntry> testResults;
        //endregion Class Members

        public SoundWizardSuccessDialog(SoundWizard soundWizardInstance,
                                        AudioSettings workingAudioSettings,
                                        List<TestResultEntry> testResults) {
            super(soundWizardInstance);
            this.workingAudioSettings = workingAudioSettings;
            this.testResults = testResults;
        }

        //region SoundWizard.BasicSoundWizardDialog Implementation
        @Override
        protected MessageBoxData getDataForDialog() {
            MessageBoxData messageBoxData = new MessageBoxData();
            messageBoxData.layoutResourceId = R.layout.dialog_sound_wizard_success;
            messageBoxData.titleResourceId = R.string.sound_wizard_success_dialog_title;
            // The settings were already stored by stopTesting(true) before this dialog appeared,
            // so Close only ends the run.
            messageBoxData.negativeButtonTextResourceId = R.string.close;
            messageBoxData.negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSoundWizardInstance().stop(
                            true /*finishWithSuccess*/);
                }
            };
            messageBoxData.positiveButtonTextResourceId =
                    R.string.sound_wizard_success_dialog_button_text_send_data;
            messageBoxData.positiveButtonOnClickListener = this;
            return messageBoxData;
        }
        //endregion SoundWizard.BasicSoundWizardDialog Implementation

        //region DialogInterface.OnClickListener Implementation
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // stop the SoundWizard before we leave this activity and keep the settings
            getSoundWizardInstance().stop(
                    true /*finishWithSuccess*/);

            // send the test results by e-mail
            StringBuilder clientLogStringBuilder = new StringBuilder();
            // One line per test, for example "JAVA_test08(RECORD_AND_PLAY) - audioEngine: JAVA, …
            // -> GOOD_QUALITY".
            for (TestResultEntry testResult : testResults) {
                clientLogStringBuilder.append(String.format(
                        "%s(%s) - %s -> %s\n",
                        testResult.testedNode.name,
                        testResult.testedNode.nodeType.toString(),
                        testResult.testedAudioSettings.toString(),
                        testResult.testResult.toString()));
            }

            String clientLog = clientLogStringBuilder.toString();

            String subject = "SoundWizard result";
            // Combines app name and version, OS info, the working settings and the test log into
            // the email body.
            String emailText = "SoundWizard found working audio settings:\nApp: "
                    + ApplicationBase.getApplicationName()
                    + "\nVersion: " + ApplicationBase.getAppVersionName()
                    + "\n\nDeviceInfo:\n" + DeviceInfo.osInfoToString()
                    + "\n\nAudio settings:\n" + workingAudioSettings.toString()
                    + "\n\n\nTest overview:\n" + clientLog
                    + "\n\n\nThank you for your assistance!";
            // Recipients come from resource arrays, and each extra is added only when its array is
            // non-null and non-empty.
            String[] emailTo = StringFormatter.getStringArray(R.array.support_email_to);
            String[] emailCc = StringFormatter.getStringArray(R.array.support_email_cc);
            String[] emailBcc = StringFormatter.getStringArray(R.array.support_email_bcc);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            if (emailTo != null && emailTo.length > 0) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
            }
            if (emailCc != null && emailCc.length > 0) {
                emailIntent.putExtra(Intent.EXTRA_CC, emailCc);
            }
            if (emailBcc != null && emailBcc.length > 0) {
                emailIntent.putExtra(Intent.EXTRA_BCC, emailBcc);
            }

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

            try {
                // The chooser uses the wizard's parent activity. If no app can handle the intent,
                // an error is reported, and the run has already been stopped.
                getSoundWizardInstance().parentActivity.startActivity(Intent.createChooser(
                        emailIntent,
                        StringFormatter.getText(R.string.sound_wizard_email_activity_chooser_dialog_title)));
            } catch (ActivityNotFoundException ex) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,
                        LOG_TAG,
                        "No activity available to send email feedback report");
            }

        }
        //endregion DialogInterface.OnClickListener Implementation

        @Override
        protected void onDialogGotClosed() {
        }
    }

    /**
     * Final screen after a failing run. It may offer a jump to the media settings view.
     */
    public static class SoundWizardFailedDialog extends BasicSoundWizardDialog {

        //region Class Members
        boolean mentionMediaSettings = false;
        //endregion Class Members

        public SoundWizardFailedDialog(SoundWizard soundWizardInstance) {
            super(soundWizardInstance);
            // Starts true and turns false only when the current activity is the settings activity
            // already showing the media detailed sub view.
            mentionMediaSettings = true;

            BaseActivityClasses.AgephoneActivityInterface currentActivity =
                    ApplicationBase.getCurrentActivity();
            if (currentActivity != null) {
                Activity activity = currentActivity.getActivity();
                // we are located in SettingsActivity
                if (activity instanceof SettingsActivity) {
                    SettingsActivity settingsActivity = (SettingsActivity)activity;
                    if (settingsActivity.getSettingsSubView() instanceof SettingsMediaDetailedView) {
                        mentionMediaSettings = false;
                    }
                }
            }
        }

        //region SoundWizard.BasicSoundWizardDialog Implementation
        @Override
        protected MessageBoxData getDataForDialog() {
            MessageBoxData messageBoxData = new MessageBoxData();
            messageBoxData.layoutResourceId = R.layout.dialog_sound_wizard_failure;
            messageBoxData.titleResourceId = R.string.sound_wizard_failure_dialog_title;
            messageBoxData.negativeButtonTextResourceId = R.string.close;
            messageBoxData.negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSoundWizardInstance().stop(
                            false /*finishWithSuccess*/);
                }
            };
            // Without the hint, the dialog has only the Close button.
            if (mentionMediaSettings) {
                messageBoxData.positiveButtonTextResourceId =
                        R.string.sound_wizard_failure_dialog_button_text_media_settings;
                messageBoxData.positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops first, so the original settings are restored before the settings
                        // tab opens.
                        getSoundWizardInstance().stop(
                                false /*finishWithSuccess*/);

                        UserInterface.openView(CustomTabHost.TabType.SETTINGS);
                        // If the settings view is not valid after the tab switch, the error is
                        // reported and the sub view is not opened.
                        if (!UserInterface.getSettingsView().isValid()) {
                            ErrorManager.handleError(
                                    ErrorManager.ErrorEventType.ERROR,
                                    LOG_TAG,
                                    "SettingsView is not accessible");
                        } else {
                            SettingsSubView.showSettingsSubView(
                                    R.layout.view_settings_media_detailed,
                                    SettingsProfileRepository.getCurrentProfileUniqueId());
                        }
                    }
                };
            }
            return messageBoxData;
        }
        //endregion SoundWizard.BasicSoundWizardDialog Implementation

        //region DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides
        @Override
        public void onDialogLayoutInflated(AlertDialog dialog, View layout) {
            super.onDialogLayoutInflated(dialog, layout);
            // Looked up without an assertion, so the failure layout must contain this view. A
            // missing view fails on the next line.
            View mediaSettingHintView = layout.findViewById(R.id.MediaSettingHint);
            mediaSettingHintView.setVisibility(
                    mentionMediaSettings ? View.VISIBLE : View.GONE);
        }
        //endregion DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides

        @Override
        protected void onDialogGotClosed() {

        }
    }

    /**
     * Plays a sound effect, a ringtone or, through PlayRecordedSoundDialog, the recorded file, and
     * asks the user to rate it. Playback state moves through flags as commands are sent and
     * service events confirm them. Feedback buttons appear 2.5 s after the first play request or
     * whenever playback stops.
     */
    public static class PlaySoundDialog
            extends BasicSoundWizardTestDialog {

        //region Class Members
        public static final long TIME_TILL_FEEDBACK_OPTIONS_GET_VISIBLE = 2500;

        //region Basic Components
        private TextView internalDataTextView;
        private Button playButton;
        private Button stopButton;
        private Button replayButton;
        private TextView userFeedbackDuringPlayback;
        private TextView userFeedbackAfterPlayback;
        private Button userFeedbackGoodQualityButton;
        private Button userFeedbackBadQualityButton;
        private Button userFeedbackNoSoundButton;
        //endregion Basic Components

        //region Sound Play State
        private boolean isFirstPlay = true;
        /**
         * Set as soon as playback is requested, before the service confirms it. It is reset only
         * in onSoundStoppedPlaying.
         */
        private boolean isSoundPlaying = false;
        private boolean isStartPlaybackRequested = false;
        private boolean isStopPlaybackRequested = false;

        /**
         * Set by the one-shot sound-system handler. Until then a play request is held back unless
         * the restart was skipped.
         */
        private boolean isServiceRestartedForCurrentAudioSettings = false;
        /**
         * A play request held back while the service restarts. It is cleared by stopSound so a
         * stop before the restart completes cancels it.
         */
        private boolean doDirectlyPlaySoundWhenServiceGotRestartedForCurrentAudioSettings = false;
        //endregion Sound Play State

        //region SoundWizard Test State
        private LinearLayout userFeedbackGroup;

        private TestResult testResult;

        private boolean playRingtone = false;
        private boolean playSoundEffect = false;

        /**
         * Stays null unless the volume change succeeded. Only then is the old volume put back when
         * the dialog closes.
         */
        private Integer initialVolumeForUsedStream = null;
        //endregion SoundWizard Test State

        private String soundFilename;
        //endregion Class Members

        public PlaySoundDialog(SoundWizard soundWizardInstance, String soundFilename) {
            super(soundWizardInstance);

            // A RECORD_AND_PLAY node, as used by PlayRecordedSoundDialog, sets neither flag. Its
            // playback then uses the voice-call stream and the wave file commands.
            playRingtone = (super.getNode().getNodeType() == Node.NodeType.PLAY_RINGTONE);
            playSoundEffect = (super.getNode().getNodeType() == Node.NodeType.PLAY_SOUND_EFFECT);
            this.soundFilename = soundFilename;

            ManagedLog.d(LOG_TAG,
                    "Creating play sound dialog (%s)",
                    super.getNode().toString());
        }

        public PlaySoundDialog(SoundWizard soundWizardInstance) {
           this(soundWizardInstance, AUDIO_PLAYBACK_TEST_FILENAME);
        }

        //region SoundWizard.BasicSoundWizardDialog Implementation
        @Override
        protected MessageBoxData getDataForDialog() {
            return getDataForDialog(R.layout.dialog_sound_wizard_play);
        }
        //endregion SoundWizard.BasicSoundWizardDialog Implementation

        protected MessageBoxData getDataForDialog(int layoutResourceId) {
            MessageBoxData messageBoxData = new MessageBoxData();
            messageBoxData.layoutResourceId = layoutResourceId;

            messageBoxData.titleResourceId = R.string.sound_wizard_play_dialog_title;

            // This handler is registered each time the data is built and removes itself after the
            // first sound-system event. That event carries no identifier check, so any
            // initialization counts for this dialog.
            ActivityBroadcastReceiver.addCustomIntentHandler(new ActivityBroadcastReceiver.CustomServiceEventHandler() {
                @Override
                public boolean handleServiceEvent(ServiceEventIntent serviceEventIntent) {
                    if (serviceEventIntent.getEventType()
                            == MessagingTypes.EventType.EVENT_SOUND_SYSTEM_WAS_INITIALIZED) {

                        ManagedLog.d(LOG_TAG, "Sound System was initialized.");

                        isServiceRestartedForCurrentAudioSettings = true;
                        // Sends the play request that was held back while the service restarted.
                        if (doDirectlyPlaySoundWhenServiceGotRestartedForCurrentAudioSettings) {
                            requestPlayback();
                        }
                        ActivityBroadcastReceiver.removeCustomIntentHandler(this);
                    }
                    return false;
                }
            });

            return messageBoxData;
        }

        //region DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides
        @Override
        public void onDialogLayoutInflated(AlertDialog dialog, View layout) {
            super.onDialogLayoutInflated(dialog, layout);
            internalDataTextView = (TextView)UserInterface.
                    findSubViewWithAssertion(layout, R.id.TextInternalData);

            TextView firstAttemptDescription = (TextView)layout.findViewById(R.id.DescriptionTextFirstStart);
            TextView additionalAttemptDescription = (TextView)layout.findViewById(R.id.DescriptionText);

            // Compared by identity with the graph's base node, so only the first test shows the
            // first-start description.
            boolean isFirstAttempt
                    = (super.getNode() == super.getSoundWizardInstance().graph.getBaseNode());

            // These two descriptions are optional in the layout and are skipped when absent. The
            // ringtone and earpiece views below are required.
            if (firstAttemptDescription != null) {
                firstAttemptDescription.setVisibility(isFirstAttempt ? View.VISIBLE : View.GONE);
            }
            if (additionalAttemptDescription != null) {
                additionalAttemptDescription.setVisibility(isFirstAttempt ? View.GONE: View.VISIBLE);
            }

            layout.findViewById(R.id.RingtoneIndication).setVisibility(
                    playRingtone ? View.VISIBLE : View.GONE);

            layout.findViewById(R.id.EarpieceIndication).setVisibility(
                    playRingtone ? View.GONE : View.VISIBLE);

            playButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonPlay);
            stopButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonStop);
            replayButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonReplay);
            userFeedbackGroup = (LinearLayout)UserInterface.
                    findSubViewWithAssertion(layout, R.id.GroupFeedback);
            userFeedbackDuringPlayback = (TextView)UserInterface.
                    findSubViewWithAssertion(layout, R.id.TextFeedbackDuringPlayback);
            userFeedbackAfterPlayback = (TextView)UserInterface.
                    findSubViewWithAssertion(layout, R.id.TextFeedbackAfterPlayback);
            userFeedbackGoodQualityButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonFeedbackGoodQuality);
            userFeedbackBadQualityButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonFeedbackBadQuality);
            userFeedbackNoSoundButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonFeedbackNoSound);

            // Play and Replay share playSound(), and its guards drop clicks while a request is
            // pending or sound is playing.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Play button activated");
                    playSound();
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Stop button activated");
                    stopSound();
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Replay button activated");
                    playSound();
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
            userFeedbackGoodQualityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "User feedback button (Good quality) activated");
                    handleUserFeedback(TestResult.GOOD_QUALITY);
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
            userFeedbackBadQualityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "User feedback button (Bad quality) activated");
                    handleUserFeedback(TestResult.BAD_QUALITY);
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
            userFeedbackNoSoundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "User feedback button (No sound) activated");
                    handleUserFeedback(TestResult.NO_SOUND);
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
        }
        //endregion DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides

        //region DialogManager.MessageBoxAboutToGetShownCallback Implementation
        @Override
        public void onMessageBoxAboutToGetShown(AlertDialog dialog) {
            ManagedLog.d(LOG_TAG, "Displaying play sound dialog");
            // The super call asks for the service restart with the current settings unless the
            // restart is to be skipped.
            super.onMessageBoxAboutToGetShown(dialog);

            if (AGEphoneProfile.isDebug()) {
                internalDataTextView.setText(
                        String.format("%s (%s)",
                        super.getNode(),
                        super.getCurrentAudioSettings()));
                internalDataTextView.setVisibility(View.VISIBLE);
            } else {
                internalDataTextView.setVisibility(View.GONE);
            }

            playButton.setVisibility(View.VISIBLE);
            // Play starts disabled. It is enabled only when the service reports that it finished
            // starting for this dialog's identifier.
            playButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(false);
            userFeedbackGroup.setVisibility(View.GONE);
            userFeedbackDuringPlayback.setVisibility(View.GONE);
            userFeedbackAfterPlayback.setVisibility(View.GONE);
            userFeedbackGoodQualityButton.setEnabled(false);
            userFeedbackBadQualityButton.setEnabled(false);
            userFeedbackNoSoundButton.setEnabled(false);

            // From here on this dialog also receives restart results and playback events.
            // onDialogGotClosed removes it again.
            ActivityBroadcastReceiver.addCustomIntentHandler(this);

            // adjust volume to a recommended value
            AudioManager audioManager = getSoundWizardInstance().audioManager;

            // Example: a maximum of 15 on the ring stream gives a target of 7 through integer
            // division. The music and voice-call streams are set to their maximum.
            int streamType = getStreamTypeToUse();

            int initialVolume = audioManager.getStreamVolume(streamType);
            int targetVolume = audioManager.getStreamMaxVolume(streamType);

            if (streamType == AudioManager.STREAM_RING) {
                targetVolume = targetVolume / 2;
            }

            // The initial volume is remembered only when the change worked. On a SecurityException
            // the wizard has already been stopped.
            if (updateStreamVolume(targetVolume)) {
                // remember the initial volume to restore it for the used stream type later
                initialVolumeForUsedStream = initialVolume;
            }
        }
        //endregion DialogManager.MessageBoxAboutToGetShownCallback Implementation

        private int getStreamTypeToUse() {
            // Ringtone nodes use the ring stream, sound-effect nodes the music stream, and
            // anything else, meaning recorded-sound playback, the voice-call stream.
            return playRingtone
                    ? AudioManager.STREAM_RING
                    : playSoundEffect
                        ? AudioManager.STREAM_MUSIC
                        : AudioManager.STREAM_VOICE_CALL;
        }

        //region ActivityBroadcastReceiver.CustomServiceEventHandler Implementation
        @Override
        public boolean handleServiceEvent(ServiceEventIntent serviceEventIntent) {
            // The base class handles restart results, including the delayed retries.
            super.handleServiceEvent(serviceEventIntent);

            if (serviceEventIntent.getEventType()
                    == MessagingTypes.EventType.EVENT_SIP_MANAGER_START_FINISHED) {
                ManagedLog.i(LOG_TAG, "handleServiceEvent EVENT_SIP_MANAGER_START_FINISHED : %s",
                        String.valueOf(serviceEventIntent.getStringExtra("referenceIdentifier")));
            }
            switch (serviceEventIntent.getEventType()) {
                case EVENT_SIP_MANAGER_START_FINISHED:
                case EVENT_CMD_ON_STOP_RESULT:
                case EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT:
                case EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT:
                case EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT:
                case EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT:
                case EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED:
                    String referenceIdentifier = serviceEventIntent.getStringExtra("referenceIdentifier");
                    ManagedLog.d(LOG_TAG, "Received service event: %s (%s)",
                            serviceEventIntent.getEventType(),
                            String.valueOf(referenceIdentifier));
            }

            // process only events for this instance
            switch (serviceEventIntent.getEventType()) {
                case EVENT_SIP_MANAGER_START_FINISHED:
                case EVENT_CMD_ON_STOP_RESULT:
                case EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT:
                case EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT:
                case EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT:
                case EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT:
                    if (!super.getDialogIdentifier().equals(serviceEventIntent.getStringExtra(
                            "referenceIdentifier"))) {
                        ManagedLog.i(LOG_TAG, "The event is not intended " +
                                "for this dialog instance, skipping...");
                        return false;
                    }
            }

            switch (serviceEventIntent.getEventType()) {
                case EVENT_SIP_MANAGER_START_FINISHED:
                    playButton.setEnabled(true);
                    break;
                case EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT:
                case EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT:
                    // A non-zero status means playback failed. The feedback timer is cancelled,
                    // and the state moves straight to stopped, which still lets the user rate or
                    // replay.
                    if (serviceEventIntent.getIntExtra("statusCode", 0) != 0) {

                        ErrorManager.handleError(
                                ErrorManager.ErrorEventType.ERROR,
                                LOG_TAG,
                                "Could not start playback of sound file!");

                        // playback did not get started
                        // ignore onPlaybackStarted and immediately handle playback stopped
                        getHandlerForPostponedChanges().removeCallbacks(this);
                        onSoundStoppedPlaying();
                    } else {
                        // playback did get started
                        if (playRingtone
                                && (serviceEventIntent.getEventType()
                                == MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT)) {
                            onSoundStartedPlaying();
                        } else if (playSoundEffect &&
                                serviceEventIntent.getEventType()
                                == MessagingTypes.EventType.EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT) {
                            onSoundStartedPlaying();
                        }
                        // else will get done when EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED reports isPlaying = true
                    }
                    break;
                case EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT:
                case EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT:
                    // a failed stop request is handled as stopped playback, a successful one
                    // only if it matches the played sound
                    boolean handleAsStopped = true;
                    // A failed stop result is always treated as stopped. A successful one counts
                    // only when it matches the sound kind, so recorded-sound playback relies on
                    // the status event.
                    if (serviceEventIntent.getIntExtra("statusCode", 0) == 0) {
                        handleAsStopped = false;
                        if (playRingtone
                                &&(serviceEventIntent.getEventType()
                                == MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT)) {
                            handleAsStopped = true;
                        } else if (playSoundEffect &&
                                serviceEventIntent.getEventType()
                                == MessagingTypes.EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT) {
                            handleAsStopped = true;
                        }
                    }

                    if (handleAsStopped) {
                        getHandlerForPostponedChanges().removeCallbacks(this);
                        onSoundStoppedPlaying();
                    }
                    break;
                case EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED:
                    // A missing extra reads as false and is treated as playback having stopped.
                    Boolean isPlaying = serviceEventIntent.getBooleanExtra(
                            "playingWaveFileStatus",
                            false /*defaultValue*/);

                    ManagedLog.i(LOG_TAG, "EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED, isPlaying: %s",
                            String.valueOf(isPlaying));

                    if (isPlaying) {
                        // handle playback started
                        onSoundStartedPlaying();
                    } else {

                        // handle playback stopped
                        onSoundStoppedPlaying();
                    }
                    break;
            }
            return false;
        }
        //endregion ActivityBroadcastReceiver.CustomServiceEventHandler Implementation

        private void playSound() {
            ManagedLog.d(LOG_TAG, "Play sound method was called");

            // Both guards drop repeated clicks. isSoundPlaying covers confirmed playback,
            // isStartPlaybackRequested a request not yet confirmed.
            if (isSoundPlaying) {
                ManagedLog.w(LOG_TAG, "Sound is already playing, skipping additional playSound call");
                return;
            }

            if (isStartPlaybackRequested) {
                ManagedLog.i(LOG_TAG, "Start playback is already requested, skipping additional playSound call");
                return;
            }

            // Set before any command is sent, so the guards above already hold while the request
            // is in flight.
            isSoundPlaying = true;
            isStartPlaybackRequested = true;

            ManagedLog.d(LOG_TAG, "Showing disabled play/replay button");
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            playButton.setEnabled(false);
            replayButton.setEnabled(false);
            if (isFirstPlay) {
                playButton.setVisibility(View.VISIBLE);
                replayButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.GONE);
                replayButton.setVisibility(View.VISIBLE);
            }

            // preventLibraryRestartWhenDialogGetsShown means no restart was requested for this
            // dialog. Waiting for a sound-system event would then never end, so the request goes
            // out at once.
            if (isServiceRestartedForCurrentAudioSettings || preventLibraryRestartWhenDialogGetsShown) {
                requestPlayback();
            } else {
                ManagedLog.d(LOG_TAG, "Service is still restarting, will send play command once the service restart is completed");
                doDirectlyPlaySoundWhenServiceGotRestartedForCurrentAudioSettings = true;
            }
        }

        /**
         * Sends the start command tagged with this dialog's identifier. Only the first request
         * schedules the feedback timer, with this dialog as the Runnable.
         */
        private void requestPlayback() {
            ManagedLog.d(LOG_TAG, "Requesting native sound playback");

            if (playRingtone) {
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundStartPlayingRingtone(
                        AUDIO_RINGTONE_TEST_FILENAME,
                        super.getDialogIdentifier());

            } else {
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundStartPlayingWaveFile(
                        soundFilename,
                        super.getDialogIdentifier());
            }

            if (isFirstPlay) {
                getHandlerForPostponedChanges().postDelayed(this, TIME_TILL_FEEDBACK_OPTIONS_GET_VISIBLE);
            }
        }

        private void stopSound() {
            ManagedLog.d(LOG_TAG, "Requesting stop of sound playback");

            // Both guards make repeated stop clicks harmless while a stop is pending or nothing
            // plays.
            if (!isSoundPlaying) {
                ManagedLog.w(LOG_TAG, "Sound is not playing, cannot stop sound");
                return;
            }

            if (isStopPlaybackRequested) {
                ManagedLog.i(LOG_TAG, "Stop playback is already requested, skipping additional stopSound call");
                return;
            }

            isStopPlaybackRequested = true;
            // if the service is still restarted, we must NOT start playing in any case
            doDirectlyPlaySoundWhenServiceGotRestartedForCurrentAudioSettings = false;

            // Cancels the feedback timer. onSoundStoppedPlaying shows the feedback buttons anyway.
            getHandlerForPostponedChanges().removeCallbacks(this);

            ManagedLog.d(LOG_TAG, "Showing disabled stop button");
            playButton.setVisibility(View.GONE);
            playButton.setEnabled(false);
            stopButton.setVisibility(View.VISIBLE);
            // The Stop button stays disabled until the service confirms the stop.
            stopButton.setEnabled(false);
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(false);

            if (playRingtone) {
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundStopPlayingRingtone(
                        super.getDialogIdentifier());

            } else {
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundStopPlayingWaveFile(
                        super.getDialogIdentifier());
            }
        }

        private void showFeedbackOptions() {
            userFeedbackGroup.setVisibility(View.VISIBLE);
            userFeedbackGoodQualityButton.setEnabled(true);
            userFeedbackBadQualityButton.setEnabled(true);
            userFeedbackNoSoundButton.setEnabled(true);
        }

        /**
         * Only the pending-start flag needs clearing, since isSoundPlaying was set when playback
         * was requested.
         */
        private void onSoundStartedPlaying() {
            ManagedLog.d(LOG_TAG, "Native sound playback started");

            isStartPlaybackRequested = false;

            ManagedLog.d(LOG_TAG, "Showing enabled stop button");
            playButton.setVisibility(View.GONE);
            playButton.setEnabled(false);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(false);

            userFeedbackDuringPlayback.setVisibility(View.VISIBLE);
            userFeedbackAfterPlayback.setVisibility(View.GONE);
        }

        /**
         * Every stop, whether confirmed, failed or forced by a rating, switches to Replay and
         * enables all three rating buttons.
         */
        private void onSoundStoppedPlaying() {
            ManagedLog.d(LOG_TAG, "Native sound playback stopped, showing replay button");

            isFirstPlay = false;
            isSoundPlaying = false;
            isStopPlaybackRequested = false;

            ManagedLog.d(LOG_TAG, "Showing enabled replay button");
            playButton.setVisibility(View.GONE);
            playButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setEnabled(true);

            userFeedbackGroup.setVisibility(View.VISIBLE);
            userFeedbackDuringPlayback.setVisibility(View.GONE);
            userFeedbackAfterPlayback.setVisibility(View.VISIBLE);
            userFeedbackGoodQualityButton.setEnabled(true);
            userFeedbackBadQualityButton.setEnabled(true);
            userFeedbackNoSoundButton.setEnabled(true);
        }

        protected void handleUserFeedback(TestResult testResult) {
            // If playback is still running, only the local state is reset here. The service is
            // told through the stop command below.
            if (isSoundPlaying) {
                getHandlerForPostponedChanges().removeCallbacks(this);
                onSoundStoppedPlaying();
            }

            playButton.setEnabled(false);
            stopButton.setEnabled(false);
            replayButton.setEnabled(false);
            userFeedbackGoodQualityButton.setEnabled(false);
            userFeedbackBadQualityButton.setEnabled(false);
            userFeedbackNoSoundButton.setEnabled(false);

            // The rating is kept on the dialog and passed to proceed(), which reports it to the
            // wizard.
            this.testResult = testResult;
            // Tagged with this dialog's identifier, like every command the dialog sends.
            GlobalClassAccess.getServiceConnector().sendSipManagerCommandStop(
                    super.getDialogIdentifier());

            proceed(this.testResult);
        }

        /**
         * Dismissing first runs onDialogGotClosed, which unregisters this dialog and restores the
         * volume before the next test dialog is created.
         */
        protected void proceed(TestResult testResult) {
            dismissDialog();
            soundWizardStepFinished(testResult);
        }

        public boolean isFirstPlay() {
            return isFirstPlay;
        }

        public boolean isSoundPlaying() {
            return isSoundPlaying;
        }

        @Override
        protected void onDialogGotClosed() {
            ManagedLog.d(LOG_TAG, "Play sound dialog got closed");

            // Closing during playback, for example through Cancel or stop(), sends a stop command
            // first.
            if (isSoundPlaying) {
                stopSound();
            }

            ActivityBroadcastReceiver.removeCustomIntentHandler(this);

            // restore volume
            Integer localInitialVolumeForUsedStream = initialVolumeForUsedStream;
            if (localInitialVolumeForUsedStream != null) {
                updateStreamVolume(localInitialVolumeForUsedStream);
            }
        }


        //region Runnable Implementation
        /*
            This method is used to delay the visibility of user feedback options by a time of
            TIME_TILL_FEEDBACK_OPTIONS_GET_VISIBLE ms after the first playback was requested.
         */
        @Override
        public void run() {
            // Posted only on the first play and cancelled on stop, rating or failed start.
            showFeedbackOptions();
        }
        //endregion Runnable Implementation

        private boolean updateStreamVolume(int targetVolume) {
            int streamType = getStreamTypeToUse();

            // adjust volume
            AudioManager audioManager = getSoundWizardInstance().audioManager;
            try {
                audioManager.setStreamVolume(streamType, targetVolume, 0);
                return true;
            } catch (SecurityException securityException) {

                ManagedLog.w(LOG_TAG, "Could not adjust volume (stream: %d, reason: %s)",
                        streamType, securityException.getMessage());

                getSoundWizardInstance().stop(
                        false /*finishWithSuccess*/);

                DialogManager.showMessageBox(
                        R.string.sound_wizard_error_set_volume_dialog_title,
                        R.string.sound_wizard_error_set_volume_dialog_description);
            }
            return false;
        }

    }

    /**
     * Plays back the recording, starting automatically as soon as it is shown, and adds a Record
     * again button that returns to the recording dialog on the same node.
     */
    public static class PlayRecordedSoundDialog
            extends PlaySoundDialog {

        //region Class Members
        private Button recordAgainButton;
        //endregion Class Members

        public PlayRecordedSoundDialog(SoundWizard soundWizardInstance) {
            // Uses the recording file name, and the inherited node type makes it use the
            // voice-call stream and the wave file commands.
            super(soundWizardInstance, AUDIO_RECORDING_TEST_FILENAME);
            ManagedLog.d(LOG_TAG, "Created play recorded sound dialog");
        }

        //region PlaySoundDialog Overrides
        @Override
        protected MessageBoxData getDataForDialog() {
            // Same message box data as a normal play dialog, including the one-shot sound-system
            // handler, but with the recording layout.
            return super.getDataForDialog(R.layout.dialog_sound_wizard_play_recording);
        }
        //endregion PlaySoundDialog Overrides

        //region DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides
        @Override
        public void onDialogLayoutInflated(AlertDialog dialog, View layout) {
            super.onDialogLayoutInflated(dialog, layout);

            // Looked up with an assertion, so the recording layout must contain this button.
            recordAgainButton =
                    (Button)UserInterface.
                        findSubViewWithAssertion(layout, R.id.ButtonRecordAgain);

            recordAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Record again button activated");
                    handleUserWantsToRecordAgain();
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
        }
        //endregion DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides

        //region DialogManager.MessageBoxAboutToGetShownCallback Implementation
        @Override
        public void onMessageBoxAboutToGetShown(AlertDialog dialog) {
            super.onMessageBoxAboutToGetShown(dialog);
            // Playback starts without a click. Because the record dialog sets
            // preventLibraryRestartWhenDialogGetsShown before showing this one, the request is
            // sent at once.
            super.playSound();
        }
        //endregion DialogManager.MessageBoxAboutToGetShownCallback Implementation

        //region PlaySoundDialog Overrides
        @Override
        public void handleUserFeedback(TestResult testResult) {
            // Disabled along with the other buttons so no second action can follow a rating.
            recordAgainButton.setEnabled(false);
            super.handleUserFeedback(testResult);
        }
        //endregion PlaySoundDialog Overrides

        @Override
        protected void onDialogGotClosed() {
            // playback dialog close events first
            super.onDialogGotClosed();
            ManagedLog.d(LOG_TAG, "Play recorded sound dialog got closed");
            // Every close deletes the recording, including the close before recording again. A new
            // recording replaces it.
            deleteSoundRecordingIfOneExists();
        }

        protected void handleUserWantsToRecordAgain() {
            // order is important
            if (super.isSoundPlaying) {
                // The stop command goes out before dismissal. The close hook then finds nothing
                // playing and sends no second stop.
                super.stopSound();
            }
            super.dismissDialog();

            RecordSoundDialog recordSoundDialog = new RecordSoundDialog(super.getSoundWizardInstance(), true);
            // The wizard's current dialog is switched before showing, so stop() dismisses the new
            // dialog rather than this closed one.
            super.getSoundWizardInstance().currentDialog = recordSoundDialog;
            // Set before showDialog, because the about-to-show callback decides on the restart.
            // The service keeps its current test settings, and recording starts right away.
            recordSoundDialog.preventLibraryRestartWhenDialogGetsShown = true;
            recordSoundDialog.showDialog();
        }
    }

    /**
     * Records the user up to 30 s into the test file, then hands over to PlayRecordedSoundDialog
     * on the same node. Recording ends by the Stop button, by a service status event or by the
     * time limit.
     */
    public static class RecordSoundDialog
            extends BasicSoundWizardTestDialog {

        /**
         * 30 s × 1000 = 30000 ms, posted as the time limit when recording is requested.
         */
        public static final long MAXIMUM_RECORDING_TIME_IN_MS = 30 /*seconds*/ * 1000;

        //region Class Members
        //region Basic Components
        private TextView internalDataTextView;
        private Button recordButton;
        private Button stopButton;
        private Button recordAnewButton;
        private LinearLayout recordingGroup;
        //endregion Basic Components

        private boolean directlyStartRecording = false;

        //region Sound Record State
        private boolean isFirstRecording = true;
        private boolean isRecordingActive = false;
        private boolean isStartRecordingRequested = false;
        private boolean isStopRecordingRequested = false;

        /**
         * Set by the one-shot sound-system handler. Until then a start request is held back unless
         * the restart was skipped.
         */
        private boolean isServiceRestartedForCurrentAudioSettings = false;
        /**
         * A start request held back while the service restarts, sent from the one-shot handler
         * once the sound system is initialized.
         */
        private boolean doDirectlyStartRecordingWhenServiceGotRestartedForCurrentAudioSettings = false;
        //endregion Sound Record State
        //endregion Class Members

        public RecordSoundDialog(SoundWizard soundWizardInstance, boolean directlyStartRecording) {
            super(soundWizardInstance);
            this.directlyStartRecording= directlyStartRecording;
            // The node comes from the wizard's current node, which the Record again path leaves
            // unchanged.
            ManagedLog.d(LOG_TAG, "Creating record sound dialog (%s)", super.getNode().toString());
        }

        public RecordSoundDialog(SoundWizard soundWizardInstance) {
            this(soundWizardInstance, false);
        }

        //region SoundWizard.BasicSoundWizardDialog Implementation
        @Override
        protected MessageBoxData getDataForDialog() {

            MessageBoxData messageBoxData = new MessageBoxData();
            messageBoxData.layoutResourceId = R.layout.dialog_sound_wizard_record;
            messageBoxData.titleResourceId = R.string.sound_wizard_record_dialog_title;

            // One-shot handler for sound-system initialization, with no identifier check. It sends
            // a held-back recording request once the sound system is ready.
            ActivityBroadcastReceiver.addCustomIntentHandler(new ActivityBroadcastReceiver.CustomServiceEventHandler() {
                @Override
                public boolean handleServiceEvent(ServiceEventIntent serviceEventIntent) {
                    if (serviceEventIntent.getEventType()
                            == MessagingTypes.EventType.EVENT_SOUND_SYSTEM_WAS_INITIALIZED) {

                        ManagedLog.d(LOG_TAG, "Sound System was initialized");

                        isServiceRestartedForCurrentAudioSettings = true;
                        if (doDirectlyStartRecordingWhenServiceGotRestartedForCurrentAudioSettings) {
                            requestRecording();
                        }
                        ActivityBroadcastReceiver.removeCustomIntentHandler(this);
                    }
                    return false;
                }
            });

            return messageBoxData;
        }
        //endregion SoundWizard.BasicSoundWizardDialog Implementation

        //region DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides
        @Override
        public void onDialogLayoutInflated(AlertDialog dialog, View layout) {
            super.onDialogLayoutInflated(dialog, layout);

            internalDataTextView = (TextView)UserInterface.
                    findSubViewWithAssertion(layout, R.id.TextInternalData);
            recordButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonRecord);
            stopButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonStop);
            recordAnewButton = (Button)UserInterface.
                    findSubViewWithAssertion(layout, R.id.ButtonRecordAnew);
            recordingGroup = (LinearLayout)UserInterface.
                    findSubViewWithAssertion(layout, R.id.GroupRecording);

            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Start recording button activated");
                    startRecording();
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Stop recording button activated");
                    stopRecording(true /*proceedToPlayDialog*/);
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });
            recordAnewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Record anew button activated");
                    startRecording();
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            });

            // setup blink effect for text while recording is running
            View recordingActiveTextView = layout.findViewById(R.id.RecordingActiveText);
            // A 500 ms fade from invisible to visible after 20 ms, reversed and repeated forever,
            // so the text pulses once per second. It runs from inflation on, even while its group
            // is hidden.
            final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(500 /*animationDuration*/);
            fadeInAnimation.setStartOffset(20);
            fadeInAnimation.setRepeatMode(Animation.REVERSE);
            fadeInAnimation.setRepeatCount(Animation.INFINITE);

            recordingActiveTextView.startAnimation(fadeInAnimation);
        }
        //endregion DialogManager.MessageBoxDialogLayoutInflatedCallback Overrides

        //region DialogManager.MessageBoxAboutToGetShownCallback Implementation
        @Override
        public void onMessageBoxAboutToGetShown(AlertDialog dialog) {
            ManagedLog.d(LOG_TAG, "Displaying record sound dialog");
            super.onMessageBoxAboutToGetShown(dialog);

            if (AGEphoneProfile.isDebug()) {
                internalDataTextView.setText(
                        String.format("%s (%s)",
                        super.getNode(),
                        super.getCurrentAudioSettings()));
                internalDataTextView.setVisibility(View.VISIBLE);
            } else {
                internalDataTextView.setVisibility(View.GONE);
            }

            // show disabled start recording button
            ManagedLog.d(LOG_TAG, "Showing disabled record button");
            recordButton.setVisibility(View.VISIBLE);
            // Record starts disabled and is enabled only by this dialog's own start-finished
            // event.
            recordButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            recordAnewButton.setVisibility(View.GONE);
            recordAnewButton.setEnabled(false);
            recordingGroup.setVisibility(View.GONE);

            // Reached on the Record again path. Recording starts before this dialog registers for
            // service events below.
            if (directlyStartRecording) {
                startRecording();
            }

            ActivityBroadcastReceiver.addCustomIntentHandler(this);
        }
        //endregion DialogManager.MessageBoxAboutToGetShownCallback Implementation

        //region ActivityBroadcastReceiver.CustomServiceEventHandler Overrides
        @Override
        public boolean handleServiceEvent(ServiceEventIntent serviceEventIntent) {
            super.handleServiceEvent(serviceEventIntent);

            switch (serviceEventIntent.getEventType()) {
                case EVENT_SIP_MANAGER_START_FINISHED:
                case EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED:
                case EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT:
                    ManagedLog.d(LOG_TAG,
                            "Received service event: %s",
                            serviceEventIntent.getEventType());
            }

            // process only events for this instance
            switch (serviceEventIntent.getEventType()) {
                case EVENT_SIP_MANAGER_START_FINISHED:
                case EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT:
                    if (!super.getDialogIdentifier().equals(serviceEventIntent.getStringExtra(
                            "referenceIdentifier"))) {
                        ManagedLog.i(LOG_TAG, "The event is not intended " +
                                "for this dialog instance, skipping...");
                        return false;
                    }
            }

            switch (serviceEventIntent.getEventType()) {
                case EVENT_SIP_MANAGER_START_FINISHED:
                    ManagedLog.d(LOG_TAG, "Enabling record button");
                    recordButton.setEnabled(true);
                    break;
                case EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT:
                    // On a failed start the time limit is cancelled, both flags are cleared and
                    // the enabled Record button comes back, so the user can try again on the same
                    // dialog.
                    if (serviceEventIntent.getIntExtra("statusCode", 0) != 0) {

                        ErrorManager.handleError(
                            ErrorManager.ErrorEventType.ERROR,
                            LOG_TAG,
                            "Could not start recording!");

                        // recording did not get started
                        getHandlerForPostponedChanges().removeCallbacks(this);
                        isRecordingActive = false;
                        isStartRecordingRequested = false;

                        // show enabled start recording button again
                        recordButton.setVisibility(View.VISIBLE);
                        recordButton.setEnabled(true);
                        stopButton.setVisibility(View.GONE);
                        stopButton.setEnabled(false);
                        recordAnewButton.setVisibility(View.GONE);
                        recordAnewButton.setEnabled(false);
                    }
                    break;
                case EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED:
                    // recording state reported by the service, a stopped recording is handled
                    // the same as if the user clicked the "Stop recording" button
                    Boolean isRecording = null;
                    if (serviceEventIntent.hasExtra("recordingWaveFileStatus")) {
                        isRecording = serviceEventIntent.
                                getBooleanExtra("recordingWaveFileStatus", false);
                    }

                    ManagedLog.i(LOG_TAG, "EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED, isRecording: %s",
                            String.valueOf(isRecording));

                    // true shows the recording view. false ends the recording and moves on to the
                    // playback dialog, as if Stop had been pressed.
                    if (isRecording) {
                        onRecordingStarted();
                    } else {
                        onRecordingStopped(true /*proceedToPlayDialog*/);
                    }
                    break;
            }

            return false;
        }
        //endregion ActivityBroadcastReceiver.CustomServiceEventHandler Overrides

        private void startRecording() {
            ManagedLog.d(LOG_TAG, "Record sound method was called");

            // The guards drop repeated start clicks while a recording runs or a request is in
            // flight.
            if (isRecordingActive) {
                ManagedLog.w(LOG_TAG, "Sound is already being recorded, skipping additional startRecording call");
                return;
            }

            if (isStartRecordingRequested) {
                ManagedLog.i(LOG_TAG, "Start recording is already requested, skipping additional startRecording call");
                return;
            }

            isRecordingActive = true;
            isStartRecordingRequested = true;

            // show disabled start recording button
            ManagedLog.d(LOG_TAG, "Showing disabled record/record anew button");
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            recordButton.setEnabled(false);
            recordAnewButton.setEnabled(false);
            if (isFirstRecording) {
                recordButton.setVisibility(View.VISIBLE);
                recordAnewButton.setVisibility(View.GONE);
            } else {
                recordButton.setVisibility(View.GONE);
                recordAnewButton.setVisibility(View.VISIBLE);
            }

            // When the restart was skipped, no sound-system event will come, so the request goes
            // out immediately.
            if (isServiceRestartedForCurrentAudioSettings || preventLibraryRestartWhenDialogGetsShown) {
                requestRecording();
            } else {
                ManagedLog.d(LOG_TAG, "Service is still restarting, will send record command once the service restart is completed");
                doDirectlyStartRecordingWhenServiceGotRestartedForCurrentAudioSettings = true;
            }
        }

        /**
         * Sends the record command with this dialog's identifier and starts the 30 s limit, with
         * this dialog as the Runnable.
         */
        private void requestRecording() {
            ManagedLog.d(LOG_TAG, "Requesting native sound recording");

            GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundStartRecordingWaveFile(
                    AUDIO_RECORDING_TEST_FILENAME,
                    super.getDialogIdentifier());

            // set up maximum for recording time (e.g. after 30 seconds the recording gets stopped)
            getHandlerForPostponedChanges().postDelayed(this, MAXIMUM_RECORDING_TIME_IN_MS);
        }

        /**
         * Sends the stop command and finishes locally at once without waiting for confirmation.
         * proceedToPlayDialog decides whether the playback dialog follows.
         */
        private void stopRecording(boolean proceedToPlayDialog) {
            ManagedLog.d(LOG_TAG, "Stop sound recording method was called");

            if (!isRecordingActive) {
                ManagedLog.w(LOG_TAG, "Recording is not active, cannot stop");
                return;
            }

            if (isStopRecordingRequested) {
                ManagedLog.i(LOG_TAG, "Stop recording is already requested, skipping additional stopRecording call");
                return;
            }

            isStopRecordingRequested = true;
            // Cancels the time limit, so run() cannot trigger a second stop.
            getHandlerForPostponedChanges().removeCallbacks(this);

            ManagedLog.d(LOG_TAG, "Showing disabled stop button");
            recordButton.setVisibility(View.GONE);
            recordButton.setEnabled(false);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(false);
            recordAnewButton.setVisibility(View.GONE);
            recordAnewButton.setEnabled(false);

            GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundStopRecordingWaveFile(
                    super.getDialogIdentifier());

            // Handled directly after the command. The handler is unregistered in
            // onRecordingStopped, so the service's later status event cannot trigger a second
            // hand-over.
            onRecordingStopped(proceedToPlayDialog /*proceedToPlayDialog*/);
        }

        private void showRecordingView() {
            recordingGroup.setVisibility(View.VISIBLE);
        }

        /**
         * Clears only the pending-start flag, since isRecordingActive was set when recording was
         * requested.
         */
        private void onRecordingStarted() {
            ManagedLog.d(LOG_TAG, "Native sound recording started");

            isStartRecordingRequested = false;

            ManagedLog.d(LOG_TAG, "Showing enabled stop button");
            recordButton.setVisibility(View.GONE);
            recordButton.setEnabled(false);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
            recordAnewButton.setVisibility(View.GONE);
            recordAnewButton.setEnabled(false);

            showRecordingView();
        }

        private void onRecordingStopped(boolean proceedToPlayDialog) {
            ManagedLog.d(LOG_TAG, "Native sound recording stopped");

            isStopRecordingRequested = false;
            isFirstRecording = false;
            isRecordingActive = false;
            // After this, no further events reach this dialog, which matters because the dialog
            // may stay open when proceedToPlayDialog is false.
            ActivityBroadcastReceiver.removeCustomIntentHandler(this);

            if (proceedToPlayDialog) {
                handleUserWantsToProceed();
            }
        }

        private void handleUserWantsToProceed() {
            // order is important
            if (isRecordingActive) {
                stopRecording(false /*proceedToPlayDialog*/);
            }
            super.dismissDialog();

            // open play recorded sound dialog
            PlayRecordedSoundDialog playRecordedSoundDialog = new PlayRecordedSoundDialog(super.getSoundWizardInstance());
            // The play dialog becomes the wizard's current dialog before it is shown, so stop()
            // and the next step act on it.
            super.getSoundWizardInstance().currentDialog = playRecordedSoundDialog;
            // Skips the service restart for playback. The service keeps the settings under test,
            // and playback can start at once.
            playRecordedSoundDialog.preventLibraryRestartWhenDialogGetsShown = true;
            playRecordedSoundDialog.showDialog();
        }

        @Override
        protected void onDialogGotClosed() {
            ManagedLog.d(LOG_TAG,  "Record sound dialog got closed");
            // Closing mid-recording, through Cancel, stop() or an activity change, stops it
            // without opening the playback dialog.
            if (isRecordingActive) {
                stopRecording(false /*proceedToPlayDialog*/);
            }
            ActivityBroadcastReceiver.removeCustomIntentHandler(this);
        }

        //region Runnable Implementation
        /*
            Stops the recording once MAXIMUM_RECORDING_TIME_IN_MS has passed.
         */
        @Override
        public void run() {
            // Reached only if the limit was not cancelled. It stops and proceeds exactly like the
            // Stop button.
            if (isRecordingActive) {
                stopRecording(true /*proceedToPlayDialog*/);
            }
        }
        //endregion Runnable Implementation
    }

    /**
     * Base of every dialog that runs a test. It adds Cancel handling, restarts the service with
     * the current settings when shown, tags commands with a per-dialog identifier, and retries
     * failed restarts.
     */
    public abstract static class BasicSoundWizardTestDialog
            extends BasicSoundWizardDialog
            implements ActivityBroadcastReceiver.CustomServiceEventHandler, Runnable {

        //region Class Members
        private Node node;

        /**
         * Node name, "_" and the creation time in milliseconds, so each dialog instance, including
         * ones for the same node, gets its own tag.
         */
        private String dialogIdentifier;

        /**
         * Bound to the main looper. Subclasses post themselves on it as timers and cancel with
         * removeCallbacks(this).
         */
        private Handler handlerForPostponedChanges = new Handler(Looper.getMainLooper());
        //endregion Class Members

        protected boolean preventLibraryRestartWhenDialogGetsShown = false;

        //region Error handling
        private int restartRetryCount = 0;
        /**
         * Allows at most three restart attempts in all: the first one plus two retries.
         */
        private static final int MAXIMUM_RESTART_RETRY_COUNT = 3;
        //endregion Error handling

        public BasicSoundWizardTestDialog(SoundWizard soundWizardInstance) {
            super(soundWizardInstance);
            // Captured at construction, so the wizard must advance currentNode before creating the
            // dialog.
            node = soundWizardInstance.getCurrentNode();
            dialogIdentifier = getNode().name + "_" + String.valueOf(System.currentTimeMillis());
        }

        //region SoundWizard.BasicSoundWizardDialog Implementation
        @Override
        protected void show(MessageBoxData messageBoxData) {
            messageBoxData.neutralButtonTextResourceId = R.string.cancel;
            // The neutral Cancel button and a cancel by back press both stop without success.
            // stop() then sees a test dialog and restores the original settings.
            messageBoxData.neutralButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSoundWizardInstance().stop(false /*finishWithSuccess*/);
                }
            };
            messageBoxData.onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "SoundWizard canceled");

                    getSoundWizardInstance().stop(false /*finishWithSuccess*/);

                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                }
            };

            super.show(messageBoxData);
        }

        //region DialogManager.MessageBoxAboutToGetShownCallback Implementation
        @Override
        public void onMessageBoxAboutToGetShown(AlertDialog dialog) {
            super.onMessageBoxAboutToGetShown(dialog);

            if (!preventLibraryRestartWhenDialogGetsShown) {
                // Sends the current merged settings tagged with this dialog's identifier. If the
                // service is unavailable, the wizard stops with the internal error box.
                if (!restartServiceWithSpecificAudioSettingOverrides(getCurrentAudioSettings(), getDialogIdentifier())) {
                    ManagedLog.w(LOG_TAG, "Service process is not available, cannot continue to test");
                    getSoundWizardInstance().onInternalError();
                }
            }
        }
        //endregion DialogManager.MessageBoxAboutToGetShownCallback Implementation

        protected void soundWizardStepFinished(TestResult testResult) {
            // The wizard logs the result and opens the next dialog or the final screen.
            getSoundWizardInstance().continueGraphTraversal(testResult);
        }
        //endregion SoundWizard.BasicSoundWizardDialog Implementation

        public Node getNode() {
            return node;
        }

        public AudioSettings getCurrentAudioSettings() {
            // Returns the wizard's live object, not a snapshot, so it reflects every update made
            // so far.
            return super.getSoundWizardInstance().getCurrentAudioSettings();
        }

        public String getDialogIdentifier() {
            return dialogIdentifier;

        }

        protected Handler getHandlerForPostponedChanges() {
            return handlerForPostponedChanges;
        }

        //region ActivityBroadcastReceiver.CustomServiceEventHandler Overrides
        @Override
        public boolean handleServiceEvent(ServiceEventIntent serviceEventIntent) {
            switch (serviceEventIntent.getEventType()) {
                case EVENT_CMD_ON_RESTART_RESULT:
                    String referenceIdentifier = serviceEventIntent.getStringExtra("referenceIdentifier");
                    ManagedLog.d(LOG_TAG,
                            "Received service event: %s (%s)",
                            serviceEventIntent.getEventType(),
                            String.valueOf(referenceIdentifier));

                    // process only events for this instance
                    if (!getDialogIdentifier().equals(serviceEventIntent.getStringExtra(
                            "referenceIdentifier"))) {
                        ManagedLog.i(LOG_TAG, "The event is not intended " +
                                "for this dialog instance, skipping...");
                        return false;
                    }

                    String statusMessage = serviceEventIntent.getStringExtra("statusMessage");
                    ManagedLog.d(LOG_TAG, "status message: %s", String.valueOf(statusMessage));
                    // A missing status code counts as a failure, because only 0 means the restart
                    // worked.
                    int statusCode = serviceEventIntent.getIntExtra("statusCode", -143643 /*dummy value*/);
                    if (statusCode != 0) {
                        ManagedLog.w(LOG_TAG, "service could not get restarted");
                        restartRetryCount++;

                        // retry if needed
                        if (restartRetryCount < MAXIMUM_RESTART_RETRY_COUNT) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ManagedLog.w(LOG_TAG, "Retrying service restart");
                                    // The retry reuses this dialog's identifier, so its result is
                                    // matched by the same check above.
                                    if (!restartServiceWithSpecificAudioSettingOverrides(getCurrentAudioSettings(), getDialogIdentifier())) {
                                        ManagedLog.w(LOG_TAG, "Service process is not available, cannot continue to test");
                                        getSoundWizardInstance().onInternalError();
                                    }
                                }
                            }, 2000 /*delayMillis*/);
                        } else {
                            ManagedLog.w(LOG_TAG, "Tried to restart the service multiple times, " +
                                    "giving up, sound wizard will be closed");
                            getSoundWizardInstance().onInternalError();
                            return false;
                        }
                    }
            }

            return false;
        }
        //endregion ActivityBroadcastReceiver.CustomServiceEventHandler Overrides
    }

    //region User Feedback
    public enum TestResult {

        /**
         * Only GOOD_QUALITY counts as a pass. NO_SOUND and BAD_QUALITY both follow a node's failed
         * branch, and the report keeps which one was chosen.
         */
        NO_SOUND(false /*wasTestSuccessful*/),
        BAD_QUALITY(false /*wasTestSuccessful*/),
        GOOD_QUALITY(true /*wasTestSuccessful*/);

        private boolean wasTestSuccessful;

        TestResult(boolean wasTestSuccessful) {
            this.wasTestSuccessful = wasTestSuccessful;
        }

        public boolean wasTestSuccessful() {
            return wasTestSuccessful;
        }
    }
    //endregion User Feedback

    public interface SoundWizardFlowListener {
        /**
         * Called at the end of each start() that is not refused for an active call. A Java rerun
         * calls it again on the same listener, without the first wizard reporting a stop.
         */
        void onSoundWizardStarted();
        /**
         * Called from stop(), at most once per wizard that still holds the listener.
         * finishWithSuccess is true only when Close or Send is pressed on the success dialog or
         * suggested settings are applied.
         */
        void onSoundWizardStopped(boolean finishWithSuccess);
    }
}
