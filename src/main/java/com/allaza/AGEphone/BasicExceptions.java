/*
 * Holds a checked exception that carries two texts: one meant for the user and one for internal
 * use. The internal text also becomes the Throwable message. Every constructor ends in one of the
 * two primary constructors, which turn a null description into an empty string, so the getters
 * never return null.
 */
package com.allaza.AGEphone;

public class BasicExceptions {

    public static class AGEphoneBasicCheckedException extends Exception {

        private static final long serialVersionUID = -9087163214359540787L;

        private String userErrorDescription = null;
        private String internalErrorDescription = null;

        public AGEphoneBasicCheckedException(String userErrorDescription,
                                          String internalErrorDescription) {
            super(internalErrorDescription);

            this.userErrorDescription = userErrorDescription;
            this.internalErrorDescription = internalErrorDescription;

            // Only the fields are normalized. super already received the raw internal text, so
            // getMessage() can still be null while getInternalErrorDescription() returns "".
            if(this.userErrorDescription == null) {
                this.userErrorDescription = "";
            }

            if(this.internalErrorDescription == null) {
                this.internalErrorDescription = "";
            }
        }

        public AGEphoneBasicCheckedException(Exception exception,
                                          String userErrorDescription,
                                          String internalErrorDescription) {
            super(internalErrorDescription, exception);

            this.userErrorDescription = userErrorDescription;
            this.internalErrorDescription = internalErrorDescription;

            if(this.userErrorDescription == null) {
                this.userErrorDescription = "";
            }

            if(this.internalErrorDescription == null) {
                this.internalErrorDescription = "";
            }
        }

        /**
         * The same text is used as both the user description and the internal description.
         */
        public AGEphoneBasicCheckedException(String errorDescription) {
            this(errorDescription, errorDescription);
        }


        /**
         * Only the two descriptions are copied. The new exception has no cause and gets its own
         * stack trace.
         */
        public AGEphoneBasicCheckedException(AGEphoneBasicCheckedException otherCheckedException) {
            this(otherCheckedException.getUserErrorDescription(),
                    otherCheckedException.getInternalErrorDescription());
        }

        public AGEphoneBasicCheckedException(Exception exception) {
            // exception must be non-null. A null getMessage() ends up as "" in both fields.
            this(exception, exception.getMessage(), exception.getMessage());
        }

        public AGEphoneBasicCheckedException(Exception exception, String errorDescription) {
            this(exception, errorDescription, errorDescription);
        }

        public String getUserErrorDescription() {
            return userErrorDescription;
        }

        public String getInternalErrorDescription() {
            return internalErrorDescription;
        }
    }
}
