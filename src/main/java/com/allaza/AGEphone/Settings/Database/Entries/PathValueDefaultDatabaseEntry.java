/*
 * Adds a default value to a path-value entry and includes it in equality and hashing, so two
 * entries that differ only in their defaults are not equal.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.google.common.base.Objects;

public abstract class PathValueDefaultDatabaseEntry extends PathValueDatabaseEntry {

	private final String defaultValue;
		
	public PathValueDefaultDatabaseEntry(int id, IndexedPath path, String value, String defaultValue) {

		super(id, path, value);
		
		// A null default becomes an empty string, so getDefaultValue never returns null; unlike a
		// null value, this logs no warning.
		if (defaultValue == null) {
			
			defaultValue = new String("");
		}
		
		this.defaultValue = defaultValue; // string is immutable
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(defaultValue);
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		
		if (!super.equals(obj)) {
			return false;
		}
		
		PathValueDefaultDatabaseEntry other = (PathValueDefaultDatabaseEntry) obj;
		
		return Objects.equal(defaultValue, other.defaultValue);
	}

	public String getDefaultValue() {
		
		return defaultValue;
	}
}
