/*
 * Entry for a global setting that holds a path, a value and a default value. Its key is built from
 * the path alone, so a collection holds one entry per path. The path is resolved from its string
 * through a cache that all global entries share and that is keyed by row id.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import android.util.SparseArray;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

public class GlobalSettingsDatabaseEntry extends PathValueDefaultDatabaseEntry {

	private static SparseArray<IndexedPath> indexedPathCache = new SparseArray<>();
	
	private final UniqueKey uniqueKey;
	
	public static UniqueKey createUniqueKey(IndexedPath settingPath) {
		return new GlobalUniqueKey(settingPath);
	}
	
	public GlobalSettingsDatabaseEntry(int id, String settingPathAsString, String value, String defaultValue) {
		
		super(id, createIndexedPathFromCache(id, settingPathAsString, indexedPathCache), value, defaultValue);
		this.uniqueKey = createUniqueKey(getPath());
	}

	@Override
	public UniqueKey getUniqueKey() {

		return uniqueKey;
	}
	
	@Override
	public String toString() {
		return String.format("key: %s, value: %s, defaultValue: %s", uniqueKey.toString(), super.getValue(), super.getDefaultValue());
	}
	
}
