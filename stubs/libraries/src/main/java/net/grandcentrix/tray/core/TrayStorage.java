// Stand-in for net.grandcentrix.tray.core.TrayStorage (Tray, served by no registry here): key/value preferences
// that every process of the app reads and writes alike. Kept in SQLite, which locks the file across processes, and
// read from the file on every get, so a value one process puts is what the other process gets next.
// USER values live in tray.db (which the app's backup agent backs up), DEVICE values in tray_device.db.
package net.grandcentrix.tray.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.EnumMap;
import java.util.Map;

public final class TrayStorage {
    public enum Type { USER, DEVICE }

    private static final Map<Type, TrayStorage> STORAGES = new EnumMap<>(Type.class);

    private final Context context;
    private final SQLiteOpenHelper helper;

    private TrayStorage(Context context, String fileName) {
        this.context = context.getApplicationContext();
        helper = new SQLiteOpenHelper(this.context, fileName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE preferences (module TEXT NOT NULL, key TEXT NOT NULL, value TEXT,"
                        + " PRIMARY KEY (module, key))");
                db.execSQL("CREATE TABLE modules (module TEXT PRIMARY KEY, version INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized TrayStorage get(Context context, Type type) {
        TrayStorage storage = STORAGES.get(type);
        if (storage == null || storage.context != context.getApplicationContext()) {
            if (storage != null) {
                storage.helper.close();
            }
            storage = new TrayStorage(context, type == Type.USER ? "tray.db" : "tray_device.db");
            STORAGES.put(type, storage);
        }
        return storage;
    }

    public String get(String module, String key) {
        try (Cursor cursor = helper.getReadableDatabase().query("preferences", new String[] {"value"},
                "module = ? AND key = ?", new String[] {module, key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void put(String module, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("key", key);
        values.put("value", value);
        helper.getWritableDatabase().insertWithOnConflict("preferences", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 0 for a module never created */
    public int getVersion(String module) {
        try (Cursor cursor = helper.getReadableDatabase().query("modules", new String[] {"version"},
                "module = ?", new String[] {module}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void setVersion(String module, int version) {
        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("version", version);
        helper.getWritableDatabase().insertWithOnConflict("modules", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
