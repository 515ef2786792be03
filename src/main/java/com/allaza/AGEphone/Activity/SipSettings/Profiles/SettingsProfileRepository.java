package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In this context, a profile is a group of settings which are sub settings of {@link SettingPaths.ProfileSettingPath} and are controlled
 * using a {@link com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition}.
 * A SettingsProfile allows a more convenient access towards these values and also provides some methods for performing operations on the
 * setting values of the profile. A profile may be activated or not.
 * The SettingsProfileRepository is a repository for accessing the SettingsProfiles and keeping them informed on changes of the
 * profile definitions.
 */
public class SettingsProfileRepository implements SettingsAccessor.GlobalSettingChangeListener,
    SettingsAccessor.ProfileDefinitionChangeListener,
    SettingsAccessor.SettingChangesFinishedListener
{
    public static final int INVALID_PROFILE_INDEX = -1;

    public SettingsProfileRepository(SettingsAccessor settingsAccessor)
    {
        // perform other important initializations
        profileMapping.clear();
        profileOrdering.clear();

        currentSettingsProfile = null;
        currentSettingsProfileIndex = INVALID_PROFILE_INDEX;

        this.settingsAccessor = settingsAccessor;

        try
        {
            indexedPathCurrentProfile = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE);
        }
        catch (Exceptions.SettingBaseException e)
        {
            // this is a BUG
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }
    }

    /**
     * Performs the required setup for a SettingsProfileRepository
     * @param context
     */
    public static void initializeRepository(Context context, SettingsAccessor settingsAccessor)
    {
        // Initialize the repository
        instance = new SettingsProfileRepository(settingsAccessor);

        // Restore previous SettingsProfile instances which have been active at the last startup of the application
        SettingsTemplateRepository.instantiateExistingProfilesOnStartup(context, instance, settingsAccessor);

        // Instances need to be available before rereading the definition from the database
        instance.rereadProfileDefinitionsFromSettingsDatabase();
        // Runs after the existing profiles were instantiated and the ordering was rebuilt, so the
        // stored current id can be matched against profileMapping. It passes false for saving, so
        // startup never writes the current profile back to the database.
        instance.rereadCurrentProfileFromSettingsDatabase();

        // register the listener and the setting
        try
        {
            // register listeners for changes in the settings database
            instance.settingsAccessor.registerGeneralProfileDefinitionChangeListener(instance);
            instance.settingsAccessor.registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath.CURRENT_PROFILE, instance);

            if (instance.settingsAccessor == null)
            {
                instance.settingsAccessor = new SettingsAccessor(context);
                settingsAccessor.initialize(context);
            }
            instance.settingsAccessor.registerSettingChangesFinishedListener(instance);
        }
        catch (Exceptions.SettingBaseException e)
        {
            // in theory, this should never happen. If it happens, we have an bug
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }
    }

    /**
     * Cleans up the memory which is used for the repository
     *
     */
    public static void disposeRepository()
    {
        ManagedLog.d(LOG_TAG, "disposeRepository");
        if (instance != null && instance.settingsAccessor != null)
        {
            ManagedLog.d(LOG_TAG, "disposeRepository unregister listeners.");
            instance.settingsAccessor.unregisterProfileDefinitionChangeListener(instance);
            instance.settingsAccessor.unregisterGlobalSettingChangeListener(instance);
            instance.settingsAccessor.unregisterSettingChangesFinishedListener(instance);
        }

        instance = null;
    }

    /**
     * Reads the profiles which are defined currently in the settings database
     */
    private void rereadProfileDefinitionsFromSettingsDatabase()
    {
        // The ordering is rebuilt from scratch on every call, in the order the database returns
        // the ids. profileMapping is not touched here. Its entries are added by
        // addProfileByInstance and removed only on a DELETED notification.
        profileOrdering.clear();

        Collection<ProfileUniqueIdentifier> existingProfileIds = settingsAccessor.readExistingProfileUniqueIds();
        for (ProfileUniqueIdentifier uniqueId : existingProfileIds)
        {
            // Only ids that have an instance in profileMapping enter the ordering. This keeps
            // every id in profileOrdering resolvable through getProfile, and keeps the count and
            // index methods consistent with the mapping.
            if (profileMapping.containsKey(uniqueId))
            {
                profileOrdering.add(uniqueId);
            }
            else
            {
                // we do not have a respective profile to the persistent saved unique id
                // since we only add ids, which should be actually persistent saved profiles, this should never happen
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unknown setting profile is stored within the database (%s)", uniqueId);
            }
        }
    }

    /**
     * Rereads the currently selected profile from the Settings Database.
     * If reading the active profile (unique id) from the database has failed, then no new profile is activated.
     */
    private void rereadCurrentProfileFromSettingsDatabase()
    {
        // The INVALID id stands for "no active profile". Passing it on to
        // activateProfileByInstance deactivates the current profile without activating another.
        ProfileUniqueIdentifier currentStoredProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        boolean profileIdInvalid = true;
        try
        {
            currentStoredProfileUniqueId = ProfileUniqueIdentifier.get(settingsAccessor.readGlobalStringValue(indexedPathCurrentProfile));

            // A stored INVALID id is accepted as a legitimate "none selected" value. Only an id
            // that names no known instance is reported. A profile that was just deleted falls into
            // that case, because its mapping entry was removed before this runs.
            if ((currentStoredProfileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) || profileMapping.containsKey(currentStoredProfileUniqueId))
            {
                profileIdInvalid = false;
            }
            else
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not match current profile id to setting profile (%s)", currentStoredProfileUniqueId);
            }
        }
        catch (EntryNotFoundException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not read current profile id");
        }

        if (profileIdInvalid)
        {
            currentStoredProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        }

        // Saving is off because the value was just read from the database, and writing it back
        // would only trigger another change notification. If the id is already active, this call
        // returns early and changes nothing.
        activateProfileByInstance(currentStoredProfileUniqueId, false, false);
    }

    /**
     * Adds a profile to the profile repository. The following conditions must be fulfilled:
     * - The profile has not already been added
     * - The unique profile identifier must match one known profile identifier within the database
     * @param profileToAdd
     */
    static void addProfile(SettingsProfile profileToAdd, boolean isAddedDuringStartup)
    {
        if (instance == null)
        {
            throw new RuntimeException("SettingsProfileRepository is not initialized");
        }

        instance.addProfileByInstance(profileToAdd, isAddedDuringStartup);
    }

    protected void addProfileByInstance(SettingsProfile profileToAdd, boolean isAddedDuringStartup)
    {
        // Both checks end in an early return, so a duplicate or unregistered profile never
        // replaces an existing mapping entry.
        if (profileMapping.containsKey(profileToAdd.getUniqueProfileIdentifier()))
        {
            // this should be never possible, as ids should have been checked during startup
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Profile is already present (%s)", profileToAdd.getUniqueProfileIdentifier().toString());
            return;
        }
        else if (!ApplicationBase.getSettingsAccessor().readExistingProfileUniqueIds().contains(profileToAdd.getUniqueProfileIdentifier()))
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Profile is not registered in the settings database (%s)!", profileToAdd.getUniqueProfileIdentifier());
            return;
        }
        profileMapping.put(profileToAdd.getUniqueProfileIdentifier(), profileToAdd);
        // At startup no CREATED change is recorded and no reread is scheduled, because
        // initializeRepository rereads the definitions and the current profile itself once all
        // instances are added.
        if (!isAddedDuringStartup)
        {
            addSettingsProfileChange(profileToAdd, SettingsProfileChangeType.CREATED);
            // The new id enters profileOrdering only when onSettingChangesFinished rereads the
            // definitions, so getProfileCount does not include it before then.
            rereadProfileDefinitionsAfterSettingChangesFinished = true;
        }
    }

    /**
     * Shifts the profile to a new list position.
     * The new list index must be within the range from 0 to (profile count - 1)
     * @param settingsProfile
     * @param newListIndex
     */
    public static void shiftListPositionOfProfileDefinition(SettingsProfile settingsProfile, int newListIndex) throws Exceptions.SettingConsistencyException
    {
        // The repository is not updated here. The new order reaches it through an UPDATED
        // notification with a changed list index, followed by a reread when the change set
        // finishes.
        ApplicationBase.getSettingsAccessor().shiftListPositionOfProfileDefinition(settingsProfile.getProfileDefinition(), newListIndex);
    }

    /**
     * Updates the settings profile definition with the new given profile name.
     * @param settingsProfileToUpdate
     * @param profileNameByUser
     */
    public static void updateProfileDefinition(SettingsProfile settingsProfileToUpdate, String profileNameByUser) throws ValidityCheckFailedException
    {
        ApplicationBase.getSettingsAccessor().updateProfileDefinition(settingsProfileToUpdate.getProfileDefinition(), profileNameByUser);
    }

    /**
     * Wraps a consistency failure from the accessor as ObjectNotAccessibleException, so callers
     * handle a single exception type for "no clone available".
     */
    public static SettingsProfile cloneProfileDefinition(SettingsProfile settingsProfileToClone, String profileNameByUser)
        throws ValidityCheckFailedException, ObjectNotAccessibleException
    {
        ProfileDefinition clonedProfileDefinition;
        try
        {
            clonedProfileDefinition = ApplicationBase.getSettingsAccessor().cloneProfileDefinition(settingsProfileToClone.getProfileDefinition(), profileNameByUser);
        }
        catch (Exceptions.SettingConsistencyException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            throw new ObjectNotAccessibleException();
        }

        // Get the profile instance (it already exists, since it has been added by the settings change notification listener)
        SettingsProfile clonedSettingsProfile = SettingsProfileRepository.getProfile(clonedProfileDefinition.getProfileUniqueId());
        if (clonedSettingsProfile == null)
        {
            // This case should never happen
            ManagedLog.e(LOG_TAG, "An error happened while cloning the profile");
            throw new ObjectNotAccessibleException();
        }
        else
        {
            return clonedSettingsProfile;
        }
    }

    /**
     * Removes the specified profile from the settings database.
     * @param settingsProfileToDelete
     */
    public static void deleteSettingsProfile(SettingsProfile settingsProfileToDelete)
    {
        // The mapping and ordering are updated later, by the DELETED notification in
        // onProfileDefinitionChanged and the reread in onSettingChangesFinished.
        ApplicationBase.getSettingsAccessor().deleteProfileDefinition(settingsProfileToDelete.getProfileDefinition());
    }

    /**
     * Checks if the stored profiles are empty
     * @return
     */
    public static boolean isEmpty()
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return true;
        }

        // Emptiness is judged by the ordering, not by the mapping. A profile that was added but
        // not yet reread counts as absent.
        return instance.profileOrdering.isEmpty();
    }

    public static boolean hasProfile(ProfileUniqueIdentifier profileUniqueId)
    {
        return (getProfile(profileUniqueId) != null);
    }

    /**
     * Returns the possible index range for the given profile. We have a list scope which count is returned within this property.
     * All profile requests must be in a range from 0 to (profile count - 1)
     * @return
     */
    public static int getProfileCount()
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return 0;
        }

        return instance.profileOrdering.size();
    }

    /**
     * Returns the profile with the given index.
     * If the index is out of valid range, null will be returned.
     * @param index
     * @return
     */
    public static SettingsProfile getProfile(int index)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return null;
        }
        else if (index == INVALID_PROFILE_INDEX)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Requesting invalid profile");
            return null;
        }

        try
        {
            return getProfile(instance.profileOrdering.get(index));
        }
        catch (IndexOutOfBoundsException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to access invalid profile (index %d)", index);
            return null;
        }
    }

    /**
     * Returns the profile with the given {@link com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier}
     * @param profileUniqueId
     * @return  The profile with the given identifier or {@code null} if the identifier is invalid
     */
    public static SettingsProfile getProfile(ProfileUniqueIdentifier profileUniqueId)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return null;
        }
        else if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Requesting invalid profile");
            return null;
        }
        else if (profileUniqueId == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to retrieve invalid profile (null)");
            return null;
        }

        // The lookup uses the mapping only, so a profile that is added but not yet in the ordering
        // is already found here.
        SettingsProfile settingsProfile = instance.profileMapping.get(profileUniqueId);

        return settingsProfile;
    }

    /**
     * Returns the current active profile
     * If the current profile is not accessible, an ObjectNotAccessibleException is thrown.
     * @return
     */
    public static SettingsProfile getCurrentProfile() throws ObjectNotAccessibleException
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            throw new ObjectNotAccessibleException();
        }

        // A null current profile, for example after the active one was deleted or none was ever
        // stored, is reported as an exception, never as a null return.
        if (instance.currentSettingsProfile != null)
        {
            return instance.currentSettingsProfile;
        }
        else
        {
            throw new ObjectNotAccessibleException();
        }
    }

    /**
     * Returns the unique id of the current active profile
     * If the current profile is not accessible, INVALID_PROFILE_UNIQUE_ID is returned.
     */
    public static ProfileUniqueIdentifier getCurrentProfileUniqueId()
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        }

        // This can be the INVALID id while the repository is initialized. That is the case when no
        // profile is active.
        return instance.currentSettingsProfileUniqueId;
    }

    /**
     * Get the index of the current active profile
     * If the active profile could not be found, INVALID_PROFILE_INDEX is returned.
     * @return
     */
    public static int getCurrentProfileIndex()
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return 0;
        }

        // This is the index cached at activation time. It is refreshed only when a different
        // profile is activated or loadInitialProfile runs.
        return instance.currentSettingsProfileIndex;
    }

    /**
     * Returns an enumeration of the settings profiles.
     * The profiles are sorted by the user defined list ordering
     * @return
     */
    public static List<SettingsProfile> getExistingProfiles()
    {
        List<SettingsProfile> existingProfiles = new ArrayList<SettingsProfile>();

        // The count is read again on every pass. Each entry comes from getProfile(int), which
        // returns null for an index it cannot resolve.
        for (int i = 0; i < getProfileCount(); i++)
        {
            existingProfiles.add(SettingsProfileRepository.getProfile(i));
        }

        return existingProfiles;
    }

    /**
     * Returns an enumeration of the settings profile names.
     * The profiles are sorted by the user defined list ordering, and the profileNameByUser is used as profile name.
     * @return
     */
    public static List<String> getExistingProfileNames()
    {
        List<String> existingProfileNames = new ArrayList<String>();

        for (SettingsProfile profile : getExistingProfiles())
        {
            existingProfileNames.add(profile.getProfileNameByUser());
        }

        return existingProfileNames;
    }

    public static String retrieveUniqueProfileNameIfPossible(String profileNameProposal)
    {
        return retrieveUniqueProfileNameIfPossible(profileNameProposal, getExistingProfileNames());
    }

    public static String retrieveUniqueProfileNameIfPossible(String profileNameProposal, Collection<String> existingProfileNames)
    {
        // Appends " 2" up to " 11" and takes the first free candidate. With "Office" and "Office
        // 2" taken, "Office 3" is returned. When all ten are taken, the proposal comes back
        // unchanged and can still collide.
        if (existingProfileNames.contains(profileNameProposal))
        {
            // try to append an additional number
            for (int i = 0; i < 10; i++)
            {
                String profileNameCandidate = profileNameProposal + " " + String.valueOf(i+2);

                // check if this is unique
                if (!existingProfileNames.contains(profileNameCandidate))
                {
                    // we have now a new practicable profile name
                    profileNameProposal = profileNameCandidate;
                    break;
                }
            }
        }

        return profileNameProposal;
    }

    public static boolean activateProfile(int index, boolean isCausedByUser)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return false;
        }
        else if (index == INVALID_PROFILE_INDEX)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Trying to active invalid profile (%d)", index);
            return false;
        }

        SettingsProfile profileToActivate = SettingsProfileRepository.getProfile(index);
        if (profileToActivate == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Profile is not available (%d)", index);
            return false;
        }

        // A false result can also mean a failed lookup inside activateProfileByInstance, even
        // though the log below names only the "already active" case.
        if (activateProfile(profileToActivate.getUniqueProfileIdentifier(), isCausedByUser))
        {
            ManagedLog.d(LOG_TAG, "Activated new profile : %s", profileToActivate.getUniqueProfileIdentifier());
            return true;
        }
        else
        {
            ManagedLog.d(LOG_TAG, "Skipped activation of profile : %s, is already active", profileToActivate.getUniqueProfileIdentifier());
            return false;
        }
    }

    /**
     * Active the profile with the given {@link com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier}
     * @param profileUniqueId
     * @return    {@code true} if the current profile was changed to the given {@link com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier} and
     *            {@code false} otherwise
     */
    public static boolean activateProfile(ProfileUniqueIdentifier profileUniqueId, boolean isCausedByUser)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return false;
        }
        else if (profileUniqueId == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to activate invalid profile (null)");
            return false;
        }

        // Public activation always saves the new current id to the database. The asynchronous
        // write comes back through onSettingChanged, where the id comparison keeps it from
        // switching a second time.
        return instance.activateProfileByInstance(profileUniqueId, isCausedByUser, true);
    }

    /**
     *
     * @param profileUniqueId
     * @param saveCurrentProfileToSettings    {@code true} if the new profile is saved to the settings, {@code false} otherwise
     */
    protected boolean activateProfileByInstance(ProfileUniqueIdentifier profileUniqueId, boolean isCausedByUser, boolean saveCurrentProfileToSettings)
    {
        if (profileUniqueId == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Null pointer was passed for profileUniqueId");
            return false;
        }

        // check if the profile to activate has already been
        ProfileUniqueIdentifier currentActiveProfileUniqueId = (currentSettingsProfile != null) ? currentSettingsProfile.getUniqueProfileIdentifier() : ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        // Ids are compared by reference here and everywhere else in this class. Activating the id
        // that is already active returns false without deactivating, saving or notifying.
        if (currentActiveProfileUniqueId == profileUniqueId)
        {
            return false;
        }

        SettingsProfile oldCurrentSettingsProfile = currentSettingsProfile;

        // check if given profile is available
        SettingsProfile requestedProfile = null;
        // Everything that can fail is checked before any state changes. An early return leaves the
        // old profile active and untouched.
        int requestedProfileIndex = INVALID_PROFILE_INDEX;
        // Asking for the INVALID id skips the lookup. The steps below then deactivate the current
        // profile and leave currentSettingsProfile null with index -1.
        if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            requestedProfile = SettingsProfileRepository.getProfile(profileUniqueId);
            if (requestedProfile == null)
            {
                // The profile was not added before
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Requested profile is not registered (%s)", profileUniqueId);
                return false;
            }
            else
            {
                requestedProfileIndex = getProfileIndex(requestedProfile);

                if (requestedProfileIndex < 0)
                {
                    // The given profile is not managed by this repository
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Requested profile is not stored among available profiles (%s)", profileUniqueId);
                    return false;
                }
            }
        }

        // deactivate the current profile if such a profile was specified
        if (currentSettingsProfile != null)
        {
            // the given profile should be deleted, if it not found
            boolean shouldBeDeleted = (!profileMapping.containsKey(currentSettingsProfile.getUniqueProfileIdentifier()));
            currentSettingsProfile.deactivate(isCausedByUser, shouldBeDeleted);
        }

        // Set to NOT_READY before the fields change and before the new profile is activated. This
        // happens even when no new profile follows.
        GlobalClassAccess.getAccountManager().updateReadyState(SipServiceState.ReadyState.NOT_READY);

        // setting the profile
        currentSettingsProfile = requestedProfile;
        currentSettingsProfileUniqueId = profileUniqueId;
        currentSettingsProfileIndex = requestedProfileIndex;

        // now activate the new profile
        if (currentSettingsProfile != null)
        {
            currentSettingsProfile.activate(isCausedByUser);
        }

        // store the last active profile
        if (saveCurrentProfileToSettings)
        {
            // Runs after the fields are updated, because saveInitialProfile writes
            // currentSettingsProfileUniqueId.
            saveInitialProfile();
        }

        // Listeners get the old and new instance, and either one may be null. They are called only
        // after activation and saving.
        informCurrentSettingsProfileChangedListeners(oldCurrentSettingsProfile, currentSettingsProfile);
        return true;
    }

    protected int getProfileIndex(SettingsProfile profile)
    {
        return getProfileIndex(profile.getUniqueProfileIdentifier());
    }

    protected int getProfileIndex(ProfileUniqueIdentifier profileUniqueId)
    {
        // The INVALID id maps to -1 without logging. An unknown id also yields -1, since that is
        // what indexOf returns, but it is logged.
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            return INVALID_PROFILE_INDEX;
        }

        int index = profileOrdering.indexOf(profileUniqueId);
        if (index < 0)
        {
            // The profile could not be found among those which are available
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid profile (was not added before)");
        }

        return index;
    }

    /**
     * Loads the initial profile based off the index stored in the database. <br>
     * If the index retrieved from the database is invalid, the profile with index 0 is activated
     */
    protected void loadInitialProfile()
    {
        try
        {
            // Assigns the fields directly and calls neither activate(), deactivate() nor any
            // listener.
            currentSettingsProfileUniqueId = ProfileUniqueIdentifier.get(settingsAccessor.readGlobalStringValue(indexedPathCurrentProfile));
            currentSettingsProfileIndex = getProfileIndex(currentSettingsProfileUniqueId);

            // With no stored id, the first profile in list order becomes current. Stored id A with
            // ordering [B, C] is kept as A at index -1, but a stored INVALID id with ordering [B,
            // C] gives B at index 0.
            if (currentSettingsProfileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID && !profileOrdering.isEmpty())
            {
                // TODO Decide which profile is the best one for using as default profile
                // the first available profile is just the first available profile (index 0)
                currentSettingsProfileUniqueId = profileOrdering.get(0);
                currentSettingsProfileIndex = 0;
            }

            if (currentSettingsProfileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
            {
                currentSettingsProfile = getProfile(currentSettingsProfileUniqueId);
                // Reached when the stored id has no instance. All three fields are reset, so a
                // half-set current profile is not left behind.
                if (currentSettingsProfile == null)
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Profile storage is out of sync");
                    currentSettingsProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
                    currentSettingsProfileIndex = INVALID_PROFILE_INDEX;
                }
            }
            else
            {
                // we found no active profile, ensure that currentSettingsProfile is up to date
                currentSettingsProfile = null;
                currentSettingsProfileIndex = INVALID_PROFILE_INDEX;
            }
        }
        catch (Exceptions.SettingBaseException e)
        {
            // this is a little bit harder getting wrong
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);

            // After a read failure all three fields hold the "no profile" state together.
            currentSettingsProfile = null;
            currentSettingsProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
            currentSettingsProfileIndex = INVALID_PROFILE_INDEX;
        }
    }

    /**
     * Stores the current active {@link com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier}
     * in the settings database
     */
    protected void saveInitialProfile()
    {
        try
        {
            // Writes the id field and not the profile instance, so clearing the current profile
            // stores the INVALID id's text.
            ProfileUniqueIdentifier currentProfileUniqueId = currentSettingsProfileUniqueId;
            GlobalSettings.GlobalSettingsUpdateCollection updateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
            updateCollection.addGlobalSettingUpdate(indexedPathCurrentProfile, currentProfileUniqueId.toString());
            // The write is asynchronous. Its UPDATED notification arrives after the fields already
            // hold the new id.
            settingsAccessor.writeSettingRegularValuesAsynchronous(updateCollection, null);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    @Override
    public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry, int changesetId)
    {
        // Only updates of the current-profile path matter. Other paths and other change types are
        // ignored.
        if (changeType == SettingsAccessor.SettingChangeType.UPDATED && newEntry.getPath().equals(indexedPathCurrentProfile))
        {
            ProfileUniqueIdentifier newProfileUniqueIdentifier = ProfileUniqueIdentifier.get(newEntry.getValue());
            // An id equal to the current one is dropped. This stops the repository's own
            // saveInitialProfile writes from triggering a second activation.
            if (currentSettingsProfileUniqueId != newProfileUniqueIdentifier)
            {
                // adapt the profile
                updateCurrentProfileAfterSettingChangesFinished = true;
                // Only the latest value is kept. Several updates within one change set end in a
                // single activation of the last id.
                updateCurrentProfileAfterSettingChangesFinishedNewProfileUniqueId = newProfileUniqueIdentifier;
            }
        }
    }
    @Override
    public void onProfileDefinitionChanged(SettingsAccessor.SettingChangeType changeType, ProfileUniqueIdentifier profileUniqueId, ProfileDefinition oldEntry, ProfileDefinition newEntry, int changesetId)
    {
        ManagedLog.i(LOG_TAG, "Profile definition changed: %s (%s)", changeType, newEntry.toString());

        // check if the change type is CREATED
        if (changeType == SettingsAccessor.SettingChangeType.CREATED)
        {
            // a profile which is newly created does not affect this collection
            // in addition, the profile definition is not even yet present while forwarding the profile change information
            // the forwarding will populate the new settings profile etc. of the service - so only the modification and deletion is handled within this collection
            return;
        }

        // read the profile which has been changed
        SettingsProfile settingsProfileWhichWasChanged = profileMapping.get(profileUniqueId);
        if (settingsProfileWhichWasChanged == null)
        {
            // we have no respective profile for the changed profile definition - this is an internal error
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Changed profile is not accessible (%s)", profileUniqueId);
            return;
        }

        // Apply the changes which are required for this profile
        switch (changeType)
        {
            case UPDATED:
                // Only the change is recorded here. profileOrdering is rebuilt from the database
                // when the change set finishes.
                if (oldEntry.getListIndex() != newEntry.getListIndex())
                {
                    addSettingsProfileChange(settingsProfileWhichWasChanged, SettingsProfileChangeType.UPDATED_LIST_INDEX);

                    // postpone that, since the values are not available right now
                    rereadProfileDefinitionsAfterSettingChangesFinished = true;
                }
                if (!oldEntry.getProfileNameByUser().equals(newEntry.getProfileNameByUser()))
                {
                    addSettingsProfileChange(settingsProfileWhichWasChanged, SettingsProfileChangeType.UPDATED_PROFILE_NAME_BY_USER);
                }
                // These checks only log and then fall through, so updateProfileDefinition below
                // still receives both entries.
                if (oldEntry.getProfileUniqueId() != newEntry.getProfileUniqueId())
                {
                    // we cant allow to change the profile unique identifier
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Changing profile unique identifier is not allowed");
                }
                if (!oldEntry.getTemplateId().equals(newEntry.getTemplateId()))
                {
                    // we cant allow to change the profile's template
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Changing template for profile is not allowed");
                }

                // update the profile
                settingsProfileWhichWasChanged.updateProfileDefinition(oldEntry, newEntry);
                break;

            case DELETED:
                ManagedLog.i(LOG_TAG, "Profile got deleted: profileUniqueId: %s", profileUniqueId);

                // Recorded before disposal, so listeners are later handed the disposed instance,
                // and specific listeners are found by its id.
                addSettingsProfileChange(settingsProfileWhichWasChanged, SettingsProfileChangeType.DELETED);

                // Removal comes before the reread, so that
                // rereadCurrentProfileFromSettingsDatabase and activateProfileByInstance treat
                // this id as gone. If it was the active profile, it is deactivated with
                // shouldBeDeleted true.
                profileMapping.remove(profileUniqueId);
                settingsProfileWhichWasChanged.dispose();

                // postpone that, since the values are not available right now
                rereadProfileDefinitionsAfterSettingChangesFinished = true;
                break;

            default:
                break;
        }
    }

    /**
     * These flags are set by the change callbacks during a change set and are used only in
     * onSettingChangesFinished. No work happens while a set is still in progress.
     */
    private boolean rereadProfileDefinitionsAfterSettingChangesFinished = false;
    private boolean updateCurrentProfileAfterSettingChangesFinished = false;
    private ProfileUniqueIdentifier updateCurrentProfileAfterSettingChangesFinishedNewProfileUniqueId = null;

    /**
     * Runs once per finished change set. The reread and any activation happen here, when all
     * values of the set are readable.
     */
    @Override
    public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter shouldRemainRegistered)
    {
        // we should always remain registered
        shouldRemainRegistered.set(true);

        if (rereadProfileDefinitionsAfterSettingChangesFinished)
        {
            // The flag is cleared before the work, so the reread cannot be scheduled again by the
            // calls below.
            rereadProfileDefinitionsAfterSettingChangesFinished = false;

            // forward the new profile, if a profile has been set
            if (updateCurrentProfileAfterSettingChangesFinished)
            {
                // A pending switch is dropped in this branch because
                // rereadCurrentProfileFromSettingsDatabase reads the stored current id again
                // anyway.
                updateCurrentProfileAfterSettingChangesFinished = false;
                updateCurrentProfileAfterSettingChangesFinishedNewProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
            }

            // ensure that we recreate the profile definitions before informing listeners and activating a new profile
            rereadProfileDefinitionsFromSettingsDatabase();

            // Listeners are informed after the ordering is rebuilt, so counts and indices they
            // query already include the change.
            if (!settingsProfileChanges.isEmpty())
            {
                // inform all listener, that changes have been applied
                informSettingsProfileChangeListeners();
                // The map is cleared only after every listener has run. Changes recorded during
                // the notification are cleared with the rest.
                settingsProfileChanges.clear();
            }

            // do not store and active this new profile
            rereadCurrentProfileFromSettingsDatabase();
        }
        else
        {
            // forward the new profile, if a profile has been set
            if (updateCurrentProfileAfterSettingChangesFinished)
            {
                updateCurrentProfileAfterSettingChangesFinished = false;
                ProfileUniqueIdentifier newProfileUniqueId = updateCurrentProfileAfterSettingChangesFinishedNewProfileUniqueId;
                updateCurrentProfileAfterSettingChangesFinishedNewProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
                // isCausedByUser is true and saving is off, because the id already comes from the
                // database. The INVALID id clears the current profile.
                activateProfileByInstance(newProfileUniqueId, true, false);
            }

            if (!settingsProfileChanges.isEmpty())
            {
                // inform all listener, that changes have been applied
                informSettingsProfileChangeListeners();
                settingsProfileChanges.clear();
            }
        }
    }

    /////////////////////////
    // Static Attributes

    private static SettingsProfileRepository instance = null;

    /////////////////////////
    // Attributes

    private IndexedPath indexedPathCurrentProfile;
    private SettingsAccessor settingsAccessor;

    /**
     * Holds every added instance, which can include ids not yet in profileOrdering. Entries are
     * removed only on DELETED.
     */
    private HashMap<ProfileUniqueIdentifier, SettingsProfile> profileMapping = new HashMap<ProfileUniqueIdentifier, SettingsProfile>();
    /**
     * Holds the user-defined list order, and only ids that have an entry in profileOrdering's
     * companion profileMapping. List positions are the indices used by the public methods.
     */
    private LinkedList<ProfileUniqueIdentifier> profileOrdering = new LinkedList<ProfileUniqueIdentifier>();
    private SettingsProfile currentSettingsProfile = null;

    /**
     * The id and index are kept next to the instance so the INVALID id and -1 can stand for "no
     * current profile" without a lookup.
     */
    private ProfileUniqueIdentifier currentSettingsProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
    private int currentSettingsProfileIndex = INVALID_PROFILE_INDEX;

    private static final String LOG_TAG = "SettingsProfileRepository";


    /////////////////////////
    // Listener Handling

    /** Listener for changes of the current active profile */
    public interface CurrentSettingsProfileChangedListener
    {
        void onCurrentSettingsProfileChanged(SettingsProfile oldSettingsProfile, SettingsProfile newSettingsProfile);
    }

    /** Listener for changes of any settings profile. Informs, if changes to any profile are applied */
    public interface GeneralSettingsProfileChangeListener
    {
        /**
         * Notifies handlers that a particular settings profile changed parameters.
         * @param settingsProfile    The profile which has been changed
         * @param changeTypes     The particular areas of the profile which have been changed
         */
        void onSettingsProfileChanged(SettingsProfile settingsProfile, Set<SettingsProfileChangeType> changeTypes);

        /** Notifies handlers that changes to the settings profile were finished.
         * @param changeTypes     The list of collected change types which occurred to all changed profiles
         */
        void onSettingsProfileChangesFinished(Set<SettingsProfileChangeType> changeTypes);
    }

    /** Listener for changes of a specific settings profile. */
    public interface SpecificSettingsProfileChangeListener
    {
        /**
         * Notifies handlers that the a particular settings profile changed parameters.
         * @param settingsProfile
         * @param changeTypes
         */
        void onSettingsProfileChanged(SettingsProfile settingsProfile, Set<SettingsProfileChangeType> changeTypes);
    }

    public enum SettingsProfileChangeType
    {
        DELETED,
        CREATED,
        UPDATED_LIST_INDEX,
        UPDATED_PROFILE_NAME_BY_USER
    }

    private ConcurrentModificationCollections.ConcurrentModificationHashSet<CurrentSettingsProfileChangedListener> currentSettingsProfileChangedListeners =
        new ConcurrentModificationCollections.ConcurrentModificationHashSet<CurrentSettingsProfileChangedListener>();
    private ConcurrentModificationCollections.ConcurrentModificationHashSet<GeneralSettingsProfileChangeListener> generalSettingsProfileChangeListeners =
        new ConcurrentModificationCollections.ConcurrentModificationHashSet<GeneralSettingsProfileChangeListener>();
    /**
     * One set per profile id. Entries whose set becomes empty are removed in
     * unregisterSettingsProfileChangeListener.
     */
    private Map<ProfileUniqueIdentifier, ConcurrentModificationCollections.ConcurrentModificationHashSet<SpecificSettingsProfileChangeListener>> specificSettingsProfileChangeListeners = new HashMap<ProfileUniqueIdentifier, ConcurrentModificationCollections.ConcurrentModificationHashSet<SpecificSettingsProfileChangeListener>>();

    /**
     * Keyed by profile instance, with one set each, so the same change type reported twice in a
     * change set is delivered once.
     */
    private Map<SettingsProfile, Set<SettingsProfileChangeType>> settingsProfileChanges = new HashMap<SettingsProfile, Set<SettingsProfileChangeType>>();

    public static void registerCurrentSettingsProfileChangedListener(CurrentSettingsProfileChangedListener listener)
    {
        ManagedLog.d(LOG_TAG, "registerCurrentSettingsProfileChangedListener");

        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return;
        }

        instance.currentSettingsProfileChangedListeners.add(listener);
    }

    public static void unregisterCurrentSettingsProfileChangedListener(CurrentSettingsProfileChangedListener listener)
    {
        ManagedLog.d(LOG_TAG, "unregisterCurrentSettingsProfileChangedListener");

        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return;
        }

        instance.currentSettingsProfileChangedListeners.remove(listener);
    }

    private void informCurrentSettingsProfileChangedListeners(SettingsProfile oldCurrentSettingsProfile, SettingsProfile newCurrentSettingsProfile)
    {
        for (CurrentSettingsProfileChangedListener listener : currentSettingsProfileChangedListeners)
        {
            listener.onCurrentSettingsProfileChanged(oldCurrentSettingsProfile, newCurrentSettingsProfile);
        }
    }

    public static void registerGeneralSettingsProfileChangeListener(GeneralSettingsProfileChangeListener listener)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return;
        }

        instance.generalSettingsProfileChangeListeners.add(listener);
    }

    public static void registerSpecificSettingsProfileChangeListener(ProfileUniqueIdentifier profileUniqueId, SpecificSettingsProfileChangeListener listener)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return;
        }

        if (profileUniqueId == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to specify invalid profile (null)");
            return;
        }

        // The set for an id is created on first registration. An id with no profile yet is
        // accepted and its listeners are kept.
        ConcurrentModificationCollections.ConcurrentModificationHashSet<SpecificSettingsProfileChangeListener> mappingSet = instance.specificSettingsProfileChangeListeners.get(profileUniqueId);
        if (mappingSet == null)
        {
            mappingSet = new ConcurrentModificationCollections.ConcurrentModificationHashSet<SpecificSettingsProfileChangeListener>();
            instance.specificSettingsProfileChangeListeners.put(profileUniqueId, mappingSet);
        }
        mappingSet.add(listener);
    }

    public static void unregisterSettingsProfileChangeListener(GeneralSettingsProfileChangeListener listener)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return;
        }

        instance.generalSettingsProfileChangeListeners.remove(listener);
    }

    public static void unregisterSettingsProfileChangeListener(SpecificSettingsProfileChangeListener listener)
    {
        if (instance == null)
        {
            // this should never happen
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsProfileRepository is not initialized");
            return;
        }

        // Keys are collected first and removed after the loop. Removing them while iterating the
        // HashMap's entry set would throw ConcurrentModificationException.
        Set<ProfileUniqueIdentifier> specificSettingsProfileChangeListenersToRemove = new HashSet<ProfileUniqueIdentifier>();
        for (Map.Entry<ProfileUniqueIdentifier, ConcurrentModificationCollections.ConcurrentModificationHashSet<SpecificSettingsProfileChangeListener>> stringListEntry : instance.specificSettingsProfileChangeListeners.entrySet())
        {
            // retrieve the listeners for this profile
            ConcurrentModificationCollections.ConcurrentModificationHashSet<SpecificSettingsProfileChangeListener> specificSettingsProfileChangeListeners = stringListEntry.getValue();
            specificSettingsProfileChangeListeners.remove(listener);
            if (specificSettingsProfileChangeListeners.isEmpty())
            {
                // since there is no real reason for having empty entries in this map, we will remove the complete entry
                specificSettingsProfileChangeListenersToRemove.add(stringListEntry.getKey());
            }
        }

        for (ProfileUniqueIdentifier mappingToRemove : specificSettingsProfileChangeListenersToRemove)
        {
            instance.specificSettingsProfileChangeListeners.remove(mappingToRemove);
        }
    }

    /**
     * Changes are only collected here. Delivery waits for onSettingChangesFinished, which also
     * clears them.
     */
    private void addSettingsProfileChange(SettingsProfile settingsProfile, SettingsProfileChangeType settingsProfileChangeType)
    {
        Set<SettingsProfileChangeType> profileChanges = settingsProfileChanges.get(settingsProfile);
        if (profileChanges == null)
        {
            profileChanges = new HashSet<SettingsProfileChangeType>();
            settingsProfileChanges.put(settingsProfile, profileChanges);
        }
        profileChanges.add(settingsProfileChangeType);
    }

    private void informSettingsProfileChangeListeners()
    {
        Set<SettingsProfileChangeType> allChanges = new HashSet<SettingsProfileChangeType>();

        // Each profile's specific listeners run before the general ones. Every listener gets the
        // same set of that profile's change types.
        for (Map.Entry<SettingsProfile, Set<SettingsProfileChangeType>> settingProfileChange : settingsProfileChanges.entrySet())
        {
            SettingsProfile changedSettingsProfile = settingProfileChange.getKey();
            Set<SettingsProfileChangeType> currentChanges = settingProfileChange.getValue();

            // inform specific listener
            Set<SpecificSettingsProfileChangeListener> specificListeners = specificSettingsProfileChangeListeners.get(changedSettingsProfile.getUniqueProfileIdentifier());
            if (specificListeners != null)
            {
                for (SpecificSettingsProfileChangeListener listener : specificListeners)
                {
                    listener.onSettingsProfileChanged(changedSettingsProfile, currentChanges);
                }
            }

            // inform general listener
            for (GeneralSettingsProfileChangeListener generalListener : generalSettingsProfileChangeListeners)
            {
                generalListener.onSettingsProfileChanged(changedSettingsProfile, currentChanges);
            }

            allChanges.addAll(currentChanges);
        }

        // inform about finished changes
        for (GeneralSettingsProfileChangeListener generalListener : generalSettingsProfileChangeListeners)
        {
            generalListener.onSettingsProfileChangesFinished(allChanges);
        }
    }
}
