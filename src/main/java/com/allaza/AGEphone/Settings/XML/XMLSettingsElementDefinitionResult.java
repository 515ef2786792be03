/*
 * Wraps the SettingsElementDefinitionCollection built by SettingsElementDefinitionParser as that
 * parser's typed result.
 */
package com.allaza.AGEphone.Settings.XML;

import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinitionCollection;

public class XMLSettingsElementDefinitionResult {

	private SettingsElementDefinitionCollection setttingsElementDifinitions;

	/**
	 * Keeps the same collection object, so definitions added after construction are visible
	 * through the getter.
	 */
	public XMLSettingsElementDefinitionResult(SettingsElementDefinitionCollection setttingsElementDifinitions) {
		this.setttingsElementDifinitions = setttingsElementDifinitions;
	}

	public SettingsElementDefinitionCollection getSettingsElementDefinitions() {
		return setttingsElementDifinitions;
	}
}
