/*
 * Unchecked exception raised when a collection is asked to add an entry whose unique key string is
 * already present; it keeps the offending key and puts the key's string form in the message.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

public class DuplicateEntryException extends RuntimeException {

	private static final long serialVersionUID = 3290915127843729764L;
	private final static String MESSAGE_FORMAT = "Duplicate Entry (%s)";

	private final UniqueKey uniqueKey;

	public DuplicateEntryException(UniqueKey uniqueKey) {
		super(generateMessage(uniqueKey));
		this.uniqueKey = uniqueKey;
	}

	public UniqueKey getUniqueKey() {
		return uniqueKey;
	}

	private static String generateMessage(UniqueKey uniqueKey) {
		return String.format(MESSAGE_FORMAT, uniqueKey.toString());
	}
}
