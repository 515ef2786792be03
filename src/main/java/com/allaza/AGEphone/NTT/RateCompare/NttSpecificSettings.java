/*
 * Names the two NTT-specific profile settings by their basic path strings and resolves each into
 * an IndexedPath through the application's settings accessor. RateCalculator then uses that path
 * to read the stored values.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;

public enum NttSpecificSettings {

	NTT_SPECIFIC_ENABLE_RATE_COMPARE("Profile/NTTSpecific/EnableRateCompare"),
	NTT_SPECIFIC_CARRIER_PLAN("Profile/NTTSpecific/CarrierPlan");

	private final String basicPathString;

	private NttSpecificSettings(String basicPathString) {
		this.basicPathString = basicPathString;
	}

	public String getBasicPathString() {
		return (basicPathString);
	}

	/**
	 * The path is resolved on every call rather than cached, and the accessor's lookup exceptions
	 * are passed on to the caller.
	 */
	public IndexedPath getIndexedPath() throws EntryNotFoundException,
			SettingPathInconsistencyException {
		return ApplicationBase.getSettingsAccessor().getIndexedPath(
				basicPathString);
	}

}
