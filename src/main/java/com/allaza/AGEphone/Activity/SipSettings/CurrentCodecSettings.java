/*
 * Loads the codec options for SIP calls from the global settings and from one profile, holds them
 * in fields, and exposes them through getters. Each constructor passes a profile id to init, which
 * builds a global query and a profile query, runs them, and hands both result collections to
 * storeQueryResults. A missing collection resets its group of fields to the built-in defaults. If
 * a read fails partway, the error is logged and the fields read after it keep their earlier
 * values. Two static helpers go the other way: they write a codec list into a profile update as a
 * count plus indexed entries.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.LinkedList;
import java.util.List;

public class CurrentCodecSettings {
    /**
     * Tag passed to every ErrorManager call in this class, so all logged failures here share one
     * source name.
     */
    private static final String LOG_TAG = "CurrentCodecSettings";

    /**
     * These defaults match the values that resetGlobalSettingsToBasicDefaultValues restores, so a
     * reset object looks like a freshly built one.
     */
    int codecSettingGeneralCodecQuality = 5;
    int codecSettingSpeexQuality = 5;
    int codecSettingSpeexComplexity = 5;
    int codecSettingOpusComplexity = 5;
    SipTypes.OpusSampleRate codecSettingOpusSampleRateWiFi = SipTypes.OpusSampleRate.RATE_48_KHZ;
    SipTypes.OpusSampleRate codecSettingOpusSampleRateMobile = SipTypes.OpusSampleRate.RATE_16_KHZ;
    /**
     * The default of -1 stays in place until a profile read succeeds and overwrites it.
     */
    private int codecSettingOpusBitRateWiFi = -1;
    private int codecSettingOpusBitRateMobile = -1;
    private boolean codecSettingOpusEnableCbr = false;

    /**
     * Codec names in stored order; storeQueryResults replaces the list object rather than reusing
     * it.
     */
    private List<String> threeGCodecsInUse = new LinkedList<>();
    private List<String> wifiCodecsInUse = new LinkedList<>();


    /**
     * Resolves the current profile through the accessor first, so the profile-level values come
     * from whichever profile is active at construction time.
     */
    public CurrentCodecSettings(SettingsAccessor settingAccessor) {
        ProfileUniqueIdentifier currentProfileUniqueId = settingAccessor.readCurrentProfileUniqueId();
        init(currentProfileUniqueId, settingAccessor);
    }


    /**
     * Passing ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID skips the profile query, which
     * leaves both codec lists empty.
     */
    public CurrentCodecSettings(ProfileUniqueIdentifier profileUniqueIdentifier, SettingsAccessor settingAccessor) {
        init(profileUniqueIdentifier, settingAccessor);
    }


    /**
     * Builds and runs both queries, then stores the results. A failure in either query leaves its
     * collection null, which storeQueryResults turns into defaults for that group.
     */
    private void init(ProfileUniqueIdentifier profileUniqueIdentifier, SettingsAccessor settingAccessor) {
        GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = null;
        try {
            // The query collection is filled first and then handed to
            // readGlobalSettingRegularValues, so only the six codec paths added by
            // queryForCodecGlobalSettings are read.
            globalSettingsResultCollection = settingAccessor.readGlobalSettingRegularValues(queryForCodecGlobalSettings(settingAccessor, new GlobalSettings.GlobalSettingsQueryForValueCollection()));
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        ProfileSettings.SpecificProfileSettingsResultCollection profileSettingsResultCollection = null;
        try {
            // With an invalid id no query is built, so profileSettingsResultCollection stays null
            // and the profile fields fall back to defaults.
            if (profileUniqueIdentifier != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                ProfileSettings.SpecificProfileSettingsQueryForValueCollection queryCollection = queryForCodecProfileSettings(settingAccessor, new ProfileSettings.SpecificProfileSettingsQueryForValueCollection(profileUniqueIdentifier));
                profileSettingsResultCollection = new ProfileSettings.SpecificProfileSettingsResultCollection(queryCollection, settingAccessor);
            }
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        // Runs even after a caught exception, so the object always ends in a usable state.
        storeQueryResults(settingAccessor, globalSettingsResultCollection, profileSettingsResultCollection);
    }

    /**
     * The global and profile groups are handled separately, so a failure in one does not stop the
     * other from being stored.
     */
    private void storeQueryResults(SettingsAccessor settingAccessor, GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection, ProfileSettings.SpecificProfileSettingsResultCollection currentProfileSettingsResultCollection) {
        if (globalSettingsResultCollection == null) {
            // This reset also sets the Opus bit rates and the CBR flag, which are profile values.
            // When a profile collection is present, those three are overwritten again further
            // down.
            resetGlobalSettingsToBasicDefaultValues();
        } else {
            try {
                codecSettingGeneralCodecQuality = globalSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_GENERAL_QUALITY));
                codecSettingSpeexQuality = globalSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_SPEEX_QUALITY));
                codecSettingSpeexComplexity = globalSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_SPEEX_COMPLEXITY));
                codecSettingOpusComplexity = globalSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_OPUS_COMPLEXITY));
                // The sample rates are stored as strings and converted with safeValueOf, not read
                // as ints like the four values above.
                codecSettingOpusSampleRateWiFi = SipTypes.OpusSampleRate.safeValueOf(globalSettingsResultCollection.getStringValue(settingAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_OPUS_SAMPLE_RATE_WIFI)));
                codecSettingOpusSampleRateMobile = SipTypes.OpusSampleRate.safeValueOf(globalSettingsResultCollection.getStringValue(settingAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_OPUS_SAMPLE_RATE_MOBILE)));
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            }
        }

        if (currentProfileSettingsResultCollection == null) {
            resetProfileSettingsToBasicDefaultValues();
        } else {
            try {
                // New lists are made before any reads, so on an exception partway the lists hold
                // only the entries read so far. Lists already handed out by the getters are not
                // changed.
                this.threeGCodecsInUse = new LinkedList<>();
                this.wifiCodecsInUse = new LinkedList<>();
                {
                    // The count read here is the one recorded in the query. Indices 0 to count-1
                    // were queried, so a count of 3 reads entries 0, 1 and 2.
                    int threeGCodecCount = currentProfileSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_COUNT));
                    BasicPath path = settingAccessor.getBasicPath(SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_LIST_ENTRY);

                    for (int i = 0; i < threeGCodecCount; i++) {
                        // Each entry path is the basic list-entry path with the index attached,
                        // matching the paths added by queryForCodecProfileSettings.
                        IndexedPath indexedPath = path.createIndexedPath(i);
                        this.threeGCodecsInUse.add(currentProfileSettingsResultCollection.getStringValue(indexedPath));
                    }
                }

                {
                    int wifiCodecCount = currentProfileSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_COUNT));
                    BasicPath path = settingAccessor.getBasicPath(SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_LIST_ENTRY);

                    for (int i = 0; i < wifiCodecCount; i++) {
                        IndexedPath indexedPath = path.createIndexedPath(i);
                        this.wifiCodecsInUse.add(currentProfileSettingsResultCollection.getStringValue(indexedPath));
                    }
                }

                // These three are read only after both lists succeed; an exception in the list
                // reads leaves them at their previous values.
                codecSettingOpusBitRateWiFi = currentProfileSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CODEC_OPUS_BIT_RATE_WIFI));
                codecSettingOpusBitRateMobile = currentProfileSettingsResultCollection.getIntValue(settingAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CODEC_OPUS_BIT_RATE_MOBILE));
                codecSettingOpusEnableCbr = currentProfileSettingsResultCollection.getBooleanValue(settingAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CODEC_OPUS_ENABLE_CBR));
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            }
        }
    }

    /**
     * Adds the six global codec paths and returns the same collection it was given. On an
     * exception the collection is returned holding only the paths added so far.
     */
    private static GlobalSettings.GlobalSettingsQueryForValueCollection queryForCodecGlobalSettings(SettingsAccessor settingsAccessor, GlobalSettings.GlobalSettingsQueryForValueCollection queryCollection) {
        try {
            queryCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_GENERAL_QUALITY));
            queryCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_SPEEX_QUALITY));
            queryCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_SPEEX_COMPLEXITY));
            queryCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_OPUS_COMPLEXITY));
            queryCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_OPUS_SAMPLE_RATE_WIFI));
            queryCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_OPUS_SAMPLE_RATE_MOBILE));
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
        return queryCollection;
    }

    /**
     * The list-entry paths depend on how many entries exist, so each count is read directly from
     * the accessor before its entry paths are added.
     */
    private static ProfileSettings.SpecificProfileSettingsQueryForValueCollection queryForCodecProfileSettings(SettingsAccessor settingsAccessor, ProfileSettings.SpecificProfileSettingsQueryForValueCollection queryCollection) {
        try {
            IndexedPath threeGCodecCountPath = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_COUNT);
            // This is a direct read outside the query; its result only decides how many indexed
            // entry paths to request.
            int threeGCodecCount = settingsAccessor.readProfileIntValue(queryCollection.getProfileUniqueId(), threeGCodecCountPath);
            // The count path is added as well, so storeQueryResults can read the count back from
            // the result collection.
            queryCollection.addCurrentProfileSettingQueryForValue(threeGCodecCountPath);

            {
                BasicPath path = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_LIST_ENTRY);
                for (int i = 0; i < threeGCodecCount; i++) {
                    queryCollection.addCurrentProfileSettingQueryForValue(path.createIndexedPath(i));
                }
            }

            IndexedPath wifiCodecCountPath = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_COUNT);
            int wifiCodecCount = settingsAccessor.readProfileIntValue(queryCollection.getProfileUniqueId(), wifiCodecCountPath);
            queryCollection.addCurrentProfileSettingQueryForValue(wifiCodecCountPath);

            {
                BasicPath path = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_LIST_ENTRY);
                for (int i = 0; i < wifiCodecCount; i++) {
                    queryCollection.addCurrentProfileSettingQueryForValue(path.createIndexedPath(i));
                }
            }
            queryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CODEC_OPUS_BIT_RATE_WIFI));
            queryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CODEC_OPUS_BIT_RATE_MOBILE));
            queryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CODEC_OPUS_ENABLE_CBR));

        } catch (Exceptions.SettingBaseException e) {
            // Only the message is logged here, unlike the global query, which passes the whole
            // exception. The partly filled collection is still returned.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "%s", e.getMessage());
        }

        return queryCollection;
    }


    /**
     * Returns the field itself, not a copy, so changes a caller makes to the list are seen by this
     * object.
     */
    public List<String> get3GCodecsInUse() {
        return threeGCodecsInUse;
    }

    public List<String> getWifiCodecsInUse() {
        return wifiCodecsInUse;
    }

    public int getCodecSettingGeneralCodecQuality() {
        return codecSettingGeneralCodecQuality;
    }

    public int getCodecSettingSpeexQuality() {
        return codecSettingSpeexQuality;
    }

    public int getCodecSettingSpeexComplexity() {
        return codecSettingSpeexComplexity;
    }

    public int getCodecSettingOpusComplexity() {
        return codecSettingOpusComplexity;
    }

    /**
     * Stays -1 unless a profile was read and its bit rate entry was read successfully.
     */
    public int getCodecSettingOpusBitRateWiFi() {
        return codecSettingOpusBitRateWiFi;
    }

    public int getCodecSettingOpusBitRateMobile() {
        return codecSettingOpusBitRateMobile;
    }

    public boolean isCodecSettingOpusEnableCbr() {
        return codecSettingOpusEnableCbr;
    }

    public SipTypes.OpusSampleRate getCodecSettingOpusSampleRateWiFi() {
        return codecSettingOpusSampleRateWiFi;
    }


    public SipTypes.OpusSampleRate getCodecSettingOpusSampleRateMobile() {
        return codecSettingOpusSampleRateMobile;
    }


    /**
     * Writes the list size as the 3G codec count, then one entry per index in list order. For
     * example, ["A","B"] gives count 2, entry 0 "A" and entry 1 "B". Only indices below the new
     * count are written. The update is only added to here, not saved.
     */
    public static void add3GCodecsInUseToSettingsUpdate(SettingsAccessor settingsAccessor, ProfileSettings.ProfileSettingsUpdateCollection update, ProfileUniqueIdentifier profileUniqueIdentifier, List<String> codecsInUse) {
        try {
            int count = codecsInUse.size();
            // The count is added before the entries, so a failure while adding entries leaves the
            // new count with only some entries in the update.
            update.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_COUNT), count);

            for (int i = 0; i < count; i++) {
                update.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_LIST_ENTRY, i), codecsInUse.get(i));
            }
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "%s", e.getMessage());
        }
    }

    /**
     * Same scheme as the 3G variant, using the WiFi count and entry paths.
     */
    public static void addWifiCodecsInUseToSettingsUpdate(SettingsAccessor settingsAccessor, ProfileSettings.ProfileSettingsUpdateCollection update, ProfileUniqueIdentifier profileUniqueIdentifier, List<String> codecsInUse) {
        try {
            int count = codecsInUse.size();
            update.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_COUNT), count);

            for (int i = 0; i < count; i++) {
                update.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_LIST_ENTRY, i), codecsInUse.get(i));
            }
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "%s", e.getMessage());
        }
    }

    /**
     * Restores the global values and also the profile-level Opus bit rates and CBR flag; the codec
     * lists are handled by resetProfileSettingsToBasicDefaultValues.
     */
    private void resetGlobalSettingsToBasicDefaultValues() {
        codecSettingGeneralCodecQuality = 5;
        codecSettingSpeexQuality = 5;
        codecSettingSpeexComplexity = 5;
        codecSettingOpusComplexity = 5;
        codecSettingOpusSampleRateWiFi = SipTypes.OpusSampleRate.RATE_48_KHZ;
        codecSettingOpusSampleRateMobile = SipTypes.OpusSampleRate.RATE_16_KHZ;
        codecSettingOpusBitRateWiFi = -1;
        codecSettingOpusBitRateMobile = -1;
        codecSettingOpusEnableCbr = false;
    }

    /**
     * Clears the current lists in place, so lists already handed out by the getters are emptied as
     * well.
     */
    private void resetProfileSettingsToBasicDefaultValues() {
        threeGCodecsInUse.clear();
        wifiCodecsInUse.clear();
    }
}
