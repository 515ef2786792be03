/*
 * Registers Android backup helpers for five shared-preference files and two database files, each
 * under a fixed key, so the system backup service can save and restore them. onCreate adds the
 * helpers, while onBackup and onRestore only log and hand over to BackupAgentHelper, which sends
 * each key's data to the helper registered for it. The static onDataChanged lets other code, such
 * as BuildInfo after it writes its preferences, ask the BackupManager to schedule a new backup.
 */
package com.allaza.AGEphone.Helper;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.allaza.AGEphone.ApplicationBase;

import java.io.IOException;

/**
 * Implementation of the Android "Backup and Restore" mechanism.
 */
public class AGEphoneBackupAgent extends BackupAgentHelper {

    /**
     * A string for typical logging purposes.
     */
    private static final String LOG_TAG = "AGEphoneBackupAgent";

    // Never change the following identifiers!
    // These identifiers can also be discovered within backups
    // and restoring data would fail since Android attempts to restore
    // data using changed identifiers.
    private static final String BACKUP_SHARED_PREFERENCES_KEY_APPLICATION_SETTINGS = "application_settings";
    /**
     * The key is tied to BuildInfo's preference file name, so renaming
     * BuildInfo.SHARED_PREFERENCES_IDENTIFIER also changes this backup key.
     */
    private static final String BACKUP_SHARED_PREFERENCES_KEY_BUILDINFO = BuildInfo.SHARED_PREFERENCES_IDENTIFIER;
    private static final String BACKUP_SHARED_PREFERENCES_KEY_SOUND_WIZARD = "SoundWizard";
    private static final String BACKUP_SHARED_PREFERENCES_KEY_VERSION_EXPIRATION = "VersionExpiration";
    private static final String BACKUP_SHARED_PREFERENCES_KEY_APPLICATION_DATA = "ApplicationData";

    /**
     * The key used to backup the settings and templates database.
     */
    private static final String BACKUP_FILE_KEY_DATABASE_SETTINGS_AND_TEMPLATES = "SettingsAndTemplates";

    /**
     * This key is for the tray database file, and the same rule holds: it must match the key used
     * in existing backups.
     */
    private static final String BACKUP_FILE_KEY_DATABASE_TRAY = "tray";

    @Override
    public void onCreate() {
        ManagedLog.i(LOG_TAG, "[BACKUP] onCreate() Adding BackupHelpers...");
        // Each key is the same string as the preference file it backs up, because
        // SharedPreferencesBackupHelper takes preference file names.
        addHelper(
                BACKUP_SHARED_PREFERENCES_KEY_APPLICATION_SETTINGS,
                new SharedPreferencesBackupHelper(getApplicationContext(), BACKUP_SHARED_PREFERENCES_KEY_APPLICATION_SETTINGS)
        );

        addHelper(
                BACKUP_SHARED_PREFERENCES_KEY_BUILDINFO,
                new SharedPreferencesBackupHelper(getApplicationContext(), BACKUP_SHARED_PREFERENCES_KEY_BUILDINFO)
        );

        addHelper(
                BACKUP_SHARED_PREFERENCES_KEY_SOUND_WIZARD,
                new SharedPreferencesBackupHelper(getApplicationContext(), BACKUP_SHARED_PREFERENCES_KEY_SOUND_WIZARD)
        );

        addHelper(
                BACKUP_SHARED_PREFERENCES_KEY_VERSION_EXPIRATION,
                new SharedPreferencesBackupHelper(getApplicationContext(), BACKUP_SHARED_PREFERENCES_KEY_VERSION_EXPIRATION)
        );

        addHelper(
                BACKUP_SHARED_PREFERENCES_KEY_APPLICATION_DATA,
                new SharedPreferencesBackupHelper(getApplicationContext(), BACKUP_SHARED_PREFERENCES_KEY_APPLICATION_DATA)
        );

        ManagedLog.d(LOG_TAG, "[BACKUP] onCreate() Adding FileBackupHelper for database %s ...", "../databases/SettingsAndTemplates");
        // FileBackupHelper resolves names against the app's files directory, so the leading "../"
        // reaches the databases directory next to it.
        addHelper(
                BACKUP_FILE_KEY_DATABASE_SETTINGS_AND_TEMPLATES,
                new FileBackupHelper(getApplicationContext(), "../databases/SettingsAndTemplates")
        );

        // This database is also given by a path relative to the files directory.
        addHelper(
                BACKUP_FILE_KEY_DATABASE_TRAY,
                new FileBackupHelper(getApplicationContext(), "../databases/tray.db")
        );
    }

    @Override
    public void onBackup(final ParcelFileDescriptor oldState, final BackupDataOutput data, final ParcelFileDescriptor newState) throws IOException {
        ManagedLog.i(LOG_TAG, "[BACKUP] onBackup() Backing up data...");
        // The superclass call sends the backup to every registered helper; without it no data
        // would be written.
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onRestore(final BackupDataInput data, final int appVersionCode, final ParcelFileDescriptor newState) throws IOException {
        ManagedLog.i(LOG_TAG, "[BACKUP] onRestore() Restoring data from version %d...", appVersionCode);
        // Restores each key's data through the helper registered for it in onCreate, so onCreate
        // must have added the same keys.
        super.onRestore(data, appVersionCode, newState);
        ManagedLog.d(LOG_TAG, "[BACKUP] onRestore() Done.");
    }

    /**
     * Tells the backup manager that the data behind the backup agent has been changed.
     */
    public static void onDataChanged() {
        ManagedLog.d(LOG_TAG, "[BACKUP] onDataChanged()");
        // The application context lets this be called from any static context; dataChanged only
        // asks for a backup to be scheduled and does not run one.
        new BackupManager(ApplicationBase.getContext()).dataChanged();
    }
}
