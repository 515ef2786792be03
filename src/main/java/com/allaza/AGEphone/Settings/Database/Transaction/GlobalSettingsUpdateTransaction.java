/*
 * Writes global setting values or defaults to the global settings table, or to its test variant,
 * or deletes rows from it. The three constructors fix the update type: the values constructor
 * takes any type except UPDATE_DEFAULTS, the defaults constructor always uses UPDATE_DEFAULTS, and
 * the bare constructor only allows DELETE. Each constructor leaves its unused collection empty
 * rather than null. updateValues, updateDefaults and delete override the base transaction and use
 * its database, table and updateType fields. Every value or default is written as an update
 * matched by path, and an insert is made only when no row matched.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.content.ContentValues;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValue;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings;

import java.util.Objects;

public class GlobalSettingsUpdateTransaction extends SettingsDatabaseUpdateTransaction
{
   private static final String LOG_TAG = GlobalSettingsUpdateTransaction.class.getCanonicalName();
   private final GlobalSettings.GlobalSettingsValueCollection globalSettingsToUpdate;
   private final GlobalDefaultValueCollection globalDefaultsToUpdate;

   /**
    * DELETE is accepted here too. delete() then removes the listed paths, or clears the table if
    * the collection is empty or null.
    */
   public GlobalSettingsUpdateTransaction(UpdateType updateType, GlobalSettings.GlobalSettingsValueCollection globalSettingsToUpdate)
   {
      super(updateType);

      if (updateType == UpdateType.UPDATE_DEFAULTS)
      {
         throw new RuntimeException("This update type is invalid for this transaction constructor");
      }

      if (globalSettingsToUpdate == null)
      {
         // A null collection becomes an empty one, which makes updateValues do nothing and makes
         // delete() clear the whole table.
         this.globalSettingsToUpdate = new GlobalSettings.GlobalSettingsValueCollection();
      }
      else
      {
         this.globalSettingsToUpdate = globalSettingsToUpdate;
      }

      this.globalDefaultsToUpdate = new GlobalDefaultValueCollection();
   }

   public GlobalSettingsUpdateTransaction(GlobalDefaultValueCollection globalDefaultsToUpdate)
   {
      super(UpdateType.UPDATE_DEFAULTS);

      if (globalDefaultsToUpdate == null)
      {
         this.globalDefaultsToUpdate = new GlobalDefaultValueCollection();
      }
      else
      {
         this.globalDefaultsToUpdate = globalDefaultsToUpdate;
      }

      this.globalSettingsToUpdate = new GlobalSettings.GlobalSettingsValueCollection();
   }

   public GlobalSettingsUpdateTransaction(UpdateType updateType)
   {
      // Only DELETE is allowed with no collection, and delete() then clears the table.
      super(updateType);

      if (updateType != UpdateType.DELETE)
      {
         throw new RuntimeException("This update type is invalid for this transaction constructor");
      }

      this.globalSettingsToUpdate = new GlobalSettings.GlobalSettingsValueCollection();
      this.globalDefaultsToUpdate = new GlobalDefaultValueCollection();
   }

   @Override
   protected String getTargetColumn()
   {
      return "";
   }

   @Override
   protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
   {
      switch (operationMode)
      {
         case TEST:
            return SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS_TEST;

         default:
            return SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS;
      }
   }

   @Override
   protected void updateValues()
   {
      // Each value is written on its own, in the collection's iteration order.
      for (GlobalSettings.GlobalSettingsValue itGlobalSettingsValue : globalSettingsToUpdate)
      {
         updateGlobalSettingsValue(itGlobalSettingsValue);
      }
   }

   @Override
   protected void updateDefaults()
   {
      for (GlobalDefaultValue itGlobalSettingsValue : globalDefaultsToUpdate)
      {
         updateGlobalSettingsDefault(itGlobalSettingsValue);
      }
   }

   @Override
   protected void delete()
   {
      Objects.requireNonNull(database);

      // remove selected entries
      if (globalSettingsToUpdate.size() > 0)
      {
         for (GlobalSettings.GlobalSettingsValue settingToDelete : globalSettingsToUpdate)
         {
            String whereClause = "Path=?";
            // Rows are matched by their exact path string. A path with no row deletes nothing and
            // is not reported.
            String[] whereArgs = new String[]{settingToDelete.getPath().getPathAsString()};
            database.delete(table.toString(), whereClause, whereArgs);
         }
      }
      // clear table
      else
      {
         String whereClause = null;
         String[] whereArgs = null;
         // A null where clause deletes every row, and the returned count is only logged.
         int count = database.delete(table.toString(), whereClause, whereArgs);
         ManagedLog.v(LOG_TAG, "delete() Deleted " + count + " entries from table " + table.toString());
      }
   }

   protected void updateGlobalSettingsValue(GlobalSettings.GlobalSettingsValue globalSettingsValue)
   {
      Objects.requireNonNull(database);

      ContentValues cv = new ContentValues();
      cv.put("Path", globalSettingsValue.getPath().getPathAsString());
      // Only Path and Value are set, so an existing row keeps its DefaultValue.
      cv.put("Value", globalSettingsValue.getValue());

      // check if value already exists
      int rowCount = database.update(table.toString(), cv, "Path=?", new String[]{globalSettingsValue.getPath().getPathAsString()});

      // otherwise add it
      if (rowCount <= 0)
      {
         // this row must be new, thus add the default value to it
         cv.put("DefaultValue", globalSettingsValue.getValue());

         // Example: value "5" for a path with no row makes the update return 0, so the row is
         // inserted with Value 5 and DefaultValue 5. insertOrThrow throws SQLException if the
         // insert fails.
         database.insertOrThrow(table.toString(), null, cv);
      }
   }

   protected void updateGlobalSettingsDefault(GlobalDefaultValue globalSettingsValue)
   {
      Objects.requireNonNull(database);

      ContentValues cv = new ContentValues();
      cv.put("Path", globalSettingsValue.getPath().getPathAsString());
      // Only Path and DefaultValue are set, so an existing row keeps its current Value.
      cv.put("DefaultValue", globalSettingsValue.getDefaultValue());

      // check if value already exists
      int rowCount = database.update(table.toString(), cv, "Path=?", new String[]{globalSettingsValue.getPath().getPathAsString()});

      // otherwise add it
      if (rowCount <= 0)
      {
         // this row must be new, thus also set its value when updating defaults
         if (updateType == UpdateType.UPDATE_DEFAULTS)
         {
            // Example: under UPDATE_DEFAULTS, default "on" for a new path inserts DefaultValue on
            // and Value on. Under any other type, the new row is inserted without a Value column.
            cv.put("Value", globalSettingsValue.getDefaultValue());
         }

         database.insertOrThrow(table.toString(), null, cv);
      }
   }
}
