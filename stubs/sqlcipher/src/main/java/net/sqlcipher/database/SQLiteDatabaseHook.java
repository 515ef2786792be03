/*
 * Host stand-in for SQLCipher for Android, for tests only (see net.sqlcipher.SQLException): called around
 * keying a database that is opened with SQLiteDatabase.openOrCreateDatabase.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
