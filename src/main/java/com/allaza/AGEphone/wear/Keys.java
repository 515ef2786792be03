/*
 * Holds the names used as keys in the data maps sent to the wear device: each enum's constant
 * names serve as map keys for one kind of message, and RemoteActions lists the action names.
 * RemoteActions.safeValueOf turns an action string back into a constant and falls back to NONE,
 * with a warning, when the string does not match.
 */
package com.allaza.agephone.wear;

import com.allaza.AGEphone.Helper.ManagedLog;

class Keys {
    public static String ACTION = "ACTION";

    private Keys() {
        throw new AssertionError();
    }

    enum SettingKey {
        MODE,
        WAIT_TIME,
    }

    enum HangupKey {
        CALL_ID,
        NAME
    }

    enum CallKey {
        CALL_ID,
        NAME,
        PICTURE
    }

    enum Status {
        SUCCESS,
        FAILED
    }

    enum IgnoreKey {
        CALL_ID
    }

    enum DenialKey {
        CALL_ID
    }

    public enum CallAcceptKey {
        CALL_ID
    }

    // Actions exchanged with the wear device
    enum RemoteActions {
        NONE,
        CALL_ACCEPT,
        DENIAL,
        CALL,
        HANGUP,
        UPDATE_SETTING,
        REQUEST_SETTING;

        private static final String LOG_TAG = "RemoteActions";
        public static final RemoteActions DEFAULT_VALUE = RemoteActions.NONE;

        /**
         * Enum.valueOf throws on an unknown name and on null, and the catch turns both into
         * DEFAULT_VALUE; for example "HANGUP" gives HANGUP, while "hangup" gives NONE.
         */
        public static RemoteActions safeValueOf(String valueAsString) {
            RemoteActions result = DEFAULT_VALUE;

            try {
                result = valueOf(valueAsString);
            } catch (Exception e) {
                ManagedLog.w(LOG_TAG, "safeValueOf() " + "\"" + valueAsString + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            }
            return result;
        }
    }
}
