/*
 * Opens and maintains the encrypted settings database "SettingsAndTemplates" through the SQLCipher
 * open helper. Its passphrase is derived from the app version: a fixed part, the internal
 * application name and the installation id. getWritableDatabase(Context) builds the passphrase for
 * the current app version and hands it to the library, which then calls onCreate, onUpgrade or
 * onDowngrade as the stored schema version requires. checkForAndConductDatabaseMigration opens the
 * file once with the previous version's passphrase and runs queued steps inside a post-key hook: a
 * cipher format migration and a rekey to the current passphrase. Without the rekey,
 * getWritableDatabase could not open such a file. printDatabaseToLog dumps the main tables, and
 * onUpgrade also calls it in debug builds.
 */
package com.allaza.AGEphone.Settings.Database;

import android.content.Context;
import android.provider.BaseColumns;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.Provisioning.Base64;
import com.allaza.AGEphone.Activity.UpgradeManager;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ISOCountryCodeHelper;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SQLCipherSettingsDatabaseHelper extends SQLiteOpenHelper
{
    private static final String LOG_TAG = "SQLCipherSettingsDatabaseHelper";

    /**
     * Stores one row per Path. Because of ON CONFLICT REPLACE, inserting an existing Path deletes
     * the old row and inserts a new one, so that setting gets a new _ID instead of a duplicate
     * row.
     */
    private static final String CREATE_TABLE_GLOBAL_SETTINGS =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "Path" + " text not null, "
                    + "Value" + " text, "
                    + "DefaultValue" + " text, "
                    + "UNIQUE (" + "Path" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Holds the same Path, Value and DefaultValue layout as the global settings table, under the
     * test table name; onCreate creates both.
     */
    private static final String CREATE_TABLE_GLOBAL_SETTINGS_TEST =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS_TEST.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "Path" + " text not null, "
                    + "Value" + " text, "
                    + "DefaultValue" + " text, "
                    + "UNIQUE (" + "Path" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Profile settings are unique per pair of ProfileId and Path, so the same Path can hold
     * different values in different profiles. Writing an existing pair replaces that row.
     */
    private static final String CREATE_TABLE_PROFILE_SETTINGS =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "ProfileId" + " text not null, "
                    + "Path" + " text not null, "
                    + "Value" + " text, "
                    + "UNIQUE (" + "ProfileId" + ", " + "Path" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Uses the same layout as the profile settings table, under the test table name.
     */
    private static final String CREATE_TABLE_PROFILE_SETTINGS_TEST =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS_TEST.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "ProfileId" + " text not null, "
                    + "Path" + " text not null, "
                    + "Value" + " text, "
                    + "UNIQUE (" + "ProfileId" + ", " + "Path" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Template values are unique per pair of TemplateId and Path, and a repeated pair replaces the
     * earlier row, just as in the profile settings table.
     */
    private static final String CREATE_TABLE_PROFILE_TEMPLATES =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "TemplateId" + " text not null, "
                    + "Path" + " text not null, "
                    + "Value" + " text, "
                    + "UNIQUE (" + "TemplateId" + ", " + "Path" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Uses the same layout as the profile templates table, under the test table name.
     */
    private static final String CREATE_TABLE_PROFILE_TEMPLATES_TEST =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES_TEST.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "TemplateId" + " text not null, "
                    + "Path" + " text not null, "
                    + "Value" + " text, "
                    + "UNIQUE (" + "TemplateId" + ", " + "Path" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Holds one row per TemplateId. ON CONFLICT ROLLBACK makes a duplicate TemplateId abort the
     * statement and roll back the surrounding transaction instead of replacing the row.
     * UpgradeToUseHighlightedCountries repeats this column list when it rebuilds the table, so
     * both definitions have to change together.
     */
    private static final String CREATE_TABLE_TEMPLATE_PROPERTIES =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "TemplateId" + " text not null, "
                    + "TemplateType" + " text not null, "
                    + "OrderOfPriority" + " FLOAT NOT NULL DEFAULT 0, "
                    + "AvailableCountries" + " text not null, "
                    + "HighlightedCountries" + " text NOT NULL, "
                    + "TemplateIconResourceName" + " text not null, "
                    + "TemplateNameResourceName" + " text not null, "
                    + "ProfileDefaultNameResourceName" + " text not null, "
                    + "CanGetInstantiatedByUser" + " smallint NOT NULL DEFAULT 0, "
                    + "UNIQUE (" + "TemplateId" + ") ON CONFLICT ROLLBACK"
                    + ");";

    /**
     * Maps each profile to one template. ProfileId and ListOrder are each unique, so two profiles
     * can never share a list position. A clash rolls back the transaction rather than overwriting
     * the row.
     */
    private static final String CREATE_TABLE_PROFILES_TO_TEMPLATES =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "ProfileId" + " text not null, "
                    + "TemplateId" + " text not null, "
                    + "ListOrder" + " integer not null, "
                    + "ProfileNameByUser" + " text not null, "
                    + "UNIQUE (" + "ProfileId" + ") ON CONFLICT ROLLBACK,"
                    + "UNIQUE (" + "ListOrder" + ") ON CONFLICT ROLLBACK"
                    + ");";

    /**
     * Uses the same layout as the profiles-to-templates table, under the test table name.
     */
    private static final String CREATE_TABLE_PROFILES_TO_TEMPLATES_TEST =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES_TEST.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "ProfileId" + " text not null, "
                    + "TemplateId" + " text not null, "
                    + "ListOrder" + " integer not null, "
                    + "ProfileNameByUser" + " text not null, "
                    + "UNIQUE (" + "ProfileId" + ") ON CONFLICT ROLLBACK,"
                    + "UNIQUE (" + "ListOrder" + ") ON CONFLICT ROLLBACK"
                    + ");";

    /**
     * Holds key/value pairs where a repeated Key replaces the old row. onDowngrade keeps this
     * table, so its contents survive a downgrade.
     */
    private static final String CREATE_TABLE_UPGRADE_INFORMATION =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "Key" + " text not null, "
                    + "Value" + " text not null, "
                    + "UNIQUE (" + "Key" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Uses the same layout as the upgrade information table, under the test table name. Unlike its
     * counterpart, onDowngrade drops and recreates it.
     */
    private static final String CREATE_TABLE_UPGRADE_INFORMATION_TEST =
            "CREATE TABLE IF NOT EXISTS "
                    + SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION_TEST.toString()
                    + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                    + "Key" + " text not null, "
                    + "Value" + " text not null, "
                    + "UNIQUE (" + "Key" + ") ON CONFLICT REPLACE"
                    + ");";

    /**
     * Passes the file name, a null cursor factory and the current schema version. The library
     * compares that version with the stored one when a database is first opened, not here.
     */
    public SQLCipherSettingsDatabaseHelper (final Context context)
    {
        // Java requires the super call first, so the null check below runs only after the parent
        // constructor has already received the context.
        super(context, "SettingsAndTemplates", null, SettingsDatabaseTypes.DATABASE_VERSION);

        // Ensure that provided context is not null
        Objects.requireNonNull(context, "Context is null!");
    }

    /**
     * This deprecated overload delegates to the Context overload, using the application-wide
     * context held by ApplicationBase.
     */
    @Deprecated
    public SQLiteDatabase getWritableDatabase()
    {
        return getWritableDatabase(ApplicationBase.getContext());
    }

    /**
     * Opens the database with the passphrase for the running app version. On a SQLiteException it
     * reports a known issue, waits five seconds and tries exactly once more. Whatever that second
     * attempt throws goes to the caller.
     */
    public SQLiteDatabase getWritableDatabase(Context context)
    {
        try {
            return super.getWritableDatabase(gatherPassword(context, UpgradeManager.getCurrentAppVersionCode()));
        }
        catch (SQLiteException sqLiteException) {
            ErrorManager.handleKnownException (ErrorManager.KnownIssueType.SQLITEEXCEPTION_WHEN_ACCESSING_DATABASE, ErrorManager.ErrorEventType.BUG, LOG_TAG, sqLiteException);
            // wait a moment and try again
            try {
                // Blocks the calling thread for the full 5000 ms. An interrupt only prints a stack
                // trace, and the retry in the finally block still runs.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finally {
                // try again
                return super.getWritableDatabase(gatherPassword(context, UpgradeManager.getCurrentAppVersionCode()));
            }
        }
    }

	// it is important that the gathered password for the version to be upgraded to
	// remains the same over time, otherwise the database could not be migrated easily!
    private static String gatherPassword(final Context context, final int versionNumber)
    {
        // Joins the four parts in a fixed order. Any change in order or content yields another
        // passphrase, and files keyed with the old one stop opening. Below the 3.0.2 threshold,
        // only the legacy fixed part is non-empty and it is returned unhashed.
        String result = "";

		result += gatherFixedPasswordPart(context, versionNumber);
		result += gatherOEMSpecificPasswordPart(context, versionNumber);
		result += gatherDeviceSpecificPasswordPart(context, versionNumber);
		result += userSpecificPasswordPart(context, versionNumber);

		// obfuscating for version before 3.0.2 was done differently, therefore keep not hashing for versions below
		if(versionNumber < AGEphoneProfile.versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2())
		{
			// Older files were keyed with this raw string, so it must come back exactly as built,
			// without hashing.
			return result;
		}

		try {
			// Hashes the UTF-8 bytes of the joined string with SHA-256. The digest is always 32
			// bytes, however long the installation id or application name is.
			byte b[] = MessageDigest.getInstance("SHA-256").digest(result.getBytes("UTF-8"));
			// Encodes the binary digest as Base64 text, since the library takes the passphrase as
			// a String.
			return Base64.encode(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// SHA-256 and UTF-8 are both required on every Java platform, so this fallback to the
		// unhashed string is reached only if one of them is missing.
		return result;
    }

	/**
	 * Returns one of two constants depending on whether versionNumber is below the 3.0.2
	 * threshold.
	 */
	private static String gatherFixedPasswordPart(final Context context, final int versionNumber)
	{
		// versions from 3.0.2 on use a different fixed part
		if(versionNumber < AGEphoneProfile.versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2())
		{
			return "LEGACY_FIXED_PASSWORD_PART_PLACEHOLDER";
		}

		return "FIXED_PASSWORD_PART_PLACEHOLDER";
	}

	/**
	 * From 3.0.2 on, adds the internal application name, so builds with different internal names
	 * derive different passphrases for the same installation.
	 */
	private static String gatherOEMSpecificPasswordPart(final Context context, final int versionNumber)
	{
		// obfuscating for version before 3.0.2 was done differently, therefore add nothing for version below
		if(versionNumber < AGEphoneProfile.versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2())
		{
			return "";
		}

		return ApplicationBase.getInternalApplicationName();
	}

	/**
	 * From 3.0.2 on, adds the installation id, so two installations with different ids end up with
	 * different passphrases.
	 */
	private static String gatherDeviceSpecificPasswordPart(final Context context, final int versionNumber)
	{
		// obfuscating for version before 3.0.2 was done differently, therefore add nothing for version below
		if(versionNumber < AGEphoneProfile.versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2())
		{
			return "";
		}

		return ApplicationBase.getInstallationId();
	}

	/**
	 * Always returns an empty string, so it changes neither the raw nor the hashed passphrase.
	 */
	private static String userSpecificPasswordPart(final Context context, final int versionNumber)
	{
		// currently there is no user specific part
		return "";
	}

    /**
     * Returns true if no database file exists or if opening with the migration hook succeeds. It
     * returns false when an SQLException is caught. Example: if lastVersion lies strictly between
     * the two thresholds, both steps are queued and the file is opened with lastVersion's
     * passphrase. cipher_migrate runs first, then rekey to currentVersion's passphrase. Otherwise
     * no steps are queued, and the open only tests the current passphrase.
     */
    public static boolean checkForAndConductDatabaseMigration(
            final Context context,
            final int currentVersion,
            final int lastVersion,
            final int currentLibraryVersion,
            final int lastLibraryVersion)
    {
        ManagedLog.d(LOG_TAG, "[BACKUP] Conducting database migration");

        // The file name must match the one the constructor passes, or this method checks a
        // different file than the helper opens.
        File databasePath = context.getDatabasePath("SettingsAndTemplates");
        if (!databasePath.exists()) {
            ManagedLog.d(LOG_TAG, "[BACKUP] Database file does not exist at " + databasePath.getAbsolutePath());
            return true;
        }

        // Steps run later, inside postKey, in the order they were added here, so the cipher
        // migration always precedes the rekey.
        final List<MigrationStep> migrationSteps = new LinkedList<>();

        // Starts with the current version's passphrase; the rekey branch below swaps it for the
        // old one.
        String openPassword = gatherPassword(context, currentVersion);

        // Both bounds are strict, so a lastVersion equal to either threshold queues neither step.
        boolean needCipherMigrate = lastVersion > AGEphoneProfile.versionNumberForChangeToEncryptedDatabase() && lastVersion < AGEphoneProfile.versionNumberForChangeBackToUnencryptedDatabase();
        boolean needRekey = lastVersion > AGEphoneProfile.versionNumberForChangeToEncryptedDatabase() && lastVersion < AGEphoneProfile.versionNumberForChangeBackToUnencryptedDatabase();

        if (needCipherMigrate) {
            migrationSteps.add(new MigrationStep() {
                @Override
                public void run(final SQLiteDatabase db) {
                    ManagedLog.d(LOG_TAG, "Cipher migrating database");

                    final Cursor cursor = db.rawQuery("PRAGMA cipher_migrate;", new String[0]);
                    if (cursor == null) {
                        throw new SQLException("Unkown error while conducting command or retrieving result");
                    }

                    cursor.moveToFirst();

                    String cipherResultString = cursor.getString(0);
                    cursor.close();

                    // Parses the single result column, for example "0" becomes 0, which counts as
                    // success.
                    int cipherResultInt = Integer.valueOf(cipherResultString);

                    // 0 means success
                    boolean success = cipherResultInt == 0;

                    ManagedLog.d(LOG_TAG, "Database cipher migration succeeded: %b (%s)", success, cipherResultString);

                    if (!success) {
                        // Throwing inside the hook aborts openOrCreateDatabase, and the catch
                        // below turns this into a false result.
                        throw new SQLException("Database cipher migration failed");
                    }
                }
            });
        }

        if (needRekey) {
            // open with the password of the last version and rekey to the password of the current version
            final String oldPassword = gatherPassword(context, lastVersion);
            final String newPassword = openPassword;
            migrationSteps.add(new MigrationStep() {
                @Override
                public void run(final SQLiteDatabase db) {
                    ManagedLog.d(LOG_TAG, "Updating entry");

                    db.execSQL(String.format("PRAGMA rekey = \"%s\";", newPassword));
                }
            });
            // The file is still keyed with the old passphrase, so it must be opened with that one
            // for the hook to reach the rekey.
            openPassword = oldPassword;
        }

        // preKey does nothing. postKey runs after the passphrase is applied, so every step works
        // on the already unlocked database.
        SQLiteDatabaseHook dbHook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(final SQLiteDatabase db) {
            }

            @Override
            public void postKey(final SQLiteDatabase db) {
                for (MigrationStep migrationStep : migrationSteps) {
                    migrationStep.run(db);
                }
            }
        };

        SQLiteDatabase db = null;

        boolean result;

        try {
            ManagedLog.d(LOG_TAG, "Started database migration");

            // Opening is what fires the hook and runs the steps. The handle is not used
            // afterwards, only closed in the finally block.
            db = SQLiteDatabase.openOrCreateDatabase(databasePath, openPassword, null, dbHook);

            ManagedLog.d(LOG_TAG, "Finished database migration");

            result = true;
        }
        catch (SQLException sqlException) {
            sqlException.printStackTrace();
            ManagedLog.d(LOG_TAG, "Error during database migration");
            result = false;
        }
        finally {
            if (db != null) {
                // Closing here also releases a handle whose hook succeeded, so the helper can
                // later open the file itself.
                db.close();
            }
        }

        return result;
    }

    /**
     * The library calls this when the file has no schema version yet. Every table uses CREATE
     * TABLE IF NOT EXISTS, so running it again from onDowngrade leaves the kept upgrade
     * information table untouched.
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        ManagedLog.i(LOG_TAG, "[BACKUP] Creating database \"SettingsAndTemplates\", Version = 14");

        db.execSQL(CREATE_TABLE_UPGRADE_INFORMATION);
        db.execSQL(CREATE_TABLE_UPGRADE_INFORMATION_TEST);
        db.execSQL(CREATE_TABLE_GLOBAL_SETTINGS);
        db.execSQL(CREATE_TABLE_PROFILE_SETTINGS);
        db.execSQL(CREATE_TABLE_PROFILE_TEMPLATES);
        db.execSQL(CREATE_TABLE_TEMPLATE_PROPERTIES);
        db.execSQL(CREATE_TABLE_PROFILES_TO_TEMPLATES);
        db.execSQL(CREATE_TABLE_GLOBAL_SETTINGS_TEST);
        db.execSQL(CREATE_TABLE_PROFILE_SETTINGS_TEST);
        db.execSQL(CREATE_TABLE_PROFILE_TEMPLATES_TEST);
        db.execSQL(CREATE_TABLE_PROFILES_TO_TEMPLATES_TEST);
    }

    /**
     * Stored versions below the profile-management or template-type version are reported as bugs
     * and throw only in debug builds; release builds continue. A database at the template-type
     * version, but below the highlighted-countries version, passes both checks and runs only the
     * column conversion.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        ManagedLog.w(LOG_TAG, "[BACKUP] Upgrading database from version " + oldVersion + " to "
                + newVersion);
        // An oldVersion greater than newVersion goes to onDowngrade, which drops data.
        if(newVersion >= oldVersion)
        {
            // NOTICE: As this is an upgrade Version, the data in the database must be kept.
            // For this reason we could not simply delete the database and call onCreate() again.
            // Instead the upgrades have to be done step by step

            // ################# BEGIN OF MIGRATION VERSION 8 -> 9 ###################
            if(oldVersion < SettingsDatabaseTypes.DATABASE_VERSION_PROFILE_MANAGEMENT_INTRODUCTION)
            {
                // the encrypted database is not meant to be used prior to version 9
                ErrorManager.handleError(
                        ErrorManager.ErrorEventType.BUG,
                        LOG_TAG,
                        "Encrypted database not meant to be used prior to profile management introduction");

                if(AGEphoneProfile.isDebug())
                {
                    throw new RuntimeException();
                }
            }
            // ################# END OF MIGRATION VERSION 8 -> 9 ###################

            // ################# BEGIN OF MIGRATION VERSION 9 -> 10 ###################
            if(oldVersion < SettingsDatabaseTypes.DATABASE_VERSION_TEMPLATE_TYPE_INTRODUCTION)
            {
                // the encrypted database is not meant to be used prior to version 10
                ErrorManager.handleError(
                        ErrorManager.ErrorEventType.BUG,
                        LOG_TAG,
                        "Encrypted database not meant to be used prior to template type introduction");

                if(AGEphoneProfile.isDebug())
                {
                    throw new RuntimeException();
                }
            }
            // ################# END OF MIGRATION VERSION 9 -> 10 ###################

            // ################# BEGIN OF MIGRATION VERSION 10 -> 13 ###################

            if(oldVersion < SettingsDatabaseTypes.DATABASE_VERSION_TEMPLATE_IS_HIGHLIGHTED_COLUMN_CHANGED_TO_HIGHLIGHTED_COUNTRIES)
            {
                // The upgrade object holds no state, so a fresh instance per call is enough.
                new UpgradeToUseHighlightedCountries().conductUpgrade(db);
            }

            // ################# END OF MIGRATION VERSION 10 -> 13 ###################

            if(AGEphoneProfile.isDebug())
            {
                ManagedLog.debugPrint(LOG_TAG, "Database situation after upgrade");
                // Uses the handle already open for this upgrade rather than the Context overload,
                // which would open a second helper.
                printDatabaseToLog(db);
            }

        }
        else
        {
            // this cannot be done without causing data loss, therefore a downgrade is performed
            onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Drops every table named in the DatabaseTable enum except UPGRADE_INFORMATION, then recreates
     * the schema. All settings and templates are lost. A table added to the enum is dropped here
     * without any change to this method.
     */
    public void onDowngrade(
            final SQLiteDatabase db,
            final int oldVersion,
            final int newVersion)
    {
        ManagedLog.w(LOG_TAG, "[BACKUP] Downgrading database from version " + oldVersion + " to " +
                newVersion + ", which will destroy all old data");
        // remove all tables, except the upgrades table
        for (SettingsDatabaseTypes.DatabaseTable table : SettingsDatabaseTypes.DatabaseTable.values()) {
            // Only UPGRADE_INFORMATION skips the drop; its test twin falls into the default branch
            // and is dropped.
            switch (table) {
                case UPGRADE_INFORMATION:
                    break;
                default:
                    db.execSQL("DROP TABLE IF EXISTS " + table.toString());
            }
        }
        // Recreates the dropped tables; IF NOT EXISTS leaves the kept table and its rows as they
        // were.
        onCreate(db);
    }

    /**
     * Opens a new helper just for the dump, so the open can block through the five-second retry or
     * throw like getWritableDatabase does.
     */
    public static void printDatabaseToLog(final Context context)
    {
        ManagedLog.i(LOG_TAG, "------------------------------------");
        ManagedLog.i(LOG_TAG, "-- Printing database contents to log");
        ManagedLog.i(LOG_TAG, "------------------------------------");

        // open database
        SQLCipherSettingsDatabaseHelper settingsDatabaseHelper = new SQLCipherSettingsDatabaseHelper(
                context);
        // If another open is under way, this may run onCreate, onUpgrade or onDowngrade before
        // anything is printed.
        SQLiteDatabase db = settingsDatabaseHelper.getWritableDatabase(context);
        if (db == null)
        {
            ManagedLog.w(LOG_TAG, "Database is currently locked!");
            return;
        }
        printDatabaseToLog(db);
        // Closing the helper releases the database handle opened above.
        settingsDatabaseHelper.close();
    }

    /**
     * Prints six tables in a fixed order: global settings, profile settings, templates, template
     * properties, profiles to templates, and upgrade information. The test tables are not printed.
     * Each block reuses one cursor variable and closes it in finally, so a failing query never
     * leaves an earlier cursor open.
     */
    public static void printDatabaseToLog(final SQLiteDatabase db)
    {
        // Print globals
        Cursor cursor = null;
        // noinspection Finally
        try
        {
            ManagedLog.i(LOG_TAG, "------------------------------------");
            ManagedLog.i(LOG_TAG, "-- Printing globals table");
            cursor = db.query(SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString(),
                    new String[] {
                            BaseColumns._ID, "Path",
                            "Value",
                            "DefaultValue" },
                    null, null, null, null, null);
            // A null cursor is logged as "empty". A cursor with no rows prints only the header,
            // because moveToFirst returns false.
            if (cursor == null)
            {
                ManagedLog.i(LOG_TAG, "empty");
            }
            else
            {
                // Reads row by row until moveToNext returns false. Columns are read by their index
                // in the projection above, so the two lists must stay in the same order.
                boolean next = cursor.moveToFirst();
                while (next)
                {
                    final int id = cursor.getInt(0);
                    final String path = cursor.getString(1);
                    final String value = cursor.getString(2);
                    final String defaultValue = cursor.getString(3);
                    ManagedLog.v(LOG_TAG, "id: %d, path: %s, value: %s, defaultValue: %s", id,
                            path, value, defaultValue);
                    next = cursor.moveToNext();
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

        // print profiles
        try
        {
            ManagedLog.i(LOG_TAG, "------------------------------------");
            ManagedLog.i(LOG_TAG, "-- Printing profiles table");
            // Reads the four profile settings columns by position, in the projection's order.
            cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(),
                    new String[] {
                            BaseColumns._ID, "ProfileId",
                            "Path",
                            "Value", },
                    null, null, null, null, null);
            if (cursor == null)
            {
                ManagedLog.i(LOG_TAG, "empty");
            }
            else
            {
                boolean next = cursor.moveToFirst();
                while (next)
                {
                    final int id = cursor.getInt(0);
                    final String profileId = cursor.getString(1);
                    final String path = cursor.getString(2);
                    final String value = cursor.getString(3);
                    ManagedLog.v(LOG_TAG, "id: %d, profileId: %s, path: %s, value: %s", id,
                            profileId, path, value);
                    next = cursor.moveToNext();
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

        // print templates
        try
        {
            ManagedLog.i(LOG_TAG, "------------------------------------");
            ManagedLog.i(LOG_TAG, "-- Printing templates table");
            // Reads the profile templates table, keyed by TemplateId and Path.
            cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(),
                    new String[] {
                            BaseColumns._ID, "TemplateId",
                            "Path",
                            "Value", },
                    null, null, null, null, null);
            if (cursor == null)
            {
                ManagedLog.i(LOG_TAG, "empty");
            }
            else
            {
                boolean next = cursor.moveToFirst();
                while (next)
                {
                    final int id = cursor.getInt(0);
                    final String templateId = cursor.getString(1);
                    final String path = cursor.getString(2);
                    final String value = cursor.getString(3);
                    ManagedLog.v(LOG_TAG, "id: %d, templateId: %s, path: %s, value: %s", id,
                            templateId, path, value);
                    next = cursor.moveToNext();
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

        // print template data
        try
        {
            ManagedLog.i(LOG_TAG, "------------------------------------");
            ManagedLog.i(LOG_TAG, "-- Printing template data table");
            // Lists all ten template property columns, so a column added to the schema must also
            // be added here and to the index reads below.
            cursor = db.query(SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString(),
                    new String[] {
                            BaseColumns._ID, "TemplateId",
                            "TemplateType",
                            "OrderOfPriority",
                            "AvailableCountries",
                            "HighlightedCountries",
                            "TemplateIconResourceName",
                            "TemplateNameResourceName",
                            "ProfileDefaultNameResourceName",
                            "CanGetInstantiatedByUser", },
                    null, null, null, null, null);
            if (cursor == null)
            {
                ManagedLog.i(LOG_TAG, "empty");
            }
            else
            {
                boolean next = cursor.moveToFirst();
                while (next)
                {
                    final int id = cursor.getInt(0);
                    final String templateId = cursor.getString(1);
                    final String templateType = cursor.getString(2);
                    // OrderOfPriority is declared FLOAT, so it is read with getFloat and printed
                    // with two decimals, for example 1.5 as 1.50.
                    final float orderOfPriority = cursor.getFloat(3);
                    final String availableCountries = cursor.getString(4);
                    final String highlightedCountries = cursor.getString(5);
                    final String templateIconResourceName = cursor.getString(6);
                    final String templateNameResourceName = cursor.getString(7);
                    final String profileDefaultNameResourceName = cursor.getString(8);
                    // Only the stored value 1 prints as true; 0, or any other number such as 2,
                    // prints false.
                    final boolean canGetInstantiatedByUser = cursor.getInt(9) == 1;
                    ManagedLog.v(LOG_TAG, "id: %d, templateId: %s, templateType: %s, orderOfPriority: %.2f" +
                                    ", availableCountries: %s, highlightedCountries: %s, templateIconResourceName: %s, " +
                                    "templateNameResourceName: %s, " +
                                    "defaultProfileNameResourceName: %s, canGetInstantiatedByUser: %b", id,
                            templateId, templateType, orderOfPriority, availableCountries, highlightedCountries,
                            templateIconResourceName, templateNameResourceName,
                            profileDefaultNameResourceName, canGetInstantiatedByUser);
                    next = cursor.moveToNext();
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

        // print profiles to templates
        try
        {
            ManagedLog.i(LOG_TAG, "------------------------------------");
            ManagedLog.i(LOG_TAG, "-- Printing profiles to templates table");
            // Each row links one profile to its template, along with its list position and the
            // name the user gave it.
            cursor = db.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(),
                    new String[] {
                            BaseColumns._ID,
                            "ProfileId",
                            "TemplateId",
                            "ListOrder",
                            "ProfileNameByUser", },
                    null, null, null, null, null);
            if (cursor == null)
            {
                ManagedLog.i(LOG_TAG, "empty");
            }
            else
            {
                boolean next = cursor.moveToFirst();
                while (next)
                {
                    final int id = cursor.getInt(0);
                    final String profileId = cursor.getString(1);
                    final String templateId = cursor.getString(2);
                    // ListOrder is an integer column and unique per table, so each printed value
                    // appears at most once.
                    final int listOrder = cursor.getInt(3);
                    final String profileNameByUser = cursor.getString(4);
                    ManagedLog.v(LOG_TAG,
                            "id: %d, profileId: %s, templateId: %s, listOrder: %d, profileNameByUser: %s",
                            id, profileId, templateId, listOrder, profileNameByUser);
                    next = cursor.moveToNext();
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

        // print upgrade information for debugging purposes
        try
        {
            ManagedLog.i(LOG_TAG, "------------------------------------");
            ManagedLog.i(LOG_TAG, "-- Printing upgrade information");
            // Prints the key/value rows that onDowngrade preserves.
            cursor = db.query(SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION.toString(),
                    new String[] {
                            BaseColumns._ID, "Key",
                            "Value", },
                    null, null, null, null, null);
            if (cursor == null)
            {
                ManagedLog.i(LOG_TAG, "empty");
            }
            else
            {
                boolean next = cursor.moveToFirst();
                while (next)
                {
                    final int id = cursor.getInt(0);
                    final String key = cursor.getString(1);
                    final String value = cursor.getString(2);
                    ManagedLog.v(LOG_TAG, "id: %d, key: %s, value: %s", id, key, value);
                    next = cursor.moveToNext();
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
     * Converts the old IsHighlighted flag into the text column HighlightedCountries. It then
     * rebuilds the table, because ALTER TABLE ADD COLUMN cannot add a NOT NULL column without a
     * default. Copying only the listed columns into the fresh table drops IsHighlighted.
     */
    private static class UpgradeToUseHighlightedCountries {

        private static final String LOG_TAG = "UpgradeToUseHighlightedCountries";

        /**
         * Steps run in this order: add the column, fill it from the flag, rename the table, create
         * the new one, copy the rows, drop the old table. Every row must have IsHighlighted set to
         * 0 or 1. Any other value, such as NULL, leaves HighlightedCountries null, and the copy
         * into the NOT NULL column then fails.
         */
        private void conductUpgrade(final SQLiteDatabase db) {
            // ---- Upgrade template properties table ----

            ManagedLog.d(LOG_TAG, "onUpgrade() upgrading template properties table");

            // add new column
            db.execSQL(
                    "ALTER TABLE " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
                            " ADD COLUMN " +
                            "HighlightedCountries" + " text;");

            // set values for new "HighlightedCountries" column based on old 'IsHighlighted' column
            // if it was set to be highlighted highlight it for any Country
            db.execSQL(
                    "UPDATE " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
                            " SET " + "HighlightedCountries" + " = " +
                            "'" + ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER + "'" +
                            " WHERE " + "IsHighlighted" + " = 1" + ";");

            // if it was *not* set to be highlighted highlight it for no Country
            db.execSQL(
                    "UPDATE " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
                            " SET " + "HighlightedCountries" + " = " +
                            "'" + ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER + "'" +
                            " WHERE " + "IsHighlighted" + " = 0" + ";");

            // rename table to temporary name
            db.execSQL(
                    "ALTER TABLE " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
                            " RENAME TO " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
                            "_OLD;");

            // create new table
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString()
                            + " (" + BaseColumns._ID + " integer primary key autoincrement, "
                            + "TemplateId" + " text NOT NULL, "
                            + "TemplateType" + " text NOT NULL, "
                            + "OrderOfPriority" + " FLOAT NOT NULL DEFAULT 0, "
                            + "AvailableCountries" + " text not null, "
                            + "HighlightedCountries" + " text NOT NULL, "
                            + "TemplateIconResourceName" + " text NOT NULL, "
                            + "TemplateNameResourceName" + " text NOT NULL, "
                            + "ProfileDefaultNameResourceName" + " text NOT NULL, "
                            + "CanGetInstantiatedByUser" + " smallint NOT NULL DEFAULT 0, "
                            + "UNIQUE (" + "TemplateId" + ") ON CONFLICT ROLLBACK"
                            + ");");

            // restore content from old table
            db.execSQL(
                    "INSERT INTO " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() + " " +
                            "(" +
                            "TemplateId" + ", " +
                            "TemplateType" + ", " +
                            "OrderOfPriority" + ", " +
                            "AvailableCountries" + ", " +
                            "HighlightedCountries" + ", " +
                            "TemplateIconResourceName" + ", " +
                            "TemplateNameResourceName" + ", " +
                            "ProfileDefaultNameResourceName" + ", " +
                            "CanGetInstantiatedByUser" +
                            ") " +
                            "SELECT " +
                            "TemplateId" + ", " +
                            "TemplateType" + ", " +
                            "OrderOfPriority" + ", " +
                            "AvailableCountries" + ", " +
                            "HighlightedCountries" + ", " +
                            "TemplateIconResourceName" + ", " +
                            "TemplateNameResourceName" + ", " +
                            "ProfileDefaultNameResourceName" + ", " +
                            "CanGetInstantiatedByUser" +
                            " FROM " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() + "_OLD" +
                            ";");

            // delete old table
            db.execSQL(
                    "DROP TABLE " +
                            SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString() +
                            "_OLD;");

            // Reached only if every statement above succeeded; the first failing execSQL throws
            // out of onUpgrade.
            ManagedLog.d(LOG_TAG, "onUpgrade() finished");
        }
    }

    /**
     * Each step receives the database after the passphrase has been applied in postKey. If a step
     * throws, the remaining steps are skipped and the open fails.
     */
    private interface MigrationStep
    {
        void run(final SQLiteDatabase db);
    }
}
