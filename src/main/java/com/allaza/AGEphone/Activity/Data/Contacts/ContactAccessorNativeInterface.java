/*
 * Defines shared constants and two nested helper types for contact lookups. LookupMetaData is an
 * immutable holder of paging counts for a lookup result. AdditionalLookupParameters is a
 * string-keyed map of extra lookup options that callers read back with a typed get. In debug
 * profiles it seeds itself with a custom delay read from private shared preferences before any
 * caller-supplied pairs are added.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;

import java.util.HashMap;

public class ContactAccessorNativeInterface {

    //==========================================================================
    // region - constants
    //==========================================================================

    public static final String ADDITIONAL_PARAMETER_IDENTIFIER_REMOTE_USER_INFO = "remoteUserInfo";
    /**
     * Private key for the debug delay entry; the value is stored as a String, so a stored
     * preference of 5000 becomes the map value "5000".
     */
    private static final String ADDITIONAL_PARAMETER_IDENTIFIER_CUSTOM_DELAY = "CustomDelay";

    /**
     * Preferences file and key consulted by the AdditionalLookupParameters constructor; they are
     * public, so other code can write the same setting.
     */
    public static final String SHARED_PREFERENCES_NAME = "DebugPreferences";
    public static final String SHARED_PREFERENCES_IDENTIFIER_CUSTOM_DELAY = "CrmCustomDelay";

    public static final int CUSTOM_DELAY_DEFAULT = 20000;

    private static final String LOG_TAG = "ContactAccessorNativeInterface";

    //endregion

    //==========================================================================
    // region - classes
    //==========================================================================

    public static class LookupMetaData {
        private int totalEntryCount = 0;
        private int totalPageCount = 0;

        private int entriesPerPage = 0;
        private int currentPageIndex = 0;
        private int nextPageIndex = 0;

        /**
         * Leaves every count at 0.
         */
        public LookupMetaData() {

        }

        /**
         * Stores the five values as given, without range checks or consistency checks between
         * pages and entries.
         */
        public LookupMetaData(int totalEntryCount, int totalPageCount, int entriesPerPage, int currentPageIndex, int nextPageIndex) {
            this.totalEntryCount = totalEntryCount;
            this.totalPageCount = totalPageCount;
            this.entriesPerPage = entriesPerPage;
            this.currentPageIndex = currentPageIndex;
            this.nextPageIndex = nextPageIndex;
        }

        public int getTotalEntryCount() {
            return totalEntryCount;
        }

        public int getTotalPageCount() {
            return totalPageCount;
        }

        public int getEntriesPerPage() {
            return entriesPerPage;
        }

        public int getCurrentPageIndex() {
            return currentPageIndex;
        }

        public int getNextPageIndex() {
            return nextPageIndex;
        }
    }

    public static class AdditionalLookupParameters extends HashMap<String, Object> {
        public AdditionalLookupParameters() {
            // The preference is read only when the profile reports debug mode; release profiles
            // start with an empty map.
            if(AGEphoneProfile.isDebug()) {
                SharedPreferences preferences = ApplicationBase.getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                int customDelay = preferences.getInt(SHARED_PREFERENCES_IDENTIFIER_CUSTOM_DELAY, 0);
                // An unset key returns 0, so only a stored delay above 0 adds an entry, and 0 or a
                // negative value adds nothing.
                if(customDelay > 0) {
                    this.put(ADDITIONAL_PARAMETER_IDENTIFIER_CUSTOM_DELAY, String.valueOf(customDelay));
                }
            }
        }

        /**
         * Calls this() first so the debug delay entry exists before the pairs are added; a pair
         * using the same key overwrites it, and among duplicate pairs the last one wins.
         */
        public AdditionalLookupParameters(Pair<String, Object>... additionalLookupParameters) {
            this();
            for(Pair<String, Object> entry : additionalLookupParameters) {
                super.put(entry.first, entry.second);
            }
        }

        /**
         * The cast is unchecked, so a wrong target type surfaces as a ClassCastException where the
         * caller assigns the result; a missing key yields null.
         */
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) super.get(key);
        }

    }

    //endregion



}
