/*
 * Keeps call data for the CRM upload in three SQLite tables, and keeps recordings on disk. One
 * table holds the call details to upload. One holds recording state for each entry. The third
 * links those two rows and adds a creation date and a retry count. The data classes call into
 * LocalDatabase, whose table objects build the schema, write rows as ContentValues and read them
 * back from cursors. Adding creation data writes the upload row, then the local row, then the
 * linking row, and removes the first two again if a write throws.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import androidx.core.util.Pair

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.ContentProvider.DatabaseHelper
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.FileUtils
import com.allaza.AGEphone.Helper.ISO8601Utils
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.ReturnParameters
import com.allaza.AGEphone.Helper.toISO8601
import com.allaza.agephonecrmapi.CallType
import com.allaza.agephonecrmapi.Direction

import java.util.Date

/**
 * Holds no state of its own apart from the log tag; all database work goes through the nested
 * LocalDatabase.
 */
object CallHistoryLocalData {

    /**
     * Tag for logs and error reports; LocalDatabase and its table objects have no tag of their own
     * and log under this one.
     */
    private val LOG_TAG = "CallHistoryLocalData"

    @JvmStatic
    fun deleteAll() {
        ManagedLog.dTagged(LOG_TAG, "CRM", "Deleting all local call history data")
        // Empties the linking, upload and local data tables, including local rows that were stored
        // on their own through toStorage.
        LocalDatabase.deleteAllLocalData()
        CallHistoryAccessor.deleteAllCallHistoryRecordings()
    }

    /**
     * One pending creation. It holds the linking row's id, creation date and retry count, plus the
     * ids and loaded contents of the upload row and the local data row it points at. Instances
     * come from addCreationData or from reading the linking table. id is the key that
     * updateRetryCount and deleteData match on.
     */
    data class CallHistoryEntryCreationData (
        internal var id: Long,
        val creationDate: java.util.Date,
        var retryCount: Int,
        val entryForUploadId: Long,
        val entryForUpload: CallHistoryEntryForUpload,
        val localDataId: Long,
        val localData: CallHistoryEntryLocalData
    ) {
        companion object {
            private val LOG_TAG = "CallHistoryEntryCreationData"

            /**
             * Deletes the local data rows that pending creations point at, then every linking and
             * upload row. Local rows that no linking row points at are kept.
             */
            @JvmStatic
            fun reset() {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Resetting all call history creation data")
                LocalDatabase.clearExistingCreationData()
            }

            /**
             * Rebuilds every pending creation from the database, loading the linked upload and
             * local rows for each. Returns an empty list when there are none. If a row fails to
             * load, it returns the entries read before that row.
             */
            @JvmStatic
            fun getExistingCreationData(): List<CallHistoryEntryCreationData> {
                return LocalDatabase.getExistingCreationData()
            }

            /**
             * Shortcut for a new creation: stamps the current time and starts the retry count at
             * 0.
             */
            @JvmStatic
            fun addCreationData(
                entryForUpload: CallHistoryEntryForUpload,
                localData: CallHistoryEntryLocalData
            ): CallHistoryEntryCreationData? {
                return addCreationData(
                    Date(),
                    0,
                    entryForUpload,
                    localData
                )
            }

            /**
             * Full form, which also lets a caller write an entry with a known date and retry
             * count. Returns null when any write throws, after removing the upload and local rows
             * already written.
             */
            @JvmStatic
            fun addCreationData(
                creationDate: java.util.Date,
                retryCount: Int,
                entryForUpload: CallHistoryEntryForUpload,
                localData: CallHistoryEntryLocalData
            ): CallHistoryEntryCreationData? {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Adding call history creation data for call \"${entryForUpload.sipCallId}\"")
                return LocalDatabase.addCreationData(
                    creationDate,
                    retryCount,
                    entryForUpload,
                    localData
                )
            }

            /**
             * Deletes the upload row, the local data row and the linking row by their stored ids.
             * The recording file named in localData and the object itself are left as they are.
             */
            @JvmStatic
            fun removeCreationData(creationData: CallHistoryEntryCreationData) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Removing call history creation data for call \"${creationData.entryForUpload.sipCallId}\" with id \"${creationData.id}\"")
                LocalDatabase.removeCreationData(creationData)
            }
        }

        /**
         * Raises the count in memory first and then writes it to the linking row matched by id, so
         * row and object agree afterwards; a count of 2 becomes 3 in both.
         */
        fun increaseRetryCount() {
            retryCount += 1
            LocalDatabase.updateCreationDataRetryCount(this)
        }
    }

    /**
     * Recording state kept on the device for one history entry. uniqueIdentifier is null until the
     * entry gets an identifier. While it is null, flag and recording changes stay in memory only,
     * and toStorage and delete report a bug instead of writing.
     */
    data class CallHistoryEntryLocalData(
        val uniqueIdentifier: String?,
        var hasRecording: Boolean,
        var recordingDuration: Long,
        var didUserListenToRecording: Boolean,
        var recordingFilename: String
    ) {
        companion object {
            private val LOG_TAG = "CallHistoryEntryLocalData"

            /**
             * Builds local data for a call that has no identifier yet. The existence check is
             * handed the file name inside a container and may change it.
             */
            @JvmStatic
            fun fromCallData(callData: CallDataProvider): CallHistoryEntryLocalData {
                // wrap the filename so the existence check can hand back the name it found
                val recordingFileNameContainer = ReturnParameters.StringReturnParameter(callData.recordingFileName)

                // detect if recording exists, also under similar file types
                val recordingExists = FileUtils.doesRecordingExistIncludingSimilarFileTypes(
                    recordingFileNameContainer
                )

                // Read after the check, so this is the name the check left in the container; it
                // can differ from callData.recordingFileName.
                val recordingFileNameModifiedByRecordingProcess = recordingFileNameContainer.get()

                // didUserListenToRecording starts false, and the reported recording duration is
                // kept even when no file was found.
                return CallHistoryEntryLocalData(
                    uniqueIdentifier = null,
                    hasRecording = recordingExists,
                    recordingDuration = callData.recordingDuration,
                    didUserListenToRecording = false,
                    recordingFilename = recordingFileNameModifiedByRecordingProcess
                )
            }

            /**
             * Returns a new object with the given identifier and the other four fields copied. The
             * argument is not changed and nothing is written to the database.
             */
            @JvmStatic
            fun updateWithUniqueIdentifier(
                callHistoryEntryLocalData: CallHistoryEntryLocalData,
                uniqueIdentifier: String
            ): CallHistoryEntryLocalData {
                return CallHistoryEntryLocalData(
                    uniqueIdentifier, // replaced
                    callHistoryEntryLocalData.hasRecording,
                    callHistoryEntryLocalData.recordingDuration,
                    callHistoryEntryLocalData.didUserListenToRecording,
                    callHistoryEntryLocalData.recordingFilename
                )
            }

            /**
             * Looks the row up by its identifier column, which is UNIQUE and so matches at most
             * one row. Null means no row, for example when toStorage skipped an entry without a
             * recording.
             */
            @JvmStatic
            fun fromStorage(uniqueIdentifier: String): CallHistoryEntryLocalData? {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Loading local call history data for entry id \"$uniqueIdentifier\"")
                val localData = LocalDatabase.loadCallHistoryLocalData(uniqueIdentifier)
                if (localData == null) {
                    ManagedLog.dTagged(LOG_TAG, "CRM", "Not found local data for id '$uniqueIdentifier'")
                }
                return localData
            }
        }

        /**
         * Always sets the flag in memory, but persists it only when an identifier is set. The
         * update matches by identifier and changes nothing if no row was ever stored for it.
         */
        fun raiseUserDidListenToRecordingFlag() {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Updating flag that user did listen to recording for call history entry \"$uniqueIdentifier\"")

            didUserListenToRecording = true
            if (uniqueIdentifier != null) {
                LocalDatabase.updateCallHistoryLocalData(this)
            }
        }

        /**
         * Returns false and changes nothing when there is no recording. Otherwise it deletes the
         * file, clears the three recording fields (a duration of 42 becomes 0), and writes them
         * back when an identifier is set.
         */
        fun deleteRecordingData(): Boolean {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Deleting local recording data for call history entry \"$uniqueIdentifier\"")

            if (!hasRecording) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Call history entry has no recording")
                return false
            }

            // The file is deleted before the fields are cleared, because recordingFilename is the
            // only reference to it held here.
            FileUtils.deleteFileIfExists(recordingFilename)

            hasRecording = false
            recordingDuration = 0
            recordingFilename = ""

            if (uniqueIdentifier != null) {
                LocalDatabase.updateCallHistoryLocalData(this)
            }

            return true
        }

        /**
         * Inserts a new row, so it suits an entry that is not stored yet. A second insert with the
         * same identifier breaks the UNIQUE constraint, and SQLiteDatabase.insert reports that by
         * returning -1, not by throwing.
         */
        fun toStorage() {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Storing local data for call history entry \"$uniqueIdentifier\"")

            // The identifier is required because the row is later found, updated and deleted by
            // it.
            if (uniqueIdentifier == null) {
                ErrorManager.handleError(
                    ErrorManager.ErrorEventType.BUG,
                    LOG_TAG,
                    "Cannot store local call history data without unique identifier"
                )
                return
            }

            // Entries without a recording get no row, so fromStorage returns null for them later.
            if (!hasRecording) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Skipping local data handling for id '$uniqueIdentifier' as no recording is present")
                return
            }

            // The row id returned by the insert is not kept; later access to this row goes through
            // the identifier.
            LocalDatabase.addCallHistoryLocalData(this)
            ManagedLog.dTagged(LOG_TAG, "CRM", "Writing local data for id '$uniqueIdentifier': $this")
        }

        /**
         * Deletes the recording file if one is flagged, then the row matched by identifier. With a
         * null identifier the file is still removed, but the row deletion is reported as a bug and
         * skipped.
         */
        fun delete() {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Deleting local data for call history entry \"$uniqueIdentifier\"")

            if (hasRecording) {
                FileUtils.deleteFileIfExists(recordingFilename)
            }

            LocalDatabase.deleteCallHistoryLocalData(this)
        }
    }

    /**
     * SQLite access for the three tables; every method fetches the writable database from the
     * shared helper for each call. The Cursor and ContentValues extensions declared here are
     * members, so code outside this object brings them into scope with with(LocalDatabase).
     */
    object LocalDatabase {

        /**
         * Opened on first access rather than when the object is loaded.
         */
        private val databaseHelper: DatabaseHelper by lazy { ApplicationBase.getDatabaseHelper() }

        /**
         * The three CREATE TABLE statements have no IF NOT EXISTS, so running this against a
         * database that already has one of the tables fails.
         */
        @JvmStatic
        fun createTablesForAGEphoneCrmCallHistory(db: SQLiteDatabase) {
            db.execSQL(CreationMetaDataTable.generateTableCreationString())
            db.execSQL(CreationDataForUploadTable.generateTableCreationString())
            db.execSQL(LocalDataTable.generateTableCreationString())
        }

        /**
         * Drops the same three tables by name, so this and the create method must change together
         * when a table is added.
         */
        @JvmStatic
        fun dropTablesForAGEphoneCrmCallHistory(db: SQLiteDatabase) {
            DatabaseHelper.dropTableIfExists(db, CreationMetaDataTable.TABLE_NAME)
            DatabaseHelper.dropTableIfExists(db, CreationDataForUploadTable.TABLE_NAME)
            DatabaseHelper.dropTableIfExists(db, LocalDataTable.TABLE_NAME)
        }

        /**
         * Migration step for the local data table: it gives DatabaseHelper the two column names to
         * drop together with the full column layout that still contains them.
         */
        @JvmStatic
        fun migrationLocalDataTableForDbVersion15(db: SQLiteDatabase) {
            ManagedLog.d(LOG_TAG, "[DATABASE] migrationLocalDataTableForDbVersion15() start")

            // drop the recordingType and wasConnectedToAnsweringMachine columns from the older table layout
            DatabaseHelper.removeColumnsFromTable(
                db,
                LocalDataTable.TABLE_NAME,
                arrayOf("recordingType", "wasConnectedToAnsweringMachine"),
                localDataTableDbStructureForV15Migration()
            )

            ManagedLog.d(LOG_TAG, "[DATABASE] migrationLocalDataTableForDbVersion15() exit")
        }

        /**
         * Unlike LocalDataTable's current mapping, this list still holds recordingType and
         * wasConnectedToAnsweringMachine, the two columns the v15 step removes. Its other six
         * entries match the current mapping name for name and type for type.
         */
        private fun localDataTableDbStructureForV15Migration(): List<androidx.core.util.Pair<String, String>> {
            return mutableListOf(
                Pair(LocalDataTable.COLUMN_NAME_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
                // the uniqueIdentifier value that is set as soon as we have a valid entry identifier
                Pair(LocalDataTable.COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER, "TEXT UNIQUE"),
                Pair(LocalDataTable.COLUMN_NAME_HAS_RECORDING, "INTEGER NOT NULL"),
                Pair(LocalDataTable.COLUMN_NAME_RECORDING_DURATION, "INTEGER NOT NULL"),
                Pair(LocalDataTable.COLUMN_NAME_DID_USER_LISTEN_TO_RECORDING, "INTEGER NOT NULL"),
                Pair("recordingType", "TEXT NOT NULL"),
                Pair(LocalDataTable.COLUMN_NAME_RECORDING_FILENAME, "TEXT NOT NULL"),
                Pair("wasConnectedToAnsweringMachine", "INTEGER NOT NULL")
            )
        }

        /**
         * Reads every linking row; for each one, CreationMetaDataTable.loadData runs two more
         * queries for the rows it points at. An exception ends the loop and is reported as a
         * warning, so with three rows where the second fails, only the first is returned.
         */
        internal fun getExistingCreationData(): List<CallHistoryEntryCreationData> {
            val db = databaseHelper.writableDatabase
            val result: MutableList<CallHistoryEntryCreationData> = mutableListOf()

            val creationDataCursor = db.query(
                CreationMetaDataTable.TABLE_NAME,
                CreationMetaDataTable.generateProjectionArray(),
                null,
                null,
                null,
                null,
                null
            )

            if(creationDataCursor != null) {
                try {
                    if(creationDataCursor.moveToFirst()) {
                        do {
                            val entry = CreationMetaDataTable.loadData(db,creationDataCursor)
                            ManagedLog.iTagged(LOG_TAG, "CRM", "Pending call history creation data for call \"${entry.entryForUpload.sipCallId}\" with id \"${entry.id}\"")
                            result.add(entry)
                        } while(creationDataCursor.moveToNext())
                    }
                    else {
                        ManagedLog.dTagged(LOG_TAG, "CRM", "No pending creation data found")
                    }
                }
                catch(e : Exception) {
                    ErrorManager.handleException(
                        ErrorManager.ErrorEventType.WARNING,
                        LOG_TAG,
                        e
                    )
                }
                finally {
                    // Closing in finally covers both the normal end of the loop and the exception
                    // path.
                    creationDataCursor.close()
                }
            }
            return result
        }

        /**
         * Writes in a fixed order: the upload row, then the local data row, then the linking row
         * last, so a linking row exists only after both rows it points at were written. The two
         * ids start as null so the cleanup below can tell which writes happened.
         */
        internal fun addCreationData(
            creationDate: java.util.Date,
            retryCount: Int,
            entryForUpload: CallHistoryEntryForUpload,
            localData: CallHistoryEntryLocalData
        ): CallHistoryEntryCreationData? {
            val db = databaseHelper.writableDatabase

            var entryForUploadId: Long? = null
            var localDataId: Long? = null

            try {
                entryForUploadId = CreationDataForUploadTable.storeData(db, entryForUpload)
                localDataId = LocalDataTable.storeData(db, localData)

                val creationDataId = CreationMetaDataTable.storeData(
                    db,
                    creationDate,
                    retryCount,
                    entryForUploadId,
                    localDataId
                )

                return CallHistoryEntryCreationData(
                    id = creationDataId,
                    creationDate = creationDate,
                    retryCount = retryCount,
                    entryForUploadId = entryForUploadId,
                    entryForUpload = entryForUpload,
                    localDataId = localDataId,
                    localData = localData
                )
            }
            catch(e : Exception) {
                // The error is reported and execution falls through to the cleanup below; the
                // success path returns inside try and never reaches it.
                ErrorManager.handleException(
                    ErrorManager.ErrorEventType.ERROR,
                    LOG_TAG,
                    e
                )
            }

            // rollback
            if(entryForUploadId != null) {
                // If the local data insert throws, entryForUploadId is already set and localDataId
                // is still null, so only the upload row is deleted. If the linking insert throws,
                // both rows are deleted.
                CreationDataForUploadTable.deleteData(db, entryForUploadId)
            }
            if(localDataId != null) {
                LocalDataTable.deleteData(db, localDataId)
            }
            return null
        }

        /**
         * Deletes the two referenced rows first and the linking row last, each by its own _id.
         */
        internal fun removeCreationData(
            creationData: CallHistoryEntryCreationData
        ) {
            val db = databaseHelper.writableDatabase

            CreationDataForUploadTable.deleteData(db, creationData.entryForUploadId)
            LocalDataTable.deleteData(db, creationData.localDataId)
            CreationMetaDataTable.deleteData(db, creationData.id)
        }

        /**
         * Writes the object's current retryCount; increaseRetryCount raises it before calling
         * this.
         */
        internal fun updateCreationDataRetryCount(creationData: CallHistoryEntryCreationData) {
           val db = databaseHelper.writableDatabase
            CreationMetaDataTable.updateRetryCount(db, creationData)
        }

        /**
         * Deletes the local rows that linking rows point at one by one, then empties the linking
         * and upload tables. Local rows that no linking row points at survive. The two bulk
         * deletes still run when an exception cuts the loop short.
         */
        internal fun clearExistingCreationData() {
            val db = databaseHelper.writableDatabase

            val creationDataCursor = db.query(
                CreationMetaDataTable.TABLE_NAME,
                CreationMetaDataTable.generateProjectionArray(),
                null,
                null,
                null,
                null,
                null
            )

            if(creationDataCursor != null) {
                try {
                    if (creationDataCursor.moveToFirst()) {
                        do {
                            // delete referenced local data as well
                            val localDataId = creationDataCursor.getLong(
                                creationDataCursor.getColumnIndex(
                                    CreationMetaDataTable.COLUMN_NAME_LOCAL_DATA_ID
                                )
                            )
                            // Only the local row is deleted here for each entry; the bulk deletes
                            // below clear the upload and linking tables whole.
                            LocalDataTable.deleteData(db, localDataId)
                        } while (creationDataCursor.moveToNext())
                    }
                    else {
                        ManagedLog.dTagged(LOG_TAG, "CRM", "No pending creation data found")
                    }
                }
                catch(e : Exception) {
                    ErrorManager.handleException(
                        ErrorManager.ErrorEventType.WARNING,
                        LOG_TAG,
                        e
                    )
                }
                finally {
                    creationDataCursor.close()
                }
            }

            // delete all creation data
            CreationMetaDataTable.deleteAllData(db)
            CreationDataForUploadTable.deleteAllData(db)
        }

        /**
         * Inserts through LocalDataTable.storeData and discards the new row id.
         */
        internal fun addCallHistoryLocalData(callHistoryEntryLocalData: CallHistoryEntryLocalData) {
            val db = databaseHelper.writableDatabase
            LocalDataTable.storeData(db, callHistoryEntryLocalData)
        }

        /**
         * Single lookup by identifier; returns null when no row matches.
         */
        internal fun loadCallHistoryLocalData(callHistoryEntryIdentifier: String): CallHistoryEntryLocalData? {
            val db = databaseHelper.writableDatabase
            return LocalDataTable.loadData(db, callHistoryEntryIdentifier)
        }

        /**
         * Overwrites all five stored fields of the row matched by identifier.
         */
        internal fun updateCallHistoryLocalData(callHistoryEntryLocalData: CallHistoryEntryLocalData) {
            val db = databaseHelper.writableDatabase
            LocalDataTable.updateData(db, callHistoryEntryLocalData)
        }

        /**
         * Deletes by identifier. With a null identifier, LocalDataTable.deleteData reports a bug
         * and deletes nothing.
         */
        internal fun deleteCallHistoryLocalData(callHistoryEntryLocalData: CallHistoryEntryLocalData) {
            val db = databaseHelper.writableDatabase
            LocalDataTable.deleteData(db, callHistoryEntryLocalData)
        }

        /**
         * Empties all three tables, including local rows without a linking row;
         * clearExistingCreationData keeps those rows.
         */
        internal fun deleteAllLocalData() {
            val db = databaseHelper.writableDatabase

            CreationMetaDataTable.deleteAllData(db)
            CreationDataForUploadTable.deleteAllData(db)
            LocalDataTable.deleteAllData(db)
        }

        @JvmStatic
        fun printDatabaseContentsToLog() {
            if(!AGEphoneProfile.isDebug()) {
                ErrorManager.handleError(
                    ErrorManager.ErrorEventType.BUG,
                    LOG_TAG,
                    "CRM",
                    "Can only call this method while debugging"
                )
                return
            }

            ManagedLog.iTagged(LOG_TAG, "CRM", "Printing crm local db data:")
            val db = databaseHelper.writableDatabase

            // Each table is dumped the same way: query all rows, log each one, and log "(empty)"
            // when there are none.
            ManagedLog.iTagged(LOG_TAG, "CRM", "  CreationMetaData:")
            var existingCursor = db.query(
                CreationMetaDataTable.TABLE_NAME,
                CreationMetaDataTable.generateProjectionArray(),
                null,
                null,
                null,
                null,
                null
            )
            if(existingCursor != null) {
                if (existingCursor.moveToFirst()) {
                    do {
                        // loadData also queries the linked upload and local rows, so each linking
                        // entry is printed with both.
                        val entry = CreationMetaDataTable.loadData(db, existingCursor)
                        ManagedLog.iTagged(LOG_TAG, "CRM", "    $entry")
                    } while (existingCursor.moveToNext())
                }
                else {
                    ManagedLog.dTagged(LOG_TAG, "CRM", "    (empty)")
                }
                existingCursor.close()
            }

            ManagedLog.iTagged(LOG_TAG, "CRM", "  CreationDataForUpload:")
            existingCursor = db.query(
                CreationDataForUploadTable.TABLE_NAME,
                CreationDataForUploadTable.generateProjectionArray(),
                null,
                null,
                null,
                null,
                null
            )
            if(existingCursor != null) {
                if (existingCursor.moveToFirst()) {
                    do {
                        val entry = CreationDataForUploadTable.loadData(existingCursor)
                        ManagedLog.iTagged(LOG_TAG, "CRM", "    $entry")
                    } while (existingCursor.moveToNext())
                }
                else {
                    ManagedLog.dTagged(LOG_TAG, "CRM", "    (empty)")
                }
                existingCursor.close()
            }

            ManagedLog.iTagged(LOG_TAG, "CRM", "  LocalData:")
            existingCursor = db.query(
                LocalDataTable.TABLE_NAME,
                LocalDataTable.generateProjectionArray(),
                null,
                null,
                null,
                null,
                null
            )
            if(existingCursor != null) {
                if (existingCursor.moveToFirst()) {
                    do {
                        val entry = LocalDataTable.loadData(existingCursor)
                        ManagedLog.iTagged(LOG_TAG, "CRM", "    $entry")
                    } while (existingCursor.moveToNext())
                }
                else {
                    ManagedLog.dTagged(LOG_TAG, "CRM", "    (empty)")
                }
                existingCursor.close()
            }
        }

        /**
         * Parses the ISO 8601 text that the ContentValues.put(Date?) extension below writes. For
         * nullable columns use getDateOrNull, which checks for NULL before parsing.
         */
        fun Cursor.getDate(
            columnIndex: Int
        ): java.util.Date {
            return ISO8601Utils.stringToDate(getString(columnIndex))
        }

        /**
         * Returns null for SQL NULL, otherwise the parsed date; used for finished_at, the only
         * nullable date column.
         */
        fun Cursor.getDateOrNull(
            columnIndex: Int
        ): java.util.Date? {
            return if (isNull(columnIndex)) {
                null
            } else getDate(columnIndex)
        }

        /**
         * Used for the identifier column, which stays NULL in rows stored without one.
         */
        fun Cursor.getStringOrNull(
            columnIndex: Int
        ): String? {
            return if (isNull(columnIndex)) {
                null
            } else getString(columnIndex)
        }

        /**
         * Any non-zero value reads as true: 1 and 2 both give true, only 0 gives false.
         */
        fun Cursor.getBoolean(
            columnIndex: Int
        ): Boolean {
            // SQLite doesn't have a dedicated boolean storage class; a boolean value is stored as integer 0 (false) and 1 (true)
            return getInt(columnIndex) != 0
        }

        /**
         * Stores a date as its ISO 8601 string, or SQL NULL when the date is null, which is the
         * text getDate and getDateOrNull parse. ContentValues has no Date overload, so this call
         * resolves only where LocalDatabase is in scope.
         */
        fun ContentValues.put(
            key: String,
            value: java.util.Date?
        ) {
            put(key, value?.toISO8601())
        }

        /**
         * Its rows hold plain ids of rows in the other two tables. No foreign key is declared, so
         * addCreationData and removeCreationData are what keep the three tables consistent.
         */
        object CreationMetaDataTable {

            /*
                table linking a CallHistoryEntryForUpload row with its local data row

                The referenced rows in the upload data and local data tables are written first;
                the entry of this table is always written as the last step, so that an existing
                entry here means the related rows are present as well.
             */
            internal val TABLE_NAME = "AgephoneCrmCallHistoryCreationMetaData"

            internal val COLUMN_NAME_ID = "_id"
            /**
             * ISO 8601 text, written through the ContentValues.put(Date?) extension.
             */
            internal val COLUMN_NAME_CREATION_DATE = "creation_date"
            internal val COLUMN_NAME_RETRY_COUNT = "retry_count"
            /**
             * Holds the _id of the matching CreationDataForUploadTable row.
             */
            internal val COLUMN_NAME_CREATION_DATA_ID = "creation_data_id"
            /**
             * Holds the _id of the matching LocalDataTable row.
             */
            internal val COLUMN_NAME_LOCAL_DATA_ID = "local_data_id"

            /**
             * Column names with SQL types, in the order the CREATE TABLE statement lists them;
             * every column is NOT NULL, and dates are TEXT.
             */
            internal fun generateCallHistoryTableNameToTypeMapping(): List<androidx.core.util.Pair<String, String>> {
                return listOf(
                    Pair(COLUMN_NAME_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    Pair(COLUMN_NAME_CREATION_DATE, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_RETRY_COUNT, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_CREATION_DATA_ID, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_DATA_ID, "INTEGER NOT NULL")
                )
            }

            /**
             * Joins the mapping through DatabaseHelper.combineNameToTypeMappings into a single
             * CREATE TABLE statement.
             */
            internal fun generateTableCreationString(): String {
                return "CREATE TABLE $TABLE_NAME (" + DatabaseHelper.combineNameToTypeMappings(
                    generateCallHistoryTableNameToTypeMapping()
                ) + ");"
            }

            /**
             * Columns fetched by queries. Readers look each column up by name, so this order does
             * not have to match the reads in loadData.
             */
            internal fun generateProjectionArray(): Array<String> {
                return arrayOf(
                        COLUMN_NAME_ID,
                        COLUMN_NAME_CREATION_DATE,
                        COLUMN_NAME_RETRY_COUNT,
                        COLUMN_NAME_CREATION_DATA_ID,
                        COLUMN_NAME_LOCAL_DATA_ID
                    )
            }

            /**
             * Inserts one linking row and returns the id from SQLiteDatabase.insert, which is -1
             * when the insert fails.
             */
            internal fun storeData(
                db: SQLiteDatabase,
                creationDate: java.util.Date,
                retryCount: Int,
                creationDataId: Long,
                localDataId: Long
            ): Long {
                val values = ContentValues()

                // Brings LocalDatabase's ContentValues.put(Date?) extension into scope; without it
                // the call has no matching overload.
                with(LocalDatabase) {
                    values.put(
                        COLUMN_NAME_CREATION_DATE,
                        creationDate
                    )
                }

                values.put(
                    COLUMN_NAME_RETRY_COUNT,
                    retryCount
                )
                values.put(
                    COLUMN_NAME_CREATION_DATA_ID,
                    creationDataId
                )
                values.put(
                    COLUMN_NAME_LOCAL_DATA_ID,
                    localDataId
                )

                return db.insert(
                    TABLE_NAME,
                    null,
                    values
                )
            }

            /**
             * Builds the full creation object from the current cursor row, querying the upload row
             * and the local row by the ids the row holds. The local row must exist: a null from
             * LocalDataTable.loadData throws at the non-null assertion below.
             */
            internal fun loadData(
                db: SQLiteDatabase,
                cursor: Cursor
            ): CallHistoryEntryCreationData {
                val id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID))
                val creationDate = ISO8601Utils.stringToDate(cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_CREATION_DATE)))
                val retryCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_RETRY_COUNT))
                val creationDataId = cursor.getLong(cursor.getColumnIndex(
                    COLUMN_NAME_CREATION_DATA_ID))
                val data = CreationDataForUploadTable.loadData(
                    db,
                    cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATION_DATA_ID))
                )
                val localDataId = cursor.getLong(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_DATA_ID))
                val localData = LocalDataTable.loadData(
                    db,
                    cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_LOCAL_DATA_ID))
                )
                return CallHistoryEntryCreationData(
                    id = id,
                    creationDate = creationDate,
                    retryCount = retryCount,
                    entryForUploadId = creationDataId,
                    entryForUpload = data,
                    localDataId = localDataId,
                    localData = localData!!
                )
            }

            /**
                updates the retry count
             */
            internal fun updateRetryCount(
                db: SQLiteDatabase,
                creationMetaData: CallHistoryEntryCreationData
            ) {
                // Only retry_count is changed, in the row matched by the object's id.
                val values = ContentValues()
                values.put(
                    COLUMN_NAME_RETRY_COUNT,
                    creationMetaData.retryCount
                )

                db.update(
                    TABLE_NAME,
                    values,
                    "$COLUMN_NAME_ID = ?",
                    arrayOf(creationMetaData.id.toString())
                )
            }

            /**
             * Deletes at most one row, since _id is the primary key.
             */
            internal fun deleteData(db: SQLiteDatabase, id: Long) {
                db.delete(
                    TABLE_NAME,
                    "$COLUMN_NAME_ID = ?",
                    arrayOf(id.toString())
                )
            }

            /**
             * A null where clause deletes every row.
             */
            internal fun deleteAllData(db: SQLiteDatabase) {
                db.delete(TABLE_NAME, null, null)
            }
        }

        /**
         * Stores one CallHistoryEntryForUpload per row, with one column per field, written by
         * storeData and read back by loadData(cursor). A new field has to be added to the column
         * names, the mapping, the projection, storeData and loadData together.
         */
        object CreationDataForUploadTable {
            internal val TABLE_NAME = "AgephoneCrmCallHistoryCreationDataForUpload"

            internal val COLUMN_NAME_ID = "_id"
            internal val COLUMN_NAME_SIP_CALL_ID = "sip_call_id"
            internal val COLUMN_NAME_CALL_TYPE = "call_type"
            internal val COLUMN_NAME_CALL_DIRECTION = "direction"
            internal val COLUMN_NAME_STARTED_AT = "started_at"
            internal val COLUMN_NAME_FINISHED_AT = "finished_at"
            internal val COLUMN_NAME_DID_CONNECT = "did_connect"
            internal val COLUMN_NAME_LOCATION_LATITUDE = "location_latitude"
            internal val COLUMN_NAME_LOCATION_LONGITUDE = "location_longitude"
            internal val COLUMN_NAME_CUSTOM_DATA = "custom_data"
            internal val COLUMN_NAME_LOCAL_INFO_URI = "local_info_uri"
            internal val COLUMN_NAME_LOCAL_INFO_URI_PARSED_USER_ID = "local_info_uri_parsed_user_id"
            internal val COLUMN_NAME_LOCAL_INFO_URI_PARSED_DISPLAY_NAME = "local_info_uri_parsed_display_name"
            internal val COLUMN_NAME_LOCAL_INFO_URI_PARSED_DOMAIN = "local_info_uri_parsed_domain"
            internal val COLUMN_NAME_LOCAL_CONTACT_URI = "local_contact_uri"
            internal val COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_URI = "local_p_preferred_identity_uri"
            internal val COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_URI = "local_p_associated_uri"
            internal val COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_URI = "local_p_called_party_id_uri"
            internal val COLUMN_NAME_REMOTE_INFO_URI = "remote_info_uri"
            internal val COLUMN_NAME_REMOTE_INFO_URI_PARSED_USER_ID = "remote_info_uri_parsed_user_id"
            internal val COLUMN_NAME_REMOTE_INFO_URI_PARSED_DISPLAY_NAME = "remote_info_uri_parsed_display_name"
            internal val COLUMN_NAME_REMOTE_INFO_URI_PARSED_DOMAIN = "remote_info_uri_parsed_domain"
            internal val COLUMN_NAME_REMOTE_CONTACT_URI = "remote_contact_uri"
            internal val COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI = "remote_p_asserted_identity_uri"
            internal val COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_USER_ID = "remote_p_asserted_identity_uri_parsed_user_id"
            internal val COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DISPLAY_NAME = "remote_p_asserted_identity_uri_parsed_display_name"
            internal val COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DOMAIN = "remote_p_asserted_identity_uri_parsed_domain"
            internal val COLUMN_NAME_REMOTE_DIALED_NUMBER = "remote_dialed_number"
            internal val COLUMN_NAME_REMOTE_DIALED_NAME = "remote_dialed_name"
            internal val COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_LOOKUP = "filtered_remote_user_id_for_lookup"
            internal val COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_SCREEN = "filtered_remote_user_id_for_screen"
            internal val COLUMN_NAME_DENY_DISPLAY_USER_ID = "deny_display_user_id"
            internal val COLUMN_NAME_DENY_DISPLAY_DOMAIN = "deny_display_domain"

            /**
             * finished_at is the only nullable column; the Boolean fields are INTEGER and the two
             * location values are FLOAT.
             */
            internal fun generateCallHistoryTableNameToTypeMapping(): List<androidx.core.util.Pair<String, String>> {
                return listOf(
                    Pair(COLUMN_NAME_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    Pair(COLUMN_NAME_SIP_CALL_ID, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_CALL_TYPE, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_CALL_DIRECTION, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_STARTED_AT, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_FINISHED_AT, "TEXT"),
                    Pair(COLUMN_NAME_DID_CONNECT, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_LOCATION_LATITUDE, "FLOAT NOT NULL"),
                    Pair(COLUMN_NAME_LOCATION_LONGITUDE, "FLOAT NOT NULL"),
                    Pair(COLUMN_NAME_CUSTOM_DATA, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_INFO_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_INFO_URI_PARSED_USER_ID, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_INFO_URI_PARSED_DISPLAY_NAME, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_INFO_URI_PARSED_DOMAIN, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_CONTACT_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_INFO_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_INFO_URI_PARSED_USER_ID, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_INFO_URI_PARSED_DISPLAY_NAME, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_INFO_URI_PARSED_DOMAIN, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_CONTACT_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_USER_ID, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DISPLAY_NAME, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DOMAIN, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_DIALED_NUMBER, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_REMOTE_DIALED_NAME, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_LOOKUP, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_SCREEN, "TEXT NOT NULL"),
                    Pair(COLUMN_NAME_DENY_DISPLAY_USER_ID, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_DENY_DISPLAY_DOMAIN, "INTEGER NOT NULL")
                )
            }

            /**
             * Same construction as the other two tables: the mapping is joined into one CREATE
             * TABLE statement.
             */
            internal fun generateTableCreationString(): String {
                return "CREATE TABLE $TABLE_NAME (" + DatabaseHelper.combineNameToTypeMappings(
                    generateCallHistoryTableNameToTypeMapping()
                ) + ");"
            }

            /**
             * Lists every column of the mapping in the same order; readers still look columns up
             * by name.
             */
            internal fun generateProjectionArray(): Array<String> {
                return arrayOf(
                        COLUMN_NAME_ID,
                        COLUMN_NAME_SIP_CALL_ID,
                        COLUMN_NAME_CALL_TYPE,
                        COLUMN_NAME_CALL_DIRECTION,
                        COLUMN_NAME_STARTED_AT,
                        COLUMN_NAME_FINISHED_AT,
                        COLUMN_NAME_DID_CONNECT,
                        COLUMN_NAME_LOCATION_LATITUDE,
                        COLUMN_NAME_LOCATION_LONGITUDE,
                        COLUMN_NAME_CUSTOM_DATA,
                        COLUMN_NAME_LOCAL_INFO_URI,
                        COLUMN_NAME_LOCAL_INFO_URI_PARSED_USER_ID,
                        COLUMN_NAME_LOCAL_INFO_URI_PARSED_DISPLAY_NAME,
                        COLUMN_NAME_LOCAL_INFO_URI_PARSED_DOMAIN,
                        COLUMN_NAME_LOCAL_CONTACT_URI,
                        COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_URI,
                        COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_URI,
                        COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_URI,
                        COLUMN_NAME_REMOTE_INFO_URI,
                        COLUMN_NAME_REMOTE_INFO_URI_PARSED_USER_ID,
                        COLUMN_NAME_REMOTE_INFO_URI_PARSED_DISPLAY_NAME,
                        COLUMN_NAME_REMOTE_INFO_URI_PARSED_DOMAIN,
                        COLUMN_NAME_REMOTE_CONTACT_URI,
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI,
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_USER_ID,
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DISPLAY_NAME,
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DOMAIN,
                        COLUMN_NAME_REMOTE_DIALED_NUMBER,
                        COLUMN_NAME_REMOTE_DIALED_NAME,
                        COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_LOOKUP,
                        COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_SCREEN,
                        COLUMN_NAME_DENY_DISPLAY_USER_ID,
                        COLUMN_NAME_DENY_DISPLAY_DOMAIN
                    )
            }

            /**
             * Writes every field of the upload entry into one new row and returns its id, or -1
             * when SQLiteDatabase.insert fails.
             */
            internal fun storeData(
                db: SQLiteDatabase,
                creationData: CallHistoryEntryForUpload
            ): Long {
                val values = ContentValues()

                values.put(
                    COLUMN_NAME_SIP_CALL_ID,
                    creationData.sipCallId
                )
                // Call type and direction are stored by enum name and read back with valueOf, so
                // renaming an enum constant makes existing rows unreadable.
                values.put(
                    COLUMN_NAME_CALL_TYPE,
                    creationData.callType.name
                )
                values.put(
                    COLUMN_NAME_CALL_DIRECTION,
                    creationData.direction.name
                )
                // Both dates go through the Date extension, so a null finishedAt becomes NULL in
                // the one nullable column.
                with(LocalDatabase) {
                    values.put(
                        COLUMN_NAME_STARTED_AT,
                        creationData.startedAt
                    )
                    values.put(
                        COLUMN_NAME_FINISHED_AT,
                        creationData.finishedAt
                    )
                }
                // didConnect and, further down, the two deny flags are Boolean values that SQLite
                // stores as 1 or 0 in their INTEGER columns; getBoolean reads them back.
                values.put(
                    COLUMN_NAME_DID_CONNECT,
                    creationData.didConnect
                )
                values.put(
                    COLUMN_NAME_LOCATION_LATITUDE,
                    creationData.locationLatitude
                )
                values.put(
                    COLUMN_NAME_LOCATION_LONGITUDE,
                    creationData.locationLongitude
                )
                values.put(
                    COLUMN_NAME_CUSTOM_DATA,
                    creationData.customData
                )
                values.put(
                        COLUMN_NAME_LOCAL_INFO_URI,
                        creationData.localInfoUri
                    )
                values.put(
                    COLUMN_NAME_LOCAL_INFO_URI_PARSED_USER_ID,
                    creationData.localInfoUriParsedUserId
                )
                values.put(
                    COLUMN_NAME_LOCAL_INFO_URI_PARSED_DISPLAY_NAME,
                    creationData.localInfoUriParsedDisplayName
                )
                values.put(
                    COLUMN_NAME_LOCAL_INFO_URI_PARSED_DOMAIN,
                    creationData.localInfoUriParsedDomain
                )
                values.put(
                        COLUMN_NAME_LOCAL_CONTACT_URI,
                        creationData.localContactUri
                    )
                values.put(
                        COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_URI,
                        creationData.localPPreferredIdentityUri
                    )
                values.put(
                        COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_URI,
                        creationData.localPAssociatedUri
                    )
                values.put(
                        COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_URI,
                        creationData.localPCalledPartyIdUri
                    )
                values.put(
                        COLUMN_NAME_REMOTE_INFO_URI,
                        creationData.remoteInfoUri
                    )
                values.put(
                    COLUMN_NAME_REMOTE_INFO_URI_PARSED_USER_ID,
                    creationData.remoteInfoUriParsedUserId
                )
                values.put(
                    COLUMN_NAME_REMOTE_INFO_URI_PARSED_DISPLAY_NAME,
                    creationData.remoteInfoUriParsedDisplayName
                )
                values.put(
                    COLUMN_NAME_REMOTE_INFO_URI_PARSED_DOMAIN,
                    creationData.remoteInfoUriParsedDomain
                )
                values.put(
                        COLUMN_NAME_REMOTE_CONTACT_URI,
                        creationData.remoteContactUri
                    )
                values.put(
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI,
                        creationData.remotePAssertedIdentityUri
                    )
                values.put(
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_USER_ID,
                        creationData.remotePAssertedIdentityUriParsedUserId
                    )
                values.put(
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DISPLAY_NAME,
                        creationData.remotePAssertedIdentityUriParsedDisplayName
                    )
                values.put(
                        COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DOMAIN,
                        creationData.remotePAssertedIdentityUriParsedDomain
                    )
                values.put(
                        COLUMN_NAME_REMOTE_DIALED_NUMBER,
                        creationData.remoteDialedNumber
                    )
                values.put(
                        COLUMN_NAME_REMOTE_DIALED_NAME,
                        creationData.remoteDialedName
                    )
                values.put(
                        COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_LOOKUP,
                        creationData.filteredRemoteUserIdForLookup
                    )
                values.put(
                        COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_SCREEN,
                        creationData.filteredRemoteUserIdForScreen
                    )
                values.put(
                        COLUMN_NAME_DENY_DISPLAY_USER_ID,
                        creationData.denyDisplayUserId
                    )
                values.put(
                        COLUMN_NAME_DENY_DISPLAY_DOMAIN,
                        creationData.denyDisplayDomain
                    )

                return db.insert(
                    TABLE_NAME,
                    null,
                    values
                )
            }

            /**
             * Queries the row with this _id and reads it. The row must exist, since the reader
             * below has no case for an empty cursor.
             */
            internal fun loadData(
                db: SQLiteDatabase,
                id: Long
            ): CallHistoryEntryForUpload {
                val cursor = db.query(
                    TABLE_NAME,
                    generateProjectionArray(),
                    "$COLUMN_NAME_ID = ?",
                    arrayOf(id.toString()),
                    null,
                    null,
                    null
                )

                // The cursor is closed in finally, including when reading a column throws.
                try {
                    cursor.moveToFirst()
                    return loadData(cursor)
                }
                finally {
                    cursor.close()
                }
            }

            /**
             * Reads the row under the cursor, so the caller must already have moved the cursor
             * onto a row. Columns are looked up by name.
             */
            internal fun loadData(cursor: Cursor): CallHistoryEntryForUpload {
                val sipCallId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_SIP_CALL_ID))
                // valueOf throws IllegalArgumentException for a stored name that matches no
                // constant.
                val callType = CallType.valueOf(
                    cursor.getString(cursor.getColumnIndex(
                        COLUMN_NAME_CALL_TYPE)
                ))
                val direction = Direction.valueOf(
                    cursor.getString(cursor.getColumnIndex(
                        COLUMN_NAME_CALL_DIRECTION)
                ))

                // with(LocalDatabase) brings the Cursor extensions into scope; started_at must
                // hold a date, while finished_at may be NULL.
                val startedAt = with(LocalDatabase) { cursor.getDate(cursor.getColumnIndex(
                    COLUMN_NAME_STARTED_AT)) }
                val finishedAt = with(LocalDatabase) { cursor.getDateOrNull(cursor.getColumnIndex(
                    COLUMN_NAME_FINISHED_AT)) }
                val didConnect = with(LocalDatabase) { cursor.getBoolean(cursor.getColumnIndex(
                    COLUMN_NAME_DID_CONNECT)) }
                val locationLatitude = cursor.getFloat(cursor.getColumnIndex(
                    COLUMN_NAME_LOCATION_LATITUDE))
                val locationLongitude = cursor.getFloat(cursor.getColumnIndex(
                    COLUMN_NAME_LOCATION_LONGITUDE))
                val customData = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_CUSTOM_DATA))

                val localInfoUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_INFO_URI))
                val localInfoUriParsedUserId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_INFO_URI_PARSED_USER_ID))
                val localInfoUriParsedDisplayName = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_INFO_URI_PARSED_DISPLAY_NAME))
                val localInfoUriParsedDomain = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_INFO_URI_PARSED_DOMAIN))
                val localContactUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_CONTACT_URI))

                val localPPreferredIdentityUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_URI))
                val localPAssociatedUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_URI))
                val localPCalledPartyIdUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_URI))

                val remoteInfoUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_INFO_URI))
                val remoteInfoUriParsedUserId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_INFO_URI_PARSED_USER_ID))
                val remoteInfoUriParsedDisplayName = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_INFO_URI_PARSED_DISPLAY_NAME))
                val remoteInfoUriParsedDomain = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_INFO_URI_PARSED_DOMAIN))
                val remoteContactUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_CONTACT_URI))

                val remotePAssertedIdentityUri = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI))
                val remotePAssertedIdentityUriParsedUserId = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_USER_ID))
                val remotePAssertedIdentityUriParsedDisplayName = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DISPLAY_NAME))
                val remotePAssertedIdentityUriParsedDomain = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI_PARSED_DOMAIN))

                val remoteDialedNumber = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_DIALED_NUMBER))
                val remoteDialedName = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_REMOTE_DIALED_NAME))

                val filteredRemoteUserIdForLookup = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_LOOKUP))
                val filteredRemoteUserIdForScreen = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_SCREEN))

                // Stored as INTEGER; any non-zero value reads as true.
                val denyDisplayUserId = with(LocalDatabase) { cursor.getBoolean(cursor.getColumnIndex(
                    COLUMN_NAME_DENY_DISPLAY_USER_ID)) }
                val denyDisplayDomain = with(LocalDatabase) { cursor.getBoolean(cursor.getColumnIndex(
                    COLUMN_NAME_DENY_DISPLAY_DOMAIN)) }

                return CallHistoryEntryForUpload(
                    sipCallId = sipCallId,
                    callType = callType,
                    direction = direction,
                    startedAt = startedAt,
                    finishedAt = finishedAt,
                    didConnect = didConnect,
                    locationLatitude = locationLatitude,
                    locationLongitude = locationLongitude,
                    customData = customData,
                    localInfoUri = localInfoUri,
                    localInfoUriParsedUserId = localInfoUriParsedUserId,
                    localInfoUriParsedDisplayName = localInfoUriParsedDisplayName,
                    localInfoUriParsedDomain = localInfoUriParsedDomain,
                    localContactUri = localContactUri,
                    localPPreferredIdentityUri = localPPreferredIdentityUri,
                    localPAssociatedUri = localPAssociatedUri,
                    localPCalledPartyIdUri = localPCalledPartyIdUri,
                    remoteInfoUri = remoteInfoUri,
                    remoteInfoUriParsedUserId = remoteInfoUriParsedUserId,
                    remoteInfoUriParsedDisplayName = remoteInfoUriParsedDisplayName,
                    remoteInfoUriParsedDomain = remoteInfoUriParsedDomain,
                    remoteContactUri = remoteContactUri,
                    remotePAssertedIdentityUri = remotePAssertedIdentityUri,
                    remotePAssertedIdentityUriParsedUserId = remotePAssertedIdentityUriParsedUserId,
                    remotePAssertedIdentityUriParsedDisplayName = remotePAssertedIdentityUriParsedDisplayName,
                    remotePAssertedIdentityUriParsedDomain = remotePAssertedIdentityUriParsedDomain,
                    remoteDialedNumber = remoteDialedNumber,
                    remoteDialedName = remoteDialedName,
                    filteredRemoteUserIdForLookup = filteredRemoteUserIdForLookup,
                    filteredRemoteUserIdForScreen = filteredRemoteUserIdForScreen,
                    denyDisplayUserId = denyDisplayUserId,
                    denyDisplayDomain = denyDisplayDomain
                )
            }

            /**
             * Deletes at most one row by primary key; used by the cleanup in addCreationData and
             * by removeCreationData.
             */
            internal fun deleteData(db: SQLiteDatabase, id: Long) {
                db.delete(
                    TABLE_NAME,
                    "$COLUMN_NAME_ID = ?",
                    arrayOf(id.toString())
                )
            }

            /**
             * Used by clearExistingCreationData and deleteAllLocalData to clear the whole table.
             */
            internal fun deleteAllData(db: SQLiteDatabase) {
                db.delete(TABLE_NAME, null, null)
            }
        }

        /**
         * Rows here are written in two ways: by addCreationData, where the identifier may still be
         * null, and by toStorage, which requires it. Lookups by _id serve creation data; lookups
         * by identifier serve single history entries.
         */
        object LocalDataTable {

            internal val TABLE_NAME = "AgephoneCrmCallHistoryLocalData"

            internal val COLUMN_NAME_ID = "_id"
            /**
             * TEXT UNIQUE in the schema. SQLite allows several NULLs in a UNIQUE column, so rows
             * without an identifier don't collide with each other.
             */
            internal val COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER = "history_entry_unique_identifier"
            internal  val COLUMN_NAME_HAS_RECORDING = "hasRecording"
            internal  val COLUMN_NAME_RECORDING_DURATION = "recordingDuration"
            internal  val COLUMN_NAME_DID_USER_LISTEN_TO_RECORDING = "didUserListenToRecording"
            internal  val COLUMN_NAME_RECORDING_FILENAME = "recordingFilename"

            /**
             * Current layout; the migration layout in LocalDatabase must agree with it on these
             * six columns.
             */
            internal fun generateCallHistoryTableNameToTypeMapping(): List<androidx.core.util.Pair<String, String>> {
                return listOf(
                    Pair(COLUMN_NAME_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
                    // the uniqueIdentifier value that is set as soon as we have a valid entry identifier
                    Pair(COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER, "TEXT UNIQUE"),
                    Pair(COLUMN_NAME_HAS_RECORDING, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_RECORDING_DURATION, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_DID_USER_LISTEN_TO_RECORDING, "INTEGER NOT NULL"),
                    Pair(COLUMN_NAME_RECORDING_FILENAME, "TEXT NOT NULL")
                )
            }

            internal fun generateTableCreationString(): String {
                return "CREATE TABLE $TABLE_NAME (" + DatabaseHelper.combineNameToTypeMappings(
                        generateCallHistoryTableNameToTypeMapping()
                    ) + ");"
            }

            internal fun generateProjectionArray(): Array<String> {
                return arrayOf(
                        COLUMN_NAME_ID,
                        COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER,
                        COLUMN_NAME_HAS_RECORDING,
                        COLUMN_NAME_RECORDING_DURATION,
                        COLUMN_NAME_DID_USER_LISTEN_TO_RECORDING,
                        COLUMN_NAME_RECORDING_FILENAME
                    )
            }

            /**
             * Inserts all five fields, with a null identifier becoming SQL NULL. Returns the new
             * _id, or -1 if the insert fails, for example on a duplicate identifier.
             */
            internal fun storeData(
                db: SQLiteDatabase,
                localData: CallHistoryEntryLocalData
            ): Long {
                val values = ContentValues()

                values.put(
                    COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER,
                    localData.uniqueIdentifier
                )
                values.put(
                    COLUMN_NAME_HAS_RECORDING,
                    localData.hasRecording
                )
                values.put(
                    COLUMN_NAME_RECORDING_DURATION,
                    localData.recordingDuration
                )
                values.put(
                    COLUMN_NAME_DID_USER_LISTEN_TO_RECORDING,
                    localData.didUserListenToRecording
                )
                values.put(
                    COLUMN_NAME_RECORDING_FILENAME,
                    localData.recordingFilename
                )

                return db.insert(
                    TABLE_NAME,
                    null,
                    values
                )
            }

            /**
             * Lookup by primary key, used when loading creation data; returns null when no row has
             * this id.
             */
            internal fun loadData(
                db: SQLiteDatabase,
                id: Long
            ): CallHistoryEntryLocalData? {
                val cursor = db.query(
                    TABLE_NAME,
                    generateProjectionArray(),
                    "$COLUMN_NAME_ID = ?",
                    arrayOf(id.toString()),
                    null,
                    null,
                    null
                )

                try {
                    // On an empty result moveToFirst leaves the cursor past its end, and the
                    // reader turns that into null.
                    cursor.moveToFirst()
                    return loadData(cursor)
                }
                finally {
                    cursor.close()
                }
            }

            /**
             * Lookup by identifier, used by fromStorage; the UNIQUE column allows at most one
             * match, and no match gives null.
             */
            internal fun loadData(
                db: SQLiteDatabase,
                callHistoryEntryIdentifier: String
            ): CallHistoryEntryLocalData? {
                val cursor = db.query(
                    TABLE_NAME,
                    generateProjectionArray(),
                    "$COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER = ?",
                    arrayOf(callHistoryEntryIdentifier),
                    null,
                    null,
                    null
                )

                try {
                    cursor.moveToFirst()
                    return loadData(cursor)
                }
                finally {
                    cursor.close()
                }
            }

            /**
             * Returns null when the cursor is past its last row, which is where moveToFirst leaves
             * an empty cursor. With one matching row, it reads that row.
             */
            internal fun loadData(cursor: Cursor): CallHistoryEntryLocalData? {
                if (cursor.isAfterLast) {
                    return null
                }

                val uniqueIdentifier = with(LocalDatabase) { cursor.getStringOrNull(cursor.getColumnIndex(
                    COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER)) }
                val hasRecording = with(LocalDatabase) { cursor.getBoolean(cursor.getColumnIndex(
                    COLUMN_NAME_HAS_RECORDING)) }
                val recordingDuration = cursor.getLong(cursor.getColumnIndex(
                    COLUMN_NAME_RECORDING_DURATION))
                val didUserListenToRecording =  with(LocalDatabase) { cursor.getBoolean(cursor.getColumnIndex(
                    COLUMN_NAME_DID_USER_LISTEN_TO_RECORDING)) }
                val recordingFilename = cursor.getString(cursor.getColumnIndex(
                    COLUMN_NAME_RECORDING_FILENAME))

                return CallHistoryEntryLocalData(
                    uniqueIdentifier = uniqueIdentifier,
                    hasRecording = hasRecording,
                    recordingDuration = recordingDuration,
                    didUserListenToRecording = didUserListenToRecording,
                    recordingFilename = recordingFilename
                )
            }

            /**
             * Rewrites all five columns of the row whose identifier matches, writing the
             * identifier back unchanged. A null identifier is reported as a bug and nothing is
             * written. If no row matches, nothing changes, since update never inserts.
             */
            internal fun updateData(
                db: SQLiteDatabase,
                localData: CallHistoryEntryLocalData
            ) {
                val uniqueIdentifierFinal = localData.uniqueIdentifier
                if(uniqueIdentifierFinal != null) {
                    val values = ContentValues()
                    values.put(
                        COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER,
                        localData.uniqueIdentifier
                    )
                    values.put(
                        COLUMN_NAME_HAS_RECORDING,
                        localData.hasRecording
                    )
                    values.put(
                        COLUMN_NAME_RECORDING_DURATION,
                        localData.recordingDuration
                    )
                    values.put(
                        COLUMN_NAME_DID_USER_LISTEN_TO_RECORDING,
                        localData.didUserListenToRecording
                    )
                    values.put(
                        COLUMN_NAME_RECORDING_FILENAME,
                        localData.recordingFilename
                    )

                    db.update(
                        TABLE_NAME,
                        values,
                        "$COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER = ?",
                        arrayOf(localData.uniqueIdentifier)
                    )
                }
                else {
                    ErrorManager.handleError(
                        ErrorManager.ErrorEventType.BUG,
                        LOG_TAG,
                        "Trying to update local call history data without unique identifier"
                    )
                }
            }

            /**
             * Delete by primary key, for rows that creation data points at.
             */
            internal fun deleteData(db: SQLiteDatabase, id: Long) {
                db.delete(
                    TABLE_NAME,
                    "$COLUMN_NAME_ID = ?",
                    arrayOf(id.toString())
                )
            }

            /**
             * Delete for an object, by its identifier. Without one the row can't be found, so the
             * call is reported as a bug and nothing is deleted.
             */
            internal fun deleteData(
                db: SQLiteDatabase,
                callHistoryEntryLocalData: CallHistoryEntryLocalData
            ) {
                val uniqueIdentifierFinal = callHistoryEntryLocalData.uniqueIdentifier
                if (uniqueIdentifierFinal != null) {
                    deleteData(db, uniqueIdentifierFinal)
                } else {
                    ErrorManager.handleError(
                        ErrorManager.ErrorEventType.BUG,
                        LOG_TAG,
                        "Local call history data to delete misses unique identifier"
                    )
                }
            }

            /**
             * Deletes the row with this identifier; UNIQUE keeps that to at most one row.
             */
            internal fun deleteData(db: SQLiteDatabase, callHistoryEntryIdentifier: String) {
                db.delete(
                    TABLE_NAME,
                    "$COLUMN_NAME_HISTORY_ENTRY_UNIQUE_IDENTIFIER = ?",
                    arrayOf(callHistoryEntryIdentifier)
                )
            }

            /**
             * Removes every row, with or without an identifier.
             */
            internal fun deleteAllData(db: SQLiteDatabase) {
                db.delete(TABLE_NAME, null, null)
            }
        }
    }
}
