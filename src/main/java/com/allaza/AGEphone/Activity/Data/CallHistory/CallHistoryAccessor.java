/*
 * Routes each call history job by the static callHistoryMode field. The job methods, except
 * deleteAllCallHistoryRecordings, first pass checkInitialized(). Each then either forwards to
 * AgephoneCrmCallHistoryAccessor or PlusPhoneBookCloudCallHistoryAccessor, answers at once with a
 * failure or an empty value for NONE, or in the default branch works on rows at
 * CallHistoryProvider.CONTENT_URI through the instance's ContentResolver. initializeInstance()
 * loads the mode from the global setting and a setting change listener keeps it current; the
 * registered mode listeners hear each real change. Own rows are written column by column from
 * CallDataProvider data and read back into CallHistoryOwnDatabaseEntry objects, and their
 * recording files are deleted together with them.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.AgephoneCrmCallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDatabaseEntry.CallHistoryOwnDatabaseEntry;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.ContentProvider.CallHistoryProvider;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections.ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.Tasks;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Entry point of every call history job: storing a finished call, listing, deleting and observing
 * the entries. The current call history mode (global setting GENERAL_CALL_HISTORY_MODE) decides
 * where the entries live: OWN (and the deprecated BOTH) in the own database behind
 * CallHistoryProvider, AGEPHONE_CRM on the CRM server through AgephoneCrmCallHistoryAccessor,
 * PLUS_PHONE_BOOK_CLOUD in the +PhoneBook Cloud app through PlusPhoneBookCloudCallHistoryAccessor,
 * and NONE nowhere. One instance per process is set with initialize(); the static methods use it.
 */
public class CallHistoryAccessor {
    private static final String LOG_TAG = "CallHistoryAccessor";

    /**
     * Set only by initialize() and cleared by dispose(). While it is null, checkInitialized()
     * reports a known error and the job methods return a failure, an empty string, false or
     * nothing.
     */
    static CallHistoryAccessor instance;

    /**
     * Written only by updateCallHistoryMode() and dispose(). dispose() resets it to NONE, so the
     * next initialize() notifies listeners whenever the stored mode is anything other than NONE,
     * even if that mode did not change meanwhile.
     */
    private static CallHistoryMode callHistoryMode = CallHistoryMode.NONE;

    /**
     * Static, so registered listeners stay registered across dispose() and initialize(). add and
     * remove pass on the list's own boolean result.
     */
    private static final ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<CallHistoryModeChangeListener> callHistoryModeChangeListeners =
            new ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<CallHistoryModeChangeListener>();

    protected final Context context;
    protected final ContentResolver contentResolver;

    /**
     * Follows changes to the stored GENERAL_CALL_HISTORY_MODE value. safeValueOf turns the stored
     * string into a mode before updateCallHistoryMode compares it with the current one.
     */
    private final SettingsAccessor.GlobalSettingChangeListener callHistoryModeSettingChangeListener = new SettingsAccessor.GlobalSettingChangeListener() {
        @Override
        public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, GlobalSettingsDatabaseEntry oldEntry,
                                     GlobalSettingsDatabaseEntry newEntry, int changesetId) {
            updateCallHistoryMode(CallHistoryMode.safeValueOf(newEntry.getStringValue()));
        }
    };

    /**
     * The resolver serves every own-history insert, query, update and delete, and the observer
     * calls of the default branches.
     */
    public CallHistoryAccessor(Context applicationContext) {
        this.context = applicationContext;
        this.contentResolver = applicationContext.getContentResolver();
    }

    // region Life cycle
    public static void initialize(CallHistoryAccessor callHistoryAccessor) {
        // A second initialize() disposes the old instance first. That unregisters its setting
        // listener and resets the mode to NONE before the new instance loads the stored value.
        if (instance != null) {
            ManagedLog.w(LOG_TAG, "Already initialized, replacing the present instance");
            dispose();
        }

        // Assigned before initializeInstance() so that checkInitialized() already passes for
        // anything reached from the mode update at the end of that method.
        instance = callHistoryAccessor;
        instance.initializeInstance();
    }

    public static void dispose() {
        if (instance == null) {
            return;
        }

        // The setting listener is unregistered before instance is cleared, so a late setting
        // change cannot update the mode of a disposed accessor.
        instance.disposeInstance();
        instance = null;
        callHistoryMode = CallHistoryMode.NONE;
    }

    /**
     * Loads the stored call history mode and follows its changes.
     */
    protected void initializeInstance() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        // DEFAULT_VALUE stays in use when the read throws. The change listener is then not
        // registered either, because registration comes after the read in the same try block.
        CallHistoryMode loadedCallHistoryMode = CallHistoryMode.DEFAULT_VALUE;
        try {
            loadedCallHistoryMode = CallHistoryMode.safeValueOf(settingsAccessor.readGlobalStringValue(GlobalSettingPath.GENERAL_CALL_HISTORY_MODE));
            settingsAccessor.registerSpecificGlobalSettingChangeListener(GlobalSettingPath.GENERAL_CALL_HISTORY_MODE, callHistoryModeSettingChangeListener);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        // Kept outside the try so that the mode and its listeners are updated even after a
        // settings error.
        updateCallHistoryMode(loadedCallHistoryMode);
    }

    protected void disposeInstance() {
        ApplicationBase.getSettingsAccessor().unregisterGlobalSettingChangeListener(callHistoryModeSettingChangeListener);
    }
    // endregion Life cycle

    // region Call history mode
    public static CallHistoryMode getCallHistoryMode() {
        return callHistoryMode;
    }

    /**
     * Stores the mode in the global settings; every process follows the stored value.
     */
    public static void setCallHistoryMode(CallHistoryMode newCallHistoryMode) {
        ManagedLog.i(LOG_TAG, "Setting call history mode (%s)", newCallHistoryMode);
        // If the write fails, the method returns before touching the in-memory mode, so the mode
        // stays as it was.
        try {
            ApplicationBase.getSettingsAccessor().writeGlobalValue(GlobalSettingPath.GENERAL_CALL_HISTORY_MODE, newCallHistoryMode.name());
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return;
        }

        // Applied right away only when an instance exists. If the setting listener later reports
        // the same value, updateCallHistoryMode ignores it because it is equal.
        if (instance != null) {
            updateCallHistoryMode(newCallHistoryMode);
        }
    }

    private static void updateCallHistoryMode(CallHistoryMode newCallHistoryMode) {
        // Equal modes are skipped, so each real change is reported once. For example, OWN to OWN
        // does nothing, while OWN to NONE notifies every listener.
        if (newCallHistoryMode == callHistoryMode) {
            return;
        }

        ManagedLog.i(LOG_TAG, "Call history mode changed (%s -> %s)", callHistoryMode, newCallHistoryMode);
        // Stored before the listeners run, so a listener that calls getCallHistoryMode() sees the
        // new mode.
        callHistoryMode = newCallHistoryMode;

        for (CallHistoryModeChangeListener callHistoryModeChangeListener : callHistoryModeChangeListeners) {
            callHistoryModeChangeListener.onCallHistoryModeChanged(newCallHistoryMode);
        }
    }

    public static boolean addCallHistoryModeChangeListener(CallHistoryModeChangeListener callHistoryModeChangeListener) {
        return callHistoryModeChangeListeners.add(callHistoryModeChangeListener);
    }

    public static boolean removeCallHistoryModeChangeListener(CallHistoryModeChangeListener callHistoryModeChangeListener) {
        return callHistoryModeChangeListeners.remove(callHistoryModeChangeListener);
    }

    private static boolean isOwnCallHistoryInUse() {
        // The deprecated BOTH is treated exactly like OWN in every own-history check.
        return callHistoryMode == CallHistoryMode.OWN || callHistoryMode == CallHistoryMode.BOTH;
    }

    private static boolean checkInitialized() {
        if (instance == null) {
            // Reported as a BUG event, because every caller is expected to run after initialize().
            ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NOT_INITIALIZED_EXCEPTION_IN_CALL_HISTORY_ACCESSOR,
                    ErrorManager.ErrorEventType.BUG, LOG_TAG, "CallHistoryAccessor was not initialized.");
            return false;
        }
        return true;
    }
    // endregion Call history mode

    // region Jobs
    public static PendingOperation<CallHistoryEntryCreationResult> addCallToHistory(CallDataProvider callData) {
        // Logs before the initialization check, so callData must not be null even when the
        // accessor is not initialized.
        ManagedLog.i(LOG_TAG, "Adding call to history (mode: %s, call: %s)", callHistoryMode, callData.getSipCallId());

        if (!checkInitialized()) {
            return new PendingOperation.FinishedOperation<CallHistoryEntryCreationResult>(CallHistoryEntryCreationResult.failed(new InvalidHistoryModeTaskError()));
        }

        // OWN and BOTH fall into default. There the own insert and its read-back run synchronously
        // on the calling thread, and the result is wrapped as an already finished operation.
        switch (callHistoryMode) {
            case AGEPHONE_CRM:
                return AgephoneCrmCallHistoryAccessor.addToCallHistory(callData);
            case PLUS_PHONE_BOOK_CLOUD:
                return PlusPhoneBookCloudCallHistoryAccessor.addToCallHistory(callData);
            case NONE:
                return new PendingOperation.FinishedOperation<CallHistoryEntryCreationResult>(CallHistoryEntryCreationResult.failed(new InvalidHistoryModeTaskError()));
            default:
                return new PendingOperation.FinishedOperation<CallHistoryEntryCreationResult>(instance.addCallToOwnHistory(callData));
        }
    }

    /**
     * Blocks until the entries are there, so it must run on a background thread.
     */
    public static CallHistoryLookupResult retrieveCallHistoryEntries(CallHistoryDisplayItem.SortType sortType, int offset, int limit) {
        if (!checkInitialized()) {
            return CallHistoryLookupResult.failed(new InvalidHistoryModeTaskError());
        }

        // The own history is read synchronously in default; the external accessors use their
        // background-thread variants.
        switch (callHistoryMode) {
            case AGEPHONE_CRM:
                return AgephoneCrmCallHistoryAccessor.retrieveCallHistoryEntriesOnBackgroundThread(sortType, offset, limit);
            case PLUS_PHONE_BOOK_CLOUD:
                return PlusPhoneBookCloudCallHistoryAccessor.retrieveCallHistoryEntriesOnBackgroundThread(sortType, offset, limit);
            case NONE:
                return CallHistoryLookupResult.failed(new InvalidHistoryModeTaskError());
            default:
                return instance.retrieveOwnCallHistoryEntries(sortType, offset, limit, null);
        }
    }

    /**
     * The number of the latest outgoing call, or "" without one.
     */
    public static PendingOperation<String> retrieveRedialNumber() {
        if (!checkInitialized()) {
            return new PendingOperation.FinishedOperation<String>("");
        }

        switch (callHistoryMode) {
            case AGEPHONE_CRM:
                return AgephoneCrmCallHistoryAccessor.retrieveRedialNumber();
            case PLUS_PHONE_BOOK_CLOUD:
                return PlusPhoneBookCloudCallHistoryAccessor.retrieveRedialNumber();
            case NONE:
                return new PendingOperation.FinishedOperation<String>("");
            default:
                // Asks for a single outgoing row, newest first (offset 0, limit 1). A failed
                // lookup gives null entries and an empty table gives an empty array, and both end
                // in "".
                CallHistoryLookupResult lastOutgoingCall = instance.retrieveOwnCallHistoryEntries(CallHistoryDisplayItem.SortType.DATE_DESC, 0, 1, CallDataProvider.CallDirection.OUTGOING);
                CallHistoryEntry[] entries = lastOutgoingCall.getResultOrNull();
                return new PendingOperation.FinishedOperation<String>(entries != null && entries.length > 0 ? entries[0].getNumberToDialFromHistory() : "");
        }
    }

    public static void registerObserver(ContentObserver contentObserver) {
        if (!checkInitialized()) {
            return;
        }

        // Every mode except PLUS_PHONE_BOOK_CLOUD, including NONE and AGEPHONE_CRM, observes the
        // own provider URI with descendants. Observers therefore also hear single-row changes at
        // CONTENT_URI/id, as made by the deletes and updates below.
        if (callHistoryMode == CallHistoryMode.PLUS_PHONE_BOOK_CLOUD) {
            PlusPhoneBookCloudCallHistoryAccessor.registerObserver(contentObserver);
        } else {
            instance.contentResolver.registerContentObserver(CallHistoryProvider.CONTENT_URI, true, contentObserver);
        }
    }

    /**
     * Unregistering an observer that is not registered does nothing, so no mode check is needed.
     */
    public static void unregisterObserver(ContentObserver contentObserver) {
        if (!checkInitialized()) {
            return;
        }

        instance.contentResolver.unregisterContentObserver(contentObserver);
    }

    public static PendingOperation<Tasks.SimpleTaskResult> deleteHistoryItem(CallHistoryEntry callHistoryEntry) {
        // callHistoryEntry is used for the log line before any check, so a null entry throws here.
        ManagedLog.i(LOG_TAG, "Deleting history item (%s)", callHistoryEntry.getDescriptionForLogOutput());

        if (checkInitialized()) {
            // The fully qualified type is the CRM package's entry class, not this class's
            // CallHistoryEntry interface. A CRM mode with any other entry type falls through to
            // the failure below.
            if (callHistoryMode == CallHistoryMode.AGEPHONE_CRM && callHistoryEntry instanceof com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryEntry) {
                return AgephoneCrmCallHistoryAccessor.deleteHistoryItem((com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryEntry) callHistoryEntry);
            } else if (callHistoryMode == CallHistoryMode.PLUS_PHONE_BOOK_CLOUD) {
                return PlusPhoneBookCloudCallHistoryAccessor.deleteHistoryItem(callHistoryEntry);
            } else if (isOwnCallHistoryInUse() && callHistoryEntry instanceof CallHistoryOwnDatabaseEntry) {
                CallHistoryOwnDatabaseEntry ownEntry = (CallHistoryOwnDatabaseEntry) callHistoryEntry;
                // The recording file is removed before the row, while the entry still knows its
                // path. The result is success whatever count delete() returns.
                if (ownEntry.hasRecordingFile()) {
                    FileUtils.deleteFileIfExists(ownEntry.getRecordingFile());
                }
                instance.contentResolver.delete(ContentUris.withAppendedId(CallHistoryProvider.CONTENT_URI, ownEntry.getId()), null, null);
                return new PendingOperation.FinishedOperation<Tasks.SimpleTaskResult>(new Tasks.SimpleTaskResult.SucceededSimpleTaskResult());
            }
        }

        // Reached when the accessor is not initialized, the mode is NONE, or the entry type does
        // not match the mode.
        return new PendingOperation.FinishedOperation<Tasks.SimpleTaskResult>(new Tasks.SimpleTaskResult.FailedSimpleTaskResult(new InvalidHistoryModeTaskError()));
    }

    public static PendingOperation<Tasks.SimpleTaskResult> deleteCompleteHistory() {
        ManagedLog.i(LOG_TAG, "Deleting complete history (mode: %s)", callHistoryMode);

        if (checkInitialized()) {
            if (callHistoryMode == CallHistoryMode.AGEPHONE_CRM) {
                return AgephoneCrmCallHistoryAccessor.deleteCompleteHistory();
            } else if (callHistoryMode == CallHistoryMode.PLUS_PHONE_BOOK_CLOUD) {
                return PlusPhoneBookCloudCallHistoryAccessor.deleteCompleteHistory();
            } else if (isOwnCallHistoryInUse()) {
                // All rows go first, then every recording through
                // deleteAllCallHistoryRecordings(). The deleted row count is not checked before
                // reporting success.
                instance.contentResolver.delete(CallHistoryProvider.CONTENT_URI, null, null);
                deleteAllCallHistoryRecordings();
                return new PendingOperation.FinishedOperation<Tasks.SimpleTaskResult>(new Tasks.SimpleTaskResult.SucceededSimpleTaskResult());
            }
        }

        return new PendingOperation.FinishedOperation<Tasks.SimpleTaskResult>(new Tasks.SimpleTaskResult.FailedSimpleTaskResult(new InvalidHistoryModeTaskError()));
    }

    /**
     * Returns false when the entry has no recording or belongs to another mode.
     */
    public static boolean deleteRecordingOfHistoryItem(CallHistoryEntry callHistoryEntry) {
        if (!checkInitialized()) {
            return false;
        }

        if (callHistoryMode == CallHistoryMode.AGEPHONE_CRM) {
            return AgephoneCrmCallHistoryAccessor.deleteRecordingOfHistoryItem(callHistoryEntry);
        } else if (callHistoryMode == CallHistoryMode.PLUS_PHONE_BOOK_CLOUD) {
            return PlusPhoneBookCloudCallHistoryAccessor.deleteRecordingOfHistoryItem(callHistoryEntry);
        } else if (callHistoryEntry instanceof CallHistoryOwnDatabaseEntry) {
            CallHistoryOwnDatabaseEntry ownEntry = (CallHistoryOwnDatabaseEntry) callHistoryEntry;
            if (!ownEntry.hasRecordingFile()) {
                return false;
            }

            FileUtils.deleteFileIfExists(ownEntry.getRecordingFile());

            // An empty path and a zero duration make later reads report no recording, because
            // ownCallHistoryEntryFromCursor treats an empty path as none.
            ContentValues values = new ContentValues();
            values.put(CallHistoryProvider.COLUMN_NAME_RECORD_FILE, "");
            values.put(CallHistoryProvider.COLUMN_NAME_RECORDING_DURATION, 0L);
            instance.contentResolver.update(ContentUris.withAppendedId(CallHistoryProvider.CONTENT_URI, ownEntry.getId()), values, null, null);
            return true;
        }

        return false;
    }

    public static void raiseUserDidListenToRecordingFlag(CallHistoryEntry callHistoryEntry) {
        if (!checkInitialized()) {
            return;
        }

        if (callHistoryMode == CallHistoryMode.AGEPHONE_CRM) {
            AgephoneCrmCallHistoryAccessor.raiseUserDidListenToRecordingFlag(callHistoryEntry);
        } else if (callHistoryMode == CallHistoryMode.PLUS_PHONE_BOOK_CLOUD) {
            PlusPhoneBookCloudCallHistoryAccessor.raiseUserDidListenToRecordingFlag(callHistoryEntry);
        } else if (callHistoryEntry instanceof CallHistoryOwnDatabaseEntry) {
            ContentValues values = new ContentValues();
            // Stored as 1, the only value getBoolean() reads as true.
            values.put(CallHistoryProvider.COLUMN_NAME_USER_DID_LISTEN_TO_RECORDING, 1);
            instance.contentResolver.update(ContentUris.withAppendedId(CallHistoryProvider.CONTENT_URI, ((CallHistoryOwnDatabaseEntry) callHistoryEntry).getId()), values, null, null);
        }
    }

    public static void deleteAllCallHistoryRecordings() {
        ManagedLog.i(LOG_TAG, "Deleting all call history recordings");
        // Only logs and delegates to FileUtils; no mode or initialization check applies.
        FileUtils.deleteAllRecordFiles();
    }
    // endregion Jobs

    // region Own call history
    private CallHistoryEntryCreationResult addCallToOwnHistory(CallDataProvider callData) {
        // -1 marks a row with no matching device call log entry.
        ContentValues values = createContentValuesForCustomHistory(callData, -1);

        Uri insertedEntryUri;
        // Any exception from the provider becomes a logged failure instead of reaching the caller.
        try {
            insertedEntryUri = contentResolver.insert(CallHistoryProvider.CONTENT_URI, values);
        } catch (Exception e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return CallHistoryEntryCreationResult.failed(new InvalidHistoryModeTaskError());
        }

        // Reads the new row back through the URI returned by insert, so the result carries the
        // stored id and the on-disk recording check. A null sort type sorts by date descending,
        // and limit 1 takes the single row.
        CallHistoryLookupResult insertedEntry = retrieveOwnCallHistoryEntries(insertedEntryUri, null, 0, 1, null);
        CallHistoryEntry[] entries = insertedEntry.getResultOrNull();
        if (entries == null || entries.length == 0) {
            return CallHistoryEntryCreationResult.failed(new InvalidHistoryModeTaskError());
        }
        return CallHistoryEntryCreationResult.succeeded(entries[0]);
    }

    /**
     * The values of one own history row, built from the finished call. idForDeviceHistory is -1
     * when the call has no entry in the device call log.
     */
    protected ContentValues createContentValuesForCustomHistory(CallDataProvider callData, long idForDeviceHistory) {
        // The call and settings data are gathered first, and each value below is copied into its
        // own column.
        CallPropertiesInfo callPropertiesInfo = CallPropertiesInfo.fromCallData(callData);
        SettingsInfo settingsInfo = new SettingsInfo(callData);
        LocalUserInfo localUserInfo = callData.getLocalUserInfo();
        RemoteUserInfo remoteUserInfo = callData.getRemoteUserInfo();

        ContentValues values = new ContentValues();
        values.put(CallHistoryProvider.COLUMN_NAME_ID_FOR_DEVICE_HISTORY, idForDeviceHistory);

        // Each prefix yields four columns. For example, "remote_info" gives remote_info_user_id,
        // remote_info_display_name, remote_info_domain and remote_info_uri. Only the _uri columns
        // are read back later.
        putSipUri(values, "local_info", localUserInfo.getInfo());
        putSipUri(values, "local_contact", localUserInfo.getContact());
        putSipUri(values, "local_p_preferred_identity", localUserInfo.getPPreferredIdentity());
        putSipUri(values, "local_p_associated_uri", localUserInfo.getPAssociatedUri());
        putSipUri(values, "local_p_called_party_id", localUserInfo.getPCalledPartyId());
        putSipUri(values, "remote_info", remoteUserInfo.getInfo());
        putSipUri(values, "remote_contact", remoteUserInfo.getContact());
        putSipUri(values, "remote_p_asserted_identity", remoteUserInfo.getPAssertedIdentity());
        values.put(CallHistoryProvider.COLUMN_NAME_REMOTE_DIALED_NUMBER, remoteUserInfo.getDialedNumber());
        values.put(CallHistoryProvider.COLUMN_NAME_REMOTE_DIALED_NAME, remoteUserInfo.getDialedName());
        values.put(CallHistoryProvider.COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_LOOKUP, remoteUserInfo.getFilteredRemoteUserIdForLookup());
        values.put(CallHistoryProvider.COLUMN_NAME_FILTERED_REMOTE_USER_ID_FOR_SCREEN, remoteUserInfo.getFilteredRemoteUserIdForScreen());

        values.put(CallHistoryProvider.COLUMN_NAME_CALL_ID, callPropertiesInfo.getCallId());
        // Direction is stored as its int and the date as epoch milliseconds; CallDirection.fromInt
        // and new Date rebuild them when reading.
        values.put(CallHistoryProvider.COLUMN_NAME_DIRECTION, callPropertiesInfo.getDirection().toInt());
        values.put(CallHistoryProvider.COLUMN_NAME_DATE, callPropertiesInfo.getDate().getTime());
        values.put(CallHistoryProvider.COLUMN_NAME_CONNECT_DURATION, callPropertiesInfo.getConnectDuration());
        values.put(CallHistoryProvider.COLUMN_NAME_RECORDING_DURATION, callPropertiesInfo.getRecordingDuration());
        // New rows start with the recording marked as not listened to.
        values.put(CallHistoryProvider.COLUMN_NAME_USER_DID_LISTEN_TO_RECORDING, 0);
        values.put(CallHistoryProvider.COLUMN_NAME_RECORD_FILE, callPropertiesInfo.getRecordFile());
        // Booleans are stored as 1 or 0 to match getBoolean().
        values.put(CallHistoryProvider.COLUMN_NAME_IS_MISSED_CALL, callPropertiesInfo.isMissed() ? 1 : 0);
        values.put(CallHistoryProvider.COLUMN_NAME_DENY_DISPLAY_USER_ID, settingsInfo.isDenyDisplayUserId() ? 1 : 0);
        values.put(CallHistoryProvider.COLUMN_NAME_DENY_DISPLAY_DOMAIN, settingsInfo.isDenyDisplayDomain() ? 1 : 0);

        return values;
    }

    /**
     * sipUri must not be null, since all four of its getters are called.
     */
    private static void putSipUri(ContentValues values, String columnPrefix, ParsedSipUri sipUri) {
        values.put(columnPrefix + "_user_id", sipUri.getUserId());
        values.put(columnPrefix + "_display_name", sipUri.getDisplayName());
        values.put(columnPrefix + "_domain", sipUri.getDomain());
        values.put(columnPrefix + "_uri", sipUri.getUri());
    }

    private CallHistoryLookupResult retrieveOwnCallHistoryEntries(CallHistoryDisplayItem.SortType sortType, int offset, int limit,
                                                                  CallDataProvider.CallDirection directionOrNull) {
        // Reads the whole table URI; the public jobs use this overload.
        return retrieveOwnCallHistoryEntries(CallHistoryProvider.CONTENT_URI, sortType, offset, limit, directionOrNull);
    }

    /**
     * Reads at most limit rows starting at offset, newest first for DATE_DESC.
     */
    private CallHistoryLookupResult retrieveOwnCallHistoryEntries(Uri uri, CallHistoryDisplayItem.SortType sortTypeOrNull, int offset, int limit,
                                                                  CallDataProvider.CallDirection directionOrNull) {
        String selection = null;
        String[] selectionArgs = null;
        // The direction goes in as a bound ? argument instead of being concatenated into the
        // selection.
        if (directionOrNull != null) {
            selection = CallHistoryProvider.COLUMN_NAME_DIRECTION + " = ?";
            selectionArgs = new String[]{String.valueOf(directionOrNull.toInt())};
        }
        // Any sort type other than DATE_ASC, including null, sorts newest first.
        String sortOrder = CallHistoryProvider.COLUMN_NAME_DATE + (sortTypeOrNull == CallHistoryDisplayItem.SortType.DATE_ASC ? " ASC" : " DESC");

        Cursor cursor;
        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return CallHistoryLookupResult.failed(new InvalidHistoryModeTaskError());
        }

        // A null cursor is treated like a query exception and returned as a failure.
        if (cursor == null) {
            ManagedLog.e(LOG_TAG, "Error contacting database");
            return CallHistoryLookupResult.failed(new InvalidHistoryModeTaskError());
        }

        try {
            // Paging is done on the cursor, not in SQL. For example, 25 rows with offset 20 and
            // limit 10 give min(10, 5) = 5 entries, and offset 30 gives max(0, -5) = 0, an empty
            // array that still counts as success.
            int count = Math.max(0, Math.min(limit, cursor.getCount() - offset));
            CallHistoryEntry[] entries = new CallHistoryEntry[count];
            if (count > 0 && cursor.moveToPosition(offset)) {
                // The contact cache is cleared once, before any rows are turned into entries, and
                // only when at least one row will be read.
                ContactAccessor.clearCache();
                // count keeps the loop within the rows, so moveToNext() never runs past the last
                // needed row.
                for (int i = 0; i < count; i++, cursor.moveToNext()) {
                    entries[i] = ownCallHistoryEntryFromCursor(cursor);
                }
            }
            return CallHistoryLookupResult.succeeded(entries);
        } catch (Exception e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return CallHistoryLookupResult.failed(new InvalidHistoryModeTaskError());
        } finally {
            // The cursor is closed on success and on failure alike.
            cursor.close();
        }
    }

    /**
     * Only the stored _uri strings are parsed back into ParsedSipUri objects; the user id, display
     * name and domain columns are not read.
     */
    private static CallHistoryOwnDatabaseEntry ownCallHistoryEntryFromCursor(Cursor cursor) {
        RemoteUserInfo remoteUserInfo = new RemoteUserInfo(
                new ParsedSipUri(getStringOrEmpty(cursor, "remote_info_uri")),
                new ParsedSipUri(getStringOrEmpty(cursor, "remote_contact_uri")),
                new ParsedSipUri(getStringOrEmpty(cursor, "remote_p_asserted_identity_uri")),
                getStringOrEmpty(cursor, CallHistoryProvider.COLUMN_NAME_REMOTE_DIALED_NUMBER),
                getStringOrEmpty(cursor, CallHistoryProvider.COLUMN_NAME_REMOTE_DIALED_NAME));

        // The recording may have been converted to a similar file type since the call, the found
        // file is the one shown.
        ReturnParameters.StringReturnParameter recordingFile = new ReturnParameters.StringReturnParameter(getStringOrEmpty(cursor, CallHistoryProvider.COLUMN_NAME_RECORD_FILE));
        // An empty path short-circuits before the file lookup, so a cleared recording reads as
        // none. Otherwise the lookup may replace the value in recordingFile, and that value is
        // passed on.
        boolean hasRecordingFile = !TextUtils.isEmpty(recordingFile.get()) && FileUtils.doesRecordingExistIncludingSimilarFileTypes(recordingFile);

        // The arguments follow the constructor's parameter order, and each column must exist or
        // getColumnIndexOrThrow throws. The caller's catch then turns that into a failed lookup.
        return new CallHistoryOwnDatabaseEntry(
                cursor.getLong(cursor.getColumnIndexOrThrow(CallHistoryProvider.COLUMN_NAME_ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CallHistoryProvider.COLUMN_NAME_ID_FOR_DEVICE_HISTORY)),
                CallDataProvider.CallDirection.fromInt(cursor.getInt(cursor.getColumnIndexOrThrow(CallHistoryProvider.COLUMN_NAME_DIRECTION))),
                remoteUserInfo,
                getBoolean(cursor, CallHistoryProvider.COLUMN_NAME_DENY_DISPLAY_USER_ID),
                getBoolean(cursor, CallHistoryProvider.COLUMN_NAME_DENY_DISPLAY_DOMAIN),
                new Date(cursor.getLong(cursor.getColumnIndexOrThrow(CallHistoryProvider.COLUMN_NAME_DATE))),
                getLongOrNull(cursor, CallHistoryProvider.COLUMN_NAME_CONNECT_DURATION),
                getLongOrNull(cursor, CallHistoryProvider.COLUMN_NAME_RECORDING_DURATION),
                getBoolean(cursor, CallHistoryProvider.COLUMN_NAME_USER_DID_LISTEN_TO_RECORDING),
                getBoolean(cursor, CallHistoryProvider.COLUMN_NAME_IS_MISSED_CALL),
                hasRecordingFile,
                recordingFile.get());
    }

    private static String getStringOrEmpty(Cursor cursor, String columnName) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        // A stored NULL becomes "", so later code can use isEmpty checks without null checks.
        return value != null ? value : "";
    }

    private static Long getLongOrNull(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        // Keeps a stored NULL distinct from 0, as getConnectDuration() needs for calls that never
        // connected.
        return cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex);
    }

    private static boolean getBoolean(Cursor cursor, String columnName) {
        // Only the stored value 1 counts as true; any other integer counts as false.
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) == 1;
    }
    // endregion Own call history

    // region Types
    /**
     * One call history entry, whichever store it comes from.
     */
    public interface CallHistoryEntry {
        String getIdentifier();
        CallDataProvider.CallDirection getDirection();
        Date getDate();
        /**
         * Null when the call never connected.
         */
        Long getConnectDuration();
        boolean isMissed();
        CallHistoryDisplayItem.ContactRelatedCallHistoryData getOrCreateContactRelatedCallHistoryData();
        PendingOperation<String> getRemoteHistoryScreenInfo();
        /**
         * Used by retrieveRedialNumber() for the newest outgoing entry.
         */
        String getNumberToDialFromHistory();
        String getDescriptionForLogOutput();
    }

    /**
     * Called synchronously inside updateCallHistoryMode(), on whatever thread caused the change.
     */
    public interface CallHistoryModeChangeListener {
        void onCallHistoryModeChanged(CallHistoryMode newCallHistoryMode);
    }

    public static class CallHistoryLookupResult extends Tasks.TaskResult<CallHistoryEntry[]> {
        private CallHistoryLookupResult(boolean taskSucceeded, CallHistoryEntry[] resultOrNull, Tasks.TaskError errorOrNull) {
            super(taskSucceeded, resultOrNull, errorOrNull);
        }

        /**
         * The array may be empty, which still counts as success; failed() carries null, so
         * getResultOrNull() callers must check for null.
         */
        public static CallHistoryLookupResult succeeded(CallHistoryEntry[] callHistoryEntries) {
            return new CallHistoryLookupResult(true, callHistoryEntries, null);
        }

        public static CallHistoryLookupResult failed(Tasks.TaskError error) {
            return new CallHistoryLookupResult(false, null, error);
        }
    }

    public static class CallHistoryEntryCreationResult extends Tasks.TaskResult<CallHistoryEntry> {
        private CallHistoryEntryCreationResult(boolean taskSucceeded, CallHistoryEntry resultOrNull, Tasks.TaskError errorOrNull) {
            super(taskSucceeded, resultOrNull, errorOrNull);
        }

        public static CallHistoryEntryCreationResult succeeded(CallHistoryEntry callHistoryEntry) {
            return new CallHistoryEntryCreationResult(true, callHistoryEntry, null);
        }

        public static CallHistoryEntryCreationResult failed(Tasks.TaskError error) {
            return new CallHistoryEntryCreationResult(false, null, error);
        }
    }

    /**
     * The job does not fit the current call history mode, or the store could not be reached.
     */
    public static class InvalidHistoryModeTaskError extends Tasks.TaskError.BaseTaskError {
        @Override
        public String getTickerText() {
            return "Call History Error - Not available";
        }

        @Override
        public String getTitle() {
            return "Call History Error";
        }

        @Override
        public String getDescription() {
            return "The call history is not available in the current call history mode.";
        }

        @Override
        public List<Tasks.TaskError.ErrorAction> getActions() {
            // Offers the user no actions.
            return Collections.emptyList();
        }
    }
    // endregion Types
}
