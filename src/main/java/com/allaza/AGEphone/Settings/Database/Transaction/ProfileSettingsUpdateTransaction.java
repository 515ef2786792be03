/*
 * Writes and deletes per-profile setting rows, keyed by ProfileId and Path, in the profile
 * settings table. When the operation mode is TEST it uses the test copy of that table instead. The
 * value-collection constructor drives writes: updateValues and updateDefaults both walk that
 * collection and, for each entry, run an UPDATE on the matching row and insert a new row when none
 * matched. The other constructors force the DELETE type and choose what delete() removes: one
 * profile, a set of paths across all profiles, or the whole table. delete() checks its targets in
 * the order values, profile id, paths, and if none is set it clears every row.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.content.ContentValues;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;

import java.util.Objects;

public class ProfileSettingsUpdateTransaction extends SettingsDatabaseUpdateTransaction
{
	private static final String LOG_TAG = ProfileSettingsUpdateTransaction.class.getName();

	private final ProfileSettings.ProfileSettingsValueCollection profileValuesToUpdate;
	private final Iterable<IndexedPath> profileSettingsToDelete;
	private final ProfileUniqueIdentifier profileToDelete;

	public ProfileSettingsUpdateTransaction(UpdateType updateType, ProfileSettings.ProfileSettingsValueCollection profileValuesToUpdate, boolean throwExceptionInsteadOfInsertingIfUpdateFails)
	{
		super(updateType);

		// Only UPDATE_DEFAULTS is rejected here, so DELETE is accepted; with DELETE, delete()
		// removes each listed ProfileId/Path pair.
		if(updateType == UpdateType.UPDATE_DEFAULTS)
		{
			throw new RuntimeException("Update defaults update type is invalid for profile transactions");
		}

		// A null collection becomes an empty one so update() and delete() can iterate it without
		// null checks; when it is empty, update() writes nothing.
		if(profileValuesToUpdate == null)
		{
			profileValuesToUpdate = new ProfileSettings.ProfileSettingsValueCollection();
		}

		this.profileValuesToUpdate = profileValuesToUpdate;

		// The sentinel marks "no single profile to delete"; delete() compares against it by
		// reference.
		profileToDelete = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
		profileSettingsToDelete = null;
	}

	public ProfileSettingsUpdateTransaction(UpdateType updateType, ProfileUniqueIdentifier profileUniqueIdentifierToDelete)
	{
		// The superclass always receives DELETE; the argument is only checked afterwards, so a
		// wrong type throws after the superclass has been constructed.
		super(UpdateType.DELETE);
		Objects.requireNonNull(profileUniqueIdentifierToDelete);

		if(updateType != UpdateType.DELETE)
		{
			throw new RuntimeException("This update type is invalid for this transaction constructor");
		}

		// Allowing the sentinel would make delete() skip the single-profile branch and, with no
		// paths set, fall through to clearing the whole table.
		if(profileUniqueIdentifierToDelete == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
		{
			throw new RuntimeException("Cannot use INVALID_PROFILE_UNIQUE_ID when trying to delete a specific profile");
		}

		profileValuesToUpdate = new ProfileSettings.ProfileSettingsValueCollection();
		profileToDelete = profileUniqueIdentifierToDelete;
		profileSettingsToDelete = null;
	}

	public ProfileSettingsUpdateTransaction(UpdateType updateType)
	{
		super(UpdateType.DELETE);

		if(updateType != UpdateType.DELETE)
		{
			throw new RuntimeException("This update type is invalid for this transaction constructor");
		}

		// With no values, no profile and no paths set, delete() clears the entire table.
		profileValuesToUpdate = new ProfileSettings.ProfileSettingsValueCollection();
		profileToDelete = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
		profileSettingsToDelete = null;
	}

	/**
	 * Paths are matched without a ProfileId, so each path is removed from every profile; a null
	 * iterable falls through to deleting every row.
	 */
	public ProfileSettingsUpdateTransaction(UpdateType updateType, Iterable<IndexedPath> profileSettingsToDelete)
	{
		super(UpdateType.DELETE);

		if(updateType != UpdateType.DELETE)
		{
			throw new RuntimeException("This update type is invalid for this transaction constructor");
		}

		profileValuesToUpdate = new ProfileSettings.ProfileSettingsValueCollection();
		profileToDelete = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
		this.profileSettingsToDelete = profileSettingsToDelete;
	}

	@Override
	protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
	{
		// Any mode other than TEST maps to the production table.
		switch (operationMode)
		{
			default:
				return SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS;

			case TEST:
				return SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS_TEST;
		}
	}

	@Override
	protected void updateValues()
	{
		update();
	}

	@Override
	protected void updateDefaults()
	{
		update();
	}

	private void update()
	{
		for(ProfileSettings.ProfileSettingsValue profileSettingsValue : profileValuesToUpdate)
		{
			updateProfileSettingsValue(profileSettingsValue);
		}
	}

	@Override
	protected void delete()
	{
		Objects.requireNonNull(database);

		// The order of checks matters: a non-empty value collection wins even if other targets
		// were set, and only the exact ProfileId/Path rows are removed.
		if(profileValuesToUpdate.size() > 0)
		{
			for(ProfileSettings.ProfileSettingsValue profileSettingsValue : profileValuesToUpdate)
			{
				database.delete(table.toString(), "ProfileId=? AND Path=?", new String[]{profileSettingsValue.getProfileUniqueId().toString(), profileSettingsValue.getPath().getPathAsString()});
			}
		}
		else if(profileToDelete != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
		{
			database.delete(table.toString(), "ProfileId=?", new String[]{profileToDelete.toString()});
		}
		else if(profileSettingsToDelete != null)
		{
			for(IndexedPath indexedPath : profileSettingsToDelete)
			{
				database.delete(table.toString(), "Path=?", new String[]{indexedPath.getPathAsString()});
			}
		}
		else
		{
			// A null where clause deletes all rows, and the returned count is logged.
			int deleteCount = database.delete(table.toString(), null, null);
			ManagedLog.v(LOG_TAG, "delete() Deleted " + deleteCount + " entries from table " + table.toString());
		}
	}

	/**
	 * Upsert for one entry: try UPDATE on the ProfileId/Path row, and insert only when no row
	 * matched. For example, if profile P already has path a/b, update returns 1 and nothing else
	 * happens; if not, it returns 0 and a new row holding ProfileId, Path and the target column is
	 * inserted.
	 */
	protected void updateProfileSettingsValue(ProfileSettings.ProfileSettingsValue profileSettingsValue)
	{
		Objects.requireNonNull(database);

		ContentValues contentValues = new ContentValues();
		contentValues.put("ProfileId", profileSettingsValue.getProfileUniqueId().toString());
		contentValues.put("Path", profileSettingsValue.getPath().getPathAsString());
		contentValues.put(targetValueColumn, profileSettingsValue.getValue());

		// The same ContentValues serve both statements, so the UPDATE rewrites ProfileId and Path
		// with their current values alongside the target column.
		int updatedRows = database.update(table.toString(), contentValues, "ProfileId=? AND Path=?", new String[]{profileSettingsValue.getProfileUniqueId().toString(), profileSettingsValue.getPath().getPathAsString()});

		if(updatedRows <= 0)
		{
			// For UPDATE_DEFAULTS the Value column is also filled before the insert, so the new
			// row has a value in Value as well as in the target column.
			if(updateType == UpdateType.UPDATE_DEFAULTS)
			{
				contentValues.put("Value", profileSettingsValue.getValue());
			}

			// insertOrThrow raises an SQLException when the insert fails instead of returning -1.
			database.insertOrThrow(table.toString(), null, contentValues);
		}
	}

	@Override
	protected String getTargetColumn()
	{
		return "Value";
	}
}
