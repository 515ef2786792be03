package com.allaza.agephone.billing;

import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Constants and the debug flag used for in-app billing
 */
public class Consts {

    /**
     * Set to true to get debug output
     */
    public static boolean DEBUG;

    public static final int BILLING_LIBRARY_API_VERSION_IN_USE = 3;

    public static final String BILLING_IDENTIFIER_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_TYPE_INAPP = "inapp";

    public enum ResponseCode {
        RESULT_OK(0),
        RESULT_USER_CANCELED(1),
        RESULT_SERVICE_UNAVAILABLE(2),
        RESULT_BILLING_UNAVAILABLE(3),
        RESULT_ITEM_UNAVAILABLE(4),
        RESULT_DEVELOPER_ERROR(5),
        RESULT_ERROR(6),
        RESULT_UNKNOWN(7);

        private static final String LOG_TAG = "ResponseCode";

        private final int intValue;

        ResponseCode(int intValue) {
            this.intValue = intValue;
        }

        public int toInt() {
            return intValue;
        }

        /**
         * @param c the response code value
         * @return the {@link ResponseCode} associated with the specified value
         */
        public static ResponseCode fromInt(int c) {
            for (ResponseCode code : values()) {
                if (c == code.intValue) {
                    return code;
                }
            }
            ManagedLog.w(LOG_TAG, "fromInt() %d is not a valid ResponseCode value.", c);

            return RESULT_UNKNOWN;
        }
    }
}
