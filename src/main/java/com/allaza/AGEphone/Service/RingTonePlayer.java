/*
 * Resolves a ringtone reference string to something playable and plays it in a loop on the ring
 * audio stream through a MediaPlayer, broadcasting service events when playback starts or stops.
 * Public play and stop only post work to the main looper, so every change to the shared
 * currentRingtoneInfo happens on the main thread in the order the calls were made. Resolution goes
 * from the string to a Uri, then through RingtoneInfo.createFrom, and falls back to the system
 * default chain when that yields EMPTY. SafeRingtoneManager wraps each RingtoneManager call so
 * that failures become null results instead of exceptions.
 */
package com.allaza.AGEphone.Service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;

import java.io.IOException;
import java.util.Locale;

/**
 * Holds at most one active ringtone at a time, and starting a new one stops the previous one
 * first.
 */
public class RingTonePlayer
{
    private static final String LOG_TAG = "RingTonePlayer";

    /**
     * Never null; it starts as the EMPTY placeholder and is replaced only in playInternal, which
     * keeps the last ringtone that was chosen even when it failed to start.
     */
    private RingtoneInfo currentRingtoneInfo = RingtoneInfo.EMPTY;

    /**
     * Both play and stop post to this main-thread handler, so a stop issued after a play runs
     * after that play.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reads the current ringtone directly, so it reflects only the posted play and stop tasks that
     * have already run.
     */
    public boolean isPlaying()
    {
        return this.currentRingtoneInfo.isPlaying();
    }

    /**
     * Tries up to three sources in order: the default ringtone Uri, the actual user-set default,
     * then any valid ringtone Uri. It moves to the next one only while no Ringtone has been
     * resolved.
     */
    public static RingtoneInfo getDefaultRingtoneInfo()
    {
        Uri ringtoneUri = SafeRingtoneManager.getDefaultUriOrNull(RingtoneManager.TYPE_RINGTONE);
        Ringtone ringtone = null;

        Context context = ApplicationBase.getContext();

        if(context == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No context.");
            return RingtoneInfo.EMPTY;
        }

        // 1. get default ring tone

        if(ringtoneUri != null)
        {
            ringtone = SafeRingtoneManager.getRingtoneOrNull(
                    context, ringtoneUri);
        }
        else
        {
            ManagedLog.d(LOG_TAG, "getDefaultRingtoneInfo() No default ringtone uri.");
        }

        // 2. if ring tone is not found, get actual default ring tone

        if(ringtone == null)
        {
            ManagedLog.d(LOG_TAG, "getDefaultRingtoneInfo() No ringtone found for getDefaultRingtoneUri(), trying alternatives...");

            ringtoneUri = SafeRingtoneManager.getActualDefaultRingtoneUriOrNull(
                    context, RingtoneManager.TYPE_RINGTONE);

            if(ringtoneUri != null)
            {
                ringtone = SafeRingtoneManager.getRingtoneOrNull(context, ringtoneUri);
            }
            else
            {
                ManagedLog.d(LOG_TAG, "getDefaultRingtoneInfo() No actual default ringtone uri.");
            }


            // 3. if ring tone is not found, get valid ringtone

            if(ringtone == null)
            {
                ManagedLog.d(LOG_TAG, "getDefaultRingtoneInfo() No ringtone found for getActualDefaultRingtoneUri(), trying alternatives...");

                ringtoneUri = SafeRingtoneManager.getValidRingtoneUriOrNull(context);

                if(ringtoneUri != null)
                {
                    ringtone = SafeRingtoneManager.getRingtoneOrNull(context, ringtoneUri);
                }
                else
                {
                    ManagedLog.d(LOG_TAG, "getDefaultRingtoneInfo() No valid ringtone uri.");
                }
            }
        }

        // ringtoneUri is reassigned at each step, so when both are non-null the Uri is the one
        // that produced this ringtone.
        if(ringtoneUri != null && ringtone != null)
        {
            // The Ringtone object is used only for its title, and playback is done later by a
            // MediaPlayer on the same Uri.
            return new MediaPlayerRingtone(ringtone.getTitle(context), ringtoneUri);
        }

        ManagedLog.w(LOG_TAG, "getDefaultRingtoneInfo() No default ringtone was found.");
        return RingtoneInfo.EMPTY;
    }

    /**
     * Returns EMPTY only when there is no context or when neither the given string nor the default
     * chain resolves to a ringtone.
     */
    public static RingtoneInfo getRingtoneInfoOrDefault(String uriString)
    {
        ManagedLog.v(LOG_TAG, "getRingtoneInfoOrDefault() uriString = " + uriString);

        if(ApplicationBase.getContext() == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No context.");
            return RingtoneInfo.EMPTY;
        }

        RingtoneInfo result = RingtoneInfo.createFrom(
                getRingtoneUriOrNull(uriString));

        // An identity check is enough here because createFrom returns the single EMPTY instance
        // for every failure.
        if(result == RingtoneInfo.EMPTY)
        {
            ManagedLog.w(LOG_TAG, "getRingtoneInfo() Could not parse ringtone uri. " +
                                        "Will retrieve default ringtone instead.");
            result = getDefaultRingtoneInfo();
        }

        return result;
    }

    public void play(final String uriString)
    {
        ManagedLog.i(LOG_TAG, "play() Uri = " + uriString);

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                playInternal(uriString);
            }
        });
    }

    private void playInternal(String uriString)
    {
        ManagedLog.i(LOG_TAG, "playInternal() Uri = " + uriString);

        // For example, "DefaultRingTone0" gives a null Uri, createFrom gives EMPTY, and the system
        // default is used instead.
        RingtoneInfo nextRingtoneInfo = getRingtoneInfoOrDefault(uriString);

        // Asking again for a ringtone that is already playing leaves it running and sends no
        // second start event. Two EMPTY values have equal Uris but are never playing, so they go
        // on to the next check.
        if(nextRingtoneInfo.getUri().equals(this.currentRingtoneInfo.getUri())
                  && isPlaying())
        {
            ManagedLog.v(LOG_TAG, "playInternal() the requested ringtone is already playing, will skip.");
            return;
        }

        // When nothing resolves, the current ringtone is left exactly as it was, whether playing
        // or stopped.
        if(nextRingtoneInfo == RingtoneInfo.EMPTY)
        {
            ManagedLog.w(LOG_TAG, "playInternal() No next ringtone.");
        }
        else
        {
            // The old player is released and its stop event is broadcast before the new ringtone
            // starts, so listeners see the stop before the play.
            stopInternal();

            // The ringtone is stored before play, so a later stopInternal can release its player
            // even if the start check below fails.
            this.currentRingtoneInfo = nextRingtoneInfo;
            nextRingtoneInfo.play();

            // play reports failure only by leaving no running player, so isPlaying is the only
            // sign that it worked, and no start event is sent without it.
            if(!nextRingtoneInfo.isPlaying())
            {
                ManagedLog.w(LOG_TAG, "playInternal() Ringtone did not start.");
                return;
            }

            Context context = ApplicationBase.getContext();

            if(context != null)
            {
                Intent serviceEventIntent = new ServiceEventIntent(
                        MessagingTypes.EventType.EVENT_SOUND_PLAY_RINGTONE);

                context.sendBroadcast(serviceEventIntent);
            }
            else
            {
                ManagedLog.w(LOG_TAG, "playInternal() No context.");
            }
        }
    }

    public void stop()
    {
        ManagedLog.i(LOG_TAG, "stop()");

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                stopInternal();
            }
        });
    }

    /**
     * Acts only on a ringtone that is playing, so repeated stops send a single stop event.
     */
    private void stopInternal()
    {
        ManagedLog.i(LOG_TAG, "stopInternal()");

        RingtoneInfo current = this.currentRingtoneInfo;

        if(current.isPlaying())
        {
            current.stop();

            Context context = ApplicationBase.getContext();

            if(context != null)
            {
                Intent serviceEventIntent = new ServiceEventIntent(
                        MessagingTypes.EventType.EVENT_SOUND_STOP_RINGTONE);

                context.sendBroadcast(serviceEventIntent);
            }
            else
            {
                ManagedLog.w(LOG_TAG, "playInternal() No context.");
            }
        }
    }

    /**
     * The two literal names map to null on purpose, which makes the caller fall back to the
     * default ringtone. A null or empty string also gives null, and any other string is parsed as
     * is.
     */
    private static Uri getRingtoneUriOrNull(String uriString)
    {
        ManagedLog.v(LOG_TAG, "getRingtoneUriOrNUll() uriString = " + uriString);

        Uri result = null;

        if(TextUtils.equals("DefaultRingTone0", uriString)
                   || TextUtils.equals("DefaultRingTone1", uriString))
        {
            ManagedLog.w(LOG_TAG, "getRingtoneUriOrNUll() uriString was matched "
                                        + "to \"DefaultRingTone0\" or \"DefaultRingTone1\", use default ringtone uri");
        }
        else
        {
            if(TextUtils.isEmpty(uriString))
            {
                ManagedLog.w(LOG_TAG, "getRingtoneUriOrNUll() URI is empty.");
            }
            else
            {
                result = Uri.parse(uriString);
            }

            // Reached with null only from the empty-string branch.
            if(result == null)
            {
                ManagedLog.w(LOG_TAG, "getRingtoneUriOrNUll() Could not parse Uri for RingTone");
            }
        }

        return result;
    }

    /**
     * Pairs a display title with a Uri, and both are kept non-null by the constructor. The
     * package-private play, stop and isPlaying methods are called only by the enclosing player.
     */
    public static abstract class RingtoneInfo
    {
        private final String title;

        private final Uri uri;

        /**
         * A shared no-op placeholder that callers identify by reference; it never plays.
         */
        private static final RingtoneInfo EMPTY = new RingtoneInfo("", Uri.EMPTY)
        {
            @Override
            boolean isPlaying()
            {
                return false;
            }

            @Override
            void play()
            {

            }

            @Override
            void stop()
            {

            }
        };

        /**
         * Private, so only the nested classes of this file can create instances.
         */
        private RingtoneInfo(String title, Uri uri)
        {
            this.title = title == null? "" : title;
            this.uri = uri == null? Uri.EMPTY : uri;

        }

        public String getTitle()
        {
            return title;
        }

        public Uri getUri()
        {
            return uri;
        }

        @Override
        public String toString()
        {
            return String.format(
                    Locale.US,
                    "RingtoneInfo(title = %s, uri = %s)",
                    title, uri.toString());
        }

        public static  RingtoneInfo createFrom(Uri uri)
        {
            if(uri == null || uri.equals(Uri.EMPTY))
            {
                return EMPTY;
            }
            else if("android.resource".equals(uri.getScheme()))
            {
                return new MediaPlayerRingtone(uri.getLastPathSegment(), uri);
            }

            Ringtone ringtone = SafeRingtoneManager.getRingtoneOrNull(
                    ApplicationBase.getContext(), uri);

            if(ringtone != null)
            {
                return new MediaPlayerRingtone(
                        ringtone.getTitle(ApplicationBase.getContext()), uri);
            }

            return EMPTY;
        }

        abstract boolean isPlaying();

        abstract void play();

        abstract void stop();
    }

    /**
     * Owns a MediaPlayer that play creates and stop releases. The field is null whenever nothing
     * is playing or the last start failed.
     */
    public static class MediaPlayerRingtone extends RingtoneInfo
    {
        private MediaPlayer mediaPlayer;

        private MediaPlayerRingtone(String title, Uri uri)
        {
            super(title, uri);
        }

        @Override
        public String toString()
        {
            return String.format(
                    Locale.US,
                    "MediaPlayerRingtone(title = %s, uri = %s)",
                    getTitle(), getUri().toString());
        }

        @Override
        boolean isPlaying()
        {
            return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
        }

        @Override
        void play()
        {
            if (isPlaying())
            {
                ManagedLog.w(LOG_TAG, "Already play ringtone.");
                return;
            }

            // A new player is created for each start, set to loop on the ring stream until it is
            // stopped.
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            this.mediaPlayer.setLooping(true);

            try
            {
                this.mediaPlayer.setDataSource(ApplicationBase.getContext(), getUri());
                // The synchronous prepare must finish before start, as the MediaPlayer state order
                // requires, and it runs on the main thread here.
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
            }
            catch (IOException e)
            {
                ManagedLog.w(LOG_TAG, "Could not play MediaPlayer(uri = %s).\n%s",
                        getUri().toString(), Log.getStackTraceString(e));
                // The failed player is released and cleared so that isPlaying reports false and
                // stop has nothing left to release.
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }

        @Override
        void stop()
        {
            // Clearing the field after release makes a second stop a no-op and keeps a released
            // player from being reused.
            if(this.mediaPlayer != null)
            {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }
    }

    /**
     * Each wrapper catches any exception from its RingtoneManager call, logs the message as a
     * warning and returns null, so callers need only check for null.
     */
    public static class SafeRingtoneManager
    {
        private static final String LOG_TAG = "SafeRintoneManager";

        public static Uri getDefaultUriOrNull(int type)
        {
            Uri result = null;

            try
            {
                result = RingtoneManager.getDefaultUri(type);
            }
            catch (Exception e)
            {
                ManagedLog.w(
                        LOG_TAG, "Error in RingtoneManager.getDefaultUri(): "
                                        + e.getMessage());
            }

            return result;
        }

        public static Uri getActualDefaultRingtoneUriOrNull(Context context, int type)
        {
            Uri result = null;

            try
            {
                result = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            }
            catch (Exception e)
            {
                ManagedLog.w(
                        LOG_TAG, "Error in RingtoneManager.getActualDefaultRingtoneUri(): "
                                         + e.getMessage());
            }

            return result;
        }

        public static Uri getValidRingtoneUriOrNull(Context context)
        {
            Uri result = null;

            try
            {
                result = RingtoneManager.getValidRingtoneUri(context);
            }
            catch (Exception e)
            {
                ManagedLog.w(
                        LOG_TAG, "Error in RingtoneManager.getValidRingtoneUri(): "
                                        + e.getMessage());
            }

            return result;
        }

        public static Ringtone getRingtoneOrNull(Context context, Uri uri)
        {
            Ringtone result = null;

            try
            {
                result = RingtoneManager.getRingtone(context, uri);
            }
            catch (Exception e)
            {
                ManagedLog.w(
                        LOG_TAG, "Error in RingtoneManager.getRingtone(): "
                                         + e.getMessage());
            }

            return result;
        }
    }
}
