/*
 * Gathers inner transactions and runs them in one database transaction, with all instances
 * serialised on a shared static lock. addTransaction passes this collection's operation mode on to
 * each transaction and records whether any of them writes. run uses the database field right after
 * the settings accessor's prepareDatabaseTransaction(this) succeeds, so that call or an earlier
 * setDatabase must supply it. The collection is its own transaction listener. A commit broadcasts
 * a settings-changed intent only when a write was added, and a rollback throws a
 * SettingsDatabaseException that run catches and reports as a warning.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.content.Context;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.ContentProvider.DatabaseHelper;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.OnSettingsDatabaseChangedIntent;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseException;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.Exceptions;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteTransactionListener;

public class SettingsDatabaseTransactionCollection
  implements SQLiteTransactionListener
{
  private static final String LOG_TAG = SettingsDatabaseTransactionCollection.class.getName();
  /**
   * Static, so runs of different collections never overlap, even on different threads.
   */
  private static Object synchronizeObject = new Object();
  private SQLiteDatabase database = null;
  /**
   * Becomes true once any UPDATE transaction is added and decides whether onCommit broadcasts a
   * change.
   */
  private boolean isUpdate = false;
  protected final SettingsDatabaseTypes.OperationMode operationMode;
  protected TransactionState transactionState = TransactionState.NONE;
  private List<SettingsDatabaseInnerTransaction> transactions = null;
  
  public SettingsDatabaseTransactionCollection(Context context, SettingsDatabaseTypes.OperationMode operationMode)
  {
    this.operationMode = operationMode;
    this.transactionState = TransactionState.NONE;
    this.transactions = new LinkedList<SettingsDatabaseInnerTransaction>();
    this.isUpdate = false;
  }
  
  public void addTransaction(SettingsDatabaseInnerTransaction settingsDatabaseInnerTransaction)
  {
    Objects.requireNonNull(settingsDatabaseInnerTransaction);
    // Setting the mode also recomputes the transaction's table, so every transaction added here
    // targets the normal or test tables of this collection's mode.
    settingsDatabaseInnerTransaction.setOperationMode(this.operationMode);
    this.transactions.add(settingsDatabaseInnerTransaction);
    if (settingsDatabaseInnerTransaction.getTransactionType() == SettingsDatabaseInnerTransaction.TransactionType.UPDATE) {
      this.isUpdate = true;
    }
  }
  
  /**
   * Clears the state and the queued transactions so the same collection can be filled and run
   * again.
   */
  protected void reset()
  {
    this.transactionState = TransactionState.NONE;
    this.transactions.clear();
  }
  
  public void run()
  {
    synchronized (synchronizeObject)
    {
      // If preparation fails, nothing runs and the caller gets no error, only a log entry.
      if (!ApplicationBase.getSettingsAccessor().prepareDatabaseTransaction(this))
      {
        ManagedLog.v(LOG_TAG, "run() Could not access Database");
        this.database = null;
        return;
      }
      try
      {
        // Each database step, including every inner transaction, is handed to
        // DatabaseHelper.runTaskWithRetry rather than called directly.
        DatabaseHelper.runTaskWithRetry(new Runnable()
        {
          public void run()
          {
            SettingsDatabaseTransactionCollection.this.database.beginTransactionWithListener(SettingsDatabaseTransactionCollection.this);
          }
        });
        try
        {
          // Transactions run in the order they were added, and each is given the open database
          // just before it runs.
          for (final SettingsDatabaseInnerTransaction transaction : this.transactions)
          {
            transaction.setDatabase(this.database);
            DatabaseHelper.runTaskWithRetry(new Runnable()
            {
              public void run()
              {
                transaction.run();
              }
            });
          }
          // This is reached only if every inner transaction returned normally; an exception skips
          // it, so endTransaction rolls the whole batch back.
          DatabaseHelper.runTaskWithRetry(new Runnable()
          {
            public void run()
            {
              SettingsDatabaseTransactionCollection.this.database.setTransactionSuccessful();
            }
          });
        }
        finally
        {
          // Always ends the transaction, which calls onCommit or onRollback on this listener
          // depending on whether it was marked successful.
          DatabaseHelper.runTaskWithRetry(new Runnable()
          {
            public void run()
            {
              SettingsDatabaseTransactionCollection.this.database.endTransaction();
            }
          });
        }
      }
      catch (SettingsDatabaseException settingsDatabaseException)
      {
        // Only these two exception types are caught; any other exception leaves run, after the
        // finally below clears the database field.
        ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, settingsDatabaseException);
      }
      catch (Exceptions.DatabaseIsLockedException databaseIsLockedException)
      {
        ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, databaseIsLockedException);
      }
      finally
      {
        // Drops the database reference after every run, whether it succeeded, failed or threw.
        this.database = null;
      }
    }
  }
  
  public final void setDatabase(SQLiteDatabase database)
  {
    this.database = database;
  }
  
  public void onBegin()
  {
    this.transactionState = TransactionState.BEGIN;
  }
  
  /**
   * Change listeners are notified only after a successful commit of a batch that contained at
   * least one write; a batch of queries alone broadcasts nothing.
   */
  public void onCommit()
  {
    this.transactionState = TransactionState.COMMIT;
    if (this.isUpdate) {
      new OnSettingsDatabaseChangedIntent().broadcast();
    }
  }
  
  /**
   * The exception thrown here leaves endTransaction in run's finally block, where the
   * SettingsDatabaseException catch picks it up and logs it as a warning.
   */
  public void onRollback()
  {
    ManagedLog.v(LOG_TAG, "onRollback()");
    this.transactionState = TransactionState.ROLLBACK;
    throw new SettingsDatabaseException(SettingsDatabaseException.DatabaseExceptionType.ROLLBACK_EXCEPTION);
  }
  
  protected static enum TransactionState
  {
    NONE,  BEGIN,  COMMIT,  ROLLBACK;
  }
}
