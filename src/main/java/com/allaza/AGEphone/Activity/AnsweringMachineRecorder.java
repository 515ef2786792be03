/*
 * Runs a screen that switches the SIP manager into wave-recording mode when created and restarts
 * it normally when destroyed. Service broadcasts about startup, recording, playback and recorder
 * errors are received by an inner receiver and passed on to AnsweringMachineRecorderView. The view
 * gets this activity through setParentActivity so it can toggle the reset menu item. The activity
 * finishes as soon as it is paused, so leaving the screen always ends it and restores the normal
 * SIP manager.
 */
package com.allaza.AGEphone.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.AnsweringMachineRecorderView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephonelibrary.R;

public class AnsweringMachineRecorder extends BaseActivityClasses.BaseActionBarActivity implements ApplicationBase.ApplicationUserInterface
{
	private static final String LOG_TAG = "AnsweringMachineRecorder";

	/**
	 * Null whenever no receiver is registered; destroyBroadcastReceiver relies on this to
	 * unregister at most once.
	 */
	private AnsweringMachineRecorderBroadcastReceiver broadcastReceiver = null;
	private AnsweringMachineRecorderView view = null;

	/**
	 * Assigned only in onCreateOptionsMenu, so setEnabledResetMenuItem must not be called before
	 * the menu has been created.
	 */
	private MenuItem resetMenuItem = null;

	@Override
	protected void onCreate(Bundle a_savedInstanceState)
	{
		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCreate() Instance: %s", hashCode());
		super.onCreate(a_savedInstanceState);

		UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting(this);

		ActionBar actionBar = getSupportActionBar();
		if(null != actionBar)
		{
			actionBar.setTitle(R.string.answering_machine_recorder_header);
		}

		ApplicationBase.applicationUserGotActivated(this);

		// The receiver is registered before the restart command is sent, so a start-result
		// broadcast that follows the command can reach onServiceStarted and enable the view's
		// buttons.
		createBroadcastReceiver();

		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCreate() Restarting SipManager...");
		GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestartForWaveRecording();

		setContentView(R.layout.view_answering_machine_recorder);

		// Looked up only after setContentView; the view keeps this activity as its parent for menu
		// updates.
		view = (AnsweringMachineRecorderView) UserInterface.findSubViewWithAssertion(getWindow().getDecorView(), R.id.AnsweringMachineRecorderView);
		view.setParentActivity(this);
	}

	@Override
	protected void onStop()
	{
		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onStop() Instance: %s", hashCode());

		super.onStop();
	}

	@Override
	protected void onStart()
	{
		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onStart() Instance: %s", hashCode());

		super.onStart();

	}

	@Override
	protected void onPause()
	{
		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onPause() Instance: %s", hashCode());
		super.onPause();

		// Finishing on pause ends the activity whenever it leaves the foreground, which leads to
		// onDestroy and the normal SIP manager restart.
		finish();
	}

	@Override
	protected void onResume()
	{
		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onResume() Instance: %s", hashCode());

		super.onResume();

	}

	@Override
	protected void onDestroy()
	{
		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onDestroy() Instance: %s", hashCode());

		// The view is disposed and the receiver unregistered before the restart command, so
		// broadcasts caused by that restart are no longer delivered to this screen.
		view.dispose();

		destroyBroadcastReceiver();

		ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCreate() Restarting SipManager...");
		GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart();

		super.onDestroy();

		// Deactivation is reported last, after the framework's own teardown in super.onDestroy.
		ApplicationBase.applicationUserGotDeactivated(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu r_menu)
	{
		getMenuInflater().inflate(R.menu.menu_answering_machine_recorder, r_menu);

		resetMenuItem = r_menu.findItem(R.id.AnsweringMachineRecorder_Reset);

		return super.onCreateOptionsMenu(r_menu);
	}

	/**
	 * Returns true for the home and reset items handled here; any other item is left to the
	 * superclass and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem a_item)
	{
		int itemId = a_item.getItemId();
		if (itemId == android.R.id.home)
		{
			ManagedLog.d(LOG_TAG, "onOptionsItemSelected() pressed home option menu item");
			finish();
		}
		else if (itemId == R.id.AnsweringMachineRecorder_Reset)
		{
			ManagedLog.d(LOG_TAG, "onOptionsitemSelected() pressed reset announce option menu item");
			view.onResetButtonClicked();
		}
		else
		{
			ManagedLog.d(LOG_TAG, "onOptionsItemSelected() pressed invalid option menu item");
			return super.onOptionsItemSelected(a_item);
		}

		return true;
	}

	private void createBroadcastReceiver()
	{
		broadcastReceiver = new AnsweringMachineRecorderBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_START_RESULT));
		intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED));
		intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED));
		intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING));
		intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_AUDIO_RECORDER_ERROR));

		// Only senders holding MessagingSystem.PERMISSION_SERVICE_PROCESS_ACCESS can deliver these
		// actions, and with a null scheduler handler onReceive runs on the main thread.
		registerReceiver(broadcastReceiver, intentFilter, MessagingSystem.PERMISSION_SERVICE_PROCESS_ACCESS, null);
	}

	private void destroyBroadcastReceiver()
	{
		if(broadcastReceiver != null)
		{
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	private void onServiceStarted()
	{
		ManagedLog.i(LOG_TAG, "onServiceStarted()");
		view.enableAllButtons();
	}

	/**
	 * An audio session id of -1 means no id is known, as on a stop or with a non-Java engine.
	 */
	private void onRecordingWaveFileStatusChanged(boolean a_isRecording, int a_audioSessionId)
	{
		ManagedLog.i(LOG_TAG, "onRecordingWaveFileStatusChanged() isRecording = " + a_isRecording + ", audioSessionId = " + a_audioSessionId);

		view.setIsRecording(a_isRecording, a_audioSessionId);
	}

	private void onRecordingError()
	{
		ManagedLog.i(LOG_TAG, "onRecordingError()");

		view.onRecordingError();
	}

	private void onPlayingWaveFileStatusChanged(boolean a_isPlaying)
	{
		ManagedLog.i(LOG_TAG, "onPlayingWaveFileStatusChanged() isPlaying = " + a_isPlaying);
		view.setIsPlaying(a_isPlaying);
	}

	public void setEnabledResetMenuItem(boolean a_enabled)
	{
		resetMenuItem.setEnabled(a_enabled);
	}

	/**
	 * Matches each intent's action against the five registered event action strings and calls the
	 * activity's handler for it.
	 */
	private class AnsweringMachineRecorderBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context a_context, Intent a_intent)
		{
			try
			{
				if (a_intent.getAction().compareTo(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_START_RESULT)) == 0)
				{
					onServiceStarted();
				}
				else if (a_intent.getAction().compareTo(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED)) == 0)
				{
					boolean isRecording = a_intent.getBooleanExtra("recordingWaveFileStatus", false);
					// The engine is read from global settings on every event, so a change to the
					// setting takes effect on the next recording event.
					SipTypes.AudioEngine audioEngine = SipTypes.AudioEngine.safeValueOf(ApplicationBase.getSettingsAccessor().readGlobalStringValue(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE));
					ManagedLog.i(LOG_TAG, "onReceive() EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED isRecording = %s, and audioEngine = %s", isRecording, audioEngine);

					// with the Java audio engine the session id arrives with EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING
					if (isRecording && audioEngine == SipTypes.AudioEngine.JAVA)
					{
						ManagedLog.i(LOG_TAG, "onReceive() still wait for EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING");
					}
					else
					{
						// Example: recording starts with a non-Java engine, so the view gets
						// (true, -1); recording stops with any engine, so it gets (false, -1).
						onRecordingWaveFileStatusChanged(isRecording, -1);
					}
				}
				else if (a_intent.getAction().compareTo(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED)) == 0)
				{
					boolean isPlaying = a_intent.getBooleanExtra("playingWaveFileStatus", false);
					ManagedLog.i(LOG_TAG, "onReceive() EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED isPlaying = " + isPlaying);
					onPlayingWaveFileStatusChanged(isPlaying);
				}
				else if (a_intent.getAction().compareTo(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING)) == 0)
				{
					ManagedLog.i(LOG_TAG, "onReceive() EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING");
					// Defaults to -1 if the extra is missing; this call completes the Java-engine
					// start that was deferred above.
					int audioSessionId = a_intent.getIntExtra("recorderAudioSessionId", -1);
					onRecordingWaveFileStatusChanged(true, audioSessionId);
				}
				else if (a_intent.getAction().compareTo(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_AUDIO_RECORDER_ERROR)) == 0)
				{
					ManagedLog.i(LOG_TAG, "onReceive() EVENT_ON_AUDIO_RECORDER_ERROR");
					onRecordingError();
				}
			}
			catch (Exception e)
			{
				// Any exception from reading extras, settings or updating the view is printed and
				// swallowed, so it does not escape onReceive.
				e.printStackTrace();
			}
		}
	}
}
