/*
 * Generic store of database entries, indexed by the string form of each entry's unique key, so
 * keys whose strings match count as the same entry. Adding a key that is already present throws
 * DuplicateEntryException, and removing or reading an absent key throws EntryNotFoundException.
 * Lookups accept either a key object or its string. Iteration yields entries only, in HashMap
 * order, and the iterator rejects remove.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class SettingsDatabaseEntryCollection<T extends SettingsDatabaseEntry> implements Iterable<T> {

	private static final long serialVersionUID = -6982939751849879580L;

	/**
	 * Maps each key string to its entry; the string is the only identity used, and the entries'
	 * equals is never consulted.
	 */
	private Map<String, T> data;

	public SettingsDatabaseEntryCollection() {
		
		this.data = new HashMap<String, T> ();
	}
	
	/**
	 * Example: if two entries' keys print the same, adding the second throws and leaves the first
	 * in place.
	 */
	public void addEntry(T settingsDatabaseEntry) {
		
		UniqueKey uniqueKey = settingsDatabaseEntry.getUniqueKey();
		
		String uniqueKeyAsString = uniqueKey.toString();
		
		if (data.containsKey(uniqueKeyAsString)) {
			
			throw new DuplicateEntryException(uniqueKey);
		}
		
		data.put(uniqueKeyAsString, settingsDatabaseEntry);
	}
	
	public void removeEntry(UniqueKey uniqueKey) throws EntryNotFoundException {
		
		String uniqueKeyAsString = uniqueKey.toString();
		
		if (!data.containsKey(uniqueKeyAsString)) {
			
			throw new EntryNotFoundException(uniqueKey);
		}
		
		data.remove(uniqueKeyAsString);
	}
	
	public boolean containsEntry(UniqueKey uniqueKey) {
		
		String uniqueKeyAsString = uniqueKey.toString();
		
		return data.containsKey(uniqueKeyAsString);
	}

	public boolean containsEntry(String uniqueKeyAsString) {
		
		return data.containsKey(uniqueKeyAsString);
	}
	
	@SuppressWarnings("unchecked")
	public T getEntry(UniqueKey uniqueKey) throws EntryNotFoundException {

		String uniqueKeyAsString = uniqueKey.toString();
		
		// A map miss gives null, which becomes EntryNotFoundException rather than being returned;
		// a null entry cannot be stored, because addEntry calls getUniqueKey on it first.
		SettingsDatabaseEntry settingsDatabaseEntry = data.get(uniqueKeyAsString);
		
		if (settingsDatabaseEntry == null) {
		
			throw new EntryNotFoundException(uniqueKey);			
		}
		
		return (T)settingsDatabaseEntry;
	}

	@SuppressWarnings("unchecked")
	public T getEntry(String uniqueKeyAsString) throws EntryNotFoundException {
		
		SettingsDatabaseEntry settingsDatabaseEntry = data.get(uniqueKeyAsString);
		
		if (settingsDatabaseEntry == null) {
			
			throw new EntryNotFoundException(uniqueKeyAsString);			
		}
		
		return (T)settingsDatabaseEntry;
	}
	
	public void clear() {
		
		data.clear();
	}
	
	public int size() {
		
		return data.size();
	}
	
	public boolean isEmpty() {
		
		return data.isEmpty();
	}
	
	@Override
	public Iterator<T> iterator() {
		
		return new SettingsDatabaseEntryCollectionIterator();
	}
	
	private class SettingsDatabaseEntryCollectionIterator implements Iterator<T> {

		Iterator<Map.Entry<String, T>> uniqueKeyIterator; 
		
		public SettingsDatabaseEntryCollectionIterator() {
			
			uniqueKeyIterator = data.entrySet().iterator();
			
			if (uniqueKeyIterator == null) {
				
				uniqueKeyIterator = new Iterator<Map.Entry<String, T>>() {

					@Override
					public void remove() throws UnsupportedOperationException{
						
						throw new UnsupportedOperationException("Operation is not supported");
					}

					@Override
					public Map.Entry<String, T> next() throws NoSuchElementException {
						
						throw new NoSuchElementException();
					}

					@Override
					public boolean hasNext() {
						
						return false;
					}};
			}
		}
		
		@Override
		public void remove() throws UnsupportedOperationException {
			
			throw new UnsupportedOperationException("Operation is not supported");
		}

		@Override
		public T next() throws NoSuchElementException {
			
			// Once the entries run out, the map iterator throws NoSuchElementException. Changing
			// the collection during iteration makes the HashMap iterator typically throw
			// ConcurrentModificationException.
			return uniqueKeyIterator.next().getValue();
		}

		@Override
		public boolean hasNext() {

			return uniqueKeyIterator.hasNext();
		}
		
	}
}
