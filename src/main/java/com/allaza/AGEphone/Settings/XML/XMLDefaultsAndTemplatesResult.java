/*
 * Holds the two collections returned together by one parse: global default values and template
 * definitions, each handed back unchanged by its getter.
 */
package com.allaza.AGEphone.Settings.XML;

import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;

public class XMLDefaultsAndTemplatesResult {
	private GlobalDefaultValueCollection globalDefaultValues;
	private TemplateDefinitionCollection templateDefinitions;

	/**
	 * Stores both references as given, with no copy and no null check.
	 */
	public XMLDefaultsAndTemplatesResult(GlobalDefaultValueCollection globalDefaultValues,
                                         TemplateDefinitionCollection templateDefinitions) {
		this.globalDefaultValues = globalDefaultValues;
		this.templateDefinitions = templateDefinitions;
	}
	
	public GlobalDefaultValueCollection getGlobalDefaultValues() {
		return globalDefaultValues;
	}
	
	public TemplateDefinitionCollection getTemplateDefinitions() {
		return templateDefinitions;
	}
}
