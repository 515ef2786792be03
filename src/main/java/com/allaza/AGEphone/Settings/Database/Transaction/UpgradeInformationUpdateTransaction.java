/*
 * Writes a set of upgrade-information key/value pairs to the normal or test table, chosen from
 * operationMode, or deletes them. The collection given to the constructor drives both paths:
 * updateValues and updateDefaults each run the same per-entry upsert, while delete removes rows by
 * key or clears the whole table when the collection is empty. Each database step requires database
 * to be set first.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.content.ContentValues;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.Database.UpgradeInformation.UpgradeInformation;
import com.allaza.AGEphone.Settings.Database.UpgradeInformation.UpgradeInformationCollection;

import java.util.Objects;

public class UpgradeInformationUpdateTransaction extends SettingsDatabaseUpdateTransaction
{
    private static final String LOG_TAG = UpgradeInformationUpdateTransaction.class.getCanonicalName();
    private final UpgradeInformationCollection upgradeInformationToUpdate;

    public UpgradeInformationUpdateTransaction(final UpdateType updateType, final UpgradeInformationCollection upgradeInformationToUpdate)
    {
        super(updateType);
        this.upgradeInformationToUpdate = upgradeInformationToUpdate;
    }


    @Override
    protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
    {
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
    protected void updateValues()
    {
        // Values and defaults are stored the same way, so both overrides share update.
        update();
    }

    @Override
    protected void updateDefaults()
    {
        update();
    }

    private void update()
    {
        for (UpgradeInformation upgradeInformation : upgradeInformationToUpdate)
        {
            updateUpgradeInformationValue(upgradeInformation);
        }
    }

    @Override
    protected void delete()
    {
        Objects.requireNonNull(database);

        // With keys "A" and "B" in the collection, two deletes run, each removing every row whose
        // Key matches; an empty collection instead removes all rows and logs how many went.
        if (upgradeInformationToUpdate.size() > 0)
        {
            // Delete the listed entries
            for (UpgradeInformation upgradeInformation : upgradeInformationToUpdate)
            {
                // Delete entry
                String whereClause
                        = "Key" + "=?";
                String[] whereArgs = new String[]{
                        upgradeInformation.getKey()
                };

                database.delete(table.toString(), whereClause, whereArgs);
            }
        }
        else
        {
            // Delete all entries

            int deletedCount = database.delete(table.toString(), null, null);

            ManagedLog.v(LOG_TAG, "delete() Deleted " + deletedCount + " entries from table " + table.toString());
        }
    }

    @Override
    protected String getTargetColumn()
    {
        return "";
    }

    protected void updateUpgradeInformationValue(final UpgradeInformation upgradeInformation)
    {
        Objects.requireNonNull(database);

        // Try updating existing entry
        ContentValues values = new ContentValues();
        values.put("Key", upgradeInformation.getKey());
        values.put("Value", upgradeInformation.getValue());

        // The match needs both Key and Value, so only a row already holding this exact pair is
        // rewritten; a new value for an existing key matches nothing and leads to an insert,
        // leaving the older row in place.
        String whereClause
                = "Key" + "=? AND "
                + "Value" + "=?";
        String[] whereArgs = new String[]{
                upgradeInformation.getKey(),
                upgradeInformation.getValue()
        };

        int updateCount = database.update(table.toString(), values, whereClause, whereArgs);

        // insertOrThrow raises an SQLException if the insert fails rather than returning -1.
        if (updateCount <= 0)
        {
            // No entry updated. Create new entry
            database.insertOrThrow(table.toString(), null, values);
        }
    }
}
