/*
 * Writes template definitions into the template properties table or deletes rows from it. For both
 * update types, each definition's row is updated by TemplateId, and inserted when no row matches.
 * delete has three cases: remove the listed definitions, else remove the one named template, else
 * remove every row. The TEST operation mode is rejected by getDatabaseTable, which throws.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.content.ContentValues;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;

import java.util.Iterator;
import java.util.Objects;

public class TemplatePropertiesUpdateTransaction
  extends SettingsDatabaseUpdateTransaction
{
  private static final String LOG_TAG = "TemplatePropertiesUpdateTransaction";
  /**
   * Filled only by the first constructor; the DELETE-only constructors leave it empty so delete
   * falls through to the single-id or whole-table case.
   */
  private final TemplateDefinitionCollection profileTemplatesToUpdate;
  /**
   * Id to delete when no collection is given; an empty string means the whole table.
   */
  private final String templateToDelete;
  
  public TemplatePropertiesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType updateType, TemplateDefinitionCollection profileTemplatesToUpdate)
  {
    super(updateType);
    this.profileTemplatesToUpdate = profileTemplatesToUpdate;
    this.templateToDelete = "";
  }
  
  /**
   * The base is always built as DELETE, and the given type is checked afterwards, so any other
   * type still ends in the exception below.
   */
  public TemplatePropertiesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType updateType, String templateToDelete)
  {
    super(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);
    if (updateType != SettingsDatabaseUpdateTransaction.UpdateType.DELETE) {
      throw new RuntimeException("This update type is invalid for this transaction constructor");
    }
    this.profileTemplatesToUpdate = new TemplateDefinitionCollection();
    if (templateToDelete == null)
    {
      this.templateToDelete = "";
      return;
    }
    this.templateToDelete = templateToDelete;
  }
  
  /**
   * Passes a null id, which becomes an empty string; running the result deletes every row of the
   * table.
   */
  public TemplatePropertiesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType updateType)
  {
    this(updateType, (String)null);
  }
  
  private void update()
  {
    Iterator<TemplateDefinition> iterator = this.profileTemplatesToUpdate.iterator();
    while (iterator.hasNext())
    {
      TemplateDefinition templateDefinition = iterator.next();
      // Checked inside the loop, so an empty collection returns without needing a database.
      Objects.requireNonNull(this.database);
      ContentValues contentValues = new ContentValues();
      contentValues.put("TemplateId", templateDefinition.getTemplateId());
      contentValues.put("TemplateType", templateDefinition.getTemplateType());
      contentValues.put("OrderOfPriority", Float.valueOf(templateDefinition.getOrderOfPriority()));
      contentValues.put("AvailableCountries", templateDefinition.getAvailableCountries());
      contentValues.put("HighlightedCountries", templateDefinition.getHighlightedCountries());
      contentValues.put("TemplateIconResourceName", templateDefinition.getTemplateIconResourceName());
      contentValues.put("TemplateNameResourceName", templateDefinition.getTemplateNameResourceName());
      contentValues.put("ProfileDefaultNameResourceName", templateDefinition.getDefaultProfileNameResourceName());
      // TemplatePropertiesQueryTransaction reads this flag back as true only when the stored
      // integer is 1.
      contentValues.put("CanGetInstantiatedByUser", Boolean.valueOf(templateDefinition.canGetInstantiatedByUser()));
      // Upsert by TemplateId: if no row was updated, the same values are inserted, and
      // insertOrThrow throws instead of returning an error value.
      int updatedRowCount = this.database.update(this.table.toString(), contentValues, "TemplateId=?", new String[] { templateDefinition.getTemplateId() });
      if (updatedRowCount <= 0) {
        this.database.insertOrThrow(this.table.toString(), null, contentValues);
      }
    }
  }
  
  protected void delete()
  {
    Objects.requireNonNull(this.database);
    // The collection takes priority over templateToDelete; with the constructors shown, at most
    // one of them is ever non-empty.
    if (this.profileTemplatesToUpdate.size() > 0)
    {
      Iterator<TemplateDefinition> iterator = this.profileTemplatesToUpdate.iterator();
      while (iterator.hasNext())
      {
        TemplateDefinition templateDefinition = iterator.next();
        this.database.delete(this.table.toString(), "TemplateId=?", new String[] { templateDefinition.getTemplateId() });
      }
    }
    else if (this.templateToDelete.length() > 0)
    {
      this.database.delete(this.table.toString(), "TemplateId=?", new String[] { this.templateToDelete });
    }
    else
    {
      // A null where clause deletes every row; the count is used only for this log line.
      ManagedLog.v("TemplatePropertiesUpdateTransaction", "delete() Deleted " + this.database.delete(this.table.toString(), null, null) + " entries from table " + this.table.toString());
    }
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
  
  /**
   * No single target column applies; update writes all columns of each row.
   */
  protected String getTargetColumn()
  {
    return "";
  }
  
  protected void updateDefaults()
  {
    update();
  }
  
  protected void updateValues()
  {
    update();
  }
}
