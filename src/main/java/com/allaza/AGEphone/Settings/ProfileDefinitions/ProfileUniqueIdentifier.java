/*
 * Interns profile identifiers by their string form, so each distinct string maps to one shared
 * instance. getOrCreate adds missing entries to a static map. get only looks up and falls back to
 * INVALID_PROFILE_UNIQUE_ID. Identifiers can also be composed from a database id and a template
 * id.
 */
package com.allaza.AGEphone.Settings.ProfileDefinitions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ProfileUniqueIdentifier implements Comparable<ProfileUniqueIdentifier> {
    /**
     * Must be declared before INVALID_PROFILE_UNIQUE_ID: static fields initialise in textual
     * order, and getOrCreate needs the map to exist already.
     */
    private static Map<String, ProfileUniqueIdentifier> cache = new HashMap<String, ProfileUniqueIdentifier>();
    public static final ProfileUniqueIdentifier INVALID_PROFILE_UNIQUE_ID = getOrCreate("");

    private final String uniqueStringRepresentation;

    /**
     * create new ProfileUniqueIdentifier with uniqueStringRepresentation.
     * 
     * @param uniqueStringRepresentation
     */
    private ProfileUniqueIdentifier(String uniqueStringRepresentation) {
        this.uniqueStringRepresentation = uniqueStringRepresentation;
    }

    @Override
    public String toString() {
        return uniqueStringRepresentation;
    }

    public String getUniqueStringRepresentation() {
        return uniqueStringRepresentation;
    }

    @Override
    public int compareTo(ProfileUniqueIdentifier another) {
        // The reference check is a shortcut for interned instances; otherwise the order follows
        // plain string comparison.
        if (this == another) {
            return 0;
        }
        return this.uniqueStringRepresentation.compareTo(another.uniqueStringRepresentation);
    }

    public static ProfileUniqueIdentifier getOrCreate(Integer databaseId, String templateId) {
        Objects.requireNonNull(databaseId);
        Objects.requireNonNull(templateId);
        // Joins both parts with an underscore, so databaseId 7 and templateId "basic" give
        // "7_basic".
        return getOrCreate(String.format("%s_%s", databaseId, templateId));
    }

    public static ProfileUniqueIdentifier getOrCreate(String uniqueStringRepresentation) {
        Objects.requireNonNull(uniqueStringRepresentation);

        ProfileUniqueIdentifier identifier = cache.get(uniqueStringRepresentation);

        if (identifier == null) {
            identifier = new ProfileUniqueIdentifier(uniqueStringRepresentation);
            cache.put(uniqueStringRepresentation, identifier);
        }

        return identifier;
    }

    public static ProfileUniqueIdentifier get(String uniqueStringRepresentation) {
        ProfileUniqueIdentifier identifier = cache.get(uniqueStringRepresentation);

        // An unknown string returns the invalid identifier rather than null and never adds to the
        // cache.
        return identifier != null ? identifier : INVALID_PROFILE_UNIQUE_ID;
    }
}
