/*
 * Host stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), for tests only: the real
 * library needs its native libsqlcipher.so, which cannot load on the host JVM. These classes keep the library's
 * names and hand every call on to android.database.sqlite, which Robolectric runs for real. There is no
 * encryption: the key is accepted and ignored, and the cipher pragmas are ones plain SQLite does not know.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }
}
