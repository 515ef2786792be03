/*
 * A path/value settings row tied to a template id and keyed by template id plus setting path. Both
 * constructors reject a null template id and build the unique key once, from the path the
 * superclass has already stored. The string-path constructor resolves its path through a static
 * cache that all instances share, indexed by row id. equals and hashCode extend the superclass
 * versions with the template id.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import android.util.SparseArray;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.Objects;

public class TemplateSettingsDatabaseEntry extends PathValueDatabaseEntry
{
   private final String templateId;
   private final UniqueKey uniqueKey;

   @Override
   public UniqueKey getUniqueKey()
   {
      return uniqueKey;
   }

   public static UniqueKey createUniqueKey(String templateId, IndexedPath settingPath)
   {
      return new TemplateUniqueKey(templateId, settingPath);
   }

   public TemplateSettingsDatabaseEntry(int id, String templateId, IndexedPath path, String value)
   {
      super(id, path, value);

      Objects.requireNonNull(templateId);

      this.templateId = templateId;
      // getPath() is read after super(...) has run, so the key uses exactly the path object the
      // entry holds.
      uniqueKey = TemplateSettingsDatabaseEntry.createUniqueKey(this.templateId, getPath());
   }

   public TemplateSettingsDatabaseEntry(int id, String templateId, String path, String value)
   {
      // The static cache is passed in because super(...) must be the first statement, so no
      // instance field can be used here; the row id is the cache index.
      super(id, PathValueDatabaseEntry.createIndexedPathFromCache(id, path, indexedPathCache), value);

      Objects.requireNonNull(templateId);

      this.templateId = templateId;
      uniqueKey = TemplateSettingsDatabaseEntry.createUniqueKey(this.templateId, getPath());
   }

   public String getTemplateId()
   {
      return templateId;
   }

   @Override
   public String toString()
   {
      return String.format("key: %s, value: %s", uniqueKey.toString(), super.getValue());
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = super.hashCode();
      // templateId is never null here, so Guava's Objects.hashCode returns its ordinary hashCode.
      result = result * prime + com.google.common.base.Objects.hashCode(templateId);
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }

      if ((obj == null) || (getClass() != obj.getClass()) || !(super.equals(obj)))
      {
         return false;
      }
      TemplateSettingsDatabaseEntry other = (TemplateSettingsDatabaseEntry) obj;
      return com.google.common.base.Objects.equal(templateId, other.templateId);
   }

   /**
    * Shared by every instance and indexed by the row id handed to createIndexedPathFromCache.
    */
   private static SparseArray<IndexedPath> indexedPathCache = new SparseArray<>();

}
