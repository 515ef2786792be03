package com.allaza.sipmanager;

/**
 * Sip manager versions.
 *
 * Contains the Android SipManager version and the wrapped engine revision.
 */
public class SipManagerVersions implements SipManagerVersionsConstants {

}
