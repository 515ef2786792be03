/*
 * Holds a template's descriptive properties, fixed at construction, and a mutable set of setting
 * defaults keyed by each definition's indexed path. Callers fill it through
 * addOrReplaceSettingDefinition, and can query, test or remove single paths. Iteration runs over
 * all defaults in the order their paths were first added, and the iterator cannot change the map.
 * Only the template id is required, so every property getter except isOnlyUseAsReference may
 * return null.
 */
package com.allaza.AGEphone.Settings.TemplateDefinitions;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;
import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A template as defined by the defaults and templates XML: its properties and its setting
 * defaults, keyed by indexed path so each path holds at most one default. A template that is only
 * used as a reference may leave properties null.
 */
public class TemplateDefinition implements Iterable<TemplateSettingDefinition> {
    private final String templateType;
    private final String templateId;
    private final Float orderOfPriority;
    private final String availableCountries;
    private final String highlightedCountries;
    private final String templateIconResourceName;
    private final String templateNameResourceName;
    private final String defaultProfileNameResourceName;
    /**
     * Boxed so it can be null, unlike the primitive onlyUseAsReference below.
     */
    private final Boolean canGetInstantiatedByUser;
    private final boolean onlyUseAsReference;

    /**
     * LinkedHashMap keeps the order in which paths were first put. Replacing the definition for an
     * existing path keeps that path's place rather than moving it to the end.
     */
    private final Map<IndexedPath, TemplateSettingDefinition> settingDefinitions = new LinkedHashMap<>();

    public TemplateDefinition(String templateType, String templateId, Float orderOfPriority, String availableCountries,
            String highlightedCountries, String templateIconResourceName, String templateNameResourceName,
            String defaultProfileNameResourceName, Boolean canGetInstantiatedByUser, boolean onlyUseAsReference) {
        // The id is the only property checked here; all other arguments may be null.
        if (templateId == null) {
            throw new NullPointerException();
        }

        this.templateType = templateType;
        this.templateId = templateId;
        this.orderOfPriority = orderOfPriority;
        this.availableCountries = availableCountries;
        this.highlightedCountries = highlightedCountries;
        this.templateIconResourceName = templateIconResourceName;
        this.templateNameResourceName = templateNameResourceName;
        this.defaultProfileNameResourceName = defaultProfileNameResourceName;
        this.canGetInstantiatedByUser = canGetInstantiatedByUser;
        this.onlyUseAsReference = onlyUseAsReference;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public Float getOrderOfPriority() {
        return orderOfPriority;
    }

    public String getAvailableCountries() {
        return availableCountries;
    }

    public String getHighlightedCountries() {
        return highlightedCountries;
    }

    public String getTemplateIconResourceName() {
        return templateIconResourceName;
    }

    public String getTemplateNameResourceName() {
        return templateNameResourceName;
    }

    public String getDefaultProfileNameResourceName() {
        return defaultProfileNameResourceName;
    }

    public Boolean canGetInstantiatedByUser() {
        return canGetInstantiatedByUser;
    }

    public boolean isOnlyUseAsReference() {
        return onlyUseAsReference;
    }

    /**
     * A later definition for the same path replaces the earlier one.
     */
    public void addOrReplaceSettingDefinition(TemplateSettingDefinition templateSettingDefinition) {
        // The key comes from the definition itself, so a definition whose getPath() equals an
        // existing key replaces that entry.
        settingDefinitions.put(templateSettingDefinition.getPath(), templateSettingDefinition);
    }

    /**
     * @return the definition, or null if the template has none for this path
     */
    public TemplateSettingDefinition getSettingDefinition(IndexedPath path) {
        return settingDefinitions.get(path);
    }

    public boolean containsEntry(IndexedPath path) {
        return settingDefinitions.containsKey(path);
    }

    /**
     * @return the removed definition, or null if there was none
     */
    public TemplateSettingDefinition removeSettingDefinition(IndexedPath path) {
        return settingDefinitions.remove(path);
    }

    public int size() {
        return settingDefinitions.size();
    }

    @Override
    public Iterator<TemplateSettingDefinition> iterator() {
        // Wrapped so the iterator cannot remove from the map. Adding or removing through this
        // class while iterating makes the underlying LinkedHashMap iterator fail with
        // ConcurrentModificationException.
        return new UnmodifiableIterator<TemplateSettingDefinition>(settingDefinitions.values().iterator());
    }

    @Override
    public String toString() {
        // Prints only the id, the type and the number of settings, not the settings themselves.
        return String.format("TemplateDefinition(templateId: %s, templateType: %s, settings: %d)", templateId, templateType,
                settingDefinitions.size());
    }
}
