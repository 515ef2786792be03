/*
 * Identifies a database entry by an ordered list of string prefix segments plus an optional
 * indexed path. Prefixes are copied from the given array and each must be non-null. The path may
 * be null, and the prefix-only constructor leaves it null. toString writes each prefix followed by
 * a dot, then appends the path string. The static overloads build the same text without needing an
 * instance.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class UniqueKey
{
   private static final String SEPARATOR = ".";

   private IndexedPath key;
   private final List<String> keyPrefixes;

   public UniqueKey(IndexedPath key)
   {
      this(new String[0], key);
   }

   public UniqueKey(String[] keyPrefixes, IndexedPath key)
   {
      Objects.requireNonNull(keyPrefixes);
      this.keyPrefixes = new LinkedList<String>();

      for (String prefix : keyPrefixes)
      {
         Objects.requireNonNull(prefix);
         this.keyPrefixes.add(prefix);
      }

      // No null check here: a null path is allowed, and toString then leaves it out.
      this.key = key;
   }

   public UniqueKey(String[] keyPrefixes)
   {
      Objects.requireNonNull(keyPrefixes);
      this.keyPrefixes = new LinkedList<String>();

      for (String prefix : keyPrefixes)
      {
         Objects.requireNonNull(prefix);
         this.keyPrefixes.add(prefix);
      }
   }

   public IndexedPath getKey()
   {
      return this.key;
   }

   public int getKeyPrefixSegmentCount()
   {
      return keyPrefixes.size();
   }

   public String getKeyPrefixSegment(int index)
   {
      // Throws IndexOutOfBoundsException for an index outside 0 to getKeyPrefixSegmentCount() - 1.
      return keyPrefixes.get(index);
   }

   @Override
   public String toString()
   {
      String keyString = "";

       for (String keyPrefix : keyPrefixes)
       {
           // For example, prefixes {"t1"} and a path whose string is "P" give "t1.P". With no
           // path, the result keeps its trailing dot: "t1.".
           keyString += keyPrefix + SEPARATOR;
       }

       if (this.key != null)
       {
           keyString += key.getPathAsString();
       }

       return keyString;
   }

   public static String toString(IndexedPath key)
   {
       String keyString = "";

       if (key != null)
       {
           keyString += key.getPathAsString();
       }

       return keyString;
   }

    /**
     * A null prefix adds nothing, so the result is then the same as toString(key).
     */
    public static String toString(String keyPrefix, IndexedPath key)
    {
        String keyString = "";

        if (keyPrefix != null)
        {
            keyString += keyPrefix + SEPARATOR;
        }

        if (key != null)
        {
            keyString += key.getPathAsString();
        }

        return keyString;
    }

    /**
     * A null array throws NullPointerException in the loop. A null element is appended as the text
     * "null".
     */
    public static String toString(String[] keyPrefixes, IndexedPath key)
    {
        String keyString = "";

        for (String keyPrefix : keyPrefixes)
        {
            keyString += keyPrefix + SEPARATOR;
        }

        if (key != null)
        {
            keyString += key.getPathAsString();
        }

        return keyString;
    }
}
