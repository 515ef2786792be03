/*
 * Holds one default setting value as a string, keyed by its indexed path; there are no setters and
 * the constructor rejects null for either argument, so both getters never return null.
 */
package com.allaza.AGEphone.Settings.GlobalDefaultValues;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

public class GlobalDefaultValue {
    private IndexedPath     path;
    private String          defaultValue;

    public GlobalDefaultValue(
            final IndexedPath indexedPath,
            final String defaultValue) {
        // A null path or value throws NullPointerException before any field is set.
        if(indexedPath == null) throw new NullPointerException();
        if(defaultValue == null) throw new NullPointerException();

        this.path = indexedPath;
        this.defaultValue = defaultValue;
    }

    public IndexedPath getPath() {
        return path;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
