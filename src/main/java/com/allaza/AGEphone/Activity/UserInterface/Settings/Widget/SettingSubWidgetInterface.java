package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;

/**
 * Interface for setting sub widget custom implementations
 * (used by setting sub widget collection to abstract handling of all setting widgets by iterating)
 */
public interface SettingSubWidgetInterface 
{
	/**
	 * Gets called when view corresponding to setting widget was opened by an user
	 */
    void onViewOpened();

	/**
	 * Gets called when view corresponding to setting widget was closed by an user
	 */
    void onViewClosed();

    /**
     * Locks setting widget (e.g. to avoid user interaction when background saving is running)
     */
	void lockWidget();

	/**
	 * Unlocks setting widget from it's locked state (e.g. to allow user interaction again)
	 */
	void unlockWidget();

	/**
	 * Highlights setting sub widget with error
	 */
	void highlightWidget();

	/**
	 * Unhighlights setting sub widget from error (again)
	 */
	void unhighlightWidget();

    /**
     * Gets the setting identifier for setting sub widget
     * @return setting identifier
     */
    MixedPath getSettingIdentifier();

	/**
	 * Gets the setting name for setting sub widget
	 * @return setting name
	 */
	String getSettingName();

    /**
     * Fills sub widget related data for a setting for a database query,
     * where the data criteria, which should be queried for,
     * are added to the appropriate database query collection (used for background query/update)
     * @param globalSettingQueries database query collection for global settings
     * @param profileUniqueId profile identifier (to identify profile from which the setting value be queried)
     * @param profileSettingQueries database query collection for profile settings
     * @param useDefaultValues stores whether setting default values for settings (true) or not (false)
     */
    void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries, boolean useDefaultValues);

    /**
     * Fills sub widget related data for a setting with the already (in the database) stored setting data
     * (used for amending the database on background)
     * @param globalSettingValues database update collection for global settings (referenced global settings will be added on demand!)
     * @param profileUniqueId profile identifier (to identify profile for which the setting should be updated)
     * @param profileSettingValues database update collection for profile settings (referenced profile settings will be added on demand!)
     */
    void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues);

	/**
	 * Updates used settings (via values collection) with the current setting value, which is set in the sub widget
	 * @param globalSettings global settings which are currently used (in memory) by the caller
	 * @param profileUniqueId profile identifier (to identify used profile)
	 * @param profileSettings profile settings which are currently used (in memory) by the caller
	 */
	void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings);
}
