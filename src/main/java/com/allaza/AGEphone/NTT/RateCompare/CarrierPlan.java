package com.allaza.AGEphone.NTT.RateCompare;

import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * this enumeration contains all the carrier plans possible for the carriers
 * supported
 * 
 */
public enum CarrierPlan {
	/**
	 * RateCalculator compares the constant names against the RATE_PLAN_*_ID strings of the carrier
	 * classes, so renaming a constant stops its plan from matching. Renumbering changes what
	 * fromInt returns for existing ints.
	 */
	DocomoTypeSsValue(0), DocomoTypeSValue(1), DocomoTypeMValue(2), AuSsSimple(
			3), AuSSimple(4), AuMSimple(5), SoftbankWhite(6), SoftbankDoubleWhite(
			7), NONE(8);

	private static final String LOG_TAG = "CarrierPlan";

	public static final CarrierPlan DEFAULT_VALUE = NONE;

	private final int intValue;

	private CarrierPlan(int intValue) {
		this.intValue = intValue;
	}

	public int toInt() {
		return (intValue);
	}

	/**
	 * Throws NullPointerException if data is null.
	 */
	public static int toInt(CarrierPlan data) {
		return (data.intValue);
	}

	/**
	 * Converts an integer value to a CarrierPlan enum type. Falls back to
	 * DEFAULT_VALUE if no enum value matches the integer.
	 * 
	 * @param intValue
	 *            value to convert to a CarrierPlan enum type.
	 * @return CarrierPlan enum type that corresponds to the intValue.
	 */
	public static CarrierPlan fromInt(int intValue) {
		for (CarrierPlan value : CarrierPlan.values()) {
			if (intValue == value.intValue) {
				return value;
			}
		}

		CarrierPlan defaultValue = DEFAULT_VALUE;
		ManagedLog
				.w(
						LOG_TAG,
						"fromInt() \""
								+ intValue
								+ "\" is not a valid value. Using default value instead: "
								+ defaultValue);

		return defaultValue;
	}

	/**
	 * Matching is exact and case-sensitive. A null or unknown name gives DEFAULT_VALUE instead of
	 * an exception.
	 */
	public static CarrierPlan safeValueOf(String name) {
		CarrierPlan result = DEFAULT_VALUE;
		try {
			result = valueOf(name);
		} catch (Exception exception) {
			ManagedLog
					.w(LOG_TAG,
							"safeValueOf() \""
									+ name
									+ "\" is not a valid value. Using default value instead: "
									+ DEFAULT_VALUE);
		}
		return result;
	}
}
