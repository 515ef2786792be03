/*
 * Keeps profile definitions both in a map keyed by unique identifier and in a list that is
 * re-sorted by list index after every add or remove. Lookups go through the map and iteration
 * walks the list. Both structures must change together, and size and membership are answered from
 * the map alone.
 */
package com.allaza.AGEphone.Settings.ProfileDefinitions;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects all defined profile definitions
 */
public class ProfileDefinitionCollection implements Iterable<ProfileDefinition> {
    /**
     * Lookup index, which must hold exactly the same definitions as profileOrdering.
     */
    private Map<ProfileUniqueIdentifier, ProfileDefinition> profileDefinitions = new HashMap<ProfileUniqueIdentifier, ProfileDefinition>();
    private List<ProfileDefinition> profileOrdering = new LinkedList<ProfileDefinition>();

    public void addProfileDefinition(ProfileDefinition profileDefinition) {
        // A definition whose identifier is already present is ignored and the first one is kept,
        // though the list is still re-sorted.
        if (!profileDefinitions.containsKey(profileDefinition.getProfileUniqueId())) {
            profileDefinitions.put(profileDefinition.getProfileUniqueId(), profileDefinition);
            profileOrdering.add(profileDefinition);
        }

        resortOrdering();
    }

    public void clear() {
        profileDefinitions.clear();
        profileOrdering.clear();
    }

    /**
     * Iterates the profile definitions in list index order.
     */
    @Override
    public Iterator<ProfileDefinition> iterator() {
        return new UnmodifiableIterator<ProfileDefinition>(profileOrdering.iterator());
    }

    /*
     * Duplicate some public methods from Map.
     */

    public int size() {
        return profileDefinitions.size();
    }

    public boolean isEmpty() {
        return profileDefinitions.isEmpty();
    }

    public boolean containsProfileDefinition(ProfileUniqueIdentifier key) {
        return profileDefinitions.containsKey(key);
    }

    public ProfileDefinition getProfileDefinition(ProfileUniqueIdentifier key) {
        return profileDefinitions.get(key);
    }

    public void removeProfileDefinition(ProfileUniqueIdentifier key) throws EntryNotFoundException {
        if (!profileDefinitions.containsKey(key)) {
            // An unknown key raises an error carrying the identifier's string form as its key.
            throw new EntryNotFoundException(new UniqueKey(new String[] { key.toString() }));
        }

        profileDefinitions.remove(key);

        // The break is required: removing from the list inside the for-each would make the next
        // iteration step throw ConcurrentModificationException.
        for (ProfileDefinition profileDefinition : profileOrdering) {
            if (profileDefinition.getProfileUniqueId().equals(key)) {
                profileOrdering.remove(profileDefinition);
                break;
            }
        }

        resortOrdering();
    }

    private void resortOrdering() {
        // Collections.sort is stable, so definitions with equal list index keep their insertion
        // order.
        Collections.sort(profileOrdering);
    }
}
