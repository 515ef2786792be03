/*
 * Immutable description of one profile: its unique identifier, template id, list order, list index
 * and user-given name, all fixed by the constructor. Equality and hashing cover all five fields.
 * Natural ordering uses only the list index, and that ordering is what sorts
 * ProfileDefinitionCollection.
 */
package com.allaza.AGEphone.Settings.ProfileDefinitions;

import com.google.common.base.Objects;

/**
 * Description of a profile
 */
public class ProfileDefinition implements Comparable<ProfileDefinition> {
    private final ProfileUniqueIdentifier profileUniqueId;
    private final String templateId;
    private final int listOrder;
    private final int listIndex;
    private final String profileNameByUser;

    public ProfileDefinition(ProfileUniqueIdentifier profileUniqueId, String templateId, int listOrder,
            int listIndex, String profileNameByUser) {
        // Rejects null for the three reference fields so equals, hashCode and toString can rely on
        // them.
        if (profileUniqueId == null || templateId == null || profileNameByUser == null) {
            throw new NullPointerException();
        }

        this.profileUniqueId = profileUniqueId;
        this.templateId = templateId;
        this.listOrder = listOrder;
        this.listIndex = listIndex;
        this.profileNameByUser = profileNameByUser;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(profileUniqueId, templateId, listOrder, listIndex, profileNameByUser);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Compares exact classes, so an instance never equals a subclass instance, even with
        // identical fields.
        if (obj == null || getClass() != obj.getClass())
            return false;

        ProfileDefinition other = (ProfileDefinition) obj;
        return Objects.equal(profileUniqueId, other.profileUniqueId) && Objects.equal(templateId, other.templateId)
                && Objects.equal(listOrder, other.listOrder) && Objects.equal(listIndex, other.listIndex)
                && Objects.equal(profileNameByUser, other.profileNameByUser);
    }

    /**
     * Orders profiles by their list index.
     */
    @Override
    public int compareTo(ProfileDefinition another) {
        // Considers only listIndex, so two definitions with different identifiers but the same
        // index compare as 0 without being equal. For indices 2 and 5 the result is -3.
        return this.listIndex - another.listIndex;
    }

    @Override
    public String toString() {
        return String
                .format("ProfileDefinition(profileUniqueId: %s, templateId: %s, profileNameByUser: %s, listIndex: %d, listOrder: %d)",
                        profileUniqueId, templateId, profileNameByUser, listIndex, listOrder);
    }

    public ProfileUniqueIdentifier getProfileUniqueId() {
        return profileUniqueId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getListOrder() {
        return listOrder;
    }

    public int getListIndex() {
        return listIndex;
    }

    public String getProfileNameByUser() {
        return profileNameByUser;
    }
}
