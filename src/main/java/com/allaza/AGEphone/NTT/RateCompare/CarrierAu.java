/*
 * Prices a call under one of three Au plans chosen by the caller. setUserSelectedRatePlan must be
 * given one of the public plan ids before calculateRateForNumber is called; that method ignores
 * the phone number and passes only the duration to the chosen plan.
 */
package com.allaza.AGEphone.NTT.RateCompare;

/**
 * Represents the AU carrier
 *
 */
class CarrierAu extends Carrier {

	private static final String ID = "CarrierAu";

	/**
	 * The plan id strings equal the names of the matching CarrierPlan constants, which is how
	 * RateCalculator maps a stored plan name to this carrier.
	 */
	public static final String RATE_PLAN_AU_SS_SIMPLE_ID = "AuSsSimple";
	private static final int RATE_PLAN_AU_SS_SIMPLE_INTERVAL = 30;
	private static final float RATE_PLAN_AU_SS_SIMPLE_UNIT_COST = 21f;

	public static final String RATE_PLAN_AU_S_SIMPLE_ID = "AuSSimple";
	private static final int RATE_PLAN_AU_S_SIMPLE_INTERVAL = 30;
	private static final float RATE_PLAN_AU_S_SIMPLE_UNIT_COST = 16.8f;

	public static final String RATE_PLAN_AU_M_SIMPLE_ID = "AuMSimple";
	private static final int RATE_PLAN_AU_M_SIMPLE_INTERVAL = 30;
	private static final float RATE_PLAN_AU_M_SIMPLE_UNIT_COST = 14.7f;

	/**
	 * Stays null until set; calculateRateForNumber then fails with RatePlanNotFoundException, as
	 * it does for any id not registered in the constructor.
	 */
	private String userSelectedRatePlan;

	public CarrierAu() {
		super(ID);
		addRatePlan(new RatePlan(RATE_PLAN_AU_SS_SIMPLE_ID, RATE_PLAN_AU_SS_SIMPLE_INTERVAL, RATE_PLAN_AU_SS_SIMPLE_UNIT_COST));
		addRatePlan(new RatePlan(RATE_PLAN_AU_S_SIMPLE_ID, RATE_PLAN_AU_S_SIMPLE_INTERVAL, RATE_PLAN_AU_S_SIMPLE_UNIT_COST));
		addRatePlan(new RatePlan(RATE_PLAN_AU_M_SIMPLE_ID, RATE_PLAN_AU_M_SIMPLE_INTERVAL, RATE_PLAN_AU_M_SIMPLE_UNIT_COST));
	}

	public void setUserSelectedRatePlan(String ratePlanID) {
		userSelectedRatePlan = ratePlanID;
	}

	@Override
	public float calculateRateForNumber(String phoneNumber, long durationInSeconds) {
		return findRatePlanById(userSelectedRatePlan).calculateRate(durationInSeconds);
	}
}
