/*
 * Unique key whose single prefix segment is the template id and whose indexed path is the setting
 * path; the two getters read these back.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

public class TemplateUniqueKey extends UniqueKey
{
   public TemplateUniqueKey (String templateId, IndexedPath settingSubPath)
   {
      super(new String[] {templateId}, settingSubPath);
   }

   public String getTemplateId()
   {
      return super.getKeyPrefixSegment(0);
   }

   public IndexedPath getSettingSubPath() {
      return super.getKey();
   }
}
