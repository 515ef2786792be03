/*
 * Bundles several EntryNotFoundException instances into one exception, so a caller can report
 * every missing key at once and then walk through them. The message is each missing key's string
 * followed by a newline; for keys A and B it reads "A\nB\n", and an empty list gives an empty
 * message. The same text is passed as both arguments of the base exception.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;
import com.allaza.AGEphone.Settings.Exceptions;

import java.util.Iterator;
import java.util.List;

public class EntryNotFoundCollectionException extends Exceptions.SettingBaseException implements Iterable<EntryNotFoundException> {

	private static final long serialVersionUID = -5589725898872498893L;
	private List<EntryNotFoundException> collectedExceptions;
	
	public EntryNotFoundCollectionException(List<EntryNotFoundException> collectedExceptions)
	{
		super(collectedExceptionDescription(collectedExceptions), collectedExceptionDescription(collectedExceptions));
		// The list is stored as given, not copied, so later changes to it show up in iteration but
		// not in the message.
		this.collectedExceptions = collectedExceptions; 
	}

	@Override
	public Iterator<EntryNotFoundException> iterator() {
		
		return new UnmodifiableIterator<EntryNotFoundException>(collectedExceptions.iterator());
	}

	private static String collectedExceptionDescription(List<EntryNotFoundException> collectedExceptions) {

		String description = ""; 
		for (Iterator<EntryNotFoundException> iterator = collectedExceptions.iterator(); iterator.hasNext();) {
			description += iterator.next().getUniqueKeyAsString() + "\n";
		}
		
		return description;
	}

}
