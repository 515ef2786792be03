/*
 * Accepts a setting's string value only if it equals one of a fixed set of strings. The global and
 * profile entry points reject null arguments and delegate to checkValidity, which tests set
 * membership. On failure it throws a ValidityCheckFailedException that lists the allowed values
 * and is keyed by a global or profile key, and printToLog prints the same list.
 */
package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.Set;

/**
 * ValidityCheck that specifies a fixed set of valid String values.
 */
public class ValidStringValueCheck extends ValidityCheck {

	/**
	 * Allowed values as given by the caller; the factory passes a HashSet, where matching is exact
	 * and case-sensitive.
	 */
	private Set<String> validStringValues;

	public ValidStringValueCheck(Set<String> validStringValues) {
		this.validStringValues = validStringValues;
	}

	private static final String LOG_TAG = "ValidStringValueCheck";

	private void checkValidity(final IndexedPath entryPath, String stringValue, boolean isProfileSetting, ProfileUniqueIdentifier profileUniqueIdentifier) throws ValidityCheckFailedException {
		// E.g. with {"on", "off"}, "off" passes, while "OFF" or "" fail.
		final boolean isValid = this.validStringValues.contains(stringValue);

		if (!isValid) {
			String errorStringTypes = "";

			{
				boolean isFirstEntry = true;
				for (String validStringValue : this.validStringValues) {
					// The listed values follow the set's iteration order, which is unspecified for
					// a HashSet.
					errorStringTypes = errorStringTypes + (isFirstEntry ? "" : ", ") + validStringValue;
					isFirstEntry = false;
				}
			}

			final String internalErrorDescription = String.format("The string is not in the set of permitted strings. (%s : %s)", stringValue, errorStringTypes);

			final String specialFormatInfoText = StringFormatter.getString(R.string.valid_string_value_check_failed);
			// The resource text is used as a format pattern, so a percent sign in it is read as a
			// specifier.
			final String userErrorDescription = String.format(specialFormatInfoText + " (%s)" , errorStringTypes);

			UniqueKey uniqueKey = null;
			// The key type records whether the failed value belongs to a profile or to the global
			// settings.
			if (isProfileSetting) {
				uniqueKey = new ProfileUniqueKey(profileUniqueIdentifier, entryPath);
			} else {
				uniqueKey = new GlobalUniqueKey(entryPath);
			}

			throw new ValidityCheckFailedException(this, uniqueKey, stringValue,
					userErrorDescription, internalErrorDescription);
		}
	}

	@Override
	public void checkGlobalSettingValidity(IndexedPath entryPath, String stringValue,
										   ValidityCheckSettingsAccessInterface settingsAccess, GlobalSettings.GlobalSettingsValueCollection newGlobalSettings) throws ValidityCheckFailedException {
		// The null check also covers settingsAccess and newGlobalSettings, which this check never
		// reads.
		if ((entryPath == null) || (stringValue == null) || (settingsAccess == null) || (newGlobalSettings == null)) {
			throw new NullPointerException();
		}

		checkValidity(entryPath, stringValue, false, null);
	}

	@Override
	public void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath entryPath,
											String stringValue, ValidityCheckSettingsAccessInterface settingsAccess, ProfileSettings.ProfileSettingsValueCollection newProfileSettings) throws ValidityCheckFailedException {
		if ((profileUniqueIdentifier == null) || (entryPath == null) || (stringValue == null) || (settingsAccess == null) || (newProfileSettings == null)) {
			throw new NullPointerException();
		}

		checkValidity(entryPath, stringValue, true, profileUniqueIdentifier);
	}

	@Override
	public void printToLog(ManagedLog.LogLevel logLevel, String prefix) {
		String errorStringTypes = "";

		{
			boolean isFirstEntry = true;
			for (String validStringValue : this.validStringValues) {
				// Values are separated by " | " here, but by ", " in the error descriptions.
				errorStringTypes = errorStringTypes + (isFirstEntry ? "" : " | ") + validStringValue;
				isFirstEntry = false;
			}
		}

		ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("value has to be {%s}", errorStringTypes));
	}
}
