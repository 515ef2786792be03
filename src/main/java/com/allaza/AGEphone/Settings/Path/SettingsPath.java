/*
 * Wraps a settings path string as a value whose equality and hash depend only on that string, and
 * offers static helpers that turn global and profile path enums into strings or IndexedPath
 * objects. Single lookups ask the SettingsAccessor once per path and are then answered from a
 * process-wide cache. Batch lookups build a fresh map on every call. The split and combine helpers
 * convert between a path string and its separator-delimited parts.
 */
package com.allaza.AGEphone.Settings.Path;

import android.util.SparseArray;

import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings path backed by its string form
 */
public abstract class SettingsPath {
    /**
     * Protected so subclasses can read it; equals and hashCode rely on it being non-null.
     */
    protected String pathAsString;

    SettingsPath(String pathAsString) {
        this.pathAsString = pathAsString;
    }

    public String getPathAsString() {
        return pathAsString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Uses instanceof, so two different subclasses holding the same string compare equal,
        // which matches hashCode using only the string.
        if (!(o instanceof SettingsPath))
            return false;

        SettingsPath other = (SettingsPath) o;
        return pathAsString.equals(other.getPathAsString());
    }

    @Override
    public int hashCode() {
        return pathAsString.hashCode();
    }

    /**
     * Keyed by enum ordinal. Global and profile paths need separate caches because the ordinals of
     * the two enums overlap, as both start at zero.
     */
    private static SparseArray<IndexedPath> globalIndexedPathIdCache = new SparseArray<IndexedPath>();
    private static SparseArray<IndexedPath> profileIndexedPathIdCache = new SparseArray<IndexedPath>();

    public static String get(SettingPaths.GlobalSettingPath globalSettingPath) {
        return globalSettingPath.getPath();
    }

    public static String get(SettingPaths.ProfileSettingPath profileSettingPath) {
        return profileSettingPath.getPath();
    }

    public static IndexedPath getIndexedPath(SettingsAccessor settingsAccessor,
            SettingPaths.GlobalSettingPath globalSettingPath)
            throws SettingPathInconsistencyException, EntryNotFoundException {
        // The first call for a path asks the accessor and stores the result. If the accessor
        // throws, nothing is cached and the next call tries again.
        IndexedPath indexedPath = globalIndexedPathIdCache.get(globalSettingPath.ordinal());
        if (indexedPath == null) {
            indexedPath = settingsAccessor.getIndexedPath(globalSettingPath.getPath());
            globalIndexedPathIdCache.put(globalSettingPath.ordinal(), indexedPath);
        }
        return indexedPath;
    }

    public static IndexedPath getIndexedPath(SettingsAccessor settingsAccessor,
            SettingPaths.ProfileSettingPath profileSettingPath)
            throws SettingPathInconsistencyException, EntryNotFoundException {
        IndexedPath indexedPath = profileIndexedPathIdCache.get(profileSettingPath.ordinal());
        if (indexedPath == null) {
            indexedPath = settingsAccessor.getIndexedPath(profileSettingPath.getPath());
            profileIndexedPathIdCache.put(profileSettingPath.ordinal(), indexedPath);
        }
        return indexedPath;
    }

    public static Map<SettingPaths.GlobalSettingPath, IndexedPath> getIndexedPaths(SettingsAccessor settingsAccessor,
            SettingPaths.GlobalSettingPath... globalSettingPaths) throws SettingPathInconsistencyException,
            EntryNotFoundException {
        // Sized to the argument count, and repeated arguments collapse into one entry. These
        // lookups pass the enum itself to the accessor and neither read nor fill the caches above.
        // An exception discards the entries already gathered.
        Map<SettingPaths.GlobalSettingPath, IndexedPath> indexedPaths = new HashMap<SettingPaths.GlobalSettingPath, IndexedPath>(
                globalSettingPaths.length);

        for (SettingPaths.GlobalSettingPath globalSettingPath : globalSettingPaths) {
            indexedPaths.put(globalSettingPath, settingsAccessor.getIndexedPath(globalSettingPath));
        }

        return indexedPaths;
    }

    public static Map<SettingPaths.ProfileSettingPath, IndexedPath> getIndexedPaths(SettingsAccessor settingsAccessor,
            SettingPaths.ProfileSettingPath... profileSettingPaths) throws SettingPathInconsistencyException,
            EntryNotFoundException {
        Map<SettingPaths.ProfileSettingPath, IndexedPath> indexedPaths = new HashMap<SettingPaths.ProfileSettingPath, IndexedPath>(
                profileSettingPaths.length);

        for (SettingPaths.ProfileSettingPath profileSettingPath : profileSettingPaths) {
            indexedPaths.put(profileSettingPath, settingsAccessor.getIndexedPath(profileSettingPath));
        }

        return indexedPaths;
    }

    public static String[] splitStringPath(String stringPath) {
        // The separator is a slash, which String.split matches literally. Trailing empty parts are
        // dropped, so "A/B/" and "A/B" both give ["A", "B"].
        return stringPath.split(SettingsPathConstants.PATH_SEPARATOR);
    }

    public static String combineStringPath(String[] splittedStringPath) {
        return combineStringPath(splittedStringPath, splittedStringPath.length);
    }

    /**
     * Joins the first nrItemsToCombine parts, so that count must not exceed the array length. With
     * ["A", "B", "C"] and 2 it yields "A/B", and a count of 0 returns without touching the array.
     */
    public static String combineStringPath(String[] splittedStringPath, int nrItemsToCombine) {
        if (nrItemsToCombine == 0) {
            return "";
        } else {
            String path = splittedStringPath[0];
            for (int i = 1; i < nrItemsToCombine; i++) {
                path += SettingsPathConstants.PATH_SEPARATOR + splittedStringPath[i];
            }
            return path;
        }
    }
}
