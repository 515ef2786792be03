package com.allaza.AGEphone.Activity.SipSettings;

import android.text.TextUtils;

// common account settings class, containing static functions for accessing sip account information
public class AccountSettings {
    /**
     * Both user ID and domain must be non-empty; null counts as empty.
     */
    public static boolean hasValidAccountInformation(String userId, String domain) {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(domain);
    }
}
