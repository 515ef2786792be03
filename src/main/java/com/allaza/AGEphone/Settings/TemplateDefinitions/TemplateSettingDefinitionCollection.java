/*
 * Groups template setting definitions by template id, then by indexed path, and keeps a running
 * count of all settings across templates. addTemplateSetting refuses a path already present under
 * the same template, while addOrReplaceTemplateSetting overwrites it. The count grows only when a
 * path is new to its template, so size stays in step with the inner maps without recounting.
 */
package com.allaza.AGEphone.Settings.TemplateDefinitions;

import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A collection of template setting definitions
 */
public class TemplateSettingDefinitionCollection {
    private Map<String, Map<IndexedPath, TemplateSettingDefinition>> data = new HashMap<String, Map<IndexedPath, TemplateSettingDefinition>>();
    /**
     * Counts settings over all templates, so the same path under two templates counts twice.
     */
    private int size = 0;

    public void addTemplateSetting(String templateId, IndexedPath indexedPath, String defaultValue)
            throws Exceptions.SettingConsistencyException {
        addTemplateSetting(templateId, new TemplateSettingDefinition(indexedPath, defaultValue));
    }

    public void addTemplateSetting(String templateId, TemplateSettingDefinition templateSettingDefinition)
            throws Exceptions.SettingConsistencyException {
        IndexedPath path = templateSettingDefinition.getPath();
        Map<IndexedPath, TemplateSettingDefinition> templateSettings = data.get(templateId);

        // The inner map is created on first use of a template id, which then appears in
        // getTemplateIds.
        if (templateSettings == null) {
            templateSettings = new HashMap<IndexedPath, TemplateSettingDefinition>();
            data.put(templateId, templateSettings);
        }

        // A duplicate path within one template raises SettingConsistencyException with the path
        // string in the technical reason, and the stored definition is left untouched.
        if (templateSettings.containsKey(path)) {
            String technicalReason = String.format("%s (%s)", "Template setting already exists",
                    path.getPathAsString());
            throw new Exceptions.SettingConsistencyException("Template setting already exists", technicalReason);
        } else {
            if (templateSettings.put(path, templateSettingDefinition) == null) {
                size++;
            }
        }
    }

    public void addOrReplaceTemplateSetting(String templateId, IndexedPath indexedPath, String defaultValue) {
        addOrReplaceTemplateSetting(templateId, new TemplateSettingDefinition(indexedPath, defaultValue));
    }

    public void addOrReplaceTemplateSetting(String templateId, TemplateSettingDefinition templateSettingDefinition) {
        IndexedPath path = templateSettingDefinition.getPath();
        Map<IndexedPath, TemplateSettingDefinition> templateSettings = data.get(templateId);

        if (templateSettings == null) {
            templateSettings = new HashMap<IndexedPath, TemplateSettingDefinition>();
            data.put(templateId, templateSettings);
        }

        // Map.put returns the replaced value, so replacing a path leaves size unchanged: adding
        // path P twice to template "A" gives size 1.
        if (templateSettings.put(path, templateSettingDefinition) == null) {
            size++;
        }
    }

    public Set<String> getTemplateIds() {
        return Collections.unmodifiableSet(data.keySet());
    }

    public Collection<TemplateSettingDefinition> getTemplateSettings(String templateId) {
        // The template id must already have settings; the returned view reflects later additions
        // to that template.
        return Collections.unmodifiableCollection(data.get(templateId).values());
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
