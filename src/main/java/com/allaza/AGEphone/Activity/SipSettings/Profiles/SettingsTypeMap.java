/*
 * Keeps one boolean per detailed-settings section in an enum-keyed HashMap, so each settings
 * profile can say which detailed sections to show. The inherited put is overridden to throw, so
 * values go in through the typed setters, which call super.put and always store a Boolean; this
 * keeps the getters' Boolean casts valid. Each getter returns true when no value is stored for its
 * key, so a fresh map shows every section.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import java.util.HashMap;

public class SettingsTypeMap extends HashMap<SettingsTypeMap.SettingsProfileTypes, Object> {

    /**
     * One key per settings section; each key is read by exactly one getter and written by exactly
     * one setter below.
     */
    public enum SettingsProfileTypes {
        SHOW_DETAILED_ACCOUNT_SETTINGS,
        SHOW_DETAILED_DIALING_RULE_SETTINGS,
        SHOW_DETAILED_PARK_SETTINGS,
        SHOW_DETAILED_NETWORK_SETTINGS,
        SHOW_DETAILED_SIP_SETTINGS,
        SHOW_DETAILED_MEDIA_SETTINGS,
        SHOW_DETAILED_GENERAL_SETTINGS,
        SHOW_DETAILED_POWER_SETTINGS,
        }

    /**
     * HashMap is Serializable, so a fixed id keeps serialized maps readable while the class itself
     * is unchanged.
     */
    private static final long serialVersionUID = 2806279503407627540L;

    private static final String LOG_TAG = "SettingsTypeMap";

    /**
     * Any caller using put, including code inside this class, gets a RuntimeException; the setters
     * avoid it by calling super.put.
     */
    @Override
    public Object put(SettingsProfileTypes key, Object value) {
        throw new RuntimeException("You are not allowed to call this method for this class");
    }

    /**
     * The boolean is autoboxed, so the stored value is always a Boolean.
     */
    public void setShowDetailedAccountSettings(boolean showDetailedAccountSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_ACCOUNT_SETTINGS, showDetailedAccountSettings);
    }

    public boolean getShowDetailedAccountSettings() {
        // get returns null when the key was never set, and that case falls through to the default
        // below.
        Boolean showDetailedAccountSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_ACCOUNT_SETTINGS);
        if (showDetailedAccountSettings != null) {
            return showDetailedAccountSettings;
        } else {
            // Missing means shown: a new map returns true, while after
            // setShowDetailedAccountSettings(false) this returns false.
            return true;
        }
    }

    public void setShowDetailedDialingRuleSettings(boolean showDetailedDialingRuleSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_DIALING_RULE_SETTINGS, showDetailedDialingRuleSettings);
    }

    /**
     * Same default-true rule as the account getter; the other getters follow it as well.
     */
    public boolean getShowDetailedDialingRuleSettings() {
        Boolean showDetailedDialingRuleSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_DIALING_RULE_SETTINGS);
        if (showDetailedDialingRuleSettings != null) {
            return showDetailedDialingRuleSettings;
        } else {
            return true;
        }
    }

    public void setShowDetailedParkSettings(boolean showDetailedParkSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_PARK_SETTINGS, showDetailedParkSettings);
    }

    public boolean getShowDetailedParkSettings() {
        Boolean showDetailedParkSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_PARK_SETTINGS);
        if (showDetailedParkSettings != null) {
            return showDetailedParkSettings;
        } else {
            return true;
        }
    }

    public void setShowDetailedNetworkSettings(boolean showDetailedNetworkSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_NETWORK_SETTINGS, showDetailedNetworkSettings);
    }

    public boolean getShowDetailedNetworkSettings() {
        Boolean showDetailedNetworkSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_NETWORK_SETTINGS);
        if (showDetailedNetworkSettings != null) {
            return showDetailedNetworkSettings;
        } else {
            return true;
        }
    }

    public void setShowDetailedSipSettings(boolean showDetailedSipSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_SIP_SETTINGS, showDetailedSipSettings);
    }

    public boolean getShowDetailedSipSettings() {
        Boolean showDetailedSipSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_SIP_SETTINGS);
        if (showDetailedSipSettings != null) {
            return showDetailedSipSettings;
        } else {
            return true;
        }
    }

    public void setShowDetailedMediaSettings(boolean showDetailedMediaSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_MEDIA_SETTINGS, showDetailedMediaSettings);
    }

    public boolean getShowDetailedMediaSettings() {
        Boolean showDetailedMediaSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_MEDIA_SETTINGS);
        if (showDetailedMediaSettings != null) {
            return showDetailedMediaSettings;
        } else {
            return true;
        }
    }



    public void setShowDetailedGeneralSettings(boolean showDetailedGeneralSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_GENERAL_SETTINGS, showDetailedGeneralSettings);
    }

    public void setShowDetailedPowerSettings(boolean showDetailedPowerSettings) {
        super.put(SettingsProfileTypes.SHOW_DETAILED_POWER_SETTINGS, showDetailedPowerSettings);
    }

    /**
     * Declared after the power setter, but it reads only its own key, so the order of declarations
     * has no effect.
     */
    public boolean getShowDetailedGeneralSettings() {
        Boolean showDetailedGeneralSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_GENERAL_SETTINGS);
        if (showDetailedGeneralSettings != null) {
            return showDetailedGeneralSettings;
        } else {
            return true;
        }
    }

    public boolean getShowDetailedPowerSettings() {
        Boolean showDetailedPowerSettings = (Boolean) get(SettingsProfileTypes.SHOW_DETAILED_POWER_SETTINGS);
        if (showDetailedPowerSettings != null) {
            return showDetailedPowerSettings;
        } else {
            return true;
        }
    }

}
