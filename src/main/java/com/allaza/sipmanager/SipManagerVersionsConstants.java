package com.allaza.sipmanager;

/**
 * Sip manager version constants.
 *
 * Contains the android SipManager version and the wrapped engine revision as String/int.
 */
public interface SipManagerVersionsConstants {
    /**
     * These are not compile-time constants, so the first read of either field runs the native
     * getters in SipManagerVersionsJNI.
     */
    final static String SIP_MANAGER_VERSION = SipManagerVersionsJNI.SIP_MANAGER_VERSION_get();
    final static int ENGINE_REVISION = SipManagerVersionsJNI.ENGINE_REVISION_get();
}
