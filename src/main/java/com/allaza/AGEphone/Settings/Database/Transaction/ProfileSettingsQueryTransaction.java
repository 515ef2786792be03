/*
 * Reads profile settings rows from the profile settings table, or from its test variant, into a
 * ProfileSettingsDatabaseEntryCollection, for all profiles or for one. The no-argument constructor
 * stores INVALID_PROFILE_UNIQUE_ID as a marker that means no filter. The other constructor rejects
 * that marker and null, so a filter is applied exactly when a real id was given. query() builds
 * one entry per row and rethrows any failure wrapped in a RuntimeException after printing it. The
 * cursor is closed in every case.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.database.Cursor;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

import java.util.Objects;

public class ProfileSettingsQueryTransaction extends SettingsDatabaseQueryTransaction<ProfileSettingsDatabaseEntryCollection>
{
   private static final String LOG_TAG = ProfileSettingsQueryTransaction.class.getCanonicalName();

   public ProfileSettingsQueryTransaction()
   {
      resultCollection = new ProfileSettingsDatabaseEntryCollection();
      profileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
   }

   public ProfileSettingsQueryTransaction(ProfileUniqueIdentifier profileUniqueId)
   {
      resultCollection = new ProfileSettingsDatabaseEntryCollection();

      Objects.requireNonNull(profileUniqueId);
      // The check uses identity, so only that shared instance is rejected.
      if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
      {
         throw new RuntimeException("Cannot specifically query for an invalid profile");
      }

      this.profileUniqueId = profileUniqueId;
   }

   /**
    * Final and set in both constructors; query() reads it to decide whether to filter.
    */
   private final ProfileUniqueIdentifier profileUniqueId;

   @Override
   protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
   {
      switch (operationMode)
      {
         case TEST:
            return SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS_TEST;

         default:
            return SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS;
      }
   }

   @Override
   protected void query()
   {
      Objects.requireNonNull(database);

      // The order of this array fixes the cursor indexes 0 to 3 used below.
      String[] columns = new String[]{"_id", "ProfileId", "Path", "Value"};
      String selection = null;
      String[] selectionArgs = null;
      String groupBy = null;
      String having = null;
      String orderBy = null;

      // Same identity comparison as the constructor. The marker means every profile's rows are
      // read.
      if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
      {
         // filter for database entries which belong to the given profile
         selection = "ProfileId=?";
         // The id's toString must match the text stored in the ProfileId column, or no rows are
         // found.
         selectionArgs = new String[]{profileUniqueId.toString()};
      }

      Cursor cursor = null;
      try
      {
         cursor = database.query(table.toString(), columns, selection, selectionArgs, groupBy, having, orderBy);
         if (cursor != null)
         {
            boolean moreItems = cursor.moveToFirst();
            while (moreItems)
            {
               int id = cursor.getInt(0);
               // The profile id is rebuilt from its stored text with getOrCreate, not reused from
               // the filter.
               ProfileUniqueIdentifier profileId = ProfileUniqueIdentifier.getOrCreate(cursor.getString(1));
               String path = cursor.getString(2);
               String value = cursor.getString(3);
               ProfileSettingsDatabaseEntry entry = new ProfileSettingsDatabaseEntry(id, profileId, path, value);
               resultCollection.addEntry(entry);
               moreItems = cursor.moveToNext();
            }
         }
         else
         {
            ManagedLog.v(LOG_TAG, "query() query result was empty");
         }
      }
      catch (Exception ex)
      {
         // Any exception is printed and passed on, so a failed read is not reported as a complete
         // result.
         ex.printStackTrace();
         throw new RuntimeException("query() failed to read profile settings", ex);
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
