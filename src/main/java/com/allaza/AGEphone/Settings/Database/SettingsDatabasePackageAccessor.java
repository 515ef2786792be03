/*
 * Passes a settings migration to the database adapter. The caller must supply a non-null instance
 * of the Settings-package accessor class of the same simple name. Apart from that null check, the
 * method only forwards the seven collections unchanged and in the same order to
 * adapter.migrateSettings.
 */
package com.allaza.AGEphone.Settings.Database;

import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.TemplateSettings;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SettingsDatabasePackageAccessor {
	public static void migrateDatabase(
			com.allaza.AGEphone.Settings.SettingsDatabasePackageAccessor settingsDatabasePackageAccessor,
			SettingsDatabaseAdapter adapter,
			GlobalSettings.GlobalSettingsValueCollection globalRegularSettings,
			GlobalDefaultValueCollection globalDefaultSettings,
			GlobalSettings.GlobalSettingsValueCollection globalSettingsToDelete,
            ProfileSettings.ProfileSettingsUpdateCollection profileRegularSettings,
            TemplateSettings.TemplateSettingsUpdateCollection templateDefaultSettings,
			Set<IndexedPath> profileSettingsToDelete,
			Map<ProfileUniqueIdentifier, ProfileDefinition> profileDefinitions)
	{
		// The accessor argument is used only in this check. A null throws NullPointerException
		// before any migration work starts, so only code that can obtain an instance can reach the
		// adapter's migration through here.
		Objects.requireNonNull(settingsDatabasePackageAccessor);
		// This method copies, filters and validates none of the collections. Any null handling or
		// conflicts between the update and delete sets are left to the adapter.
		adapter.migrateSettings(
				globalRegularSettings,
				globalDefaultSettings,
				globalSettingsToDelete,
                profileRegularSettings,
                templateDefaultSettings,
				profileSettingsToDelete,
				profileDefinitions);
	}
}
