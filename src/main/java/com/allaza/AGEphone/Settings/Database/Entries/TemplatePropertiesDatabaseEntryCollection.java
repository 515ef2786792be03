/*
 * Typed collection of template property entries that adds no members of its own.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

public class TemplatePropertiesDatabaseEntryCollection extends SettingsDatabaseEntryCollection<TemplatePropertiesDatabaseEntry>
{
}
