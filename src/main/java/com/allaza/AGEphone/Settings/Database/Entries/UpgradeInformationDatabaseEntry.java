/*
 * Holds an upgrade-information key/value string pair, identified only by its key as a single
 * prefix segment with no path. Both strings must be non-null. equals and hashCode extend the
 * superclass versions with the key and the value.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.google.common.base.Objects;

public class UpgradeInformationDatabaseEntry extends SettingsDatabaseEntry
{
   private final String key;
   private final String value;

   @Override
   public UniqueKey getUniqueKey()
   {
      return uniqueKey;
   }

   private final UniqueKey uniqueKey;

   public static UniqueKey createUniqueKey(String key)
   {
      // With no path, the key's toString gives the key followed by a trailing dot.
      return new UniqueKey(new String[] {key});
   }

   public UpgradeInformationDatabaseEntry(int id, String key, String value)
   {
      super(id);

      // Both fields are rejected up front, so equals and hashCode never see nulls.
      if ((key == null) || (value == null))
      {
         throw new NullPointerException();
      }

      this.key = key;
      this.value = value;

      this.uniqueKey = UpgradeInformationDatabaseEntry.createUniqueKey(key);
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = super.hashCode();
      // Guava's varargs hashCode combines key and value in order, like Arrays.hashCode.
      result = prime * result + Objects.hashCode(key, value);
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

      UpgradeInformationDatabaseEntry other = (UpgradeInformationDatabaseEntry) obj;
      return Objects.equal(key, other.key) && Objects.equal(value, other.value);
   }

   public String getKey()
   {
      return key;
   }

   public String getValue()
   {
      return value;
   }
}
