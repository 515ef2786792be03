/*
 * Maps SIP response status numbers to named constants, each holding its numeric code in swigValue,
 * and swigToEnum turns a code back into its constant. Every constant here uses the int
 * constructor. SwigNext.next keeps track of the number after the last declared code, so a constant
 * declared without a number would take that next value.
 */
package com.allaza.sipmanager.datatypes;

public enum SipResponseCode {
  UNSPECIFIED(0),
  TRYING(100),
  RINGING(180),
  CALL_IS_BEING_FORWARDED(181),
  QUEUED(182),
  SESSION_IN_PROGRESS(183),
  EARLY_DIALOG_TERMINATED(199),
  OK(200),
  ACCEPTED(202),
  NO_NOTIFICATION(204),
  MULTIPLE_CHOICES(300),
  MOVED_PERMANENTLY(301),
  MOVED_TEMPORARILY(302),
  USE_PROXY(305),
  ALTERNATIVE_SERVICE(380),
  BAD_REQUEST(400),
  UNAUTHORIZED(401),
  PAYMENT_REQUIRED(402),
  FORBIDDEN(403),
  NOT_FOUND(404),
  METHOD_NOT_ALLOWED(405),
  NOT_ACCEPTABLE_ACCEPT_HEADER(406),
  PROXY_AUTHENTICATION_REQUIRED(407),
  REQUEST_TIMEOUT(408),
  CONFLICT(409),
  GONE(410),
  LENGTH_REQUIRED(411),
  CONDITIONAL_REQUEST_FAILED(412),
  REQUEST_ENTITY_TOO_LARGE(413),
  REQUEST_URI_TOO_LONG(414),
  UNSUPPORTED_MEDIA_TYPE(415),
  UNSUPPORTED_URI_SCHEME(416),
  UNKNOWN_RESOURCE_PRIORITY(417),
  BAD_EXTENSION(420),
  EXTENSION_REQUIRED(421),
  SESSION_INTERVAL_TOO_SMALL(422),
  INTERVAL_TOO_BRIEF(423),
  BAD_LOCATION_INFORMATION(424),
  USE_IDENTITY_HEADER(428),
  PROVIDE_REFERRED_IDENTITY(429),
  FLOW_FAILED(430),
  ANONYMITY_DISALLOWED(433),
  BAD_IDENTITY_INFO(436),
  UNSUPPORTED_CERTIFICATE(437),
  INVALID_IDENTITY_HEADER(438),
  FIRST_HOP_LACKS_OUTBOUND_SUPPORT(439),
  CONSENT_NEEDED(470),
  TEMPORARILY_UNAVAILABLE(480),
  CALL_OR_TRANSACTION_DOES_NOT_EXIST(481),
  LOOP_DETECTED(482),
  TOO_MANY_HOPS(483),
  ADDRESS_INCOMPLETE(484),
  AMBIGUOUS(485),
  BUSY_HERE(486),
  REQUEST_TERMINATED(487),
  NOT_ACCEPTABLE_HERE(488),
  BAD_EVENT(489),
  REQUEST_PENDING(491),
  UNDECIPHERABLE(493),
  SECURITY_AGREEMENT_REQUIRED(494),
  SERVER_INTERNAL_ERROR(500),
  NOT_IMPLEMENTED(501),
  BAD_GATEWAY(502),
  SERVICE_UNAVAILABLE(503),
  SERVER_TIMEOUT(504),
  VERSION_NOT_SUPPORTED(505),
  MESSAGE_TOO_LARGE(513),
  PRECONDITION_FAILURE(580),
  BUSY_EVERYWHERE(600),
  DECLINE(603),
  DOES_NOT_EXIST_ANYWHERE(604),
  NOT_ACCEPTABLE(606);

  public final int swigValue() {
    return swigValue;
  }

  public static SipResponseCode swigToEnum(int swigValue) {
    // getEnumConstants returns the constants in declaration order.
    SipResponseCode[] swigValues = SipResponseCode.class.getEnumConstants();
    // Fast path for a code equal to its own array position: 0 finds UNSPECIFIED at index 0. A code
    // such as 200 lies past the end of the array and falls through to the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Linear scan over all constants; for example, 486 returns BUSY_HERE.
    for (SipResponseCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // An unlisted code, such as 499, throws instead of returning null.
    throw new IllegalArgumentException("No enum " + SipResponseCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SipResponseCode() {
    // Takes the current counter value, then advances the counter by one.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private SipResponseCode(int swigValue) {
    this.swigValue = swigValue;
    // Sets the counter one past this code; after NOT_ACCEPTABLE(606), a constant declared without
    // a number would get 607.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private SipResponseCode(SipResponseCode swigEnum) {
    // Reuses another constant's code, so both constants map to the same number.
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * An enum constructor may not read the enum's own non-constant static fields, so the counter is
   * kept in this nested class.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
