/*
 * Base for database entries that pair a resolved setting path with a string value, with typed
 * readers for that value. Subclasses resolve their path string through createIndexedPathFromCache
 * when calling this constructor, then build their unique key from getPath(). Equality and hashing
 * use only path and value, not the row id.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import android.util.SparseArray;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;

import java.util.Objects;

public abstract class PathValueDatabaseEntry extends SettingsDatabaseEntry 
{
	private final static String LOG_TAG = PathValueDatabaseEntry.class.getName();
	
	private final IndexedPath path;
	private final String value;
		
	/**
	 * Returns the cached path for this id. Otherwise it splits the string into a basic path and
	 * list indices, fetches the basic path from the settings accessor and applies the indices. The
	 * cache is keyed by id alone, so a later call with the same id returns the first path whatever
	 * string is passed. On a settings error it reports a critical error and returns null, which
	 * requireNonNull in the constructor then rejects.
	 */
	static IndexedPath createIndexedPathFromCache(int id, String settingPathAsString, SparseArray<IndexedPath> indexedPathCache) {
		
		IndexedPath indexedPath = indexedPathCache.get(id);
		
		if (indexedPath == null) {
			
			try {

				String basicPathAsString = IndexedPath.convertToBasicPathString(settingPathAsString);
				int[] listIndices = IndexedPath.retrieveListIndicesFromIndexedPathString(settingPathAsString);
				
				indexedPath = ApplicationBase.getSettingsAccessor().getBasicPath(basicPathAsString).createIndexedPath(listIndices);
				
				indexedPathCache.put(id, indexedPath);
				
			} catch (Exceptions.SettingBaseException e) {
				
				ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
				
				return null;
			}
		}
		
		return indexedPath;
		
	}
	
	public PathValueDatabaseEntry(int id, IndexedPath path, String value) {

		super(id);
		
		Objects.requireNonNull(path);
		
		// A null value is stored as an empty string, so the getters never return null; getIntValue
		// on such an entry then throws InvalidConversionException.
		if (value == null) {
			
			value = new String("");
			ManagedLog.w(LOG_TAG, "value was null, using empty String");
		}

		this.path = path;
		this.value = value; // string is immutable
	}

	@Override
	public int hashCode() {
		return com.google.common.base.Objects.hashCode(path, value);
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		
		PathValueDatabaseEntry other = (PathValueDatabaseEntry) obj;
		
		return com.google.common.base.Objects.equal(path, other.path) && com.google.common.base.Objects.equal(value, other.value);
	}

	public IndexedPath getPath() {
		return path;
	}
	
	public String getValue() {
		
		return value;
	}
		
	public String getStringValue() {
		return value;
	}
		
	public boolean getBooleanValue() throws ProfileSettings.InvalidConversionException {
		
		if (!DataTypeCheck.checkIfStringIsBoolean(value)) {
			throw new ProfileSettings.InvalidConversionException();
		}
		
		return Boolean.parseBoolean(value);
	}
	
	public int getIntValue() throws ProfileSettings.InvalidConversionException {
		
		try {
			// For example "42" gives 42, while "" or "4.2" throws InvalidConversionException.
			return Integer.parseInt(value);
		} catch(NumberFormatException ex) {
			throw new ProfileSettings.InvalidConversionException();
		}
	}
}
