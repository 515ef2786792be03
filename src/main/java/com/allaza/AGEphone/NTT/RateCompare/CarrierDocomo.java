/*
 * Prices a call under one of three Docomo plans, all with a 30-second interval and differing only
 * in unit cost. The caller picks the plan with setUserSelectedRatePlan before calling
 * calculateRateForNumber. That method looks the id up, ignores the phone number and hands only the
 * duration to the plan.
 */
package com.allaza.AGEphone.NTT.RateCompare;

class CarrierDocomo extends Carrier {

	private static final String ID = "CarrierDocomo";

	/**
	 * The public ids spell the names of the Docomo CarrierPlan constants, so a plan name read from
	 * settings can be matched against them directly.
	 */
	public static final String RATE_PLAN_DOCOMO_TYPE_SS_VALUE_ID = "DocomoTypeSsValue";
	private static final int RATE_PLAN_DOCOMO_TYPE_SS_VALUE_INTERVAL = 30;
	private static final float RATE_PLAN_DOCOMO_TYPE_SS_VALUE_UNIT_COST = 21f;

	public static final String RATE_PLAN_DOCOMO_TYPE_S_VALUE_ID = "DocomoTypeSValue";
	private static final int RATE_PLAN_DOCOMO_TYPE_S_VALUE_INTERVAL = 30;
	private static final float RATE_PLAN_DOCOMO_TYPE_S_VALUE_UNIT_COST = 18.9f;

	public static final String RATE_PLAN_DOCOMO_TYPE_M_VALUE_ID = "DocomoTypeMValue";
	private static final int RATE_PLAN_DOCOMO_TYPE_M_VALUE_INTERVAL = 30;
	private static final float RATE_PLAN_DOCOMO_TYPE_M_VALUE_UNIT_COST = 14.7f;

	private String userSelectedRatePlan;

	public CarrierDocomo() {
		super(ID);
		addRatePlan(new RatePlan(RATE_PLAN_DOCOMO_TYPE_SS_VALUE_ID, RATE_PLAN_DOCOMO_TYPE_SS_VALUE_INTERVAL, RATE_PLAN_DOCOMO_TYPE_SS_VALUE_UNIT_COST));
		addRatePlan(new RatePlan(RATE_PLAN_DOCOMO_TYPE_S_VALUE_ID, RATE_PLAN_DOCOMO_TYPE_S_VALUE_INTERVAL, RATE_PLAN_DOCOMO_TYPE_S_VALUE_UNIT_COST));
		addRatePlan(new RatePlan(RATE_PLAN_DOCOMO_TYPE_M_VALUE_ID, RATE_PLAN_DOCOMO_TYPE_M_VALUE_INTERVAL, RATE_PLAN_DOCOMO_TYPE_M_VALUE_UNIT_COST));
	}

	public void setUserSelectedRatePlan(String ratePlanID) {
		userSelectedRatePlan = ratePlanID;
	}

	@Override
	public float calculateRateForNumber(String phoneNumber, long durationInSeconds) {

		// An unset or unknown selection surfaces here as RatePlanNotFoundException.
		return findRatePlanById(userSelectedRatePlan).calculateRate(durationInSeconds);
	}
}
