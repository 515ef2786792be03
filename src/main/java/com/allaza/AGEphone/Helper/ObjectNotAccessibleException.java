/*
 * A checked exception reporting that an object could not be accessed. Both constructors pass the
 * same text twice to the base class, and the second constructor appends the given name in
 * parentheses.
 */
package com.allaza.AGEphone.Helper;

import com.allaza.AGEphone.BasicExceptions;

public class ObjectNotAccessibleException extends BasicExceptions.AGEphoneBasicCheckedException
{
    public ObjectNotAccessibleException()
    {
        super("The object is not accessible", "The object is not accessible");
    }

    public ObjectNotAccessibleException(final String objectName)
    {
        super(String.format("The object is not accessible (%s)", objectName), String.format("The object is not accessible (%s)", objectName));
    }
}
