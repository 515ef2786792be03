/*
 * Collection of profile setting entries, keyed by their unique key strings.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

public class ProfileSettingsDatabaseEntryCollection extends SettingsDatabaseEntryCollection<ProfileSettingsDatabaseEntry> {

}
