/*
 * Keeps a second index of template settings entries, by template id and then by path, next to the
 * base collection's own storage. This lets callers fetch one setting, or all settings of a
 * template, without scanning. addEntry, removeEntry and clear each update both stores. Lookups
 * throw EntryNotFoundException instead of returning null.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.HashMap;
import java.util.Map;

public class TemplateSettingsDatabaseEntryCollection extends SettingsDatabaseEntryCollection<TemplateSettingsDatabaseEntry>
{
   /**
    * Must stay in step with the base collection: addEntry changes this map after super accepted
    * the entry, removeEntry before it delegates to super.
    */
   private Map<String, Map<IndexedPath, TemplateSettingsDatabaseEntry>> data = new HashMap<String, Map<IndexedPath, TemplateSettingsDatabaseEntry>>();

   /**
    * A missing template and a missing path both throw the same exception carrying the full
    * template/path key, so callers cannot tell which level was absent.
    */
   public TemplateSettingsDatabaseEntry getEntry(String templateId, IndexedPath indexedPath) throws EntryNotFoundException
   {
      Map<IndexedPath, TemplateSettingsDatabaseEntry> templateIdMap = data.get(templateId);
      if (templateIdMap == null)
      {
         throw new EntryNotFoundException(new TemplateUniqueKey(templateId, indexedPath));
      }

      TemplateSettingsDatabaseEntry entry = templateIdMap.get(indexedPath);
      if (entry == null)
      {
         throw new EntryNotFoundException(new TemplateUniqueKey(templateId, indexedPath));
      }

      return entry;
   }

   /**
    * Returns the inner map held by this index, not a copy, so changes made through it change what
    * later lookups here see.
    */
   public Map<IndexedPath, TemplateSettingsDatabaseEntry> getTemplateSettings(String templateId) throws EntryNotFoundException
   {
      Map<IndexedPath, TemplateSettingsDatabaseEntry> results = data.get(templateId);

      if (results == null)
      {
         // The key has a null path because the whole template is missing, not one setting.
         throw new EntryNotFoundException(new TemplateUniqueKey(templateId, null));
      }

      return results;
   }

   @Override
   public void addEntry(TemplateSettingsDatabaseEntry settingsDatabaseEntry)
   {
      // super.addEntry throws for an entry with the same template and path before this index is
      // touched, so the earlier entry stays in both.
      super.addEntry(settingsDatabaseEntry);

      Map<IndexedPath, TemplateSettingsDatabaseEntry> templateIdMap = data.get(settingsDatabaseEntry.getTemplateId());
      if (templateIdMap == null)
      {
         templateIdMap = new HashMap<IndexedPath, TemplateSettingsDatabaseEntry>();
         data.put(settingsDatabaseEntry.getTemplateId(), templateIdMap);
      }

      templateIdMap.put(settingsDatabaseEntry.getPath(), settingsDatabaseEntry);
   }

   @Override
   public void removeEntry(UniqueKey key) throws EntryNotFoundException
   {
      // Keys of any other type, including a plain UniqueKey, are reported as not found and never
      // reach super.
      if (!(key instanceof TemplateUniqueKey))
      {
         throw new EntryNotFoundException(key);
      }

      TemplateUniqueKey templateKey = (TemplateUniqueKey)key;

      String templateId = templateKey.getTemplateId();
      IndexedPath indexedPath = templateKey.getSettingSubPath();

      Map<IndexedPath, TemplateSettingsDatabaseEntry> templateIdMap = data.get(templateId);
      if (templateIdMap == null)
      {
         throw new EntryNotFoundException(key);
      }

      // The remove is both the existence check and the removal, so a missing path throws before
      // super is called.
      TemplateSettingsDatabaseEntry templateSettingsEntry = templateIdMap.remove(indexedPath);
      if (templateSettingsEntry == null)
      {
         throw new EntryNotFoundException(key);
      }

      super.removeEntry(key);
   }

   @Override
   public void clear()
   {
      // Emptying this index as well as the base keeps a later addEntry of the same template and
      // path from finding a stale entry here.
      data.clear();

      super.clear();
   }
}
