/*
 * Pairs the global and profile value collections of ThirdPartySettingsParser so that one parse can
 * return both as a single object.
 */
package com.allaza.AGEphone.Settings.XML;

public class XMLGlobalSettingsAndProfileSettingsResult {
	private ThirdPartySettingsParser.ThirdPartyGlobalSettingsCollection globalValues;
	private ThirdPartySettingsParser.ThirdPartyProfileSettingsCollection profileValues;
	
	/**
	 * Keeps the given references, so the getters return these same collection objects and changes
	 * made through either are shared.
	 */
	public XMLGlobalSettingsAndProfileSettingsResult(ThirdPartySettingsParser.ThirdPartyGlobalSettingsCollection globalValues,
                                                     ThirdPartySettingsParser.ThirdPartyProfileSettingsCollection profileValues) {
		this.globalValues = globalValues;
		this.profileValues = profileValues;
	}
	
	public ThirdPartySettingsParser.ThirdPartyGlobalSettingsCollection getGlobalValues() {
		return globalValues;
	}
	
	public ThirdPartySettingsParser.ThirdPartyProfileSettingsCollection getProfileValues() {
		return profileValues;
	}
}
