/*
 * Pairs an indexed settings path with its default value; both must be non-null and neither can be
 * changed after construction.
 */
package com.allaza.AGEphone.Settings.TemplateDefinitions;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

/**
 * A template setting definition
 */
public class TemplateSettingDefinition {
    private IndexedPath path;
    private String defaultValue;

    public TemplateSettingDefinition(IndexedPath path, String defaultValue) {
        // Fails fast so the getters never return null.
        if (path == null || defaultValue == null) {
            throw new NullPointerException();
        }

        this.path = path;
        this.defaultValue = defaultValue;
    }

    public IndexedPath getPath() {
        return path;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
