/*
 * Reads every row of the upgrade-information table into resultCollection, one
 * UpgradeInformationDatabaseEntry per row. getDatabaseTable picks the normal or test table from
 * operationMode, and query then reads from the inherited table and database fields. The cursor is
 * closed in a finally block even if reading a row throws.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.database.Cursor;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.UpgradeInformationDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.UpgradeInformationDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;

import java.util.Objects;

public class UpgradeInformationQueryTransaction extends SettingsDatabaseQueryTransaction<UpgradeInformationDatabaseEntryCollection>
{
    private static final String LOG_TAG = UpgradeInformationQueryTransaction.class.getCanonicalName();

    public UpgradeInformationQueryTransaction()
    {
        resultCollection = new UpgradeInformationDatabaseEntryCollection();
    }

    @Override
    protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
    {
        // A null operationMode throws NullPointerException here, as with any switch on an enum;
        // any mode other than NORMAL or TEST falls through to the normal table.
        switch (operationMode)
        {
            case NORMAL:
                return SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION;
            case TEST:
                return SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION_TEST;
        }
        return SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION;
    }

    @Override
    protected void query()
    {
        Objects.requireNonNull(database);

        Cursor cursor = null;
        try
        {
            String[] columnsToQuery = new String[]{
                    "_id",
                    "Key",
                    "Value"
            };

            // No selection, grouping or ordering is given, so every row comes back in whatever
            // order the database returns.
            cursor = database.query(table.toString(), columnsToQuery, null, null, null, null, null);

            if (cursor != null)
            {
                for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext())
                {
                    // Indexes 0, 1 and 2 follow the order of columnsToQuery, so reordering that
                    // array means changing these reads too.
                    int id = cursor.getInt(0);
                    String key = cursor.getString(1);
                    String value = cursor.getString(2);

                    UpgradeInformationDatabaseEntry entry = new UpgradeInformationDatabaseEntry(id, key, value);

                    resultCollection.addEntry(entry);
                }
            }
            else
            {
                // A cursor with zero rows never reaches this branch; the loop above simply adds
                // nothing.
                ManagedLog.v(LOG_TAG, "query() query result was empty");
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
}
