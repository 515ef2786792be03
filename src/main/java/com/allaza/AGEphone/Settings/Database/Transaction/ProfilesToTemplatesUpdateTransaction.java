/*
 * Writes profile definitions into the profiles-to-templates table, or its test variant, as one
 * step of a settings database transaction, or deletes rows from it. Both update types go through
 * update, which first moves the ListOrder of every listed profile to a temporary value and then
 * writes each profile's row by ProfileId. A row is updated if one matches and inserted if none
 * does. delete removes the listed profiles, or every row when the collection is empty. Each
 * database method requires the database field to have been set before run.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.content.ContentValues;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;

import java.util.Iterator;
import java.util.Objects;

public class ProfilesToTemplatesUpdateTransaction
  extends SettingsDatabaseUpdateTransaction
{
  private static final String LOG_TAG = ProfilesToTemplatesUpdateTransaction.class.getName();
  /**
   * Profiles to write, or to delete in DELETE mode; an empty collection in DELETE mode means the
   * whole table is cleared.
   */
  private final ProfileDefinitionCollection profileDefinitionsToUpdate;
  
  public ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType updateType, ProfileDefinitionCollection profileDefinitionsToUpdate)
  {
    super(updateType);
    this.profileDefinitionsToUpdate = profileDefinitionsToUpdate;
  }
  
  /**
   * Only valid for DELETE; because it leaves the collection empty, running it deletes every row of
   * the table.
   */
  public ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType updateType)
  {
    super(updateType);
    // The base constructor has already run with the given type, so a wrong type is rejected only
    // after the base fields are set.
    if (updateType != SettingsDatabaseUpdateTransaction.UpdateType.DELETE) {
      throw new RuntimeException("This update type is invalid for this transaction constructor");
    }
    this.profileDefinitionsToUpdate = new ProfileDefinitionCollection();
  }
  
  private void update()
  {
    // Temporary ListOrder values are written to every listed row before any real value, so no
    // listed row keeps its old ordering while the others are rewritten.
    clearOrderingColumnOfProfileDefinitionValues();
    Iterator<ProfileDefinition> iterator = this.profileDefinitionsToUpdate.iterator();
    while (iterator.hasNext()) {
      updateProfileDefinitionValue(iterator.next());
    }
  }
  
  protected void clearOrderingColumnOfProfileDefinitionValues()
  {
    Objects.requireNonNull(this.database);
    // Each listed profile gets its own descending value; with three profiles they receive
    // Integer.MAX_VALUE, MAX_VALUE-1 and MAX_VALUE-2 in iteration order.
    int parkedListOrder = Integer.MAX_VALUE;
    Iterator<ProfileDefinition> iterator = this.profileDefinitionsToUpdate.iterator();
    while (iterator.hasNext())
    {
      ProfileDefinition profileDefinition = iterator.next();
      ContentValues contentValues = new ContentValues();
      contentValues.put("ListOrder", Integer.valueOf(parkedListOrder));
      String[] whereArgs = new String[] { profileDefinition.getProfileUniqueId().toString() };
      // A profile with no row yet matches nothing here, so only existing rows are affected; its
      // row is created later in updateProfileDefinitionValue.
      this.database.update(this.table.toString(), contentValues, "ProfileId=?", whereArgs);
      parkedListOrder--;
    }
  }
  
  protected void delete()
  {
    Objects.requireNonNull(this.database);
    if (this.profileDefinitionsToUpdate.size() > 0)
    {
      Iterator<ProfileDefinition> iterator = this.profileDefinitionsToUpdate.iterator();
      while (iterator.hasNext())
      {
        ProfileDefinition profileDefinition = iterator.next();
        String[] whereArgs = new String[] { String.valueOf(profileDefinition.getProfileUniqueId()) };
        this.database.delete(this.table.toString(), "ProfileId=?", whereArgs);
      }
    } else
    {
      // A null where clause deletes every row of the current table; the returned count is only
      // used for the log line.
      int deletedRowCount = this.database.delete(this.table.toString(), null, null);
      ManagedLog.v(LOG_TAG, "delete() Deleted " + deletedRowCount + " entries from table " + this.table.toString());
    }
  }
  
  /**
   * Called from the base class whenever the operation mode is set, including during construction,
   * so it may only read operationMode; every mode other than TEST maps to the regular table.
   */
  protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
  {
    switch (this.operationMode)
    {
    case TEST: 
      return SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES_TEST;
    }
    return SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES;
  }
  
  /**
   * No single target column applies; each write sets the full row instead.
   */
  protected String getTargetColumn()
  {
    return "";
  }
  
  protected void updateDefaults()
  {
    update();
  }
  
  protected void updateProfileDefinitionValue(ProfileDefinition profileDefinition)
  {
    Objects.requireNonNull(this.database);
    ContentValues contentValues = new ContentValues();
    contentValues.put("ProfileId", profileDefinition.getProfileUniqueId().toString());
    contentValues.put("TemplateId", profileDefinition.getTemplateId());
    contentValues.put("ListOrder", Integer.valueOf(profileDefinition.getListOrder()));
    contentValues.put("ProfileNameByUser", profileDefinition.getProfileNameByUser());
    // Upsert by ProfileId: the update result decides whether an insert follows, and insertOrThrow
    // makes a failed insert throw instead of returning an error value.
    int updatedRowCount = this.database.update(this.table.toString(), contentValues, "ProfileId=?", new String[] { profileDefinition.getProfileUniqueId().toString() });
    if (updatedRowCount <= 0) {
      this.database.insertOrThrow(this.table.toString(), null, contentValues);
    }
  }
  
  protected void updateValues()
  {
    update();
  }
}
