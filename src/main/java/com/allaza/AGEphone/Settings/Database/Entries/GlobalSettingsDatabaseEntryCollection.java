/*
 * Collection of global setting entries, keyed by their unique key strings.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

public class GlobalSettingsDatabaseEntryCollection extends SettingsDatabaseEntryCollection<GlobalSettingsDatabaseEntry> {

}
