/*
 * A TemplateSettingsValue is a GlobalSettingsValue tagged with a template id, and template updates
 * are collected in a plain HashSet of them.
 */
package com.allaza.AGEphone.Settings;

import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsValue;
import com.allaza.AGEphone.Settings.Path.IndexedPath;

import java.util.HashSet;

public class TemplateSettings {

	/**
	 * Neither value class overrides equals or hashCode, so the set compares by identity and does
	 * not merge entries with equal contents.
	 */
	public static class TemplateSettingsUpdateCollection extends HashSet<TemplateSettingsValue> {
		private static final long serialVersionUID = -8659338092325985558L;
	}

	public static class TemplateSettingsValue extends GlobalSettingsValue {
		
		private String templateId;
		
		/**
		 * Unlike path and value, templateId is not null-checked.
		 */
		public TemplateSettingsValue(String templateId, IndexedPath path, String value) {
			super(path, value);
			this.templateId = templateId;
		}

		public String getTemplateId() {
			return this.templateId;
		}
		
	}
	
}
