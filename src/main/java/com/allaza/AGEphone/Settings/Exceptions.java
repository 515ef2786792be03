/*
 * Exception types for the settings code. Most of them extend SettingBaseException, which holds a
 * user-facing and an internal description and passes both to AGEphoneBasicCheckedException. Its
 * single-string and format-string constructors end in the two-string one, with both descriptions
 * set to the same text. SettingConsistencyException also records a ConsistencyErrorType, which is
 * UNKNOWN unless the caller supplies one. MissingSettingException is the only unchecked type here.
 */
package com.allaza.AGEphone.Settings;

import com.allaza.AGEphone.BasicExceptions;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;

public class Exceptions {
	
	/**
	 * Read back through SettingConsistencyException.getErrorType; every constructor that takes no
	 * type stores UNKNOWN.
	 */
	public enum ConsistencyErrorType {
		PATH_IS_DEFINED_MULTIPLE_TIMES, 
		UNKNOWN_PROFILE_ID, 
		UNKNOWN_PATH, 
		UNKNOWN 
	}
	
	public static class SettingConsistencyException extends SettingBaseException {
		private static final long serialVersionUID = 4841920282901548760L;
		
		private ConsistencyErrorType errorType;
		
		public SettingConsistencyException(String errorDescription) {
			super(errorDescription);
			this.errorType = ConsistencyErrorType.UNKNOWN;
		}
		
		/**
		 * The description is a String.format pattern filled from args; a call with exactly two
		 * strings resolves to the (user, internal) constructor instead, because Java prefers
		 * non-varargs overloads.
		 */
		public SettingConsistencyException(String errorDescription, Object... args) {
			super(errorDescription, args);
			this.errorType = ConsistencyErrorType.UNKNOWN;
		}
		
		public SettingConsistencyException(String userErrorDescription, String internalErrorDescription) {
			super(userErrorDescription, internalErrorDescription);
			this.errorType = ConsistencyErrorType.UNKNOWN;
		}
		
		public SettingConsistencyException(ConsistencyErrorType errorType, String userErrorDescription, String internalErrorDescription) {
			super(userErrorDescription, internalErrorDescription);
			this.errorType = errorType;
		}
		
		public ConsistencyErrorType getErrorType() {
			return errorType;
		}
		
	}

	public static class SettingNotFoundException extends SettingBaseException {
		private static final long serialVersionUID = 4805202640704632080L;

		public SettingNotFoundException(UniqueKey uniqueKey, String userErrorDescription, String internalErrorDescription) {
			super(userErrorDescription, internalErrorDescription);
		}
		
		/**
		 * Converts a database-layer EntryNotFoundException by copying its user and internal
		 * descriptions.
		 */
		public SettingNotFoundException(EntryNotFoundException e) {
			super(e.getUserErrorDescription(), e.getInternalErrorDescription());
		}

		@SuppressWarnings("unused")
		private static String createErrorMessage(UniqueKey uniqueKey) {
			return String.format("Path is unknown (%s)", uniqueKey.toString());
		}
		
	}
	
	/**
	 * Extends RuntimeException, so callers need not declare or catch it, unlike the checked
	 * setting exceptions.
	 */
	public static class MissingSettingException extends RuntimeException {
		private static final long serialVersionUID = 9188417281321858283L;

		public MissingSettingException() {
			super();
		}
		
		public MissingSettingException(String detailMessage) {
			super(detailMessage);
		}

	}
	
	public static class DatabaseIsLockedException extends SettingBaseException {
		private static final long serialVersionUID = -1656366448532475820L;

		/**
		 * The one description serves as both the user and the internal description.
		 */
		public DatabaseIsLockedException(String descriotion) {
			super(descriotion, descriotion);
		}
	}
	
	public static abstract class SettingBaseException extends BasicExceptions.AGEphoneBasicCheckedException {
		private static final long serialVersionUID = 6607154265282567558L;

		public SettingBaseException(String errorDescription) {
			this(errorDescription, errorDescription);
		}
		
		/**
		 * Formats first, then delegates to the single-string constructor, so both descriptions
		 * hold the same formatted text; e.g. ("Path %s", "a/b") yields "Path a/b" twice.
		 */
		public SettingBaseException(String errorDescription, Object... args) {
			this(String.format(errorDescription, args));
		}
		
		public SettingBaseException(String userErrorDescription, String internalErrorDescription) {
			super(userErrorDescription, internalErrorDescription);
		}
		
	}

}
