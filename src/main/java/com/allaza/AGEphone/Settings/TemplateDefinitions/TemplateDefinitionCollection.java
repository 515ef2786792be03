/*
 * Holds template definitions keyed by template id and rejects a second definition with an id
 * already present. Besides counting templates, it can sum the size each definition reports. It
 * iterates the definitions in the map's unspecified order.
 */
package com.allaza.AGEphone.Settings.TemplateDefinitions;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collection of template definitions
 */
public class TemplateDefinitionCollection implements Iterable<TemplateDefinition> {
    private Map<String, TemplateDefinition> templates = new HashMap<String, TemplateDefinition>();

    public void addTemplateDefinition(TemplateDefinition templateDefinition) {
        String templateId = templateDefinition.getTemplateId();

        // A repeated id fails with an unchecked exception and leaves the earlier definition in
        // place.
        if (templates.containsKey(templateId)) {
            throw new RuntimeException(String.format("Template id (%s) is defined multiple times", templateId));
        }

        templates.put(templateId, templateDefinition);
    }

    /**
     * Duplicate some public methods from Map.
     */
    public int size() {
        return templates.size();
    }

    public boolean isEmpty() {
        return templates.isEmpty();
    }

    /**
     * Get total number of template settings within this collection
     * 
     * @return Number of all template settings
     */
    public int totalSize() {
        int totalSize = 0;

        // Walks every template on each call; two templates of sizes 3 and 4 give 7.
        for (Map.Entry<String, TemplateDefinition> template : templates.entrySet()) {
            totalSize += template.getValue().size();
        }

        return totalSize;
    }

    /**
     * Returns null for an unknown id.
     */
    public TemplateDefinition get(String templateId) {
        return templates.get(templateId);
    }

    @Override
    public Iterator<TemplateDefinition> iterator() {
        return new UnmodifiableIterator<TemplateDefinition>(templates.values().iterator());
    }
}
