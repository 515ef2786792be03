/*
 * Collection of profile template entries, keyed by template id and path.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

public class ProfileTemplatesDatabaseEntryCollection extends SettingsDatabaseEntryCollection<ProfileTemplatesDatabaseEntry> {

}
