/*
 * Host stand-in for SQLCipher for Android, for tests only (see net.sqlcipher.SQLException).
 */
package net.sqlcipher.database;

public interface SQLiteTransactionListener {
    void onBegin();

    void onCommit();

    void onRollback();
}
