/*
 * Carries the details of one failed validity check: the check object, a key naming the failed
 * global or profile setting, the rejected value, and two descriptions, one for the user and one
 * for internal logs. Checks such as ValidStringSyntaxCheck build and throw it. The descriptions go
 * to the base exception and are also kept here, where the overridden getters return them.
 */
package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.BasicExceptions;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Path.IndexedPath;

/**
 * Exception that is thrown, if a validity check fails.
 */
public class ValidityCheckFailedException extends BasicExceptions.AGEphoneBasicCheckedException {
    private static final long serialVersionUID = 3436467727787290916L;

    private ValidityCheck validityCheckThatFailed;
    /**
     * Despite the name, this holds a UniqueKey, which tells global settings apart from profile
     * settings.
     */
    private UniqueKey pathThatFailed;
    private String valueThatFailed;

    private String internalErrorDescription;
    private String userErrorDescription;

    public ValidityCheckFailedException(ValidityCheck validityCheckThatFailed, UniqueKey pathThatFailed, String valueThatFailed,
                                        String userErrorDescription, String internalErrorDescription) {
        super(userErrorDescription, internalErrorDescription);

        this.validityCheckThatFailed = validityCheckThatFailed;
        this.pathThatFailed = pathThatFailed;
        this.valueThatFailed = valueThatFailed;

        this.userErrorDescription = userErrorDescription;
        this.internalErrorDescription = internalErrorDescription;
    }

    public ValidityCheckFailedException(ValidityCheck validityCheckThatFailed, IndexedPath indexedPathThatFailed, String valueThatFailed,
                                        String userErrorDescription, String internalErrorDescription) {
        super(userErrorDescription, internalErrorDescription);

        this.validityCheckThatFailed = validityCheckThatFailed;
        // This constructor always wraps the path in a GlobalUniqueKey, so it fits only global
        // settings; profile failures need the UniqueKey constructor.
        this.pathThatFailed = new GlobalUniqueKey(indexedPathThatFailed);
        this.valueThatFailed = valueThatFailed;

        this.userErrorDescription = userErrorDescription;
        this.internalErrorDescription = internalErrorDescription;
    }

    public ValidityCheck getValidityCheckThatFailed() {
        return this.validityCheckThatFailed;
    }

    public UniqueKey getPathThatFailed() {
        return this.pathThatFailed;
    }

    public String getValueThatFailed() {
        return this.valueThatFailed;
    }

    @Override
    public String getUserErrorDescription() {
        return this.userErrorDescription;
    }

    @Override
    public String getInternalErrorDescription() {
        return this.internalErrorDescription;
    }

    @Override
    public String toString() {
        String string = "";

        // pathThatFailed must be non-null here, since its toString is called; the failed check
        // object is not part of the text.
        string = string + "(" + "pathThatFailed=\"" + this.pathThatFailed.toString() + "\", ";
        string = string + "valueThatFailed=\"" + this.valueThatFailed + "\", ";
        string = string + "userErrorDescription=\"" + this.userErrorDescription + "\", ";
        string = string + "internalErrorDescription=\"" + this.internalErrorDescription + "\"" + ")" ;

        return string;
    }
}
