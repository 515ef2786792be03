/*
 * Prices a call under one of two Softbank plans selected by id through setUserSelectedRatePlan.
 * calculateRateForNumber ignores the phone number and fails with RatePlanNotFoundException if no
 * registered plan is selected.
 */
package com.allaza.AGEphone.NTT.RateCompare;

class CarrierSoftbank extends Carrier {

	private static final String ID = "CarrierSoftbank";

	/**
	 * Both ids equal CarrierPlan constant names, the link RateCalculator relies on; the two plans
	 * share a 30-second interval and differ in unit cost.
	 */
	public static final String RATE_PLAN_SOFTBANK_WHITE_ID = "SoftbankWhite";
	private static final int RATE_PLAN_SOFTBANK_WHITE_INTERVAL = 30;
	private static final float RATE_PLAN_SOFTBANK_WHITE_UNIT_COST = 21.0f;

	public static final String RATE_PLAN_SOFTBANK_DOUBLE_WHITE_ID = "SoftbankDoubleWhite";
	private static final int RATE_PLAN_SOFTBANK_DOUBLE_WHITE_INTERVAL = 30;
	private static final float RATE_PLAN_SOFTBANK_DOUBLE_WHITE_UNIT_COST = 10.5f;

	private String userSelectedRatePlan;

	public CarrierSoftbank() {
		super(ID);
		addRatePlan(new RatePlan(RATE_PLAN_SOFTBANK_WHITE_ID, RATE_PLAN_SOFTBANK_WHITE_INTERVAL, RATE_PLAN_SOFTBANK_WHITE_UNIT_COST));
		addRatePlan(new RatePlan(RATE_PLAN_SOFTBANK_DOUBLE_WHITE_ID, RATE_PLAN_SOFTBANK_DOUBLE_WHITE_INTERVAL, RATE_PLAN_SOFTBANK_DOUBLE_WHITE_UNIT_COST));
	}

	public void setUserSelectedRatePlan(String ratePlanID) {
		userSelectedRatePlan = ratePlanID;
	}

	@Override
	public float calculateRateForNumber(String phoneNumber, long durationInSeconds) {
		return findRatePlanById(userSelectedRatePlan).calculateRate(durationInSeconds);
	}
}
