/*
 * Defines the two kinds of call history entry and the recording data interface. Own database
 * entries carry the full remote user info, display-denial flags and recording data. Device entries
 * carry only a remote number. Each kind builds its contact-related data on the first request,
 * caches it and returns the same object after that. CallHistoryDisplayItem checks for the
 * recording interface with instanceof, and only own entries implement it, so only they supply
 * recording data.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Helper.CallInfoUtils;
import com.allaza.AGEphone.Helper.DateAndTimeUtils;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;

import java.util.Date;
import java.util.Locale;

public class CallHistoryDatabaseEntry {
    private static final String LOG_TAG = "CallHistoryDatabaseEntry";

    /**
     * Entry from the application's own history database, which also exposes recording data through
     * CallHistoryEntryRecordingDataProvider.
     */
    public static class CallHistoryOwnDatabaseEntry implements CallHistoryAccessor.CallHistoryEntry, CallHistoryEntryRecordingDataProvider {
        private long id;
        private long idForDeviceHistory;
        private CallDataProvider.CallDirection direction;
        private RemoteUserInfo remoteUserInfo;
        private boolean denyDisplayUserId;
        private boolean denyDisplayDomain;
        private Date date;
        private Long connectDuration;
        private Long recordingDuration;
        private boolean userDidListenToRecording;
        private boolean isMissed;
        private boolean hasRecordingFile;
        private String recordingFile;

        /**
         * Null until the first getOrCreateContactRelatedCallHistoryData() call. After that the
         * same object is returned, so its contact lookup runs at most once per entry.
         */
        private CallHistoryDisplayItem.ContactRelatedCallHistoryData contactRelatedCallHistoryData = null;

        public CallHistoryOwnDatabaseEntry(long id, long idForDeviceHistory, CallDataProvider.CallDirection direction, RemoteUserInfo remoteUserInfo, boolean denyDisplayUserId, boolean denyDisplayDomain, Date date, Long connectDuration, Long recordingDuration, boolean userDidListenToRecording, boolean isMissed, boolean hasRecordingFile, String recordingFile) {
            this.id = id;
            this.idForDeviceHistory = idForDeviceHistory;
            this.direction = direction;
            this.remoteUserInfo = remoteUserInfo;
            this.denyDisplayUserId = denyDisplayUserId;
            this.denyDisplayDomain = denyDisplayDomain;
            this.date = date;
            this.connectDuration = connectDuration;
            this.recordingDuration = recordingDuration;
            this.userDidListenToRecording = userDidListenToRecording;
            this.isMissed = isMissed;
            this.hasRecordingFile = hasRecordingFile;
            this.recordingFile = recordingFile;
        }

        @Override
        public String getIdentifier() {
            // The identifier is the numeric id as a decimal string, for example 42 becomes "42".
            return String.valueOf(id);
        }

        @Override
        public CallDataProvider.CallDirection getDirection() {
            return direction;
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public Long getConnectDuration() {
            return connectDuration;
        }

        @Override
        public boolean isMissed() {
            return isMissed;
        }

        @Override
        public CallHistoryDisplayItem.ContactRelatedCallHistoryData getOrCreateContactRelatedCallHistoryData() {
            if (contactRelatedCallHistoryData == null) {
                contactRelatedCallHistoryData = new CallHistoryDisplayItem.ContactRelatedCallHistoryData.ContactRelatedCallHistoryDataByRemoteUserInfo(direction, remoteUserInfo, denyDisplayUserId, denyDisplayDomain);
            }

            return contactRelatedCallHistoryData;
        }

        @Override
        public PendingOperation<String> getRemoteHistoryScreenInfo() {
            // Builds a new screen-info operation on each call rather than using the one cached in
            // the contact-related data. It still passes that data's pending contact, so the first
            // call starts the contact lookup.
            return CallInfoUtils.generateRemoteHistoryScreenInfo(direction, remoteUserInfo, denyDisplayUserId, denyDisplayDomain, getOrCreateContactRelatedCallHistoryData().getPendingContactData());
        }

        @Override
        public String getNumberToDialFromHistory() {
            // The number to dial back is derived from the stored remote user info by
            // CallInfoUtils, not from a plain stored number.
            return CallInfoUtils.generateNumberToDialFromHistory(remoteUserInfo);
        }

        public long getId() {
            return id;
        }

        public long getIdForDeviceHistory() {
            return idForDeviceHistory;
        }

        public RemoteUserInfo getRemoteUserInfo() {
            return remoteUserInfo;
        }

        public boolean getDenyDisplayUserId() {
            return denyDisplayUserId;
        }

        public boolean getDenyDisplayDomain() {
            return denyDisplayDomain;
        }

        @Override
        public Long getRecordingDuration() {
            return recordingDuration;
        }

        @Override
        public boolean didUserListenToRecording() {
            return userDidListenToRecording;
        }

        @Override
        public boolean hasRecordingFile() {
            return hasRecordingFile;
        }

        @Override
        public String getRecordingFile() {
            return recordingFile;
        }

        @Override
        public String getDescriptionForLogOutput() {
            // Locale.US keeps the %d digits in ASCII whatever the device locale is, so log lines
            // look the same everywhere.
            return String.format(Locale.US, "Custom entry (%d, %s, %s)", id, getNumberToDialFromHistory(), DateAndTimeUtils.formatDateAndTime(date));
        }
    }

    /**
     * Entry read from the device's call log, which holds only a remote number. Contact data is
     * therefore looked up by number.
     */
    public static class CallHistoryDeviceDatabaseEntry implements CallHistoryAccessor.CallHistoryEntry {
        private long id;
        private CallDataProvider.CallDirection direction;
        private String remoteNumber;
        private Date date;
        private Long connectDuration;
        private boolean isMissed;

        private CallHistoryDisplayItem.ContactRelatedCallHistoryData contactRelatedCallHistoryData = null;

        public CallHistoryDeviceDatabaseEntry(long id, CallDataProvider.CallDirection direction, String remoteNumber, Date date, Long connectDuration, boolean isMissed) {
            this.id = id;
            this.direction = direction;
            this.remoteNumber = remoteNumber;
            this.date = date;
            this.connectDuration = connectDuration;
            this.isMissed = isMissed;

            // A call without a connect duration is treated as missed. For example, connectDuration
            // null with isMissed false becomes isMissed true and logs a warning. This applies to
            // every direction, not only to incoming calls.
            if (connectDuration == null && !isMissed()) {
                ManagedLog.w(LOG_TAG, "Replaced wrong isMissed indication for call history entry (%s)", this.remoteNumber);

                this.isMissed = true;
            }
        }

        public long getId() {
            return id;
        }

        @Override
        public String getIdentifier() {
            return String.valueOf(id);
        }

        @Override
        public CallDataProvider.CallDirection getDirection() {
            return direction;
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public Long getConnectDuration() {
            return connectDuration;
        }

        @Override
        public boolean isMissed() {
            return isMissed;
        }

        @Override
        public CallHistoryDisplayItem.ContactRelatedCallHistoryData getOrCreateContactRelatedCallHistoryData() {
            if (contactRelatedCallHistoryData == null) {
                // Created on the first call and then reused. The contact lookup itself is deferred
                // until its data is first requested.
                contactRelatedCallHistoryData = new CallHistoryDisplayItem.ContactRelatedCallHistoryData.ContactRelatedCallHistoryDataByRemoteNumber(direction, remoteNumber);
            }

            return contactRelatedCallHistoryData;
        }

        @Override
        public PendingOperation<String> getRemoteHistoryScreenInfo() {
            // Unlike own entries, this returns the screen info cached in the contact-related data,
            // so repeated calls share one operation.
            return getOrCreateContactRelatedCallHistoryData().getRemoteHistoryScreenInfo();
        }

        @Override
        public String getNumberToDialFromHistory() {
            // The stored remote number is used unchanged as the number to dial back.
            return remoteNumber;
        }

        @Override
        public String getDescriptionForLogOutput() {
            return String.format(Locale.US, "Device entry (%s, %s)", remoteNumber, DateAndTimeUtils.formatDateAndTime(date));
        }
    }

    /**
     * Recording fields of an entry. An entry that does not implement this gets duration 0, not
     * listened, no file and an empty path in CallHistoryDisplayItem.
     */
    public interface CallHistoryEntryRecordingDataProvider {
        Long getRecordingDuration();
        boolean didUserListenToRecording();
        boolean hasRecordingFile();
        String getRecordingFile();
    }
}
