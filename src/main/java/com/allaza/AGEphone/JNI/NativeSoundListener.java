/*
 * Bridges native sound requests to the Java side: ringtone playback, state and event sound
 * effects, and speaker routing. All callbacks share two static players. initialize creates each
 * player only if it is absent, and dispose stops and clears them, so initialize must run before
 * any ringtone callback. Routing calls convert between native integers and SipTypes.SpeakerRoute
 * and delegate to ServiceAudioManager. Ringtone start and stop also switch the audio manager mode.
 * Every native callback is wrapped in InteractionMonitoring entry and exit calls.
 */
package com.allaza.AGEphone.JNI;

import android.media.AudioManager;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Service.ServiceAudioManager;
import com.allaza.AGEphone.Service.SoundEffectPlayer;

public class NativeSoundListener {

    private static final String LOG_TAG = "NativeSoundListener";
    /**
     * Null until initialize and again after dispose; the sound effect callbacks check for this and
     * do nothing when it is null.
     */
    private static SoundEffectPlayer soundEffectPlayer;
    /**
     * The ringtone callbacks use this directly, so they require that initialize has run and
     * dispose has not yet run.
     */
    private static RingTonePlayer ringTonePlayer;

    /**
     * Repeated calls are harmless: existing players are kept, so a second call neither recreates
     * nor reinitializes them.
     */
    public static void initialize() {
        if (soundEffectPlayer == null) {
          soundEffectPlayer = new SoundEffectPlayer(ApplicationBase.getContext());
          soundEffectPlayer.initialize();
        }

        if (ringTonePlayer == null) {
          ringTonePlayer = new RingTonePlayer();
        }
    }

    /**
     * Clearing the fields lets a later initialize build fresh players.
     */
    public static void dispose() {
        if (soundEffectPlayer != null) {
          soundEffectPlayer.dispose();
          soundEffectPlayer = null;
        }

        if (ringTonePlayer != null) {
          ringTonePlayer.stop();
          ringTonePlayer = null;
        }
    }


    public static boolean isPlayingRingtone() {
        return ringTonePlayer.isPlaying();
    }

    public static int onGetCurrentSpeakerRoute() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onGetCurrentSpeakerRoute()");
        SipTypes.SpeakerRoute currentRoute = ServiceAudioManager.getCurrentSpeakerRoute();
        // The enum is converted back to its native integer form with toInt before returning.
        int result = currentRoute.toInt();
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
        return result;
    }

    public static void onChangeSpeakerRoute(int speakerRouteInt) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onChangeSpeakerRoute(" + speakerRouteInt + ")");
        SipTypes.SpeakerRoute speakerRoute = SipTypes.SpeakerRoute.fromInt(speakerRouteInt);
        ServiceAudioManager.onChangeSpeakerRoute(speakerRoute);
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }

    public static void onPlayRingTone(String ringToneUri) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onPlayRingTone(" + ringToneUri + ")");
        // The mode is set before play, so the ringtone plays under MODE_RINGTONE; onStopRingTone
        // only undoes this while the mode is still MODE_RINGTONE.
        ServiceAudioManager.setAudioMode(AudioManager.MODE_RINGTONE);
        ringTonePlayer.play(ringToneUri);
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }

    public static void onStopRingTone() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onStopRingTone()");
        ringTonePlayer.stop();

        // Normal mode is restored only when the mode is still the one set by onPlayRingTone and
        // the call environment is UNPREPARED; in any other call environment state, the current
        // mode is left as it is.
        if (ServiceAudioManager.getAudioManagerMode() == AudioManager.MODE_RINGTONE
            && ServiceAudioManager.getCallEnvironmentStatus() == ServiceAudioManager.CallEnvironmentStatus.UNPREPARED) {
            ManagedLog.dTagged(LOG_TAG, "AUDIO_MONITORING", "Resetting audio manager mode after playing ringtone");
            ServiceAudioManager.setAudioMode(SipTypes.AudioManagerMode.MODE_NORMAL);
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }

    public static void onPlayStateSoundEffect(String stateSoundUri) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onPlayStateSoundEffect(" + stateSoundUri + ")");
        if (soundEffectPlayer != null) {
            // State sounds pass true as the second play argument and event sounds pass false; only
            // state sounds have a matching stop by URI.
            soundEffectPlayer.play(stateSoundUri, true);
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }

    public static void onStopStateSoundEffect(String stateSoundUri) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onStopStateSoundEffect(" + stateSoundUri + ")");
        if (soundEffectPlayer != null) {
            soundEffectPlayer.stop(stateSoundUri);
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }

    public static void onPlayEventSoundEffect(String eventSoundUri) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onPlayEventSoundEffect(" + eventSoundUri + ")");
        if (soundEffectPlayer != null) {
            soundEffectPlayer.play(eventSoundUri, false);
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }
}
