/*
 * Unchecked exception whose constructor also writes its detail message to the debug log, so each
 * creation is logged even if the exception is caught.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.Helper.ManagedLog;

class RatePlanNotFoundException extends RuntimeException {
    private static final String LOG_TAG  ="RatePlanNotFoundException";

    RatePlanNotFoundException(String detailMessage) {
        super(detailMessage);
        ManagedLog.d(LOG_TAG, detailMessage);
    }

    private static final long serialVersionUID = -1779653607241879528L;

}
