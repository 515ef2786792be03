package com.allaza.AGEphone.Settings.Helper;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.Objects;

/**
 * Turns changes of the current-profile global setting into old and new profile identifiers and
 * hands them to a single callback.
 */
public class CurrentProfileChangedGlobalSettingChangeListener
    implements SettingsAccessor.GlobalSettingChangeListener {
    private static final String LOG_TAG = "CurrentProfileChangedGlobalSettingChangeListener";

    public interface CurrentProfileChangedCallback {
        /**
         * This method is being called if the current profile has changed.
         *
         * @param oldProfileUniqueIdentifier the unique identifier of the previous current profile
         * @param newProfileUniqueIdentifier the unique identifier of the new current profile
         */
        public void onCurrentProfileChanged(
                ProfileUniqueIdentifier oldProfileUniqueIdentifier,
                ProfileUniqueIdentifier newProfileUniqueIdentifier);
    }

    private CurrentProfileChangedCallback callback;

    public CurrentProfileChangedGlobalSettingChangeListener(CurrentProfileChangedCallback callback) {
        // Rejects a null callback at construction instead of at the first change notification.
        Objects.requireNonNull(callback);
        this.callback = callback;
    }

    /**
     * This method registers this object for changes of the current profile.
     * Thus the listener has to unregister itself manually.
     */
    public void startListening() {
        // Settings errors are reported as bugs and swallowed, so the caller never receives an
        // exception from this method.
        try {
            SettingsAccessor settingsAccessor =
                ApplicationBase.getSettingsAccessor();

            settingsAccessor.registerSpecificGlobalSettingChangeListener(
                SettingPaths.GlobalSettingPath.CURRENT_PROFILE,
                this);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(
                ErrorManager.ErrorEventType.BUG,
                LOG_TAG,
                e);
        }
    }

    /**
     * This method registers this object for changes of the current profile.
     * Thus the listener has to unregister itself manually.
     *
     * In contrast to startListening() this method triggers
     * the callback at once, in order to report the current state to the callback.
     */
    public void startListeningAndReportInitialStateToCallback() {
        try {
            SettingsAccessor settingsAccessor =
                ApplicationBase.getSettingsAccessor();

            // The listener is registered before the current profile is read, so a change made
            // between the two steps still reaches the callback.
            settingsAccessor.registerSpecificGlobalSettingChangeListener(
                SettingPaths.GlobalSettingPath.CURRENT_PROFILE,
                this);

            ProfileUniqueIdentifier currentProfile =
                settingsAccessor.readCurrentProfileUniqueId();

            // The initial report passes the same identifier as both old and new, which lets a
            // callback tell it apart from a real switch.
            this.callback.onCurrentProfileChanged(
                currentProfile,
                currentProfile);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(
                ErrorManager.ErrorEventType.BUG,
                LOG_TAG,
                e);
        }
    }

    /**
     * This method unregisters this listener from being further triggered.
     */
    public void stopListening() {
        ApplicationBase.getSettingsAccessor().unregisterGlobalSettingChangeListener(this);
    }

    @Override
    public void onSettingChanged(
            SettingsAccessor.SettingChangeType changeType,
            GlobalSettingsDatabaseEntry oldSettingValues,
            GlobalSettingsDatabaseEntry newSettingValues,
            int changeId) {

        // Expects both the old and the new entry to be non-null. Each value is converted through
        // ProfileUniqueIdentifier.get.
        ProfileUniqueIdentifier oldUniqueId =
            ProfileUniqueIdentifier.get(oldSettingValues.getValue());

        ProfileUniqueIdentifier newUniqueId =
            ProfileUniqueIdentifier.get(newSettingValues.getValue());

        this.callback.onCurrentProfileChanged(
            oldUniqueId,
            newUniqueId);
    }
}
