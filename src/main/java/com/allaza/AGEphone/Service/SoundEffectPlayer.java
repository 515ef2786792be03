/*
 * Builds seven named sound effects from media files and plays or stops them by name. Each effect
 * is kept both in its own field and in a map keyed by the effect's name. initialize must run
 * before play or stop can find any effect, and dispose releases the field references afterwards.
 * Under this object's lock, play suppresses a ProgressTone that comes straight after a
 * RingbackTone. Before starting a state sound, play stops every state sound plus the native ring
 * tone, while event sounds (busy, hangup, knocking) start without stopping anything.
 */
package com.allaza.AGEphone.Service;

import android.content.Context;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.SoundEffect;
import com.allaza.AGEphone.Helper.SoundEffectException;
import com.allaza.AGEphone.JNI.NativeSoundListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Class for controlling all sound effects
 */
public class SoundEffectPlayer {

  private static final String LOG_TAG = SoundEffectPlayer.class.getName();

  private final Context context;

  /**
   * Filled only by initialize and keyed by SoundEffect.getName(). play and stop look effects up
   * here, so an unknown or not-yet-loaded name makes them return false. Both hold-music entries
   * use the same file but are separate objects under different names.
   */
  private Map<String, SoundEffect> nameToSoundEffectMap = new HashMap<String, SoundEffect>();

  private SoundEffect effectHangupTone = null;
  private SoundEffect effectProgressTone = null;
  private SoundEffect effectRingbackTone = null;
  private SoundEffect effectBusyTone = null;
  private SoundEffect effectLocalHoldMusic = null;
  private SoundEffect effectRemoteHoldMusic = null;
  private SoundEffect effectKnocking = null;

  /**
   * Name passed to the most recent play call, recorded even when that call skips playback. It
   * starts empty, so a first ProgressTone is always played.
   */
  private String nameOfLastPlayedSoundEffect = "";


  public SoundEffectPlayer(Context context) {
    Objects.requireNonNull(context);

    this.context = context;

    this.nameOfLastPlayedSoundEffect = "";
  }

  public void initialize() {
    // The puts below run only after all seven constructions succeed. One SoundEffectException
    // therefore leaves the map empty, while fields built before the failure stay set and are still
    // released by dispose.
    try {
      effectBusyTone = new SoundEffect(this.context,
                                       "BusyTone",
                                       "busy_tone.wav.mp3",
                                       SoundEffect.StreamType.VOICE,
                                       SoundEffect.SoundEffectType.EVENT_SOUND);
      effectHangupTone = new SoundEffect(this.context,
                                         "HangupTone",
                                         "hangup_tone.wav.mp3",
                                         SoundEffect.StreamType.VOICE,
                                         SoundEffect.SoundEffectType.EVENT_SOUND);
      effectProgressTone = new SoundEffect(this.context,
                                           "ProgressTone",
                                           "progress_tone.wav.mp3",
                                           SoundEffect.StreamType.VOICE,
                                           SoundEffect.SoundEffectType.STATE_SOUND);
      effectRingbackTone = new SoundEffect(this.context,
                                           "RingbackTone",
                                           "ringback_tone.wav.mp3",
                                           SoundEffect.StreamType.VOICE,
                                           SoundEffect.SoundEffectType.STATE_SOUND);
      effectLocalHoldMusic = new SoundEffect(this.context,
                                             "LocalHoldMusic",
                                             "hold_music.wav.mp3",
                                             SoundEffect.StreamType.VOICE,
                                             SoundEffect.SoundEffectType.STATE_SOUND);
      effectRemoteHoldMusic = new SoundEffect(this.context,
                                              "RemoteHoldMusic",
                                              "hold_music.wav.mp3",
                                              SoundEffect.StreamType.VOICE,
                                              SoundEffect.SoundEffectType.STATE_SOUND);
      effectKnocking = new SoundEffect(this.context,
                                       "Knocking",
                                       "knocking.wav.mp3",
                                       SoundEffect.StreamType.VOICE,
                                       SoundEffect.SoundEffectType.EVENT_SOUND);

      nameToSoundEffectMap.put(effectBusyTone.getName(), effectBusyTone);
      nameToSoundEffectMap.put(effectHangupTone.getName(), effectHangupTone);
      nameToSoundEffectMap.put(effectProgressTone.getName(), effectProgressTone);
      nameToSoundEffectMap.put(effectRingbackTone.getName(), effectRingbackTone);
      nameToSoundEffectMap.put(effectLocalHoldMusic.getName(), effectLocalHoldMusic);
      nameToSoundEffectMap.put(effectRemoteHoldMusic.getName(), effectRemoteHoldMusic);
      nameToSoundEffectMap.put(effectKnocking.getName(), effectKnocking);
    }
    catch (SoundEffectException ex) {
      ex.printStackTrace();
    }
  }

  public void dispose() {
    // Each effect is released once and its field nulled, so calling dispose again does nothing
    // further and a later playHangupSound only logs.
    if (effectHangupTone != null) {
      effectHangupTone.dispose();
      effectHangupTone = null;
    }

    if (effectProgressTone != null) {
      effectProgressTone.dispose();
      effectProgressTone = null;
    }

    if (effectRingbackTone != null) {
      effectRingbackTone.dispose();
      effectRingbackTone = null;
    }

    if (effectBusyTone != null) {
      effectBusyTone.dispose();
      effectBusyTone = null;
    }

    if (effectLocalHoldMusic != null) {
      effectLocalHoldMusic.dispose();
      effectLocalHoldMusic = null;
    }

    if (effectRemoteHoldMusic != null) {
      effectRemoteHoldMusic.dispose();
      effectRemoteHoldMusic = null;
    }

    if (effectKnocking != null) {
      effectKnocking.dispose();
      effectKnocking = null;
    }
  }

  /**
   * Plays the hangup tone once through its field rather than the map, so it neither stops state
   * sounds nor updates the last-played name used by play.
   */
  public void playHangupSound() {
    if (effectHangupTone == null) {
      ManagedLog.v(LOG_TAG, "HangupTone is null");
    }
    else {
      try {
        effectHangupTone.play(false);
      }
      catch (SoundEffectException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Returns false when the name is not in the map or the effect fails to start, and true when it
   * starts or is deliberately skipped. Example: play("RingbackTone", true) then
   * play("ProgressTone", false) returns true without sound, while a second ProgressTone call right
   * after is played because the last name is now ProgressTone.
   */
  public boolean play(String soundEffectName, boolean loop) {
    final SoundEffect soundEffect = nameToSoundEffectMap.get(soundEffectName);

    final String methodName = "play(" + soundEffectName + ", " + loop + ")";
    ManagedLog.v(LOG_TAG, methodName);

    if (soundEffect == null) {
      ManagedLog.v(LOG_TAG, "play() SoundEffect " + soundEffectName + " not in list");
      return false;
    }

    // The lock keeps the last-name check, its update and the stopping of state sounds together
    // when play is called from several threads; stop runs without it.
    synchronized (this) {
      // A ProgressTone directly following a RingbackTone is not played
      final boolean skipPlayingIfAfterRingback =
          soundEffectName.compareTo("ProgressTone") == 0 &&
          nameOfLastPlayedSoundEffect.compareTo("RingbackTone") == 0;

      // Updated before the skip test returns, so a skipped ProgressTone still becomes the last
      // played name.
      nameOfLastPlayedSoundEffect = soundEffectName;

      if (skipPlayingIfAfterRingback) {
        ManagedLog.v(LOG_TAG, "play() Received ProgressTone after RingbackTone. Will skip playing.");
        return true;
      }

      // If a state sound should be played, stop previous state sounds
      if (soundEffect.getSoundEffectType() == SoundEffect.SoundEffectType.STATE_SOUND) {
        // All four state effects are stopped here, including the requested one, which is then
        // started again by the call below.
        stopAllStateSounds();
      }

      try {
        soundEffect.play(loop);
        return true;
      }
      catch (SoundEffectException ex) {
        ManagedLog.w(LOG_TAG, "play() Error playing SoundEffect " + soundEffectName);
        ex.printStackTrace();
        return false;
      }
    }
  }

  /**
   * Returns false only for an unknown name; a failure inside SoundEffect.stop is logged and still
   * reports true. Unlike play, this runs without the object's lock.
   */
  public boolean stop(String soundEffectName) {
    final SoundEffect soundEffect = nameToSoundEffectMap.get(soundEffectName);
    if (soundEffect == null) {
      ManagedLog.w(LOG_TAG, "stop() SoundEffect " + soundEffectName + " not in list");
      return false;
    }

    try {
      soundEffect.stop();
    }
    catch (SoundEffectException ex) {
      ManagedLog.w(LOG_TAG, "stop() Error stopping SoundEffect " + soundEffectName);
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * Stops all state sound effects which are currently played (for example: hold music or ringtones)
   */
  private void stopAllStateSounds() {
    ManagedLog.i(LOG_TAG, "stopAllStateSounds()");
    // The native ring tone is stopped on every call, even when no state effect is loaded.
    NativeSoundListener.onStopRingTone();
    // Each effect is stopped in its own try block, so an exception from one does not keep the
    // remaining ones playing.
    try {
      if (effectProgressTone != null) {
        effectProgressTone.stop();
      }
    }
    catch (SoundEffectException ex) {
      ManagedLog.w(LOG_TAG, "stopAllStateSounds() Error stopping " + effectProgressTone.getName());
      ex.printStackTrace();
    }
    try {
      if (effectRingbackTone != null) {
        effectRingbackTone.stop();
      }
    }
    catch (SoundEffectException ex) {
      ManagedLog.w(LOG_TAG, "stopAllStateSounds() Error stopping " + effectRingbackTone.getName());
      ex.printStackTrace();
    }
    try {
      if (effectLocalHoldMusic != null) {
        effectLocalHoldMusic.stop();
      }
    }
    catch (SoundEffectException ex) {
      ManagedLog.w(LOG_TAG, "stopAllStateSounds() Error stopping " + effectLocalHoldMusic.getName());
      ex.printStackTrace();
    }
    try {
      if (effectRemoteHoldMusic != null) {
        effectRemoteHoldMusic.stop();
      }
    }
    catch (SoundEffectException ex) {
      ManagedLog.w(LOG_TAG, "stopAllStateSounds() Error stopping " + effectRemoteHoldMusic.getName());
      ex.printStackTrace();
    }
  }
}
