/*
 * Validates a setting's string value against one or more syntax kinds: empty, IP address with
 * optional port, or domain with optional port. The constructor joins the regular expression of
 * each requested kind with '|' into one pattern, and isValid applies that pattern to the whole
 * string. The global and profile entry points reject null arguments and then share checkValidity,
 * which throws a ValidityCheckFailedException carrying a user message, an internal message and a
 * key for the failing setting. The nested enum turns stored names or integers into syntax kinds
 * and falls back to DOMAIN when a value is unknown.
 */
package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ErrorManager;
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

public class ValidStringSyntaxCheck extends ValidityCheck {
	/**
	 * Kinds accepted by this check; only the error texts and log output use this set, while
	 * matching uses validRegularExpression.
	 */
	private Set<ValidStringSyntaxType> validStringSyntaxTypes;
	/**
	 * Alternation of the patterns of all kinds; e.g. {EMPTY, IP_ADDRESS} gives "^$|" followed by
	 * the IP pattern. An empty set leaves the pattern empty, which matches only the empty string.
	 */
	private String validRegularExpression;

	public ValidStringSyntaxCheck(Set<ValidStringSyntaxType> validStringSyntaxTypes) {
		super();
		this.validStringSyntaxTypes = validStringSyntaxTypes;

		this.validRegularExpression = "";
		boolean isFirstEntry = true;
		for (ValidStringSyntaxType validStringSyntaxType : validStringSyntaxTypes) {
			// A separator goes before every entry except the first, so the pattern never starts
			// with '|'.
			if (!isFirstEntry) {
				validRegularExpression = validRegularExpression + "|";
			}
			isFirstEntry = false;

			switch (validStringSyntaxType) {
				case IP_ADDRESS: {
					validRegularExpression = validRegularExpression + ValidStringSyntaxCheck.REGEX_CONDITION_IP_ADDRESS;
					break;
				}
				case DOMAIN: {
					validRegularExpression = validRegularExpression + ValidStringSyntaxCheck.REGEX_CONDITION_DOMAIN;
					break;
				}
				case EMAIL: {
					ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "not implemented");
					break;
				}
				case EMPTY: {
					validRegularExpression = validRegularExpression + "^$";
					break;
				}
				default: {
					throw new RuntimeException();
				}
			}
		}
	}

	private static final String LOG_TAG = "ValidStringSyntaxCheck";

	public static String REGEX_CONDITION_IP_ADDRESS         = "(?:(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])(:\\p{Digit}+)?";
	public static String REGEX_CONDITION_DOMAIN             = "(\\p{Alnum}([\\-\\p{Alnum}]*\\p{Alnum})?\\.)+\\p{Alpha}+(:\\p{Digit}+)?";

	/**
	 * Shared by both entry points; isProfileSetting picks the key type, and
	 * profileUniqueIdentifier is read only when it is true.
	 */
	private void checkValidity(final IndexedPath entryPath, String stringValue, boolean isProfileSetting, ProfileUniqueIdentifier profileUniqueIdentifier) throws ValidityCheckFailedException {
		ManagedLog.debugPrint(LOG_TAG, "checking: %s", stringValue);

		final boolean isValid = isValid(stringValue);

		if (!isValid) {
			String errorStringTypes = "";

			{
				boolean isFirstEntry = true;
				for (ValidStringSyntaxType validStringSyntaxType : this.validStringSyntaxTypes) {
					errorStringTypes = errorStringTypes + (isFirstEntry ? "" : ", ") + validStringSyntaxType.toString();
					isFirstEntry = false;
				}
			}

			final String internalErrorDescription = String.format("The value has the wrong syntax. (%s : %s)", stringValue, errorStringTypes);

			final String specialFormatInfoText = StringFormatter.getString(R.string.valid_string_syntax_check_failed);
			// The resource text becomes part of the format pattern, so any percent sign in it is
			// read as a format specifier.
			final String userErrorDescription = String.format(specialFormatInfoText + " (%s)", errorStringTypes);

			UniqueKey uniqueKey = null;
			// Profile failures are keyed by profile and path, global failures by path alone.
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
		// All four arguments must be non-null, even though this check reads neither settingsAccess
		// nor newGlobalSettings.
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
			for (ValidStringSyntaxType validStringSyntaxType : this.validStringSyntaxTypes) {
				// Kinds are joined with " | " here but with ", " in error texts; e.g. "value has
				// to be of type {EMPTY | DOMAIN}".
				errorStringTypes = errorStringTypes + (isFirstEntry ? "" : " | ") + validStringSyntaxType.toString();
				isFirstEntry = false;
			}
		}

		ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("value has to be of type {%s}", errorStringTypes));
	}

	/**
	 * String.matches requires the whole value to match one alternative, so "a.com x" fails even
	 * though "a.com" alone matches DOMAIN; a null value throws NullPointerException.
	 */
	public boolean isValid(String stringValue) {
		return stringValue.matches(this.validRegularExpression);
	}

	/**
	 * Specifies a type of allowed String
	 */
	public enum ValidStringSyntaxType {
		EMPTY(0),
		IP_ADDRESS(1),
		EMAIL(2),
		DOMAIN(3);

		public static final ValidStringSyntaxType DEFAULT_VALUE = ValidStringSyntaxType.DOMAIN;
		private static final String LOG_TAG = "ValidStringSyntaxType";

		/**
		 * Number used by toInt and fromInt; it is set explicitly per constant and does not depend
		 * on ordinal().
		 */
		private final int intValue;

		ValidStringSyntaxType(int intValue) {
			this.intValue = intValue;
		}

		public int toInt() {
			return intValue;
		}
		public static int toInt(ValidStringSyntaxType data) {
			return data.intValue;
		}

		/**
		 * Converts the integer to enum constant. The default value is returned if no matching value could be found.
		 *
		 * @return ValidStringSyntaxType constant generated from the integer.
		 */
		public static ValidStringSyntaxType fromInt(int data) {
			// Linear search over all constants; e.g. 1 gives IP_ADDRESS, while 7 gives DOMAIN
			// after a warning.
			for (ValidStringSyntaxType entry : ValidStringSyntaxType.values()) {
				if (data == entry.intValue) {
					return entry;
				}
			}

			ValidStringSyntaxType defaultValue = DEFAULT_VALUE;
			ManagedLog.w(LOG_TAG, "fromInt() \"" + data + "\" is not a valid value. Using default value instead: " + defaultValue);
			return defaultValue;
		}

		/**
		 * Performs a safe conversion to enum constant. The default value is returned if the value could not be converted.
		 *
		 * @return enum constant generated from the String.
		 */
		public static ValidStringSyntaxType safeValueOf(String stringValue) {
			// valueOf is case-sensitive and throws for unknown names and for null; both cases are
			// caught, so "ip_address" or null yields DOMAIN after a warning.
			ValidStringSyntaxType enumValue = DEFAULT_VALUE;
			try {
				enumValue = ValidStringSyntaxType.valueOf(stringValue);
			} catch (Exception e) {
				ManagedLog.w(LOG_TAG, "safeValueOf() \"" + stringValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
			}

			return enumValue;
		}
	}
}
