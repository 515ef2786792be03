/*
 * Thin wrapper over an Android AudioTrack for playback driven by native code. initialize builds
 * the track from the given stream type and format and lets constructor exceptions reach the
 * caller. play, stop, flush, release and write forward directly with no null checks, so they may
 * only be called between initialize and dispose.
 */
package com.allaza.AGEphone.JNI;

import android.media.AudioTrack;

import com.allaza.AGEphone.Helper.ManagedLog;

public class PrioritizedAudioTrack {
    private AudioTrack audioTrack = null;

    private static final String LOG_TAG = "PrioritizedAudioTrack";

    /**
     * Constructor.
     */
    public PrioritizedAudioTrack() {
        audioTrack = null;
    }

    public void initialize(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode)
            throws IllegalArgumentException {
        this.audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);

        ManagedLog.v(LOG_TAG, "streamType = " + streamType + ", sampleRateInHz = " + sampleRateInHz + ", channelConfig = " + channelConfig
                + ", audioFormat = " + audioFormat + ", bufferSizeInBytes = " + bufferSizeInBytes + ", mode = " + mode);
    }

    public void dispose() {
        ManagedLog.d(LOG_TAG, "dispose() ENTER");

        // Only drops the reference; release must be called first to free the track.
        this.audioTrack = null;

        ManagedLog.d(LOG_TAG, "dispose() EXIT");
    }

    public void play() {
        ManagedLog.d(LOG_TAG, "play() ENTER");

        audioTrack.play();

        ManagedLog.d(LOG_TAG, "play() EXIT");
    }

    public void stop() {
        ManagedLog.d(LOG_TAG, "stop() ENTER");

        audioTrack.stop();

        ManagedLog.d(LOG_TAG, "stop() EXIT");
    }

    public void flush() {
        audioTrack.flush();
    }

    public void release() {
        ManagedLog.d(LOG_TAG, "release() ENTER");

        // The field keeps the released track until dispose clears it.
        audioTrack.release();

        ManagedLog.d(LOG_TAG, "release() EXIT");
    }

    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Returns the result of AudioTrack.write: the bytes written, or a negative error code.
        return audioTrack.write(audioData, offsetInBytes, sizeInBytes);
    }

    public static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        return AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    }
}
