/*
 * Reports that no entry exists for a unique key. It stores only the key's string form, so it can
 * be built from either a key object or a key string the caller already has. The text "Entry not
 * found (key)" goes to both arguments of the base exception.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.Exceptions;

public class EntryNotFoundException extends Exceptions.SettingBaseException {

	private static final long serialVersionUID = -1431006116301881644L;
	private final static String LOG_TAG = EntryNotFoundException.class.getName();
	private final static String MESSAGE_FORMAT = "Entry not found (%s)";

	private final String uniqueKeyAsString;
	
	public EntryNotFoundException(UniqueKey uniqueKey) {
		super(generateMessage(uniqueKey.toString()), generateMessage(uniqueKey.toString()));
		this.uniqueKeyAsString = uniqueKey.toString(); 
	}
	
	public EntryNotFoundException(String uniqueKeyAsString) {
		super(generateMessage(uniqueKeyAsString), generateMessage(uniqueKeyAsString));
		this.uniqueKeyAsString = uniqueKeyAsString; 
	}

	public String getUniqueKeyAsString() {
		return uniqueKeyAsString;
	}

	private static String generateMessage(String uniqueKeyAsString) {
		return String.format(MESSAGE_FORMAT, uniqueKeyAsString);
	}

}
