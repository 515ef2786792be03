/*
 * Reads template settings rows (TemplateId, Path, Value) from the profile templates table, or its
 * test variant, into TemplateSettingsDatabaseEntry objects. It reads either all rows or only those
 * of one template. Unlike the template properties query, a null templateId means no filter, and
 * the one-argument constructor rejects null outright. Any failure while querying or reading is
 * rethrown as a RuntimeException, and the cursor is closed in every case.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.database.Cursor;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;

import java.util.Objects;

public class TemplateSettingsQueryTransaction
  extends SettingsDatabaseQueryTransaction<TemplateSettingsDatabaseEntryCollection>
{
  private static final String LOG_TAG = ProfileSettingsQueryTransaction.class.getName();
  private final String templateId;
  
  public TemplateSettingsQueryTransaction()
  {
    this.resultCollection = new TemplateSettingsDatabaseEntryCollection();
    // Null here means query applies no filter and returns every template's settings.
    this.templateId = null;
  }
  
  public TemplateSettingsQueryTransaction(String templateId)
  {
    this.resultCollection = new TemplateSettingsDatabaseEntryCollection();
    // Fails at construction, because a null here would silently turn the query into one for all
    // templates.
    Objects.requireNonNull(templateId);
    this.templateId = templateId;
  }
  
  protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
  {
    switch (this.operationMode)
    {
    case TEST: 
      return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES_TEST;
    default: 
      return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES;
    }
  }
  
  protected void query()
  {
    Objects.requireNonNull(this.database);
    String selection = null;
    String[] selectionArgs = null;
    // Only a non-null id adds the filter; otherwise selection and its arguments stay null.
    if (this.templateId != null)
    {
      selectionArgs = new String[] { this.templateId };
      selection = "TemplateId=?";
    }
    Cursor cursor = null;
    try
    {
      // The column order fixes the indexes used below: 0 _id, 1 TemplateId, 2 Path, 3 Value.
      cursor = this.database.query(this.table.toString(), new String[] { "_id", "TemplateId", "Path", "Value" }, selection, selectionArgs, null, null, null);
      if (cursor != null)
      {
        boolean hasRow = cursor.moveToFirst();
        while (hasRow)
        {
          TemplateSettingsDatabaseEntry templateSettingsDatabaseEntry = new TemplateSettingsDatabaseEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
          this.resultCollection.addEntry(templateSettingsDatabaseEntry);
          hasRow = cursor.moveToNext();
        }
      }
      else
      {
        ManagedLog.v(LOG_TAG, "query() query result was empty");
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("query() failed to read template settings", exception);
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
