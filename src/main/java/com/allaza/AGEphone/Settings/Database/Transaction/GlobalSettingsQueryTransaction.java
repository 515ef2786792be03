/*
 * Reads every row of the global settings table, or of its test variant, into a
 * GlobalSettingsDatabaseEntryCollection. The constructor creates the empty result collection.
 * query() uses the base transaction's database and table fields, which must be set before it runs,
 * and adds one entry per row. The cursor is closed whether or not reading succeeds.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.database.Cursor;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;

import java.util.Objects;

public class GlobalSettingsQueryTransaction extends SettingsDatabaseQueryTransaction<GlobalSettingsDatabaseEntryCollection>
{
   private static final String LOG_TAG = GlobalSettingsQueryTransaction.class.getCanonicalName();

   public GlobalSettingsQueryTransaction()
   {
      resultCollection = new GlobalSettingsDatabaseEntryCollection();
   }

   @Override
   protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
   {
      // TEST mode selects the test table, and every other mode selects the normal one.
      switch (operationMode)
      {
         case TEST:
            return SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS_TEST;

         default:
            return SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS;
      }
   }

   @Override
   protected void query()
   {
      Objects.requireNonNull(database);

      // The order of this array fixes the indexes 0 to 3 read from the cursor below; the two must
      // change together.
      String[] columns = new String[]{"_id", "Path", "Value", "DefaultValue"};
      // With every argument null, the query has no filter, grouping or ordering, so it returns the
      // whole table in no set order.
      String selection = null;
      String[] selectionArgs = null;
      String groupBy = null;
      String having = null;
      String orderBy = null;

      Cursor cursor = null;

      try
      {
         cursor = database.query(table.toString(), columns, selection, selectionArgs, groupBy, having, orderBy);
         if (cursor != null)
         {
            // moveToFirst returns false for an empty result, so the loop is skipped. The log below
            // only runs when the cursor itself is null.
            boolean moreItems = cursor.moveToFirst();
            while (moreItems)
            {
               int id = cursor.getInt(0);
               String path = cursor.getString(1);
               String value = cursor.getString(2);
               String defaultValue = cursor.getString(3);
               GlobalSettingsDatabaseEntry entry = new GlobalSettingsDatabaseEntry(id, path, value, defaultValue);
               // An exception from building or adding an entry propagates, and the finally block
               // still closes the cursor.
               resultCollection.addEntry(entry);
               moreItems = cursor.moveToNext();
            }
         }
         else
         {
            ManagedLog.v(LOG_TAG, "queryGlobalSettingsValuesOrDefaults() query result was empty");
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
