/*
 * Answers native-code queries for the ringtone to use for a remote user id. The id is resolved
 * through ContactAccessor's best-match-or-default lookup, and the matched contact's ringtone URI
 * is returned, with empty results normalised to an empty string.
 */
package com.allaza.AGEphone.JNI;

import android.content.Context;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;

public class NativeRingToneListener {

    private static final String LOG_TAG = "NativeRingToneListener";

    /**
     * Empty body, as is dispose: neither keeps nor frees any state.
     */
    public static void initialize(Context context) {
    }

    public static void dispose() {
    }

    public static String onGetRingToneForRemoteInfoUserId(String remoteInfoUserId) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onGetRingToneForRemoteInfoUserId() remoteInfoUserId = \"" + remoteInfoUserId + "\"");
        // getOrBlock holds the calling native thread until the lookup completes.
        ContactAccessor.SpecificContactLookupResult specificContactLookupResult = ContactAccessor.contactLookupBestMatchOrDefault(remoteInfoUserId).getOrBlock();
        String profileRingTone = specificContactLookupResult.contactData.getRingtoneUri();
        // TextUtils.isEmpty is also true for null, so the returned value is never null.
        if (TextUtils.isEmpty(profileRingTone)) {
            profileRingTone = "";
        }
        ManagedLog.v(LOG_TAG, "onGetRingToneForRemoteInfoUserId() result = \"" + profileRingTone + "\"");
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
        return profileRingTone;
    }
}
