/*
 * Manages the app's SQLite database on Android: it creates the CallHistory table, and the
 * contact-management tables when the profile enables them, migrates older schema versions step by
 * step inside one outer transaction in onUpgrade, and drops and recreates the call history tables
 * on downgrade. Schemas are ordered lists of (column name, SQL type) pairs that static helpers
 * join into CREATE TABLE text. Columns are removed or renamed by copying rows into a "_tmp" table,
 * dropping the original and renaming the copy. A separate static retry wrapper runs database tasks
 * up to 100 times with 50 ms pauses, turning repeated failures into a DatabaseIsLockedException.
 */
package com.allaza.AGEphone.ContentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import androidx.core.util.Pair;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseException;
import com.allaza.AGEphone.Settings.Exceptions;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String LOG_TAG = "DatabaseHelper";
	/**
	 * Number of attempts in runTaskWithRetryAndReturnValue. The last attempt throws instead of
	 * sleeping, so a task that always fails sleeps 99 times, 99 × 50 ms = 4.95 s, before giving
	 * up.
	 */
	private static final int MAX_NUMBER_OF_RETRIES = 100;
	/**
	 * Milliseconds passed to Thread.sleep between attempts.
	 */
	private static final int RETRY_SLEEP_INTERVAL = 50;
	
	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade or onDowngrade when the file's stored
	 * version differs. migrateCallHistory has steps up to "oldVersion < 15", so raising this value
	 * needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 15;
	private static final String DATABASE_NAME = "AGEphone.db";
	
	/**
	 * Set by every constructor after the superclass call. A second construction reports a critical
	 * error but still replaces this reference, so it points at the newest helper.
	 */
	public static DatabaseHelper instance;

	protected DatabaseHelper(final Context context)
	{
		// Default database file and schema version; the other constructor lets a subclass choose
		// both.
		this(context, DATABASE_NAME, DATABASE_VERSION);
	}
	
	protected DatabaseHelper(final Context context, final String databaseName, final int databaseVersion)
	{
		super(context, databaseName, null, databaseVersion);
		// The check runs before the assignment below, so it sees only an earlier instance.
		// handleError does not stop construction.
		if(DatabaseHelper.instance != null)
		{
			ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "DatabaseHelper got instantiated multiple times");
		}
		DatabaseHelper.instance = this;
	}
	
	/**
	 * SQLiteOpenHelper calls this only when the database file has no schema yet. The tables
	 * created depend on the profile flags at that moment.
	 */
	@Override
	public void onCreate(final SQLiteDatabase database) {
		ManagedLog.d(LOG_TAG, "[DATABASE] onCreate()");

		this.createTables(database);
	}

	/**
	 * Android's SQLiteOpenHelper already runs onUpgrade inside its own transaction, so this one
	 * and the ones opened by the migrations are nested. A nested transaction that ends unmarked
	 * makes the outermost one roll back. Reachability is handled before CallHistory.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
	{
		ManagedLog.d(LOG_TAG, "[DATABASE] onUpgrade()");
		ManagedLog.d(LOG_TAG, "[DATABASE] oldVersion : " + oldVersion);
		ManagedLog.d(LOG_TAG, "[DATABASE] newVersion : " + newVersion);

		database.beginTransactionWithListener(new SQLiteTransactionMonitor("WrapTransaction"));
		try {
			this.migrateReachability(database, oldVersion, newVersion);
			this.migrateCallHistory(database, oldVersion, newVersion);
			// Reached only when both migrations return normally. If one throws, endTransaction
			// still runs in the finally block and the exception propagates, so the upgrade is
			// rolled back.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Called when the file's version is higher than DATABASE_VERSION. Call history data is
	 * discarded rather than converted, and only the tables listed here are dropped.
	 */
	@Override
	public void onDowngrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
	{
		ManagedLog.d(LOG_TAG, "[DATABASE] onDowngrade()");
		ManagedLog.d(LOG_TAG, "[DATABASE] oldVersion : " + oldVersion);
		ManagedLog.d(LOG_TAG, "[DATABASE] newVersion : " + newVersion);
		
		// Dropped even when useCallHistory is false, but createTables below recreates it only when
		// that flag is true.
		DatabaseHelper.dropTableIfExists(database, "CallHistory");
		if (AGEphoneProfile.useContactManagement()) {
			CallHistoryLocalData.LocalDatabase.dropTablesForAGEphoneCrmCallHistory(database);
		}

		this.createTables(database);
	}
	
	private void createTables(final SQLiteDatabase database)
	{
		// With call history off, nothing is created. The contact-management tables need both
		// flags.
		if (AGEphoneProfile.useCallHistory()) {
			this.createTableForCallHistory(database, "CallHistory");
			if (AGEphoneProfile.useContactManagement()) {
				CallHistoryLocalData.LocalDatabase.createTablesForAGEphoneCrmCallHistory(database);
			}

		}
	}
	
	/**
	 * tableName is spliced into the SQL unquoted, so it must be a plain identifier. IF EXISTS
	 * turns a missing table into a no-op.
	 */
	public static void dropTableIfExists(final SQLiteDatabase database, final String tableName)
	{
		final String dropTableStatement = "DROP TABLE IF EXISTS " + tableName + ";";
		database.execSQL(dropTableStatement);
	}

	/**
	 * typeString is appended verbatim and may carry constraints. SQLite rejects ADD COLUMN with
	 * NOT NULL unless a non-null default is given, as in "INTEGER NOT NULL DEFAULT -1". Adding an
	 * existing column throws an SQLException.
	 */
	public static void addColumnToTable(
			final SQLiteDatabase database,
			final String tableName,
			final String columnName,
			final String typeString
	) {
		final String alterTableStatement = "ALTER TABLE " + tableName +
				" ADD COLUMN " + columnName + " " + typeString +
				";";
		database.execSQL(alterTableStatement);
	}

	/**
	 * For example, columnName "x" with defaultValue 1 yields "ALTER TABLE t ADD COLUMN x INTEGER
	 * DEFAULT 1;". Existing rows read the default.
	 */
	public static void addIntColumnToTableWithDefaultValue(
			final SQLiteDatabase database,
			final String tableName,
			final String columnName,
			final int defaultValue
	) {
		final String alterTableStatement = "ALTER TABLE " + tableName +
				" ADD COLUMN " + columnName + " INTEGER DEFAULT " + defaultValue +
				";";
		database.execSQL(alterTableStatement);
	}

	/**
	 * defaultValue is wrapped in double quotes without escaping, so it must not contain a double
	 * quote. An empty value yields TEXT DEFAULT "".
	 */
	public static void addStringColumnToTableWithDefaultValue(
			final SQLiteDatabase database,
			final String tableName,
			final String columnName,
			final String defaultValue
	) {
		final String alterTableStatement = "ALTER TABLE " + tableName +
				" ADD COLUMN " + columnName + " TEXT DEFAULT \"" + defaultValue + "\"" +
				";";
		database.execSQL(alterTableStatement);
	}

	/**
	 * Removing a single column is not supported and always throws.
	 *
	 * @see #removeColumnsFromTable(SQLiteDatabase, String, String[], List)
	 */
	@Deprecated
	public static void removeColumnFromTable(
			final SQLiteDatabase database,
			final String tableName,
			final String columnName
	) {
		throw new RuntimeException();
	}

	/**
	 * Removes multiple columns from a table
	 *
	 * @param database database to work on
	 * @param tableName The name of the table to apply the change on
	 * @param columnNamesToDelete The names of the column to remove
	 * @param columnsDbStructure the current database structure of the table
	 */
	public static void removeColumnsFromTable(
			final SQLiteDatabase database,
			final String tableName,
			final String[] columnNamesToDelete, // delete multiple columns at once
			final List<Pair<String, String>> columnsDbStructure
	) {
		// copy data into temporary table, rename temporary table
		final String tempTableName = tableName + "_tmp";

		// iterate over the column structure list downwards to avoid skipping columns, because of delete
		// updates the given parameter
		for (final String columnNameToDelete : columnNamesToDelete) {
			// Walks backwards so remove(i) never shifts an element that is still to be visited.
			// For example, with [a, b, c] and b to delete: i=2 keeps c, i=1 removes b, giving [a,
			// c]. Names not in the list are ignored, and duplicate entries are all removed. The
			// caller's list is changed in place, so it must be mutable.
			for (int i = columnsDbStructure.size() - 1; i >= 0; --i) {
				if (columnNameToDelete.equals(columnsDbStructure.get(i).first)) {
					columnsDbStructure.remove(i);
				}
			}
		}

		// The copy gets the remaining columns with their full type strings, so constraints such as
		// PRIMARY KEY AUTOINCREMENT carry over. An empty list would produce "()" and fail. If a
		// table named tableName + "_tmp" already exists, this throws.
		String sql = "CREATE TABLE " + tempTableName + " (" + combineNameToTypeMappings(columnsDbStructure) + ");";
		database.execSQL(sql);

		// Builds a comma-separated name list, for example "a, c", in the same order as the temp
		// table's columns.
		String columns = "";
		for (Pair<String, String> column : columnsDbStructure) {
			columns = columns + (columns.isEmpty() ? "" : ", ") + column.first;
		}
		// The INSERT has no target column list, so values fill the temp table's columns by
		// position. This works only because both come from the same list. Every listed column must
		// exist in the source table, or the statement fails.
		sql = "INSERT INTO " + tempTableName + " SELECT " + columns + " FROM " + tableName + ";";
		database.execSQL(sql);

		// Indexes and triggers on the old table disappear with it and are not recreated here.
		sql = "DROP TABLE " + tableName + ";";
		database.execSQL(sql);

		// Rename last, so the table keeps its original name.
		sql = "ALTER TABLE " + tempTableName + " RENAME TO " + tableName;
		database.execSQL(sql);
	}

	/**
	 * Renames columns in a table by copying its data into a temporary table
	 * with the new column names and renaming the temporary table.
	 *
	 * @param database The SQLite DB to work on
	 * @param tableName The name of the table to apply the change on
	 * @param columnsDbStructure The basic structure of the DB. It will be updated to the new values
	 * @param columnNamesToRename A map using the old column name as key, and the new name as value
	 */
	public static void renameColumnsInTable(
			final SQLiteDatabase database,
			final String tableName,
			final List<Pair<String, String>> columnsDbStructure,
			final Map<String, String> columnNamesToRename
	) {
		// Uses the same "_tmp" name as removeColumnsFromTable. Each call must finish its rename
		// before another one starts.
		final String tempTableName = tableName + "_tmp";

		// Keeps column order and types. Only names found as keys are replaced, and map keys that
		// match no column are ignored.
		List<Pair<String, String>> modifiedColumnsDbStructure = new LinkedList<>();
		for (Pair<String, String> column : columnsDbStructure) {
			if (columnNamesToRename.containsKey(column.first)) {
				modifiedColumnsDbStructure.add(new Pair<>(columnNamesToRename.get(column.first), column.second));
			} else {
				modifiedColumnsDbStructure.add(column);
			}
		}


		String sql = "CREATE TABLE " + tempTableName + " (" + combineNameToTypeMappings(modifiedColumnsDbStructure) + ");";
		database.execSQL(sql);

		String originalColumnNames = "";
		for (final Pair<String, String> column : columnsDbStructure) {
			originalColumnNames = originalColumnNames + (originalColumnNames.isEmpty() ? "" : ", ") + column.first;
		}

		String modifiedColumnNames = "";
		for (final Pair<String, String> column : modifiedColumnsDbStructure) {
			modifiedColumnNames = modifiedColumnNames + (modifiedColumnNames.isEmpty() ? "" : ", ") + column.first;
		}

		// Target names and source names are listed in the same positional order, so each value
		// lands in its renamed column. For example, deby_desplay_user_id is copied into
		// deny_display_user_id.
		sql = "INSERT INTO " +
				tempTableName +
				"(" + modifiedColumnNames + ") " +
				"SELECT " + originalColumnNames +
				" FROM " + tableName + ";";
		database.execSQL(sql);

		sql = "DROP TABLE " + tableName + ";";
		database.execSQL(sql);

		sql = "ALTER TABLE " + tempTableName + " RENAME TO " + tableName;
		database.execSQL(sql);

		// Updated in place only after every statement succeeds, so the caller's list then holds
		// the new names for later steps. If a statement throws, the list keeps the old names.
		columnsDbStructure.clear();
		columnsDbStructure.addAll(modifiedColumnsDbStructure);
	}

	private void createTableForCallHistory(final SQLiteDatabase database, final String tableName)
	{
		// Always uses the current full schema, not a version-specific one.
		final String createTableStatement = this.generateTableCreationStringForCallHistory(tableName);
		database.execSQL(createTableStatement);
	}
	
	private String generateTableCreationStringForCallHistory(final String tableName)
	{
		// For example, "CREATE TABLE CallHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,
		// id_for_device_history INTEGER NOT NULL DEFAULT -1, ...);".
		String createTableStatement = "CREATE TABLE " + tableName + " (";
		final List<Pair<String, String>> dbStructure = this.generateCallHistoryTableNameToTypeMapping();

		createTableStatement = createTableStatement + DatabaseHelper.combineNameToTypeMappings(dbStructure);
		createTableStatement = createTableStatement + ");";
		return createTableStatement;
	}
	
	/**
	 * Current CallHistory schema; list order is the column order of a newly created table. A table
	 * upgraded through the version 15 step ends with the same columns in the same order, so both
	 * paths yield one layout. Protected, so a subclass can replace it.
	 */
	protected List<Pair<String, String>> generateCallHistoryTableNameToTypeMapping()
	{
		final List<Pair<String, String>> mapping = new LinkedList<Pair<String, String>>();
		mapping.add(new Pair<String, String>("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"));

		mapping.add(new Pair<String, String>(
				"id_for_device_history",
				"INTEGER NOT NULL DEFAULT -1"
		));

		mapping.add(new Pair<String, String>("local_info_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("local_info_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("local_info_domain", "TEXT"));
		mapping.add(new Pair<String, String>("local_info_uri", "TEXT"));
		
		mapping.add(new Pair<String, String>("local_contact_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("local_contact_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("local_contact_domain", "TEXT"));
		mapping.add(new Pair<String, String>("local_contact_uri", "TEXT"));
		
		mapping.add(new Pair<String, String>("local_p_preferred_identity_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_preferred_identity_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_preferred_identity_domain", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_preferred_identity_uri", "TEXT"));

		mapping.add(new Pair<String, String>("local_p_associated_uri_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_associated_uri_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_associated_uri_domain", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_associated_uri_uri", "TEXT"));
		
		mapping.add(new Pair<String, String>("local_p_called_party_id_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_called_party_id_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_called_party_id_domain", "TEXT"));
		mapping.add(new Pair<String, String>("local_p_called_party_id_uri", "TEXT"));
		
		mapping.add(new Pair<String, String>("remote_info_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("remote_info_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("remote_info_domain", "TEXT"));
		mapping.add(new Pair<String, String>("remote_info_uri", "TEXT"));
		
		mapping.add(new Pair<String, String>("remote_contact_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("remote_contact_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("remote_contact_domain", "TEXT"));
		mapping.add(new Pair<String, String>("remote_contact_uri", "TEXT"));
		
		mapping.add(new Pair<String, String>("remote_p_asserted_identity_user_id", "TEXT"));
		mapping.add(new Pair<String, String>("remote_p_asserted_identity_display_name", "TEXT"));
		mapping.add(new Pair<String, String>("remote_p_asserted_identity_domain", "TEXT"));
		mapping.add(new Pair<String, String>("remote_p_asserted_identity_uri", "TEXT"));
		
		mapping.add(new Pair<String, String>("remote_dialed_number", "TEXT"));
		mapping.add(new Pair<String, String>("remote_dialed_name", "TEXT"));

		mapping.add(new Pair<String, String>("call_id", "INTEGER"));
		mapping.add(new Pair<String, String>("direction", "INTEGER"));
		mapping.add(new Pair<String, String>("date", "INTEGER"));
		mapping.add(new Pair<String, String>("connect_duration", "INTEGER"));
		mapping.add(new Pair<String, String>("recording_duration", "INTEGER"));
		mapping.add(new Pair<String, String>("user_did_listen_to_recording", "INTEGER"));
		mapping.add(new Pair<String, String>("record_file", "TEXT"));
		mapping.add(new Pair<String, String>("is_missed_call", "INTEGER NOT NULL DEFAULT 0"));
		
		mapping.add(new Pair<String, String>("filtered_remote_user_id_for_lookup", "TEXT"));
		mapping.add(new Pair<String, String>("filtered_remote_user_id_for_screen", "TEXT"));
		// Concatenation yields the type string "INTEGER DEFAULT 1".
		mapping.add(new Pair<String, String>(
				"deny_display_user_id", "INTEGER DEFAULT " + 1 + ""
		));

		mapping.add(new Pair<String, String>(
				"deny_display_domain", "INTEGER DEFAULT " + 1 + ""
		));

		return mapping;
	}
	
	/**
	 * Joins pairs as "name type" separated by ", ". For example, [(a, TEXT), (b, INTEGER)] becomes
	 * "a TEXT, b INTEGER". currentIndex only suppresses the separator before the first entry. An
	 * empty list returns an empty string.
	 */
	public static String combineNameToTypeMappings(final List<Pair<String, String>> mapping)
	{
		String createTableStatement = "";

		int currentIndex = 0;
		for(Pair<String, String> tuple : mapping)
		{
			if(currentIndex > 0)
			{
				createTableStatement = createTableStatement + ", ";
			}
			createTableStatement = createTableStatement + tuple.first + " " + tuple.second;
			
			currentIndex++;
		}
		
		return createTableStatement;
	}

	// no modification is done, because the whole table is dropped when updating
	private void migrateReachability(
			final SQLiteDatabase database,
			final int oldVersion,
			final int newVersion
	) {
		// Keeps the step a no-op when the versions are equal.
		if (oldVersion < newVersion) {
			// Files older than version 12 lose the Reachability table, which is not recreated
			// anywhere in this class.
			if (oldVersion < 12) {
				database.beginTransactionWithListener(new SQLiteTransactionMonitor("ReachabilityMigrateTransaction"));
				try {
					DatabaseHelper.dropTableIfExists(database, "Reachability");
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			}
		}
	}

	// This migration updates the CallHistory table step by step from DB version 11 onwards.
	// From version 11 to version 12 it updates the CallHistory table by
	// - Adding the field remote_dialed_name
	// - deleting the fields profile_id, call_rate_legacy, call_rate_voip
	// - renaming the fields deby_desplay_user_id and deby_desplay_domain
	//
	// Fallback to DB reset (`dropTableIfExists`) in case this fails
	private void migrateCallHistory(
			final SQLiteDatabase database,
			final int oldVersion,
			final int newVersion
	) {

		if (oldVersion < newVersion) {
			// Files below version 11 are not migrated. createTables rebuilds from the current
			// schema, including the contact-management tables when enabled.
			if (oldVersion < 11) {
				// Database is very outdated, reset it completely
				ManagedLog.i(LOG_TAG, "[DATABASE] Database is outdated, resetting call history");
				this.dropTableIfExists(database, "CallHistory");
				this.createTables(database);
			} else {
				try {
					// The steps use separate ifs rather than else-ifs, so they chain. A version 11
					// file runs all four blocks in order, while a version 13 file runs only the 14
					// and 15 blocks. Each step relies on the columns earlier steps left behind.
					database.beginTransactionWithListener(new SQLiteTransactionMonitor("CallHistoryMigrateTransaction"));
					try {
						if (oldVersion < 12) {
							this.migrateCallHistoryFromDatabaseVersion11to12(database);
						}
						// The version 13 step only adds the contact-management tables; CallHistory
						// itself is unchanged.
						if (oldVersion < 13 && AGEphoneProfile.useContactManagement()) {
							CallHistoryLocalData.LocalDatabase.createTablesForAGEphoneCrmCallHistory(database);
						}
						if (oldVersion < 14) {
							this.migrateCallHistoryFromDatabaseVersion13to14(database);
						}
						if (oldVersion < 15) {
							this.migrateCallHistoryFromDatabaseVersion15(database);
							if (AGEphoneProfile.useContactManagement()) {
								CallHistoryLocalData.LocalDatabase.migrationLocalDataTableForDbVersion15(database);
							}
						}
					} finally {
						// Marked successful even when a step throws, because a failed nested
						// transaction would roll back the whole upgrade, including the reset below.
						database.setTransactionSuccessful();
						database.endTransaction();
					}
				} catch (final Exception e) {
					ManagedLog.w(LOG_TAG, "[DATABASE] failed migration at call history");
					e.printStackTrace();
					ManagedLog.i(LOG_TAG, "[DATABASE] reset call history");
					this.dropTableIfExists(database, "CallHistory");
					this.createTableForCallHistory(database, "CallHistory");
				}
			}
		}
	}

	// This migration adds the new field remote_dialed_name,
	// removes the NTT-specific call rate fields
	// and renames the misspelled deny display fields
	private void migrateCallHistoryFromDatabaseVersion11to12(final SQLiteDatabase database)
	{
		ManagedLog.d(LOG_TAG, "[DATABASE] migrateCallHistoryFromDatabaseVersion11to12() start");

		// Add column
		this.migrateCallHistoryFromDatabaseVersion11to12AddRemoteDialedNameField(database);

		// Describes the table after the column add and before removal, with the three columns to
		// drop and the misspelled names. The copy fails if the version 11 table lacks any listed
		// column.
		final LinkedList<Pair<String, String>> dbStructureV12 = this.callHistoryDbStructureForV12Migration();

		// Changes dbStructureV12 in place, so the rename below receives the structure without the
		// three removed columns.
		this.migrateCallHistoryFromDatabaseVersion11to12RemoveNttSpecificData(
			database,
			dbStructureV12
		);

		// Receives the reduced list, so the rename copies exactly the columns that remain.
		this.migrateCallHistoryFromDatabaseVersion11to12RenameColumns(database, dbStructureV12);

		ManagedLog.d(LOG_TAG, "[DATABASE] migrateCallHistoryFromDatabaseVersion11to12() exit");
	}

	private void migrateCallHistoryFromDatabaseVersion13to14(final SQLiteDatabase database)
	{
		ManagedLog.d(LOG_TAG, "[DATABASE] migrateCallHistoryFromDatabaseVersion13to14() start");

		// Existing rows get -1, which satisfies NOT NULL.
		this.addColumnToTable(
			database,
			"CallHistory",
			"id_for_device_history",
			"INTEGER NOT NULL DEFAULT -1"
		);

		ManagedLog.d(LOG_TAG, "[DATABASE] migrateCallHistoryFromDatabaseVersion13to14() exit");
	}

	private void migrateCallHistoryFromDatabaseVersion15(final SQLiteDatabase database)
	{
		ManagedLog.d(LOG_TAG, "[DATABASE] migrateCallHistoryFromDatabaseVersion14to15() start");

		// Added before the update below writes it and before the copy, which lists it as a source
		// column.
		this.addColumnToTable(
			database,
			"CallHistory",
			"is_missed_call",
			"INTEGER NOT NULL DEFAULT 0"
		);

		final ContentValues missedCallValueUpdate = new ContentValues();
		missedCallValueUpdate.put("is_missed_call", 1);

		// Sets 1 on rows where direction is 0 and either the answering-machine flag is 1 or
		// connect_duration is NULL. For example, direction 0 with NULL duration becomes 1, while
		// direction 0 with duration 30 and flag 0 keeps the default 0. The where clause has no
		// placeholders, so the argument array is empty.
		database.update(
			"CallHistory",
			missedCallValueUpdate,
			"direction = 0 AND " +
				"(" +
				"was_connected_to_answering_machine = 1" +
				" OR " +
				"connect_duration IS NULL" +
				")",
			new String[0]
		);

			// Runs after the update because the update's where clause reads
			// was_connected_to_answering_machine, which this copy drops. The structure list must
			// also match columns added by the earlier steps, such as id_for_device_history and the
			// deny_display names.
			this.removeColumnsFromTable(
				database,
				"CallHistory",
				new String[]{
						"was_connected_to_answering_machine"
				},
				this.callHistoryDbStructureForV15Migration()
			);

		ManagedLog.d(LOG_TAG, "[DATABASE] migrateCallHistoryFromDatabaseVersion14to15() exit");
	}

	/**
	 * A mutable list is required, because the removal step deletes entries and the rename step
	 * clears and refills it.
	 */
	protected LinkedList<Pair<String, String>> callHistoryDbStructureForV12Migration()
	{
		final LinkedList<Pair<String, String>> mapping = new LinkedList<>();
		mapping.add(new Pair<>("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"));

		mapping.add(new Pair<>("local_info_user_id", "TEXT"));
		mapping.add(new Pair<>("local_info_display_name", "TEXT"));
		mapping.add(new Pair<>("local_info_domain", "TEXT"));
		mapping.add(new Pair<>("local_info_uri", "TEXT"));

		mapping.add(new Pair<>("local_contact_user_id", "TEXT"));
		mapping.add(new Pair<>("local_contact_display_name", "TEXT"));
		mapping.add(new Pair<>("local_contact_domain", "TEXT"));
		mapping.add(new Pair<>("local_contact_uri", "TEXT"));

		mapping.add(new Pair<>("local_p_preferred_identity_user_id", "TEXT"));
		mapping.add(new Pair<>("local_p_preferred_identity_display_name", "TEXT"));
		mapping.add(new Pair<>("local_p_preferred_identity_domain", "TEXT"));
		mapping.add(new Pair<>("local_p_preferred_identity_uri", "TEXT"));

		mapping.add(new Pair<>("local_p_associated_uri_user_id", "TEXT"));
		mapping.add(new Pair<>("local_p_associated_uri_display_name", "TEXT"));
		mapping.add(new Pair<>("local_p_associated_uri_domain", "TEXT"));
		mapping.add(new Pair<>("local_p_associated_uri_uri", "TEXT"));

		mapping.add(new Pair<>("local_p_called_party_id_user_id", "TEXT"));
		mapping.add(new Pair<>("local_p_called_party_id_display_name", "TEXT"));
		mapping.add(new Pair<>("local_p_called_party_id_domain", "TEXT"));
		mapping.add(new Pair<>("local_p_called_party_id_uri", "TEXT"));

		mapping.add(new Pair<>("remote_info_user_id", "TEXT"));
		mapping.add(new Pair<>("remote_info_display_name", "TEXT"));
		mapping.add(new Pair<>("remote_info_domain", "TEXT"));
		mapping.add(new Pair<>("remote_info_uri", "TEXT"));

		mapping.add(new Pair<>("remote_contact_user_id", "TEXT"));
		mapping.add(new Pair<>("remote_contact_display_name", "TEXT"));
		mapping.add(new Pair<>("remote_contact_domain", "TEXT"));
		mapping.add(new Pair<>("remote_contact_uri", "TEXT"));

		mapping.add(new Pair<>("remote_p_asserted_identity_user_id", "TEXT"));
		mapping.add(new Pair<>("remote_p_asserted_identity_display_name", "TEXT"));
		mapping.add(new Pair<>("remote_p_asserted_identity_domain", "TEXT"));
		mapping.add(new Pair<>("remote_p_asserted_identity_uri", "TEXT"));

		mapping.add(new Pair<>("remote_dialed_number", "TEXT"));
		mapping.add(new Pair<>("remote_dialed_name", "TEXT"));

		mapping.add(new Pair<>("call_id", "INTEGER"));
		mapping.add(new Pair<>("direction", "INTEGER"));
		mapping.add(new Pair<>("date", "INTEGER"));
		mapping.add(new Pair<>("connect_duration", "INTEGER"));
		mapping.add(new Pair<>("recording_duration", "INTEGER"));
		mapping.add(new Pair<>("user_did_listen_to_recording", "INTEGER"));
		mapping.add(new Pair<>("record_file", "TEXT"));

		mapping.add(new Pair<>("was_connected_to_answering_machine", "INTEGER DEFAULT 0"));

		mapping.add(new Pair<>("filtered_remote_user_id_for_lookup", "TEXT"));
		mapping.add(new Pair<>("filtered_remote_user_id_for_screen", "TEXT"));

		mapping.add(new Pair<>("deby_desplay_user_id", "INTEGER DEFAULT 1"));
		mapping.add(new Pair<>("deby_desplay_domain", "INTEGER DEFAULT 1"));

		mapping.add(new Pair<>("profile_id", "TEXT"));
		mapping.add(new Pair<>("call_rate_legacy", "REAL"));
		mapping.add(new Pair<>("call_rate_voip", "REAL"));

		return mapping;
	}

	protected List<Pair<String, String>> callHistoryDbStructureForV15Migration()
	{
		// Lists.newArrayList returns a mutable ArrayList, which removeColumnsFromTable needs
		// because it deletes entries. A fresh list is built on each call.
		return Lists.newArrayList(
				new Pair<>("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
				new Pair<>("id_for_device_history", "INTEGER NOT NULL DEFAULT -1"),

				new Pair<>("local_info_user_id", "TEXT"),
				new Pair<>("local_info_display_name", "TEXT"),
				new Pair<>("local_info_domain", "TEXT"),
				new Pair<>("local_info_uri", "TEXT"),

				new Pair<>("local_contact_user_id", "TEXT"),
				new Pair<>("local_contact_display_name", "TEXT"),
				new Pair<>("local_contact_domain", "TEXT"),
				new Pair<>("local_contact_uri", "TEXT"),

				new Pair<>("local_p_preferred_identity_user_id", "TEXT"),
				new Pair<>("local_p_preferred_identity_display_name", "TEXT"),
				new Pair<>("local_p_preferred_identity_domain", "TEXT"),
				new Pair<>("local_p_preferred_identity_uri", "TEXT"),

				new Pair<>("local_p_associated_uri_user_id", "TEXT"),
				new Pair<>("local_p_associated_uri_display_name", "TEXT"),
				new Pair<>("local_p_associated_uri_domain", "TEXT"),
				new Pair<>("local_p_associated_uri_uri", "TEXT"),

				new Pair<>("local_p_called_party_id_user_id", "TEXT"),
				new Pair<>("local_p_called_party_id_display_name", "TEXT"),
				new Pair<>("local_p_called_party_id_domain", "TEXT"),
				new Pair<>("local_p_called_party_id_uri", "TEXT"),

				new Pair<>("remote_info_user_id", "TEXT"),
				new Pair<>("remote_info_display_name", "TEXT"),
				new Pair<>("remote_info_domain", "TEXT"),
				new Pair<>("remote_info_uri", "TEXT"),

				new Pair<>("remote_contact_user_id", "TEXT"),
				new Pair<>("remote_contact_display_name", "TEXT"),
				new Pair<>("remote_contact_domain", "TEXT"),
				new Pair<>("remote_contact_uri", "TEXT"),

				new Pair<>("remote_p_asserted_identity_user_id", "TEXT"),
				new Pair<>("remote_p_asserted_identity_display_name", "TEXT"),
				new Pair<>("remote_p_asserted_identity_domain", "TEXT"),
				new Pair<>("remote_p_asserted_identity_uri", "TEXT"),

				new Pair<>("remote_dialed_number", "TEXT"),
				new Pair<>("remote_dialed_name", "TEXT"),

				new Pair<>("call_id", "INTEGER"),
				new Pair<>("direction", "INTEGER"),
				new Pair<>("date", "INTEGER"),
				new Pair<>("connect_duration", "INTEGER"),
				new Pair<>("recording_duration", "INTEGER"),
				new Pair<>("user_did_listen_to_recording", "INTEGER"),
				new Pair<>("record_file", "TEXT"),

				new Pair<>("was_connected_to_answering_machine", "INTEGER DEFAULT 0"),
				new Pair<>("is_missed_call", "INTEGER NOT NULL DEFAULT 0"),

				new Pair<>("filtered_remote_user_id_for_lookup", "TEXT"),
				new Pair<>("filtered_remote_user_id_for_screen", "TEXT"),

				new Pair<>("deny_display_user_id", "INTEGER DEFAULT 1"),
				new Pair<>("deny_display_domain", "INTEGER DEFAULT 1")
		);
	}

	protected void migrateCallHistoryFromDatabaseVersion11to12AddRemoteDialedNameField(final SQLiteDatabase database)
	{
		ManagedLog.d(LOG_TAG, "[DATABASE] migrateCallHistoryFromDatabaseVersion11to12() Adding remote_dialed_name field");
		// Only android.database.SQLException is caught, which includes SQLite errors such as a
		// duplicate column, so the migration continues. Other exceptions reach
		// migrateCallHistory's reset.
		try {
			this.addStringColumnToTableWithDefaultValue(
					database,
					"CallHistory",
					"remote_dialed_name",
					""
			);
		} catch (final SQLException e) {
			ManagedLog.w(
					LOG_TAG,
					"[DATABASE] migrateCallHistoryFromDatabaseVersion11to12() Could not add field, presumably already exists"
			);
		}
	}

	protected void migrateCallHistoryFromDatabaseVersion11to12RemoveNttSpecificData(
			final SQLiteDatabase database,
			// current structure of the table, updated by the removal
			final List<Pair<String, String>> dbStructure
		) {
		ManagedLog.d(
				LOG_TAG,
				"[DATABASE] migrateCallHistoryFromDatabaseVersion11to12() Removing call rate related fields"
		);
		this.removeColumnsFromTable(
				database,
				"CallHistory",
				new String[]{
						"profile_id",
						"call_rate_legacy",
						"call_rate_voip"
				},
				dbStructure
		);
	}

	protected void migrateCallHistoryFromDatabaseVersion11to12RenameColumns(
			final SQLiteDatabase database,
			final List<Pair<String, String>> dbStructure
	) {
		ManagedLog.d(
				LOG_TAG,
				"[DATABASE] migrateCallHistoryFromDatabaseVersion11to12() Renaming columns"
		);
		// Keys are the current misspelled names; values are the names the table gets.
		final Map<String, String> columnsToRename = new HashMap<>();
		columnsToRename.put("deby_desplay_user_id", "deny_display_user_id");
		columnsToRename.put("deby_desplay_domain", "deny_display_domain");

		this.renameColumnsInTable(
				database,
				"CallHistory",
				dbStructure,
				columnsToRename
		);
	}

	public static void runTaskWithRetry(final Runnable task) throws Exceptions.DatabaseIsLockedException, SettingsDatabaseException
	{
		// Adapts the Runnable to a Callable that returns null, so the shared retry loop handles it
		// and null is the unused error value.
		DatabaseHelper.runTaskWithRetryAndReturnValue(
			new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					task.run();
					return null;
				}
			},
			null
		);
	}
	
	public static <E> E runTaskWithRetryAndReturnValue(
		final Callable<E> task,
		final E errorValue
	) throws Exceptions.DatabaseIsLockedException, SettingsDatabaseException
	{
		// Every iteration either returns a result or, on the last attempt, throws. The errorValue
		// return after the loop is reached only if the retry count is zero or negative.
		for (int i = 0; i < DatabaseHelper.MAX_NUMBER_OF_RETRIES; i++)
		{
			try
			{
				return task.call();
			}
			catch (SettingsDatabaseException e)
			{
				// Rethrown at once, without retrying or wrapping.
				throw e;
			}
			catch (final Exception e)
			{
				// On the 100th failure, only the stack trace of the last exception is printed, and
				// the caller gets a DatabaseIsLockedException whatever the cause was.
				if (i == DatabaseHelper.MAX_NUMBER_OF_RETRIES - 1)
				{
					ManagedLog.w(DatabaseHelper.LOG_TAG, "runTaskWithRetry() Failed to run task. Retry limit reached.");
					e.printStackTrace();
					throw new Exceptions.DatabaseIsLockedException("Database is locked");
				}
				else
				{
					ManagedLog.w(DatabaseHelper.LOG_TAG, "runTaskWithRetry() Failed to run task. Retrying (" + i + ")");
					ManagedLog.w(DatabaseHelper.LOG_TAG, "runTaskWithRetry() %s: %s", e.getClass().getName(), e.getMessage());
					
					try
					{
						Thread.sleep(DatabaseHelper.RETRY_SLEEP_INTERVAL);
					}
					catch (final InterruptedException interruptedException)
					{
						interruptedException.printStackTrace();
						// Restores the interrupt flag that the catch cleared, so code further up
						// can still see the interruption before this exception reaches it.
						Thread.currentThread().interrupt();
						throw new Exceptions.DatabaseIsLockedException("Database is locked");
					}
				}
			}
		}
		return errorValue;
	}

	/**
	 * Logs the begin, commit and rollback of a transaction under its tag, which shows in the log
	 * whether each migration step committed. It does not affect the outcome.
	 */
	private static class SQLiteTransactionMonitor implements SQLiteTransactionListener
	{
		private static final String LOG_TAG = "SQLiteTransactionMonitor";
		private String transactionName = "";

		/**
		 * This listener helps track database transaction failures and rollback.
		 */
		public SQLiteTransactionMonitor(String transactionTag)
		{
			this.transactionName = transactionTag;
		}

		@Override
		public void onBegin()
		{
			ManagedLog.d(LOG_TAG, "[DATABASE] onBegin() transaction: %s", this.transactionName);
		}

		@Override
		public void onCommit()
		{
			ManagedLog.d(LOG_TAG, "[DATABASE] onCommit() transaction: %s", this.transactionName);
		}

		@Override
		public void onRollback()
		{
			ManagedLog.d(LOG_TAG, "[DATABASE] onRollback() transaction: %s", this.transactionName);
		}
	}
	
}
