/*
 * Typed collection of upgrade-information entries that adds no members of its own.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

public class UpgradeInformationDatabaseEntryCollection extends SettingsDatabaseEntryCollection<UpgradeInformationDatabaseEntry>
{
}
