package com.allaza.AGEphone.Helper;

/**
 * Thrown (or only printed, for its stack trace) when something is used before it was initialized.
 * Unchecked, so it can pass through code without throws clauses.
 */
public class NotInitializedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NotInitializedException()
	{
		super();
	}

	public NotInitializedException(String message)
	{
		super(message);
	}
}
