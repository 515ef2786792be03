/*
 * Collects SIP response status codes as int constants grouped by class, from 1xx provisional
 * through 6xx global failure, and offers two helpers. One looks up display text for a code from a
 * string resource whose key is built from the code, falling back to a caller-supplied default. The
 * other classifies a code as a failure by comparing it with the first failure code.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;

/**
 * Class providing SIP response codes
 */
public class SipResponseCodes {

	/**
	 * The fully qualified class name serves as the log tag.
	 */
	private static final String LOG_TAG = SipResponseCodes.class.getName();

	//region Different SIP Response codes

	// Codes used within the criteria for the other main operations (1xx - 6xx)

	public static final int SIP_RESPONSE_CODE_TRYING = 100;

	/**
	 * Every code in this group and in the 2xx group below it is under 300, so isErrorResponse
	 * returns false for them.
	 */
	public static final int SIP_RESPONSE_CODE_RINGING = 180;
	public static final int SIP_RESPONSE_CODE_CALL_IS_BEING_FORWARDED = 181;
	public static final int SIP_RESPONSE_CODE_QUEUED = 182;
	public static final int SIP_RESPONSE_CODE_SESSION_PROGRESS = 183;

	/**
	 * Success codes; 200 and 202 are the only 2xx values defined here.
	 */
	public static final int SIP_RESPONSE_CODE_OK = 200;
	public static final int SIP_RESPONSE_CODE_ACCEPTED = 202;

	public static final int SIP_RESPONSE_CODE_MULTIPLE_CHOICES = 300;
	/**
	 * Shares the value 300 with SIP_RESPONSE_CODE_MULTIPLE_CHOICES, so the redirection codes 300
	 * to 380 count as failures in isErrorResponse, along with every 4xx, 5xx and 6xx code.
	 */
	public static final int SIP_RESPONSE_CODE_FIRST_FAILURE = 300;
	public static final int SIP_RESPONSE_CODE_MOVED_PERMANENTLY = 301;
	public static final int SIP_RESPONSE_CODE_MOVED_TEMPORARILY = 302;
	public static final int SIP_RESPONSE_CODE_USE_PROXY = 305;
	public static final int SIP_RESPONSE_CODE_ALTERNATIVE_SERVICE = 380;

	/**
	 * 4xx client-failure codes, running from 400 to 494 in this class.
	 */
	public static final int SIP_RESPONSE_CODE_BAD_REQUEST = 400; // Syntax error
	public static final int SIP_RESPONSE_CODE_UNAUTHORIZED = 401;
	public static final int SIP_RESPONSE_CODE_PAYMENT_REQUIRED = 402;
	public static final int SIP_RESPONSE_CODE_FORBIDDEN = 403;
	public static final int SIP_RESPONSE_CODE_NOT_FOUND = 404;
	public static final int SIP_RESPONSE_CODE_METHOD_NOT_ALLOWED = 405;
	public static final int SIP_RESPONSE_CODE_CLIENT_NOT_ACCEPTABLE = 406;
	public static final int SIP_RESPONSE_CODE_PROXY_AUTHENTICATION_REQUIRED = 407;
	public static final int SIP_RESPONSE_CODE_REQUEST_TIMEOUT = 408;
	public static final int SIP_RESPONSE_CODE_CONFLICT = 409;
	public static final int SIP_RESPONSE_CODE_GONE = 410;
	public static final int SIP_RESPONSE_CODE_CONDITIONAL_REQUEST_FAILED = 412;
	public static final int SIP_RESPONSE_CODE_REQUEST_ENTITY_TOO_LARGE = 413;
	public static final int SIP_RESPONSE_CODE_REQUEST_URI_TOO_LONG = 414;
	public static final int SIP_RESPONSE_CODE_UNSUPPORTED_MEDIA_TYPE = 415; // Unsupported SDP
	public static final int SIP_RESPONSE_CODE_UNSUPPORTED_URI_SCHEME = 416;
	public static final int SIP_RESPONSE_CODE_UNKNOWN_RESOURCE_PRIORITY = 417;
	public static final int SIP_RESPONSE_CODE_BAD_EXTENSION = 420;
	public static final int SIP_RESPONSE_CODE_EXTENSION_REQUIRED = 421;
	public static final int SIP_RESPONSE_CODE_SESSION_INTERVAL_TOO_SMALL = 422;
	public static final int SIP_RESPONSE_CODE_INTERVAL_TOO_BRIEF = 423;
	public static final int SIP_RESPONSE_CODE_BAD_LOCATION_INFORMATION = 424;
	public static final int SIP_RESPONSE_CODE_USE_IDENTITY_HEADER = 428;
	public static final int SIP_RESPONSE_CODE_PROVIDE_REFERRED_IDENTITY = 429;
	public static final int SIP_RESPONSE_CODE_ANONYMITY_DISALLOWED = 433;
	public static final int SIP_RESPONSE_CODE_BAD_IDENTITY_INFO = 436;
	public static final int SIP_RESPONSE_CODE_UNSUPPORTED_CERTIFICATE = 437;
	public static final int SIP_RESPONSE_CODE_INVALID_IDENTITY_HEADER = 438;

	public static final int SIP_RESPONSE_CODE_TEMPORARILY_UNAVAILABLE = 480;
	public static final int SIP_RESPONSE_CODE_CALL_DOES_NOT_EXIST = 481;
	public static final int SIP_RESPONSE_CODE_LOOP_DETECTED = 482;
	public static final int SIP_RESPONSE_CODE_TOO_MANY_HOPS = 483;
	public static final int SIP_RESPONSE_CODE_ADDRESS_INCOMPLETE = 484;
	public static final int SIP_RESPONSE_CODE_AMBIGUOUS = 485;
	public static final int SIP_RESPONSE_CODE_BUSY_HERE = 486;
	public static final int SIP_RESPONSE_CODE_REQUEST_TERMINATED = 487;
	public static final int SIP_RESPONSE_CODE_NOT_ACCEPTABLE_HERE = 488;
	public static final int SIP_RESPONSE_CODE_BAD_EVENT = 489; // Unknown event
	public static final int SIP_RESPONSE_CODE_REQUEST_PENDING = 491;
	public static final int SIP_RESPONSE_CODE_UNDECIPHERABLE = 493;
	public static final int SIP_RESPONSE_CODE_SECURITY_AGREEMENT_REQUIRED = 494;

	/**
	 * 5xx server-failure codes.
	 */
	public static final int SIP_RESPONSE_CODE_SERVER_INTERNAL_ERROR = 500;
	public static final int SIP_RESPONSE_CODE_NOT_IMPLEMENTED = 501;
	public static final int SIP_RESPONSE_CODE_BAD_GATEWAY = 502;
	public static final int SIP_RESPONSE_CODE_SERVICE_UNAVAILABLE = 503;
	public static final int SIP_RESPONSE_CODE_SERVER_TIMEOUT = 504;
	public static final int SIP_RESPONSE_CODE_VERSION_NOT_SUPPORTED = 505;
	public static final int SIP_RESPONSE_CODE_MESSAGE_TOO_LARGE = 513;
	public static final int SIP_RESPONSE_CODE_PRECONDITION_FAILURE = 580; // Precondition failure in SDP

	/**
	 * 6xx global-failure codes.
	 */
	public static final int SIP_RESPONSE_CODE_BUSY_ELSEWHERE = 600;
	public static final int SIP_RESPONSE_CODE_DECLINE = 603;
	public static final int SIP_RESPONSE_CODE_DOES_NOT_EXIST_ANYWHERE = 604;
	public static final int SIP_RESPONSE_CODE_SERVER_NOT_ACCEPTABLE = 606;

	// Prefix of the string resource key, followed by the response code
	private static final String SIP_RESPONSE_CODE_PREFIX = "sip_response_code_";
	//endregion

	public static String getSipResponseCodeText(int sipResponseCode, String defaultErrorText) {
		String errorText;

		// The key is the prefix followed by the decimal code, so 486 is looked up under
		// sip_response_code_486.
		errorText = StringFormatter.getStringByKey(SIP_RESPONSE_CODE_PREFIX + sipResponseCode);

		// A lookup that yields no characters is treated as a missing entry; the warning names the
		// code and the chosen default, and that default is returned as given.
		if (errorText.length() == 0) {
			ManagedLog.w(LOG_TAG, "SipResponseCode " + sipResponseCode + " not found - using default text \"" + defaultErrorText + "\"");
			errorText = defaultErrorText;
		}

		return errorText;
	}


	public static boolean isErrorResponse(int responseCode) {
		// Any code of 300 or more counts: 302 gives true, while 200 and 183 give false.
		return responseCode >= SIP_RESPONSE_CODE_FIRST_FAILURE;
	}

}
