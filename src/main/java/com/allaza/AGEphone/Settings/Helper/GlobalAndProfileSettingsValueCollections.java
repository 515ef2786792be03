/*
 * Pairs one global and one profile settings collection under type parameters bounded by the value
 * collection types, so subclasses can narrow both, as the update variant does. The constructor
 * stores the references as given, with no null check, and the getters return those same objects.
 */
package com.allaza.AGEphone.Settings.Helper;

import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.ProfileSettings;

public class GlobalAndProfileSettingsValueCollections <
            GlobalCollectionType extends GlobalSettings.GlobalSettingsValueCollection,
            ProfileCollectionType extends ProfileSettings.ProfileSettingsValueCollection> {

    private GlobalCollectionType globalSettingsCollections;
    private ProfileCollectionType profileSettingsCollections;

    public GlobalAndProfileSettingsValueCollections(
            final GlobalCollectionType globalSettingsCollections,
            final ProfileCollectionType profileSettingsCollections) {
        this.globalSettingsCollections = globalSettingsCollections;
        this.profileSettingsCollections = profileSettingsCollections;
    }

    public GlobalCollectionType getGlobalSettingsCollections() {
        return globalSettingsCollections;
    }

    public ProfileCollectionType getProfileSettingsCollections() {
        return profileSettingsCollections;
    }
}
