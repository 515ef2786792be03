package com.allaza.AGEphone.Activity;

import android.content.Context;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.AGEphoneBackupAgent;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.SharedPreferencesImport;

/**
 * This is a class which handles all steps to do when an upgrade situation occurs. The following
 * situations are differentiated:
 *
 * A: An upgrade from an earlier version
 * B: A downgrade from a later version
 * C: A first application start after the initial application installation
 *
 */
public class UpgradeManager {

    private static final String LOG_TAG = "UpgradeManager";

    /**
     * Stays -1 until an upgrade situation has been handled once and stored.
     */
    private static int lastHandledUpgradeTargetVersion = -1;

    private static int upgradeLastAppVersionCode = -1;
    private static int upgradeCurrentAppVersionCode = -1;
    private static int upgradeLastLibraryVersionCode = -1;
    private static int upgradeCurrentLibraryVersionCode = -1;
    private static String upgradeLastAppVersionName = "";
    private static String upgradeCurrentAppVersionName = "";

    static public final String PREFERENCES_IDENTIFIER = "UpgradeManager";

    public static final String PREFERENCES_LAST_APP_VERSION_CODE_IDENTIFIER = "lastVersion";
    public static final String PREFERENCES_LAST_APP_VERSION_NAME_IDENTIFIER = "lastVersionString";
    public static final String PREFERENCES_LAST_LIBRARY_VERSION_CODE_IDENTIFIER = "lastLibraryVersionCode";
    public static final String PREFERENCES_LAST_HANDLED_UPGRADE_TARGET_VERSION_IDENTIFIER = "lastHandledUpgradeTargetVersion";

    public static final String PREFERENCES_UPGRADE_IS_IN_PROGRESS_IDENTIFIER = "upgradeIsInProgress";
    public static final String PREFERENCES_WAS_UPGRADE_HANDLED_IDENTIFIER = "wasUpgradeHandled";


    /**
     * All flags stay false until reinitialize runs. The accessors report nothing useful before
     * then.
     */
    private static boolean isFirstProgramStart = false;
    private static boolean isUpgrade = false;
    private static boolean isDowngrade = false;
    private static boolean isUpOrDowngradeOrFirstStart = false;

    private static boolean wasUpgradeHandled = false;

    private static boolean wasUserInformedOfUpgrade = false;

    /**
     * These collections start empty and are replaced as a whole by
     * storeSettingsUpgradeInformation.
     */
    private static Set<String> deletedGlobalSettings = new HashSet<String>();
    private static Set<String> deletedTemplates = new HashSet<String>();
    private static Map<String, Set<String>> deletedTemplateSettings
            = new HashMap<String, Set<String>>();
    private static Set<ProfileDefinition> deletedProfiles = new HashSet<ProfileDefinition>();
    private static Map<ProfileUniqueIdentifier, Set<String>> deletedProfileSettings
            = new HashMap<ProfileUniqueIdentifier, Set<String>>();

    private static Set<IndexedPath> createdGlobalSettings = new HashSet<IndexedPath>();
    private static Set<TemplateDefinition> createdTemplates = new HashSet<TemplateDefinition>();
    private static Map<String, Set<IndexedPath>> createdTemplateSettings
            = new HashMap<String, Set<IndexedPath>>();
    private static Map<ProfileUniqueIdentifier, Set<IndexedPath>> createdProfileSettings
            = new HashMap<ProfileUniqueIdentifier, Set<IndexedPath>>();

    private static Set<IndexedPath> updatedGlobalSettings = new HashSet<IndexedPath>();
    private static Map<String, Set<IndexedPath>> updatedTemplateSettings
            = new HashMap<String, Set<IndexedPath>>();
    private static Map<ProfileUniqueIdentifier, Set<IndexedPath>> updatedProfileSettings
            = new HashMap<ProfileUniqueIdentifier, Set<IndexedPath>>();

    private static Set<IndexedPath> revertedGlobalSettings = new HashSet<IndexedPath>();
    private static Map<ProfileUniqueIdentifier, Set<IndexedPath>> revertedProfileSettings
            = new HashMap<ProfileUniqueIdentifier, Set<IndexedPath>>();



    /**
     * This is the same as reinitialize. Calling either again recomputes all static state from
     * storage.
     */
    public static void initialize(Context context) {
        reinitialize(context);
    }

    public static void reinitialize(Context context) {
        TrayPreferences preferences = getPreferences(context);

        upgradeCurrentAppVersionCode = ApplicationBase.getAppVersionCode();
        upgradeCurrentAppVersionName = ApplicationBase.getAppVersionName();
        upgradeLastAppVersionCode = preferences.getInt(PREFERENCES_LAST_APP_VERSION_CODE_IDENTIFIER,
                -1);
        upgradeLastAppVersionName = preferences.getString(PREFERENCES_LAST_APP_VERSION_NAME_IDENTIFIER,
                "");

        upgradeCurrentLibraryVersionCode = ApplicationBase.getLibraryVersionCode();
        upgradeLastLibraryVersionCode = preferences.getInt(PREFERENCES_LAST_LIBRARY_VERSION_CODE_IDENTIFIER,
                -1);

        wasUpgradeHandled = preferences.getBoolean(PREFERENCES_WAS_UPGRADE_HANDLED_IDENTIFIER, false);
        lastHandledUpgradeTargetVersion = preferences.getInt(PREFERENCES_LAST_HANDLED_UPGRADE_TARGET_VERSION_IDENTIFIER,
                -1);

        // A last code of -1 means no version was ever stored. Only ApplicationSettings can tell a
        // true first start from a start after a version that never stored one.
        if (upgradeLastAppVersionCode == -1) {
            // -1 means that the value was not initially set, which happens if either no program start
            // was done before, or if the upgrade is done from a version which didn't make use of
            // the upgrade manager

            // check whether this truly is a first application start
            ApplicationSettings applicationSettings = new ApplicationSettings(context);
            // The settings must be initialized before the first-start flag is read from them.
            applicationSettings.initialize();
            boolean applicationSettingsIndicateFirstProgramStart = applicationSettings.getIsFirstApplicationStart();

            // A first start counts as neither upgrade nor downgrade, but
            // isUpOrDowngradeOrFirstStart still becomes true.
            if (applicationSettingsIndicateFirstProgramStart) {
                isFirstProgramStart = true;
                isUpgrade = false;
                isDowngrade = false;
            }
            else {
                isFirstProgramStart = false;

                // the program was started before without storing a version, so this is an
                // upgrade from a version that did not make use of the upgrade manager
                if (upgradeCurrentAppVersionCode > upgradeLastAppVersionCode) {
                    isUpgrade = true;
                    isDowngrade = false;
                }
                else {
                    isUpgrade = false;
                    isDowngrade = true;
                }
            }

        }
        else {
            isFirstProgramStart = false;

            // When the codes are equal, no situation exists and the stored handled flag is kept as
            // it is.
            if (upgradeLastAppVersionCode != upgradeCurrentAppVersionCode) {
                // the version codes are different, determine whether this is an upgrade or downgrade
                if (upgradeCurrentAppVersionCode > upgradeLastAppVersionCode) {
                    isUpgrade = true;
                    isDowngrade = false;
                }
                else {
                    isUpgrade = false;
                    isDowngrade = true;
                }
            }
            else {
                // there was no change in the program version
                isUpgrade = false;
                isDowngrade = false;
            }
        }

        isUpOrDowngradeOrFirstStart = isUpgrade || isDowngrade || isFirstProgramStart;

        // An upgrade situation exists if the program was updated or reverted, or if it is the first start of the
        // program; if the upgrade was only handled for another version, the situation has to be handled again
        if (isUpOrDowngradeOrFirstStart && lastHandledUpgradeTargetVersion != upgradeCurrentAppVersionCode) {
            wasUpgradeHandled = false;
            // Each write to these preferences is followed by AGEphoneBackupAgent.onDataChanged.
            preferences.put(PREFERENCES_WAS_UPGRADE_HANDLED_IDENTIFIER, false);
            AGEphoneBackupAgent.onDataChanged();
        }

        printReportToLog(context);
    }

    public static void printReportToLog(Context context) {
        ManagedLog.v(LOG_TAG, "UpgradeManager report:");
        ManagedLog.v(LOG_TAG, "is first program start: %b", isFirstProgramStart);
        ManagedLog.v(LOG_TAG, "is upgrade: %b", isUpgrade);
        // This calls the non-cached accessor, so it re-reads storage and overwrites the cached
        // flag.
        ManagedLog.v(LOG_TAG, "was upgrade handled: %b", wasUpgradeHandled(context));
        ManagedLog.v(LOG_TAG, "last app version: %d", upgradeLastAppVersionCode);
        ManagedLog.v(LOG_TAG, "current app version: %d", upgradeCurrentAppVersionCode);
        ManagedLog.v(LOG_TAG, "last library version: %d", upgradeLastLibraryVersionCode);
        ManagedLog.v(LOG_TAG, "current library version: %d", upgradeCurrentLibraryVersionCode);
    }

    /**
     * A new preferences object is built on every call, and none is kept.
     */
    private static TrayPreferences getPreferences(Context context) {
        return new UpgradeManagerPreferences(context);
    }

    //
    // update control
    //

    public static boolean isUpgradeInProgress(Context context) {
        TrayPreferences preferences = getPreferences(context);
        return preferences.getBoolean(PREFERENCES_UPGRADE_IS_IN_PROGRESS_IDENTIFIER, false);
    }

    /**
     * The in-progress flag is persisted, so it survives a process restart. A second call only logs
     * a warning and changes nothing.
     */
    public static void upgradeSituationWasStarted(Context context) {
        TrayPreferences preferences = getPreferences(context);

        boolean isUpdateInProgress = preferences.getBoolean(PREFERENCES_UPGRADE_IS_IN_PROGRESS_IDENTIFIER, false);

        if (isUpdateInProgress) {
            ManagedLog.w(LOG_TAG, "Upgrade situation handling already was started!");
        }
        else {
            preferences.put(PREFERENCES_UPGRADE_IS_IN_PROGRESS_IDENTIFIER, true);
            AGEphoneBackupAgent.onDataChanged();
            ManagedLog.i(LOG_TAG, "Upgrade situation was started");
        }
    }

    /**
     * The last version code, name and library code are written only here. Until this runs, every
     * start compares against the old stored version and detects the same up- or downgrade again.
     */
    public static void upgradeSituationWasHandled(Context context) {
        TrayPreferences preferences = getPreferences(context);

        wasUpgradeHandled = true;
        lastHandledUpgradeTargetVersion = upgradeCurrentAppVersionCode;

        boolean isUpdateInProgress = preferences.getBoolean(PREFERENCES_UPGRADE_IS_IN_PROGRESS_IDENTIFIER, false);

        if (!isUpdateInProgress) {
            ManagedLog.w(LOG_TAG, "Upgrade situation handling was not started before!");
        }
        // The in-progress flag is cleared even when no start was recorded.
        preferences.put(PREFERENCES_UPGRADE_IS_IN_PROGRESS_IDENTIFIER, false);
        preferences.put(PREFERENCES_WAS_UPGRADE_HANDLED_IDENTIFIER, wasUpgradeHandled);
        preferences.put(PREFERENCES_LAST_HANDLED_UPGRADE_TARGET_VERSION_IDENTIFIER, lastHandledUpgradeTargetVersion);
        // From here on, the next start compares against the version that is running now.
        preferences.put(PREFERENCES_LAST_APP_VERSION_CODE_IDENTIFIER, upgradeCurrentAppVersionCode);
        preferences.put(PREFERENCES_LAST_APP_VERSION_NAME_IDENTIFIER, upgradeCurrentAppVersionName);
        preferences.put(PREFERENCES_LAST_LIBRARY_VERSION_CODE_IDENTIFIER, upgradeCurrentLibraryVersionCode);
        AGEphoneBackupAgent.onDataChanged();

        ManagedLog.i(LOG_TAG, "upgrade situation was handled");
    }

    //
    // accessors
    //


    public static final boolean isFirstProgramStart() {
        return isFirstProgramStart;
    }

    public static final boolean isUpgrade() {
        return isUpgrade;
    }

    public static final boolean isDowngrade() {
        return isDowngrade;
    }

    public static final boolean isUpOrDowngradeOrFirstStart() {
        return isUpOrDowngradeOrFirstStart;
    }

    public static final boolean wasUpgradeHandled(Context context) {
        return wasUpgradeHandled(context, false);
    }

    /**
     * With preferCachedValue true, storage is not read. With false, the stored value is read and
     * also replaces the cached one.
     */
    public static final boolean wasUpgradeHandled(Context context, boolean preferCachedValue) {
        if (preferCachedValue) {
            return wasUpgradeHandled;
        }
        else {
            TrayPreferences preferences = getPreferences(context);
            wasUpgradeHandled = preferences.getBoolean(PREFERENCES_WAS_UPGRADE_HANDLED_IDENTIFIER, false);
            return wasUpgradeHandled;
        }
    }

    public static final boolean wasUserInformedOfUpgrade() {
        return wasUserInformedOfUpgrade;
    }

    /**
     * Provide access to the version of the program before an upgrade.
     * @return  the version of the program before an upgrade
     */
    public static final int getLastAppVersionCodeBeforeUpgrade() {
        return upgradeLastAppVersionCode;
    }

    /**
     * Provide access to the version of the program after an upgrade.
     * @return  the version of the program after an upgrade
     */
    public static final int getCurrentAppVersionCodeAfterUpgrade() {
        return upgradeCurrentAppVersionCode;
    }


    /**
     * Provide access to the current version of the program.
     * @return  the current version of the program
     */
    public static final int getCurrentAppVersionCode() {
        return upgradeCurrentAppVersionCode;
    }

    /**
     * Provide access to the current version of the program.
     * @return  the current version of the program
     */
    public static final String getCurrentAppVersionName() {
        return upgradeCurrentAppVersionName;
    }

    /**
     * Provide access to the last version of the program in which an upgrade was performed.
     * @return  the last version of the otherwise equal program in which an upgrade was performed
     */
    public static final int getLastAppVersionCode() {
        return upgradeLastAppVersionCode;
    }

    /**
     * Provide access to the last version of the program in which an upgrade was performed.
     * @return  the last version of the otherwise equal program in which an upgrade was performed
     */
    public static final String getLastAppVersionName() {
        return upgradeLastAppVersionName;
    }

    /**
     * Provide access to the last version of the libraries.
     * @return  the last version of the libraries
     */
    public static final int getLastLibraryVersionCode() {
        return upgradeLastLibraryVersionCode;
    }

    /**
     * Provide access to the current version of the libraries.
     * @return  the current version of the libraries
     */
    public static final int getCurrentLibraryVersionCode() {
        return upgradeCurrentLibraryVersionCode;
    }

    /**
     * Deleted settings are kept as path strings. Created template settings keep only the paths.
     * All other sets and maps are kept as the caller's own objects, so later changes by the caller
     * show up here.
     */
    public static void storeSettingsUpgradeInformation(
            Set<IndexedPath> deletedGlobalSettings,
            Set<String> deletedTemplates,
            Map<String, Set<IndexedPath>> deletedTemplateSettings,
            Set<ProfileDefinition> deletedProfiles,
            Map<ProfileUniqueIdentifier, Set<IndexedPath>> deletedProfileSettings,
            Set<IndexedPath> createdGlobalSettings,
            Set<TemplateDefinition> createdTemplates,
            Map<String, Map<IndexedPath, String>> createdTemplateSettings,
            Map<ProfileUniqueIdentifier, Set<IndexedPath>> createdProfileSettings,
            Set<IndexedPath> updatedGlobalSettings,
            Map<String, Set<IndexedPath>> updatedTemplateSettings,
            Map<ProfileUniqueIdentifier, Set<IndexedPath>> updatedProfileSettings,
            Set<IndexedPath> revertedGlobalSettings,
            Map<ProfileUniqueIdentifier, Set<IndexedPath>> revertedProfileSettings) {
        UpgradeManager.deletedGlobalSettings = storeDeletedSettingsSet(deletedGlobalSettings);
        UpgradeManager.deletedTemplateSettings = storeDeletedSettingsMap(deletedTemplateSettings);
        UpgradeManager.deletedProfileSettings = storeDeletedProfileSettingsMap(deletedProfileSettings);

        // keySet is a view backed by the caller's inner map, not a copy.
        UpgradeManager.createdTemplateSettings = new HashMap<String, Set<IndexedPath>>();
        for (Map.Entry<String, Map<IndexedPath, String>> entry : createdTemplateSettings.entrySet()) {
            UpgradeManager.createdTemplateSettings.put(entry.getKey(), entry.getValue().keySet());
        }

        UpgradeManager.createdGlobalSettings = createdGlobalSettings;

        UpgradeManager.createdProfileSettings = createdProfileSettings;
        UpgradeManager.updatedGlobalSettings = updatedGlobalSettings;
        UpgradeManager.updatedTemplateSettings = updatedTemplateSettings;
        UpgradeManager.updatedProfileSettings = updatedProfileSettings;
        UpgradeManager.revertedGlobalSettings = revertedGlobalSettings;
        UpgradeManager.revertedProfileSettings = revertedProfileSettings;

        UpgradeManager.deletedTemplates = deletedTemplates;
        UpgradeManager.deletedProfiles = deletedProfiles;
        UpgradeManager.createdTemplates = createdTemplates;

        // settings of templates and profiles that were deleted or created as a whole are not
        // listed separately in the per-template/per-profile settings maps

        for (String templateId : deletedTemplates) {
            UpgradeManager.deletedTemplateSettings.remove(templateId);
        }

        for (ProfileDefinition profile : deletedProfiles) {
            UpgradeManager.deletedProfileSettings.remove(profile.getProfileUniqueId());
        }

        for (TemplateDefinition template : createdTemplates) {
            UpgradeManager.createdTemplateSettings.remove(template.getTemplateId());
        }
    }

    /**
     * Every key is kept, including one with an empty set, which maps to an empty set of strings.
     */
    private static Map<String, Set<String>> storeDeletedSettingsMap(Map<String, Set<IndexedPath>> deletedSettingsMap) {
        Map<String, Set<String>> newDeletedSettingsMap = new HashMap<String, Set<String>>();

        for (Map.Entry<String, Set<IndexedPath>> entry : deletedSettingsMap.entrySet()) {
            Set<String> newSet = storeDeletedSettingsSet(entry.getValue());
            newDeletedSettingsMap.put(entry.getKey(), newSet);
        }

        return newDeletedSettingsMap;
    }

    private static Map<ProfileUniqueIdentifier, Set<String>> storeDeletedProfileSettingsMap(Map<ProfileUniqueIdentifier, Set<IndexedPath>> deletedSettingsMap) {
        Map<ProfileUniqueIdentifier, Set<String>> newDeletedSettingsMap
                = new HashMap<ProfileUniqueIdentifier, Set<String>>();

        for (Map.Entry<ProfileUniqueIdentifier, Set<IndexedPath>> entry : deletedSettingsMap.entrySet()) {
            Set<String> newSet = storeDeletedSettingsSet(entry.getValue());
            newDeletedSettingsMap.put(entry.getKey(), newSet);
        }

        return newDeletedSettingsMap;
    }

    /**
     * Paths that give the same string collapse into one entry.
     */
    private static Set<String> storeDeletedSettingsSet(Set<IndexedPath> deletedSettingsSet) {
        Set<String> newSet = new HashSet<String>();

        for (IndexedPath setting : deletedSettingsSet) {
            newSet.add(setting.getPathAsString());
        }

        return newSet;
    }

    /**
     * The Tray module is named PREFERENCES_IDENTIFIER and has version 1.
     */
    private static class UpgradeManagerPreferences extends TrayPreferences {

        UpgradeManagerPreferences(Context context) {
            super(context, PREFERENCES_IDENTIFIER, 1);
        }

        /**
         * This runs when the module is first created. It imports the four version keys, under the
         * same names, from the SharedPreferences file of the same name. The in-progress and
         * handled flags are not imported, so they start as false.
         */
        @Override
        protected void onCreate(int initialVersion) {
            super.onCreate(initialVersion);

            SharedPreferencesImport lastAppVersionCodeImport = new SharedPreferencesImport(getContext(),
                    PREFERENCES_IDENTIFIER, PREFERENCES_LAST_APP_VERSION_CODE_IDENTIFIER, PREFERENCES_LAST_APP_VERSION_CODE_IDENTIFIER);
            SharedPreferencesImport lastAppVersionNameImport = new SharedPreferencesImport(getContext(),
                    PREFERENCES_IDENTIFIER, PREFERENCES_LAST_APP_VERSION_NAME_IDENTIFIER, PREFERENCES_LAST_APP_VERSION_NAME_IDENTIFIER);
            SharedPreferencesImport lastLibraryVersionCodeImport = new SharedPreferencesImport(getContext(),
                    PREFERENCES_IDENTIFIER, PREFERENCES_LAST_LIBRARY_VERSION_CODE_IDENTIFIER, PREFERENCES_LAST_LIBRARY_VERSION_CODE_IDENTIFIER);
            SharedPreferencesImport lastHandledUpgradeTargetVersionImport = new SharedPreferencesImport(getContext(),
                    PREFERENCES_IDENTIFIER, PREFERENCES_LAST_HANDLED_UPGRADE_TARGET_VERSION_IDENTIFIER, PREFERENCES_LAST_HANDLED_UPGRADE_TARGET_VERSION_IDENTIFIER);

            migrate(lastAppVersionCodeImport, lastAppVersionNameImport,
                    lastLibraryVersionCodeImport, lastHandledUpgradeTargetVersionImport);
        }
    }
}
