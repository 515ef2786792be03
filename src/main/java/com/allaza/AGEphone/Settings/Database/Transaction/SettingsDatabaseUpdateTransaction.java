/*
 * Base for write transactions. The update type, fixed at construction, decides in onRun whether
 * updateValues, updateDefaults or delete runs. setUpdateType also stores getTargetColumn's result,
 * and because the constructor calls it, a subclass's getTargetColumn runs before the subclass's
 * own fields are set. Being marked UPDATE makes the owning collection broadcast a change after
 * commit.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import java.util.Objects;

public abstract class SettingsDatabaseUpdateTransaction
  extends SettingsDatabaseInnerTransaction
{
  protected String targetValueColumn = "";
  protected UpdateType updateType;
  
  public SettingsDatabaseUpdateTransaction(UpdateType updateType)
  {
    // A null type fails here, before the transaction type or target column is set.
    Objects.requireNonNull(updateType, "null value in contructor");
    this.transactionType = TransactionType.UPDATE;
    setUpdateType(updateType);
  }
  
  protected abstract void delete();
  
  protected abstract String getTargetColumn();
  
  protected void onRun()
  {
    switch (this.updateType)
    {
    default: 
      return;
    case UPDATE_VALUES: 
      updateValues();
      return;
    case UPDATE_DEFAULTS: 
      updateDefaults();
      return;
    case DELETE: 
      delete();
      return;
    }
  }
  
  protected abstract void updateDefaults();
  
  protected abstract void updateValues();
  
  protected void setUpdateType(UpdateType updateType)
  {
    this.updateType = updateType;
    this.targetValueColumn = getTargetColumn();
  }
  
  public static enum UpdateType
  {
    UPDATE_VALUES,  UPDATE_DEFAULTS,  DELETE;
  }
}
