/*
 * Caches five boolean application flags in fields that are loaded from a private SharedPreferences
 * file. Each update method writes its value through to storage and notifies the backup agent.
 * initialize must run before the getters are trusted: until loadSettings runs, every field is
 * false. It also wipes the stored values when the persisted version differs from
 * PREFERENCES_CURRENT_VERSION, whereas reload only re-reads without that check.
 */
package com.allaza.AGEphone.Activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.AGEphoneBackupAgent;
import com.allaza.AGEphone.Helper.DeviceInfo;
import com.allaza.AGEphone.Messaging.MessagingTypes;

public class ApplicationSettings
{
	public static final String SHARED_PREFERENCES_IDENTIFIER = "application_settings";
	/**
	 * Private, and written only by initialize, to mark which layout the stored values follow.
	 */
	private static final String IDENTIFIER_PREFERENCES_CURRENT_VERSION = "preferencesCurrentVersion";
	public static final String IDENTIFIER_IS_FIRST_APPLICATION_START = "isFirstApplicationStart";
	public static final String IDENTIFIER_SHOW_APPLICATION_STOPPED_MESSAGE = "showApplicationStoppedNoBackgroundServiceMessage";
	public static final String IDENTIFIER_SHOW_QUIT_ACTIVITY_CONFIRMATION_DIALOG = "showQuitActivityConfirmationDialog";
	public static final String IDENTIFIER_USER_HAS_ACCEPTED_EULA = "userHasAcceptedEula";
	public static final String IDENTIFIER_ALREADY_REQUESTED_IGNORE_BATTERY_OPTIMIZATIONS = "alreadyRequestedIgnoreBatteryOptimizations";

	private boolean isFirstApplicationStart;
	private boolean showApplicationStoppedNoBackgroundServiceMessage;
	private boolean showQuitActivityConfirmationDialog;
	private boolean userHasAcceptedEula;
    private boolean alreadyRequestedIgnoreBatteryOptimizations;

	/**
	 * Any change to this number makes the next initialize clear every stored flag.
	 */
	private static final int PREFERENCES_CURRENT_VERSION = 1;

    /**
     * The context is unused; storage is always reached through ApplicationBase.getContext(), and
     * the fields stay false until initialize or reload runs.
     */
    public ApplicationSettings(Context a_context)
	{
	}

	public void initialize()
	{
		SharedPreferences preferences = getSharedPreferences();

		// clear stored preferences when their version is missing or outdated
		int persistedPreferencesCurrentVersion = preferences.getInt(IDENTIFIER_PREFERENCES_CURRENT_VERSION, MessagingTypes.INVALID_INT);
		// Example: with no stored version getInt returns INVALID_INT and the file is cleared; a
		// stored 1 equals the current 1, so the file is kept.
		if (MessagingTypes.INVALID_INT == persistedPreferencesCurrentVersion || persistedPreferencesCurrentVersion != PREFERENCES_CURRENT_VERSION)
		{
			SharedPreferences.Editor editor = preferences.edit();

			editor.clear();
			// The current version is written back after clearing so the next initialize keeps the
			// values.
			editor.putInt(IDENTIFIER_PREFERENCES_CURRENT_VERSION, PREFERENCES_CURRENT_VERSION);

			// commit writes synchronously, so the cleared file is persisted before loadSettings
			// reads it.
			editor.commit();

			AGEphoneBackupAgent.onDataChanged();
		}

		loadSettings();
	}

	public void reload()
	{
		loadSettings();
	}

	private void loadSettings()
	{
		SharedPreferences settings = getSharedPreferences();

		// After a wipe the defaults apply: three flags read true, while EULA acceptance and the
		// battery-optimization request read false.
		isFirstApplicationStart = settings.getBoolean(IDENTIFIER_IS_FIRST_APPLICATION_START, true);
		showApplicationStoppedNoBackgroundServiceMessage = settings.getBoolean(IDENTIFIER_SHOW_APPLICATION_STOPPED_MESSAGE, true);
		showQuitActivityConfirmationDialog = settings.getBoolean(IDENTIFIER_SHOW_QUIT_ACTIVITY_CONFIRMATION_DIALOG, true);
		userHasAcceptedEula = settings.getBoolean(IDENTIFIER_USER_HAS_ACCEPTED_EULA, false);
        alreadyRequestedIgnoreBatteryOptimizations = settings.getBoolean(IDENTIFIER_ALREADY_REQUESTED_IGNORE_BATTERY_OPTIMIZATIONS, false);
	}

	/**
	 * Each update sets the cached field first, then persists it, then tells the backup agent, so
	 * the getters reflect the change immediately.
	 */
	public void updateIsFirstApplicationStart(boolean a_value)
	{
		isFirstApplicationStart = a_value;

		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(IDENTIFIER_IS_FIRST_APPLICATION_START, isFirstApplicationStart);
		editor.commit();

		AGEphoneBackupAgent.onDataChanged();
	}

	public void updateShowApplicationStoppedNoBackgroundServiceMessage(boolean a_value)
	{
		showApplicationStoppedNoBackgroundServiceMessage = a_value;

		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(IDENTIFIER_SHOW_APPLICATION_STOPPED_MESSAGE, showApplicationStoppedNoBackgroundServiceMessage);
		editor.commit();

		AGEphoneBackupAgent.onDataChanged();
	}

	public void updateShowQuitActivityConfirmationDialog(boolean a_value)
	{
		showQuitActivityConfirmationDialog = a_value;

		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(IDENTIFIER_SHOW_QUIT_ACTIVITY_CONFIRMATION_DIALOG, showQuitActivityConfirmationDialog);
		editor.commit();

		AGEphoneBackupAgent.onDataChanged();
	}

	public void updateUserHasAcceptedEula(boolean a_value)
	{
		userHasAcceptedEula = a_value;

		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(IDENTIFIER_USER_HAS_ACCEPTED_EULA, userHasAcceptedEula);
		editor.commit();

		AGEphoneBackupAgent.onDataChanged();
	}

	public void updateAlreadyRequestedIgnoreBatteryOptimizations(boolean a_value)
	{
		alreadyRequestedIgnoreBatteryOptimizations = a_value;

		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(IDENTIFIER_ALREADY_REQUESTED_IGNORE_BATTERY_OPTIMIZATIONS, alreadyRequestedIgnoreBatteryOptimizations);
		// apply writes to disk asynchronously, unlike the commit used by the other updates; the
		// cached field and the in-memory preferences change at once.
		editor.apply();

		AGEphoneBackupAgent.onDataChanged();
	}

	/**
	 * Fetched anew on each call, with the mode chosen by DeviceInfo.
	 */
	private SharedPreferences getSharedPreferences()
	{
		return ApplicationBase.getContext().getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER,
																 DeviceInfo.getModeForSharedPreferences());
	}

	/**
	 * The getters return cached values; edits made to the file elsewhere are only seen after
	 * reload.
	 */
	public boolean getIsFirstApplicationStart()
	{
		return isFirstApplicationStart;
	}
	public boolean getShowApplicationStoppedNoBackgroundServiceMessage()
	{
		return showApplicationStoppedNoBackgroundServiceMessage;
	}
	public boolean getShowQuitActivityConfirmationDialog()
	{
		return showQuitActivityConfirmationDialog;
	}
	public boolean getUserHasAcceptedEula()
	{
		return userHasAcceptedEula;
	}
    public boolean getAlreadyRequestedIgnoreBatteryOptimizations() {return alreadyRequestedIgnoreBatteryOptimizations; }
}
