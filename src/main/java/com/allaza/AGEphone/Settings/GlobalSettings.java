/*
 * Collections of global settings keyed by IndexedPath. BaseGlobalSettingsCollection wraps a
 * HashMap from path to entry: addEntry throws SettingConsistencyException when the path is already
 * present, while addOrReplaceEntry overwrites. GlobalSettingsValueCollection stores
 * GlobalSettingsValue entries that always keep their value as a String: typed adders convert with
 * String.valueOf, and typed getters parse on each read, throwing InvalidConversionException on
 * failure. The query, update and result subclasses are thin wrappers that expose only the adders
 * each one needs. Iteration follows HashMap order, which is unspecified.
 */
package com.allaza.AGEphone.Settings;

import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Exceptions.SettingConsistencyException;
import com.allaza.AGEphone.Settings.Exceptions.SettingNotFoundException;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileSettings.InvalidConversionException;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

public class GlobalSettings {
	
	/**
	 * Holds paths only, with no values; a repeated path is rejected by addEntry.
	 */
	public static class GlobalSettingsQueryForValueCollection extends BaseGlobalSettingsCollection<GlobalSettingQueryForValue> {
		
		public void addGlobalSettingQueryForValue(IndexedPath settingPath) throws SettingConsistencyException {
			super.addEntry(new GlobalSettingQueryForValue(settingPath));
		}

	}

	/**
	 * Publicly adds only String values, though every getter and the public String addGlobalSetting
	 * are inherited.
	 */
	public static class GlobalSettingsQueryForStateCollection extends GlobalSettingsValueCollection {
		
		public void addGlobalSettingQueryForState(IndexedPath settingPath, String value) throws SettingConsistencyException {
			super.addGlobalSetting(settingPath, value);
		}
		
	}

	public static class GlobalSettingsUpdateCollection extends GlobalSettingsValueCollection {
		
		public void addGlobalSettingUpdate(IndexedPath settingPath, String value) throws SettingConsistencyException {
			super.addGlobalSetting(settingPath, value);
		}

		public void addGlobalSettingUpdate(IndexedPath settingPath, boolean value) throws SettingConsistencyException {
			super.addGlobalSetting(settingPath, value);
		}

		public void addGlobalSettingUpdate(IndexedPath settingPath, int value) throws SettingConsistencyException {
			super.addGlobalSetting(settingPath, value);
		}

		public void addGlobalSettingUpdate(IndexedPath settingPath, float value) throws SettingConsistencyException {
			super.addGlobalSetting(settingPath, value);
		}

		public void addGlobalSettingUpdate(IndexedPath settingPath, long value) throws SettingConsistencyException {
			super.addGlobalSetting(settingPath, value);
		}

		/**
		 * Replaces any update already held for the same path instead of throwing, so the last call
		 * for a path wins.
		 */
		public void addOrReplaceGlobalSettingUpdate(IndexedPath settingSubPath, String value) {
			super.addOrReplaceGlobalSetting(settingSubPath, value);
		}
		
		public void addOrReplaceGlobalSettingUpdate(IndexedPath settingSubPath, boolean value) {
			super.addOrReplaceGlobalSetting(settingSubPath, value);
		}
		
		public void addOrReplaceGlobalSettingUpdate(IndexedPath settingSubPath, int value) {
			super.addOrReplaceGlobalSetting(settingSubPath, value);
		}
		
		public void addOrReplaceGlobalSettingUpdate(IndexedPath settingSubPath, float value) {
			super.addOrReplaceGlobalSetting(settingSubPath, value);
		}

	}
	
	public static class GlobalSettingsResultCollection extends GlobalSettingsValueCollection {
		
		public void addGlobalSettingResult(IndexedPath settingPath, String value) throws SettingConsistencyException {
			super.addGlobalSetting(settingPath, value);
		}
		
	}

	public static class GlobalSettingsValueCollection extends BaseGlobalSettingsCollection<GlobalSettingsValue> {

		/**
		 * getValue and getStringValue return the same stored string; a missing path raises
		 * SettingNotFoundException from getEntry.
		 */
		public String getValue(IndexedPath settingPath) throws SettingNotFoundException {
			return super.getEntry(settingPath).getValue();
		}
		
		public String getStringValue(IndexedPath settingPath) throws SettingNotFoundException {
			return super.getEntry(settingPath).getStringValue();
		}
		
		/**
		 * Parsing happens on every read; a stored "abc" makes this throw
		 * InvalidConversionException rather than return a default.
		 */
		public boolean getBooleanValue(IndexedPath settingPath) throws SettingNotFoundException, InvalidConversionException {
			return super.getEntry(settingPath).getBooleanValue();
		}
		
		public int getIntValue(IndexedPath settingPath) throws SettingNotFoundException, InvalidConversionException {
			return super.getEntry(settingPath).getIntValue();
		}
		
		public float getFloatValue(IndexedPath settingPath) throws SettingNotFoundException, InvalidConversionException {
			return super.getEntry(settingPath).getFloatValue();
		}

		public long getLongValue(IndexedPath settingPath) throws SettingNotFoundException, InvalidConversionException {
			return super.getEntry(settingPath).getLongValue();
		}
		
		public GlobalSettingsValue getGlobalSetting(IndexedPath settingPath) throws SettingNotFoundException {
			return super.getEntry(settingPath);
		}
		
		public void addGlobalSetting(IndexedPath settingPath, String value) throws SettingConsistencyException {
			super.addEntry(new GlobalSettingsValue(settingPath, value));
		}

		/**
		 * The typed adders are protected, so each subclass decides which types its callers may
		 * store; e.g. 3.5f is stored as "3.5" and 7L as "7".
		 */
		protected void addGlobalSetting(IndexedPath settingPath, boolean value) throws SettingConsistencyException {
			super.addEntry(new GlobalSettingsValue(settingPath, String.valueOf(value)));
		}

		protected void addGlobalSetting(IndexedPath settingPath, int value) throws SettingConsistencyException {
			super.addEntry(new GlobalSettingsValue(settingPath, String.valueOf(value)));
		}

		protected void addGlobalSetting(IndexedPath settingPath, float value) throws SettingConsistencyException {
			super.addEntry(new GlobalSettingsValue(settingPath, String.valueOf(value)));
		}

		protected void addGlobalSetting(IndexedPath settingPath, long value) throws SettingConsistencyException {
			super.addEntry(new GlobalSettingsValue(settingPath, String.valueOf(value)));
		}

		protected void addOrReplaceGlobalSetting(IndexedPath settingSubPath, String value) {
			super.addOrReplaceEntry(new GlobalSettingsValue(settingSubPath, value));
		}
		
		protected void addOrReplaceGlobalSetting(IndexedPath settingSubPath, boolean value) {
			super.addOrReplaceEntry(new GlobalSettingsValue(settingSubPath, String.valueOf(value)));
		}
		
		protected void addOrReplaceGlobalSetting(IndexedPath settingSubPath, int value) {
			super.addOrReplaceEntry(new GlobalSettingsValue(settingSubPath, String.valueOf(value)));
		}
		
		protected void addOrReplaceGlobalSetting(IndexedPath settingSubPath, float value) {
			super.addOrReplaceEntry(new GlobalSettingsValue(settingSubPath, String.valueOf(value)));
		}


	}
	
	/**
	 * Entries are keyed by their own path in a HashMap, so lookups depend on IndexedPath's equals
	 * and hashCode.
	 */
	public static class BaseGlobalSettingsCollection<T extends GlobalSettingDescription> implements Iterable<T> {

		private Map<IndexedPath, T> data;

		public BaseGlobalSettingsCollection() {
			this.data = new HashMap<IndexedPath, T>();
		}
		
		/**
		 * Checks before putting, so an existing entry is never overwritten here; the same message
		 * goes into both descriptions.
		 */
		protected void addEntry(T entry) throws SettingConsistencyException {
			IndexedPath path = entry.getPath(); 
			if (this.data.containsKey(path)) {
				throw new Exceptions.SettingConsistencyException(path + " entry already exists in Collection", path + " entry already exists in Collection");
			} else {
				this.data.put(path, entry);
			}
		}
		
		public int size() {
			return this.data.size();
		}
		
		public boolean isEmpty() {
			return this.data.isEmpty();
		}
		
		public boolean containsEntry(IndexedPath settingPath) {
			return this.data.containsKey(settingPath);
		}

		// Returns true when an existing entry for the same path was replaced
		protected boolean addOrReplaceEntry(T entry) {
			IndexedPath path = entry.getPath();
			// Map.put returns the displaced entry; stored entries are never null because getPath
			// is called on each one before insertion, so a non-null result means a replacement.
			T existingEntry = this.data.put(path, entry);
			return (existingEntry != null);
		}
		
		public T getEntry(IndexedPath settingPath) throws SettingNotFoundException {
			// containsKey is checked first so that a missing path becomes
			// SettingNotFoundException, with empty descriptions, instead of a null return.
			if (data.containsKey(settingPath)) {
				return this.data.get(settingPath);
			} else {
				throw new Exceptions.SettingNotFoundException(new UniqueKey(settingPath), "", "");
			}
		}
		
		@Override
		public Iterator<T> iterator() {
			return new GlobalSettingsCollectionIterator();
		}
		
		@Override
		public String toString() {
			return this.data.toString();
		}
		
		/**
		 * A non-static inner class so that it can reach the enclosing map; it yields entry values,
		 * not paths, and refuses removal. Adding to the collection during iteration makes the
		 * HashMap iterator fail fast, on a best-effort basis.
		 */
		private class GlobalSettingsCollectionIterator implements Iterator<T> {

			Iterator<Map.Entry<IndexedPath, T>> innerIterator;
			
			public GlobalSettingsCollectionIterator() {
				innerIterator = BaseGlobalSettingsCollection.this.data.entrySet().iterator();
			}
			
			@Override
			public void remove() throws UnsupportedOperationException {
				throw new UnsupportedOperationException("Operation is not supported");
			}
			
			@Override
			public T next() throws NoSuchElementException {
				// Throws NoSuchElementException from the map iterator once it is exhausted.
				return innerIterator.next().getValue();
			}
			
			/**
			 * Returns true if there is another object in the collection to visit.
			 */
			@Override
			public boolean hasNext() {
				return innerIterator.hasNext();
			}

		}
		
	}
	
	public static class GlobalSettingQueryForValue extends GlobalSettingDescription {
		
		public GlobalSettingQueryForValue(IndexedPath path) {
			super(path);
		}

	}

	public static class GlobalSettingsValue extends GlobalSettingDescription {

		private final String value;

		/**
		 * Both the path (checked in super) and the value must be non-null, so the getters never
		 * return null.
		 */
		public GlobalSettingsValue(IndexedPath path, String value) {
			super(path);
			Objects.requireNonNull(value);
			this.value = value;
		}

		public String getValue() {
			return value;
		}
		
		public String getStringValue() {
			return this.value;
		}
		
		/**
		 * Validates first, because Boolean.parseBoolean maps any text other than "true"
		 * (case-insensitive) to false instead of failing.
		 */
		public boolean getBooleanValue() throws InvalidConversionException {
			if (DataTypeCheck.checkIfStringIsBoolean(this.value)) {
				return Boolean.parseBoolean(this.value);
			} else {
				throw new InvalidConversionException();
			}
		}

		/**
		 * Integer.parseInt rejects "1.5" and values outside the int range; getLongValue accepts
		 * the wider range.
		 */
		public int getIntValue() throws InvalidConversionException {
			try {
				return Integer.parseInt(this.value);
			} catch (NumberFormatException e) {
				throw new InvalidConversionException();
			}
		}

		public long getLongValue() throws InvalidConversionException {
			try {
				return Long.parseLong(this.value);
			} catch (NumberFormatException e) {
				throw new InvalidConversionException();
			}
		}

		/**
		 * Float.parseFloat also accepts forms such as "1e3", "NaN" and surrounding whitespace.
		 */
		public float getFloatValue() throws InvalidConversionException {
			try {
				return Float.parseFloat(this.value);
			} catch (NumberFormatException e) {
				throw new InvalidConversionException();
			}
		}

		@Override
		public String toString() {
			// Renders as "path : value", with the path string coming from the base toString.
			return super.toString() + " : " + this.value;
		}

	}

	/**
	 * Base of every entry: a non-null, final path that the collections use as the map key.
	 */
	public static class GlobalSettingDescription {

		private final IndexedPath path;

		public GlobalSettingDescription(IndexedPath path) {
			Objects.requireNonNull(path);
			this.path = path;
		}

		public IndexedPath getPath() {
			return path;
		}
		
		@Override
		public String toString() {
			return this.path.getPathAsString();
		}
		
	}

}
