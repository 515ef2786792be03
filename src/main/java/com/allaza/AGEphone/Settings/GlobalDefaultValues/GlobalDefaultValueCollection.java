/*
 * Keeps default setting values in a HashMap keyed by indexed path, so each path holds at most one
 * entry and iteration order is not insertion order. The addOrReplace overloads turn primitives
 * into strings and silently overwrite an existing entry, while addGlobalDefaultValue throws
 * instead. The two static methods convert to and from a global settings value collection, and a
 * path repeated in the source stops either conversion with an exception.
 */
package com.allaza.AGEphone.Settings.GlobalDefaultValues;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;
import com.allaza.AGEphone.Settings.Database.Entries.DuplicateEntryException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GlobalDefaultValueCollection implements Iterable<GlobalDefaultValue> {

    /**
     * Lookups depend on how IndexedPath implements equals and hashCode.
     */
    private Map<IndexedPath, GlobalDefaultValue> globalDefaultValues = new HashMap<>();

    public void addOrReplaceGlobalDefaultValue(final GlobalDefaultValue globalDefaultValue) {
        IndexedPath path = globalDefaultValue.getPath();
        // Replaces any earlier entry with an equal path; a null argument fails on getPath with
        // NullPointerException.
        globalDefaultValues.put(path, globalDefaultValue);
    }

    public void addOrReplaceGlobalDefaultValue(final IndexedPath indexedPath, final String defaultValue) {
        addOrReplaceGlobalDefaultValue(new GlobalDefaultValue(indexedPath, defaultValue));
    }

    public void addOrReplaceGlobalDefaultValue(final IndexedPath indexedPath, final boolean defaultValue) {
        // For example, true is stored as "true".
        addOrReplaceGlobalDefaultValue(new GlobalDefaultValue(indexedPath, String.valueOf(defaultValue)));
    }

    public void addOrReplaceGlobalDefaultValue(final IndexedPath indexedPath, final float defaultValue) {
        // For example, 1.5f is stored as "1.5".
        addOrReplaceGlobalDefaultValue(new GlobalDefaultValue(indexedPath, String.valueOf(defaultValue)));
    }

    public void addOrReplaceGlobalDefaultValue(final IndexedPath indexedPath, final int defaultValue) {
        addOrReplaceGlobalDefaultValue(new GlobalDefaultValue(indexedPath, String.valueOf(defaultValue)));
    }

    public void addOrReplaceGlobalDefaultValue(final IndexedPath indexedPath, final long defaultValue) {
        addOrReplaceGlobalDefaultValue(new GlobalDefaultValue(indexedPath, String.valueOf(defaultValue)));
    }

    public GlobalDefaultValue removeGlobalDefaultValue(IndexedPath path) {
        // Returns the removed entry, or null if the path had none.
        return globalDefaultValues.remove(path);
    }

    public void addGlobalDefaultValue(final GlobalDefaultValue globalDefaultValue) {
        IndexedPath path = globalDefaultValue.getPath();
        // Checks before putting, so the existing entry is left unchanged when the exception is
        // thrown.
        if(globalDefaultValues.containsKey(path)) {
            throw new RuntimeException(String.format("Global default value (%s) is defined multiple times", path));
        }
        globalDefaultValues.put(path, globalDefaultValue);
    }

    @Override
    public Iterator<GlobalDefaultValue> iterator() {
        // Iterates the map's values, so the order follows the HashMap.
        return new UnmodifiableIterator<>(globalDefaultValues.values().iterator());
    }

    /**
     * This method returns the number of global default values stored in this collection
     * @return  the number of global default values
     */
    public int size() {
        return globalDefaultValues.size();
    }

    public boolean containsEntry(IndexedPath indexedPath) {
        return globalDefaultValues.containsKey(indexedPath);
    }

    /**
     * This method returns the global default value definition that is stored for the specified key
     * @param indexedPath the path that identifies the searched global default value definition
     * @return the found global default value definition
     */
    public GlobalDefaultValue getEntry(IndexedPath indexedPath) {
        // Returns null when no entry exists for the path.
        return globalDefaultValues.get(indexedPath);
    }

    public static GlobalDefaultValueCollection fromGlobalSettingsValueCollection(GlobalSettings.GlobalSettingsValueCollection globalSettingsValueCollection) {
        GlobalDefaultValueCollection result = new GlobalDefaultValueCollection();
        for(GlobalSettings.GlobalSettingsValue globalSettingsValue : globalSettingsValueCollection) {
            // Going through addGlobalDefaultValue makes a repeated path throw RuntimeException,
            // and a null value throws NullPointerException in the constructor.
            result.addGlobalDefaultValue(new GlobalDefaultValue(globalSettingsValue.getPath(), globalSettingsValue.getValue()));
        }
        return result;
    }

    public static GlobalSettings.GlobalSettingsValueCollection toGlobalSettingsValueCollection(GlobalDefaultValueCollection globalDefaultValues) {
        GlobalSettings.GlobalSettingsValueCollection result = new GlobalSettings.GlobalSettingsValueCollection();
        for(GlobalDefaultValue globalDefaultValue : globalDefaultValues) {
            try {
                result.addGlobalSetting(globalDefaultValue.getPath(), globalDefaultValue.getDefaultValue());
            } catch (Exceptions.SettingConsistencyException e) {
                // Any consistency failure while adding is reported as a duplicate entry for this
                // path.
                throw new DuplicateEntryException(new GlobalUniqueKey(globalDefaultValue.getPath()));
            }
        }
        return result;
    }
}
