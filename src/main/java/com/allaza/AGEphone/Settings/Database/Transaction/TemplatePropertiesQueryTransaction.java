/*
 * Reads rows of the template properties table into TemplatePropertiesDatabaseEntry objects, either
 * all rows or only those with one TemplateId. An empty templateId, which both constructors use for
 * a missing or null argument, means no filter. TEST mode is not supported: getDatabaseTable throws
 * for it. Since that method runs whenever setOperationMode is called, adding this transaction to a
 * TEST-mode collection throws at that point.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.database.Cursor;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.TemplatePropertiesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplatePropertiesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;

import java.util.Objects;

public class TemplatePropertiesQueryTransaction
  extends SettingsDatabaseQueryTransaction<TemplatePropertiesDatabaseEntryCollection>
{
  private static final String LOG_TAG = "TemplatePropertiesQueryTransaction";
  private final String templateId;
  
  public TemplatePropertiesQueryTransaction()
  {
    this.resultCollection = new TemplatePropertiesDatabaseEntryCollection();
    this.templateId = "";
  }
  
  public TemplatePropertiesQueryTransaction(String templateId)
  {
    this.resultCollection = new TemplatePropertiesDatabaseEntryCollection();
    // A null id becomes an empty string so query can test length without a null check, and it then
    // reads all templates.
    if (templateId == null)
    {
      this.templateId = "";
      return;
    }
    this.templateId = templateId;
  }
  
  protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
  {
    switch (this.operationMode)
    {
    case TEST: 
      throw new RuntimeException();
    default: 
      return SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES;
    }
  }
  
  protected void query()
  {
    Objects.requireNonNull(this.database);
    String selection = null;
    String[] selectionArgs = null;
    // With no id, selection and its arguments stay null and the query returns the whole table.
    if (this.templateId.length() > 0)
    {
      selectionArgs = new String[] { this.templateId };
      selection = "TemplateId=?";
    }
    Cursor cursor = null;
    try
    {
      // The column order here fixes the indexes read below, from 0 for _id through 9 for
      // CanGetInstantiatedByUser.
      cursor = this.database.query(this.table.toString(), new String[] { "_id", "TemplateId", "TemplateType", "OrderOfPriority", "AvailableCountries", "HighlightedCountries", "TemplateIconResourceName", "TemplateNameResourceName", "ProfileDefaultNameResourceName", "CanGetInstantiatedByUser" }, selection, selectionArgs, null, null, null);
      if (cursor != null)
      {
        for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext())
        {
          // The flag column is read as an integer and only 1 counts as true, so 0 or any other
          // value gives false.
          TemplatePropertiesDatabaseEntry templatePropertiesDatabaseEntry = new TemplatePropertiesDatabaseEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getFloat(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), 1 == cursor.getInt(9));
          this.resultCollection.addEntry(templatePropertiesDatabaseEntry);
        }
      }
      else
      {
        ManagedLog.v("TemplatePropertiesQueryTransaction", "query() query result was empty");
      }
    }
    finally
    {
      // Closing in finally releases the cursor even when building an entry throws.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
