/*
 * Fixed integer ids for the three bindable names; DataBinderMapperImpl maps these ids back to the
 * names.
 */
package com.allaza.agephonelibrary;

public class BR {
  public static final int _all = 0;

  
  public static final int callMediaDump = 1;

  
  public static final int rowClickHandler = 2;
}
