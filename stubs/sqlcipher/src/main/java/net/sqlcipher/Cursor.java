/*
 * Host stand-in for SQLCipher for Android, for tests only (see SQLException): the cursor type of the library.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
