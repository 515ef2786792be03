/*
 * Host stand-in for SQLCipher for Android, for tests only (see net.sqlcipher.SQLException).
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }
}
