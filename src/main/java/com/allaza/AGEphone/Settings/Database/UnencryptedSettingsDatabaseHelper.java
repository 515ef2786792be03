/*
 * Creates, upgrades and downgrades a local SQLite database of global settings, per-profile
 * settings, template values, template properties, profile-to-template relations and upgrade
 * information, with parallel test tables. SQLiteOpenHelper calls onCreate for a new file, and
 * onUpgrade or onDowngrade when the stored version differs from E_DATABASE_VERSION. onUpgrade runs
 * up to three nested upgrade steps in a fixed order, each chosen by the old version number. The
 * profile-management step collects the profile relations and lets each template's
 * deprecated-profile handling keep or delete profiles through the
 * UpgradeToProfileManagementInterface callbacks. It then rebuilds the relation table, renames
 * template and profile identifiers, and repoints the current-profile global setting, while the
 * logging helpers dump the six main tables for debugging.
 */
package com.allaza.AGEphone.Settings.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ISOCountryCodeHelper;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQLiteOpenHelper subclass for the settings file. Its nested upgrade classes share the
 * CREATE_TABLE_* statements below, so changing a statement changes both what fresh installs get
 * and what the upgrade steps rebuild.
 */
public class UnencryptedSettingsDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Tag passed to every ManagedLog call of the outer class. Each nested upgrade class declares
	 * its own shorter tag.
	 */
	private static final String LOG_TAG                                    = "com.allaza.AGEphone.Settings.Database.UnencryptedSettingsDatabaseHelper";

	/**
	 * File name handed to SQLiteOpenHelper. Renaming it makes the helper open a new, empty
	 * database rather than the existing one.
	 */
	private static final String E_DATABASE_NAME                            = "SettingsAndTemplates";

	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade
	 * with the stored version as oldVersion, and lowering it leads to onDowngrade, which wipes
	 * most tables.
	 */
	private static final int    E_DATABASE_VERSION                         = 14;

	/**
	 * One row per setting path. The UNIQUE (Path) ON CONFLICT REPLACE clause makes writing an
	 * existing Path delete the old row and insert a new one, so _id values are not stable across
	 * writes.
	 */
	private static final String CREATE_TABLE_GLOBAL_SETTINGS               = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "Path text not null, " +
	                                                                         "Value text, " +
	                                                                         "DefaultValue text, " +
	                                                                         "UNIQUE (Path) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Same layout as the global settings table, for the test variant. It is created by onCreate
	 * and dropped by onDowngrade like the others.
	 */
	private static final String CREATE_TABLE_GLOBAL_SETTINGS_TEST          = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS_TEST.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "Path text not null, " +
	                                                                         "Value text, " +
	                                                                         "DefaultValue text, " +
	                                                                         "UNIQUE (Path) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Settings keyed by profile and path. The REPLACE conflict rule on (ProfileId, Path) also
	 * applies when renameProfileId rewrites ProfileId, so a clashing pair is overwritten rather
	 * than rejected.
	 */
	private static final String CREATE_TABLE_PROFILE_SETTINGS              = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "ProfileId text not null, " +
	                                                                         "Path text not null, " +
	                                                                         "Value text, " +
	                                                                         "UNIQUE (ProfileId, Path) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Test counterpart of the profile settings table, with the same uniqueness rule.
	 */
	private static final String CREATE_TABLE_PROFILE_SETTINGS_TEST         = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS_TEST.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "ProfileId text not null, " +
	                                                                         "Path text not null, " +
	                                                                         "Value text, " +
	                                                                         "UNIQUE (ProfileId, Path) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Template values keyed by template id and path. When renameTemplateIdInTemplateTable renames
	 * rows onto an id that already has the same Path, the REPLACE rule keeps the renamed row and
	 * removes the existing one.
	 */
	private static final String CREATE_TABLE_PROFILE_TEMPLATES             = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "TemplateId text not null, " +
	                                                                         "Path text not null, " +
	                                                                         "Value text, " +
	                                                                         "UNIQUE (TemplateId, Path) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Test counterpart of the template values table.
	 */
	private static final String CREATE_TABLE_PROFILE_TEMPLATES_TEST        = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES_TEST.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "TemplateId text not null, " +
	                                                                         "Path text not null, " +
	                                                                         "Value text, " +
	                                                                         "UNIQUE (TemplateId, Path) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Final schema of the template properties table, with HighlightedCountries as text and no
	 * IsHighlighted column. UpgradeToUseHighlightedCountries re-executes this statement to rebuild
	 * the table, so every column it lists must also be present in the INSERT … SELECT there.
	 */
	private static final String CREATE_TABLE_TEMPLATE_PROPERTIES           = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "TemplateId text NOT NULL, " +
	                                                                         "TemplateType text NOT NULL, " +
	                                                                         "OrderOfPriority FLOAT NOT NULL DEFAULT 0, " +
	                                                                         "AvailableCountries text not null, " +
	                                                                         "HighlightedCountries text NOT NULL, " +
	                                                                         "TemplateIconResourceName text NOT NULL, " +
	                                                                         "TemplateNameResourceName text NOT NULL, " +
	                                                                         "ProfileDefaultNameResourceName text NOT NULL, " +
	                                                                         "CanGetInstantiatedByUser smallint NOT NULL DEFAULT 0, " +
	                                                                         "UNIQUE (TemplateId) ON CONFLICT ROLLBACK" +
	                                                                         ");";

	/**
	 * Relation of profiles to templates. ProfileId, ListOrder and ProfileNameByUser must each be
	 * unique, and a duplicate rolls back the running transaction instead of replacing a row.
	 * updateProfilesToTemplatesTable therefore assigns ListOrder 0, 1, 2 and so on and derives
	 * each name from a distinct profile identifier.
	 */
	private static final String CREATE_TABLE_PROFILES_TO_TEMPLATES         = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "ProfileId text not null, " +
	                                                                         "TemplateId text not null, " +
	                                                                         "ListOrder integer not null, " +
	                                                                         "ProfileNameByUser text not null, " +
	                                                                         "UNIQUE (ProfileId) ON CONFLICT ROLLBACK," +
	                                                                         "UNIQUE (ListOrder) ON CONFLICT ROLLBACK," +
	                                                                         "UNIQUE (ProfileNameByUser) ON CONFLICT ROLLBACK" +
	                                                                         ");";

	/**
	 * Test counterpart of the relation table. updateProfilesToTemplatesTable drops and recreates
	 * it together with the main table, leaving it empty.
	 */
	private static final String CREATE_TABLE_PROFILES_TO_TEMPLATES_TEST    = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES_TEST.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "ProfileId text not null, " +
	                                                                         "TemplateId text not null, " +
	                                                                         "ListOrder integer not null, " +
	                                                                         "ProfileNameByUser text not null, " +
	                                                                         "UNIQUE (ProfileId) ON CONFLICT ROLLBACK," +
	                                                                         "UNIQUE (ListOrder) ON CONFLICT ROLLBACK," +
	                                                                         "UNIQUE (ProfileNameByUser) ON CONFLICT ROLLBACK" +
	                                                                         ");";

	/**
	 * Key-value store for upgrade bookkeeping. onDowngrade keeps this table while dropping the
	 * others, so its rows survive a downgrade.
	 */
	private static final String CREATE_TABLE_UPGRADE_INFORMATION           = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "Key text not null, " +
	                                                                         "Value text not null, " +
	                                                                         "UNIQUE (Key) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Test counterpart of the upgrade information table. Unlike the main one, onDowngrade drops
	 * and recreates it.
	 */
	private static final String CREATE_TABLE_UPGRADE_INFORMATION_TEST      = "CREATE TABLE IF NOT EXISTS " +
	                                                                         SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION_TEST.toString() +
	                                                                         " (_id integer primary key autoincrement, " +
	                                                                         "Key text not null, " +
	                                                                         "Value text not null, " +
	                                                                         "UNIQUE (Key) ON CONFLICT REPLACE" +
	                                                                         ");";

	/**
	 * Only records name and version. The database file is opened lazily by getWritableDatabase or
	 * getReadableDatabase, which may then trigger onCreate, onUpgrade or onDowngrade.
	 */
	public UnencryptedSettingsDatabaseHelper(final Context context)
	{
		super(context, E_DATABASE_NAME, null, E_DATABASE_VERSION);
		// Java requires the super call first, so a null context is rejected only after
		// SQLiteOpenHelper has stored it.
		if (context == null)
		{
			throw new NullPointerException("Context is null!");
		}
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		// Called by SQLiteOpenHelper only when the file has no schema yet, and reused by
		// onDowngrade. Because every statement uses IF NOT EXISTS, tables that survive a downgrade
		// are left untouched.
		ManagedLog.i(LOG_TAG, "Creating database " + "\"" + E_DATABASE_NAME + "\", Version = " + E_DATABASE_VERSION);

		// Upgrade table
		db.execSQL(CREATE_TABLE_UPGRADE_INFORMATION);
		// The test tables except this one are created at the end, and no test table for template
		// properties is created here.
		db.execSQL(CREATE_TABLE_UPGRADE_INFORMATION_TEST);

		// Global settings table
		db.execSQL(CREATE_TABLE_GLOBAL_SETTINGS);

		// Profile settings table
		db.execSQL(CREATE_TABLE_PROFILE_SETTINGS);

		// Template settings table for profile template instantiation
		db.execSQL(CREATE_TABLE_PROFILE_TEMPLATES);

		// Template data table to store additional information about each template
		db.execSQL(CREATE_TABLE_TEMPLATE_PROPERTIES);

		// Table for relation of settings profiles and templates
		db.execSQL(CREATE_TABLE_PROFILES_TO_TEMPLATES);

		// Test Tables
		db.execSQL(CREATE_TABLE_GLOBAL_SETTINGS_TEST);
		// Test tables start empty; nothing in this helper copies data into them.
		db.execSQL(CREATE_TABLE_PROFILE_SETTINGS_TEST);
		db.execSQL(CREATE_TABLE_PROFILE_TEMPLATES_TEST);
		db.execSQL(CREATE_TABLE_PROFILES_TO_TEMPLATES_TEST);
	}

	/**
	 * The version checks are independent if-blocks, not else-ifs, so an old database passes
	 * through every later step in sequence. For example, a version below all three thresholds runs
	 * all three upgrades.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
		// Must run first: it rewrites the relation table and profile ids that later steps and the
		// templates' deprecated handlers rely on.
		if (oldVersion < SettingsDatabaseTypes.DATABASE_VERSION_PROFILE_MANAGEMENT_INTRODUCTION)
		{
			new UpgradeToProfileManagement().conductUpgrade(db);
		}

		// Creates the template properties table in its intermediate form with an IsHighlighted
		// column. This must precede the next step, which reads that column.
		if (oldVersion < SettingsDatabaseTypes.DATABASE_VERSION_TEMPLATE_TYPE_INTRODUCTION)
		{
			new UpgradeToUseTemplateType().conductUpgrade(db);
		}

		// Converts IsHighlighted into HighlightedCountries and rebuilds the table to the schema of
		// CREATE_TABLE_TEMPLATE_PROPERTIES.
		if (oldVersion < SettingsDatabaseTypes.DATABASE_VERSION_TEMPLATE_IS_HIGHLIGHTED_COLUMN_CHANGED_TO_HIGHLIGHTED_COUNTRIES)
		{
			new UpgradeToUseHighlightedCountries().conductUpgrade(db);
		}

		// Dumping uses the same connection that is being upgraded, so it shows the upgraded state
		// before the helper commits it.
		if (AGEphoneProfile.isDebug())
		{
			ManagedLog.debugPrint(LOG_TAG, "Database situation after upgrade");
			printDatabaseToLog(db);
		}
	}

	/**
	 * Any stored version higher than E_DATABASE_VERSION lands here. Instead of migrating, it drops
	 * each table listed in the DatabaseTable enum and lets onCreate rebuild them empty.
	 */
	@Override
	public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
		ManagedLog.w(LOG_TAG, "Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		// The upgrade information table is kept
		for (final SettingsDatabaseTypes.DatabaseTable table : SettingsDatabaseTypes.DatabaseTable.values())
		{
			// Only UPGRADE_INFORMATION is skipped; its test variant is dropped like any other
			// table.
			if (table == SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION)
			{
				continue;
			}
			// IF EXISTS lets enum entries whose table was never created pass without an error.
			db.execSQL("DROP TABLE IF EXISTS " + table.toString());
		}
		// Recreates every dropped table. The kept upgrade information table is unaffected because
		// its CREATE statement uses IF NOT EXISTS.
		onCreate(db);
	}

	/**
	 * Static convenience entry that opens its own helper from the application context, so calling
	 * it may itself run onCreate or onUpgrade if the file is new or outdated.
	 */
	public static void printDatabaseToLog()
	{
		ManagedLog.i(LOG_TAG, "------------------------------------");
		ManagedLog.i(LOG_TAG, "-- Printing database contents to log");
		ManagedLog.i(LOG_TAG, "------------------------------------");

		final UnencryptedSettingsDatabaseHelper settingsDatabaseHelper =
		        new UnencryptedSettingsDatabaseHelper(ApplicationBase.getContext());
		// Returns null only if the database cannot be opened, in which case nothing is printed and
		// the helper is not closed.
		final SQLiteDatabase db = settingsDatabaseHelper.getWritableDatabase();
		if (db == null)
		{
			ManagedLog.w(LOG_TAG, "Database is currently locked!");
			return;
		}

		settingsDatabaseHelper.printDatabaseToLog(db);

		// Closes the helper's connection after printing. A caller holding its own connection from
		// another helper instance is not affected by this close.
		settingsDatabaseHelper.close();
	}

	/**
	 * Prints six tables in sequence, each in its own try/finally, so a failing query in one
	 * section still closes that section's cursor before the exception propagates.
	 */
	public void printDatabaseToLog(final SQLiteDatabase db)
	{
		// A single cursor variable is reused by every section. Each finally sets it back to null
		// so a later section whose query throws does not close an already closed cursor again.
		Cursor cursor = null;

		try
		{
			ManagedLog.i(LOG_TAG, "------------------------------------");
			ManagedLog.i(LOG_TAG, "-- Printing globals table");
			// Selects the columns in a fixed order, which the getInt/getString indices below
			// depend on. Adding a column means shifting those indices.
			cursor = db.query(SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString(), new String[] {
			                  "_id",
			                  "Path",
			                  "Value",
			                  "DefaultValue" }, null, null, null,
			                  null, null);
			// "empty" is logged only for a null cursor. A table with no rows prints just the
			// header lines because moveToFirst returns false.
			if (cursor != null)
			{
				// moveToFirst starts the loop and moveToNext advances it; either returning false
				// ends it, so every row is visited once.
				for (boolean cursorHasValue = cursor.moveToFirst(); cursorHasValue; cursorHasValue = cursor.moveToNext())
				{
					final int id = cursor.getInt(0);
					final String path =
					        cursor.getString(1);
					final String value =
					        cursor.getString(2);
					final String defaultValue =
					        cursor.getString(3);
					// Logged at verbose level with printf-style placeholders, %d for the integer
					// id and %s for the strings.
					ManagedLog.v(LOG_TAG,
					             "id: %d, path: %s, value: %s, defaultValue: %s",
					             id,
					             path,
					             value,
					             defaultValue);
				}
			}
			else
			{
				ManagedLog.i(LOG_TAG, "empty");
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		try
		{
			ManagedLog.i(LOG_TAG, "------------------------------------");
			ManagedLog.i(LOG_TAG, "-- Printing profiles table");
			// Column order here is _id, ProfileId, Path, Value, matching indices 0 to 3 below.
			cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(), new String[] {
			                  "_id",
			                  "ProfileId",
			                  "Path",
			                  "Value" }, null, null, null, null, null);
			if (cursor != null)
			{
				for (boolean cursorHasValue = cursor.moveToFirst(); cursorHasValue; cursorHasValue = cursor.moveToNext())
				{
					final int id =
					        cursor.getInt(0);
					final String profileId =
					        cursor.getString(1);
					final String path =
					        cursor.getString(2);
					final String value =
					        cursor.getString(3);
					ManagedLog.v(LOG_TAG,
					             "id: %d, profileId: %s, path: %s, value: %s",
					             id,
					             profileId,
					             path,
					             value);
				}
			}
			else
			{
				ManagedLog.i(LOG_TAG, "empty");
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		try
		{
			ManagedLog.i(LOG_TAG, "------------------------------------");
			ManagedLog.i(LOG_TAG, "-- Printing templates table");
			// Reads the template values table, one row per template and path.
			cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(), new String[] {
			                  "_id",
			                  "TemplateId",
			                  "Path",
			                  "Value" }, null, null, null, null, null);
			if (cursor != null)
			{
				for (boolean cursorHasValue = cursor.moveToFirst(); cursorHasValue; cursorHasValue = cursor.moveToNext())
				{
					final int id =
					        cursor.getInt(0);
					final String templateId =
					        cursor.getString(1);
					final String path =
					        cursor.getString(2);
					final String value =
					        cursor.getString(3);
					ManagedLog.v(LOG_TAG,
					             "id: %d, templateId: %s, path: %s, value: %s",
					             id,
					             templateId,
					             path,
					             value);
				}
			}
			else
			{
				ManagedLog.i(LOG_TAG, "empty");
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		try
		{
			ManagedLog.i(LOG_TAG, "------------------------------------");
			ManagedLog.i(LOG_TAG, "-- Printing template data table");
			// Column order must match indices 0 to 9 below, in particular index 3 read as float
			// and index 9 read as int.
			cursor =
			        db.query(SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString(), new String[] {
			                 "_id",
			                 "TemplateId",
			                 "TemplateType",
			                 "OrderOfPriority",
			                 "AvailableCountries",
			                 "HighlightedCountries",
			                 "TemplateIconResourceName",
			                 "TemplateNameResourceName",
			                 "ProfileDefaultNameResourceName",
			                 "CanGetInstantiatedByUser" }, null,
			                 null,
			                 null,
			                 null,
			                 null);
			if (cursor != null)
			{
				for (boolean cursorHasValue = cursor.moveToFirst(); cursorHasValue; cursorHasValue = cursor.moveToNext())
				{
					final int id =
					        cursor.getInt(0);
					final String templateId =
					        cursor.getString(1);
					final String templateType =
					        cursor.getString(2);
					// Printed with %.2f, so a priority of 1.5 appears as "1.50".
					final float orderPriority =
					        cursor.getFloat(3);
					final String availableCountries =
					        cursor.getString(4);
					final String highlightedCountries =
					        cursor.getString(5);
					final String templateIconResourceName =
					        cursor.getString(6);
					final String templateNameResourceName =
					        cursor.getString(7);
					final String defaultProfileNameResourceName =
					        cursor.getString(8);
					// Only the integer 1 counts as true; 0 and any other stored number print
					// false.
					final boolean canGetInstantiatedByUser =
					        (1 == cursor.getInt(9));
					ManagedLog.v(LOG_TAG,
					             "id: %d, templateId: %s, templateType: %s, orderOfPriority: %.2f, availableCountries: %s, highlightedCountries: %s, templateIconResourceName: %s, templateNameResourceName: %s, defaultProfileNameResourceName: %s, canGetInstantiatedByUser: %b",
					             id,
					             templateId,
					             templateType,
					             orderPriority,
					             availableCountries,
					             highlightedCountries,
					             templateIconResourceName,
					             templateNameResourceName,
					             defaultProfileNameResourceName,
					             canGetInstantiatedByUser);
				}
			}
			else
			{
				ManagedLog.i(LOG_TAG, "empty");
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		try
		{
			ManagedLog.i(LOG_TAG, "------------------------------------");
			ManagedLog.i(LOG_TAG, "-- Printing profiles to templates table");
			// ListOrder is read with getInt and printed with %d, matching its integer column type.
			cursor =
			        db.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), new String[] {
			                 "_id",
			                 "ProfileId",
			                 "TemplateId",
			                 "ListOrder",
			                 "ProfileNameByUser" }, null, null,
			                 null,
			                 null,
			                 null);
			if (cursor != null)
			{
				for (boolean cursorHasValue = cursor.moveToFirst(); cursorHasValue; cursorHasValue = cursor.moveToNext())
				{
					final int id =
					        cursor.getInt(0);
					final String profileId =
					        cursor.getString(1);
					final String templateId =
					        cursor.getString(2);
					final int listOrder =
					        cursor.getInt(3);
					final String profileNameByUser =
					        cursor.getString(4);
					ManagedLog.v(LOG_TAG,
					             "id: %d, profileId: %s, templateId: %s, listOrder: %d, profileNameByUser: %s",
					             id,
					             profileId,
					             templateId,
					             listOrder,
					             profileNameByUser);
				}
			}
			else
			{
				ManagedLog.i(LOG_TAG, "empty");
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		try
		{
			ManagedLog.i(LOG_TAG, "------------------------------------");
			ManagedLog.i(LOG_TAG, "-- Printing upgrade information");
			// Upgrade information has only _id, Key and Value.
			cursor = db.query(SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION.toString(), new String[] {
			                  "_id",
			                  "Key",
			                  "Value" }, null, null, null, null, null);
			if (cursor != null)
			{
				for (boolean cursorHasValue = cursor.moveToFirst(); cursorHasValue; cursorHasValue = cursor.moveToNext())
				{
					final int id =
					        cursor.getInt(0);
					final String key =
					        cursor.getString(1);
					final String value =
					        cursor.getString(2);
					ManagedLog.v(LOG_TAG, "id: %d, key: %s, value: %s", id, key, value);
				}
			}
			else
			{
				ManagedLog.i(LOG_TAG, "empty");
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * This class handles the database upgrade for introducing the highlighted countries column.
	 */
	private static class UpgradeToUseHighlightedCountries
	{
		/**
		 * Separate tag so log lines of this step can be told apart from the outer helper's.
		 */
		private static final String LOG_TAG = "UpgradeToUseHighlightedCountries";

		/**
		 * Runs once from onUpgrade on a table that still has the IsHighlighted column. It adds the
		 * new column, fills it, then rebuilds the table so the old column disappears.
		 */
		private void conductUpgrade(final SQLiteDatabase db)
		{
			ManagedLog.d(LOG_TAG, "onUpgrade() upgrading template properties table");

			// Added as nullable text so existing rows can receive it; the NOT NULL rule comes only
			// with the rebuilt table.
			db.execSQL("ALTER TABLE " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
			           " ADD COLUMN HighlightedCountries" +
			           " text" +
			           ";");

			// The identifier constants are inserted as quoted SQL literals, so they must not
			// contain a single quote.
			db.execSQL("UPDATE " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
			           " SET HighlightedCountries = " + "'" + ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER + "'" +
			           " WHERE IsHighlighted = 1;");

			// Only rows with IsHighlighted 1 or 0 are filled. Since the intermediate schema stores
			// booleans written through ContentValues and defaults to 0, these two cases cover the
			// values that step writes.
			db.execSQL("UPDATE " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
			           " SET HighlightedCountries = " + "'" + ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER + "'" +
			           " WHERE IsHighlighted = 0;");

			// Renaming keeps the old rows under a temporary name, so the original name is free for
			// the CREATE statement that follows.
			db.execSQL("ALTER TABLE " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
			           " RENAME TO " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() + "_OLD" +
			           ";");

			// Recreates the table from the shared final schema, which no longer has IsHighlighted.
			db.execSQL(CREATE_TABLE_TEMPLATE_PROPERTIES);

			// Copies every listed column by name from the temporary table. IsHighlighted is not
			// listed and is lost here, and _id is not copied, so rows get new primary keys.
			db.execSQL("INSERT INTO " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
			           " (" +
			           "TemplateId, " +
			           "TemplateType, " +
			           "OrderOfPriority, " +
			           "AvailableCountries, " +
			           "HighlightedCountries, " +
			           "TemplateIconResourceName, " +
			           "TemplateNameResourceName, " +
			           "ProfileDefaultNameResourceName, " +
			           "CanGetInstantiatedByUser" +
			           ")" +
			           " SELECT " +
			           "TemplateId, " +
			           "TemplateType, " +
			           "OrderOfPriority, " +
			           "AvailableCountries, " +
			           "HighlightedCountries, " +
			           "TemplateIconResourceName, " +
			           "TemplateNameResourceName, " +
			           "ProfileDefaultNameResourceName, " +
			           "CanGetInstantiatedByUser" +
			           " FROM " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() + "_OLD" +
			           ";");

			// Removes the temporary copy once the data is in the rebuilt table. A failure before
			// this line leaves the _OLD table inside the same upgrade transaction.
			db.execSQL("DROP TABLE " + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() + "_OLD;");

			ManagedLog.d(LOG_TAG, "onUpgrade() finished");
		}

		/**
		 * Immutable row of the intermediate template properties schema that still carried an
		 * isHighlighted flag. UpgradeToUseTemplateType builds one per template to fill the table
		 * it creates.
		 */
		public static class DeprecatedTemplatePropertiesDatabaseEntry
		{
			private final String  templateId;
			private final String  templateType;
			private final float   orderOfPriority;
			private final boolean isHighlighted;
			private final String  availableIsoCountryCodes;
			private final String  templateIconResourceName;
			private final String  templateNameResourceName;
			private final String  defaultProfileNameResourceName;
			private final boolean canGetInstantiatedByUser;

			/**
			 * The id argument is accepted but not stored. Only templateId and templateType are
			 * checked, and a null in either throws NullPointerException, while the other strings
			 * may be null.
			 */
			public DeprecatedTemplatePropertiesDatabaseEntry(final int id,
			                                                 final String templateId,
			                                                 final String templateType,
			                                                 final float orderOfPriority,
			                                                 final boolean isHighlighted,
			                                                 final String availableIsoCountryCodes,
			                                                 final String templateIconResourceName,
			                                                 final String templateNameResourceName,
			                                                 final String defaultProfileNameResourceName,
			                                                 final boolean canGetInstantiatedByUser)
			{
				if (templateId == null || templateType == null)
				{
					throw new NullPointerException();
				}
				this.templateId = templateId;
				this.templateType = templateType;
				this.orderOfPriority = orderOfPriority;
				this.isHighlighted = isHighlighted;
				this.availableIsoCountryCodes = availableIsoCountryCodes;
				this.templateIconResourceName = templateIconResourceName;
				this.templateNameResourceName = templateNameResourceName;
				this.defaultProfileNameResourceName = defaultProfileNameResourceName;
				this.canGetInstantiatedByUser = canGetInstantiatedByUser;
			}

			public String getTemplateId()
			{
				return this.templateId;
			}

			public String getTemplateType()
			{
				return this.templateType;
			}

			public float getOrderOfPriority()
			{
				return this.orderOfPriority;
			}

			public boolean isHighlighted()
			{
				return this.isHighlighted;
			}

			public String getAvailableIsoCountryCodes()
			{
				return this.availableIsoCountryCodes;
			}

			public String getTemplateIconResourceName()
			{
				return this.templateIconResourceName;
			}

			public String getTemplateNameResourceName()
			{
				return this.templateNameResourceName;
			}

			public String getDefaultProfileNameResourceName()
			{
				return this.defaultProfileNameResourceName;
			}

			public boolean canGetInstantiatedByUser()
			{
				return this.canGetInstantiatedByUser;
			}
		}
	}

	/**
	 * This class handles the database upgrade for introducing the template properties table.
	 */
	private static class UpgradeToUseTemplateType
	{
		/**
		 * Own log tag for the template-type step.
		 */
		private static final String LOG_TAG = "UpgradeToUseTemplateType";

		/**
		 * Reads the template ids present in the template values table and creates one properties
		 * row per id in the intermediate schema.
		 */
		private void conductUpgrade(final SQLiteDatabase db)
		{
			ManagedLog.d(LOG_TAG, "onUpgrade() upgrading profiles to templates table");

			updateTemplateDataTable(db);

			ManagedLog.d(LOG_TAG, "onUpgrade() finished");
		}

		/**
		 * Works in two phases: first it collects distinct ids with a closed cursor, then it
		 * creates the table and inserts, so no cursor is open during the writes.
		 */
		private void updateTemplateDataTable(final SQLiteDatabase db)
		{
			// Template identifiers
			final Set<String> templateIdRepository = new HashSet<String>();

			{
				// Collect the distinct template identifiers of the stored templates
				Cursor cursor = null;
				// The cursor is confined to this block and closed in finally even if reading
				// throws.
				try
				{
					// Groups by TemplateId, so each template appears once however many paths it
					// has; "_id" orders the groups.
					cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(), new String[] {
						"TemplateId"
					}, null, null, "TemplateId", null, "_id");
					// With a non-null but empty result, nothing is logged and the set stays empty,
					// so no properties rows are inserted.
					if (cursor != null)
					{
						boolean cursorHasValue = cursor.moveToFirst();
						while (cursorHasValue)
						{
							final int indexColumn = 0;
							final String templateId = cursor.getString(indexColumn);

							cursorHasValue = cursor.moveToNext();

							// A HashSet removes any remaining duplicates, but its iteration order
							// is unspecified, so the insert loop below does not follow the _id
							// order of the query.
							templateIdRepository.add(templateId);

							ManagedLog.v(LOG_TAG, "onUpgrade() Found template: %s", templateId);
						}
					}
					else
					{
						ManagedLog.w(LOG_TAG, "onUpgrade() no templates found!");
					}
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
						cursor = null;
					}
				}
			}

			// Creates the table in the intermediate form with IsHighlighted;
			// UpgradeToUseHighlightedCountries later converts this schema.
			ManagedLog.d(LOG_TAG, "onUpgrade() Creating template properties table");
			// Schema of this version, still with the IsHighlighted column
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
			           SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
			           " (_id integer primary key autoincrement, " +
			           "TemplateId text not null, " +
			           "TemplateType text not null, " +
			           "OrderOfPriority FLOAT NOT NULL DEFAULT 0, " +
			           "IsHighlighted smallint NOT NULL DEFAULT 0, " +
			           "AvailableCountries text not null, " +
			           "TemplateIconResourceName text not null, " +
			           "TemplateNameResourceName text not null, " +
			           "ProfileDefaultNameResourceName text not null, " +
			           "CanGetInstantiatedByUser smallint NOT NULL DEFAULT 0, " +
			           "UNIQUE (TemplateId) ON CONFLICT ROLLBACK" +
			           ");");

			// One ContentValues is reused and cleared for each template to avoid leftovers from
			// the previous row.
			final ContentValues templateDataEntryValues = new ContentValues();
			// Each distinct template id yields exactly one insert. A duplicate TemplateId would
			// hit the ROLLBACK conflict rule, which the set prevents.
			for (final String templateId : templateIdRepository)
			{
				templateDataEntryValues.clear();

				final UpgradeToUseHighlightedCountries.DeprecatedTemplatePropertiesDatabaseEntry
				        templateProperties = mapTemplateIdToTemplateProperties(templateId);

				templateDataEntryValues.put("TemplateId",
				                            templateProperties.getTemplateId());
				templateDataEntryValues.put("TemplateType",
				                            templateProperties.getTemplateType());
				templateDataEntryValues.put("OrderOfPriority",
				                            templateProperties.getOrderOfPriority());
				// Booleans placed in ContentValues are stored by SQLite as 1 or 0, which the next
				// upgrade step tests with IsHighlighted = 1 and = 0.
				templateDataEntryValues.put("IsHighlighted",
				                            templateProperties.isHighlighted());
				templateDataEntryValues.put("AvailableCountries",
				                            templateProperties.getAvailableIsoCountryCodes());
				templateDataEntryValues.put("TemplateIconResourceName",
				                            templateProperties.getTemplateIconResourceName());
				templateDataEntryValues.put("TemplateNameResourceName",
				                            templateProperties.getTemplateNameResourceName());
				templateDataEntryValues.put("ProfileDefaultNameResourceName",
				                            templateProperties.getDefaultProfileNameResourceName());
				templateDataEntryValues.put("CanGetInstantiatedByUser",
				                            templateProperties.canGetInstantiatedByUser());

				ManagedLog.d(LOG_TAG, "onUpgrade() Creating new template property entry for template: %s", templateId);

				// We put the new properties in the database
				db.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString(),
				                 null,
				                 templateDataEntryValues);
			}
		}

		/**
		 * Builds the properties entry for a given template id; the id passed through is the only
		 * value taken from the argument.
		 */
		public static UpgradeToUseHighlightedCountries.DeprecatedTemplatePropertiesDatabaseEntry mapTemplateIdToTemplateProperties(final String templateId)
		{
			return new UpgradeToUseHighlightedCountries.DeprecatedTemplatePropertiesDatabaseEntry(0,
			                                                                                      templateId,
			                                                                                      "",
			                                                                                      0,
			                                                                                      false,
			                                                                                      "",
			                                                                                      "",
			                                                                                      "",
			                                                                                      "",
			                                                                                      false);
		}
	}

	/**
	 * This class handles the database upgrade for introducing the new profile management functionality.
	 */
	private class UpgradeToProfileManagement implements UpgradeToProfileManagementInterface
	{
		/**
		 * Own log tag for the profile-management step.
		 */
		private static final String LOG_TAG = "UpgradeToProfileManagement";

		/**
		 * The steps below must run in this order. Handlers are collected before any change, the
		 * relation list is pruned before ids are rewritten, and new row ids exist before new
		 * profile identifiers are derived from them.
		 */
		private void conductUpgrade(final SQLiteDatabase db)
		{
			ManagedLog.d(LOG_TAG, "onUpgrade() upgrading profiles to templates table");

			// Maps each deprecated profile id to the handling object of the template that claims
			// it; a missing entry marks a profile no template claims.
			final Map<String, SettingsTemplate.DeprecatedProfileHandling>
			        deprecatedProfileIdToSettingsTemplateMapping =
			        new HashMap<String, SettingsTemplate.DeprecatedProfileHandling>();

			// Profile id and template id pairs read from the relation table. Later steps remove
			// deleted profiles from this list so only surviving profiles get renamed.
			final List<Pair<String, String>> profileToTemplateRelations = new LinkedList<Pair<String, String>>();

			// Gather all the data needed for update
			gatherUpdateData(db, deprecatedProfileIdToSettingsTemplateMapping, profileToTemplateRelations);

			// Ask templates to do a custom instruction before database upgrade, if needed
			for (final Pair<String, String> entry : profileToTemplateRelations)
			{
				// The before-hooks run for every relation read, including profiles that are
				// deleted in the next step.
				final String currentProfileId = entry.first;

				final SettingsTemplate.DeprecatedProfileHandling
				        templateForDeprecatedProfile = deprecatedProfileIdToSettingsTemplateMapping.get(
				        currentProfileId);

				if (templateForDeprecatedProfile != null)
				{
					templateForDeprecatedProfile.conductCustomInstructionsBeforeDatabaseUpgrade(currentProfileId);
				}
			}

			// After this call every remaining relation has a non-null handling, because profiles
			// without one are deleted and removed from the list.
			deleteInvalidOrUnusedProfiles(db, deprecatedProfileIdToSettingsTemplateMapping, profileToTemplateRelations);

			// Maps each profile id to its new row id in the recreated profiles to templates table
			final Map<String, Integer>
			        existingProfileDefinitionIds = updateProfilesToTemplatesTable(db);

			// This map represents a relation: old profile id - new profile id, these relation is used to reset settings
			// which might be pointing to old profiles
			final Map<String, String> replacedProfileIds = updateProfileDefinitionSchema(db,
			                                                                             deprecatedProfileIdToSettingsTemplateMapping,
			                                                                             profileToTemplateRelations,
			                                                                             existingProfileDefinitionIds);

			// Ask templates to do a custom instruction after database upgrade, if needed
			for (final Pair<String, String> entry : profileToTemplateRelations)
			{
				// These hooks see only profiles that survived deletion.
				final String oldProfileId = entry.first;
				// updateSpecificProfileDefinitionToNewDefinitionSchema records an entry for each
				// surviving profile; the fallback keeps the old id for any relation without one.
				final String newProfileId = replacedProfileIds.containsKey(oldProfileId)
				                            ? replacedProfileIds.get(oldProfileId)
				                            : oldProfileId;

				final SettingsTemplate.DeprecatedProfileHandling
				        templateForDeprecatedProfile = deprecatedProfileIdToSettingsTemplateMapping.get(oldProfileId);

				if (templateForDeprecatedProfile != null)
				{
					templateForDeprecatedProfile.conductCustomInstructionsAfterDatabaseUpgrade(oldProfileId,
					                                                                           newProfileId);
				}
			}

			// Runs last because it needs both the final relation table and the old-to-new id map.
			resetCurrentProfileSettingIfNecessary(db, replacedProfileIds);
		}

		/**
		 * Fills both output collections passed in by conductUpgrade instead of returning them.
		 */
		private void gatherUpdateData(final SQLiteDatabase db,
		                              final Map<String, SettingsTemplate.DeprecatedProfileHandling>
		                              deprecatedProfileIdToSettingsTemplateMapping,
		                              final List<Pair<String, String>> profileToTemplateRelations)
		{
			// Each template decides, from the open database, whether it handles deprecated
			// profiles; a null handling means it claims none.
			for (final SettingsTemplate template : SettingsTemplateRepository.getTemplates())
			{
				final SettingsTemplate.DeprecatedProfileHandling
				        deprecatedProfileHandling = template.getDeprecatedProfileHandling(db);

				if (deprecatedProfileHandling != null)
				{
					for (final String deprecatedProfileId : deprecatedProfileHandling.handlesDeprecatedProfileIds())
					{
						// Two templates claiming the same deprecated id abort the upgrade in debug
						// builds. Otherwise the later template in the repository's order
						// overwrites the earlier mapping.
						if (AGEphoneProfile.isDebug() &&
						    deprecatedProfileIdToSettingsTemplateMapping.containsKey(deprecatedProfileId))
						{
							throw new RuntimeException();
						}

						deprecatedProfileIdToSettingsTemplateMapping.put(deprecatedProfileId, deprecatedProfileHandling);
					}
				}
			}

			Cursor cursor = null;
			try
			{
				// Reads the relation table in its pre-upgrade form without ordering, so the list
				// follows whatever order SQLite returns.
				cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), new String[] {
					"ProfileId",
					"TemplateId"
				}, null, null, null, null, null);
				if (cursor != null)
				{
					boolean cursorHasValue = cursor.moveToFirst();
					while (cursorHasValue)
					{
						final int profileColumnPosition = 0;
						final int templateColumnPosition = 1;

						final String currentProfileId = cursor.getString(profileColumnPosition);
						final String currentTemplateId = cursor.getString(templateColumnPosition);

						// Values are read before advancing, so moving to the next row here does
						// not affect the strings already taken from the current one.
						cursorHasValue = cursor.moveToNext();

						profileToTemplateRelations.add(new Pair<String, String>(currentProfileId, currentTemplateId));
					}
				}
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}
		}

		/**
		 * Walks the relations with an explicit Iterator so entries can be removed during iteration
		 * without a ConcurrentModificationException.
		 */
		private void deleteInvalidOrUnusedProfiles(final SQLiteDatabase db,
		                                           final Map<String, SettingsTemplate.DeprecatedProfileHandling> deprecatedProfileIdToSettingsTemplateMapping,
		                                           final List<Pair<String, String>> profileToTemplateRelations)
		{
			for (final Iterator<Pair<String, String>> profileToTemplateRelationIterator =
			     profileToTemplateRelations.iterator(); profileToTemplateRelationIterator.hasNext(); )
			{
				final Pair<String, String> currentEntry = profileToTemplateRelationIterator.next();

				final String currentProfileId = currentEntry.first;
				final String currentTemplateId = currentEntry.second;

				boolean didDeleteProfile = false;

				// A null lookup means no template claims this profile id, which is handled as an
				// invalid profile below.
				final SettingsTemplate.DeprecatedProfileHandling
				        templateForDeprecatedProfile = deprecatedProfileIdToSettingsTemplateMapping.get(
				        currentProfileId);
				ManagedLog.d(LOG_TAG, "deprecated profile handling for: %s - %s", currentProfileId, currentTemplateId);
				if (templateForDeprecatedProfile != null)
				{
					// The handling receives this upgrader as UpgradeToProfileManagementInterface
					// together with the database. A true result means the profile was removed and
					// is dropped from the list.
					if (templateForDeprecatedProfile.checkAndRemoveProfileIfNotInUse(this,
					                                                                 db,
					                                                                 currentProfileId))
					{
						ManagedLog.d(LOG_TAG, "profile was not used and will be deleted");

						didDeleteProfile = true;
					}
					else
					{
						ManagedLog.d(LOG_TAG, "profile will be kept in the database");
					}
				}
				else
				{
					// Profiles no template claims are removed with all their settings, their
					// relation row and their template's values.
					ManagedLog.d(LOG_TAG, "profile is not valid anymore and will be deleted");

					didDeleteProfile = true;

					// Deletes every template value row with this template id, even if other
					// relations still reference it.
					deleteProfileAndTemplate(db, currentProfileId, currentTemplateId);
				}

				// Deleted profiles are dropped from the relation list
				if (didDeleteProfile)
				{
					// Keeps the list in step with the database so later steps never look up a
					// deleted profile.
					profileToTemplateRelationIterator.remove();
				}
			}
		}

		/**
		 * Reads the relations, drops and recreates both relation tables with the current schema,
		 * and reinserts the rows. It returns a map from each profile identifier string to its new
		 * row id.
		 */
		private Map<String, Integer> updateProfilesToTemplatesTable(final SQLiteDatabase db)
		{
			final List<ProfilesToTemplatesDatabaseEntry>
			        upgradedProfileToTemplateEntriesList = new LinkedList<ProfilesToTemplatesDatabaseEntry>();

			{
				// Read the existing profile definitions
				Cursor cursor = null;
				// The cursor lives only in this block and is closed before the tables are dropped.
				try
				{
					// Ordered by primary key so the list order follows the original row order
					cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), new String[] {
					    "_id",
					    "ProfileId",
					    "TemplateId"
					}, null, null, null, null, "_id");
					// With a null cursor the list stays empty, and the tables are still dropped
					// and recreated empty.
					if (cursor != null)
					{
						// ListOrder is assigned by reading position, for example rows with _id 4,
						// 7 and 9 get 0, 1 and 2. This keeps the column unique as the new schema
						// requires.
						int listOrderPosition = 0;
						boolean cursorHasValue = cursor.moveToFirst();
						while (cursorHasValue)
						{
							final int primaryKeyIndexColumn = 0;
							final int profileIdIndexColumn = 1;
							final int templateIdIndexColumn = 2;

							final int primaryKey = cursor.getInt(primaryKeyIndexColumn);
							final String currentProfileId = cursor.getString(profileIdIndexColumn);
							final String templateId = cursor.getString(templateIdIndexColumn);

							cursorHasValue = cursor.moveToNext();

							// Converts the stored profile id into a ProfileUniqueIdentifier; its
							// string form is used both as the new ProfileId and as the initial
							// user-visible name.
							final ProfileUniqueIdentifier
							        profileUniqueId = ProfileUniqueIdentifier.getOrCreate(currentProfileId);

							// Distinct profiles must produce distinct strings here, because
							// ProfileNameByUser is unique with a ROLLBACK conflict rule.
							final String profileIdByUserString = profileUniqueId.toString();

							final ProfilesToTemplatesDatabaseEntry
							        upgradedProfileToTemplateEntry = new ProfilesToTemplatesDatabaseEntry(primaryKey,
							                                                                              profileUniqueId,
							                                                                              templateId,
							                                                                              listOrderPosition,
							                                                                              profileIdByUserString);

							listOrderPosition++;

							upgradedProfileToTemplateEntriesList.add(upgradedProfileToTemplateEntry);

							ManagedLog.v(LOG_TAG, "onUpgrade() Handling profile: %s", profileIdByUserString);
						}
					}
					else
					{
						ManagedLog.d(LOG_TAG, "onUpgrade() no profiles stored yet");
					}
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
						cursor = null;
					}
				}
			}

			{
				// Recreate the profiles to templates tables
				db.execSQL("DROP TABLE IF EXISTS " + SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString());
				// The test relation table is recreated empty; nothing is copied into it.
				db.execSQL("DROP TABLE IF EXISTS " + SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES_TEST.toString());

				// Recreated from the shared statement, so it gets the new columns and uniqueness
				// rules.
				db.execSQL(CREATE_TABLE_PROFILES_TO_TEMPLATES);
				db.execSQL(CREATE_TABLE_PROFILES_TO_TEMPLATES_TEST);
			}

			// Key is the identifier string written as ProfileId, value is the primary key assigned
			// on insert.
			final Map<String, Integer> existingProfileDefinitionIds = new HashMap<String, Integer>();
			final ContentValues upgradedProfileToTemplateEntryValues = new ContentValues();
			// We put all the existing profiles into the new relation table
			for (final ProfilesToTemplatesDatabaseEntry upgradedProfileToTemplateEntry : upgradedProfileToTemplateEntriesList)
			{
				upgradedProfileToTemplateEntryValues.clear();

				// The same string is used for the inserted ProfileId and for the map key, so a
				// lookup by profile id finds the row just written.
				final String profileUniqueId = upgradedProfileToTemplateEntry.getProfileUniqueId().toString();
				upgradedProfileToTemplateEntryValues.put("ProfileId", profileUniqueId);
				upgradedProfileToTemplateEntryValues.put("TemplateId",
				                                         upgradedProfileToTemplateEntry.getTemplateId());
				upgradedProfileToTemplateEntryValues.put("ListOrder",
				                                         upgradedProfileToTemplateEntry.getListOrder());
				upgradedProfileToTemplateEntryValues.put("ProfileNameByUser",
				                                         upgradedProfileToTemplateEntry.getProfileNameByUser());

				// insertOrThrow throws on failure rather than returning -1, so a conflict aborts
				// the upgrade. The long row id is narrowed to int.
				final int newProfileDatabaseRowId =
				        (int) db.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(),
				                               null,
				                               upgradedProfileToTemplateEntryValues);
				existingProfileDefinitionIds.put(profileUniqueId, newProfileDatabaseRowId);
			}

			return existingProfileDefinitionIds;
		}

		/**
		 * For each surviving relation it asks the profile's handling for the new template id, then
		 * renames the template and profile ids. It returns old profile id to new profile id.
		 */
		private Map<String, String> updateProfileDefinitionSchema(final SQLiteDatabase db,
		                                                          final Map<String, SettingsTemplate.DeprecatedProfileHandling>
		                                                          deprecatedProfileIdToSettingsTemplateMapping,
		                                                          final List<Pair<String, String>>
		                                                          profileToTemplateRelations,
		                                                          final Map<String, Integer>
		                                                          existingProfileDefinitionIds)
		{
			// Filled by updateSpecificProfileDefinitionToNewDefinitionSchema, one entry per
			// processed relation.
			final Map<String, String> replacedProfileIds = new HashMap<String, String>();

			// - Look if the template is new (if yes we have to replace it)
			for (final Pair<String, String> currentProfileToTemplateEntry : profileToTemplateRelations)
			{
				final String currentProfileId = currentProfileToTemplateEntry.first;
				final String currentTemplateId = currentProfileToTemplateEntry.second;

				// Dereferences the handling without a null check. This relies on
				// deleteInvalidOrUnusedProfiles having removed every relation without a handling.
				final String newTemplateId = deprecatedProfileIdToSettingsTemplateMapping.get(currentProfileId)
				                                                                          .getNewTemplateIdForDeprecatedProfile(
				                                                                                  currentProfileId,
				                                                                                  currentTemplateId);

				// Relations are processed one after another, so an earlier rename is already
				// visible when a later relation's checks query the database.
				updateSpecificProfileDefinitionToNewDefinitionSchema(db,
				                                                     existingProfileDefinitionIds,
				                                                     replacedProfileIds,
				                                                     currentProfileId,
				                                                     currentTemplateId,
				                                                     newTemplateId);
			}

			return replacedProfileIds;
		}

		/**
		 * Renames a template id in the template values table and then in the relation table. Equal
		 * ids leave both untouched.
		 */
		private void renameTemplateId(final SQLiteDatabase db,
		                              final String currentTemplateId,
		                              final String newTemplateId)
		{
			ManagedLog.d(LOG_TAG,
			             "renameTemplate() Renaming template: old: %s, new: %s",
			             currentTemplateId,
			             newTemplateId);

			if (currentTemplateId.equals(newTemplateId))
			{
				ManagedLog.d(LOG_TAG, "renameTemplateId() template name did not change");
				return;
			}

			// Must run before the relation update below, because its existence check looks at the
			// relation table; updating relations first would always find the new id and delete the
			// old values.
			renameTemplateIdInTemplateTable(db, currentTemplateId, newTemplateId);

			ManagedLog.d(LOG_TAG, "renameTemplate() Updating profiles to templates relation");
			final ContentValues updateValuesProfilesToTemplates = new ContentValues();
			updateValuesProfilesToTemplates.put("TemplateId", newTemplateId);
			// Rewrites every relation row that used the old template id, not just the current
			// profile's row.
			db.update(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(),
			          updateValuesProfilesToTemplates,
			          "TemplateId=?",
			          new String[] {
				          currentTemplateId
			          });
		}

		/**
		 * Decides between renaming and deleting the old template's values, depending on whether
		 * any profile already uses the new id.
		 */
		private void renameTemplateIdInTemplateTable(final SQLiteDatabase db,
		                                             final String currentTemplateId,
		                                             final String newTemplateId)
		{
			// Returns early so a template is never deleted or renamed onto itself.
			if (currentTemplateId.equals(newTemplateId))
			{
				ManagedLog.d(LOG_TAG, "renameTemplateIdInTemplateTable() template name did not change");
				return;
			}

			// The existence check below queries the relation table, not the template values table.
			final ContentValues updateValuesProfileTemplates = new ContentValues();
			// Case 1 - There is no template yet
			if (!doesTemplateIdExistInDatabase(db, newTemplateId))
			{
				ManagedLog.d(LOG_TAG,
				             "renameTemplate() New template does not exist yet, renaming values");

				// Rename previous template id to new one.
				updateValuesProfileTemplates.put("TemplateId", newTemplateId);
				// Moves all value rows of the old id to the new id. Where the new id already has a
				// row for the same Path, the REPLACE rule keeps the renamed row and removes the
				// existing one.
				db.update(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(),
				          updateValuesProfileTemplates,
				          "TemplateId=?",
				          new String[] {
					          currentTemplateId
				          });
			}
			// Case 2 - There is a template, let's delete the old values
			else
			{
				ManagedLog.d(LOG_TAG,
				             "renameTemplate() New template name already exists, deleting old values");
				// The new id is already in use by a relation, so its existing values are kept and
				// the old template's values are discarded.
				db.delete(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(),
				          "TemplateId=?",
				          new String[] {
					          currentTemplateId
				          });
			}
		}

		/**
		 * Moves a profile's settings and its relation row to a new profile id, unless that id is
		 * already present in the relation table.
		 */
		private void renameProfileId(final SQLiteDatabase db,
		                             final String currentProfileId,
		                             final String newProfileId)
		{
			ManagedLog.d(LOG_TAG,
			             "renameProfileId() Renaming profile internal identifier: old: %s, new: %s",
			             currentProfileId,
			             newProfileId);

			// One ContentValues serves both updates and is cleared between them.
			final ContentValues updateValuesProfileSettings = new ContentValues();

			// Case 1 - The new profile identifier is already taken
			if (doesProfileIdExistInDatabase(db, newProfileId))
			{
				// A taken new id is logged as an error. Debug builds abort, while other builds
				// leave the profile under its old id.
				ManagedLog.e(LOG_TAG,
				             "renameProfileId() New profile identifier already exists! (%s)",
				             newProfileId);

				// The thrown RuntimeException aborts onUpgrade, so the upgrade transaction is not
				// committed.
				if (AGEphoneProfile.isDebug())
				{
					throw new RuntimeException();
				}
			}
			// Case 2 - Rename the profile identifier
			else
			{
				// Rename values in profile settings table
				updateValuesProfileSettings.put("ProfileId", newProfileId);
				// Settings are renamed first and the relation row second. With the REPLACE rule on
				// (ProfileId, Path), any clashing setting row would be overwritten.
				db.update(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(),
				          updateValuesProfileSettings,
				          "ProfileId=?",
				          new String[] {
					          currentProfileId
				          });

				// Rename values in profiles to templates relation
				updateValuesProfileSettings.clear();
				updateValuesProfileSettings.put("ProfileId", newProfileId);
				// Updates the relation row written by updateProfilesToTemplatesTable, so its
				// ProfileId then matches the id stored in replacedProfileIds.
				db.update(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(),
				          updateValuesProfileSettings,
				          "ProfileId=?",
				          new String[] {
					          currentProfileId
				          });
			}
		}

		private void resetProfileName(final SQLiteDatabase db,
		                              final String profileId,
		                              final String newProfileName)
		{
			ManagedLog.d(LOG_TAG,
			             "resetProfileNameByUser() profileId: %s, profileName: %s",
			             profileId,
			             newProfileName);

			final ContentValues updateValuesProfilesToTemplates = new ContentValues();
			updateValuesProfilesToTemplates.put("ProfileNameByUser",
			                                    newProfileName);
			db.update(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(),
			          updateValuesProfilesToTemplates,
			          "ProfileId=?",
			          new String[] {
				          profileId
			          });
		}

		/**
		 * Treats a profile as unused when neither its domain nor its user id setting holds a
		 * non-empty value. Missing rows count as empty. If unused, it deletes the profile and
		 * settles the template id, returning true.
		 */
		@Override
		public boolean checkAndClearDefaultUnusedProfile(final SQLiteDatabase db,
		                                                 final String currentProfileId,
		                                                 final String currentTemplateId,
		                                                 final String newTemplateId)
		{
			ManagedLog.d(LOG_TAG,
			             "checkAndClearDefaultUnusedProfiles() Checking profile: %s",
			             currentProfileId);

			Cursor cursor = null;

			// Stays false unless some row holds a non-empty value, so a profile with no matching
			// rows at all counts as unused.
			boolean isProfileInUse = false;
			try
			{
				// Selects only the two paths that mark an account as configured, restricted to
				// this profile.
				cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(),
				                  new String[] {
				                      "Path",
				                      "Value"
				                  },
				                  "ProfileId=? AND " +
				                  "( " +
				                  "Path=?" + " OR " +
				                  "Path=?" +
				                  " )",
				                  new String[] {
				                      currentProfileId,
				                      "Profile/Account/Domain",
				                      "Profile/Account/UserId"
				                  },
				                  null,
				                  null,
				                  null);
				if (cursor != null)
				{
					boolean cursorHasValue = cursor.moveToFirst();
					while (cursorHasValue)
					{
						final int indexColumnPath = 0;
						final int indexColumnValue = 1;

						final String path = cursor.getString(indexColumnPath);
						final String value = cursor.getString(indexColumnValue);

						// The loop keeps scanning after a non-empty value is found; the outcome is
						// the same, since the flag is never reset.
						cursorHasValue = cursor.moveToNext();

						// Check if value is NOT the default value
						if (!TextUtils.isEmpty(value))
						{
							ManagedLog.v(LOG_TAG,
							             "checkAndClearDefaultUnusedProfiles() profile stores non default value and therefore seems to be in use (%s)",
							             path);

							// For example Domain "" and UserId null leave the flag false, while
							// any non-empty UserId sets it to true.
							isProfileInUse = true;
						}
					}
				}
				else
				{
					ManagedLog.d(LOG_TAG,
					             "checkAndClearDefaultUnusedProfiles() query result was empty");
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}

			// Returning false tells the calling handling that the profile was kept.
			if (isProfileInUse)
			{
				ManagedLog.d(LOG_TAG,
				             "checkAndClearDefaultUnusedProfiles() Profile is still in use");
				return false;
			}

			ManagedLog.i(LOG_TAG,
			             "checkAndClearDefaultUnusedProfiles() Profile is not in use and will be deleted now (%s)",
			             currentProfileId);

			// Deletes the profile's settings and relation row, then renames or drops its template
			// values.
			deleteProfileAndRenameTemplate(db, currentProfileId, currentTemplateId, newTemplateId);
			return true;
		}

		/**
		 * Same decision as checkAndClearDefaultUnusedProfile, but the profile counts as in use
		 * when either the login code or the login PIN setting is non-empty.
		 */
		@Override
		public boolean checkAndClearBrastelCardUnusedProfile(final SQLiteDatabase db,
		                                                     final String currentProfileId,
		                                                     final String currentTemplateId,
		                                                     final String newTemplateId)
		{
			ManagedLog.d(LOG_TAG,
			             "checkAndClearBrastelBasedUnusedProfile() Checking profile: %s",
			             currentProfileId);

			Cursor cursor = null;

			boolean isProfileInUse = false;
			try
			{
				// Settings whose non-empty value marks the profile as configured; more paths can
				// be appended and the selection grows to match.
				final String[] brastelValuePathsOfNonDefaultProfile = new String[] {
				    "Profile/BrastelSpecific/LoginCode",
				    "Profile/BrastelSpecific/LoginPin"
				};

				// Built incrementally, for example two paths give "ProfileId=? AND ( Path=? OR
				// Path=?)" with arguments profile id, first path, second path.
				String selection = "ProfileId=? AND " + "( ";
				final List<String> selectionArgs = new LinkedList<String>();
				selectionArgs.add(currentProfileId);

				// Counter only suppresses the OR before the first Path term.
				int counter = 0;
				for (final String brastelPath : brastelValuePathsOfNonDefaultProfile)
				{
					if (counter != 0)
					{
						selection += " OR ";
					}
					selection += "Path=?";

					counter += 1;

					selectionArgs.add(brastelPath);
				}

				// With an empty path array this would yield "( )", so the array must keep at least
				// one entry.
				selection += ")";

				// The argument list is converted in the same order the placeholders were appended,
				// profile id first.
				cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(),
				                  new String[] {
				                      "Path",
				                      "Value"
				                  },
				                  selection,
				                  selectionArgs.toArray(new String[selectionArgs.size()]),
				                  null,
				                  null,
				                  null);

				if (cursor != null)
				{
					boolean cursorHasValue = cursor.moveToFirst();
					while (cursorHasValue)
					{
						final int indexColumnPath = 0;
						final int indexColumnValue = 1;

						final String path = cursor.getString(indexColumnPath);
						final String value = cursor.getString(indexColumnValue);

						cursorHasValue = cursor.moveToNext();

						// Check if value is NOT the default value
						if (!TextUtils.isEmpty(value))
						{
							ManagedLog.v(LOG_TAG,
							             "checkAndClearBrastelBasedUnusedProfile() profile stores non default value and therefore seems to be in use (%s)",
							             path);

							isProfileInUse = true;
						}
					}
				}
				else
				{
					ManagedLog.d(LOG_TAG,
					             "checkAndClearBrastelBasedUnusedProfile() query result was empty");
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}

			// Returning false means the calling handling keeps the profile.
			if (isProfileInUse)
			{
				ManagedLog.d(LOG_TAG,
				             "checkAndClearBrastelBasedUnusedProfile() Profile is still in use");
				return false;
			}

			ManagedLog.i(LOG_TAG,
			             "checkAndClearBrastelBasedUnusedProfile() Profile is not in use and will be deleted now (%s)",
			             currentProfileId);

			// Same deletion and template handling as the default variant.
			deleteProfileAndRenameTemplate(db, currentProfileId, currentTemplateId, newTemplateId);
			return true;
		}

		/**
		 * Checks the relation table, so the answer is whether any remaining profile references
		 * this template id, not whether template values exist.
		 */
		private boolean doesTemplateIdExistInDatabase(final SQLiteDatabase db, final String templateId)
		{
			boolean templateExists = false;
			Cursor cursor = null;
			try
			{
				// Selects only matching rows, so the first row is enough to answer.
				cursor =
				        db.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), new String[] {
				                 "TemplateId" },
				                 "TemplateId=?", new String[] {
				                 templateId }, null, null, null);
				// A null cursor counts as absent; the finally block still runs but has nothing to
				// close.
				if (cursor == null)
				{
					return false;
				}

				// moveToFirst is true exactly when at least one row matched.
				templateExists =  (cursor.moveToFirst());
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}

			return templateExists;
		}

		/**
		 * Checks whether any relation row already uses the given profile id.
		 */
		private boolean doesProfileIdExistInDatabase(final SQLiteDatabase db, final String profileId)
		{
			boolean profileExists = false;
			Cursor cursor = null;
			try
			{
				// Queries the relation table by ProfileId; PROFILE_SETTINGS is not consulted.
				cursor =
				        db.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), new String[] {
				                 "ProfileId" },
				                 "ProfileId=?", new String[] {
				                 profileId }, null, null, null);
				if (cursor == null)
				{
					return false;
				}

				profileExists =  (cursor.moveToFirst());
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}

			return profileExists;
		}

		/**
		 * Returns the first profile id in the relation table that differs from the given one, or
		 * null when no other profile exists.
		 */
		private String getNextProfileId(final SQLiteDatabase db, final String currentProfileId)
		{
			Cursor cursor = null;
			try
			{
				// No ordering is requested, so "first" is whatever row order SQLite returns.
				cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), new String[] {
				                  "ProfileId" }, null, null, null, null, null);
				{
					final int profileUniqueIdColumnPosition = 0;
					boolean cursorHasValue = cursor.moveToFirst();
					while (cursorHasValue)
					{
						final String profileUniqueId = cursor.getString(profileUniqueIdColumnPosition);
						cursorHasValue = cursor.moveToNext();

						// Skips only the id being replaced; any other id ends the search.
						if (profileUniqueId.equals(currentProfileId))
						{
							continue;
						}

						return profileUniqueId;
					}
				}
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}

			// Reached when the table is empty or holds only the given profile.
			return null;
		}

		/**
		 * Used by the checkAndClear callbacks when a profile turns out to be unused.
		 */
		private void deleteProfileAndRenameTemplate(final SQLiteDatabase db,
		                                            final String currentProfileId,
		                                            final String currentTemplateId,
		                                            final String newTemplateId)
		{
			// Deleting first removes this profile's relation row, so the template existence check
			// that follows no longer counts it.
			deleteProfile(db, currentProfileId);

			// If another profile still uses newTemplateId, the old values are deleted; otherwise
			// they are renamed to newTemplateId for later use.
			renameTemplateIdInTemplateTable(db, currentTemplateId, newTemplateId);
		}

		/**
		 * Used for profiles no template claims: the profile and all values of its template are
		 * removed.
		 */
		private void deleteProfileAndTemplate(final SQLiteDatabase db,
		                                      final String currentProfileId,
		                                      final String currentTemplateId)
		{
			deleteProfile(db, currentProfileId);

			// Deletes by template id alone, so values shared with another relation using the same
			// template are removed as well.
			final int deletedRowCount = db.delete(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(),
			                                      "TemplateId=?",
			                                      new String[] {
				                                      currentTemplateId
			                                      });
			// Zero rows is logged only as a warning, since a profile may have no stored template
			// values.
			if (deletedRowCount == 0)
			{
				ManagedLog.w(LOG_TAG, "deleteProfileAndTemplate() No template values were deleted");
			}
		}

		/**
		 * Removes the profile's settings and then its relation row. Either may be absent, which
		 * only logs a warning.
		 */
		private void deleteProfile(final SQLiteDatabase db, final String currentProfileId)
		{
			final int deletedSettingRowCount =
			        db.delete(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(),
			                  "ProfileId=?",
			                  new String[] {
				                  currentProfileId
			                  });
			if (deletedSettingRowCount == 0)
			{
				ManagedLog.w(LOG_TAG, "deleteProfileAndTemplate() No profile values were deleted");
			}

			// The relation table allows one row per ProfileId, so this deletes at most one row.
			final int deletedRelationRowCount = db.delete(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(),
			                                       "ProfileId=?",
			                                       new String[] {
				                                       currentProfileId
			                                       });
			if (deletedRelationRowCount == 0)
			{
				ManagedLog.w(LOG_TAG,
				             "deleteProfileAndTemplate() No profile definitions were deleted");
			}
		}

		/**
		 * Upgrades a single relation: optionally renames its template, derives the new profile
		 * identifier from the new row id and template, records the mapping, and renames the
		 * profile.
		 */
		private void updateSpecificProfileDefinitionToNewDefinitionSchema(final SQLiteDatabase db,
		                                                                  final Map<String, Integer>
		                                                                  existingProfileDefinitionIds,
		                                                                  final Map<String, String>
		                                                                  replacedProfileIds,
		                                                                  final String currentProfileId,
		                                                                  final String currentTemplateId,
		                                                                  final String newTemplateId)
		{
			ManagedLog.d(LOG_TAG,
			             "updateSpecificProfileDefinitionToNewDefinitionSchemaIfExists() Profile exists: currentProfileId: %s, currentTemplateId: %s, newTemplateId: %s",
			             currentProfileId,
			             currentTemplateId,
			             newTemplateId);

			// Case 1 - Templates changed, we have to update relation and
			// - Rename template in profile templates table
			//   - If there is an existing template with same id, the old values are deleted
			//   - If there is no template yet, we have to replace the existing one with new name
			if (!currentTemplateId.equals(newTemplateId))
			{
				ManagedLog.d(LOG_TAG,
				             "updateSpecificProfileDefinitionToNewDefinitionSchemaIfExists() replacing template name");

				// Renaming updates every relation using currentTemplateId, so later relations that
				// shared it already show newTemplateId in the table.
				renameTemplateId(db, currentTemplateId, newTemplateId);
			}
			// Case 2 - Only renaming of profile id, since internal profile id had to be replaced
			else
			{
				ManagedLog.d(LOG_TAG,
				             "updateSpecificProfileDefinitionToNewDefinitionSchemaIfExists() template name did not change");
			}

			// Create new and valid profile id in order to update the existing profile definition entry
			final ProfileUniqueIdentifier
			        newProfileId = ProfileUniqueIdentifier.getOrCreate(existingProfileDefinitionIds.get(
			        currentProfileId), newTemplateId);
			// The new identifier combines the row id from updateProfilesToTemplatesTable with
			// newTemplateId, so profiles on different rows get different identifiers.
			final String newProfileIdString = newProfileId.toString();

			ManagedLog.d(LOG_TAG,
			             "updateSpecificProfileDefinitionToNewDefinitionSchemaIfExists() renaming internal profile id: old: %s, new: %s",
			             currentProfileId,
			             newProfileIdString);
			// Recorded before renameProfileId, so the mapping exists even when the rename is
			// skipped because the new id is already taken.
			replacedProfileIds.put(currentProfileId, newProfileIdString);

			// Moves both the settings rows and the relation row to the new id.
			renameProfileId(db, currentProfileId, newProfileIdString);
		}

		/**
		 * Updates the global current-profile setting so it points at a profile that exists after
		 * the upgrade.
		 */
		private void resetCurrentProfileSettingIfNecessary(final SQLiteDatabase db,
		                                                   final Map<String, String> replacedProfileIds)
		{
			Cursor cursor = null;
			try
			{
				// Global settings path holding the active profile id.
				final String path = "GlobalSettings/CurrentProfile";
				final String selection = "Path=?";
				final String[] selectionArgs = new String[] {
					path
				};
				// The Path column is unique, so at most one row comes back and only the first is
				// read.
				cursor =
				        db.query(SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString(), new String[] {
				                 "Value" }, selection, selectionArgs, null, null, null);
				// A missing setting leads to only a warning; the global table is not written.
				if (cursor != null && cursor.moveToFirst())
				{
					final String currentActiveProfileId = cursor.getString(0);

					ManagedLog.d(LOG_TAG,
					             "resetCurrentProfileSettingIfNecessary() current profile: %s",
					             currentActiveProfileId);

					// 1) If active profile id was replaced with new id or 2) was deleted, we have to set the new active profile/template id
					final String replacedCurrentProfileId;
					// Active profile survived: it is switched to its renamed id, for example an
					// old id mapped to a new identifier string written back as the value.
					if (replacedProfileIds.containsKey(currentActiveProfileId))
					{
						replacedCurrentProfileId = replacedProfileIds.get(currentActiveProfileId);
					}
					else
					{
						ManagedLog.d(LOG_TAG,
						             "resetCurrentProfileSettingIfNecessary() current profile is not valid anymore");

						// - getNextProfileId(db, value) finds the first remaining profile
						//   other than the deleted active one
						final String nextProfileId = getNextProfileId(db, currentActiveProfileId);
						// Active profile was deleted: it is replaced by the first other remaining
						// profile, whose stored string is converted through
						// ProfileUniqueIdentifier.get before being written.
						replacedCurrentProfileId = ProfileUniqueIdentifier.get(nextProfileId).toString();
					}

					final ContentValues updateValues = new ContentValues();
					updateValues.put("Value", replacedCurrentProfileId);
					// Updates through the same selection that was queried, so only the
					// current-profile row changes.
					db.update(SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString(), updateValues, selection, selectionArgs);

					ManagedLog.d(LOG_TAG,
					             "resetCurrentProfileSettingIfNecessary() new current profile: %s",
					             replacedCurrentProfileId);
				}
				else
				{
					// Logged when the global settings have no current-profile row.
					ManagedLog.w(LOG_TAG,
					             "resetCurrentProfileSettingIfNecessary() current profile setting not available");
				}
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}
		}
	}

	/**
	 * Callbacks a template's deprecated-profile handling can use during the profile-management
	 * upgrade. Each returns true when it deleted the profile and false when the profile is still
	 * in use.
	 */
	public static interface UpgradeToProfileManagementInterface
	{
		/**
		 * Decides by the account domain and user id settings whether the profile is unused,
		 * deleting it and settling its template id if so.
		 */
		boolean checkAndClearDefaultUnusedProfile(final SQLiteDatabase db,
		                                          final String currentProfileId,
		                                          final String currentTemplateId,
		                                          final String newTemplateId);

		/**
		 * Decides by the login code and PIN settings whether the profile is unused, with the same
		 * deletion and template handling on true.
		 */
		boolean checkAndClearBrastelCardUnusedProfile(final SQLiteDatabase db,
		                                              final String currentProfileId,
		                                              final String currentTemplateId,
		                                              final String newTemplateId);
	}
}
