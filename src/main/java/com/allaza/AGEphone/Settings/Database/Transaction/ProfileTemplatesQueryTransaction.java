/*
 * Reads template setting rows (_id, TemplateId, Path, Value) from the profile templates table into
 * a ProfileTemplatesDatabaseEntryCollection, using the test copy of the table in TEST mode. An
 * empty template id, including a null passed to the constructor, loads the rows of every template;
 * any other id loads only that template's rows. query() fills the resultCollection created in the
 * constructor with one entry per cursor row and closes the cursor afterwards.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.database.Cursor;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileTemplatesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;

import java.util.Objects;

public class ProfileTemplatesQueryTransaction extends SettingsDatabaseQueryTransaction<ProfileTemplatesDatabaseEntryCollection>
{
	private static final String LOG_TAG = ProfileTemplatesQueryTransaction.class.getName();

	private final String templateId;

	public ProfileTemplatesQueryTransaction()
	{
		resultCollection = new ProfileTemplatesDatabaseEntryCollection();
		templateId = "";
	}

	public ProfileTemplatesQueryTransaction(String templateId)
	{
		resultCollection = new ProfileTemplatesDatabaseEntryCollection();

		// Null is normalised to "" so that query() can call length() and treat the value as "all
		// templates".
		if(templateId == null)
		{
			templateId = "";
		}

		this.templateId = templateId;
	}

	@Override
	protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
	{
		switch (operationMode)
		{
			default:
				return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES;

			case TEST:
				return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES_TEST;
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
			String selection = null;
			String[] selectionArgs = null;

			// The selection stays null for an empty id, which leaves the query without a WHERE
			// clause.
			if(templateId.length() > 0)
			{
				selection = "TemplateId=?";
				selectionArgs = new String[]{templateId};
			}

			// The order of this projection fixes the column indexes 0 to 3 read below.
			resultCursor = database.query(table.toString(), new String[]{"_id", "TemplateId", "Path", "Value"}, selection, selectionArgs, null, null, null);

			if(resultCursor != null)
			{
				// moveToFirst returns false for an empty cursor, so no entry is added; the log
				// below covers only a null cursor.
				boolean hasMoreEntries = resultCursor.moveToFirst();
				while(hasMoreEntries)
				{
					int baseId = resultCursor.getInt(0);
					// This local shadows the field and holds each row's own template id, which
					// varies from row to row when the query is unfiltered.
					String templateId = resultCursor.getString(1);
					String path = resultCursor.getString(2);
					String value = resultCursor.getString(3);

					ProfileTemplatesDatabaseEntry profileTemplatesDatabaseEntry = new ProfileTemplatesDatabaseEntry(baseId, templateId, path, value);
					resultCollection.addEntry(profileTemplatesDatabaseEntry);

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
			// Runs even when reading a row or adding an entry throws, so the cursor is always
			// released.
			if(resultCursor != null)
			{
				resultCursor.close();
			}
		}
	}
}
