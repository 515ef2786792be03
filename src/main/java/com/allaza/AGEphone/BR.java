package com.allaza.AGEphone;

/**
 * A class containing the bindable field IDs in your application.
 */
public class BR {
  /**
   * Values must match the keys in DataBinderMapperImpl.InnerBrLookup.
   */
  public static final int _all = 0;

  public static final int callMediaDump = 1;

  public static final int rowClickHandler = 2;
}
