/*
 * Collection of profile-to-template entries, holding one per profile identifier.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

public class ProfilesToTemplatesDatabaseEntryCollection extends SettingsDatabaseEntryCollection<ProfilesToTemplatesDatabaseEntry> {

}
