/*
 * Shared constants: the path separator and the UTF-8 encoding name.
 */
package com.allaza.AGEphone.Settings.XML;

public class XMLParser {
	public static final String PATH_SEPARATOR = "/";
	public static final String ENCODING_UTF8 = "UTF-8";
}
