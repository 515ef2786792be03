/*
 * Contract for one settings migration step: it receives the Android context, a helper and version
 * counters, and returns a boolean.
 */
package com.allaza.AGEphone.Settings;

import android.content.Context;

import com.allaza.AGEphone.Settings.SettingsMigrator.SettingsMigrationHelper;

public interface SettingsMigration {

	boolean apply(Context context, SettingsMigrationHelper settingsMigrationHelper, int baseSettingsVersion, int numberOfSettingsMigrations, int currentSettingsMigrationStartingAtZero, int currentSettingsVersion);
	
}
