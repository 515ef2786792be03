/*
 * Defines the contract every setting check implements: a global and a profile validation method,
 * each throwing ValidityCheckFailedException on failure, plus logging of the rule. Checks get read
 * access to stored settings through the nested interface, and splitString splits the '|'-separated
 * rule texts that the factory parses.
 */
package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;

import java.util.List;

public abstract class ValidityCheck {
	/**
	 * Read access to stored values for checks that depend on other settings; reads may throw
	 * EntryNotFoundException, and integer reads may also throw InvalidConversionException.
	 */
	public interface ValidityCheckSettingsAccessInterface {
		public String readGlobalStringValue(IndexedPath path) throws EntryNotFoundException;
		public String readProfileStringValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath path) throws EntryNotFoundException;

		public int readGlobalIntValue(IndexedPath path) throws EntryNotFoundException, ProfileSettings.InvalidConversionException;
		public int readProfileIntValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath path) throws EntryNotFoundException, ProfileSettings.InvalidConversionException;

		public List<ProfileUniqueIdentifier> readExistingProfileUniqueIds();
	}

	public abstract void checkGlobalSettingValidity(IndexedPath entryPath, String stringValue,
													ValidityCheckSettingsAccessInterface settingsAccess, GlobalSettings.GlobalSettingsValueCollection newGlobalSettings) throws ValidityCheckFailedException;
	public abstract void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath entryPath, String stringValue,
													 ValidityCheckSettingsAccessInterface settingsAccess, ProfileSettings.ProfileSettingsValueCollection newProfileSettings) throws ValidityCheckFailedException;

	public abstract void printToLog(ManagedLog.LogLevel logLevel, String prefix);

	/**
	 * Splits the passed String into several Strings at each '|'
	 * character and removes the found separator characters.
	 * @param string String to be processed
	 * @return String[] containing the substrings
	 */
	public static String[] splitString(String string) {
		// The pipe is escaped because split takes a regular expression. Trailing empty pieces are
		// dropped but leading ones stay: "a|b|" gives [a, b], "|a" gives ["", a], and "" gives
		// [""].
		final String pipeRegex = "\\|";
		return string.split(pipeRegex);
	}
}
