/*
 * Fixes both type parameters of the generic pair to the update collection types, so a global
 * settings update collection and a profile settings update collection travel together; the
 * constructor only passes both to the superclass.
 */
package com.allaza.AGEphone.Settings.Helper;

import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.ProfileSettings;

public class GlobalAndProfileSettingsUpdateCollections
        extends GlobalAndProfileSettingsValueCollections<
            GlobalSettings.GlobalSettingsUpdateCollection,
            ProfileSettings.ProfileSettingsUpdateCollection> {
    public GlobalAndProfileSettingsUpdateCollections(
            final GlobalSettings.GlobalSettingsUpdateCollection globalSettingsCollections,
            final ProfileSettings.ProfileSettingsUpdateCollection profileSettingsCollections) {
        super(globalSettingsCollections, profileSettingsCollections);
    }
}
