/*
 * Exposes the call history table through an Android content provider and adds one direct grouped
 * query for outgoing call counts. A path of /call addresses the whole table and /call/<number>
 * addresses one row by _id. The UriMatcher built in onCreate tells these apart, and getType,
 * query, delete and update choose their SQL from that match. Query, insert, delete and update each
 * lock a shared monitor and get the database from the shared helper. After a write they notify the
 * content resolver so that cursors watching the URI reload.
 */
package com.allaza.AGEphone.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDatabaseEntry;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.HashMap;
import java.util.Map;

public class CallHistoryProvider extends ContentProvider
{

    /**
     * Used only as the vendor part of the MIME types built in getType.
     */
    public static final String COMPANY_NAME = "ageet";
    /**
     * Authority is the application package name with ".contentprovider.callhistory" appended; the
     * matcher and every URI built here use it.
     */
    public static final String PROVIDER_NAME = ApplicationBase.getApplicationPackageName() + ".contentprovider.callhistory";
    /**
     * Whole-table URI; insert appends the new row id to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME + "/call");

    /**
     * Column names of the call history table, also used as ContentValues keys and in selections;
     * _id is the column that row URIs match on.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_ID_FOR_DEVICE_HISTORY = "id_for_device_history";
    public static final String COLUMN_NAME_CALL_ID = "call_id";
    public static final String COLUMN_NAME_LOCAL_INFO_DISPLAY_NAME = "local_info_display_name";
    public static final String COLUMN_NAME_LOCAL_INFO_USER_ID = "local_info_user_id";
    public static final String COLUMN_NAME_LOCAL_INFO_DOMAIN = "local_info_domain";
    public static final String COLUMN_NAME_LOCAL_INFO_URI = "local_info_uri";
    public static final String COLUMN_NAME_REMOTE_INFO_DISPLAY_NAME = "remote_info_display_name";
    public static final String COLUMN_NAME_REMOTE_INFO_USER_ID = "remote_info_user_id";
    public static final String COLUMN_NAME_REMOTE_INFO_DOMAIN = "remote_info_domain";
    public static final String COLUMN_NAME_REMOTE_INFO_URI = "remote_info_uri";
    public static final String COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_DISPLAY_NAME = "remote_p_asserted_identity_display_name";
    public static final String COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_USER_ID = "remote_p_asserted_identity_user_id";
    public static final String COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_DOMAIN = "remote_p_asserted_identity_domain";
    public static final String COLUMN_NAME_REMOTE_P_ASSERTED_IDENTITY_URI = "remote_p_asserted_identity_uri";
    public static final String COLUMN_NAME_REMOTE_DIALED_NUMBER = "remote_dialed_number";
    public static final String COLUMN_NAME_REMOTE_DIALED_NAME = "remote_dialed_name";
    public static final String COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_DISPLAY_NAME = "local_p_called_party_id_display_name";
    public static final String COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_USER_ID = "local_p_called_party_id_user_id";
    public static final String COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_DOMAIN = "local_p_called_party_id_domain";
    public static final String COLUMN_NAME_LOCAL_P_CALLED_PARTY_ID_URI = "local_p_called_party_id_uri";
    public static final String COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_DISPLAY_NAME = "local_p_associated_uri_display_name";
    public static final String COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_USER_ID = "local_p_associated_uri_user_id";
    public static final String COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_DOMAIN = "local_p_associated_uri_domain";
    public static final String COLUMN_NAME_LOCAL_P_ASSOCIATED_URI_URI = "local_p_associated_uri_uri";
    public static final String COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_DISPLAY_NAME = "local_p_preferred_identity_display_name";
    public static final String COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_USER_ID = "local_p_preferred_identity_user_id";
    public static final String COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_DOMAIN = "local_p_preferred_identity_domain";
    public static final String COLUMN_NAME_LOCAL_P_PREFERRED_IDENTITY_URI = "local_p_preferred_identity_uri";
    public static final String COLUMN_NAME_LOCAL_CONTACT_DISPLAY_NAME = "local_contact_display_name";
    public static final String COLUMN_NAME_LOCAL_CONTACT_USER_ID = "local_contact_user_id";
    public static final String COLUMN_NAME_LOCAL_CONTACT_DOMAIN = "local_contact_domain";
    public static final String COLUMN_NAME_LOCAL_CONTACT_URI = "local_contact_uri";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_DIRECTION = "direction";
    public static final String COLUMN_NAME_IS_MISSED_CALL = "is_missed_call";
    public static final String COLUMN_NAME_CONNECT_DURATION = "connect_duration";
    public static final String COLUMN_NAME_RECORD_FILE = "record_file";
    public static final String COLUMN_NAME_RECORDING_DURATION = "recording_duration";
    public static final String COLUMN_NAME_USER_DID_LISTEN_TO_RECORDING = "user_did_listen_to_recording";
    public static final String COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_SCREEN = "filtered_remote_user_id_for_screen";
    public static final String COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_LOOKUP = "filtered_remote_user_id_for_lookup";
    public static final String COLUMN_NAME_DENY_DISPLAY_USER_ID = "deny_display_user_id";
    public static final String COLUMN_NAME_DENY_DISPLAY_DOMAIN = "deny_display_domain";
    private static final String LOG_TAG = "CallHistoryProvider";
    public static final String TABLE_NAME = "CallHistory";
    public static final String ALIAS_TOTAL_CALL_RATE_LEGACY = "total_call_rate_legacy";
    public static final String ALIAS_TOTAL_CALL_RATE_VOIP = "total_call_rate_voip";
    public static final String ALIAS_TOTAL_CONNECT_DURATION_OUTGOING = "total_connect_duration_outgoing";
    /**
     * Codes returned by the UriMatcher: 1 for the whole-table path and 2 for a row path; any other
     * URI yields UriMatcher.NO_MATCH.
     */
    public static final int REQUEST_URI_COMPLETE_HISTORY = 1;
    public static final int REQUEST_URI_SINGLE_HISTORY_ITEM = 2;

    /**
     * Reassigned from the helper at the start of every operation while the monitor is held.
     */
    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper;
    /**
     * Lock shared by query, insert, delete and update, so only one of them runs at a time in this
     * provider instance; created in onCreate.
     */
    private Object monitor;
    private UriMatcher uriMatcher;

    public static Uri retrieveContentUriForOwnCallHistoryItem(CallHistoryDatabaseEntry.CallHistoryOwnDatabaseEntry callHistoryEntry) {
        return Uri.parse("content://" + PROVIDER_NAME + "/call/" + callHistoryEntry.getId());
    }

    /**
     * Counts outgoing calls per dialed number and keys the map by remote_dialed_number. This goes
     * straight to the helper's database, outside the provider's monitor and without any
     * notifications.
     */
    public static Map<String, Integer> retrieveAllOutgoingCallNumbersWithCount() {
        ManagedLog.d(LOG_TAG, "retrieveAllOutgoingCallNumbersWithCount()");

        Map<String, Integer> outgoingCallsCalledTimes = new HashMap<>();
        // Grouping is not available through the content resolver, so the table is queried directly
        SQLiteDatabase historyDatabase = ApplicationBase.getDatabaseHelper().getWritableDatabase();
        // Equivalent to SELECT count(*) AS count, remote_dialed_number FROM CallHistory WHERE
        // direction = ? GROUP BY remote_dialed_number ORDER BY count DESC, bound to the OUTGOING
        // direction's integer.
        Cursor cursor = historyDatabase.query(
                CallHistoryProvider.TABLE_NAME,
                new String[]{
                        "count"+"(*)"+" AS count",
                        CallHistoryProvider.COLUMN_NAME_REMOTE_DIALED_NUMBER
                },
                CallHistoryProvider.COLUMN_NAME_DIRECTION+" = ?",
                new String[]{String.valueOf(CallDataProvider.CallDirection.OUTGOING.toInt())},
                CallHistoryProvider.COLUMN_NAME_REMOTE_DIALED_NUMBER,
                null,
                "count"+" DESC"
        );
        try {
            // One map entry per group. For example, three outgoing rows to "100" and one to "200"
            // give {"100"=3, "200"=1}. Rows with no dialed number form a single group stored under
            // the null key.
            while (cursor.moveToNext()) {
                outgoingCallsCalledTimes.put(
                        cursor.getString(cursor.getColumnIndex(CallHistoryProvider.COLUMN_NAME_REMOTE_DIALED_NUMBER)),
                        cursor.getInt(cursor.getColumnIndex("count"))
                );
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null)
                cursor.close();
        }

        return outgoingCallsCalledTimes;
    }

    /**
     * The platform calls this before any other provider method. It sets up the helper, lock and
     * matcher that the other methods depend on, and returning true reports that creation
     * succeeded. The database itself is opened inside each operation.
     */
    public boolean onCreate() {
        ManagedLog.i(LOG_TAG, "Creating content provider");

        databaseHelper = ApplicationBase.getDatabaseHelper();
        monitor = new Object();

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "call", REQUEST_URI_COMPLETE_HISTORY);
        // The # wildcard matches only a numeric segment, so the id later read from path segment 1
        // consists of digits.
        uriMatcher.addURI(PROVIDER_NAME, "call/#", REQUEST_URI_SINGLE_HISTORY_ITEM);

        return true;
    }

    /**
     * Maps the two URI shapes to directory and item MIME types; for example, .../call gives
     * vnd.android.cursor.dir/vnd.ageet.historyitem. Any other URI throws IllegalArgumentException.
     */
    public String getType(Uri uri) throws IllegalArgumentException {
        String type;

        switch (uriMatcher.match(uri)) {
            case REQUEST_URI_COMPLETE_HISTORY: {
                type = "vnd.android.cursor.dir/vnd." + COMPANY_NAME + ".historyitem";
            } break;

            case REQUEST_URI_SINGLE_HISTORY_ITEM: {
                type = "vnd.android.cursor.item/vnd." + COMPANY_NAME + ".historyitem";
            } break;

            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        return type;
    }

    /**
     * Runs the caller's projection, selection and sort against the table and returns a cursor
     * registered for change notifications on the requested URI.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Query command received");

        synchronized(monitor) {
            database = databaseHelper.getWritableDatabase();

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(TABLE_NAME);
            // Strict mode makes the builder check the caller's selection on its own before running
            // the query, so a selection that tries to break out of its WHERE clause fails.
            builder.setStrict(true);

            // Only a row URI adds a filter; the whole-table path, and any URI the matcher does not
            // know, reads every row subject only to the caller's selection.
            if (uriMatcher.match(uri) == REQUEST_URI_SINGLE_HISTORY_ITEM) {
                // Segment 1 is the numeric id: /call/42 adds _id = 42, which the builder combines
                // with the caller's selection using AND.
                builder.appendWhere(COLUMN_NAME_ID + " = " + uri.getPathSegments().get(1));
            }

            String sort;
            // A null or empty sort falls back to the date column, which SQL sorts ascending by
            // default, so the oldest calls come first.
            if (TextUtils.isEmpty(sortOrder)) {
                sort = COLUMN_NAME_DATE;
            } else {
                sort = sortOrder;
            }

            // Logs the generated SQL text; the selection arguments are not part of it.
            ManagedLog.i(LOG_TAG, builder.buildQuery(projection, selection, null, null, sort, null));

            Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, sort);
            // The cursor watches this URI and its descendants, so an insert that notifies /call/42
            // also refreshes cursors opened on /call.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            // Calling getCount makes the query execute now, while the lock is still held.
            ManagedLog.i(LOG_TAG, String.format("Returning cursor with %d result(s)", cursor.getCount()));

            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
            return cursor;
        }
    }

    /**
     * Inserts one row from the values as given (the URI appears only in the error message) and
     * returns the new row's URI.
     */
    public Uri insert(Uri uri, ContentValues values) throws SQLException {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Insert command received");

        synchronized (monitor) {
            Uri insertedEntryUri = null;
            database = databaseHelper.getWritableDatabase();

            ManagedLog.i(LOG_TAG, String.format("address : %s, direction : %s, date : %s, duration : %s",
                    values.get(COLUMN_NAME_REMOTE_INFO_URI),
                    values.get(COLUMN_NAME_DIRECTION),
                    values.get(COLUMN_NAME_DATE),
                    values.get(COLUMN_NAME_CONNECT_DURATION)));

            // SQLiteDatabase.insert returns -1 on failure instead of throwing, hence the id check
            // below.
            long entryId = database.insert(TABLE_NAME, "", values);

            if(entryId >= 0) {
                insertedEntryUri = ContentUris.withAppendedId(CONTENT_URI, entryId);
                getContext().getContentResolver().notifyChange(insertedEntryUri, null);
            }

            // On failure, monitoring is closed before throwing, so callers get an SQLException
            // rather than a null URI.
            if(insertedEntryUri == null) {
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
                throw new SQLException("Failed to insert new values into " + uri);
            }

            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
            return insertedEntryUri;
        }
    }

    /**
     * Deletes the matching rows and returns how many were removed. A row URI restricts the delete
     * to that id, and an unknown URI throws.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) throws IllegalArgumentException {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Delete command received");

        synchronized (monitor) {
            database = databaseHelper.getWritableDatabase();

            int result = 0;

            try {
                switch (uriMatcher.match(uri)) {
                    case REQUEST_URI_COMPLETE_HISTORY: {
                        result = database.delete(TABLE_NAME, selection, selectionArgs);
                    }
                    break;

                    case REQUEST_URI_SINGLE_HISTORY_ITEM: {
                        String id = uri.getPathSegments().get(1);
                        // The caller's selection is wrapped in parentheses so that an OR inside it
                        // cannot widen the delete. For example, /call/7 with "is_missed_call = 1"
                        // becomes _id = 7 AND (is_missed_call = 1).
                        result = database.delete(TABLE_NAME, COLUMN_NAME_ID + " = " + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    }
                    break;

                    default: {
                        throw new IllegalArgumentException("Unsupported URI: " + uri);
                    }
                }
            } catch(IllegalArgumentException e) {
                throw e;
            }

            // Observers are notified even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);

            ManagedLog.i(LOG_TAG, String.format("%d dataset(s) have been deleted", result));

            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
            return result;
        }
    }

    /**
     * Mirrors delete: it applies the values to the whole table or to one row, combined with the
     * caller's selection, and returns the number of rows changed.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Update command received");

        ManagedLog.i(LOG_TAG, "Update command received");

        synchronized (monitor) {
            database = databaseHelper.getWritableDatabase();

            int result = 0;

            try {
                switch (uriMatcher.match(uri)) {
                    case REQUEST_URI_COMPLETE_HISTORY: {
                        result = database.update(TABLE_NAME, values, selection, selectionArgs);
                    }
                    break;

                    case REQUEST_URI_SINGLE_HISTORY_ITEM: {
                        String id = uri.getPathSegments().get(1);
                        // Uses the same id-plus-selection clause as delete. For example, /call/7
                        // with user_did_listen_to_recording = 1 and no selection changes only row
                        // 7.
                        result = database.update(TABLE_NAME, values, COLUMN_NAME_ID + " = " + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    }
                    break;

                    default: {
                        throw new IllegalArgumentException("Unsupported URI: " + uri);
                    }
                }
            } catch(IllegalArgumentException e) {
                throw e;
            }

            // Notification runs after every successful match, so cursors re-query even when zero
            // rows changed.
            getContext().getContentResolver().notifyChange(uri, null);

            ManagedLog.i(LOG_TAG, String.format("%d dataset(s) have been updated", result));

            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS);
            return result;
        }
    }
}
