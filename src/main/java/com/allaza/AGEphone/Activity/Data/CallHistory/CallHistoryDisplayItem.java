/*
 * Wraps a call history entry for display. It copies recording data when the entry provides it and
 * otherwise uses zero, false and empty values. It takes the entry's cached contact-related data in
 * the constructor. Direction, date, connect duration, missed state and the number to dial are read
 * from the entry on each call. ContactRelatedCallHistoryData defers the contact lookup and the
 * screen text until either one is first asked for; its two subclasses build them from a bare
 * number or from the full remote user info. toString() shows a placeholder rather than starting
 * that work.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.PhoneAppliContactSource;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.AGEphone.Helper.CallInfoUtils;
import com.allaza.AGEphone.Helper.DateAndTimeUtils;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.Date;

public class CallHistoryDisplayItem {
    private static final String LOG_TAG = "CallHistoryDisplayItem";

    private CallHistoryAccessor.CallHistoryEntry callHistoryEntry;
    private Long recordingDuration = 0L;
    private boolean userDidListenToRecording = false;
    private boolean hasRecordingFile = false;
    private String recordingFile = "";

    /**
     * The same object the entry caches, so data generated through either the entry or this item is
     * visible to both.
     */
    private ContactRelatedCallHistoryData contactRelatedCallHistoryData;

    private CallHistoryDisplayItem(CallHistoryAccessor.CallHistoryEntry callHistoryEntry, Long recordingDuration, boolean userDidListenToRecording, boolean hasRecordingFile, String recordingFile) {
        this.callHistoryEntry = callHistoryEntry;
        this.recordingDuration = recordingDuration;
        this.userDidListenToRecording = userDidListenToRecording;
        this.hasRecordingFile = hasRecordingFile;
        this.recordingFile = recordingFile;

        // replace null values with 0 or ""
        if (recordingDuration == null) {
            ManagedLog.w(LOG_TAG, "No valid recordingDuration. Using default.");
            this.recordingDuration = 0L;
        }

        if (this.recordingFile == null) {
            ManagedLog.w(LOG_TAG, "No valid recordingFile. Using default.");
            this.recordingFile = "";
        }

        // Must come after callHistoryEntry is assigned, since it is read from the entry.
        contactRelatedCallHistoryData = this.callHistoryEntry.getOrCreateContactRelatedCallHistoryData();
    }

    /**
     * A null entry is logged and then raises a NullPointerException, because throwing null does
     * that in Java.
     */
    public static CallHistoryDisplayItem fromHistoryEntry(CallHistoryAccessor.CallHistoryEntry callHistoryEntry) {
        if (callHistoryEntry == null) {
            ManagedLog.e(LOG_TAG, "callHistoryItem is null");

            throw null;
        }

        // Recording values are copied once here, so later changes in the entry are not reflected
        // in this item.
        if (callHistoryEntry instanceof CallHistoryDatabaseEntry.CallHistoryEntryRecordingDataProvider) {
            CallHistoryDatabaseEntry.CallHistoryEntryRecordingDataProvider recordingDataProvider = (CallHistoryDatabaseEntry.CallHistoryEntryRecordingDataProvider) callHistoryEntry;

            return new CallHistoryDisplayItem(callHistoryEntry, recordingDataProvider.getRecordingDuration(), recordingDataProvider.didUserListenToRecording(), recordingDataProvider.hasRecordingFile(), recordingDataProvider.getRecordingFile());
        } else {
            return new CallHistoryDisplayItem(callHistoryEntry, 0L, false, false, "");
        }
    }

    public CallHistoryAccessor.CallHistoryEntry getCallHistoryEntry() {
        return callHistoryEntry;
    }

    public CallDataProvider.CallDirection getDirection() {
        return callHistoryEntry.getDirection();
    }

    public PendingOperation<String> getRemoteHistoryScreenInfo() {
        // The first call runs generateData(), which starts the contact lookup.
        return contactRelatedCallHistoryData.getRemoteHistoryScreenInfo();
    }

    public String getNumberToDialFromHistory() {
        return callHistoryEntry.getNumberToDialFromHistory();
    }

    public Date getDate() {
        return callHistoryEntry.getDate();
    }

    public Long getConnectDuration() {
        return callHistoryEntry.getConnectDuration();
    }

    public Long getRecordingDuration() {
        return recordingDuration;
    }

    public boolean isMissed() {
        return callHistoryEntry.isMissed();
    }

    public boolean getUserDidListenToRecording() {
        return userDidListenToRecording;
    }

    public boolean hasRecordingFile() {
        return hasRecordingFile;
    }

    public String getRecordingFile() {
        return recordingFile;
    }

    public PendingOperation<ContactData> getContactData() {
        return contactRelatedCallHistoryData.getPendingContactData();
    }

    @Override
    public String toString() {
        String date = DateAndTimeUtils.formatDateAndTime(getDate());

        Long connectDurationValue = getConnectDuration();
        // A missing connect duration, as for missed calls, is shown as "-".
        String connectDuration = connectDurationValue != null ? StringFormatter.formatDuration(connectDurationValue.longValue()) : "-";

        String direction;
        // Incoming and missed gives the missed label, incoming otherwise gives the incoming label,
        // and every other direction gives the outgoing label, so a missed outgoing call shows as
        // outgoing.
        if (getDirection() == CallDataProvider.CallDirection.INCOMING) {
            if (isMissed()) {
                direction = StringFormatter.getString(R.string.call_history_type_missed);
            } else {
                direction = StringFormatter.getString(R.string.call_history_type_incoming);
            }
        } else {
            direction = StringFormatter.getString(R.string.call_history_type_outgoing);
        }

        // Checks hasDataBeenGenerated() so that printing an item, for example in a log, never
        // starts a contact lookup. Until the data has been generated, "..." stands in for the
        // remote info, and otherwise the operation's current value is used.
        return StringFormatter.getString(R.string.call_history_display_item_format, date, direction, contactRelatedCallHistoryData.hasDataBeenGenerated() ? contactRelatedCallHistoryData.getRemoteHistoryScreenInfo().getCurrentValue() : "...", connectDuration);
    }

    /**
     * Lazily filled holder for the pending contact and the screen text. The public constructor
     * takes ready values and marks them as generated, so generateData() never runs for it. The
     * protected constructor lets subclasses fill the fields on demand.
     */
    public static class ContactRelatedCallHistoryData {
        protected PendingOperation<ContactData> pendingContactData = null;
        protected PendingOperation<String> remoteHistoryScreenInfo = null;
        private boolean hasDataBeenGenerated = false;

        protected ContactRelatedCallHistoryData() {
        }

        public ContactRelatedCallHistoryData(ContactData.PendingContactData pendingContactData, PendingOperation<String> remoteHistoryScreenInfo) {
            this.pendingContactData = pendingContactData;
            this.remoteHistoryScreenInfo = remoteHistoryScreenInfo;

            hasDataBeenGenerated = true;
        }

        public PendingOperation<ContactData> getPendingContactData() {
            // Either getter generates both fields together on the first access, and later calls
            // return the stored operations.
            if (!hasDataBeenGenerated) {
                generateData();
            }

            return pendingContactData;
        }

        public PendingOperation<String> getRemoteHistoryScreenInfo() {
            if (!hasDataBeenGenerated) {
                generateData();
            }

            return remoteHistoryScreenInfo;
        }

        public boolean hasDataBeenGenerated() {
            return hasDataBeenGenerated;
        }

        /**
         * The base class only sets the flag. Subclasses assign the fields first and call super
         * last, so the flag turns true only after both fields are set. If a subclass throws before
         * that, the flag stays false and the next access tries again.
         */
        protected void generateData() {
            // this method shall be implemented by subclasses

            hasDataBeenGenerated = true;
        }

        public static class ContactRelatedCallHistoryDataByRemoteNumber extends ContactRelatedCallHistoryData {
            private CallDataProvider.CallDirection callDirection;
            private String remoteNumber;

            public ContactRelatedCallHistoryDataByRemoteNumber(CallDataProvider.CallDirection callDirection, String remoteNumber) {
                this.callDirection = callDirection;
                this.remoteNumber = remoteNumber;
            }

            @Override
            protected void generateData() {
                // The lookup by number is passed as a supplier to
                // PhoneAppliContactSource.runContactLookupIfNotInUse(), which decides how the
                // pending contact is produced.
                pendingContactData = PhoneAppliContactSource.runContactLookupIfNotInUse(() -> new ContactData.PendingContactData(remoteNumber));
                // A RemoteUserInfo with empty parsed URIs and only the number is built, and both
                // deny flags are false, so the screen text can rest only on the number and the
                // looked-up contact.
                remoteHistoryScreenInfo = CallInfoUtils.generateRemoteHistoryScreenInfo(callDirection, new RemoteUserInfo(new ParsedSipUri(""), new ParsedSipUri(""), new ParsedSipUri(""), remoteNumber, ""), false, false, pendingContactData);

                super.generateData();
            }
        }

        public static class ContactRelatedCallHistoryDataByRemoteUserInfo extends ContactRelatedCallHistoryData {
            private CallDataProvider.CallDirection callDirection;
            private RemoteUserInfo remoteUserInfo;
            private boolean denyDisplayUserId;
            private boolean denyDisplayDomain;

            public ContactRelatedCallHistoryDataByRemoteUserInfo(CallDataProvider.CallDirection callDirection, RemoteUserInfo remoteUserInfo, boolean denyDisplayUserId, boolean denyDisplayDomain) {
                this.callDirection = callDirection;
                this.remoteUserInfo = remoteUserInfo;
                this.denyDisplayUserId = denyDisplayUserId;
                this.denyDisplayDomain = denyDisplayDomain;
            }

            @Override
            protected void generateData() {
                // The address-book lookup is run on the full remote user info instead of a bare
                // number.
                pendingContactData = PhoneAppliContactSource.runContactLookupIfNotInUse(() -> CallInfoUtils.getContactInfoFromAddressBook(remoteUserInfo));
                // The stored deny flags are passed through, so hidden user id or domain parts stay
                // hidden in the screen text.
                remoteHistoryScreenInfo = CallInfoUtils.generateRemoteHistoryScreenInfo(callDirection, remoteUserInfo, denyDisplayUserId, denyDisplayDomain, pendingContactData);

                super.generateData();
            }
        }
    }

    /**
     * Sort orders by call date: DATE_DESC puts the newest first and DATE_ASC the oldest first.
     */
    public enum SortType {
        DATE_DESC,
        DATE_ASC,
    }
}
