// Stand-in for net.grandcentrix.tray.core.SharedPreferencesImport (Tray, served by no registry here): moves one
// value of a SharedPreferences file into Tray preferences.
package net.grandcentrix.tray.core;

import android.content.Context;

public class SharedPreferencesImport {
    private final Context context;
    private final String sharedPreferencesName;
    private final String sharedPreferencesKey;
    private final String trayKey;

    public SharedPreferencesImport(Context context, String sharedPreferencesName, String sharedPreferencesKey,
            String trayKey) {
        this.context = context;
        this.sharedPreferencesName = sharedPreferencesName;
        this.sharedPreferencesKey = sharedPreferencesKey;
        this.trayKey = trayKey;
    }

    /** The value to import, or null if the SharedPreferences file has none under the key. */
    public Object getData() {
        return context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getAll()
                .get(sharedPreferencesKey);
    }

    public String getTrayKey() {
        return trayKey;
    }
}
