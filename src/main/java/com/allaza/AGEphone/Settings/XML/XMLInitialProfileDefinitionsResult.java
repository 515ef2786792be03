/*
 * Carries a list of initial profiles, each described by a profile name, a unique id and a template
 * id.
 */
package com.allaza.AGEphone.Settings.XML;

import java.util.List;

public class XMLInitialProfileDefinitionsResult {
	/**
	 * A plain mutable holder with public fields and no validation, so any field may be null.
	 */
	public static class XMLInitialProfileDefinition
	{
		public String profileName;
        public String profileUniqueId;
		public String templateId;
	}
	
	private List<XMLInitialProfileDefinition> initialProfileDefinitions;
	
	public XMLInitialProfileDefinitionsResult(List<XMLInitialProfileDefinition> initialProfileDefinitions) {
		this.initialProfileDefinitions = initialProfileDefinitions;
	}
	public List<XMLInitialProfileDefinition> getInitialProfileDefinitions() {
		return initialProfileDefinitions;
	}
}
