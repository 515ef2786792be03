/*
 * Wraps one Android MediaPlayer that plays a named tone or ringtone loaded from a raw resource, a
 * file or an app asset. Each constructor stores one source and calls initialize, which picks the
 * source, builds the player, routes it to the chosen Android audio stream at the volume
 * ServiceAudioManager reports as that stream's maximum, and prepares it synchronously. play starts
 * the prepared player; if start throws, it disposes and rebuilds the player and tries again. stop
 * halts the player, prepares it again and rewinds it so the next play works. The end of playback,
 * whether by stop or by the player's completion callback, is reported to the single registered
 * stopped listener.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.allaza.AGEphone.Service.ServiceAudioManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

public class SoundEffect implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener
{
	public static final String NAME_RINGBACK_TONE = "RingbackTone";
	public static final String NAME_BUSY_TONE = "BusyTone";
	public static final String NAME_PROGRESS_TONE = "ProgressTone";
	public static final String NAME_HANGUP_TONE = "HangupTone";
	public static final String NAME_KNOCKING = "Knocking";

	public static final String NAME_LOCAL_HOLD_MUSIC =  "LocalHoldMusic" ;
	public static final String NAME_REMOTE_HOLD_MUSIC =  "RemoteHoldMusic" ;

	public static final String NAME_DEFAULT_RINGTONE_0 = "DefaultRingTone0";
	public static final String NAME_DEFAULT_RINGTONE_1 = "DefaultRingTone1";
	public static final String NAME_DEFAULT_RINGTONE_2 = "DefaultRingTone2";
	public static final String NAME_DEFAULT_RINGTONE_3 = "DefaultRingTone3";
	public static final String NAME_DEFAULT_RINGTONE_4 = "DefaultRingTone4";
	public static final String NAME_DEFAULT_RINGTONE_5 = "DefaultRingTone5";

	private static final int INVALID_RESOURCE_ID = -1;
	/**
	 * Number of rebuild-and-retry rounds after a failed start; with 3, start is attempted up to
	 * four times before giving up.
	 */
	private static final int RETRY_COUNT = 3;

	public static final int PLAY_ENDLESS = 0;

	public enum StreamType
	{
		MUSIC,
		RINGTONE,
		VOICE,
		DTMF,
		NOTIFICATION,
		ALARM,
		SYSTEM
	}

	/**
	 * Only stored and handed back through getSoundEffectType; nothing in this class behaves
	 * differently by type.
	 */
	public enum SoundEffectType
	{
		STATE_SOUND,
		EVENT_SOUND,
	}

	/**
	 * Inverse of streamTypeToInt: 0 to 6 map to the enum constants in declaration order, and any
	 * other value, such as 7 or -1, logs a warning and yields MUSIC.
	 */
	@SuppressWarnings("unused")
	public static StreamType streamTypeFromInt(int value)
	{
		StreamType streamType = StreamType.MUSIC;

		switch (value)
		{
			case 0:
				streamType = StreamType.MUSIC;
				break;
			case 1:
				streamType = StreamType.RINGTONE;
				break;
			case 2:
				streamType = StreamType.VOICE;
				break;
			case 3:
				streamType = StreamType.DTMF;
				break;
			case 4:
				streamType = StreamType.NOTIFICATION;
				break;
			case 5:
				streamType = StreamType.ALARM;
				break;
			case 6:
				streamType = StreamType.SYSTEM;
				break;
			default:
				ManagedLog.w(LOG_TAG, "streamTypeFromInt() Invalid value, using default route");
				break;
		}

		return streamType;
	}

	/**
	 * Gives the numeric code read back by streamTypeFromInt, so a round trip returns the same
	 * constant; a null argument throws NullPointerException at the switch.
	 */
	public static int streamTypeToInt(StreamType streamType)
	{
		int value = 0;

		switch (streamType)
		{
			case MUSIC:
				value = 0;
				break;
			case RINGTONE:
				value = 1;
				break;
			case VOICE:
				value = 2;
				break;
			case DTMF:
				value = 3;
				break;
			case NOTIFICATION:
				value = 4;
				break;
			case ALARM:
				value = 5;
				break;
			case SYSTEM:
				value = 6;
				break;
			default:
				// nothing to do
				break;
		}

		return value;
	}

	/**
	 * Maps each stream type to the matching AudioManager stream constant; initialize passes the
	 * result both to the volume lookup and to setAudioStreamType.
	 */
	public static int streamTypeToAndroidType(SoundEffect.StreamType streamType)
	{
		int value = 0;

		switch (streamType)
		{
			case MUSIC:
				value = AudioManager.STREAM_MUSIC;
				break;
			case RINGTONE:
				value = AudioManager.STREAM_RING;
				break;
			case VOICE:
				value = AudioManager.STREAM_VOICE_CALL;
				break;
			case DTMF:
				value = AudioManager.STREAM_DTMF;
				break;
			case NOTIFICATION:
				value = AudioManager.STREAM_NOTIFICATION;
				break;
			case ALARM:
				value = AudioManager.STREAM_ALARM;
				break;
			case SYSTEM:
				value = AudioManager.STREAM_SYSTEM;
				break;
			default:
				// nothing to do
				break;
		}

		return value;
	}

	/**
	 * Turns a MediaPlayer info code into a readable name for onInfo's log line; codes not listed
	 * come back as text holding the raw number.
	 */
	@SuppressWarnings("unused")
	static String mediaInfoToString(int info)
	{
		switch (info)
		{
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				return MEDIA_INFO_UNKNOWN_STRING;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				return MEDIA_INFO_VIDEO_TRACK_LAGGING_STRING;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				return MEDIA_INFO_BUFFERING_START_STRING;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				return MEDIA_INFO_BUFFERING_END_STRING;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				return MEDIA_INFO_BAD_INTERLEAVING_STRING;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				return MEDIA_INFO_NOT_SEEKABLE_STRING;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				return MEDIA_INFO_METADATA_UPDATE_STRING;
			default:
				return "Unknown MediaInfo (" + info + ")";
		}
	}

	// private static members
	private static final String LOG_TAG = SoundEffect.class.getName();

	private static final String MEDIA_INFO_UNKNOWN_STRING = "MEDIA_INFO_UNKNOWN";
	private static final String MEDIA_INFO_VIDEO_TRACK_LAGGING_STRING = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
	private static final String MEDIA_INFO_BUFFERING_START_STRING = "MEDIA_INFO_BUFFERING_START";
	private static final String MEDIA_INFO_BUFFERING_END_STRING = "MEDIA_INFO_BUFFERING_END";
	private static final String MEDIA_INFO_BAD_INTERLEAVING_STRING = "MEDIA_INFO_BAD_INTERLEAVING";
	private static final String MEDIA_INFO_NOT_SEEKABLE_STRING = "MEDIA_INFO_NOT_SEEKABLE";
	private static final String MEDIA_INFO_METADATA_UPDATE_STRING = "MEDIA_INFO_METADATA_UPDATE";

	private static final int MEDIA_INFO_BUFFERING_START = 701;
	private static final int MEDIA_INFO_BUFFERING_END = 702;

	// private members
	private final Context context;
	/**
	 * Only one source is meaningful per instance: resourceId is INVALID_RESOURCE_ID unless built
	 * from a resource, file is null unless built from a file, and asset is empty unless built from
	 * an asset name.
	 */
	private final String name;
	private final String asset;
	private final int resourceId;
	private final File file;
	private final StreamType streamType;
	private final SoundEffectType soundEffectType;

	/**
	 * Created by the load methods, replaced on each initialize and set to null by dispose, which
	 * is why most methods check it for null first.
	 */
	private MediaPlayer mediaPlayer = null;

	// interface
	public interface OnSoundEffectPlaybackStoppedListener
	{
		public void onPlaybackStopped();
	}

	/**
	 * Called by stop after its stop sequence and by onCompletion; only one listener is kept, so
	 * setting a new one replaces the old.
	 */
	private OnSoundEffectPlaybackStoppedListener listener = null;

	/**
	 * Resource constructor: context must be non-null, and loading happens immediately, so a bad
	 * resource id surfaces here as an exception.
	 */
	public SoundEffect(Context context, String name, int resourceId, StreamType streamType, SoundEffectType soundEffectType)
		throws SoundEffectException
	{
		Objects.requireNonNull(context);

		this.context = context;

		this.name = name;
		this.asset = "";
		this.resourceId = resourceId;

		this.streamType = streamType;
		this.soundEffectType = soundEffectType;

		this.file = null;

		listener = null;

		initialize();
	}

	/**
	 * File constructor; any failure while opening the file or handing it to the player becomes a
	 * SoundEffectException after the half-built player is released.
	 */
	public SoundEffect(Context context, String name, File file, StreamType streamType, SoundEffectType soundEffectType)
		throws SoundEffectException
	{
		this.context = context;

		this.name = name;
		this.asset = "";
		this.resourceId = INVALID_RESOURCE_ID;

		this.file = file;

		this.streamType = streamType;
		this.soundEffectType = soundEffectType;

		listener = null;

		initialize();
	}

	/**
	 * Asset constructor; rejects a null context, name or asset name before anything is stored.
	 */
	public SoundEffect(Context context, String name, String asset, StreamType streamType, SoundEffectType soundEffectType)
		throws SoundEffectException
	{
		if (context == null || name == null || asset == null)
		{
			throw new NullPointerException();
		}

		this.context = context;

		this.name = name;
		this.asset = asset;
		this.resourceId = INVALID_RESOURCE_ID;

		this.streamType = streamType;
		this.soundEffectType = soundEffectType;

		this.file = null;

		listener = null;

		initialize();
	}

	/**
	 * Releases any previous player first so that recover can call this repeatedly without leaving
	 * old players alive, then chooses the source in a fixed order: a valid resource id, then a
	 * file, then an asset name.
	 */
	private void initialize() throws SoundEffectException
	{
		dispose();

		ManagedLog.v(LOG_TAG, "initialize() Initializing SoundEffect " + name);

		int androidStreamType = streamTypeToAndroidType(streamType);

		if (resourceId != INVALID_RESOURCE_ID)
		{
			ManagedLog.v(LOG_TAG, "initialize() Loading SoundEffect " + name + " from resources.");
			loadFromResources();
		}
		else if (file != null)
		{
			// Every exception here, not only IOException, is turned into SoundEffectException, and
			// the partly built player is released first.
			try
			{
				loadFromFile();
			}
			catch (Exception e)
			{
				ManagedLog.d(LOG_TAG, "initialize() Cound not load SoundEffect " + name + " from file.");
				e.printStackTrace();
				dispose();
				throw new SoundEffectException();
			}
		}
		else if (asset != null)
		{
			ManagedLog.v(LOG_TAG, "initialize() Loading SoundEffect " + name + " from assets.");

			try
			{
				loadFromAssets();
			}
			catch (IOException e)
			{
				ManagedLog.e(LOG_TAG, "initialize() Could not load SoundEffect " + name + " from assets.");
				e.printStackTrace();
				throw new SoundEffectException();
			}
		}
		else
		{
			ManagedLog.e(LOG_TAG, "initialize() SoundEffect " + name + " is neither a valid resource nor an asset.");
			throw new SoundEffectException();
		}

		// Adjust the volume for the audio stream type we're going to play.
		float maxVolume = ServiceAudioManager.getMaxVolume(androidStreamType);

		// set listener
		mediaPlayer.setOnErrorListener(this);
		// All callbacks are routed to this object; only completion does more than log.
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);

		// Stream type and volume are set before prepare, because MediaPlayer accepts the stream
		// type only before it is prepared.
		mediaPlayer.setAudioStreamType(androidStreamType);
		mediaPlayer.setVolume(maxVolume, maxVolume);

		try
		{
			// prepare blocks until the source is ready; failures are only logged, leaving an
			// unprepared player that play may later have to rebuild.
			mediaPlayer.prepare();
		}
		catch (IllegalStateException e)
		{
			ManagedLog.w(LOG_TAG, "initialize() Could not prepare SoundEffect " + name);
		}
		catch (IOException e)
		{
			ManagedLog.w(LOG_TAG, "initialize() Could not prepare SoundEffect " + name);
			e.printStackTrace();
		}
	}

	public void setOnSoundEffectPlaybackStoppedListener(OnSoundEffectPlaybackStoppedListener listener)
	{
		this.listener = listener;
	}

	private void loadFromResources()
	{
		AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(resourceId);

		loadFromAssetFileDescriptor(assetFileDescriptor);
	}

	private void loadFromAssets() throws IOException
	{
		AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(asset);

		loadFromAssetFileDescriptor(assetFileDescriptor);
	}

	/**
	 * Hands the open stream's descriptor to a new player, then closes the stream in finally; the
	 * player keeps its own reference, so closing here does not stop playback. Errors go back to
	 * initialize.
	 */
	private void loadFromFile() throws IOException
	{
		ManagedLog.d(LOG_TAG, "loadFromfile() file path: %s", file.getPath());
		FileInputStream fin = new FileInputStream(file);
		try
		{
			mediaPlayer = new MediaPlayer();

			mediaPlayer.reset();
			mediaPlayer.setDataSource(fin.getFD());
		}
		finally
		{
			fin.close();
		}
	}

	/**
	 * Passes the start offset and length along with the descriptor, because a resource or asset
	 * can sit inside a larger packed file. The descriptor is closed in finally on success and
	 * failure alike, and a null descriptor throws before any player is made.
	 */
	private void loadFromAssetFileDescriptor(AssetFileDescriptor assetFileDescriptor) throws NullPointerException, SoundEffectException
	{
		Objects.requireNonNull(assetFileDescriptor);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();

		try
		{
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
		}
		catch (IllegalArgumentException e)
		{
			ManagedLog.w(LOG_TAG, "loadFromAssetFileDescriptor() Could not setDataSource() for " + name);
			dispose();
			throw new SoundEffectException();
		}
		catch (IllegalStateException e)
		{
			ManagedLog.w(LOG_TAG, "loadFromAssetFileDescriptor() Could not setDataSource() for " + name);
			dispose();
			throw new SoundEffectException();
		}
		catch (IOException e)
		{
			ManagedLog.w(LOG_TAG, "loadFromAssetFileDescriptor() Could not setDataSource() for " + name);
			dispose();
			throw new SoundEffectException();
		}
		finally
		{
			try
			{
				// close file descriptor
				assetFileDescriptor.close();
			}
			catch (IOException e)
			{
				ManagedLog.w(LOG_TAG, "loadFromAssetFileDescriptor() Could not cloase file descriptor for " + name);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Can be called any number of times: release runs only while a player exists, and clearing the
	 * field lets later null checks see the disposed state.
	 */
	public void dispose()
	{
		if (mediaPlayer != null)
		{
			ManagedLog.v(LOG_TAG, "dispose() Disposing SoundEffect " + name);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * loop is applied with setLooping before each start attempt.
	 */
	public void play(boolean loop) throws SoundEffectException
	{
		// retry maximum three times
		playAndRetry(loop, RETRY_COUNT);
	}

	/**
	 * Attempts are bounded through recursion with recoverAndPlay: retryCount 3 fails to 2,
	 * rebuild, retry; then 1; then 0; a fourth failure reaches the limit and is only logged. A
	 * missing player plays nothing and throws nothing, but a rebuild failure in recover throws
	 * SoundEffectException to play's caller.
	 */
	private void playAndRetry(boolean loop, int retryCount)
	{
		if ( mediaPlayer == null)
		{
			ManagedLog.e(LOG_TAG, "playAndRetry() no MediaPlayer for " + name );
		}
		else
		{
			try
			{
				mediaPlayer.setLooping(loop);
				mediaPlayer.start();

				ManagedLog.v(LOG_TAG, "playAndRetry() Playing SoundEffect " + name + ", isPlaying = " + mediaPlayer.isPlaying());
			}
			catch (Exception e)
			{
				if (!(retryCount > 0))
				{
					ManagedLog.v(LOG_TAG, "playAndRetry() retry limit reached for " + name);
				}
				else
				{
					retryCount--;

					ManagedLog.v(LOG_TAG, "playAndRetry() Could not play SoundEffect " + name + ", trying to recover... ("
						+ retryCount + " retries left)");

					recoverAndPlay(loop, retryCount);
				}
			}
		}
	}

	private void recoverAndPlay(boolean loop, int retryCount)
	{
		recover();
		playAndRetry(loop, retryCount);
	}

	/**
	 * Rebuilds the player from the stored source; a load failure throws SoundEffectException to
	 * the caller.
	 */
	private void recover()
	{
		dispose();
		initialize();
	}

	/**
	 * Only logs unless the player is currently playing. A rebuild replaces the player whenever a
	 * step fails, and the listener is told playback stopped once the sequence ends.
	 */
	public void stop()
	{
		if ( mediaPlayer == null)
		{
			ManagedLog.e(LOG_TAG, "stop() no MediaPlayer for " + name );
		}
		else if (mediaPlayer.isPlaying() == false)
		{
			ManagedLog.v(LOG_TAG, "stop() SoundEffect " + name + " is not playing.");
		}
		else
		{
			ManagedLog.v(LOG_TAG, "stop() Stopping SoundEffect " + name);

			try
			{
				mediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
				ManagedLog.w(LOG_TAG, "stop() Could not stop SoundEffect " + name + ", trying to recover...");
				e.printStackTrace();

				recover();
			}

			// A stopped MediaPlayer cannot start again until prepare succeeds, so play would fail
			// without this step.
			try
			{
				mediaPlayer.prepare();
			}
			catch (IllegalStateException e)
			{
				ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e, "stop() Could not prepare SoundEffect " + name + ", trying to recover...");
				recover();
			}
			catch (IOException e)
			{
				ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e, "stop() Could not prepare SoundEffect " + name + ", trying to recover...");
				recover();
			}
			try
			{
				// Rewinds so that the next play starts from the beginning.
				mediaPlayer.seekTo(0);
			}
			catch (IllegalStateException e)
			{
				ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e, "stop() Could not seek SoundEffect " + name + ", trying to recover...");

				recover();
			}

			if (listener != null)
			{
				listener.onPlaybackStopped();
			}
		}
	}

	public String getName()
	{
		return name;
	}

	public SoundEffectType getSoundEffectType()
	{
		return soundEffectType;
	}

	/**
	 * Duration in milliseconds as the player reports it; needs a live player, since mediaPlayer is
	 * null after dispose.
	 */
	public int getSoundDuration()
	{
		return mediaPlayer.getDuration();
	}

	/**
	 * Hands out the current player; the reference goes stale once dispose or recover replaces it.
	 */
	public MediaPlayer getSoundPlayer()
	{
		return mediaPlayer;
	}

	/****************************************************************************************************************************************************************************
	 * MediaPlayer listener
	 ****************************************************************************************************************************************************************************/
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		ManagedLog.v(LOG_TAG, "onError() " + name + ", type = " + what + ", extra = " + extra);

		// return false triggers onCompletion
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		ManagedLog.v(LOG_TAG, "onInfo() " + name + ", type = " + mediaInfoToString(what) + ", extra = " + extra);

		// Returning false marks the info as not handled; this method only logs.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		ManagedLog.v(LOG_TAG, "onSeekComplete() " + name);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		ManagedLog.v(LOG_TAG, "onPrepared() " + name);
	}

	/**
	 * Reports the natural end of playback, and also errors because onError returns false, to the
	 * same listener that stop uses.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		ManagedLog.v(LOG_TAG, "onCompletion() " + name);

		if (listener != null)
		{
			listener.onPlaybackStopped();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		ManagedLog.v(LOG_TAG, "onBufferingUpdate() " + name + ", percent = " + percent);

		return;
	}
}
