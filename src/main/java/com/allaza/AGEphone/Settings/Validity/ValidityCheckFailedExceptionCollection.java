package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;
import com.allaza.AGEphone.Settings.Exceptions;

import java.util.Iterator;
import java.util.List;

/**
 * Exception that collects several ValidityCheckFailedExceptions
 */
public class ValidityCheckFailedExceptionCollection extends Exceptions.SettingBaseException implements Iterable<ValidityCheckFailedException> {
	private static final long serialVersionUID = 7325222605418594938L;
	private List<ValidityCheckFailedException> collectedExceptions = null;
	
	/**
	 * The list must hold at least one exception, or get(0) throws IndexOutOfBoundsException. The
	 * list is kept by reference, not copied.
	 */
	public ValidityCheckFailedExceptionCollection(List<ValidityCheckFailedException> collectedExceptions) {
        // The super exception takes over the descriptions of the first collected exception.
        super(collectedExceptions.get(0).getUserErrorDescription(), collectedExceptions.get(0).getInternalErrorDescription());

		this.collectedExceptions = collectedExceptions;
	}

	@Override
	public Iterator<ValidityCheckFailedException> iterator() {
		// Callers iterate through UnmodifiableIterator, never over the list's own iterator.
		return new UnmodifiableIterator<ValidityCheckFailedException>(this.collectedExceptions.iterator());
	}

	@Override
	public String toString() {
		String string = "";

		final Iterator<ValidityCheckFailedException> iterator = this.iterator();
		while (iterator.hasNext()) {
			ValidityCheckFailedException validityCheckFailedException = iterator.next();
			// Each entry, including the last, ends with "\r\n".
			string = string + validityCheckFailedException.toString() + "\r\n";
		}

		return string;
	}

	/**
	 * Gets the number of all collected exceptions together.
	 *
	 * @return Number of all collected exceptions.
	 */
	public int size() {
		return this.collectedExceptions.size();
	}
}
