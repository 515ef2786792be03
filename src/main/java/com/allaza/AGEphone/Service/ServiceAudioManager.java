package com.allaza.AGEphone.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.allaza.AGEphone.Activity.SipSettings.CurrentMediaSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AudioManagerMode;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.SampleRate;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.SpeakerRoute;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.BluetoothHeadsetHelper;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NotInitializedException;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes.EventType;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;

import java.security.InvalidParameterException;

/**
 * Manager for all system features related to audio.
 */
public class ServiceAudioManager implements AudioManager.OnAudioFocusChangeListener {
	
    /**
     * Indicates the status of call environment.
     * 
     * This call environment is required for calls to be established, so an audio stream can be created.
     */
    public enum CallEnvironmentStatus { 
        /** The call environment is unprepared, an audio stream cannot be created. */
        UNPREPARED, 
        /** The call environment is ready, an audio stream can be created. */
        PREPARED
    }
    
	private static final String LOG_TAG = "ServiceAudioManager";

	private static ServiceAudioManager instance;
	/**
	 * Lazily filled cache of the system service, shared by all static methods.
	 */
	private static AudioManager audioManager;
	
	/**
	 * Moves to PREPARED only in onAudioStreamCreate. It goes back to UNPREPARED only on a full
	 * onAudioStreamDestroy, initialize or dispose.
	 */
	private static CallEnvironmentStatus callEnvironmentStatus = CallEnvironmentStatus.UNPREPARED;
	
	/** Number of retries to set the speakerphone on/off. */
	private static final int MAX_SPEAKERPHONE_RETRY = 5;
	/** Time between the retries to set the speakerphone on/off. */
	private static final int SPEAKERPHONE_RETRY_INTERVAL_IN_MS = 50;
	
	/** 
     * Whenever an audio stream is destroyed while a legacy call is active, we flag that we need to reset the AudioManagerMode,
     * so we do not interfere with the running legacy call.
     * 
     * The reset is then done by resetAudioManagerModeIfRequired().
     */
	private static boolean audioManagerModeRequiresReset = false;	

    public static final String AUDIO_MODE_NORMAL_TEXT = 					"MODE_NORMAL";
    public static final String AUDIO_MODE_RINGTONE_TEXT = 				"MODE_RINGTONE";
    public static final String AUDIO_MODE_IN_COMMUNICATION_TEXT = 			"MODE_IN_COMMUNICATION";
    public static final String AUDIO_MODE_UNKNOWN_TEXT = 					"UNKNOWN_AUDIO_MODE";

    public static final String AUDIO_SOURCE_DEFAULT_TEXT = 		"DEFAULT";
    public static final String AUDIO_SOURCE_MIC_TEXT = 			"MIC";
    public static final String AUDIO_SOURCE_VOICE_UPLINK_TEXT = 	"VOICE_UPLINK";
    public static final String AUDIO_SOURCE_VOICE_DOWNLINK_TEXT = 	"VOICE_DOWNLINK";
    public static final String AUDIO_SOURCE_VOICE_CALL_TEXT = 		"VOICE_CALL";
    public static final String AUDIO_SOURCE_CAMCORDER_TEXT = 		"CAMCORDER";
    public static final String AUDIO_SOURCE_VOICE_RECOGNITION_TEXT = "VOICE_RECOGNITION";
    public static final String AUDIO_SOURCE_VOICE_COMMUNICATION_TEXT = "VOICE_COMMUNICATION";
    public static final String AUDIO_SOURCE_UNKNOWN_TEXT = 		"Unknown AudioSource";;
    
    /**
     * This is compared against getMode() results and is one of the three modes setAudioMode
     * accepts.
     */
    public static final int MODE_IN_COMMUNICATION = 3;
    
    public static final int AUDIO_SOURCE_FOR_OPENSL_GENERIC = 1;
    
    public static final int AUDIO_SOURCE_FOR_OPENSL_UNPROCESSED = 5;
    
    public static final int AUDIO_SOURCE_FOR_OPENSL_VOICE_RECOGNITION = 3;
    
    public static final int AUDIO_SOURCE_FOR_OPENSL_VOICE_COMMUNICATION = 4;

    public static final int AUDIO_SOURCE_VOICE_RECOGNITION = 6;
    
    public static final int AUDIO_SOURCE_VOICE_COMMUNICATION = 7;
	
    /** 
     * This receiver handles ringer mode changes and the audio becoming noisy. 
     */
    private static BroadcastReceiver ringerAndVibrationBroadcastReceiver = null;
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		ManagedLog.i(LOG_TAG, "onAudioFocusChange() " + audioFocusChangeToString(focusChange));
		
		// Theoretically, we should stop/resume audio playing/talking here
		// what about paused calls => they shouldn't have focus.
		// TODO: Do we stop all active or all talking calls?
		// TODO: Should we disconnect SoundDevice for all non talking calls, in LOSS_TRANSIENT but they would stay so until the end?
	}
	
	
	private static String audioFocusChangeToString(int audioFocusChange) {
		switch(audioFocusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			return "AUDIOFOCUS_GAIN";
		case AudioManager.AUDIOFOCUS_LOSS:
			return "AUDIOFOCUS_LOSS";
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			return "AUDIOFOCUS_LOSS_TRANSIENT";
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			return "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
		default:
			if(audioFocusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) { 
				return "AUDIOFOCUS_GAIN_TRANSIENT";
			}
			
			if(audioFocusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
				return "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
			}
			
			if(audioFocusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) { 
				return "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
			}
			
			return "Unknown AudioFocusChange (" + audioFocusChange + ")";
		}
	}
	
	/**
	 *  Request AudioFocus for the given stream
	 * 
	 * @param audioStream One of AudioManager.STREAM_* values
	 */
	private static void requestAudioFocus(int audioStream) {
		// instance exists only between initialize and dispose. Outside that window focus is
		// neither requested nor abandoned, and only a warning is logged.
		if(instance == null) {
			ManagedLog.w(LOG_TAG, "requestAudioFocus() No instance.");
			return;
		}
		
		AudioManager audioManager = getAudioManager();
		
		if(audioManager == null) {
			ManagedLog.w(LOG_TAG, "requestAudioFocus() No AudioManager.");
			return;
		}
		ManagedLog.v(LOG_TAG, "requestAudioFocus() Requesting AudioFocus");
		
		boolean successful = audioManager.requestAudioFocus(instance, audioStream, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		
		if(successful == false) {
			ManagedLog.w(LOG_TAG, "requestAudioFocus() Request failed.");
		}
	}
	

	/**
	 *  Abandon AudioFocus for the given stream
	 * 
	 * @param audioStream One of AudioManager.STREAM_* values
	 */
	private static void abandonAudioFocus(int audioStream) {
		if(instance == null) {
			ManagedLog.w(LOG_TAG, "abandonAudioFocus() No instance.");
			return;
		}
		
		AudioManager audioManager = getAudioManager();
		
		if(audioManager == null) {
			ManagedLog.w(LOG_TAG, "abandonAudioFocus() No AudioManager.");
			return;
		}
		ManagedLog.v(LOG_TAG, "abandonAudioFocus() Abandoning AudioFocus");
		
		boolean successful = audioManager.abandonAudioFocus(instance) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		
		if(successful == false) {
			ManagedLog.w(LOG_TAG, "abandonAudioFocus() Request failed.");
		}
		
	}
	
	public static void initialize(Context context)
	{
		if (context == null)
		{
			// Fails before any static state is touched, so an earlier initialization stays intact.
			throw new NullPointerException();
		}

		// Each initialize replaces the focus listener instance. Focus requested through an older
		// instance is not abandoned by later calls, which pass the new one.
		instance = new ServiceAudioManager();
        AudioManager audioManager = getAudioManager();
        
        // initialize status of call environment
		callEnvironmentStatus = CallEnvironmentStatus.UNPREPARED;
		
		// initialize status of audio mode reset
		audioManagerModeRequiresReset = false;

		ManagedLog.i(LOG_TAG, "::initialize() audioMode is %s", audioManager.getMode());
		
		// register our own receiver to handle the ringer mode and the audio becoming noisy
		ringerAndVibrationBroadcastReceiver = new  BroadcastReceiver()
			{ 		
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					handleRingerAndVibrationIntent(intent);
				}
			};
	
	
		IntentFilter intentRingerAndVibrationFilter = new IntentFilter();
		intentRingerAndVibrationFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentRingerAndVibrationFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		
		context.registerReceiver(ringerAndVibrationBroadcastReceiver, intentRingerAndVibrationFilter); 
		
		// register a broadcast receiver for audio intents		
		final IntentFilter intentAudioStateFilter = new IntentFilter();		
		intentAudioStateFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);		
		intentAudioStateFilter.addAction(Intent.ACTION_HEADSET_PLUG);		
		
		// Register the broadcast receiver		
		context.registerReceiver(broadcastReceiver, intentAudioStateFilter);		
		
		// The helper may be null, so every use below checks it first.
		bluetoothHeadsetHelper = BluetoothHeadsetHelper.open(context);
	}

	public static void dispose(Context context) 
	{
		// Must follow initialize on the same context. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, and the second
		// unregister would then not run.
		context.unregisterReceiver(broadcastReceiver);
		context.unregisterReceiver(ringerAndVibrationBroadcastReceiver);

		instance = null;
		// Clearing the cache makes getAudioManager fetch the service again on its next use.
		audioManager = null;
		ringerAndVibrationBroadcastReceiver = null;
		if(bluetoothHeadsetHelper != null) {
			bluetoothHeadsetHelper.close();
			bluetoothHeadsetHelper = null;
		}
		
		// Clearing the status does not restore the audio mode, mute, focus or speaker state. Only
		// onAudioStreamDestroy does that.
		callEnvironmentStatus = CallEnvironmentStatus.UNPREPARED;
		audioManagerModeRequiresReset = false;
	}
	
	
	/**
	 * This function is called whenever we receive an intent regarding the ringer mode or the audio becoming noisy.
	 *  
	 * @param intent
	 */
	public static void handleRingerAndVibrationIntent(Intent intent)
	{
		String intentAction = intent.getAction();
		
		if(intentAction == null) {
			ManagedLog.w(LOG_TAG, "Invalid intent received");
			return;
		}
		
        AudioManager audioManager = getAudioManager();

        if(audioManager != null) {
    		ManagedLog.i(LOG_TAG, "::handleRingerAndVibrationIntent() audioMode is %s", audioManager.getMode());	
        }

        if(intentAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
		{
			ManagedLog.iTagged(LOG_TAG, "AUDIO", "received intent (%s)", AudioManager.ACTION_AUDIO_BECOMING_NOISY);

			// TODO handle this intent with something meaningfull
			
		}
		else if (intentAction.equals(AudioManager.RINGER_MODE_CHANGED_ACTION))
		{
			ManagedLog.iTagged(LOG_TAG, "AUDIO", "received ringer mode changed intent (%s)", AudioManager.RINGER_MODE_CHANGED_ACTION);
		
			try {
				// If the extra cannot be read, the catch below only logs and the ringing state
				// stays as it was.
				int ringerMode = MessagingSystem.getInt(intent, AudioManager.EXTRA_RINGER_MODE);
				
				switch(ringerMode) {
					case AudioManager.RINGER_MODE_NORMAL:
						ManagedLog.iTagged(LOG_TAG, "AUDIO", "ringer mode changed to normal");
						
						NativeInterface.sipManagerSoundSetRingingSilent(false, "");
						break;
					case AudioManager.RINGER_MODE_SILENT:
						ManagedLog.iTagged(LOG_TAG, "AUDIO", "ringer mode changed to silent");

						NativeInterface.sipManagerSoundSetRingingSilent(true, "");
						break;
					// Vibrate is handled like silent: the ringing sound is silenced in both modes.
					case AudioManager.RINGER_MODE_VIBRATE:
						ManagedLog.iTagged(LOG_TAG, "AUDIO", "ringer mode changed to vibrate");

						NativeInterface.sipManagerSoundSetRingingSilent(true, "");
						break;
						
					default:
						ManagedLog.wTagged(LOG_TAG, "AUDIO", "Invalid ringer mode in intent (%d)", ringerMode);
				}
			
			} catch (InvalidParameterException e)
			{
				ManagedLog.w(LOG_TAG, "Could not access intent extras!");
			}
		
		} else {
			ManagedLog.w(LOG_TAG, "unknown intent received (action: %s)", intentAction);
		}
	}	
	
    /**
     * This only restores the mode and clears the flag. The call environment status, focus, stream
     * mute and Bluetooth state left by a deferred onAudioStreamDestroy are not touched.
     */
    public static void resetAudioManagerModeIfRequired() {
        if(audioManagerModeRequiresReset) {
            ManagedLog.i(LOG_TAG, "resetAudioManagerModeIfRequired() [AUDIO_MONITORING] Reset of AudioManagerMode (" + audioManagerModeToString(getAudioManagerMode()) +  ") is required, will reset AudioManagerMode to MODE_NORMAL...");
            resetAudioManagerMode();
        } else {
            ManagedLog.i(LOG_TAG, "resetAudioManagerModeIfRequired() [AUDIO_MONITORING] Reset of AudioManagerMode (" + audioManagerModeToString(getAudioManagerMode()) +  ") is NOT required.");
        }            

	}

    /**
     * Resets the audio mode to MODE_NORMAL and clears the reset flag.
     */
    private static void resetAudioManagerMode() {
        ManagedLog.i(LOG_TAG, "resetAudioManagerMode() [AUDIO_MONITORING] Resetting AudioManagerMode to MODE_NORMAL...");
        // setAudioMode returns quietly when there is no AudioManager or the mode is rejected, yet
        // the flag below is still cleared. The reset is then not retried.
        setAudioMode(AudioManagerMode.MODE_NORMAL);
        audioManagerModeRequiresReset = false;
    }
	
	/**
	 * This receiver logs Bluetooth SCO audio state changes and handles headset plug events.
	 */
	private static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
	{ 		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction()))
			{
			    int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1); 

			    // Get the previous state.
			    int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

			    ManagedLog.i(LOG_TAG, "[BLUETOOTH] received sco audio state = %d, previousState = %d", state, previousState);
			}
			else if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			    // Missing extras default to 0, which the handler treats as unplugged and without a
			    // microphone.
			    int state = intent.getIntExtra("state", 0);
			    String name = intent.getStringExtra("name");
			    int microphone = intent.getIntExtra("microphone", 0);
			    
			    onHeadsetPlugEvent(state, name, microphone);
			}
		} 
	};
	
	private static BluetoothHeadsetHelper bluetoothHeadsetHelper = null;
	
	/**
	 * Disconnects the sound device.
	 */
	public static void disconnectSoundDevice()
	{
		ManagedLog.i(LOG_TAG, "disconnectSoundDevice()");
		
		NativeInterface.sipManagerSoundDisconnectSoundDevice("");
	}
	
	/**
	 * Reconnects the sound device.
	 */
	public static void reconnectSoundDevice()
	{
		ManagedLog.i(LOG_TAG, "reconnectSoundDevice()");
		
		NativeInterface.sipManagerSoundReconnectSoundDevice("");
	}
	
	/**
	 * Connects the sound device, only if it's not connected yet.
	 */
	public static void connectSoundDeviceIfRequired()
	{
		ManagedLog.i(LOG_TAG, "connectSoundDeviceIfDisconnected()");
		
		NativeInterface.sipManagerSoundConnectSoundDeviceIfRequired("");
	}
	
	/**
	 * Mutes all further sound effects played by the application.<br />
	 * <br />
	 */
	public static void muteAllFurtherSoundEffects(boolean mute)
	{
		ManagedLog.i(LOG_TAG, "muteAllFurtherSoundEffects() mute = " + mute);
		NativeInterface.sipManagerSoundMuteAllFurtherSoundEffects(mute, "");
	}
	

	
	/** Returns the maximum volume index for the given stream type (one of AudioManager.STREAM_* values). */
	public static int getMaxVolume(int streamType)
	{
		AudioManager audioManager = getAudioManager();
		
		if(audioManager == null) {
			// 0 is returned as the maximum volume when there is no AudioManager, so callers must
			// handle a zero range.
			ManagedLog.e(LOG_TAG, "getMaxVolume(). No AudioManager. Assuming maxVolume is 0"); 
			return 0;
		}
		
		return audioManager.getStreamMaxVolume(streamType);
	}	
	
	
	/** Returns the ringer mode for the device
	 *  One of: RINGER_MODE_NORMAL, RINGER_MODE_SILENT, RINGER_MODE_VIBRATE
	 */
	public static int getRingerMode()
	{
		AudioManager audioManager = getAudioManager();
		
		if(audioManager == null) {
			ManagedLog.e(LOG_TAG, "getRingerMode(). No AudioManager. Assuming ringerMode is " + AudioManager.RINGER_MODE_NORMAL); 
			// The fallback is RINGER_MODE_NORMAL, so callers treat a missing AudioManager as "not
			// silent".
			return AudioManager.RINGER_MODE_NORMAL;
		}		
		
		return audioManager.getRingerMode();
	}	
    
    /**
     * Returns the output sample rate for production mode audio output.
     * 
     * @return  The output sample rate to use.
     */
    public static int getOutputSampleRate() {
        int sampleRate = SampleRate.RATE_16_KHZ.toInt();
        
        AudioManager audioManager = getAudioManager();
        
        if(audioManager == null) {
            ManagedLog.e(LOG_TAG, "getOutputSampleRate(). No AudioManager. Assuming sampleRate is " + SampleRate.RATE_16_KHZ); 
            return sampleRate;
        }
        
        String sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        
        try {
            sampleRate = Integer.parseInt(sampleRateStr);
        } catch (NumberFormatException e) {
            ManagedLog.e(LOG_TAG, "getOutputSampleRate(). Could not parse output sample rate from String \"" + sampleRateStr + "\". Assuming sampleRate is " + SampleRate.RATE_16_KHZ); 
            return sampleRate;
        }
        
        ManagedLog.i(LOG_TAG, "getOutputSampleRate(). Retrieved output sample rate: " + sampleRate);
        return sampleRate;
    }
    
    /**
     * Returns the frames per buffer on the output sample rate.
     * 
     * @return  The frames per buffer.
     */
    public static int getOutputFramesPerBuffer() {
        // 1 is the fallback when the property is missing or not a number, so callers never receive
        // 0 from this path.
        int framesPerBuffer = 1;
        
        AudioManager audioManager = getAudioManager();
        
        if(audioManager == null) {
            ManagedLog.e(LOG_TAG, "getOutputFramesPerBuffer(). No AudioManager. Assuming 1 frame per buffer."); 
            return framesPerBuffer;
        }
        
        String framesPerBufferStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        
        try {
            framesPerBuffer = Integer.parseInt(framesPerBufferStr);
        } catch (NumberFormatException e) {
            ManagedLog.e(LOG_TAG, "getOutputFramesPerBuffer(). Could not parse output sample rate from String \"" + framesPerBufferStr + "\". Assuming 1 frame per buffer."); 
            return 1;
        }
        
        ManagedLog.i(LOG_TAG, "getOutputFramesPerBuffer(). Frame(s) per buffer: " + framesPerBuffer);
        return framesPerBuffer;
    }
	
	/**
	 * Indicates whether the silent mode is set.
	 * 
	 * @return	True if we are in silent or vibrate mode, otherwise false.
	 */
	public static boolean isSilentMode()
	{
		boolean silentMode = false;
		try
		{
			// This looks up the service directly instead of using the cached getAudioManager
			// result.
			AudioManager audioManager = (AudioManager)ApplicationBase.getContext().getSystemService(Context.AUDIO_SERVICE);
			
			// Vibrate also counts as silent here. Any failure, such as a missing context or
			// service, yields false rather than an exception.
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
			{
				silentMode = true;
			}
		}
		catch (Exception e)
		{
			ManagedLog.w(LOG_TAG, "Error retrieving ringer mode (" + e.getMessage() + ")");
		}
		
		return silentMode;
	}	
	
	/**
	 * This method sets the mode for audio to the given parameter.
	 * 
	 * @param audioMode One of MODE_NORMAL, MODE_RINGTONE or MODE_IN_COMMUNICATION
	 * 
	 */
	public static void setAudioMode(AudioManagerMode audioMode)
	{
	    // audioMode must not be null.
	    setAudioMode(audioMode.toInt());
	}
	
	/**
	 * This method sets the mode for audio to the given parameter.
	 * 
	 * @param audioMode One of MODE_NORMAL, MODE_RINGTONE or MODE_IN_COMMUNICATION
	 * 
	 */
	public static void setAudioMode(int audioMode)
	{
		AudioManager audioManager = getAudioManager();
		
		if(audioManager == null) {
			new NotInitializedException().printStackTrace();
			return;
		}
		
		ManagedLog.i(LOG_TAG, "[AUDIO_MONITORING]  setAudioMode() Setting audio mode to %s. Audio mode before settings is %s ...", audioManagerModeToString(audioMode), audioManagerModeToString(audioManager.getMode()));
		
		// The mode is validated only after logging. Any other value, including the -1 from
		// getAudioManagerMode, returns without calling setMode.
		if(audioMode != AudioManager.MODE_NORMAL && audioMode != AudioManager.MODE_RINGTONE && audioMode != MODE_IN_COMMUNICATION) {
			ManagedLog.e(LOG_TAG, "[AUDIO_MONITORING] setAudioMode() Unsupported audio mode (" + audioMode + "). Skipped."); 
			return;
		}
		
		try {
			audioManager.setMode(audioMode);
		} catch(Exception e) {
			// After an exception the read-back below still runs, so a failed set is reported both
			// as an error and as a mode mismatch warning.
			ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "%s", e.getMessage());
		}
		
		int audioModeAfterSetting = audioManager.getMode();
		ManagedLog.i(LOG_TAG, "[AUDIO_MONITORING]  setAudioMode() Audio mode after setting is %s", audioManagerModeToString(audioModeAfterSetting));
		
		// There is no retry. A mismatch is only logged, and the device keeps whatever mode it
		// reported.
		if(audioModeAfterSetting != audioMode) {
			ManagedLog.w(LOG_TAG, "[AUDIO_MONITORING]  setAudioMode() Failed to set audio mode to %s, is %s instead.", audioManagerModeToString(audioMode), audioManagerModeToString(audioModeAfterSetting));
		}
	}
	
	
	public static String audioManagerModeToString(int audioManagerMode) {
	    switch(audioManagerMode) {
	        case AudioManager.MODE_NORMAL: return AUDIO_MODE_NORMAL_TEXT + " (" + audioManagerMode + ")";
	        case AudioManager.MODE_RINGTONE: return AUDIO_MODE_RINGTONE_TEXT + " (" + audioManagerMode + ")";
	        case MODE_IN_COMMUNICATION: return AUDIO_MODE_IN_COMMUNICATION_TEXT + " (" + audioManagerMode + ")";
	        default: return "UNKNOWN (" + audioManagerMode + ")"; 
	    }
	}
	
	public static int getAudioManagerMode() {
		AudioManager audioManager = getAudioManager();
		
		if(audioManager != null) {
			return audioManager.getMode();
		}
		
		new NotInitializedException().printStackTrace();
		// -1 is not one of the accepted modes, so audioManagerModeToString renders it as "UNKNOWN
		// (-1)".
		return -1;
	}

	
	
    /** Resets the current AudioMode
     * Resets the current AudioMode, by switching first to AudioManager.MODE_NORMAL, and afterwards to the original AudioManagerMode.
     */
    public static void resetAudioMode() {
        AudioManagerMode originalAudioMode = AudioManagerMode.fromInt(getAudioManagerMode());
        
        ManagedLog.i(LOG_TAG, "::resetAudioMode() originalAudioMode is " + originalAudioMode);
        
        // The detour through MODE_NORMAL forces a real mode transition. If the original mode is
        // already MODE_NORMAL, both calls set the same mode.
        setAudioMode(AudioManagerMode.MODE_NORMAL);
        setAudioMode(originalAudioMode);
        
        ManagedLog.i(LOG_TAG, "::resetAudioMode() AudioMode after reset is " + AudioManagerMode.fromInt(getAudioManagerMode()));
    }
	
	public static void onChangeSpeakerRoute(SpeakerRoute route)
	{
		changeSpeakerRoute(route, false);
	}
	
	public static SpeakerRoute getCurrentSpeakerRoute()
	{
		SpeakerRoute route = SpeakerRoute.INTERNAL;
		AudioManager audioManager = getAudioManager();
		
		if(audioManager == null) {
			// Without an AudioManager the route is reported as INTERNAL, even if the speakerphone
			// might be on.
			ManagedLog.w(LOG_TAG, "getCurrentSpeakerRoute() audioManager is null, returning default speaker route");
			return route;
		} else {
			if(audioManager.isSpeakerphoneOn()) {
				route = SpeakerRoute.EXTERNAL;
			}
		}
		
		ManagedLog.v(LOG_TAG, "getCurrentSpeakerRoute() " + route);
		return route;
	}
	
	/**
	 * Changes the speaker route to built in or external speaker
	 * 
	 * @param route	Selected speaker route (built in or external)
	 * @param forceChange	If set to true, the route will be changed even if LegacyCall is present
	 */
	public static void changeSpeakerRoute(SpeakerRoute route, boolean forceChange)
	{
		// forceChange is the only way to change the route while a legacy call is active.
		if (LegacyCallHandler.isLegacyCallActive() && forceChange == false)
		{
			ManagedLog.v(LOG_TAG, "onChangeSpeakerRoute() legacy call is active, SKIPPED setting SpeakerRoute to " + route);
			return;
		}
		
		ManagedLog.v(LOG_TAG, "onChangeSpeakerRoute() Setting SpeakerRoute to " + route + ", force = " + forceChange);
				
		// There is no default branch. Any other route value leaves the speakerphone untouched and
		// sends no broadcast.
		switch (route)
		{
			case INTERNAL:
			{
				setSpeakerRoute(false);
				break;
			}
			case EXTERNAL:
			{
				setSpeakerRoute(true);
				break;
			}
		}    
	}	
	
	private static void setSpeakerRoute(boolean usingSpeakerphone)
	{
		AudioManager audioManager = getAudioManager();
		
		if(audioManager == null) {
			ManagedLog.e(LOG_TAG, "setSpeakerRoute() No AudioManager.");
			return;
		}
		
		boolean success = false;
		int i = 0;
		// Retry until the speakerphone reports the requested state
		for (i = 0; i < MAX_SPEAKERPHONE_RETRY; i++)
		{
			audioManager.setSpeakerphoneOn(usingSpeakerphone);
			if (audioManager.isSpeakerphoneOn() == usingSpeakerphone)
			{
				success = true;
				break;
			}
			try 
			{
				Thread.sleep(SPEAKERPHONE_RETRY_INTERVAL_IN_MS);
			} catch (InterruptedException e)
			{
				// An interrupt does not end the retries. The loop carries on with the next
				// attempt, and the thread's interrupted status is left cleared.
				e.printStackTrace();
			}
		}
		if (!success)
			ManagedLog.e(LOG_TAG, "setSpeakerRoute() Setting SpeakerPhone to " + usingSpeakerphone + " failed after " + MAX_SPEAKERPHONE_RETRY + " retries.");
		else
		{
			// i is the index of the attempt that matched, so i > 0 means at least one retry was
			// needed.
			if (i > 0)
				ManagedLog.v(LOG_TAG, "setSpeakerRoute() Setting SpeakerPhone to " + usingSpeakerphone + " succeeded after " + MAX_SPEAKERPHONE_RETRY + " retries.");

			// The routing change is broadcast only when the read-back matched the request. A
			// failed route change sends nothing.
			MessagingSystem.sendBroadcastWithReceiverPermission(new ServiceEventIntent(EventType.EVENT_SOUND_SPEAKER_ROUTING_CHANGED));
		}	
	}
	
	/**
	 * Calls the necessary actions to allow a call to create an audiostream
	 * 
	 * @param audioManagerMode
	 */
	public static void onAudioStreamCreate(AudioManagerMode audioManagerMode) {
		AudioManager audioManager = getAudioManager();

		if(audioManager == null) {
			ManagedLog.e(LOG_TAG, "onAudioStreamCreate() No AudioManager.");
			return;
		}
		
        // Skipping here leaves the status UNPREPARED, so the matching onAudioStreamDestroy returns
        // at its status check and changes nothing.
        if(LegacyCallHandler.isLegacyCallActive()) {
            ManagedLog.i(LOG_TAG, "onAudioStreamCreate() [AUDIO_MONITORING] legacy call is active, SKIPPED preparing the call environment");
            return;
        }
        
        ManagedLog.i(LOG_TAG, "onAudioStreamCreate() [AUDIO_MONITORING] Preparing call environment... audioMode is " + audioManagerModeToString(audioManager.getMode()));
        
        // A second create before a destroy is ignored, including its audioManagerMode argument.
        // The mode set by the first create stays in effect.
        if(callEnvironmentStatus != CallEnvironmentStatus.UNPREPARED)
        {
        	ManagedLog.w(LOG_TAG, "onAudioStreamCreate() call environment is already prepared.");
        	return;
        }
        
        // set audioManagerMode
        setAudioMode(audioManagerMode);
        
        // unmute the microphone
        audioManager.setMicrophoneMute(false);
        
        // mute the stream, but only when it is not the current stream
        int audioStream = new CurrentMediaSettings(ApplicationBase.getSettingsAccessor()).getAudioStream().toInt();
        // The call stream is read from settings both here and in onAudioStreamDestroy. The unmute
        // there only undoes this mute if the setting is still the same when the stream is
        // destroyed.
        if (audioStream != AudioManager.STREAM_MUSIC)
        	audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        
        // request audio focus
        requestAudioFocus(audioStream);
        
        if(bluetoothHeadsetHelper != null) {
        	 bluetoothHeadsetHelper.setEnabled(true);
        }
       
        // update status of call environment
 		callEnvironmentStatus = CallEnvironmentStatus.PREPARED;
 		
 		// update status of audio mode reset
 		audioManagerModeRequiresReset = false;
 		
        ManagedLog.i(LOG_TAG, "onAudioStreamCreate() [AUDIO_MONITORING] Prepared call environment. AudioMode is " + audioManagerModeToString(audioManager.getMode()));
	}
	
	/**
	 * Calls the necessary actions to allow a call to destroy an audiostream
	 */
	public static void onAudioStreamDestroy() {
	    AudioManager audioManager = getAudioManager();

        if (audioManager == null) {
            ManagedLog.e(LOG_TAG, "onAudioStreamDestroy() No AudioManager.");
            return;
        }

        ManagedLog.i(LOG_TAG, "onAudioStreamDestroy() [AUDIO_MONITORING] Tearing down call environment... audioMode is " + audioManagerModeToString(audioManager.getMode()));

        // This check runs before the legacy call check, so the deferred reset flag is only ever
        // set when this class actually prepared the environment.
        if (callEnvironmentStatus != CallEnvironmentStatus.PREPARED) {
        	ManagedLog.w(LOG_TAG, "onAudioStreamCreate() call environment is not prepared.");
            return;
        }

        if (LegacyCallHandler.isLegacyCallActive()) {
            // Do NOT change the audio system if a legacy call is active...

            ManagedLog.i(LOG_TAG, "onAudioStreamDestroy() [AUDIO_MONITORING] legacy call is active, SKIPPED changing audio mode etc.");
            // Only the mode reset is deferred here. The status stays PREPARED, focus is kept,
            // STREAM_MUSIC stays muted and Bluetooth stays enabled. A later onAudioStreamCreate
            // therefore returns early as "already prepared", and only the next
            // onAudioStreamDestroy without a legacy call tears everything down.
            audioManagerModeRequiresReset = true;
            return;
        }

        ManagedLog.i(LOG_TAG, "onAudioStreamDestroy() [AUDIO_MONITORING] Resetting AudioManagerMode...");
        // This also clears the deferred reset flag.
        resetAudioManagerMode();

        if(bluetoothHeadsetHelper != null) {
            bluetoothHeadsetHelper.setEnabled(false);
        }

        resetMicrophone();

        // unmute the stream, but only when it is not the current stream
        int audioStream = new CurrentMediaSettings(ApplicationBase.getSettingsAccessor()).getAudioStream().toInt();
        if (audioStream != AudioManager.STREAM_MUSIC)
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        
        // Leave audio focus
        abandonAudioFocus(audioStream);

        callEnvironmentStatus = CallEnvironmentStatus.UNPREPARED;
        ManagedLog.i(LOG_TAG, "onAudioStreamDestroy() [AUDIO_MONITORING] Teared down call environment... audioMode is "
                + audioManagerModeToString(audioManager.getMode()));	}
	
    /**
     * Mutes and unmutes the microphone again.
     */
    public static void resetMicrophone() {
        ManagedLog.i(LOG_TAG, "resetMicrophone() [AUDIO_MONITORING] Resetting the microphone...");
		AudioManager audioManager = getAudioManager();

		if(audioManager == null) {
			ManagedLog.e(LOG_TAG, "resetMicrophone() No AudioManager.");
			return;
		}		
		
        // Muting first and then unmuting always leaves the microphone unmuted, whatever its state
        // was before.
        audioManager.setMicrophoneMute(true);
        audioManager.setMicrophoneMute(false);
	}

	
	/**
	 * Returns the instance to audio manager from Android Service.
	 * 
	 * @return AudioManager
	 * 			Instance to AudioManager or <code>null</code> if no audiomanager was retrieved.
	 */
    private static AudioManager getAudioManager() {
		// Only a successful lookup is cached. A failed lookup leaves the field null, so the next
		// call tries again.
		if(audioManager != null) {
			return audioManager;
		}
		
		try {
			ManagedLog.d(LOG_TAG, "getAudioManager() Will retrieve system's AudioManager");
			audioManager = (AudioManager)ApplicationBase.getContext().getSystemService(Context.AUDIO_SERVICE);
		} catch(Exception e) {
			ManagedLog.e(LOG_TAG, "getAudioManager() Could not retrieve audio manager: " + e.getMessage());
		}
		
		if(audioManager == null) {
			ManagedLog.e(LOG_TAG, "getAudioManager() Could not retrieve audio manager.");
		}
		
		return audioManager;
    }
    
    
	
	
	/**
	 * Called whenever a headset is plugged in or out
	 * 
	 * @param state
	 *            0 for unplugged, 1 for plugged.
	 * @param name
	 *            Headset type, human readable string
	 * @param microphone
	 *            1 if headset has a microphone, 0 otherwise
	 */
	public static void onHeadsetPlugEvent(int state, String name, int microphone) {
		ManagedLog.i(LOG_TAG, "onHeadsetPlugEvent() state = %d, name = %s, microphone = %d", state, name, microphone);
		
		// After plugging a headset in or out, the sound device is reconnected while there are talking calls
		boolean soundDeviceReconnectionRequired = false;
		
		try {
		    // Any failure while reading the call list is treated as "no talking calls", so the
		    // sound device is not reconnected. The scan stops at the first talking call.
		    for(CallData callData : GlobalClassAccess.getSipService().getCurrentSipStatus().getCallStatus().getData()) {
	            if(callData.isTalking()) {
	                soundDeviceReconnectionRequired = true;
	                break;
	            }
		    }
		} catch(Exception e) {
		    ManagedLog.w(LOG_TAG, "onHeadsetPlugEvent() Could not retrieve overall call state: " + e.getMessage());
		}
		
		if(soundDeviceReconnectionRequired) {
		    ManagedLog.i(LOG_TAG, "onHeadsetPlugEvent() Reconnecting sound device because there are talking calls...");
		    reconnectSoundDevice();
		}
	}
	
	/**
	 * Indicates whether a wired headset is plugged in.
	 * 
	 * @return True if a headset is plugged in, otherwise False.
	 */
	public static boolean isHeadsetPlugged() {
	    AudioManager audioManager = getAudioManager();
	    
	    if(audioManager == null) {
	        ManagedLog.w(LOG_TAG, "isHeadsetPlugged() No AudioManager. Assuming Headset is unplugged.");
	        return false;
	    }
	    
	    return audioManager.isWiredHeadsetOn();
	}

    public static CallEnvironmentStatus getCallEnvironmentStatus()
    {
        return callEnvironmentStatus;
    }
}
