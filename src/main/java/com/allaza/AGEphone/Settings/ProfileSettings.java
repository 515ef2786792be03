/*
 * Holds profile settings as strings keyed by a profile identifier and an indexed path, in
 * collections that describe value queries, updates, query results and state queries. The
 * collection types build on a generic two-level map, profile first and path second, whose add step
 * either rejects or replaces a second entry for the same pair, and whose iterator walks all
 * profiles or just one. Typed getters parse the stored string on demand and raise a conversion
 * error when it does not fit. The current-profile helpers build a query for a set of paths and
 * hand it to the settings accessor for reading. They then wrap the returned values with the
 * profile those values were read for.
 */
package com.allaza.AGEphone.Settings;

import android.text.TextUtils;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ManagedLog.LogLevel;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundCollectionException;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Exceptions.SettingConsistencyException;
import com.allaza.AGEphone.Settings.Exceptions.SettingNotFoundException;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;

public class ProfileSettings {
	/**
	 * Tag passed to the error manager when the string-path query meets a path it cannot resolve.
	 */
	private static final String LOG_TAG = "ProfileSettings";

	
	/**
	 * Raised by the typed getters when the stored string cannot be parsed as the requested type;
	 * both message arguments carry the same text.
	 */
	public static class InvalidConversionException extends Exceptions.SettingBaseException {
		private static final long serialVersionUID = -3808696628121584339L;

		public InvalidConversionException() {
			super("Failed to conduct requested conversion", "Failed to conduct requested conversion");
		}		
	}


	/**
	 * Pairs a profile identifier with an indexed path; the collections store each entry under this
	 * pair, so both parts are required and fixed after construction.
	 */
	public abstract static class ProfileSettingDescription {
		private ProfileUniqueIdentifier profileUniqueId;
		private IndexedPath path;
		
		
		public ProfileSettingDescription(ProfileUniqueIdentifier profileUniqueId, IndexedPath path) {
			// Null is rejected here, so the collections, which use these two values as map keys,
			// never receive a null key from an entry.
			if (profileUniqueId == null || path == null) {
				throw new NullPointerException();
			}
			
			this.profileUniqueId = profileUniqueId;
			this.path = path;
		}
		
		
		public ProfileUniqueIdentifier getProfileUniqueId() {
			return profileUniqueId;
		}
		
		public IndexedPath getPath() {
			return path;
		}
		
		@Override
		public String toString() {
			// Uses the path's string form, so the result reads as the profile, then " - ", then
			// the path string.
			return profileUniqueId + " - " + path.getPathAsString();
		}
		
		/**
		 * Each subclass writes its own fields to the log; the collections call this for every
		 * entry when they print themselves.
		 */
		public abstract void printToLog(ManagedLog.LogLevel logLevel, String logModule);
	}


	/**
	 * A setting value held as a string; typed access parses that string on each call rather than
	 * keeping a converted copy.
	 */
	public static class ProfileSettingsValue extends ProfileSettingDescription {
		private String value;
		
		
		public ProfileSettingsValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath path, String value) {
			super(profileUniqueId, path);

			// The value may be empty but not null, so the getters and isEmpty work on it without
			// null checks.
			if (value == null) {
				throw new NullPointerException();
			}
			
			this.value = value;
		}
		
		/**
		 * True only for the empty string here, as the constructor has already ruled out null.
		 */
		public boolean isEmpty() {
			return TextUtils.isEmpty(value);
		}
		
		public String getValue() {
			return value;
		}
		
		public String getStringValue() {
			return value;
		}
		
		/**
		 * Boolean.parseBoolean alone turns any unrecognised text into false, so the string is
		 * first checked by DataTypeCheck and anything it rejects raises the conversion error
		 * instead.
		 */
		public boolean getBooleanValue() throws InvalidConversionException {
			if (!DataTypeCheck.checkIfStringIsBoolean(value)) {
				throw new InvalidConversionException();
			}
			
			return Boolean.parseBoolean(value);			
		}
		
		/**
		 * Parsed as a decimal int: "12" gives 12, while "1.5", "" or a number beyond the int range
		 * throws NumberFormatException, which is mapped here to InvalidConversionException.
		 */
		public int getIntValue() throws InvalidConversionException {
			try {
				return Integer.parseInt(value);
			}
			catch (NumberFormatException e) {
				throw new InvalidConversionException();
			}			
		}
		
		/**
		 * Float.parseFloat accepts forms such as "1.5", "2" or "1e3"; empty or non-numeric text is
		 * mapped to InvalidConversionException.
		 */
		public float getFloatValue() throws InvalidConversionException {
			try {
				return Float.parseFloat(value);
			}
			catch (NumberFormatException e) {
				throw new InvalidConversionException();
			}			
		}
		
		@Override
		public String toString() {
			return super.toString() + " : " + value;
		}
		
		@Override
		public void printToLog(ManagedLog.LogLevel logLevel, String logModule) {
			// Formats the path through its own toString via %s, not through getPathAsString as
			// toString above does.
			ManagedLog.println(logLevel, logModule, String.format("profile: %s, path: %s, value: %s", this.getProfileUniqueId(), this.getPath(), this.value));
		}
	}
	
	/**
	 * A request to read the setting at the given path for one profile; it carries only the key and
	 * no value.
	 */
	public static class ProfileSettingQueryForValue extends ProfileSettingDescription {
		public ProfileSettingQueryForValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) {
			super(profileUniqueId, settingSubPath);
		}

		@Override
		public void printToLog(ManagedLog.LogLevel logLevel, String logModule) {
			ManagedLog.println(logLevel, logModule, String.format("profile: %s, path: %s", this.getProfileUniqueId(), this.getPath()));
		}
	}
	

	/**
	 * Maps each profile identifier to a map from indexed path to entry, so each profile and path
	 * pair holds at most one entry. Inner maps are created only by the two add methods, just
	 * before an entry is put into them, so no inner map is ever empty; the iterator's hasNext
	 * relies on that.
	 */
	public static class BaseProfileSettingsCollection<T extends ProfileSettingDescription> implements Iterable<T> {
		private Map<ProfileUniqueIdentifier, Map<IndexedPath, T>> data = new HashMap<ProfileUniqueIdentifier, Map<IndexedPath, T>>();


		/**
		 * Adds a new entry and throws SettingConsistencyException if the pair is already present,
		 * leaving the stored entry untouched.
		 */
		protected void addEntry(T entry) throws SettingConsistencyException {
			ProfileUniqueIdentifier profileUniqueId = entry.getProfileUniqueId();
			IndexedPath settingSubPath = entry.getPath();
			
			// The inner map for a profile is created the first time that profile is used.
			Map<IndexedPath, T> wrappedMap = data.get(profileUniqueId);
			if (wrappedMap == null) {
				wrappedMap = new HashMap<IndexedPath, T>();
				data.put(profileUniqueId, wrappedMap);
			}
			
			// This check can follow the creation of a new inner map, but such a map is empty, so
			// the put below always runs in that case.
			if (wrappedMap.containsKey(settingSubPath)) {
				throw new SettingConsistencyException("Setting already is stored, this would override existing change", String.format("Setting already is stored, this would override existing change (%s)", settingSubPath));
			}
			
			wrappedMap.put(settingSubPath, entry);
		}
		
		/**
		 * Stores the entry whatever was there before; returns true when it replaced an entry for
		 * the same pair and false when the pair was new.
		 */
		protected boolean addOrReplaceEntry(T entry) {
			ProfileUniqueIdentifier profileUniqueId = entry.getProfileUniqueId();
			IndexedPath settingSubPath = entry.getPath();
			
			Map<IndexedPath, T> wrappedMap = data.get(profileUniqueId);
			if (wrappedMap == null) {
				wrappedMap = new HashMap<IndexedPath, T>();
				data.put(profileUniqueId, wrappedMap);
			}
			
			T oldEntry = wrappedMap.put(settingSubPath, entry);
			
			return (oldEntry != null);
		}
		
		/**
		 * A missing profile and a missing path within a known profile both end in
		 * SettingNotFoundException, which carries the pair as a ProfileUniqueKey.
		 */
		protected T getEntry(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingNotFoundException {
			T result = null;
			final Map<IndexedPath, T> wrappedMap = data.get(profileUniqueId);
			if (wrappedMap != null) {
				result = wrappedMap.get(settingSubPath);
			}
			
			// Stored entries are never null, because adding a null entry would already fail on
			// getProfileUniqueId, so null here always means absent.
			if (result == null) {
				throw new SettingNotFoundException(new ProfileUniqueKey(profileUniqueId, settingSubPath), 
						"Trying to read non existing value",
						String.format("Trying to read non existing value (profile: %s, setting: %s)", profileUniqueId, settingSubPath.getPathAsString()));
			}
			
			return result;
		}



		/**
		 * Counts profiles, not entries: two settings for one profile give 1.
		 */
		public int size() {
			return data.size();
		}

		/**
		 * Empty only when no profile has been added; since inner maps are never empty, this also
		 * means there are no entries.
		 */
		public boolean isEmpty() {
			return data.isEmpty();
		}


		/**
		 * Returns false without creating anything when the profile is unknown.
		 */
		public boolean containsEntry(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) {
			Map<IndexedPath, T> wrappedMap = data.get(profileUniqueId);
			if (wrappedMap == null) {
				return false;
			}
			return wrappedMap.containsKey(settingSubPath);
		}

		
		/**
		 * Walks every entry of every profile, in whatever order the hash maps yield.
		 */
		@Override
		public Iterator<T> iterator() {
			return new ProfileSettingsCollectionIterator();
		}

		
		// iterator for the non modifiable data (the returned values are not copies, so you should not/can not change something!)
		private class ProfileSettingsCollectionIterator implements Iterator<T> {
			/**
			 * Outer walk over profiles; the next field walks the entries of the current profile.
			 */
			Iterator<Entry<ProfileUniqueIdentifier, Map<IndexedPath, T>>> profileUniqueIdIterator;
			Iterator<Entry<IndexedPath, T>> settingSubPathIterator;
			
			
			public ProfileSettingsCollectionIterator() {		
				// Starts on the first profile's entries straight away, so the first call to next
				// needs no outer step.
				profileUniqueIdIterator = data.entrySet().iterator();			
				if (profileUniqueIdIterator.hasNext()) {
					settingSubPathIterator = profileUniqueIdIterator.next().getValue().entrySet().iterator();
				}
				
				// With no profiles the inner iterator would stay null, so an always-exhausted
				// iterator takes its place and hasNext and next need no null check.
				if (settingSubPathIterator == null) {
					// setup empty end iterator
					settingSubPathIterator = new Iterator<Entry<IndexedPath, T>>() {
						@Override
						public void remove() throws UnsupportedOperationException {
							throw new UnsupportedOperationException("Operation is not supported");
						}

						@Override
						public boolean hasNext() {
							return false;
						}

						@Override
						public Entry<IndexedPath, T> next() throws NoSuchElementException {
							throw new NoSuchElementException();
						}
					};
				}
			}
			
			
			/**
			 * Restricts the walk to one profile: the outer iterator is always empty, so next never
			 * moves past that profile's entries, and an unknown profile yields an empty walk.
			 */
			public ProfileSettingsCollectionIterator(ProfileUniqueIdentifier profileUniqueIdToLookfor) {
				// setup empty end iterator			
				profileUniqueIdIterator = new Iterator<Entry<ProfileUniqueIdentifier, Map<IndexedPath, T>>>() {
					@Override
					public void remove() {
						throw new UnsupportedOperationException("Operation is not supported");
					}

					@Override
					public boolean hasNext() {
						return false;
					}

					@Override
					public Entry<ProfileUniqueIdentifier, Map<IndexedPath, T>> next() {
						throw new NoSuchElementException();
					}
				};
				
				if (data.containsKey(profileUniqueIdToLookfor)) {
					settingSubPathIterator = data.get(profileUniqueIdToLookfor).entrySet().iterator();
				}
				
				if (settingSubPathIterator == null) {
					// setup empty end iterator
					settingSubPathIterator = new Iterator<Entry<IndexedPath, T>>() {
						@Override
						public void remove() throws UnsupportedOperationException {
							throw new UnsupportedOperationException("Operation is not supported");
						}

						@Override
						public boolean hasNext() {
							return false;
						}

						@Override
						public Entry<IndexedPath, T> next() throws NoSuchElementException {
							throw new NoSuchElementException();
						}
					};
				}
			}
			

			@Override
			public void remove() throws UnsupportedOperationException {
				throw new UnsupportedOperationException("Operation is not supported");
			}


			@Override
			public boolean hasNext() {
				// True if the current profile has more entries or another profile follows; the
				// second part is exact only because inner maps are never empty.
				return (settingSubPathIterator.hasNext() || profileUniqueIdIterator.hasNext());
			}


			@Override
			public T next() throws NoSuchElementException {
				// Moves to the next profile while the current one is exhausted. Example: with
				// profile A holding two entries and profile B one, two calls return A's entries,
				// the third finds A exhausted, switches to B and returns its entry, and a fourth
				// throws NoSuchElementException.
				while (!settingSubPathIterator.hasNext()) {
					if (!profileUniqueIdIterator.hasNext()) {
						throw new NoSuchElementException();
					}
					settingSubPathIterator = profileUniqueIdIterator.next().getValue().entrySet().iterator();
				}
				
				return settingSubPathIterator.next().getValue();
			}
		}
		
		/**
		 * A read-only view of the profile keys that reflects later additions, not a snapshot.
		 */
		public Set<ProfileUniqueIdentifier> getProfileIds() {
			return Collections.unmodifiableSet(data.keySet());
		}
		
		/**
		 * Each call to iterator on the returned Iterable starts a fresh walk over that profile's
		 * entries, so the result can be looped over more than once.
		 */
		public Iterable<T> getProfileIterable(final ProfileUniqueIdentifier profileUniqueId) {
			return new Iterable<T>() {					
				@Override
				public Iterator<T> iterator() {
					return new ProfileSettingsCollectionIterator(profileUniqueId);
				}
			};
		}


		@Override
		public String toString() {
			// Prints the nested maps grouped by profile.
			return data.toString();
		}
		
		/**
		 * Logs one line per entry through each entry's own printToLog.
		 */
		public void printToLog(LogLevel logLevel, String logModule) {
			// iterate over entries
			for (final T entry : this) {
				entry.printToLog(logLevel, logModule);
			}
		}		
	}
	

	/**
	 * A string-valued collection whose typed getters first find the entry and then parse it, so a
	 * missing pair raises SettingNotFoundException before any conversion is tried.
	 */
	public static class ProfileSettingsValueCollection extends BaseProfileSettingsCollection<ProfileSettingsValue> {
		public String getValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingNotFoundException {
			return this.getEntry(profileUniqueId, settingSubPath).getValue();
		}


		public String getStringValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingNotFoundException {
			return this.getEntry(profileUniqueId, settingSubPath).getStringValue();
		}

		public boolean getBooleanValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingNotFoundException, InvalidConversionException {
			return this.getEntry(profileUniqueId, settingSubPath).getBooleanValue();
		}

		public int getIntValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingNotFoundException, InvalidConversionException {
			return this.getEntry(profileUniqueId, settingSubPath).getIntValue();
		}

		public float getFloatValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingNotFoundException, InvalidConversionException {
			return this.getEntry(profileUniqueId, settingSubPath).getFloatValue();
		}

		public ProfileSettingsValue getProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingNotFoundException {
			return this.getEntry(profileUniqueId, settingSubPath);
		}
		
		
		/**
		 * The add overloads store every value as its string form, for example true as "true", 3 as
		 * "3" and 1.5f as "1.5", so the matching typed getter reads it back; a second add for the
		 * same pair throws.
		 */
		protected void addProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, String value) throws SettingConsistencyException {
			this.addEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, value));
		}
		
		protected void addProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, boolean value) throws SettingConsistencyException {
			this.addEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, String.valueOf(value)));
		}
		
		protected void addProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, int value) throws SettingConsistencyException {
			this.addEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, String.valueOf(value)));
		}
		
		protected void addProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, float value) throws SettingConsistencyException {
			this.addEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, String.valueOf(value)));
		}
		
		
		/**
		 * Uses the same conversions as the add overloads, but overwrites a value already stored
		 * for the pair instead of raising an error; whether anything was replaced is not returned.
		 */
		protected void addOrReplaceProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, String value) {
			this.addOrReplaceEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, value));
		}
		
		protected void addOrReplaceProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, boolean value) {
			this.addOrReplaceEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, String.valueOf(value)));
		}
		
		protected void addOrReplaceProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, int value) {
			this.addOrReplaceEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, String.valueOf(value)));
		}
		
		protected void addOrReplaceProfileSetting(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, float value) {
			this.addOrReplaceEntry(new ProfileSettingsValue(profileUniqueId, settingSubPath, String.valueOf(value)));
		}

	}


	/**
	 * Collects the keys of settings to be read, without values.
	 */
	public static class ProfileSettingsQueryForValueCollection extends BaseProfileSettingsCollection<ProfileSettingQueryForValue> {
		public void addProfileSettingQueryForValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws SettingConsistencyException {
			this.addEntry(new ProfileSettingQueryForValue(profileUniqueId, settingSubPath));
		}
		
		public void addOrReplaceProfileSettingQueryForValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) {
			this.addOrReplaceEntry(new ProfileSettingQueryForValue(profileUniqueId, settingSubPath));	
		}
	}
	
	
	/**
	 * Collects setting changes; each add form exists once with an indexed path and once with a
	 * profile setting path that the settings accessor resolves first.
	 */
	public static class ProfileSettingsUpdateCollection extends ProfileSettingsValueCollection {
		public ProfileSettingsUpdateCollection() {			
		}
		
		/**
		 * Copies another value collection entry by entry; the entry objects themselves are shared.
		 */
		public ProfileSettingsUpdateCollection(ProfileSettingsValueCollection collectionToCopy) {
			for (ProfileSettingsValue value : collectionToCopy) {
				try {
					// The source holds each pair at most once, so addEntry cannot meet a duplicate
					// here; the catch turns that case into an unchecked exception.
					this.addEntry(value);
				}
				catch (SettingConsistencyException e) {
					// should never happen, as we are reading from a known valid list
					throw new RuntimeException();
				}
			}
		}

		
		/**
		 * The path is resolved before anything is stored, so an EntryNotFoundException or
		 * SettingPathInconsistencyException from the accessor leaves the collection unchanged.
		 */
		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, String value) throws SettingConsistencyException, EntryNotFoundException, SettingPathInconsistencyException {
			this.addProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, boolean value) throws SettingConsistencyException, EntryNotFoundException, SettingPathInconsistencyException {
			this.addProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, int value) throws SettingConsistencyException, EntryNotFoundException, SettingPathInconsistencyException {
			this.addProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, float value) throws SettingConsistencyException, EntryNotFoundException, SettingPathInconsistencyException {
			this.addProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		
		/**
		 * These indexed-path forms skip resolution and differ from the inherited protected adds
		 * only in being public.
		 */
		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, String value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}
		
		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, boolean value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}
		
		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, int value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}
		
		public void addProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, float value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}
		
		
		/**
		 * Resolves the path first, then overwrites any value already stored for the pair.
		 */
		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, String value) throws EntryNotFoundException, SettingPathInconsistencyException {
			this.addOrReplaceProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, boolean value) throws EntryNotFoundException, SettingPathInconsistencyException {
			this.addOrReplaceProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, int value) throws EntryNotFoundException, SettingPathInconsistencyException {
			this.addOrReplaceProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, ProfileSettingPath settingSubPath, float value) throws EntryNotFoundException, SettingPathInconsistencyException {
			this.addOrReplaceProfileSetting(profileUniqueId, settingsAccessor.getIndexedPath(settingSubPath), value);
		}

		
		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, String value) {
			this.addOrReplaceProfileSetting(profileUniqueId, settingSubPath, value);
		}
		
		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, boolean value) {
			this.addOrReplaceProfileSetting(profileUniqueId, settingSubPath, value);
		}
		
		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, int value) {
			this.addOrReplaceProfileSetting(profileUniqueId, settingSubPath, value);
		}
		
		public void addOrReplaceProfileSettingUpdate(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, float value) {
			this.addOrReplaceProfileSetting(profileUniqueId, settingSubPath, value);
		}
	}


	/**
	 * Filled with values read for a query; its add method has package access, so only code in this
	 * package can fill it.
	 */
	public static class ProfileSettingsResultCollection extends ProfileSettingsValueCollection {
		void addProfileSettingResult(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, String value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}
	}


	/**
	 * Holds paths paired with string values; unlike the update collection it has no float
	 * overload.
	 */
	public static class ProfileSettingsQueryForStateCollection extends ProfileSettingsValueCollection {
		public void addProfileSettingQueryForState(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, String value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}

		public void addProfileSettingQueryForState(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, boolean value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}

		public void addProfileSettingQueryForState(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, int value) throws SettingConsistencyException {
			this.addProfileSetting(profileUniqueId, settingSubPath, value);
		}
	}


	/**
	 * A query collection bound to one profile fixed at construction, so callers add paths only.
	 */
	public static class SpecificProfileSettingsQueryForValueCollection extends ProfileSettingsQueryForValueCollection {
		private ProfileUniqueIdentifier profileUniqueId;
		
		
		/**
		 * The identifier is not checked here; a null one fails with NullPointerException when the
		 * first path is added, because the entry constructor rejects it.
		 */
		public SpecificProfileSettingsQueryForValueCollection(ProfileUniqueIdentifier profileUniqueId) {
			this.profileUniqueId = profileUniqueId;
		}
		
		
		public void addCurrentProfileSettingQueryForValue(IndexedPath settingSubPath) throws SettingConsistencyException {
			super.addProfileSettingQueryForValue(profileUniqueId, settingSubPath);
		}



		public ProfileUniqueIdentifier getProfileUniqueId() {
			return profileUniqueId;
		}
	}


	/**
	 * Binds the query to the profile the accessor reports as current at construction, so a later
	 * change of current profile does not affect an existing instance.
	 */
	public static class CurrentProfileSettingsQueryForValueCollection extends SpecificProfileSettingsQueryForValueCollection {
		public CurrentProfileSettingsQueryForValueCollection(SettingsAccessor settingsAccessor) {
			super(settingsAccessor.readCurrentProfileUniqueId());
		}


		/**
		 * Builds a query for the given paths, reads their values through the accessor and returns
		 * them with the profile they were read for. Example: paths p, q, p give a query for p and
		 * q, since the second p raises SettingConsistencyException, which is ignored.
		 */
		public static CurrentProfileSettingsResultCollection queryCurrentProfileSettings(SettingsAccessor settingsAccessor, IndexedPath... queryPaths) throws EntryNotFoundCollectionException {
			CurrentProfileSettingsQueryForValueCollection queryCollection = new CurrentProfileSettingsQueryForValueCollection(settingsAccessor);


			for (IndexedPath settingSubPath : queryPaths) {
				try {
					queryCollection.addCurrentProfileSettingQueryForValue(settingSubPath);
				}
				catch (SettingConsistencyException e) {
					// duplicate paths are ignored
				}							
			}

			// The profile id comes from the query collection rather than being read again, so the
			// result is labelled with the profile the values were actually queried for.
			return new CurrentProfileSettingsResultCollection(queryCollection.getProfileUniqueId(), settingsAccessor.readProfileSettingRegularValues(queryCollection));   			
		}
		
		/**
		 * Works like the indexed-path form, but resolves each string through the accessor first; a
		 * string naming no known entry is reported to the error manager and skipped, while a
		 * SettingPathInconsistencyException ends the whole query.
		 */
		public static CurrentProfileSettingsResultCollection queryCurrentProfileSettings(SettingsAccessor settingsAccessor, String... queryPaths) throws SettingPathInconsistencyException, EntryNotFoundCollectionException {
			CurrentProfileSettingsQueryForValueCollection queryCollection = new CurrentProfileSettingsQueryForValueCollection(settingsAccessor);


			for (String settingPath : queryPaths) {
				try {
					queryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(settingPath));
				}
				catch (SettingConsistencyException e) {
					// duplicate paths are ignored
				}							
				catch (EntryNotFoundException e) {
					ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
				}
			}

			return new CurrentProfileSettingsResultCollection(queryCollection.getProfileUniqueId(), settingsAccessor.readProfileSettingRegularValues(queryCollection));   			
		}
		
		/**
		 * Queries only the cached indexed paths; the map keys are not used, and two keys holding
		 * the same path produce one query entry.
		 */
		public static CurrentProfileSettingsResultCollection queryCurrentProfileSettings(SettingsAccessor settingsAccessor, Map<ProfileSettingPath, IndexedPath> indexedPathCache) throws SettingPathInconsistencyException, EntryNotFoundCollectionException {
			CurrentProfileSettingsQueryForValueCollection queryCollection = new CurrentProfileSettingsQueryForValueCollection(settingsAccessor);


			for (IndexedPath settingSubPath : indexedPathCache.values()) {
				try {
					queryCollection.addCurrentProfileSettingQueryForValue(settingSubPath);
				}
				catch (SettingConsistencyException e) {
					// duplicate paths are ignored
				}
			}

			return new CurrentProfileSettingsResultCollection(queryCollection.getProfileUniqueId(), settingsAccessor.readProfileSettingRegularValues(queryCollection));   			
		}
	}


	/**
	 * Wraps a result collection and fixes the profile used for every lookup, so the getters take
	 * only a path; entries the wrapped collection holds for other profiles cannot be reached
	 * through them.
	 */
	public static class SpecificProfileSettingsResultCollection {
		private ProfileUniqueIdentifier profileUniqueId;
		private ProfileSettingsResultCollection wrappedResultCollection;
		
		
		public SpecificProfileSettingsResultCollection(ProfileUniqueIdentifier profileUniqueId, ProfileSettingsResultCollection wrappedResultCollection) {
			if (profileUniqueId == null || wrappedResultCollection == null) {
				throw new NullPointerException();
			}
			
			this.profileUniqueId = profileUniqueId;
			this.wrappedResultCollection = wrappedResultCollection;
		}
		
		/**
		 * Runs the query through the accessor during construction, taking the profile from the
		 * query collection.
		 */
		public SpecificProfileSettingsResultCollection(SpecificProfileSettingsQueryForValueCollection queryCollection, SettingsAccessor settingsAccessor) throws EntryNotFoundCollectionException {
			if (queryCollection == null || settingsAccessor == null) {
				throw new NullPointerException();
			}

			prepare(queryCollection, settingsAccessor);
		}
		
		
		private void prepare(SpecificProfileSettingsQueryForValueCollection queryCollection, SettingsAccessor settingsAccessor) throws EntryNotFoundCollectionException {
			profileUniqueId = queryCollection.getProfileUniqueId();
			// Any EntryNotFoundCollectionException from the read propagates out of the
			// constructor, so no half-filled wrapper is returned.
			wrappedResultCollection = settingsAccessor.readProfileSettingRegularValues(queryCollection);
		}
		
		
		/**
		 * Each getter forwards to the wrapped collection with the fixed profile id and keeps its
		 * not-found and conversion exceptions.
		 */
		public String getValue(IndexedPath settingSubPath) throws SettingNotFoundException {
			return wrappedResultCollection.getValue(profileUniqueId, settingSubPath);
		}

		public String getStringValue(IndexedPath settingSubPath) throws SettingNotFoundException {
			return wrappedResultCollection.getStringValue(profileUniqueId, settingSubPath);
		}

		public boolean getBooleanValue(IndexedPath settingSubPath) throws SettingNotFoundException, InvalidConversionException {
			return wrappedResultCollection.getBooleanValue(profileUniqueId, settingSubPath);
		}

		public int getIntValue(IndexedPath settingSubPath) throws SettingNotFoundException, InvalidConversionException {
			return wrappedResultCollection.getIntValue(profileUniqueId, settingSubPath);
		}

		public float getFloatValue(IndexedPath settingSubPath) throws SettingNotFoundException, InvalidConversionException {
			return wrappedResultCollection.getFloatValue(profileUniqueId, settingSubPath);
		}

		public ProfileSettingsValue getProfileSetting(IndexedPath settingSubPath) throws SettingNotFoundException {
			return wrappedResultCollection.getProfileSetting(profileUniqueId, settingSubPath);
		}
		
		public void printToLog(LogLevel logLevel, String logModule) {
			// Logs every entry of the wrapped collection, including any for other profiles.
			wrappedResultCollection.printToLog(logLevel, logModule);
		}
		
		public ProfileUniqueIdentifier getProfileUniqueId() {
			return profileUniqueId;
		}
		
		/**
		 * Returns the wrapped collection itself, not a copy.
		 */
		public ProfileSettingsResultCollection getWrappedResultCollection() {
			return wrappedResultCollection;
		}
	}

	/**
	 * Adds no behaviour; the type marks results read for the current profile, which the query
	 * helpers above return.
	 */
	public static class CurrentProfileSettingsResultCollection extends SpecificProfileSettingsResultCollection {
		public CurrentProfileSettingsResultCollection(ProfileUniqueIdentifier currentProfileUniqueId, ProfileSettingsResultCollection wrappedResultCollection) {
			super(currentProfileUniqueId, wrappedResultCollection);
		}
		
		public CurrentProfileSettingsResultCollection(CurrentProfileSettingsQueryForValueCollection queryCollection, SettingsAccessor settingsAccessor) throws EntryNotFoundCollectionException {
			super(queryCollection, settingsAccessor);
		}
	}

}
