/*
 * Wraps an Android AudioRecord for capture requested by native code, with source fallback and
 * self-recovery. initialize tries the requested audio source first, then the other sources in a
 * fixed list, until a recorder reports STATE_INITIALIZED; it then records the static instance used
 * by resetStartedRecording. read forwards to the recorder. The first non-empty read after
 * initialization broadcasts a recording-started event. An empty read calls reset, which tears down
 * and re-initializes the recorder up to RETRY_LIMIT times before broadcasting an error once. The
 * expected order is construct, initialize, startRecording, repeated read, then stop, release and
 * dispose.
 */
package com.allaza.AGEphone.JNI;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.ServiceAudioManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.LinkedList;
import java.util.List;

public class PrioritizedAudioRecord {
    private AudioRecord audioRecord = null;
    private boolean startedRecording = false;
    private boolean reportedError = false;

    private static PrioritizedAudioRecord instance;

    private static final String LOG_TAG = "PrioritizedAudioRecord";

    /**
     * Constructor.
     */
    public PrioritizedAudioRecord() {
        ManagedLog.d(LOG_TAG, "PrioritizedAudioRecord()");

        audioRecord = null;
        startedRecording = false;
        reportedError = false;

        // If the setting cannot be read, the encoding falls back to AudioEncoding.DEFAULT_VALUE;
        // the error is reported and construction continues.
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        SipTypes.AudioEncoding audioEncoding = SipTypes.AudioEncoding.DEFAULT_VALUE;
        try {
            audioEncoding = SipTypes.AudioEncoding.safeValueOf(settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENCODING));
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "%s", e.getMessage());
        }

        // This only seeds the field; initialize overwrites audioFormat with its own argument.
        audioFormat = audioEncoding.toInt();

    }

    public void initialize(int audioSource, int sampleRateInHz, int channelConfig,
            int audioFormat, int bufferSizeInBytes) throws IllegalArgumentException {
        int effectiveAudioSource = audioSource;

        ManagedLog.d(LOG_TAG, "initialize() Initializing...");

        // The fallback order is DEFAULT, MIC, VOICE_CALL, VOICE_COMMUNICATION, with the requested
        // source removed. For example, a request for VOICE_COMMUNICATION tries it first, then
        // DEFAULT, MIC and VOICE_CALL. A source outside this list leaves all four entries in
        // place, giving five attempts.
        List<Integer> audioSourcesForRetrys = new LinkedList<Integer>();
        audioSourcesForRetrys.add(MediaRecorder.AudioSource.DEFAULT);
        audioSourcesForRetrys.add(MediaRecorder.AudioSource.MIC);
        audioSourcesForRetrys.add(MediaRecorder.AudioSource.VOICE_CALL);
        audioSourcesForRetrys.add(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        // The Integer cast selects List.remove(Object); with a plain int, remove(int index) would
        // drop an entry by position instead.
        audioSourcesForRetrys.remove((Integer) effectiveAudioSource);

        this.sampleRateInHz = sampleRateInHz;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.bufferSizeInBytes = bufferSizeInBytes;

        // Each initialize restarts the retry budget; reset saves and restores retryCount around
        // its own call so the count carries over.
        this.retryCount = 0;

        // dispose also clears the static instance, which is set back to this object at the end.
        if (audioRecord != null) {
            ManagedLog.w(LOG_TAG, "initialize() There is already a AudioRecord object! Stopping and releasing...");
            stop();
            release();
            dispose();
        }

        for (;;) {
            ManagedLog.v(LOG_TAG, "initialize() Trying to create AudioRecord object with: " +
                    "(audioSource = " + effectiveAudioSource + ", " +
                    "sampleRateInHz = " + sampleRateInHz + ", " +
                    "channelConfig = " + channelConfig + ", " +
                    "audioFormat = " + audioFormat + ", " +
                    "bufferSizeInBytes = " + bufferSizeInBytes + ")...");
            // A recorder from a failed attempt is released before the next one is created, so at
            // most one native recorder is held.
            if (this.audioRecord != null) {
                this.audioRecord.release();
                this.audioRecord = null;
            }
            try {
                this.audioRecord = new AudioRecord(effectiveAudioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
            } catch (Exception e) {
                ManagedLog.e(LOG_TAG, "Could not create AudioRecord object: " + e.getMessage());
            }

            // State starts at STATE_UNINITIALIZED, so a null recorder or a failing getState
            // counts as not initialized and moves on to the next source.
            int audioRecordState = AudioRecord.STATE_UNINITIALIZED;
            try {
                audioRecordState = audioRecord.getState();
            } catch (Exception e2) {
                ManagedLog.e(LOG_TAG, "Could not retrieve state of AudioRecord object: " + e2.getMessage());
            }

            if (audioRecordState == AudioRecord.STATE_INITIALIZED) {
                ManagedLog.v(LOG_TAG, "AudioRecord object was initialized successfully.");
                break;
            }

            ManagedLog.v(LOG_TAG, "AudioRecord object was NOT initialized successfully, retrying with different audio source...");

            // Leaving here keeps the last recorder even though it is not initialized; reset checks
            // getState before starting it.
            if (audioSourcesForRetrys.size() == 0) {
                ManagedLog.e(LOG_TAG, "No more audio sources left to try, giving up.");
                break;
            } else {
                effectiveAudioSource = audioSourcesForRetrys.get(0);
                audioSourcesForRetrys.remove((Integer) effectiveAudioSource);
            }

        }
        // Stores the source that succeeded, or the last one tried on failure, so reset reuses it.
        this.audioSource = effectiveAudioSource;

        this.startedRecording = false;
        this.reportedError = false;

        if (instance != null) {
            ManagedLog.w(LOG_TAG, "initialize() There is already an instance of PrioritizedAudioRecord! Replacing...");
        }
        // The static instance now points at this object, replacing any earlier one, until dispose
        // clears it.
        instance = this;
        ManagedLog.d(LOG_TAG, "initialize() instance was set to " + instance.hashCode());
    }

    /**
     * Only drops the reference and clears the static instance; the recorder is not released here,
     * so release must come first, as initialize and reset do.
     */
    public void dispose() {
        ManagedLog.d(LOG_TAG, "dispose() ENTER");

        audioRecord = null;

        instance = null;
        ManagedLog.d(LOG_TAG, "dispose() instance was set to null");

        ManagedLog.d(LOG_TAG, "dispose() EXIT");
    }

    public void startRecording() {
        ManagedLog.d(LOG_TAG, "startRecording() ENTER");

        if (audioRecord == null) {
            ManagedLog.e(LOG_TAG, "startRecording() No AudioRecord object.");
            return;
        }

        audioRecord.startRecording();

        ManagedLog.d(LOG_TAG, "startRecording() EXIT");
    }

    /**
     * AudioRecord.stop throws IllegalStateException on an uninitialized recorder; that exception,
     * and any other, is logged and ignored.
     */
    public void stop() {
        ManagedLog.d(LOG_TAG, "stop() ENTER");

        if (audioRecord == null) {
            ManagedLog.e(LOG_TAG, "stop() No AudioRecord object.");
            return;
        }

        try {
            audioRecord.stop();
        } catch (Exception e) {
            ManagedLog.w(LOG_TAG, "stop() Error stopping AudioRecord: " + e.getMessage());
        }

        ManagedLog.d(LOG_TAG, "stop() EXIT");
    }

    public void release() {
        ManagedLog.d(LOG_TAG, "release() ENTER");

        if (audioRecord == null) {
            ManagedLog.e(LOG_TAG, "release() No AudioRecord object.");
            return;
        }

        audioRecord.release();
        // Nulling the field after release sends later calls into the null guards rather than to a
        // released recorder.
        audioRecord = null;

        ManagedLog.d(LOG_TAG, "release() EXIT");
    }

    /**
     * Returns the byte count from AudioRecord.read, or 0 when there is no recorder.
     */
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        int size = 0;
        if (audioRecord == null) {
            ManagedLog.e(LOG_TAG, "read() No AudioRecord object.");
            return 0;
        }

        size = audioRecord.read(audioData, offsetInBytes, sizeInBytes);

        if (size != sizeInBytes) {
            ManagedLog.w(LOG_TAG, "read() Requested size was " + sizeInBytes + ", but could read only " + size);
        }

        // A zero-byte read is handled as a failure and triggers reset; this call still returns 0,
        // even if reset replaces the recorder.
        if (size == 0) {
            ManagedLog.w(LOG_TAG, "read() Read size was 0, trying to reset...");
            reset();
        } else {
            // The started event goes out once per initialize and carries the recorder's audio
            // session id; resetStartedRecording rearms it.
            if (!startedRecording) {
                startedRecording = true;
                try {
                    Intent recordingStartedIntent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING);
                    recordingStartedIntent.putExtra("recorderAudioSessionId", audioRecord.getAudioSessionId());
                    MessagingSystem.sendBroadcastWithReceiverPermission(recordingStartedIntent);
                    ManagedLog.d(LOG_TAG, "read() Broadcast EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING");
                } catch (Exception ex) {
                    ManagedLog.e(LOG_TAG, "read() Could not broadcast EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING intent: " + ex.getMessage());
                }
            }
        }

        return size;
    }

    /**
     * These hold the parameters of the last initialize, which reset reuses to rebuild the
     * recorder; field initializers run before the constructor body, so these defaults are in place
     * first.
     */
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private int sampleRateInHz = SipTypes.SampleRate.DEFAULT_VALUE.toInt();
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * This is computed from the default rate, mono and 16-bit PCM before the constructor sets
     * audioFormat from settings, so it does not reflect the configured encoding until initialize
     * supplies a size.
     */
    private int bufferSizeInBytes = getMinBufferSize(sampleRateInHz, channelConfig, audioFormat) * 2;

    /**
     * Example: starting with retryCount at 0, three zero reads each re-initialize (count 1, 2, 3);
     * the fourth sees 3 >= 3 and broadcasts the error instead. Successful reads do not lower the
     * count.
     */
    private static final int RETRY_LIMIT = 3;
    private int retryCount = 0;

    private void reset() {
        if (retryCount >= RETRY_LIMIT) {
            // reportedError limits the error broadcast to one per initialize.
            if (!reportedError) {
                reportedError = true;

                ManagedLog.d(LOG_TAG, "reset() Retry limit reached. Informing about recording failure.");
                try {
                    MessagingSystem.sendBroadcastWithReceiverPermission(new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_AUDIO_RECORDER_ERROR));
                    ManagedLog.d(LOG_TAG, "reset() Broadcast EVENT_ON_AUDIO_RECORDER_ERROR");
                } catch (Exception ex) {
                    ManagedLog.e(LOG_TAG, "reset() Could not broadcast EVENT_ON_AUDIO_RECORDER_ERROR intent: " + ex.getMessage());
                }
            }

        } else {
            ++retryCount;
            ManagedLog.d(LOG_TAG, "reset() Trying to reset (" + retryCount + ")");

            ManagedLog.d(LOG_TAG, "reset() Cleaning up...");
            stop();
            release();
            dispose();

            ManagedLog.d(LOG_TAG, "reset() Resetting AudioMode...");
            // The audio mode is reset between tearing down the old recorder and creating the new
            // one.
            ServiceAudioManager.resetAudioMode();

            ManagedLog.d(LOG_TAG, "reset() Restarting...");
            // initialize zeroes retryCount, so the count is saved and restored to keep the limit
            // in force.
            int retries = retryCount;
            initialize(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
            retryCount = retries;
            // Recording restarts only if the rebuilt recorder initialized; otherwise the next zero
            // read tries again.
            if (getState() == AudioRecord.STATE_INITIALIZED) {
                startRecording();
            }
        }
    }

    public int getState() {
        if(audioRecord == null) {
            ManagedLog.e(LOG_TAG, "getState() No AudioRecord object.");
            // Without a recorder this returns STATE_UNINITIALIZED.
            return AudioRecord.STATE_UNINITIALIZED;
        } else {
            return audioRecord.getState();
        }
    }
    /**
     * Returns AudioRecord's result unchanged, including its negative error codes for unsupported
     * parameters.
     */
    public static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        return AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    }

    /**
     * Clears the flag on the current instance so that its next non-empty read broadcasts the
     * started event again; does nothing when no instance is set.
     */
    public static void resetStartedRecording() {
        if (instance == null) {
            ManagedLog.w(LOG_TAG, "resetStartedRecording() No instance.");
            return;
        }

        try {
            instance.startedRecording = false;
        } catch (Exception e) {
            ManagedLog.e(LOG_TAG, "resetStartedRecording() Could not get reset startedRecording: " + e.getMessage());
        }
    }

    /**
     * Always returns 0.
     */
    public static float getSoundDuration() {
        return 0.0f;
    }
}
