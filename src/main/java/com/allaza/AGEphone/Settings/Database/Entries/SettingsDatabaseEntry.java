package com.allaza.AGEphone.Settings.Database.Entries;

/**
 * Base of every row read from the settings database: the row id and the key under which a
 * collection holds the entry. Two entries are equal here when they are of the same class and
 * come from the same row; subclasses add their data fields.
 */
public abstract class SettingsDatabaseEntry {

	private final int id;

	public SettingsDatabaseEntry(int id) {

		this.id = id;
	}

	public int getId() {

		return id;
	}

	public abstract UniqueKey getUniqueKey();

	@Override
	public int hashCode() {

		return id;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		return id == ((SettingsDatabaseEntry) obj).id;
	}
}
