/*
 * Supplies this build's profile configuration. getProfileData builds a new HashMap keyed by
 * ProfileType on each call and fills it with feature switches, logging, codec, push, permission,
 * conversation and version settings. The values mix Booleans, a log level, arrays, a migration
 * object and Integers, so code that reads a key must cast to the type stored here.
 */
package com.allaza.AGEphone;

import android.Manifest;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Push.PushType;

import java.util.HashMap;
import java.util.Map;

public class AGEphoneAppliedProfile extends AGEphoneProfile {

  @Override
  protected Map<ProfileType, Object> getProfileData() {
    // A fresh map per call means a caller can change its copy without affecting later calls, and
    // putting the same key twice would keep only the last value.
    Map<ProfileType, Object> profileData = new HashMap<>();

    profileData.put(ProfileType.IS_DEBUG, false);
    profileData.put(ProfileType.LOG_MUTEX, false);
    profileData.put(ProfileType.LOG_TO_FILE, true);
    profileData.put(ProfileType.SHOW_LOADING_SCREEN_SLOGAN, true);
    profileData.put(ProfileType.LOG_LEVEL_RELEASE, ManagedLog.LogLevel.VERBOSE);
    profileData.put(ProfileType.USE_CONVERSATION_LIST_OVERLAY_ON_DIALVIEW, true);
    profileData.put(ProfileType.USE_PREDICTION_VIEW, true);
    profileData.put(ProfileType.USE_READY_MODE, true);
    profileData.put(ProfileType.USE_EULA_VIEW, true);
    profileData.put(ProfileType.USE_THIRD_PARTY_INTERFACE, false);
    profileData.put(ProfileType.ENABLE_EDIT_DIAL_TEXT_VIEW, true);
    profileData.put(ProfileType.ENABLE_CONVERSATION_VIEW_SWAP_ACTIVE_CONVERSATION, true);
    profileData.put(ProfileType.ENABLE_CALL_HISTORY_DELETION, true);
    profileData.put(ProfileType.ENABLE_DEVICE_DEPENDEND_CODEC_DEFAULTS, true);
    profileData.put(ProfileType.ENABLE_CODEC_SPEEX, true);
    profileData.put(ProfileType.ENABLE_CODEC_ILBC, true);
    profileData.put(ProfileType.ENABLE_HANGUP_TONE, false);
    profileData.put(ProfileType.USE_MISSED_CALL_BADGE, true);

    // Only one push type is offered, as a one-element array.
    profileData.put(ProfileType.AVAILABLE_PUSH_TYPES, new PushType[]{PushType.Builtin.BREKEKE});
    // Numeric values such as this one, the conversation limit and the version number below are
    // autoboxed to Integer.
    profileData.put(ProfileType.VERSION_NUMBER_FOR_MULTIPLE_PUSH_TYPE, 18001);
    profileData.put(ProfileType.ADDITIONAL_SETTINGS_MIGRATION, new AdditionalSettingsMigration());
    // READ_PHONE_STATE is an Android runtime permission, so listing it here means it has to be
    // granted by the user rather than just declared.
    profileData.put(ProfileType.ADDITIONAL_REQUIRED_PERMISSIONS,
        new String[]{Manifest.permission.READ_PHONE_STATE});

    profileData.put(ProfileType.MAXIMUM_ACTIVE_CONVERSATIONS, 1);
    profileData.put(ProfileType.ENABLE_CONVERSATION_VIEW_HOLD, true);

    profileData.put(ProfileType.ENABLE_CODEC_SILK, true);
    profileData.put(ProfileType.ENABLE_CODEC_OPUS, true);

    profileData.put(ProfileType.VERSION_NUMBER_FOR_CALL_HISTORY_MODE_SHIFT_FROM_PROFILE_TO_GLOBAL,
        17003);

    return profileData;
  }

}
