package com.allaza.AGEphone.Activity.Data;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stubs.servers.crm.CrmServer;

/**
 * What the data tests share: settings written as the settings screens write them, and waiting for
 * work that ends on the main thread.
 */
public final class DataTests {
    private static final long TIMEOUT_MS = 10_000;

    private DataTests() {
    }

    /**
     * The test uses the application as an activity does, which starts its usage (settings,
     * contact sources, call history).
     */
    public static void useTheApplication() {
        ApplicationBase.applicationUserGotActivated(new ApplicationBase.ApplicationUserInterface() {
        });
    }

    /**
     * Writes path/value pairs in one change set, so the listeners see them together.
     */
    public static void writeGlobalSettings(Object... pathsAndValues) throws Exception {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        GlobalSettings.GlobalSettingsUpdateCollection updates = new GlobalSettings.GlobalSettingsUpdateCollection();
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            updates.addGlobalSettingUpdate(settingsAccessor.getIndexedPath((GlobalSettingPath) pathsAndValues[i]), (String) pathsAndValues[i + 1]);
        }
        settingsAccessor.writeSettingRegularValuesSynchronous(updates);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the CRM server stand-in the contact source, logged in as alice of tenant1 (password "secret"). */
    public static void useTheCrm(CrmServer crm) throws Exception {
        writeGlobalSettings(
                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_DOMAIN, crm.baseUrl(),
                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_TENANT_ID, "tenant1",
                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_USERNAME, "alice",
                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD, "secret",
                GlobalSettingPath.CONTACTS_CURRENT_CONTACT_SOURCE, ContactAccessor.BuiltinContactSource.AGEPHONE_CRM.name());
    }

    /**
     * This build has no contact management; the CRM call history (and the +PhoneBook Cloud one,
     * which keeps its recordings in the same tables) needs it, as a build that turns it on.
     */
    public static void useContactManagement(boolean on) {
        ProfileWith.load(Map.of(ProfileType.USE_CONTACT_MANAGEMENT, on));
        if (on) {
            // the tables such a build creates with its database
            SQLiteDatabase database = ApplicationBase.getDatabaseHelper().getWritableDatabase();
            CallHistoryLocalData.LocalDatabase.dropTablesForAGEphoneCrmCallHistory(database);
            CallHistoryLocalData.LocalDatabase.createTablesForAGEphoneCrmCallHistory(database);
        }
    }

    /**
     * Runs work that blocks on main-thread results on another thread, turning the main looper
     * meanwhile.
     */
    public static <T> T onBackgroundThread(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        until(task::isDone);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static <T> T await(PendingOperation<T> operation) {
        until(operation::isDone);
        return operation.getCurrentValue();
    }

    /**
     * Runs the main looper until the condition holds; network replies arrive on it.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
