/*
 * Entry for one setting inside a profile: a path and value tied to a profile identifier. It is
 * keyed by identifier plus path, so each profile holds one value per path. Its path cache is
 * separate from those of the other entry types, so their ids never share cached paths. Equality
 * adds the profile identifier to the base path-and-value comparison.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import android.util.SparseArray;

import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

import java.util.Objects;

public class ProfileSettingsDatabaseEntry extends PathValueDatabaseEntry {

	private static SparseArray<IndexedPath> indexedPathCache = new SparseArray<>();
		
	private final ProfileUniqueIdentifier profileUniqueId;

	private final UniqueKey uniqueKey;

	public static UniqueKey createUniqueKey(ProfileUniqueIdentifier profileUniqueId, IndexedPath indexedPath) {
		return new ProfileUniqueKey(profileUniqueId, indexedPath);
	}

	public ProfileSettingsDatabaseEntry(int id, ProfileUniqueIdentifier profileUniqueId, String indexedPathAsString, String value) {

		super(id, createIndexedPathFromCache(id, indexedPathAsString, indexedPathCache), value);

		// The null check runs after super(), once the path is resolved; the key below needs both
		// the identifier and that path.
		Objects.requireNonNull(profileUniqueId);
		this.profileUniqueId = profileUniqueId;

		this.uniqueKey = createUniqueKey(this.profileUniqueId, getPath());
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + com.google.common.base.Objects.hashCode(profileUniqueId);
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
		
		ProfileSettingsDatabaseEntry other = (ProfileSettingsDatabaseEntry) obj;
		
		return com.google.common.base.Objects.equal(profileUniqueId, other.profileUniqueId);
	}

	public ProfileUniqueIdentifier getProfileUniqueId() {
		return profileUniqueId;
	}

	@Override
	public UniqueKey getUniqueKey() {
		return uniqueKey;
	}

	@Override
	public String toString() {
		return String.format("key: %s, value: %s", uniqueKey.toString(), super.getValue());
	}
}
