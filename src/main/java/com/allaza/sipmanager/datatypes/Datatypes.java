/*
 * Empty holder that carries the DatatypesConstants values by implementing that interface.
 */
package com.allaza.sipmanager.datatypes;

public class Datatypes implements DatatypesConstants {
  public Datatypes() {
  }
}
