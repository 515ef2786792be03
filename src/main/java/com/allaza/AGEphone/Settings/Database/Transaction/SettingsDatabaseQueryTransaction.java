/*
 * Base for read transactions: run calls query, which subclasses implement to fill
 * resultCollection. Callers then read that collection through getResult once the owning collection
 * has run.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import com.allaza.AGEphone.Settings.Database.Entries.SettingsDatabaseEntryCollection;

public abstract class SettingsDatabaseQueryTransaction<T extends SettingsDatabaseEntryCollection>
  extends SettingsDatabaseInnerTransaction
{
  protected T resultCollection;
  
  public SettingsDatabaseQueryTransaction()
  {
    this.transactionType = SettingsDatabaseInnerTransaction.TransactionType.QUERY;
  }
  
  public final T getResult()
  {
    return this.resultCollection;
  }
  
  protected void onRun()
  {
    query();
  }
  
  protected abstract void query();
}
