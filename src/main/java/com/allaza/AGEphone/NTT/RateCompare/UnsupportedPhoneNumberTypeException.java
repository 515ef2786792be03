/*
 * Unchecked exception whose constructor writes its detail message to the debug log under its own
 * tag, so each creation is logged even when it is caught.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.Helper.ManagedLog;

class UnsupportedPhoneNumberTypeException extends RuntimeException {
    private static final String LOG_TAG  ="UnsupportedPhoneNumberTypeException" ;

    UnsupportedPhoneNumberTypeException(String detailMessage) {
        super(detailMessage);
        ManagedLog.d(LOG_TAG, detailMessage);
    }

    private static final long serialVersionUID = -2562859163025538058L;

}
