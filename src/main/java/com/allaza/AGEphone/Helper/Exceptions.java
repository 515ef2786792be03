/*
 * Holds StartupException, an unchecked exception whose constructors take a plain message, a
 * String.format pattern with arguments, a cause, or a cause with either kind of message.
 */
package com.allaza.AGEphone.Helper;

public class Exceptions
{
    public static class StartupException extends RuntimeException
    {
        private static final long serialVersionUID = -7664777512863278708L;
        
        public StartupException() 
        {
            super();
        }
        
        public StartupException(String message) 
        {
            // A lone string is used as is and never formatted, since Java prefers this overload to
            // the varargs one.
            super(message);
        }
        
        public StartupException(String messageFormat, Object... parameters) 
        {
            super(String.format(messageFormat, parameters));
        }
        
        public StartupException(Throwable throwable) 
        {
            super(throwable);
        }
        
        /**
         * The cause comes first, unlike in RuntimeException's own constructor, which keeps these
         * overloads apart from the format variants.
         */
        public StartupException(Throwable throwable, String message) 
        {
            super(message, throwable);
        }
        
        public StartupException(Throwable throwable, String messageFormat, Object... parameters) 
        {
            super(String.format(messageFormat, parameters), throwable);
        }
    }    
}
