package com.allaza.sipmanager.datatypes;

/**
 * These are compile-time constants and are inlined into the code that uses them, so changing a
 * value needs those callers recompiled.
 */
public interface DatatypesConstants {
  
/*!
   Defines whether SipManager should filter calls on hangup.
*/
 public final static boolean FILTER_CALLS_ON_HANGUP = true;

 
   /**
   Defines the ID that can be used to represent the "unknown" state or any state that does not exist.
   */
 public final static int INVALID_ID = -1;

 
   /**
   Defines the ID that represents success in different functions.
   */
 public final static int SUCCESS_ID = 0;

}
