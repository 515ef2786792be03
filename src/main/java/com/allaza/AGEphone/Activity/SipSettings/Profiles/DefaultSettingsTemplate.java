package com.allaza.AGEphone.Activity.SipSettings.Profiles;

/**
 * Default profile template
 */
public abstract class DefaultSettingsTemplate extends SettingsTemplate
{
    /**
     * Current log tag
     */
    private static final String LOG_TAG = "DefaultSettingsTemplate";

    /**
     * Creates new template of given type
     *
     */
    public DefaultSettingsTemplate(String uniqueTemplateType)
    {
        // Adds nothing to SettingsTemplate; all fields other than the type stay unset until
        // initialize() runs.
        super(uniqueTemplateType);
    }
}
