/*
 * Unchecked exception for settings database failures that carries a category from the nested enum.
 * Each constructor starts the message with the category name, so callers can branch on getType()
 * and logs still show the category.
 */
package com.allaza.AGEphone.Settings.Database;

public class SettingsDatabaseException extends RuntimeException {
	private static final long serialVersionUID = 2750896360967910385L;
	
	private final DatabaseExceptionType type;
	
	public static enum DatabaseExceptionType {
		ROLLBACK_EXCEPTION,
		CONSISTENCY_EXCEPTION,
		WRONG_OPERATION_MODE_EXCEPTION,
		WRONG_TRANSACTION_TYPE,
		UNIT_TEST_FAILED,
		DATE_PARSE_EXCEPTION,
		NOT_IMPLEMENTED_IN_THIS_VERSION, 
		UPGRADE_ALREADY_IN_PROGRESS
	}

	public SettingsDatabaseException(DatabaseExceptionType type) {
		super(type.toString());
		
		this.type = type;
	}
	
	public SettingsDatabaseException(DatabaseExceptionType type, String message)
	{
		super(type.toString() + " " + message);
		
		this.type = type;
	}
	
	public SettingsDatabaseException(DatabaseExceptionType type, String messageTemplate, Object... args)
	{
		// The template is filled by String.format, so the template "row %d" with argument 5 and
		// type CONSISTENCY_EXCEPTION gives the message "CONSISTENCY_EXCEPTION row 5".
		super(type.toString() + " " + String.format(messageTemplate, args));
		
		this.type = type;
	}
	
	public DatabaseExceptionType getType()
	{
		return this.type;
	}
}
