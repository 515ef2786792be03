/*
 * Declares a public class in the path package with no members.
 */
package com.allaza.AGEphone.Settings.Path;

public class IndexedPathRepository {
}
