package com.allaza.AGEphone.Settings;

import com.allaza.AGEphone.Helper.ConcurrentModificationCollections.ConcurrentModificationHashSet;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingsAccessor implements SettingsDatabaseObserver.OnSettingsDatabaseChangedListener,
        ValidityCheck.ValidityCheckSettingsAccessInterface {
    // Local copies of the settings stored in the database

    private int changesetId = -1;
    /**
     * Both collections are keyed by UniqueKey. Each one also serves as the lock for its own update
     * pass.
     */
    private final GlobalSettingsDatabaseEntryCollection databaseGlobalSettings = new GlobalSettingsDatabaseEntryCollection();
    private final ProfileSettingsDatabaseEntryCollection databaseProfileSettings = new ProfileSettingsDatabaseEntryCollection();



    // Listener definitions
    public enum SettingChangeType {
        UPDATED,
        CREATED,
        DELETED,
    }

    public interface ProfileDefinitionChangeListener {
        void onProfileDefinitionChanged(SettingChangeType changeType,
                                        ProfileUniqueIdentifier profileUniqueId,
                                        ProfileDefinition oldProfileDefinition,
                                        ProfileDefinition newProfileDefinition,
                                        int changesetId);
    }
    private ConcurrentModificationHashSet<ProfileDefinitionChangeListener> generalProfileDefinitionChangeListeners = new ConcurrentModificationHashSet<>();
    /**
     * The key is the profile id. Listeners here hear only about that profile, and they are
     * notified in addition to the general set.
     */
    private Map<ProfileUniqueIdentifier, ConcurrentModificationHashSet<ProfileDefinitionChangeListener>> specificProfileDefinitionChangeListeners = new HashMap<>();

    public interface BaseSettingChangeListener<E> {
        /**
         * For CREATED and DELETED, the same entry is passed as oldEntry and newEntry. Only UPDATED
         * passes two different entries.
         */
        void onSettingChanged(SettingChangeType changeType, E oldEntry, E newEntry, int changesetId);
    }

    public interface GlobalSettingChangeListener extends BaseSettingChangeListener<GlobalSettingsDatabaseEntry> {
    }
    private ConcurrentModificationHashSet<GlobalSettingChangeListener> generalGlobalSettingChangeListeners = new ConcurrentModificationHashSet<>();
    /**
     * Exact indexed path: a listener here hears only the one indexed setting.
     */
    private Map<IndexedPath, ConcurrentModificationHashSet<GlobalSettingChangeListener>> specificGlobalSettingChangeListeners = new HashMap<>();
    /**
     * Basic path: a listener here hears every index of the setting.
     */
    private Map<BasicPath, ConcurrentModificationHashSet<GlobalSettingChangeListener>> specificBasicPathGlobalSettingChangeListeners = new HashMap<>();

    public interface ProfileSettingChangeListener extends BaseSettingChangeListener<ProfileSettingsDatabaseEntry> {
    }
    private ConcurrentModificationHashSet<ProfileSettingChangeListener> generalProfileSettingChangeListeners = new ConcurrentModificationHashSet<>();

    private Map<ProfileUniqueIdentifier, ConcurrentModificationHashSet<ProfileSettingChangeListener>> profileSpecificProfileSettingChangeListeners = new HashMap<>();
    private Map<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingSpecificProfileSettingChangeListeners = new HashMap<>();
    private Map<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingSpecificBasicPathProfileSettingChangeListeners = new HashMap<>();

    /**
     * This is a two-level lookup: profile id first, then setting path. The inner maps are created
     * on the first registration for a profile.
     */
    private Map<ProfileUniqueIdentifier, Map<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificProfileSettingChangeListeners = new HashMap<>();
    private Map<ProfileUniqueIdentifier, Map<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificBasicPathProfileSettingChangeListeners = new HashMap<>();



    // Registering and unregistering listeners

    public void registerGeneralProfileDefinitionChangeListener(ProfileDefinitionChangeListener listener) {
        generalProfileDefinitionChangeListeners.add(listener);
    }

    public void registerSpecificProfileDefinitionChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                                ProfileDefinitionChangeListener listener) {
        registerListenerAtListenerMapping(specificProfileDefinitionChangeListeners, profileUniqueId, listener);
    }

    /**
     * Removes the listener from the general set and from every per-profile set it was added to,
     * whatever the key.
     */
    public void unregisterProfileDefinitionChangeListener(ProfileDefinitionChangeListener listener) {
        generalProfileDefinitionChangeListeners.remove(listener);
        removeListenerFromListenerMapping(specificProfileDefinitionChangeListeners, listener);
    }

    public void registerGeneralGlobalSettingChangeListener(GlobalSettingChangeListener listener) {
        generalGlobalSettingChangeListeners.add(listener);
    }

    public void registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath globalSettingPath,
                                                            GlobalSettingChangeListener listener)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        // The setting path is resolved to an IndexedPath once, at registration, and the listener
        // stays bound to that indexed path. A failed lookup throws, and nothing is registered.
        registerSpecificGlobalSettingChangeListener(getIndexedPath(globalSettingPath), listener);
    }

    public void registerSpecificGlobalSettingChangeListener(IndexedPath globalSettingPath,
                                                            GlobalSettingChangeListener listener) {
        registerListenerAtListenerMapping(specificGlobalSettingChangeListeners, globalSettingPath, listener);
    }

    public void registerSpecificGlobalSettingChangeListener(BasicPath globalSettingPath,
                                                            GlobalSettingChangeListener listener) {
        registerListenerAtListenerMapping(specificBasicPathGlobalSettingChangeListeners, globalSettingPath, listener);
    }

    /**
     * Clears the listener from all three global tiers at once. A single registration cannot be
     * dropped on its own through this method.
     */
    public void unregisterGlobalSettingChangeListener(GlobalSettingChangeListener listener) {
        generalGlobalSettingChangeListeners.remove(listener);
        removeListenerFromListenerMapping(specificGlobalSettingChangeListeners, listener);
        removeListenerFromListenerMapping(specificBasicPathGlobalSettingChangeListeners, listener);
    }

    public void registerGeneralProfileSettingChangeListener(ProfileSettingChangeListener listener) {
        generalProfileSettingChangeListeners.add(listener);
    }

    public void registerProfileSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                                    ProfileSettingChangeListener listener) {
        // This is a reference comparison against the shared invalid id. Such a registration only
        // logs a warning and is dropped, without throwing.
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SettingsAccessor", "Trying to listen to invalid profile setting changes");
            return;
        }

        registerListenerAtListenerMapping(profileSpecificProfileSettingChangeListeners, profileUniqueId, listener);
    }

    public void registerSettingSpecificProfileSettingChangeListener(SettingPaths.ProfileSettingPath profileSettingPath,
                                                                    ProfileSettingChangeListener listener)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        // As with global settings, the path is resolved at registration time. If the lookup
        // throws, nothing is registered.
        registerSettingSpecificProfileSettingChangeListener(getIndexedPath(profileSettingPath), listener);
    }

    public void registerSettingSpecificProfileSettingChangeListener(IndexedPath settingSubPath,
                                                                    ProfileSettingChangeListener listener) {
        registerListenerAtListenerMapping(settingSpecificProfileSettingChangeListeners, settingSubPath, listener);
    }

    public void registerSettingSpecificProfileSettingChangeListener(BasicPath settingSubPath,
                                                                    ProfileSettingChangeListener listener) {
        registerListenerAtListenerMapping(settingSpecificBasicPathProfileSettingChangeListeners, settingSubPath, listener);
    }

    public void registerSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                             SettingPaths.ProfileSettingPath profileSettingPath,
                                                             ProfileSettingChangeListener listener)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        // The profile is checked before the path is resolved. An invalid profile therefore returns
        // with a warning and never reaches the path lookup that may throw.
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SettingsAccessor", "Trying to listen to invalid profile setting changes");
            return;
        }

        registerSpecificProfileSettingChangeListener(profileUniqueId, getIndexedPath(profileSettingPath), listener);
    }

    public void registerSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                             IndexedPath settingSubPath,
                                                             ProfileSettingChangeListener listener) {
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SettingsAccessor", "Trying to listen to invalid profile setting changes");
            return;
        }

        // The per-profile inner map is created on the first registration and kept afterwards. No
        // method here removes it.
        Map<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingListenerMap =
                specificProfileSettingChangeListeners.get(profileUniqueId);
        if (settingListenerMap == null) {
            settingListenerMap = new HashMap<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>>();
            specificProfileSettingChangeListeners.put(profileUniqueId, settingListenerMap);
        }
        registerListenerAtListenerMapping(settingListenerMap, settingSubPath, listener);
    }

    public void registerSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                             BasicPath settingSubPath,
                                                             ProfileSettingChangeListener listener) {
        // This overload fills the basic-path map of the profile, so the listener hears every index
        // of the setting within that profile.
        Map<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> basicPathSettingListenerMap =
                specificBasicPathProfileSettingChangeListeners.get(profileUniqueId);
        if (basicPathSettingListenerMap == null) {
            basicPathSettingListenerMap = new HashMap<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>>();
            specificBasicPathProfileSettingChangeListeners.put(profileUniqueId, basicPathSettingListenerMap);
        }
        registerListenerAtListenerMapping(basicPathSettingListenerMap, settingSubPath, listener);
    }



    // Database and cache updates

    private void handleGlobalSettingEntryUpdates(GlobalSettingsDatabaseEntryCollection newGlobalEntries,
                                                 Set<GlobalSettingsDatabaseEntry> addedGlobalSettings,
                                                 Map<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> updatedGlobalSettings,
                                                 Set<GlobalSettingsDatabaseEntry> deletedGlobalSettings) throws EntryNotFoundException {
        // The whole diff and apply pass runs while holding this collection's monitor, so code that
        // synchronizes on the same collection sees either the old set of entries or the new one,
        // never a mix.
        synchronized (databaseGlobalSettings) {
            // Start with all current entries as deleted; entries still present are taken out again below
            for (GlobalSettingsDatabaseEntry oldEntry : databaseGlobalSettings) {
                deletedGlobalSettings.add(oldEntry);
            }
            // An incoming entry whose key already exists leaves the deleted set again. It counts
            // as updated only if it differs by equals, so an unchanged entry produces no
            // notification at all. Keys not seen before become additions.
            for (GlobalSettingsDatabaseEntry newEntry : newGlobalEntries) {

                UniqueKey uniqueId = newEntry.getUniqueKey();
                if (databaseGlobalSettings.containsEntry(uniqueId)) {
                    GlobalSettingsDatabaseEntry oldEntry = databaseGlobalSettings.getEntry(uniqueId);
                    deletedGlobalSettings.remove(oldEntry);

                    // The update map is keyed by the old entry. If the incoming collection holds
                    // two differing entries with the same existing key, the later one replaces the
                    // earlier pairing.
                    if (!oldEntry.equals(newEntry)) {
                        updatedGlobalSettings.put(oldEntry, newEntry);
                    }
                } else {
                    addedGlobalSettings.add(newEntry);
                }
            }

            // Apply the changes to the local copy
            for (GlobalSettingsDatabaseEntry entry : deletedGlobalSettings) {
                // Deletions are applied first, then updates, then additions. The three sets are
                // filled in place, and anything the deleted set already held on entry is removed
                // from the copy here as well.
                databaseGlobalSettings.removeEntry(entry.getUniqueKey());
            }

            for (Map.Entry<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> entries: updatedGlobalSettings.entrySet()) {
                GlobalSettingsDatabaseEntry oldEntry = entries.getKey();
                GlobalSettingsDatabaseEntry newEntry = entries.getValue();

                // Old and new share the same key because they were matched by key. Removing before
                // adding leaves exactly one entry under that key.
                databaseGlobalSettings.removeEntry(oldEntry.getUniqueKey());
                databaseGlobalSettings.addEntry(newEntry);
            }

            for (GlobalSettingsDatabaseEntry entry : addedGlobalSettings) {
                databaseGlobalSettings.addEntry(entry);
            }
        }
    }

    private void handleProfileSettingEntryUpdates(ProfileSettingsDatabaseEntryCollection newProfileEntries,
                                                  Set<ProfileSettingsDatabaseEntry> addedProfileSettings,
                                                  Map<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> updatedProfileSettings,
                                                  Set<ProfileSettingsDatabaseEntry> deletedProfileSettings) throws EntryNotFoundException {
        // Same diff and apply steps as for global settings, under the profile collection's own
        // lock. The two collections are never locked together.
        synchronized (databaseProfileSettings) {
            // Start with all current entries as deleted; entries still present are taken out again below
            for (ProfileSettingsDatabaseEntry oldEntry : databaseProfileSettings) {
                deletedProfileSettings.add(oldEntry);
            }
            for (ProfileSettingsDatabaseEntry newEntry : newProfileEntries) {
                UniqueKey uniqueKey = newEntry.getUniqueKey();
                if (databaseProfileSettings.containsEntry(uniqueKey)) {
                    ProfileSettingsDatabaseEntry oldEntry = databaseProfileSettings.getEntry(uniqueKey);
                    deletedProfileSettings.remove(oldEntry);

                    if (!oldEntry.equals(newEntry)) {
                        updatedProfileSettings.put(oldEntry, newEntry);
                    }
                } else {
                    addedProfileSettings.add(newEntry);
                }
            }

            // Apply the changes to the local copy
            for (ProfileSettingsDatabaseEntry entry : deletedProfileSettings) {
                databaseProfileSettings.removeEntry(entry.getUniqueKey());
            }

            for (Map.Entry<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> entry : updatedProfileSettings.entrySet()) {
                ProfileSettingsDatabaseEntry oldEntry = entry.getKey();
                ProfileSettingsDatabaseEntry newEntry = entry.getValue();

                databaseProfileSettings.removeEntry(oldEntry.getUniqueKey());
                databaseProfileSettings.addEntry(newEntry);
            }

            for (ProfileSettingsDatabaseEntry entry : addedProfileSettings) {
                databaseProfileSettings.addEntry(entry);
            }
        }
    }

    /**
     * Callbacks fire in a fixed order. Profile definitions come first, then global settings, then
     * profile settings. Within each group, deletions come first, then creations, then updates.
     * Every callback receives the changesetId as it is when the callback is made.
     */
    private void informListeners(Set<ProfileDefinition> addedProfileDefinitions,
                                 Map<ProfileDefinition, ProfileDefinition> updatedProfileDefinitions,
                                 Set<ProfileDefinition> deletedProfileDefinitions,
                                 Set<GlobalSettingsDatabaseEntry> addedGlobalSettings,
                                 Map<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> updatedGlobalSettings,
                                 Set<GlobalSettingsDatabaseEntry> deletedGlobalSettings,
                                 Set<ProfileSettingsDatabaseEntry> addedProfileSettings,
                                 Map<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> updatedProfileSettings,
                                 Set<ProfileSettingsDatabaseEntry> deletedProfileSettings) {
        // Profile definitions are informed first, then global settings, then profile settings

        // Delete profiles
        for (ProfileDefinition deletedProfileDefinition : deletedProfileDefinitions) {
            // For DELETED and CREATED the same definition is passed as both the old and the new
            // value, and the profile id is read from it.
            informProfileDefinitionListeners(SettingChangeType.DELETED, deletedProfileDefinition.getProfileUniqueId(),
                    deletedProfileDefinition, deletedProfileDefinition);
        }

        // Add new profiles
        for (ProfileDefinition addedProfileDefinition : addedProfileDefinitions) {
            informProfileDefinitionListeners(SettingChangeType.CREATED, addedProfileDefinition.getProfileUniqueId(),
                    addedProfileDefinition, addedProfileDefinition);
        }

        // Update updated profiles
        for (Map.Entry<ProfileDefinition, ProfileDefinition> entry : updatedProfileDefinitions.entrySet()) {
            ProfileDefinition newProfileDefinition = entry.getValue();
            // For updates the profile id comes from the new definition, and the old definition is
            // the map key.
            informProfileDefinitionListeners(SettingChangeType.UPDATED, newProfileDefinition.getProfileUniqueId(),
                    entry.getKey(), newProfileDefinition);
        }

        // Global settings
        for (GlobalSettingsDatabaseEntry deletedEntry : deletedGlobalSettings) {
            // As with profiles, a deleted or created entry is passed as both old and new. The path
            // used for the specific lookups is read from that entry.
            informGlobalListeners(SettingChangeType.DELETED, deletedEntry.getPath(), deletedEntry, deletedEntry);
        }

        for (GlobalSettingsDatabaseEntry addedEntry : addedGlobalSettings) {
            informGlobalListeners(SettingChangeType.CREATED, addedEntry.getPath(), addedEntry, addedEntry);
        }

        for (Map.Entry<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> entry : updatedGlobalSettings.entrySet()) {
            GlobalSettingsDatabaseEntry newEntry = entry.getValue();
            informGlobalListeners(SettingChangeType.UPDATED, newEntry.getPath(), entry.getKey(), newEntry);
        }

        // Finally, inform the profile setting changes
        for (ProfileSettingsDatabaseEntry deletedSetting : deletedProfileSettings) {
            ProfileUniqueIdentifier profileUniqueId = deletedSetting.getProfileUniqueId();
            IndexedPath settingSubPath = deletedSetting.getPath();
            informProfileListeners(SettingChangeType.DELETED, profileUniqueId, settingSubPath, deletedSetting, deletedSetting);
        }

        for (ProfileSettingsDatabaseEntry addedSetting : addedProfileSettings) {
            ProfileUniqueIdentifier profileUniqueId = addedSetting.getProfileUniqueId();
            IndexedPath settingSubPath = addedSetting.getPath();
            informProfileListeners(SettingChangeType.CREATED, profileUniqueId, settingSubPath, addedSetting, addedSetting);
        }

        for (Map.Entry<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> entry: updatedProfileSettings.entrySet()) {
            ProfileSettingsDatabaseEntry newSetting = entry.getValue();

            ProfileUniqueIdentifier profileUniqueId = newSetting.getProfileUniqueId();
            IndexedPath settingSubPath = newSetting.getPath();
            // The profile id and the path are taken from the new setting, and the old setting is
            // the map key.
            informProfileListeners(SettingChangeType.UPDATED, profileUniqueId, settingSubPath, entry.getKey(), newSetting);
        }

        // All changes have been applied, inform the finished listeners
        informSettingChangesFinishedListeners();
    }



    // Informing general and specific listeners

    private void informProfileDefinitionListeners(SettingChangeType settingChangeType, ProfileUniqueIdentifier profileUniqueId,
                                                  ProfileDefinition oldProfileDefinition, ProfileDefinition newProfileDefinition) {
        // Inform the general listeners, then the ones registered for this profile
        for (ProfileDefinitionChangeListener listener : generalProfileDefinitionChangeListeners) {
            listener.onProfileDefinitionChanged(settingChangeType, profileUniqueId, oldProfileDefinition, newProfileDefinition, changesetId);
        }

        Set<ProfileDefinitionChangeListener> specificListeners = specificProfileDefinitionChangeListeners.get(profileUniqueId);
        if (specificListeners != null) {
            for (ProfileDefinitionChangeListener listener : specificListeners) {
                listener.onProfileDefinitionChanged(settingChangeType, profileUniqueId, oldProfileDefinition, newProfileDefinition, changesetId);
            }
        }
    }

    /**
     * A listener is called once for each tier it is registered in: general, this exact indexed
     * path, and this path's basic path regardless of index. A listener registered in two tiers
     * gets two calls for the same change.
     */
    private void informGlobalListeners(SettingChangeType settingChangeType, IndexedPath path, GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry) {
        for (GlobalSettingChangeListener listener : generalGlobalSettingChangeListeners) {
            listener.onSettingChanged(settingChangeType, oldEntry, newEntry, changesetId);
        }

        Set<GlobalSettingChangeListener> specificListeners = specificGlobalSettingChangeListeners.get(path);
        if (specificListeners != null) {
            for (GlobalSettingChangeListener listener : specificListeners) {
                listener.onSettingChanged(settingChangeType, oldEntry, newEntry, changesetId);
            }
        }

        Set<GlobalSettingChangeListener> basicPathSpecificListeners = specificBasicPathGlobalSettingChangeListeners.get(path.getBasicPath());
        if (basicPathSpecificListeners != null) {
            for (GlobalSettingChangeListener listener : basicPathSpecificListeners) {
                listener.onSettingChanged(settingChangeType, oldEntry, newEntry, changesetId);
            }
        }
    }

    /**
     * There are five tiers, in this order: all profile settings, one profile, one setting (exact
     * path and basic path), and one setting within one profile (exact path and basic path). A
     * listener registered in several tiers is called once per tier.
     */
    private void informProfileListeners(SettingChangeType settingChangeType, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, final ProfileSettingsDatabaseEntry oldEntry, final ProfileSettingsDatabaseEntry newEntry) {
        // all profile setting listeners
        informListenerSet(generalProfileSettingChangeListeners, settingChangeType, oldEntry, newEntry, changesetId);

        // profile-specific listeners
        informMappingOfListenerSets(profileSpecificProfileSettingChangeListeners, profileUniqueId, settingChangeType, oldEntry, newEntry, changesetId);

        // setting-specific listeners
        informMappingOfListenerSets(settingSpecificProfileSettingChangeListeners, settingSubPath, settingChangeType, oldEntry, newEntry, changesetId);
        informMappingOfListenerSets(settingSpecificBasicPathProfileSettingChangeListeners, settingSubPath.getBasicPath(), settingChangeType, oldEntry, newEntry, changesetId);

        // profile and setting-specific listeners
        Map<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingListenerMap =
                specificProfileSettingChangeListeners.get(profileUniqueId);
        if (settingListenerMap != null) {
            informMappingOfListenerSets(settingListenerMap, settingSubPath, settingChangeType, oldEntry, newEntry, changesetId);
        }

        Map<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> basicSettingListenerMap =
                specificBasicPathProfileSettingChangeListeners.get(profileUniqueId);
        if (basicSettingListenerMap != null) {
            // Basic-path listeners for a profile match every indexed variant of the setting within
            // that profile.
            informMappingOfListenerSets(basicSettingListenerMap, settingSubPath.getBasicPath(), settingChangeType, oldEntry, newEntry, changesetId);
        }
    }

    private static <U, T extends BaseSettingChangeListener<U>> void informListenerSet(Set<T> listeners,
                                                                               SettingChangeType changeType,
                                                                               U oldEntry,
                                                                               U newEntry,
                                                                               int changesetId) {
        for (T listener : listeners) {
            listener.onSettingChanged(changeType, oldEntry, newEntry, changesetId);
        }
    }

    private static <U, T extends BaseSettingChangeListener<U>> void informMappingOfListenerSets(Map<String, ConcurrentModificationHashSet<T>> listenerMapping,
                                                                        String path,
                                                                        SettingChangeType settingChangeType,
                                                                        U oldEntry,
                                                                        U newEntry,
                                                                        int changesetId) {
        Set<T> listeners = listenerMapping.get(path);
        if (listeners != null) {
            informListenerSet(listeners, settingChangeType, oldEntry, newEntry, changesetId);
        }
    }

    private static <U, V, T extends BaseSettingChangeListener<U>> void informMappingOfListenerSets(Map<V, ConcurrentModificationHashSet<T>> listenerMapping,
                                                                        V key,
                                                                        SettingChangeType settingChangeType,
                                                                        U oldEntry,
                                                                        U newEntry,
                                                                        int changesetId) {
        // A key with no registered set notifies nobody. This is not treated as an error.
        Set<T> listeners = listenerMapping.get(key);
        if (listeners != null) {
            informListenerSet(listeners, settingChangeType, oldEntry, newEntry, changesetId);
        }
    }
}
