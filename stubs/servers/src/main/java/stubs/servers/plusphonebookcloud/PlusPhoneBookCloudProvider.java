/*
 * Stand-in for the content provider of the +PhoneBook Cloud app (package com.allaza.plusphonebookcloud,
 * authority com.allaza.plusphonebookcloud.provider), which the app's +PhoneBook Cloud contact source and
 * call history use; the real app cannot be had. Tests register it under that authority. It holds an
 * address book and a call history and answers:
 *   query  contacts/number/<number>, contacts/<id>       (contact* columns)
 *   insert call_history                                   (callData* columns -> .../call_history/<id>)
 *   query  call_history?sortType=&offset=&limit=&direction= (callHistoryEntry* columns)
 *   delete call_history, call_history/<id>
 * Changes of the call history are announced on .../call_history.
 */
package stubs.servers.plusphonebookcloud;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PlusPhoneBookCloudProvider extends ContentProvider {
    public static final String AUTHORITY = "com.allaza.plusphonebookcloud.provider";
    public static final Uri CALL_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/call_history");

    private static final String[] CONTACT_COLUMNS = {
            "contactIdentifier", "contactFirstName", "contactLastName", "contactPhoneticFirstName", "contactPhoneticLastName",
            "contactJobTitle", "contactOrganization", "contactDepartment", "contactGroupName",
            "contactAddressStreet", "contactAddressStreetSuffix", "contactAddressCity", "contactAddressState",
            "contactAddressZipCode", "contactAddressCountry", "contactPhoneNumberCount", "contactEmailCount"};
    private static final String[] CALL_HISTORY_COLUMNS = {
            "callHistoryEntryIdentifier", "callHistoryEntryIsMissed", "callHistoryEntryCallDirection",
            "callHistoryEntryCallStartedTimestamp", "callHistoryEntryConnectDuration", "callHistoryEntryAssociatedContactId",
            "callHistoryEntryRemoteHistoryScreenInfo", "callHistoryEntryNumberToDialFromHistory"};

    private final List<Contact> contacts = new ArrayList<>();
    private final List<Object[]> callHistory = new ArrayList<>();
    private long nextId = 1;

    private static final class Contact {
        final String id;
        final String firstName;
        final String lastName;
        final String organization;
        final List<String> phoneNumbers;
        final List<String> emails;

        Contact(String id, String firstName, String lastName, String organization, List<String> phoneNumbers, List<String> emails) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.organization = organization;
            this.phoneNumbers = phoneNumbers;
            this.emails = emails;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns the identifier of the new contact.
     */
    public synchronized String addContact(String firstName, String lastName, String organization, List<String> phoneNumbers, List<String> emails) {
        String id = String.valueOf(nextId++);
        contacts.add(new Contact(id, firstName, lastName, organization, phoneNumbers, emails));
        return id;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2 && segments.get(0).equals("contacts")) {
            Contact contact = segments.size() == 3 && segments.get(1).equals("number")
                    ? contactByNumber(segments.get(2))
                    : contacts.stream().filter(each -> each.id.equals(segments.get(1))).findFirst().orElse(null);
            return contactCursor(contact);
        }
        if (segments.size() == 1 && segments.get(0).equals("call_history")) {
            return callHistoryCursor(uri);
        }
        return null;
    }

    private Contact contactByNumber(String number) {
        String wanted = digitsOf(number);
        for (Contact contact : contacts) {
            for (String phoneNumber : contact.phoneNumbers) {
                if (!wanted.isEmpty() && digitsOf(phoneNumber).equals(wanted)) {
                    return contact;
                }
            }
        }
        return null;
    }

    private static String digitsOf(String number) {
        return number == null ? "" : number.replaceAll("[^0-9+*#]", "");
    }

    private static Cursor contactCursor(Contact contact) {
        List<String> columns = new ArrayList<>(List.of(CONTACT_COLUMNS));
        if (contact == null) {
            return new MatrixCursor(columns.toArray(new String[0]));
        }
        List<Object> row = new ArrayList<>(List.of(contact.id, contact.firstName, contact.lastName, "", "", "", contact.organization, "", "",
                "", "", "", "", "", "", contact.phoneNumbers.size(), contact.emails.size()));
        for (int i = 0; i < contact.phoneNumbers.size(); i++) {
            columns.add("contactPhoneNumber" + i + "Number");
            row.add(contact.phoneNumbers.get(i));
        }
        for (int i = 0; i < contact.emails.size(); i++) {
            columns.add("contactEmail" + i);
            row.add(contact.emails.get(i));
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        cursor.addRow(row);
        return cursor;
    }

    private Cursor callHistoryCursor(Uri uri) {
        String direction = uri.getQueryParameter("direction");
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : callHistory) {
            if (direction == null || direction.equals(row[2])) {
                rows.add(row);
            }
        }
        Comparator<Object[]> byStart = Comparator.comparingLong(row -> (Long) row[3]);
        rows.sort("DATE_ASC".equals(uri.getQueryParameter("sortType")) ? byStart : byStart.reversed());

        int offset = uri.getQueryParameter("offset") != null ? Integer.parseInt(uri.getQueryParameter("offset")) : 0;
        int limit = uri.getQueryParameter("limit") != null ? Integer.parseInt(uri.getQueryParameter("limit")) : rows.size();
        MatrixCursor cursor = new MatrixCursor(CALL_HISTORY_COLUMNS);
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
            cursor.addRow(rows.get(i));
        }
        cursor.setNotificationUri(getContext().getContentResolver(), CALL_HISTORY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!uri.getPath().equals("/call_history")) {
            return null;
        }
        Uri entryUri;
        synchronized (this) {
            long id = nextId++;
            boolean didConnect = Boolean.TRUE.equals(values.getAsBoolean("callDataDidConnect"));
            String number = firstNonEmpty(values.getAsString("callDataRemoteUserInfo_dialedNumber"),
                    values.getAsString("callDataRemoteUserInfo_filteredRemoteUserIdForLookup"));
            Contact contact = contactByNumber(number);
            String screenInfo = contact != null
                    ? (contact.firstName + " " + contact.lastName).trim()
                    : firstNonEmpty(values.getAsString("callDataRemoteUserInfo_dialedName"),
                    values.getAsString("callDataRemoteUserInfo_filteredRemoteUserIdForScreen"), number);

            callHistory.add(new Object[]{
                    String.valueOf(id),
                    Boolean.TRUE.equals(values.getAsBoolean("callDataIsMissedCall")) ? 1 : 0,
                    values.getAsString("callDataCallDirection"),
                    values.getAsLong("callDataCallStartedTimestamp"),
                    didConnect ? values.getAsLong("callDataConnectDuration") : -1L,
                    contact != null ? contact.id : null,
                    screenInfo,
                    number});
            entryUri = ContentUris.withAppendedId(CALL_HISTORY_URI, id);
        }
        getContext().getContentResolver().notifyChange(CALL_HISTORY_URI, null);
        return entryUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !segments.get(0).equals("call_history")) {
            return 0;
        }
        int deleted;
        synchronized (this) {
            int before = callHistory.size();
            if (segments.size() == 2) {
                callHistory.removeIf(row -> row[0].equals(segments.get(1)));
            } else {
                callHistory.clear();
            }
            deleted = before - callHistory.size();
        }
        getContext().getContentResolver().notifyChange(CALL_HISTORY_URI, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
