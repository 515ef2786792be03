/*
 * Entry holding one setting value of a profile template, keyed by template id plus resolved path,
 * so each template holds one value per path. The path comes from this class's own id-keyed cache,
 * and equality adds the template id to the base path-and-value comparison.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import android.util.SparseArray;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.Objects;

public class ProfileTemplatesDatabaseEntry extends PathValueDatabaseEntry
{
	private static SparseArray<IndexedPath> indexedPathCache = new SparseArray<>();
	
	private final String templateId;

	private final UniqueKey uniqueKey;
	
	public static UniqueKey createUniqueKey(String templateId, IndexedPath indexedPath) {
		// A plain UniqueKey is used, with the template id as its single prefix segment, so no
		// typed accessor exists to read the id back from the key.
		return new UniqueKey(new String[] { templateId }, indexedPath);
	}
	
	public ProfileTemplatesDatabaseEntry(int id, String templateId, String indexedPathAsString, String value) {
		
		super(id, createIndexedPathFromCache(id, indexedPathAsString, indexedPathCache), value);
		
		Objects.requireNonNull(templateId);
		this.templateId = templateId;
		
		this.uniqueKey = createUniqueKey(this.templateId, getPath());
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + com.google.common.base.Objects.hashCode(templateId);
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
		
		ProfileTemplatesDatabaseEntry other = (ProfileTemplatesDatabaseEntry) obj;
		
		return com.google.common.base.Objects.equal(templateId, other.templateId);
	}

	public String getTemplateId() {
		return templateId;
	}

	@Override
	public UniqueKey getUniqueKey() {
		return uniqueKey;
	}
}
