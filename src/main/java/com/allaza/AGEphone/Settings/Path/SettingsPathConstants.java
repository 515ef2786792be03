/*
 * Shared tokens for building and parsing settings paths: the slash separator in char and string
 * form, the list wildcard and the count element.
 */
package com.allaza.AGEphone.Settings.Path;

/**
 * Constants of settings path
 */
public class SettingsPathConstants {
    public static final char PATH_SEPARATOR_CHARACTER = '/';
    public static final String PATH_SEPARATOR = String.valueOf(PATH_SEPARATOR_CHARACTER);

    public static final String LIST_WILDCARD = "*";
    public static final String LIST_COUNT_PATH_ELEMENT = "Count";

    private static final String LOG_TAG = "SettingsPath";
}
