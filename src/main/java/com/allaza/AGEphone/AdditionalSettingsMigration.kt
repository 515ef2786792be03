package com.allaza.AGEphone

import android.content.Context

import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.GlobalSettings
import com.allaza.AGEphone.Settings.ProfileSettings
import com.allaza.AGEphone.Settings.SettingsMigration
import com.allaza.AGEphone.Settings.SettingsMigrator
import com.allaza.AGEphone.Settings.SettingsMigrator.SettingsMigrationHelper

/**
 * Additional settings migrations applied when the application version changes.
 */
class AdditionalSettingsMigration : SettingsMigration
{
	// Each version check runs on its own, so an upgrade from below 18004 applies both migrations
	// in ascending order. Returns true when any migration was attempted, even if it caught an
	// error.
	override fun apply(context: Context,
					   settingsMigrationHelper: SettingsMigrationHelper,
					   oldAppVersion: Int,
					   newAppVersion: Int,
					   oldLibraryVersion: Int,
					   newLibraryVersion: Int): Boolean
	{
		var dumpSettings: Boolean = false

		// For example, oldAppVersion 18003 runs both blocks, 18005 runs only the 18009 block, and
		// 18009 or later runs neither.
		if (oldAppVersion < 18004)
		{
			migrationForVersion18004(settingsMigrationHelper)
			dumpSettings = true
		}
		if (oldAppVersion < 18009)
		{
			migrationForVersion18009(settingsMigrationHelper)
			dumpSettings = true
		}

		return dumpSettings
	}

	/**
	 * Migration for version 18004.
	 * @param settingsMigrationHelper Migration helper instance for accessing/changing the settings
	 */
	private fun migrationForVersion18004(settingsMigrationHelper: SettingsMigrationHelper)
	{
		ManagedLog.d(LOG_TAG, "Applied migration for version 18004 (busy tone style)")

		// CHANGED: Busy tone style should be "PLAY_ON_REMOTE_DISCONNECT_OR_ERROR".
		// 1. Change busy tone style that will apply to all profiles (global settings)
		val busyToneStyleSettingPath = SettingsMigrator.createIndexedPath("GlobalSettings/Media/BusyToneStyle")

		val globalSettingUpdateCollection = GlobalSettings.GlobalSettingsUpdateCollection()
		globalSettingUpdateCollection.addOrReplaceGlobalSettingUpdate(busyToneStyleSettingPath, "PLAY_ON_REMOTE_DISCONNECT_OR_ERROR")

		// Only the global collection is passed, so no profile-level settings are touched by this
		// step.
		settingsMigrationHelper.migrateSettings(globalSettingUpdateCollection, null, null, null, null, null)
	}

	/**
	 * Migration for version 18009.
	 * @param settingsMigrationHelper Migration helper instance for accessing/changing the settings
	 */
	private fun migrationForVersion18009(settingsMigrationHelper: SettingsMigrationHelper)
	{
		ManagedLog.d(LOG_TAG, "Applied migration for version 18009 (disable AGEPHONE_PUSH_V2)")

		try
		{
			// CHANGED: AGEPHONE_PUSH_V2 is disabled.
			// 1. Change AGEPHONE_PUSH_V2 to NONE in every profile that uses it (profile settings)
			val pushTypeSettingPath = SettingsMigrator.createIndexedPath("Profile/Push/PushType")
			val profileSettingsUpdate = ProfileSettings.ProfileSettingsUpdateCollection()

			// Every profile is read before any update is written, and all matches are sent in one
			// migrateSettings call after the loop.
			val profileUniqueIdsInDatabase = settingsMigrationHelper.profileUniqueIdsInDatabase

			// go through all profiles and replace AGEPHONE_PUSH_V2 with NONE
			for (profileUniqueId in profileUniqueIdsInDatabase)
			{
				val pushTypeEntry = settingsMigrationHelper.profileSettingsInDatabase.getEntry(profileUniqueId, pushTypeSettingPath)

				// Profiles with any other push type are left unchanged, so running this again on
				// migrated data finds nothing to update.
				if (pushTypeEntry.stringValue == "AGEPHONE_PUSH_V2")
				{
					profileSettingsUpdate.addOrReplaceProfileSettingUpdate(profileUniqueId, pushTypeSettingPath, "NONE")
				}
			}

			settingsMigrationHelper.migrateSettings(null, null, null, profileSettingsUpdate, null, null)
		}
		catch (setException: Exceptions.SettingBaseException)
		{
			// The failure is reported but not rethrown, so apply still returns true and later
			// migrations still run.
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, setException)
		}
	}


	companion object
	{
		/**
		 * Log tag for logging.
		 */
		private const val LOG_TAG = "AdditionalSettingMigration"
	}
}
