package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.UpgradeManager;

/**
 * This class can be used to get information on the current version of the
 * application or used library.
 */
public class BuildInfo {

    /**
     * Also used as a backup key by AGEphoneBackupAgent. Renaming it breaks restoring older
     * backups.
     */
    public static final String SHARED_PREFERENCES_IDENTIFIER = "BuildInfo";

    /**
     * Marks "no version stored" in preferences.
     */
    public static final int INVALID_VERSION_CODE = -1;

    private static final String IDENTIFIER_APPLICATION_VERSION = "applicationVersion";
    private static final String IDENTIFIER_LIBRARY_VERSION = "libraryVersion";
    private static final String IDENTIFIER_INTERNAL_APPLICATION_NAME = "internalApplicationName";

    // Static variables filled once in startup stage of application
    private static String internalApplicationName;
    private static int applicationVersion;
    private static int libraryVersion;
    private static boolean isInitialized = false;
    private static boolean isFullyInitialized = false;

    /**
     * Initializes some data without requiring other components.
     */
    public static void initializeBasics(String internalApplicationName, int applicationVersion, int libraryVersion) {
        // These checks run only in debug builds. In release builds a repeated call just overwrites
        // the values.
        if (AGEphoneProfile.isDebug()) {
            if (isInitialized) {
                throw new RuntimeException();
            }

            if (applicationVersion == INVALID_VERSION_CODE) {
                throw new RuntimeException();
            }
        }

        BuildInfo.internalApplicationName = internalApplicationName;
        BuildInfo.applicationVersion = applicationVersion;
        BuildInfo.libraryVersion = libraryVersion;

        BuildInfo.isInitialized = true;
    }

    /**
     * Initializes details which requires other components.
     */
    public static void initializeDetailsPossiblyUsingRelationsToOtherComponents(Context context) {
        if (AGEphoneProfile.isDebug()) {
            if (!isInitialized) {
                throw new RuntimeException();
            }

            if (isFullyInitialized) {
                throw new RuntimeException();
            }
        }

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);
        // A missing entry gives INVALID_VERSION_CODE, which is taken as the first start.
        int previousApplicationVersion = preferences.getInt(IDENTIFIER_APPLICATION_VERSION, INVALID_VERSION_CODE);

        // Any difference counts, including a downgrade.
        final boolean hasCurrentApplicationVersion = previousApplicationVersion == applicationVersion;

        // In case the previous version is not currently active ...
        if (!hasCurrentApplicationVersion) {
            if (AGEphoneProfile.isDebug()) {
                if (!UpgradeManager.isUpOrDowngradeOrFirstStart()) {
                    // This should never happen
                    throw new RuntimeException();
                }
            }

            // ... updated/overwrite the version to the current one.
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt(IDENTIFIER_APPLICATION_VERSION, applicationVersion);
            editor.putInt(IDENTIFIER_LIBRARY_VERSION, libraryVersion);

            // The internal name is written only on the first start. Later versions keep the stored
            // name, and the debug check below throws if it differs.
            if (previousApplicationVersion == BuildInfo.INVALID_VERSION_CODE) {
                if (AGEphoneProfile.isDebug()) {
                    if (!UpgradeManager.isFirstProgramStart()) {
                        // This should never happen
                        throw new RuntimeException();
                    }
                }

                // This is the very first startup, so store the internal application name.
                editor.putString(IDENTIFIER_INTERNAL_APPLICATION_NAME, internalApplicationName);
            }

            // commit() writes synchronously, so the new values are saved before the backup
            // request.
            editor.commit();

            // These preferences are part of the backup, so the backup manager must be told they
            // changed.
            AGEphoneBackupAgent.onDataChanged();
        }

        if (AGEphoneProfile.isDebug()) {
            // Only a sanity check!
            if (!internalApplicationName.equals(preferences.getString(IDENTIFIER_INTERNAL_APPLICATION_NAME, null))) {
                // This should never happen
                throw new RuntimeException();
            }
        }

        isFullyInitialized = true;
    }

    /**
     * @return the internal application name as it is stored in this class.
     */
    public static String getInternalApplicationName() {
        return internalApplicationName;
    }

    /**
     * @return the application version as it was stored in this class.
     */
    public static int getApplicationVersion() {
        return applicationVersion;
    }
}
