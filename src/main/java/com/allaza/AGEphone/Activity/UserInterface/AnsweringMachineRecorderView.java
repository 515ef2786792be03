package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.allaza.AGEphone.Activity.AnsweringMachineRecorder;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomImageButton;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.HandlerBasedTimer;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.OnHandlerBasedTimerUpdatedListener;
import com.allaza.AGEphone.Helper.SoundEffect;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.Date;
import java.util.Locale;

/**
 * View that provides the content of the answering machine recorder activity.
 *
 * @see AnsweringMachineRecorder
 * @see AnsweringMachineRecorderViewV9
 */
public class AnsweringMachineRecorderView extends CustomLinearLayout implements
		OnHandlerBasedTimerUpdatedListener,
		SoundEffect.OnSoundEffectPlaybackStoppedListener {

	/** Log tag for the current class */
	private static final String LOG_TAG = "AnsweringMachineRecorderView";

	/** Interval for updating the playback/recording duration counter */
	private static final int UPDATE_DURATION_INTERVAL_IN_MS = 20;

	/**
	 * Recording limit in seconds.
	 */
	private static final int RECORDING_LIMIT_IN_SEC = 30;

	/**
	 * Timer that is used to trigger an update of the playback/recording
	 * duration counter
	 */
	private HandlerBasedTimer clockTimer = null;

	/** Stores when playback or recording was started */
	private Date startTime = new Date();
	/** Stores when playback or recording was stopped */
	private Date endTime = new Date();

	/** Status message text view control */
	private CustomTextView statusText = null;

	/** Duration shown text view control */
	private CustomTextView duration = null;

	/** Current file name text view control */
	private CustomTextView currentFile = null;

	/** Record button */
	private CustomImageButton recordButton = null;

	/** Play button */
	private CustomImageButton playButton = null;

	/** Duration progress */
	private ProgressBar durationProceed = null;

	/** SoundEffect which has the default answering machine announce */
	private SoundEffect defaultAnnounce = null;
	/**
	 * SoundEffect which has the custom, recorded, answering machine announce,
	 * must be recreated before playing because the file could have been
	 * replaced.
	 */
	private SoundEffect recordedAnnounce = null;

	/** Whether we are recording */
	private boolean isRecording = false;
	/** Whether we are playing */
	private boolean isPlaying = false;

	/**
	 * Whether the user did request recording through the record button
	 * <p>
	 * Used to avoid strange states if the user presses record and play very
	 * quickly subsequently (e.g. record button press is queued because the
	 * service is currently busy and will result in "isRecording" becoming true
	 * after recording start completed, but "isRecording" does not become false
	 * until already playing started because stop playing was caused by mistake
	 * by the user)
	 * </p>
	 */
	private boolean userDidRequestRecording = false;

	/** Parent activity */
	private AnsweringMachineRecorder activity = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public AnsweringMachineRecorderView(Context context) {
		// The view builds its sound effect and timer here; child views only exist after
		// onFinishInflate.
		super(context);
		initialize(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public AnsweringMachineRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Perform initialization steps
	 * 
	 * @param context
	 *            Context
	 */
	protected void initialize(Context context) {
		// Start idle: not recording, not playing, and no record request pending.
		isRecording = false;
		isPlaying = false;
		userDidRequestRecording = false;
		// get the default answering machine announce
		defaultAnnounce = new SoundEffect(context, "defaultAnnounce",
				getLocalizedDefaultAnsweringMachineAnnounceFileName(),
				SoundEffect.StreamType.VOICE, SoundEffect.SoundEffectType.EVENT_SOUND);
		// The end of default playback arrives in onPlaybackStopped, which fills the progress bar
		// and clears the playing state.
		defaultAnnounce.setOnSoundEffectPlaybackStoppedListener(this);

		// we need a timer for updating the duration
		clockTimer = new HandlerBasedTimer(UPDATE_DURATION_INTERVAL_IN_MS);
		// register for callback
		clockTimer.setOnHandlerBasedTimerListener(this);
	}

	/**
	 * Set the parent activity
	 * 
	 * @param activity
	 *            Parent activity for this view
	 */
	public void setParentActivity(AnsweringMachineRecorder activity) {
		this.activity = activity;
	}

	/**
	 * Retrieve whether we are recording or not
	 * 
	 * @return whether we are recording
	 */
	protected boolean getIsRecording() {
		return isRecording;
	}

	/**
	 * Retrieve whether we are playing or not
	 * 
	 * @return whether we are playing
	 */
	protected boolean getIsPlaying() {
		return isPlaying;
	}

	/**
	 * Retrieve SoundEffect which has the custom, recorded, answering machine
	 * announce
	 * <p>
	 * Must be recreated before playing because the file could have been
	 * replaced
	 * </p>
	 * 
	 * @return SoundEffect which has the recorded announce
	 * 
	 */
	protected SoundEffect getRecordedAnnounce() {
		return recordedAnnounce;
	}

	/**
	 * Retrieve SoundEffect which has the default answering machine announce
	 * 
	 * @return SoundEffect which has the default announce
	 */
	protected SoundEffect getDefaultAnnounce() {
		return defaultAnnounce;
	}

	/**
	 * Perform destruction
	 */
	public void dispose() {
		// With activity cleared, later enable or disable calls skip the reset menu item.
		activity = null;
		// Stop and detach the timer so no later tick updates the views.
		clockTimer.stop();
		clockTimer.setOnHandlerBasedTimerListener(null);

		if (isRecording) {
			ManagedLog.i(LOG_TAG, "dispose() Will stop recording...");

			// Cleared before the stop command so a start confirmation that arrives late is dropped
			// in setIsRecording.
			userDidRequestRecording = false;
			GlobalClassAccess.getServiceConnector()
					.sendSipManagerCommandSoundStopRecordingWaveFile();
		}

		if (isPlaying) {
			ManagedLog.i(LOG_TAG, "dispose() Will stop playback...");

			GlobalClassAccess.getServiceConnector()
					.sendSipManagerCommandSoundStopPlayingWaveFile();
		}

		if (defaultAnnounce != null) {
			// Detach first so no playback-stopped callback reaches this view once the effect is
			// disposed.
			defaultAnnounce.setOnSoundEffectPlaybackStoppedListener(null);
			defaultAnnounce.dispose();
			defaultAnnounce = null;
		}

		if (recordedAnnounce != null) {
			recordedAnnounce.setOnSoundEffectPlaybackStoppedListener(null);
			recordedAnnounce.dispose();
			recordedAnnounce = null;
		}
	}

	/**
	 * Call this method when recording completed with an error
	 */
	public void onRecordingError() {
		// The session id -1 is accepted because it only has to be positive when recording starts.
		ManagedLog.i(LOG_TAG, "onRecordingError()");

		// cancel recording (enables button etc., updates status message)
		setIsRecording(false, -1);

		// show information about error
		String statusMessage = StringFormatter
				.getString(R.string.answering_machine_message_recording_error);
		// Set after setIsRecording so the error text replaces the stopped message written there.
		statusText.setText(statusMessage);
	}

	/**
	 * Call this method when recording state changed
	 * 
	 * @param isRecording
	 *            Wether we are currently recording <b>OR</b> we stopped
	 *            recording
	 * @param audioSessionId
	 *            If "isRecording" is true, this parameter must be bigger than
	 *            zero and keeps the audio session id to be used.
	 */
	public void setIsRecording(boolean isRecording, int audioSessionId) {
		ManagedLog.i(LOG_TAG, "setIsRecording() isRecording = " + isRecording
				+ ", audioSessionId = " + audioSessionId);

		// A start report is ignored unless the user asked to record. This drops a confirmation
		// that arrives after the user pressed stop or started playback. Stop reports always pass.
		if (isRecording && !userDidRequestRecording) {
			ManagedLog.i(LOG_TAG,
					"setIsRecording() skipped because user did not request recording");
			return;
		}

		this.isRecording = isRecording;

		String statusMessage;
		if (isRecording) {
			statusMessage = StringFormatter
					.getString(R.string.answering_machine_message_recording);
			// While recording, only the record button stays enabled, and it now acts as stop.
			enableOnlyRecordButton();
			// update image of record button
			recordButton.setImageResource(R.drawable.stop_button);

			// activate timer
			clockTimer.start();
			// set start time
			startTime = new Date();
			// Both times are set to now so the display starts at zero. Each timer tick then moves
			// endTime forward.
			endTime = new Date();
		} else // no longer recording
		{
			// endTime keeps its last tick value, so the final length stays on screen.
			userDidRequestRecording = false;
			statusMessage = StringFormatter
					.getString(R.string.answering_machine_message_stopped);

			// cancel timer
			clockTimer.stop();
			// update image of record button
			recordButton.setImageResource(R.drawable.icon_recording);
			// enable all buttons
			enableAllButtons();
		}
		statusText.setText(statusMessage);
		updateDuration();
		// The recording may have just created the custom announce file, so the file label is
		// refreshed.
		updateCurrentFile();
	}

	/**
	 * Call this method when playback state changed
	 * 
	 * @param isPlaying
	 *            Wether we are currently playing <b>OR</b> we stopped playing
	 */
	public void setIsPlaying(boolean isPlaying) {
		ManagedLog.i(LOG_TAG, "setIsPlaying() isPlaying = " + isPlaying);

		this.isPlaying = isPlaying;

		String statusMessage;
		if (isPlaying) {
			statusMessage = StringFormatter
					.getString(R.string.answering_machine_message_playing);
			enableOnlyPlayButton();
			// update image of play button
			playButton.setImageResource(R.drawable.stop_button);

			// set start time
			startTime = new Date();
			// Same zero start as for recording; the progress bar was set back to 0 by the play
			// click.
			endTime = new Date();
			// activate timer
			clockTimer.start();
		} else // no longer playing
		{
			// The progress bar is not changed here. onPlaybackStopped fills it before calling
			// this.
			statusMessage = StringFormatter
					.getString(R.string.answering_machine_message_stopped);

			// cancel timer
			clockTimer.stop();
			// update image of play button
			playButton.setImageResource(R.drawable.icon_action_button_unhold);
			// enable all buttons
			enableAllButtons();
		}
		statusText.setText(statusMessage);
		updateCurrentFile();
		updateDuration();
	}

	/**
	 * Update the duration text view control
	 */
	private void updateDuration() {
		// Milliseconds between the two times, e.g. times 12,340 ms apart give 12340.
		String durationText = StringFormatter.formatDuration(endTime.getTime()
				- startTime.getTime());

		duration.setText(durationText);
	}

	/**
	 * Update the current file text view control
	 */
	private void updateCurrentFile() {
		// show marker, if there is an custom answering announce
		if (FileUtils.getCustomAnsweringMachineAnnounceFile().exists()) {
			// Whether the custom file exists decides the label, the same check that picks what
			// play uses.
			currentFile
					.setText(getContext()
							.getResources()
							.getString(
									R.string.answering_machine_message_recording_data));
		} else // using default answering machine announce
		{
			currentFile
					.setText(getContext()
							.getResources()
							.getString(
									R.string.answering_machine_message_default_announce));
		}
	}

	/**
	 * Enables the reset/delete answering menu item, does nothing if the
	 * activity wasn't set yet
	 * 
	 * @param enabled
	 *            Whether reset is currently enabled
	 */
	private void setEnabledResetMenuItem(boolean enabled) {
		if (activity != null) {
			activity.setEnabledResetMenuItem(enabled);
		}
	}

	/**
	 * Call this to disable all buttons
	 */
	public void disableAllButtons() {
		ManagedLog.i(LOG_TAG, "disableAllButtons()");

		recordButton.setEnabled(false);
		playButton.setEnabled(false);
		setEnabledResetMenuItem(false); // disable reset
	}

	/**
	 * Call this to enable all buttons
	 */
	public void enableAllButtons() {
		ManagedLog.i(LOG_TAG, "enableAllButtons()");

		recordButton.setEnabled(true);
		playButton.setEnabled(true);
		setEnabledResetMenuItem(true); // enable reset
	}

	/**
	 * Call this to enable the record button and disable the play button
	 */
	public void enableOnlyRecordButton() {
		ManagedLog.i(LOG_TAG, "enableOnlyRecordButton()");

		recordButton.setEnabled(true);
		playButton.setEnabled(false);
		setEnabledResetMenuItem(false); // disable reset
	}

	/**
	 * Call this to enable the play button and disable the record button
	 */
	public void enableOnlyPlayButton() {
		ManagedLog.i(LOG_TAG, "enableOnlyPlayButton()");

		recordButton.setEnabled(false);
		playButton.setEnabled(true);
		setEnabledResetMenuItem(false); // disable reset
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Get access to views from layout
		statusText = (CustomTextView) UserInterface
				.findSubViewWithAssertion(this,
						R.id.AnsweringMachineRecorderStatusText);
		duration = (CustomTextView) UserInterface.findSubViewWithAssertion(
				this, R.id.AnsweringMachineRecorderDuration);
		currentFile = (CustomTextView) UserInterface.findSubViewWithAssertion(
				this, R.id.AnsweringMachineRecorderCurrentFile);
		// Needs only currentFile, so it can run before the buttons are looked up.
		updateCurrentFile();
		durationProceed = (ProgressBar) UserInterface.findSubViewWithAssertion(
				this, R.id.AnsweringMachineRecorderDurationProceed);

		// Setup record button
		recordButton = (CustomImageButton) UserInterface
				.findSubViewWithAssertion(this,
						R.id.AnsweringMachineRecorderRecordButton);
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRecordButtonClicked();
			}
		});

		// Setup play button
		playButton = (CustomImageButton) UserInterface
				.findSubViewWithAssertion(this,
						R.id.AnsweringMachineRecorderPlayButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPlayButtonClicked();
			}
		});

		// Configure initial state
		recordButton.setEnabled(false);
		// Both stay disabled until enableAllButtons or a state change enables them.
		playButton.setEnabled(false);

		// initial status message
		String statusMessage = StringFormatter
				.getString(R.string.answering_machine_message_stopped);
		statusText.setText(statusMessage);

		// init duration
		updateDuration();
	}

	/**
	 * Call this when record button was clicked
	 */
	protected void onRecordButtonClicked() {
		// Record clicks do nothing during playback.
		if (!isPlaying) // we don't have to do anything, if we are playing
		{
			ManagedLog.d(LOG_TAG,
					"onRecordButtonClicked() [RECORD_BUTTON] We're NOT playing.");

			// check if we're recording
			if (isRecording || userDidRequestRecording) {
				// userDidRequestRecording counts as recording too. A second click before the start
				// is confirmed cancels the request instead of starting again.
				ManagedLog.d(
						LOG_TAG,
						"onRecordButtonClicked() [RECORD_BUTTON] We're recording. Will stop recording...");

				userDidRequestRecording = false;
				// stop recording
				GlobalClassAccess.getServiceConnector()
						.sendSipManagerCommandSoundStopRecordingWaveFile();
			} else // not recording
			{
				ManagedLog.d(
						LOG_TAG,
						"onRecordButtonClicked() [RECORD_BUTTON] We're NOT recording. Will start recording...");

				// disable all buttons
				userDidRequestRecording = true;
				// The buttons stay disabled until the service answers through setIsRecording or
				// onRecordingError.
				disableAllButtons();

				// start recording
				GlobalClassAccess.getServiceConnector()
						.sendSipManagerCommandSoundStartRecordingWaveFile(
								"answering_machine_announce.wav");
			}
		} else {
			ManagedLog.d(LOG_TAG,
					"onRecordButtonClicked() [RECORD_BUTTON] We're playing. Nothing to do.");
		}
	}

	/**
	 * Call this when play button was clicked
	 */
	protected void onPlayButtonClicked() {
		// Reset when playing starts
		durationProceed.setProgress(0);
		if (!isRecording) // we don't have to do anything, if we are recording
		{
			if (isPlaying) {
				// Toggling playback always drops any pending record request.
				userDidRequestRecording = false;
				// stop the sound manager
				if (FileUtils.getCustomAnsweringMachineAnnounceFile().exists()) {
					ManagedLog.i(LOG_TAG,
							"onPlayButtonClicked() Will stop custom announce.");
					stopRecordAnsweringMachineAnnounce();
				} else {
					ManagedLog.i(LOG_TAG,
							"onPlayButtonClicked() Will stop default announce.");
					stopDefaultAnsweringMachineAnnounce();
				}
			} else {
				userDidRequestRecording = false;
				// disable all buttons
				disableAllButtons();

				// This local only holds whether the start succeeded. The isPlaying
				// field is set by setIsPlaying inside the play helpers.
				boolean playbackStarted;

				// start playing
				if (FileUtils.getCustomAnsweringMachineAnnounceFile().exists()) {
					ManagedLog.i(LOG_TAG,
							"onPlayButtonClicked() Will play custom announce.");
					playbackStarted = playRecordAnsweringMachineAnnounce();
				} else {
					ManagedLog.i(LOG_TAG,
							"onPlayButtonClicked() Will play default announce.");
					playbackStarted = playDefaultAnsweringMachineAnnounce();
				}

				// On failure the buttons disabled above are re-enabled so the user can try again.
				if (!playbackStarted) {
					ManagedLog
							.e(LOG_TAG,
									"onPlayButtonClicked() Could not play sound");
					// allow play again
					enableAllButtons();
				}
			}
		}
	}

	/**
	 * Delete the answering machine announce if user confirms it
	 * <p>
	 * Don't allow delete during playing/recording
	 * </p>
	 */
	public void onResetButtonClicked() {
		if (activity != null) {
			// Reset is refused while playing or recording. The enableOnly... methods also disable
			// its menu item in those states.
			if (!isPlaying && !isRecording) {
				try {
					// create dialog for confirmation of the deletion
					String customAnsweringMachineResetMessageTitle = StringFormatter
							.getString(R.string.answering_machine_recorder_reset_confirmation_title);
					String customAnsweringMachineResetMessageMessage = StringFormatter
							.getString(R.string.answering_machine_recorder_reset_confirmation_message);

					// The file is deleted only on OK. Cancel passes no listener.
					new ConfirmatonDialog(
							customAnsweringMachineResetMessageTitle,
							customAnsweringMachineResetMessageMessage,
							new ConfirmatonDialog.ConfirmatonDialogListener() {
								// Equal times make the duration 0 the next time updateDuration
								// runs. It is not refreshed here.
								public void onConfirm() {
									// delete custom announce
									FileUtils
											.deleteFileIfExists(FileUtils
													.getCustomAnsweringMachineAnnounceFile());

									// reset counters
									// ensure that the shown duration is 0
									endTime = startTime;

									// update current file
									updateCurrentFile();
								}
							}).show(activity);
				} catch (Exception e) {
					ManagedLog
							.e(LOG_TAG,
									"onResetButtonClicked() Could not delete answering machine announce: "
											+ e.getMessage());
				}
			} else {
				ManagedLog
						.i(LOG_TAG,
								"onResetButtonClicked() do nothing because state is playing or recording");
			}
		} else {
			ManagedLog
					.w(LOG_TAG,
							"onResetButtonClicked() do nothing because activity is null");
		}
	}

	/**
	 * Play the default answering machine announce
	 * 
	 * @return Whether playback was sucessfully started
	 */
	private boolean playDefaultAnsweringMachineAnnounce() {
		// try to play sound
		boolean playbackStarted = false;
		try {
			defaultAnnounce.play(false);
			// Reached only if play() did not throw, so a failed start leaves the state unchanged
			// and returns false.
			setIsPlaying(true);

			playbackStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return playbackStarted;
	}

	/**
	 * Play the recorded answering machine announce
	 * 
	 * @return Whether playback was sucessfully started
	 */
	private boolean playRecordAnsweringMachineAnnounce() {
		// try to play recorded sound
		boolean playbackStarted = false;
		try {
			// A new effect is built for every playback because a recording may have replaced the
			// file since the last one.
			if (recordedAnnounce != null) {
				recordedAnnounce.setOnSoundEffectPlaybackStoppedListener(null);
				recordedAnnounce.dispose();
				recordedAnnounce = null;
			}
			recordedAnnounce = new SoundEffect(
					getContext(),
					"recordAnnounce",
					FileUtils.getCustomAnsweringMachineAnnounceFile(),
					SoundEffect.StreamType.VOICE, SoundEffect.SoundEffectType.EVENT_SOUND);
			recordedAnnounce
					.setOnSoundEffectPlaybackStoppedListener(AnsweringMachineRecorderView.this);
			recordedAnnounce.play(false);
			setIsPlaying(true);

			playbackStarted = true;
		} catch (Exception e) {
			ManagedLog
					.w(LOG_TAG,
							"playRecordAnsweringMachineAnnounce() Could not play recorded announce: "
									+ e.getMessage());
		}

		return playbackStarted;
	}

	/**
	 * Stop playback of the default answer machine announce
	 */
	public void stopDefaultAnsweringMachineAnnounce() {
		try {
			defaultAnnounce.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop playback of the recorded answer machine announce
	 */
	public void stopRecordAnsweringMachineAnnounce() {
		if (recordedAnnounce != null) {
			try {
				recordedAnnounce.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retrieve the name of the localized default answering machine file
	 * <p>
	 * For English/Default: answering_machine_announce_english.wav.mp3
	 * For German:          answering_machine_announce_german.wav.mp3
	 * For Japanese:        answering_machine_announce_japanese.wav.mp3
	 * </p>
	 * 
	 * @return Name of localized default answering machine file
	 */
	public static String getLocalizedDefaultAnsweringMachineAnnounceFileName() {
		// Locale.equals compares language and country, so "ja" and "ja_JP" match. "de_AT" falls
		// back to English.
		if (Locale.getDefault().equals(Locale.JAPAN)
				|| Locale.getDefault().equals(Locale.JAPANESE)) {
			return "answering_machine_announce_japanese.wav.mp3";
		} else if (Locale.getDefault().equals(Locale.GERMAN)
				|| Locale.getDefault().equals(Locale.GERMANY)) {
			return "answering_machine_announce_german.wav.mp3";
		} else {
			// fallback, use english
			return "answering_machine_announce_english.wav.mp3";
		}
	}

	/**
	 * Gets invoked every UPDATE_DURATION_INTERVAL_IN_MS ms because of
	 * clockTimer. To update the duration text view and the progress bar
	 */
	public void onHandlerBasedTimerUpdated(HandlerBasedTimer timer) {
		// Runs every 20 ms while the timer is started. Moving endTime forward makes updateDuration
		// show the running length.
		endTime = new Date();

		// Update duration
		updateDuration();

		// Update progress bar
		if (!isRecording && isPlaying) {
			if (FileUtils.getCustomAnsweringMachineAnnounceFile().exists()) {
				// Calculate the percentage and set the progress level
				long durElapsed = endTime.getTime() - startTime.getTime();
				// Sound duration is compared against elapsed milliseconds, e.g. 2500 of 10000
				// gives 25. At or past the duration the bar stays at 100.
				float percentElapsed = ((float) durElapsed / recordedAnnounce
						.getSoundDuration()) * 100;

				if (recordedAnnounce.getSoundDuration() > durElapsed) {
					durationProceed.setProgress((int) percentElapsed);
				} else {
					durationProceed.setProgress(100);
				}
			} else {
				// Calculate the percentage and set the progress level
				long durElapsed = endTime.getTime() - startTime.getTime();
				float percentElapsed = ((float) durElapsed / defaultAnnounce
						.getSoundDuration()) * 100;

				if (defaultAnnounce.getSoundDuration() > durElapsed) {
					durationProceed.setProgress((int) percentElapsed);
				} else {
					durationProceed.setProgress(100);
				}
			}
		} else if (isRecording && !isPlaying) {
			// Calculate the percentage and set the progress level
			long durElapsed = endTime.getTime() - startTime.getTime();
			// Measured against the 30 s limit: 12345 ms gives 41.15, truncated to 41.
			float percentElapsed = ((float) durElapsed / (RECORDING_LIMIT_IN_SEC * 1000)) * 100;

			durationProceed.setProgress((int) percentElapsed);
		}
	}

	/**
	 * Gets invoked when playback of an announce stopped. Fills the progress
	 * bar and updates the playing state.
	 */
	public void onPlaybackStopped() {
		ManagedLog.i(LOG_TAG,
				"onPlaybackStopped() Playback of default announce stopped.");

		// Filled before setIsPlaying(false) stops the timer, so no later tick lowers it.
		durationProceed.setProgress(100);

		setIsPlaying(false);
	}
}
