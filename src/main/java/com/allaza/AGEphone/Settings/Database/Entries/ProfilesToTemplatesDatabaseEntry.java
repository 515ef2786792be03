/*
 * Entry linking a profile to the template it was created from, with its list position and the name
 * the user gave it. The unique key uses only the profile identifier, so a collection holds at most
 * one link per profile. Equality compares all four fields and ignores the row id.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.google.common.base.Objects;

public class ProfilesToTemplatesDatabaseEntry extends SettingsDatabaseEntry 
{
	private final ProfileUniqueIdentifier profileUniqueId;
	private final int listOrder;
	private final String templateId;
	private final String profileNameByUser;

	private final UniqueKey uniqueKey;
	
	/**
	 * The key has only a prefix and no path, unlike the keys of the path-based entries.
	 */
	public static UniqueKey createUniqueKey(ProfileUniqueIdentifier profileUniqueId) {
		
		return new UniqueKey(new String[] { profileUniqueId.toString() });
	}

	public ProfilesToTemplatesDatabaseEntry(int id, ProfileUniqueIdentifier profileUniqueId, String templateId, int listOrder, String profileNameByUser) {

		super(id);

		// All three references are required; listOrder is a primitive and cannot be null.
		if (profileUniqueId == null || templateId == null || profileNameByUser == null)

			throw new NullPointerException();

		this.profileUniqueId = profileUniqueId;
		this.listOrder = listOrder;
		this.templateId = templateId;
		this.profileNameByUser = profileNameByUser;

		this.uniqueKey = createUniqueKey(profileUniqueId);
	}

	@Override
	public int hashCode() {

		// Hash and equality ignore the key and id, so two entries with equal fields are equal even
		// when their row ids differ.
		return Objects.hashCode(profileUniqueId, listOrder, templateId, profileNameByUser);
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {

			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {

			return false;
		}

		ProfilesToTemplatesDatabaseEntry other = (ProfilesToTemplatesDatabaseEntry) obj;

		return Objects.equal(profileUniqueId, other.profileUniqueId) && Objects.equal(listOrder, other.listOrder) && Objects.equal(templateId, other.templateId) && Objects.equal(profileNameByUser, other.profileNameByUser);
	}

	public ProfileUniqueIdentifier getProfileUniqueId() {

		return profileUniqueId;
	}

	public int getListOrder() {

		return listOrder;
	}

	public String getTemplateId() {

		return templateId;
	}

	@Override
	public UniqueKey getUniqueKey() {

		return uniqueKey;
	}

	public String getProfileNameByUser() {

		return profileNameByUser;
	}
}
