/*
 * Compares what a finished call would cost under the user's configured carrier plan with what it
 * would cost under NTT's plan for the dialed number. The public entry reads the plan name from the
 * current profile, falling back to NONE, and passes plain call values to the package-level
 * overload. That overload checks the enable setting and requires the call to be outgoing,
 * connected and to a mobile or landline number. It then picks the carrier family whose plan ids
 * match the plan name. Each rate comes from freshly built carrier objects, and the result keeps
 * its zero and empty defaults whenever a check fails or no family matches.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.SettingsAccessor;

public class RateCalculator {

	private static final String LOG_TAG = "RateCalculator";

	public static RateComparisonResult compareRatesForCall(
			CallDataProvider data) {

		SettingsAccessor settingsAccessor = ApplicationBase
				.getSettingsAccessor();

		CarrierPlan carrierPlan;
		try {
			// safeValueOf itself turns an unknown or null plan name into NONE; the catches below
			// cover failures to read the setting at all.
			carrierPlan = CarrierPlan.safeValueOf(settingsAccessor
					.readCurrentProfileStringValue(NttSpecificSettings.NTT_SPECIFIC_CARRIER_PLAN
							.getIndexedPath()));
		} catch (SettingsAccessor.NoCurrentProfileException e) {
			// Without a profile no plan is applied.
			carrierPlan = CarrierPlan.NONE;
		} catch (Exceptions.SettingBaseException e) {
			// A settings read failure is reported as a warning, and the call is still evaluated,
			// just without a plan.
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);

			carrierPlan = CarrierPlan.NONE;
		}

		// The remote user id serves as the phone number, and the duration is passed in
		// milliseconds.
		return compareRatesForCall(carrierPlan,
				data.getCallDirection() == CallDataProvider.CallDirection.OUTGOING,
				data.getRemoteInfo().getUserId(), data.getConnectDuration(),
				data.wasConnectedToRemote());

	}

	/**
	 * Takes plain values instead of a CallDataProvider, but still reads the enable flag from the
	 * current profile settings.
	 */
	static RateComparisonResult compareRatesForCall(CarrierPlan carrierPlan,
			boolean isOutgoing, String phoneNumber, long callDuration,
			boolean wasConnectedToRemote) {
		RateComparisonResult result = new RateComparisonResult();

		// The enum name is what gets matched against the carrier plan id constants below, e.g.
		// AuSSimple. The seconds computed next are truncated, so 65999 ms becomes 65 s.
		String plan = carrierPlan.toString();

		// Connect duration is given in milliseconds
		long duration = callDuration / 1000;

		ManagedLog.d(LOG_TAG, "phone number: " + phoneNumber + " duration: "
				+ duration + " plan: " + plan + " isOutgoing: " + isOutgoing);
		// Check if the feature for rate comparison is enabled
		boolean enableRateCompare = false;
    	SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
    	try {
	    	// Boolean.parseBoolean is true only for the text true in any letter case, so a missing
	    	// or malformed value leaves the feature off, just as a failed read does.
	    	enableRateCompare = Boolean.parseBoolean(settingsAccessor.readCurrentProfileStringValue(NttSpecificSettings.NTT_SPECIFIC_ENABLE_RATE_COMPARE.getIndexedPath()));
		} catch (Exceptions.SettingBaseException exception) {
	    	//Use default value
		}
		
		ManagedLog.d(LOG_TAG, "enableRateCompare : %b", enableRateCompare);

		// Verify if this call was an outgoing, connected call to a
		// supported phone number type.
		if (enableRateCompare == true) {
			// The number check also keeps CarrierNtt from being asked about an unsupported number
			// type. A call that fails any of these conditions gets a result holding only defaults.
			if (isOutgoing
					&& (CarrierNtt.isLandLine(phoneNumber) || CarrierNtt
							.isMobile(phoneNumber)) && wasConnectedToRemote) {

				result.phoneNumber = phoneNumber;
				result.duration = duration;
				result.plan = plan;

				ManagedLog.d(LOG_TAG, "Check if we are using Enabled Profile: "
						+ true);

				try {

					// The three family checks are separate ifs, but the plan ids are distinct, so
					// at most one matches. NONE matches none and leaves only the number, duration
					// and plan filled.
					if (CarrierDocomo.RATE_PLAN_DOCOMO_TYPE_S_VALUE_ID
									.equals(result.plan)
									|| CarrierDocomo.RATE_PLAN_DOCOMO_TYPE_SS_VALUE_ID
											.equals(result.plan) || CarrierDocomo.RATE_PLAN_DOCOMO_TYPE_M_VALUE_ID
										.equals(result.plan)) {

						result.carrierName = "Docomo";
						result.firstCarrierRate = RateCalculator
								.getDocomoRates(result.duration, result.plan);

						// The difference is the carrier's rate minus NTT's, so a positive value
						// means NTT would have been cheaper; the NTT rate is computed again for
						// secondCarrierRate.
						result.difference = compareNttRatesToDocomoRates(
								result.phoneNumber, result.duration, result.plan);

						result.secondCarrierRate = RateCalculator
								.getNttRates(result.phoneNumber, result.duration);
					}

					if (CarrierAu.RATE_PLAN_AU_M_SIMPLE_ID
									.equals(result.plan)
									|| CarrierAu.RATE_PLAN_AU_S_SIMPLE_ID
											.equals(result.plan) || CarrierAu.RATE_PLAN_AU_SS_SIMPLE_ID
										.equals(result.plan)) {
						result.carrierName = "AU";
						result.firstCarrierRate = RateCalculator
								.getAuRates(result.duration, result.plan);
						result.difference = compareNttRatesToAuRates(
								result.phoneNumber, result.duration, result.plan);
						result.secondCarrierRate = RateCalculator
								.getNttRates(result.phoneNumber, result.duration);
					}

					if (CarrierSoftbank.RATE_PLAN_SOFTBANK_WHITE_ID
									.equals(result.plan) || CarrierSoftbank.RATE_PLAN_SOFTBANK_DOUBLE_WHITE_ID
										.equals(result.plan)) {
						result.carrierName = "Softbank";
						result.firstCarrierRate = RateCalculator
								.getSoftbankRates(result.duration, result.plan);
						result.difference = compareNttRatesToSoftbankRates(
								result.phoneNumber, result.duration, result.plan);
						result.secondCarrierRate = RateCalculator
								.getNttRates(result.phoneNumber, result.duration);
					}

				} catch (UnsupportedPhoneNumberTypeException e) {
					// Fields assigned before the exception stay in the returned result, so a
					// partial comparison can be returned after this warning.
					ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING,
							LOG_TAG, e, e.getMessage());
				} catch (RatePlanNotFoundException e) {
					ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING,
							LOG_TAG, e, e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Builds fresh carriers for each comparison; the order of the arguments to compareRates fixes
	 * the sign of the difference.
	 */
	private static float compareNttRatesToDocomoRates(String phoneNumber,
			long duration, String DocomoRatePlanId)
			throws RatePlanNotFoundException, UnsupportedPhoneNumberTypeException {
		CarrierNtt carrierNtt = new CarrierNtt();
		CarrierDocomo carrierDocomo = new CarrierDocomo();
		carrierDocomo.setUserSelectedRatePlan(DocomoRatePlanId);
		return compareRates(carrierDocomo, carrierNtt, phoneNumber, duration);
	}

	private static float compareNttRatesToAuRates(String phoneNumber,
			long duration, String AuRatePlanId)
			throws RatePlanNotFoundException, UnsupportedPhoneNumberTypeException {
		CarrierNtt carrierNtt = new CarrierNtt();
		CarrierAu carrierAu = new CarrierAu();
		carrierAu.setUserSelectedRatePlan(AuRatePlanId);
		return compareRates(carrierAu, carrierNtt, phoneNumber, duration);
	}

	private static float compareNttRatesToSoftbankRates(String phoneNumber,
			long duration, String SoftbankRatePlanId)
			throws RatePlanNotFoundException, UnsupportedPhoneNumberTypeException {
		CarrierNtt carrierNtt = new CarrierNtt();
		CarrierSoftbank carrierSoftbank = new CarrierSoftbank();
		carrierSoftbank.setUserSelectedRatePlan(SoftbankRatePlanId);
		return compareRates(carrierSoftbank, carrierNtt, phoneNumber, duration);
	}

	/**
	 * NTT picks its plan from the number, so this throws UnsupportedPhoneNumberTypeException for
	 * numbers that are neither mobile nor landline.
	 */
	private static float getNttRates(String phoneNumber, long duration) {
		CarrierNtt carrierNtt = new CarrierNtt();
		return carrierNtt.calculateRateForNumber(phoneNumber, duration);
	}

	private static float getDocomoRates(long duration, String id) {
		CarrierDocomo carrierDocomo = new CarrierDocomo();
		carrierDocomo.setUserSelectedRatePlan(id);
		// The number is passed as null because the Docomo carrier ignores it.
		return carrierDocomo.calculateRateForNumber(null, duration);
	}

	private static float getAuRates(long duration, String id) {
		CarrierAu carrierAu = new CarrierAu();
		carrierAu.setUserSelectedRatePlan(id);
		return carrierAu.calculateRateForNumber(null, duration);
	}

	private static float getSoftbankRates(long duration, String id) {
		CarrierSoftbank carrierSoftbank = new CarrierSoftbank();
		carrierSoftbank.setUserSelectedRatePlan(id);
		return carrierSoftbank.calculateRateForNumber(null, duration);
	}

	/**
	 * Returns A minus B; for example 42.0 for A and 16.8 for B gives about 25.2. Exceptions from
	 * either carrier are passed to the caller.
	 */
	private static float compareRates(Carrier carrierA, Carrier carrierB,
			String phoneNumber, long duration) throws RatePlanNotFoundException,
			UnsupportedPhoneNumberTypeException {
		float rateCarrierA = carrierA.calculateRateForNumber(phoneNumber,
				duration);
		ManagedLog.d(LOG_TAG, "compareRates carrierA= " + rateCarrierA);
		float rateCarrierB = carrierB.calculateRateForNumber(phoneNumber,
				duration);
		ManagedLog.d(LOG_TAG, "compareRates carrierB= " + rateCarrierB);
		ManagedLog.d(LOG_TAG, "rateCarrierA: " + rateCarrierA
				+ " rateCarrierB: " + rateCarrierB);
		return rateCarrierA - rateCarrierB;

	}

	/**
	 * Simple holder for the results of a rate comparison.
	 * 
	 */
	public static class RateComparisonResult {
		/**
		 * These fields stay at their defaults when the comparison is skipped. RateCalculator
		 * assigns them directly, since a nested class's private fields are visible to its
		 * enclosing class.
		 */
		private float firstCarrierRate = 0;
		private float secondCarrierRate = 0;
		private float difference = 0;
		private String carrierName = "";
		private String plan = "";
		private long duration = 0;
		private String phoneNumber = "";

		public float getFirstCarrierRate() {
			return firstCarrierRate;
		}

		public float getSecondCarrierRate() {
			return secondCarrierRate;
		}

		public float getDifference() {
			return difference;
		}
	}

}
