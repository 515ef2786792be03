/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric does
 * not supply; tests register it under that authority. It keeps contacts, their structured names and
 * phone numbers in an in-memory SQLite database and answers the ContactsContract URIs the app's
 * Android address book source uses: contacts, contacts/<id>, contacts/lookup/<key>/<id>, data,
 * data/phones and phone_lookup/<number>, with the caller's projection, selection and sort order run as
 * SQL. Adding a contact announces a change on contacts.
 */
package stubs.servers.androidcontacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

/**
 * Contacts, names and numbers are kept in an in-memory database that goes away with the provider,
 * unlike the device's provider, which keeps them in a file. Only addContact adds rows here:
 * insert, update and delete change nothing and report no rows, where the device's provider changes
 * its data through them.
 */
public class AndroidContactsProvider extends ContentProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final String NAME_TYPE = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, starred INTEGER NOT NULL DEFAULT 0)");
        database.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, is_super_primary INTEGER NOT NULL DEFAULT 0, "
                + "data1 TEXT, data2 TEXT, data3 TEXT, data7 TEXT, data9 TEXT)");
        database.execSQL("CREATE VIEW view_data AS SELECT data.*, contacts.lookup AS lookup, contacts.display_name AS display_name, "
                + "contacts.starred AS starred FROM data JOIN contacts ON data.contact_id = contacts._id");
        database.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '" + PHONE_TYPE + "'");
        return true;
    }

    /**
     * Adds a contact with its name and numbers (the first one the default number) and returns its id.
     */
    public long addContact(String givenName, String familyName, boolean starred, List<String> phoneNumbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", (givenName + " " + familyName).trim());
        contact.put("starred", starred ? 1 : 0);
        long contactId = database.insert("contacts", null, contact);
        ContentValues lookupKey = new ContentValues();
        lookupKey.put("lookup", "lookup" + contactId);
        database.update("contacts", lookupKey, "_id = ?", new String[]{String.valueOf(contactId)});

        ContentValues name = new ContentValues();
        name.put("contact_id", contactId);
        name.put("mimetype", NAME_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
        name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
        database.insert("data", null, name);

        for (int i = 0; i < phoneNumbers.size(); i++) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", contactId);
            phone.put("mimetype", PHONE_TYPE);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumbers.get(i));
            phone.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, i == 0 ? 1 : 0);
            database.insert("data", null, phone);
        }

        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return contactId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table;
        String restriction = null;
        String[] restrictionArgs = new String[0];

        if (segments.get(0).equals("contacts")) {
            table = "contacts";
            if (segments.size() == 2) {
                restriction = "_id = ?";
                restrictionArgs = new String[]{segments.get(1)};
            } else if (segments.size() >= 3 && segments.get(1).equals("lookup")) {
                restriction = "lookup = ?";
                restrictionArgs = new String[]{segments.get(2)};
            }
        } else if (segments.get(0).equals("data")) {
            table = segments.size() == 2 && segments.get(1).equals("phones") ? "view_phones" : "view_data";
        } else if (segments.get(0).equals("phone_lookup") && segments.size() == 2) {
            // The number matches whatever separators either side writes, and the row stands for
            // the contact (its id, name and lookup key).
            table = "(SELECT contact_id AS _id, display_name, starred, lookup, data1 AS number FROM view_phones"
                    + " WHERE replace(replace(replace(data1, '-', ''), ' ', ''), '/', '') = replace(replace(replace(?, '-', ''), ' ', ''), '/', ''))";
            // Numbers match here only after '-', ' ' and '/' are dropped, so a number written with
            // parentheses or dots finds no contact. The device's provider also ignores such
            // formatting when it compares numbers.
            return database.rawQuery("SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + table,
                    new String[]{segments.get(1)});
        } else {
            return null;
        }

        String where = restriction;
        String[] args = selectionArgs == null ? restrictionArgs : concat(restrictionArgs, selectionArgs);
        if (selection != null && !selection.isEmpty()) {
            where = restriction == null ? selection : restriction + " AND (" + selection + ")";
        }
        Cursor cursor = database.query(table, projection, where, args.length == 0 ? null : args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private static String[] concat(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, where the device's provider names a MIME type for the
        // URIs it serves.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
