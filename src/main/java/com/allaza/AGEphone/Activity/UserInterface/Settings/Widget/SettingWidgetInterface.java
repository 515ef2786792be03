package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;

/**
 * Generic interface for setting widgets
 * Used by setting widgets (e.g. setting widget collection) which use custom implementation for handling of setting sub widgets
 */
public interface SettingWidgetInterface
{
	/**
	 * Gets called when view corresponding to widget was opened by an user
	 */
    void onSettingWidgetViewOpened();

	/**
	 * Gets called when view corresponding to widget was closed by an user
	 */
    void onSettingWidgetViewClosed();

    /**
     * Locks setting widget (e.g. to avoid user interaction when background saving running)
     */
	void lockSettingWidget();

	/**
	 * Unlocks setting widget from it's locked state (e.g. to allow user interaction again)
	 */
	void unlockSettingWidget();

	/**
	 * Highlights setting widget (if exists) for given setting identifier
	 * @param settingsIdentifier identifies setting to highlight
	 */
	void highlightSettingWidget(IndexedPath settingsIdentifier);

	/**
	 * Unhighlights setting widget (again) (if exists) for given setting identifier
	 * @param settingsIdentifier identifies setting to unhighlight
	 */
	void unhighlightSettingWidget(IndexedPath settingsIdentifier);

	/**
	 * Unhighlights setting widget (again) (if exists) for given setting identifier
	 * @param settingsIdentifier identifies setting to unhighlight
	 */
	void unhighlightSettingWidget(MixedPath settingsIdentifier);
	
	/**
	 * Gets the count of setting identifiers (count of the setting widgets) on the collection
	 * @return count of setting identifiers
	 */
	int getSettingIdentifierCount();
	
	/**
	 * Gets the setting identifier for one setting sub widget
	 * @param index index of the setting sub widget by which the setting identifier should be gotten
	 * @return setting identifier
	 * @throws IndexOutOfBoundsException if index is out of allowed range (0 - (getSettingIdentifierCount() - 1))
	 */
	MixedPath getSettingIdentifier(int index) throws IndexOutOfBoundsException;
	
	/**
	 * Gets the setting name for a setting defined by an identifier on the collection
	 * @param settingsIdentifier setting identifier to get setting name for
	 * @return setting name for the setting identifier on the collection
	 */
	String getSettingName(IndexedPath settingsIdentifier);
	
    /**
     * Fills all setting related data for a setting collection with data for a database query,
     * where the data criteria, which should be queried for,
     * are added to the appropriate database query collection (used for background query/update)
     * @param globalSettingQueries database query collection for global settings
     * @param profileUniqueId profile identifier (to identify profile from which the setting value be queried)
     * @param profileSettingQueries database query collection for profile settings
     * @param useDefaultValues stores whether setting default values for settings (true) or not (false)
     */
    void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries, boolean useDefaultValues);

    /**
     * Fills all setting related data for a setting collection with the already (in the database) stored setting data
     * (used for amending the database on background)
     * @param globalSettingValues database update collection for global settings (referenced global settings will be added on demand!)
     * @param profileUniqueId profile identifier (to identify profile for which the setting should be updated)
     * @param profileSettingValues database update collection for profile settings (referenced profile settings will be added on demand!)
     */
    void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues);

	/**
	 * Updates all used settings (via values collection) with the current setting value, which is set in the sub widgets
	 * @param globalSettings global settings which are currently used (in memory) by the caller
	 * @param profileUniqueId profile identifier (to identify used profile)
	 * @param profileSettings profile settings which are currently used (in memory) by the caller
	 */
	void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings);
}
