// Stand-in for net.grandcentrix.tray.TrayPreferences (Tray, served by no registry here): one module (a named set)
// of the preferences kept by TrayStorage, with a version; onCreate runs when the module is first made.
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.core.SharedPreferencesImport;
import net.grandcentrix.tray.core.TrayStorage;

public class TrayPreferences {
    private final Context context;
    private final String module;
    private final TrayStorage storage;

    public TrayPreferences(Context context, String module, int version) {
        this(context, module, version, TrayStorage.Type.USER);
    }

    public TrayPreferences(Context context, String module, int version, TrayStorage.Type type) {
        this.context = context;
        this.module = module;
        this.storage = TrayStorage.get(context, type);
        // Here only a stored version of 0 runs onCreate. Tray also calls onUpgrade or onDowngrade
        // when the stored version differs, which this stub never does.
        if (storage.getVersion(module) == 0) {
            onCreate(version);
            storage.setVersion(module, version);
        }
    }

    protected void onCreate(int initialVersion) {
    }

    protected Context getContext() {
        return context;
    }

    /** Imports each value that its SharedPreferences file holds. */
    protected void migrate(SharedPreferencesImport... imports) {
        for (SharedPreferencesImport sharedPreferencesImport : imports) {
            Object data = sharedPreferencesImport.getData();
            if (data != null) {
                // Tray removes each imported value from its SharedPreferences file afterwards;
                // this stub leaves the value there.
                storage.put(module, sharedPreferencesImport.getTrayKey(), String.valueOf(data));
            }
        }
    }

    public void put(String key, String value) {
        storage.put(module, key, value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public String getString(String key, String defaultValue) {
        String value = storage.get(module, key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String key, int defaultValue) {
        String value = storage.get(module, key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(String key, long defaultValue) {
        String value = storage.get(module, key);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = storage.get(module, key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
