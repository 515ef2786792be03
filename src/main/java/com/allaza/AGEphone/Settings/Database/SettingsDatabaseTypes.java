/*
 * Holds the shared schema constants for the settings database: the file name, the version numbers
 * at which schema steps happened, the set of tables, their column names, and the keys and marker
 * strings for the upgrade information table. DATABASE_VERSION points to the newest step, so a new
 * schema step needs a new constant and DATABASE_VERSION moved to it.
 */
package com.allaza.AGEphone.Settings.Database;

import android.provider.BaseColumns;

public class SettingsDatabaseTypes {
	public static final String DATABASE_NAME = "SettingsAndTemplates"; 
	public static final int DATABASE_VERSION_PROFILE_MANAGEMENT_INTRODUCTION = 9;
	public static final int DATABASE_VERSION_TEMPLATE_TYPE_INTRODUCTION = 10;
	/**
	 * Global settings still have a DefaultValue column, while the profile settings columns below
	 * have none.
	 */
	public static final int DATABASE_VERSION_DELETION_OF_DUPLICATE_PROFILE_TABLE_DEFAULT_VALUE_COLUMN = 12;
	public static final int DATABASE_VERSION_TEMPLATE_IS_HIGHLIGHTED_COLUMN_CHANGED_TO_HIGHLIGHTED_COUNTRIES = 13;
	public static final int DATABASE_VERSION_DATABASE_ENCRYPTION_WITH_SQLCIPHER_3_0_2 = 14;
	/**
	 * The current schema version is 14.
	 */
	public static final int DATABASE_VERSION = DATABASE_VERSION_DATABASE_ENCRYPTION_WITH_SQLCIPHER_3_0_2;
	/**
	 * Chooses between the regular tables and their _TEST twins.
	 */
	public enum OperationMode
	{
		NORMAL,
		TEST
	}
	
	/**
	 * Every table except TEMPLATE_PROPERTIES has a _TEST twin for the TEST operation mode.
	 */
	public enum DatabaseTable
	{
		UPGRADE_INFORMATION,
		UPGRADE_INFORMATION_TEST,
		GLOBAL_SETTINGS,
		GLOBAL_SETTINGS_TEST,
		PROFILE_SETTINGS,
		PROFILE_SETTINGS_TEST,
		PROFILE_TEMPLATES,
		PROFILE_TEMPLATES_TEST,
		TEMPLATE_PROPERTIES,
		PROFILES_TO_TEMPLATES,
		PROFILES_TO_TEMPLATES_TEST
	}

	/**
	 * Upgrade information is a key/value table. The constants below give the key names and text
	 * values used with it.
	 */
	public static final String TABLE_UPGRADE_INFORMATION_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_UPGRADE_INFORMATION_COLUMN_KEY = "Key";
	public static final String TABLE_UPGRADE_INFORMATION_COLUMN_VALUE = "Value";
	public final static String UPGRADE_INFORMATION_VERSION_KEY = "Version";
	/**
	 * The upgrade-in-progress flag is stored as the text "true" or "false", not as a number.
	 */
	public final static String UPGRADE_IN_PROGRESS = "true";
	public final static String UPGRADE_NOT_IN_PROGRESS = "false";
    /**
     * Both sentinels are negative, below any real schema version here, so they cannot be mistaken
     * for a stored version: -1 means unknown and -2 means first start.
     */
    public static final int UPGRADE_INFORMATION_VERSION_UNKNOWN = -1;
    public static final int UPGRADE_INFORMATION_VERSION_FIRST_START = -2;
	public final static String UPGRADE_INFORMATION_IS_UPGRADE_IN_PROGRESS = "IsUpdateInProgress";
	
	/**
	 * The id columns of all five tables use the standard Android BaseColumns._ID name.
	 */
	public static final String TABLE_GLOBAL_SETTINGS_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_GLOBAL_SETTINGS_COLUMN_PATH = "Path";
	public static final String TABLE_GLOBAL_SETTINGS_COLUMN_VALUE = "Value";
	public static final String TABLE_GLOBAL_SETTINGS_COLUMN_DEFAULT = "DefaultValue";
	
	public static final String TABLE_PROFILE_SETTINGS_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_PROFILE_SETTINGS_COLUMN_PROFILE_ID = "ProfileId";
	public static final String TABLE_PROFILE_SETTINGS_COLUMN_PATH = "Path";
	public static final String TABLE_PROFILE_SETTINGS_COLUMN_VALUE = "Value";
	
	public static final String TABLE_PROFILE_TEMPLATES_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_PROFILE_TEMPLATES_COLUMN_TEMPLATE_ID = "TemplateId";
	public static final String TABLE_PROFILE_TEMPLATES_COLUMN_PATH = "Path";
	public static final String TABLE_PROFILE_TEMPLATES_COLUMN_VALUE = "Value";

	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_TEMPLATE_ID = "TemplateId";
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_ORDER_OF_PRIORITY = "OrderOfPriority";
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_PROFILE_DEFAULT_NAME_RESOURCE_NAME = "ProfileDefaultNameResourceName";
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_TEMPLATE_NAME_RESOURCE_NAME = "TemplateNameResourceName";
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_TEMPLATE_ICON_RESOURCE_NAME = "TemplateIconResourceName";
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_AVAILABLE_COUNTRIES = "AvailableCountries";
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_CAN_GET_INSTANTIATED_BY_USER = "CanGetInstantiatedByUser";
	/**
	 * Marked deprecated. The version 13 constant names its change to the HighlightedCountries
	 * column below.
	 */
	public static final String DEPRECATED_TABLE_TEMPLATE_PROPERTIES_COLUMN_IS_HIGHLIGHTED = "IsHighlighted";
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_HIGHLIGHTED_COUNTRIES = "HighlightedCountries";
	/**
	 * The version 10 constant names the introduction of this template type column.
	 */
	public static final String TABLE_TEMPLATE_PROPERTIES_COLUMN_TEMPLATE_TYPE = "TemplateType";

	public static final String TABLE_PROFILES_TO_TEMPLATES_COLUMN_ID = BaseColumns._ID;
	public static final String TABLE_PROFILES_TO_TEMPLATES_COLUMN_PROFILE_ID = "ProfileId";
	public static final String TABLE_PROFILES_TO_TEMPLATES_COLUMN_TEMPLATE_ID = "TemplateId";
	/**
	 * Holds the position of a profile in its list, next to the optional name the user gave the
	 * profile.
	 */
	public static final String TABLE_PROFILES_TO_TEMPLATES_COLUMN_LIST_ORDER = "ListOrder";
	public static final String TABLE_PROFILES_TO_TEMPLATES_COLUMN_PROFILE_NAME_BY_USER = "ProfileNameByUser";
}
