/*
 * Unique key for a profile setting: the profile identifier's string form is the single prefix
 * segment and the setting sub-path is the key.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

public class ProfileUniqueKey extends UniqueKey {

	public ProfileUniqueKey(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) {
		super(new String[]{ profileUniqueId.toString() }, settingSubPath);
	}
	
	public ProfileUniqueIdentifier getProfileUniqueId() {
		// Rebuilds the identifier from its stored string form through ProfileUniqueIdentifier.get.
		return ProfileUniqueIdentifier.get(super.getKeyPrefixSegment(0));
	}
	
	public IndexedPath getSettingSubPath() {
		return super.getKey();
	}
	
	public static String toString(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) {
		return UniqueKey.toString(profileUniqueId.toString(), settingSubPath);
	}

}
