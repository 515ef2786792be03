package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

/**
 * An interface for objects that can load a setting widget.
 */
public interface LoadingSettingSubViewWidgetHolder
{
    /**
     * Loads the given setting widget.
     *
     * @param settingWidget the setting widget to load.
     */
    void loadSettingWidget(SettingWidgetInterface settingWidget);
}
