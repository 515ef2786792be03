package com.allaza.AGEphone;

import com.allaza.AGEphone.Activity.AGEphoneProfile;

import java.util.Map;

/** This build's profile (AGEphoneAppliedProfile) with some values changed, as a build with those features has them. */
public class ProfileWith extends AGEphoneAppliedProfile {

    private final Map<ProfileType, Object> changes;

    private ProfileWith(Map<ProfileType, Object> changes) {
        this.changes = changes;
    }

    /** Loads this build's profile with the given values in place of its own. */
    public static void load(Map<ProfileType, Object> changes) {
        AGEphoneProfile.loadProfile(new ProfileWith(changes));
    }

    @Override
    protected Map<ProfileType, Object> getProfileData() {
        Map<ProfileType, Object> profileData = super.getProfileData();
        profileData.putAll(changes);
        return profileData;
    }
}
