/*
 * Base for one unit of work run against the settings database inside a transaction collection. The
 * table is recomputed from the operation mode whenever setOperationMode is called, including once
 * in this constructor. Because of that, a subclass's getDatabaseTable runs before the subclass's
 * own fields are assigned and may only use operationMode. run only calls onRun, and setDatabase
 * must be called first.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class SettingsDatabaseInnerTransaction
{
  protected SQLiteDatabase database;
  protected SettingsDatabaseTypes.OperationMode operationMode;
  protected SettingsDatabaseTypes.DatabaseTable table;
  protected TransactionType transactionType;
  
  public SettingsDatabaseInnerTransaction()
  {
    this.operationMode = SettingsDatabaseTypes.OperationMode.NORMAL;
    this.database = null;
    setOperationMode(SettingsDatabaseTypes.OperationMode.NORMAL);
    // QUERY is the default; update subclasses overwrite it so the owning collection knows a write
    // is included.
    this.transactionType = TransactionType.QUERY;
  }
  
  protected abstract SettingsDatabaseTypes.DatabaseTable getDatabaseTable();
  
  public TransactionType getTransactionType()
  {
    return this.transactionType;
  }
  
  protected abstract void onRun();
  
  public void run()
  {
    onRun();
  }
  
  public void setDatabase(SQLiteDatabase database)
  {
    this.database = database;
  }
  
  public void setOperationMode(SettingsDatabaseTypes.OperationMode operationMode)
  {
    this.operationMode = operationMode;
    this.table = getDatabaseTable();
  }
  
  public static enum TransactionType
  {
    UPDATE,  QUERY;
    
    private TransactionType() {}
  }
}
