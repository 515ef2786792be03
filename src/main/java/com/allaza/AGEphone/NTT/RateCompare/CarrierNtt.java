/*
 * Prices a call under NTT's own plans, choosing the plan from the dialed number instead of from a
 * user selection. getPhoneNumberType classifies the number with the isMobile and isLandLine
 * patterns. calculateRateForNumber maps MOBILE and LANDLINE to the two registered plans and
 * rejects any other number with the unchecked UnsupportedPhoneNumberTypeException. RateCalculator
 * also uses the static pattern checks to decide whether a call qualifies for comparison.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Represents the NTT carrier.
 *
 */
class CarrierNtt extends Carrier {

    private static final String LOG_TAG = "CarrierNtt";

    private static final String ID = "CarrierNtt";

    public static final String RATE_PLAN_NTT_HIKARI_MOBILE_ID = "NttHikariMobile";
    private static final int RATE_PLAN_NTT_HIKARI_MOBILE_INTERVAL = 60;
    private static final float RATE_PLAN_NTT_HIKARI_MOBILE_UNIT_COST = 16.8f;

    public static final String RATE_PLAN_NTT_HIKARI_LANDLINE_ID = "NttHikariLandline";
    private static final int RATE_PLAN_NTT_HIKARI_LANDLINE_INTERVAL = 180;
    private static final float RATE_PLAN_NTT_HIKARI_LANDLINE_UNIT_COST = 8.4f;

    public CarrierNtt() {
        super(ID);
        addRatePlan(new RatePlan(RATE_PLAN_NTT_HIKARI_MOBILE_ID, RATE_PLAN_NTT_HIKARI_MOBILE_INTERVAL, RATE_PLAN_NTT_HIKARI_MOBILE_UNIT_COST));
        addRatePlan(new RatePlan(RATE_PLAN_NTT_HIKARI_LANDLINE_ID, RATE_PLAN_NTT_HIKARI_LANDLINE_INTERVAL, RATE_PLAN_NTT_HIKARI_LANDLINE_UNIT_COST));
    }

    /**
     * OTHER has no case, which is why the incomplete-switch warning is suppressed; it leaves
     * ratePlanToUse null, so the code reaches the throw below.
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    public float calculateRateForNumber(String phoneNumber, long durationInSeconds) {
        RatePlan ratePlanToUse = null;

        PhoneNumberType phoneNumberType = getPhoneNumberType(phoneNumber);
        switch (phoneNumberType) {
            case MOBILE:
                ratePlanToUse = findRatePlanById(RATE_PLAN_NTT_HIKARI_MOBILE_ID);
                ManagedLog.d(LOG_TAG, "switch phone number type: " + phoneNumberType);
                break;
            case LANDLINE:
                ratePlanToUse = findRatePlanById(RATE_PLAN_NTT_HIKARI_LANDLINE_ID);
                ManagedLog.d(LOG_TAG,"switch phone number type: "  + phoneNumberType);
                break;
        }
        if (ratePlanToUse == null) {
            String errorMessage = "This type of phoneNumber is not supported for for CarrierNtt";
            ManagedLog.w(LOG_TAG, errorMessage);
            throw new UnsupportedPhoneNumberTypeException(errorMessage);
        }

        return ratePlanToUse.calculateRate(durationInSeconds);
    }

    /**
     * Mobile is tested first, so a number matching both patterns would count as MOBILE. With the
     * current patterns the two never overlap, because mobile numbers are 11 digits and landline
     * numbers are 10.
     */
    static PhoneNumberType getPhoneNumberType(String phoneNumber) {
        PhoneNumberType result = PhoneNumberType.OTHER;
        if (isMobile(phoneNumber)){
            result = PhoneNumberType.MOBILE;
        } else if (isLandLine(phoneNumber)) {
            result = PhoneNumberType.LANDLINE;
        }
        ManagedLog.v(LOG_TAG, "getPhoneNumberType() PhoneNumberType for number " + phoneNumber + " = " + result);
        return result;
    }

    /**
     * String.matches needs the whole number to match, with no separators. 09012345678 is mobile.
     * 08001234567 fails because the digit after 080 must be 1 to 9, and at 11 digits it is not a
     * landline either, so it is OTHER. A null number throws NullPointerException.
     */
    public static boolean isMobile (String phoneNumber) {
        if (phoneNumber.matches ("080[1-9]{1}[0-9]{7}")) return true;
        if (phoneNumber.matches ("090[0-9]{8}")) return true;
        return false;
    }

    public static boolean isLandLine (String phoneNumber) {
        if (phoneNumber.matches ("0[0-9]{9}")) return true;
        return false;
    }

    enum PhoneNumberType {
        MOBILE, LANDLINE, OTHER
    }
}
