/*
 * Loads every row of the profiles-to-templates table into a
 * ProfilesToTemplatesDatabaseEntryCollection, using the test copy of the table in TEST mode. Each
 * entry links a profile identifier to a template id, together with a list order and a name given
 * by the user. No selection is applied, so the collection receives one entry per stored row, in
 * cursor order.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.database.Cursor;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

import java.util.Objects;

public class ProfilesToTemplatesQueryTransaction extends SettingsDatabaseQueryTransaction<ProfilesToTemplatesDatabaseEntryCollection>
{
	private static final String LOG_TAG = ProfilesToTemplatesQueryTransaction.class.getName();

	public ProfilesToTemplatesQueryTransaction()
	{
		resultCollection = new ProfilesToTemplatesDatabaseEntryCollection();
	}

	@Override
	protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
	{
		switch (operationMode)
		{
			default:
				return SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES;

			case TEST:
				return SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES_TEST;
		}
	}

	@Override
	protected void query()
	{
		Objects.requireNonNull(database);

		// Load values
		Cursor resultCursor = null;
		try
		{
			// The projection order fixes the indexes 0 to 4 read in the loop, and the null
			// selection returns all rows.
			resultCursor = database.query(table.toString(), new String[]{"_id", "ProfileId", "TemplateId", "ListOrder", "ProfileNameByUser"}, null, null, null, null, null);

			if(resultCursor != null)
			{
				// For an empty table moveToFirst returns false and the collection stays empty; the
				// log below runs only when the cursor itself is null.
				boolean hasMoreEntries = resultCursor.moveToFirst();
				while(hasMoreEntries)
				{
					int baseId = resultCursor.getInt(0);
					// The stored profile id string is turned into an identifier through
					// getOrCreate, which is called once for each row.
					ProfileUniqueIdentifier profileUniqueIdentifier = ProfileUniqueIdentifier.getOrCreate(resultCursor.getString(1));
					String templateId = resultCursor.getString(2);
					int listOrder = resultCursor.getInt(3);
					String profileNameByUser = resultCursor.getString(4);

					ProfilesToTemplatesDatabaseEntry profilesToTemplatesDatabaseEntry = new ProfilesToTemplatesDatabaseEntry(baseId, profileUniqueIdentifier, templateId, listOrder, profileNameByUser);
					resultCollection.addEntry(profilesToTemplatesDatabaseEntry);

					hasMoreEntries = resultCursor.moveToNext();
				}
			}
			else
			{
				ManagedLog.v(LOG_TAG, "query() query result was empty");
			}
		}
		finally
		{
			// Closing in finally releases the cursor even when building an entry throws.
			if(resultCursor != null)
			{
				resultCursor.close();
			}
		}
	}
}
