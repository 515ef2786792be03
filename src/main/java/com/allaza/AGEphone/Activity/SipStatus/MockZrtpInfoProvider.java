/*
 * Implements ZrtpInfoProvider with fixed answers and no state. Each method writes a warning-level
 * entry through ManagedLog naming itself and returns a constant: NOT_SECURE for the security
 * level, 0 for the secure-since value, false for every boolean query and an empty string for every
 * text query, including toString(prefix). Because isValid() also returns false, a caller that
 * checks validity first can tell this object from one holding real ZRTP data.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Helper.ManagedLog;

public class MockZrtpInfoProvider implements ZrtpInfoProvider {
    private static final String LOG_TAG = "MockZrtpInfoProvider";

    @Override
    public ZrtpSecurityLevel getZrtpSecurityLevel() {
        ManagedLog.w(LOG_TAG, "getZrtpSecurityLevel() This is Mock Zrtp info provider");
        // The level is fixed at NOT_SECURE, which agrees with the plugin being reported inactive
        // and the short authentication string being reported unconfirmed.
        return ZrtpSecurityLevel.NOT_SECURE;
    }

    @Override
    public int getZrtpSecureSince() {
        ManagedLog.w(LOG_TAG, "getZrtpSecureSince() This is Mock Zrtp info provider");
        return 0;
    }

    @Override
    public boolean getZrtpPluginIsActive() {
    	ManagedLog.w(LOG_TAG, "getZrtpPluginIsActive() This is Mock Zrtp info provider");
    	return false;
    }
    
    @Override
    public boolean getZrtpShortAuthenticationStringIsConfirmed() {
    	ManagedLog.w(LOG_TAG, "getZrtpShortAuthenticationStringIsConfirmed() This is Mock Zrtp info provider");
    	return false;
    }
    
    @Override
    public String getZrtpPeerClientId() {
    	ManagedLog.w(LOG_TAG, "getZrtpPeerClientId() This is Mock Zrtp info provider");
    	// Text queries return an empty string rather than null, so callers can call string methods
    	// on the result without a null check.
    	return "";
    }
    
    @Override
    public String getZrtpShortAuthenticationString() {
    	ManagedLog.w(LOG_TAG, "getZrtpShortAuthenticationString() This is Mock Zrtp info provider");
    	return "";
    }
    
    @Override
    public String getZrtpHashName() {
    	ManagedLog.w(LOG_TAG, "getZrtpHashName() This is Mock Zrtp info provider");
    	return "";
    }
    
    @Override
    public String getZrtpCipherName() {
    	ManagedLog.w(LOG_TAG, "getZrtpCipherName() This is Mock Zrtp info provider");
    	return "";
    }
    
    @Override
    public String getZrtpAuthName() {
    	ManagedLog.w(LOG_TAG, "getZrtpAuthName() This is Mock Zrtp info provider");
    	return "";
    }
    
    @Override
    public String getZrtpShortAuthenticationStringName() {
    	ManagedLog.w(LOG_TAG, "getZrtpShortAuthenticationStringName() This is Mock Zrtp info provider");
    	return "";
    }
    
    @Override
    public String getZrtpPublicKeyExchangeName() {
    	ManagedLog.w(LOG_TAG, "getZrtpPublicKeyExchangeName() This is Mock Zrtp info provider");
    	return "";
    }
    
    @Override
    public String toString(String prefix) {
        ManagedLog.w(LOG_TAG, "toString() This is a MOCK zrto info provider");
        return "";
    }

    @Override
    public boolean isValid() {
    	ManagedLog.w(LOG_TAG, "isValid() This is Mock Zrtp info provider");
        return false;
    }
}
