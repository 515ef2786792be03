package com.allaza.AGEphone.Settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.util.SparseArray;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntry;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the application's use of its objects the way an activity or the service does (which loads the settings
 * database, templates and profiles), and stops it again so the next test starts from a fresh database.
 */
public final class RunningSettings implements AutoCloseable {
    private final ApplicationBase.ApplicationUserInterface user = new ApplicationBase.ApplicationUserInterface() {
    };

    public RunningSettings() {
        forgetRowIdsOfEarlierDatabases();
        ApplicationBase.applicationUserGotActivated(user);
        idle();
    }

    /**
     * The database entries cache the setting path of each row id for the life of the process. Every test starts
     * with a new database whose row ids name other settings, so what an earlier test cached must go.
     */
    private static void forgetRowIdsOfEarlierDatabases() {
        for (Class<?> entryClass : new Class<?>[] {GlobalSettingsDatabaseEntry.class, ProfileSettingsDatabaseEntry.class,
                TemplateSettingsDatabaseEntry.class, ProfileTemplatesDatabaseEntry.class}) {
            try {
                Field cache = entryClass.getDeclaredField("indexedPathCache");
                cache.setAccessible(true);
                ((SparseArray<?>) cache.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public SettingsAccessor accessor() {
        return ApplicationBase.getSettingsAccessor();
    }

    /**
     * Runs what the main looper holds, e.g. the database change broadcasts.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (at most 10 s) for work done on background threads (AsyncTask, HTTP) to reach the main looper.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Pending work runs first: once usage has stopped, anything that asks for the settings accessor starts it
     * again, and that use would outlive the test.
     */
    @Override
    public void close() {
        idle();
        ApplicationBase.applicationUserGotDeactivated(user, true);
    }
}
