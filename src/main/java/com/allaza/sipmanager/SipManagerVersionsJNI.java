package com.allaza.sipmanager;

/**
 * Static entry points into the sipmanager_versions native library.
 */
public class SipManagerVersionsJNI {

	/**
	 * Load the native libraries from java.library.path
	 */
    static {
        // A load failure is only printed here, so the class still initializes and each native
        // getter call throws UnsatisfiedLinkError instead.
        try {
        	System.loadLibrary("sipmanager_versions");
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the android SipManager version as string.
     *
     * @return android SipManager version (string.)
     */
    public final static native java.lang.String SIP_MANAGER_VERSION_get();

    /**
     * Gets the wrapped engine revision as integer.
     *
     * @return engine revision (integer.)
     */
    public final static native int ENGINE_REVISION_get();
}
