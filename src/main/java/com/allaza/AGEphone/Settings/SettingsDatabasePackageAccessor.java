/*
 * Hands settings migrations from this package to the database package's accessor of the same
 * simple name. migrateSettings forwards every migration input, together with the single instance,
 * to Database.SettingsDatabasePackageAccessor.migrateDatabase. The constructor is private, so only
 * this class can produce an instance to pass along, and the static initializer creates it once
 * when the class is initialized.
 */
package com.allaza.AGEphone.Settings;

import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsValueCollection;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsUpdateCollection;
import com.allaza.AGEphone.Settings.TemplateSettings.TemplateSettingsUpdateCollection;

import java.util.Map;
import java.util.Set;

public final class SettingsDatabasePackageAccessor {

	/**
	 * Set by the static initializer, which runs before any call to migrateSettings can execute.
	 */
	private static SettingsDatabasePackageAccessor instance;
	
	static {
		instance = new SettingsDatabasePackageAccessor();
	}
	
	private SettingsDatabasePackageAccessor() {
	}
	
	/**
	 * Package-private, so only code in com.allaza.AGEphone.Settings can start a migration; all
	 * arguments are forwarded unchanged together with the instance.
	 */
	static void migrateSettings(SettingsDatabaseAdapter settingsDatabaseAdapter, GlobalSettingsValueCollection globalRegularSettings, GlobalDefaultValueCollection globalDefaultSettings, GlobalSettingsValueCollection globalSettingsToDelete, ProfileSettingsUpdateCollection profileRegularSettings, TemplateSettingsUpdateCollection templateDefaultSettings, Set<IndexedPath> profileSettingsToDelete, Map<ProfileUniqueIdentifier, ProfileDefinition> profileDefinitions) {
		// Fully qualified because the target class has the same simple name as this one.
		com.allaza.AGEphone.Settings.Database.SettingsDatabasePackageAccessor.migrateDatabase(instance, settingsDatabaseAdapter, globalRegularSettings, globalDefaultSettings, globalSettingsToDelete, profileRegularSettings, templateDefaultSettings, profileSettingsToDelete, profileDefinitions);
	}
	
}
