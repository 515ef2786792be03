/*
 * Defines the fixed numbers and enumerated choices shared by the SIP calling code and its
 * settings. These cover call ids with special meaning, SIP status and error codes, call state and
 * role numbers, feature defaults, and one enum per configurable choice. Most enums carry their own
 * int and convert both ways: fromInt scans the constants for a matching int, and safeValueOf
 * parses a constant name. On unknown input, both log a warning and return that enum's
 * DEFAULT_VALUE instead of throwing. Some enums also keep a Guava BiMap between each constant and
 * its position in a selection list. PerformanceMode can also read the current choice from the
 * global settings store.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import android.media.AudioFormat;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * The class has only static constants and nested enums, and no instance fields, so nothing here
 * holds per-object state. Every member is reached through the class name.
 */
public class SipTypes {

        /**
         * The digit count of 0 and its on/off flag, DEFAULT_USE_EXTENSION_DIGIT_COUNT (false,
         * below), are separate defaults. Changing one does not change the other.
         */
        public static final int DEFAULT_EXTENSION_DIGIT_COUNT = 0;
        /**
         * 5060 is the well-known default port for SIP over UDP and TCP.
         */
        public static final int DEFAULT_SIP_PORT = 5060;
        /**
         * INVALID_ID is -1. The other negative ids further down (-2, -3, -4) are different
         * numbers, so a check against INVALID_ID alone will not catch them.
         */
        public static final int INVALID_ID = -1;
        /**
         * The three hold states are numbered 1, 2 and 3. None of them equals INVALID_ID (-1) or
         * any of the negative call-id markers below.
         */
        public static final int ID_FOR_UNHOLD = 1;
        public static final int ID_FOR_LOCAL_HOLD = 2;
        public static final int ID_FOR_REMOTE_HOLD = 3;
        /**
         * The values -2, -3 and -4 take the place of a call id to mean all calls, or the active or
         * most recent call. HOLD_ALL_ID below is also -2, so a bare int of -2 reads the same
         * whichever of the two constants produced it. Its meaning depends only on which method
         * receives it.
         */
        public static final int SIP_MANAGER_MUTE_SOUND_FOR_ALL_CALLS = -2;
        public static final int SIP_MANAGER_UNMUTE_SOUND_FOR_ALL_CALLS = -3;
        public static final int SIP_MANAGER_ACTIVE_OR_MOST_RECENT_CALL = -4;
        public static final int HOLD_ALL_ID = -2;
        /**
         * Zero marks success. Any other value is a failure or error code.
         */
        public static final int STATUS_SUCCESS = 0;
        /**
         * The register default is twelve times the session default (3600 = 12 × 300). The two are
         * independent constants, so changing one does not move the other.
         */
        public static final int DEFAULT_SESSION_EXPIRES = 300;
        public static final int DEFAULT_REGISTER_EXPIRES = 3600;
        /**
         * The name states this timeout in seconds, so 30 means half a minute, not 30 milliseconds.
         */
        public static final int DEFAULT_SIP_TIMEOUT_IN_SECONDS = 30;
        /**
         * The default delay is 0.
         */
        public static final int DEFAULT_TSX_1XX_RETRANS_DELAY = 0;

        /**
         * These are standard SIP status codes: 200 success, 486 busy here, 603 decline and 500
         * server internal error. The protocol defines these numbers, so they must not be
         * renumbered.
         */
        public static final int SIP_RESPONSE_CODE_OK = 200;
        public static final int SIP_RESPONSE_CODE_BUSY = 486;
        public static final int SIP_RESPONSE_CODE_DECLINE = 603;
        public static final int SIP_RESPONSE_CODE_INTERNAL_ERROR = 500;

        /**
         * These error numbers are separate from the SIP status codes above. Their ranges do not
         * overlap (for example 70013 against 486), so compare them only with error values, never
         * with response codes.
         */
        public static final int SIP_MANAGER_ERROR_CODE_DTMF_2833_UNSUPPORTED_BY_REMOTE = 220107;
        public static final int SIP_MANAGER_ERROR_CODE_EINVALIDOP = 70013;
        public static final int SIP_MANAGER_ERROR_CODE_INVALID_URI = 171039;

        public static final String DEFAULT_EXTERNAL_ADDRESS_PREFIX = "";
        /**
         * Of the boolean feature defaults from here to DEFAULT_DECLINE_CALL_IF_CALL_HAS_VIDEO,
         * only the User-Agent header and Session-Expires defaults are true. The other five start
         * as false.
         */
        public static final boolean DEFAULT_USE_EXTENSION_DIGIT_COUNT = false;
        public static final boolean DEFAULT_USE_EXTERNAL_ADDRESS_PREFIX = false;
        public static final boolean DEFAULT_ENABLE_RANDOM_USER_INFO_IN_CONTACT_HEADER = false;
        public static final boolean DEFAULT_ENABLE_SIP_HEADER_USER_AGENT = true;
        public static final boolean DEFAULT_USE_SESSION_EXPIRES = true;
        public static final boolean DEFAULT_USE_SPECIAL_TREATMENT_FOR_NUMBER_PREFIX_0 = false;
        public static final boolean DEFAULT_DECLINE_CALL_IF_CALL_HAS_VIDEO = false;
        /**
         * The default is DSCP_000000, the first DscpType constant, whose ordinal is 0.
         */
        public static final SipTypes.DscpType DEFAULT_DSCP_TYPE = DscpType.DSCP_000000;

        /**
         * Has the same value as SIP_RESPONSE_CODE_OK (200).
         */
        public static final int ACCOUNT_STATE_REGISTERED = 200;

        /**
         * There are two roles, 0 and 1, kept as plain ints rather than an enum. Nothing here stops
         * a caller from passing another number.
         */
        public static final int CALL_ROLE_CLIENT = 0;
        public static final int CALL_ROLE_SERVER = 1;

        /**
         * Call states run from 0 to 6 with no gaps. Any comparison that orders them with < or >
         * depends on these exact numbers.
         */
        public static final int CALL_STATE_NULL = 0;
        public static final int CALL_STATE_CALLING = 1;
        public static final int CALL_STATE_INCOMING = 2;
        public static final int CALL_STATE_EARLY = 3;
        public static final int CALL_STATE_CONNECTING = 4;
        public static final int CALL_STATE_CONFIRMED = 5;
        public static final int CALL_STATE_DISCONNECTED = 6;

        /**
         * Each constant carries its own int, separate from its ordinal. Reordering the constants
         * therefore leaves toInt() unchanged, but the int must stay fixed for any value already
         * saved as that number. The same layout (LOG_TAG, DEFAULT_VALUE, fromInt, safeValueOf, two
         * toInt forms, an int field and a constructor) repeats in most enums below.
         */
        public enum     TransportType                           {UDP(0), TCP(1), TLS(2);
                                                                 /**
                                                                  * This tag labels the warnings that fromInt and
                                                                  * safeValueOf log for this enum.
                                                                  */
                                                                 private static final String LOG_TAG = "TransportType";
                                                                 /**
                                                                  * DEFAULT_VALUE is declared after the constants, so
                                                                  * the enum's static initialization sets it before
                                                                  * fromInt or safeValueOf can use it as a fallback.
                                                                  */
                                                                 public static final TransportType DEFAULT_VALUE = UDP;
                                                                 /**
                                                                  * Walks values() in declaration order and returns
                                                                  * the first constant whose int equals the input.
                                                                  * When nothing matches, for example fromInt(7), it
                                                                  * logs a warning and returns UDP rather than
                                                                  * throwing or returning null. values() hands back a
                                                                  * fresh array copy on each call, so every lookup is
                                                                  * a short linear scan.
                                                                  */
                                                                 public static TransportType fromInt (int intValue) { for (TransportType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 /**
                                                                  * Parses the exact constant name through valueOf. An
                                                                  * unknown name, a different letter case such as
                                                                  * "tcp", or null (valueOf throws
                                                                  * NullPointerException) all land in the catch, which
                                                                  * logs a warning and yields UDP.
                                                                  */
                                                                 public static TransportType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 /**
                                                                  * The static form reads the field directly, so
                                                                  * passing null throws NullPointerException instead
                                                                  * of falling back to a default.
                                                                  */
                                                                 public static int toInt(TransportType data) { return data.intValue; }
                                                                 /**
                                                                  * The instance form delegates to the static one with
                                                                  * this, so both forms always give the same int.
                                                                  */
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 /**
                                                                  * The constructor only stores the int. Enum
                                                                  * constructors cannot read the enum's static fields,
                                                                  * which is why the lookup helpers work through
                                                                  * values() afterwards.
                                                                  */
                                                                 TransportType(int intValue) { this.intValue = intValue; } }
        /**
         * The default is RFC3264, whose int is 1, not the 0 of the first constant. A failed lookup
         * therefore does not fall back to RFC2543.
         */
        public enum     HoldType                                {RFC2543(0), RFC3264(1), STREAMING(2);
                                                                 private static final String LOG_TAG = "HoldType";
                                                                 public static final HoldType DEFAULT_VALUE = RFC3264;
                                                                 /**
                                                                  * Example: fromInt(2) returns STREAMING. fromInt(-1)
                                                                  * finds no match, logs a warning and returns
                                                                  * RFC3264.
                                                                  */
                                                                 public static HoldType fromInt (int intValue) { for (HoldType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static HoldType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(HoldType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 HoldType(int intValue) { this.intValue = intValue; } }
        /**
         * These two ints are numbered separately from HoldType.toInt(). HoldType.RFC3264.toInt()
         * is 1 while SIP_CALL_HOLD_TYPE_RFC3264 is 0, so a value from one scheme cannot be passed
         * where the other is expected without translation.
         */
        public static final int SIP_CALL_HOLD_TYPE_RFC3264 = 0;
        public static final int SIP_CALL_HOLD_TYPE_RFC2543 = 1;
        /**
         * The default is CONTINUOUS (1), not NEVER (0). An unknown stored number therefore leads
         * to continuous registration rather than none.
         */
        public enum     RegisterType                            {NEVER(0), CONTINUOUS(1), ONE_SHOT(2);
                                                                 private static final String LOG_TAG = "RegisterType";
                                                                 public static final RegisterType DEFAULT_VALUE = CONTINUOUS;
                                                                 /**
                                                                  * Example: fromInt(2) returns ONE_SHOT. fromInt(5)
                                                                  * logs a warning and returns CONTINUOUS.
                                                                  */
                                                                 public static RegisterType fromInt (int intValue) { for (RegisterType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static RegisterType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(RegisterType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 RegisterType(int intValue) { this.intValue = intValue; } }
        /**
         * Three methods are numbered 0 to 2, and the default INBAND is the 0 entry.
         */
        public enum     DtmfType                                {INBAND(0), RFC2833(1), SIP_INFO(2);
                                                                 private static final String LOG_TAG = "DtmfType";
                                                                 public static final DtmfType DEFAULT_VALUE = INBAND;
                                                                 /**
                                                                  * Example: fromInt(1) returns RFC2833. Any number
                                                                  * outside 0 to 2 logs a warning and returns INBAND.
                                                                  */
                                                                 public static DtmfType fromInt (int intValue) { for (DtmfType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static DtmfType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(DtmfType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 DtmfType(int intValue) { this.intValue = intValue; } }
        /**
         * The ints are 0, 1, 2 and 4, leaving 3 unused. The numbers are matched whole; nothing
         * here treats them as bit flags.
         */
        public enum     EchoCancellationType                    {OFF(0), SIMPLE(1), SPEEX(2), WEBRTC(4);
                                                                 private static final String LOG_TAG = "EchoCancellationType";
                                                                 public static final EchoCancellationType DEFAULT_VALUE = OFF;
                                                                 /**
                                                                  * Because of the gap, fromInt(3) finds no constant,
                                                                  * logs a warning and returns OFF. fromInt(4) returns
                                                                  * the last constant.
                                                                  */
                                                                 public static EchoCancellationType fromInt (int intValue) { for (EchoCancellationType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static EchoCancellationType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(EchoCancellationType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 EchoCancellationType(int intValue) { this.intValue = intValue; } }
        /**
         * Here each int happens to equal the constant's ordinal (0 to 3). fromInt still compares
         * the stored int, so inserting a constant in the middle would not change how existing
         * numbers resolve, as long as the ints are left alone.
         */
        public enum     EchoCancellationAggressiveness          {DEFAULT(0), CONSERVATIVE(1), MODERATE(2), AGGRESSIVE(3);
                                                                 private static final String LOG_TAG = "EchoCancellationAggressiveness";
                                                                 public static final EchoCancellationAggressiveness DEFAULT_VALUE = DEFAULT;
                                                                 /**
                                                                  * Example: fromInt(3) returns AGGRESSIVE. fromInt(4)
                                                                  * logs a warning and returns DEFAULT.
                                                                  */
                                                                 public static EchoCancellationAggressiveness fromInt (int intValue) { for (EchoCancellationAggressiveness data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static EchoCancellationAggressiveness safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(EchoCancellationAggressiveness data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 EchoCancellationAggressiveness(int intValue) { this.intValue = intValue; } }
        /**
         * DscpType has no int field, no default and no helper methods. Its only built-in forms are
         * its name and its ordinal, and plain valueOf throws IllegalArgumentException on an
         * unknown name instead of falling back. Inserting a constant before others would shift the
         * ordinals of every later constant.
         */
        public enum     DscpType                                {DSCP_000000, DSCP_001010, DSCP_001100, DSCP_001110, DSCP_010010, DSCP_010100, DSCP_010110, DSCP_011010, DSCP_011100, DSCP_011110, DSCP_100010, DSCP_100100, DSCP_100110, DSCP_001000, DSCP_010000, DSCP_011000, DSCP_100000, DSCP_101000, DSCP_110000, DSCP_111000, DSCP_101110 }
        /**
         * The default is GLOBAL (1), so an unreadable value turns rewriting on rather than falling
         * back to NONE (0).
         */
        public enum     ContactRewriteType                      {NONE(0), GLOBAL(1), LOCAL(2);
                                                                 private static final String LOG_TAG = "ContactRewriteType";
                                                                 public static final ContactRewriteType DEFAULT_VALUE = GLOBAL;
                                                                 /**
                                                                  * Example: fromInt(2) returns LOCAL. fromInt(9) logs
                                                                  * a warning and returns GLOBAL.
                                                                  */
                                                                 public static ContactRewriteType fromInt (int intValue) { for (ContactRewriteType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static ContactRewriteType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(ContactRewriteType data) { return data.intValue; }
                                                                 /**
                                                                  * This toInt() reads the field directly instead of
                                                                  * delegating to the static form, which gives the
                                                                  * same result.
                                                                  */
                                                                 public int toInt() { return intValue; }
                                                                 private final int intValue;
                                                                 ContactRewriteType(int intValue) { this.intValue = intValue; } }
        /**
         * The ints start at 1, so no constant has 0. fromInt(0) logs a warning and returns
         * SINGLE_REQUEST.
         */
        public enum     ContactRewriteMethod                    {MULTIPLE_REQUESTS(1), SINGLE_REQUEST(2);
                                                                 private static final String LOG_TAG = "ContactRewriteType";
                                                                 /**
                                                                  * DEFAULT_VALUE is private here, so code outside the
                                                                  * enum cannot refer to the fallback constant by this
                                                                  * name. It only receives it from fromInt or
                                                                  * safeValueOf.
                                                                  */
                                                                 private static final ContactRewriteMethod DEFAULT_VALUE = SINGLE_REQUEST;
                                                                 public static ContactRewriteMethod fromInt (int intValue) { for (ContactRewriteMethod data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static ContactRewriteMethod safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(ContactRewriteMethod data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 ContactRewriteMethod(int intValue) { this.intValue = intValue; } }
        /**
         * NOT_USED (0) and NONE (1) are separate constants with separate numbers. The default is
         * NOT_USED, so a failed lookup gives 0, not 1.
         */
        public enum     PrivacyType                             {NOT_USED(0), NONE(1), ID(2);
                                                                 private static final String LOG_TAG = "PrivacyType";
                                                                 public static final PrivacyType DEFAULT_VALUE = NOT_USED;
                                                                 /**
                                                                  * Example: fromInt(2) returns ID. fromInt(-1) logs a
                                                                  * warning and returns NOT_USED.
                                                                  */
                                                                 public static PrivacyType fromInt (int intValue) { for (PrivacyType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static PrivacyType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(PrivacyType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 PrivacyType(int intValue) { this.intValue = intValue; } }
        /**
         * Two routes are numbered 0 and 1. Any other number falls back to INTERNAL with a warning.
         */
        public enum     SpeakerRoute                            {INTERNAL(0), EXTERNAL(1);
                                                                 private static final String LOG_TAG = "SpeakerRoute";
                                                                 public static final SpeakerRoute DEFAULT_VALUE = INTERNAL;
                                                                 public static SpeakerRoute fromInt (int intValue) { for (SpeakerRoute data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static SpeakerRoute safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(SpeakerRoute data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 SpeakerRoute(int intValue) { this.intValue = intValue; } }
        /**
         * The ints are 0, 1, 4, 7 and 6, neither contiguous nor ascending in declaration order.
         * List positions come from the separate spinnerIndexMapping, not from these ints or from
         * the ordinal.
         */
        public enum     AudioSource                             {DEFAULT(0), MIC(1), VOICE_CALL(4), VOICE_COMMUNICATION(7), VOICE_RECOGNITION(6);
                                                                 private static final String LOG_TAG = "AudioSource";
                                                                 public static final AudioSource DEFAULT_VALUE = DEFAULT;
                                                                 /**
                                                                  * The map is bidirectional, so one structure serves
                                                                  * both position-to-constant and constant-to-position
                                                                  * lookups. It is created before the static block
                                                                  * below, which works because static fields and
                                                                  * blocks run in the order they are written.
                                                                  */
                                                                 private static final BiMap<AudioSource, Integer> spinnerIndexMapping = HashBiMap.create();
                                                                 public static AudioSource fromInt (int intValue) { for (AudioSource data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static AudioSource safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(AudioSource data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 /**
                                                                  * Looks the position up in the map's inverse view,
                                                                  * boxing the int. Example: position 3 gives
                                                                  * VOICE_COMMUNICATION, whose toInt() is 7. Position
                                                                  * 5 has no entry, so the method logs a warning and
                                                                  * returns DEFAULT.
                                                                  */
                                                                 public static AudioSource fromSpinnerIndex (int spinnerIndex) { AudioSource result = spinnerIndexMapping.inverse().get(spinnerIndex); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default value."); result = DEFAULT_VALUE; } return result; }
                                                                 /**
                                                                  * The map holds all five constants, so the fallback
                                                                  * of position 0 is reached only if a constant is
                                                                  * added without a map entry.
                                                                  */
                                                                 public int getSpinnerIndex () { Integer result = spinnerIndexMapping.get(this); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default index."); result = 0; } return result; }
                                                                 private final int intValue;
                                                                 static { spinnerIndexMapping.put(DEFAULT, 0);
                                                                          // HashBiMap rejects a put whose position is already
                                                                          // bound to a different constant, throwing
                                                                          // IllegalArgumentException. That would fail the
                                                                          // enum's class initialization, so every position in
                                                                          // this block must be unique.
                                                                          spinnerIndexMapping.put(MIC, 1);
                                                                          spinnerIndexMapping.put(VOICE_CALL, 2);
                                                                          spinnerIndexMapping.put(VOICE_COMMUNICATION, 3);
                                                                          spinnerIndexMapping.put(VOICE_RECOGNITION, 4);
                                                                        }
                                                                 AudioSource(int intValue) { this.intValue = intValue; } }
        /**
         * The ints are 0 and 3, while the list positions are 0 and 1. A position must go through
         * fromSpinnerIndex before toInt is used.
         */
        public enum     AudioManagerMode                        {MODE_NORMAL(0), MODE_IN_COMMUNICATION(3);
                                                                 private static final String LOG_TAG = "AudioManagerMode";
                                                                 public static final AudioManagerMode DEFAULT_VALUE = MODE_NORMAL;
                                                                 private static final BiMap<AudioManagerMode, Integer> spinnerIndexMapping = HashBiMap.create();
                                                                 public static AudioManagerMode fromInt (int intValue) { for (AudioManagerMode data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static AudioManagerMode safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(AudioManagerMode data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 /**
                                                                  * Example: position 1 gives MODE_IN_COMMUNICATION,
                                                                  * whose toInt() is 3. Position 2 has no entry, so
                                                                  * the method logs a warning and returns MODE_NORMAL.
                                                                  */
                                                                 public static AudioManagerMode fromSpinnerIndex (int spinnerIndex) { AudioManagerMode result = spinnerIndexMapping.inverse().get(spinnerIndex); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default value."); result = DEFAULT_VALUE; } return result; }
                                                                 /**
                                                                  * Both constants are mapped, so the fallback of
                                                                  * position 0 appears only if a new constant is left
                                                                  * out of the static block.
                                                                  */
                                                                 public int getSpinnerIndex () { Integer result = spinnerIndexMapping.get(this); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default index."); result = 0; } return result; }
                                                                 private final int intValue;
                                                                 static { spinnerIndexMapping.put(MODE_NORMAL, 0);
                                                                          // Position 1 is bound here. Position 0 is bound on
                                                                          // the line just above, at the start of the static
                                                                          // block.
                                                                          spinnerIndexMapping.put(MODE_IN_COMMUNICATION, 1);
                                                                        }
                                                                 AudioManagerMode(int intValue) { this.intValue = intValue; } }
        /**
         * Two engines are numbered 0 and 1, and JAVA is the default.
         */
        public enum     AudioEngine                             {JAVA(0), OPEN_SL(1);
                                                                 private static final String LOG_TAG = "AudioEngine";
                                                                 public static final AudioEngine DEFAULT_VALUE = JAVA;
                                                                 /**
                                                                  * Example: fromInt(1) returns OPEN_SL. Any other
                                                                  * number except 0 logs a warning and returns JAVA.
                                                                  */
                                                                 public static AudioEngine fromInt (int intValue) { for (AudioEngine data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static AudioEngine safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(AudioEngine data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 AudioEngine(int intValue) { this.intValue = intValue; } }
        /**
         * The ints are 0 and 3, and the list positions are 0 and 1. As with AudioManagerMode,
         * neither number can stand in for the other.
         */
        public enum     AudioStream                             {VOICE_CALL(0), MUSIC(3);
                                                                 private static final String LOG_TAG = "AudioStream";
                                                                 public static final AudioStream DEFAULT_VALUE = VOICE_CALL;
                                                                 private static final BiMap<AudioStream, Integer> spinnerIndexMapping = HashBiMap.create();
                                                                 public static AudioStream fromInt (int intValue) { for (AudioStream data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static AudioStream safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(AudioStream data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 /**
                                                                  * Example: position 1 gives MUSIC, whose toInt() is
                                                                  * 3. Position 3 is not a list position, so the
                                                                  * method logs a warning and returns VOICE_CALL.
                                                                  */
                                                                 public static AudioStream fromSpinnerIndex (int spinnerIndex) { AudioStream result = spinnerIndexMapping.inverse().get(spinnerIndex); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default value."); result = DEFAULT_VALUE; } return result; }
                                                                 public int getSpinnerIndex () { Integer result = spinnerIndexMapping.get(this); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default index."); result = 0; } return result; }
                                                                 private final int intValue;
                                                                 static { spinnerIndexMapping.put(DEFAULT_VALUE, 0);
                                                                          // The put on the line above uses DEFAULT_VALUE,
                                                                          // which is declared earlier and already holds
                                                                          // VOICE_CALL when this block runs. If that field
                                                                          // were moved below the block, VOICE_CALL would be
                                                                          // left without position 0.
                                                                          spinnerIndexMapping.put(MUSIC, 1);
                                                                        }
                                                                 AudioStream(int intValue) { this.intValue = intValue; } }
        /**
         * The ints are 1, 3, 4 and 5, and the default is VOICE_COMMUNICATION (4).
         */
        public enum     AudioSourceForOpenSl                    {GENERIC(1), VOICE_RECOGNITION(3), VOICE_COMMUNICATION(4), UNPROCESSED(5);
                                                                 private static final String LOG_TAG = "AudioSourceForOpenSl";
                                                                 public static final AudioSourceForOpenSl DEFAULT_VALUE = VOICE_COMMUNICATION;
                                                                 private static final BiMap<AudioSourceForOpenSl, Integer> spinnerIndexMapping = HashBiMap.create();
                                                                 /**
                                                                  * The rewrite happens before the scan and touches
                                                                  * only inputs 0 and 1. Example: 0 becomes 1 and
                                                                  * returns GENERIC, 1 becomes 4 and returns
                                                                  * VOICE_COMMUNICATION, and 5 returns UNPROCESSED
                                                                  * unchanged. An input of 2 is not rewritten and
                                                                  * matches nothing, so the method logs a warning and
                                                                  * returns VOICE_COMMUNICATION.
                                                                  */
                                                                 public static AudioSourceForOpenSl fromInt (int intValue) { { if(intValue == 0) intValue = 1; else if(intValue == 1) intValue = 4; } // legacy values 0 and 1 map to GENERIC and VOICE_COMMUNICATION
                                                                                                                             for (AudioSourceForOpenSl data : values()) if (intValue == data.toInt()) return data;
                                                                                                                             // Inputs 0 and 1 always match after the rewrite, so
                                                                                                                             // any value shown in this warning is the caller's
                                                                                                                             // original number.
                                                                                                                             ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static AudioSourceForOpenSl safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(AudioSourceForOpenSl data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 static { spinnerIndexMapping.put(GENERIC, 0);
                                                                          // The four constants take positions 0 to 3 in
                                                                          // declaration order, each position bound once.
                                                                          spinnerIndexMapping.put(VOICE_RECOGNITION, 1);
                                                                          spinnerIndexMapping.put(VOICE_COMMUNICATION, 2);
                                                                          spinnerIndexMapping.put(UNPROCESSED, 3);
                                                                        }
                                                                 AudioSourceForOpenSl(int intValue) { this.intValue = intValue; } }
        /**
         * AUTOMATIC uses -1 because it names no rate. Every other constant's int is the rate in
         * hertz, for example 44100 for RATE_44_1_KHZ.
         */
        public enum     SampleRate                              {AUTOMATIC(-1), RATE_8_KHZ(8000), RATE_12_KHZ(12000), RATE_16_KHZ(16000), RATE_24_KHZ(24000), RATE_32_KHZ(32000), RATE_44_1_KHZ(44100), RATE_48_KHZ(48000);
                                                                 private static final String LOG_TAG = "SampleRate";
                                                                 public static final SampleRate DEFAULT_VALUE = AUTOMATIC;
                                                                 /**
                                                                  * Example: fromInt(16000) returns RATE_16_KHZ.
                                                                  * fromInt(22050) matches no constant, so it logs a
                                                                  * warning and returns AUTOMATIC.
                                                                  */
                                                                 public static SampleRate fromInt (int intValue) { for (SampleRate data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static SampleRate safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 /**
                                                                  * Unlike most enums here, this toInt(SampleRate) is
                                                                  * an instance method and returns the argument's int.
                                                                  * RATE_8_KHZ.toInt(RATE_48_KHZ) gives 48000.
                                                                  */
                                                                 public int toInt(SampleRate data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 SampleRate(int intValue) { this.intValue = intValue; } }
        /**
         * The ints are taken from Android's AudioFormat constants, so fromInt expects those
         * platform encoding numbers, not 8 or 16. Any other platform encoding value falls back to
         * PCM_16_BIT with a warning.
         */
        public enum     AudioEncoding                           {PCM_8_BIT(AudioFormat.ENCODING_PCM_8BIT), PCM_16_BIT(AudioFormat.ENCODING_PCM_16BIT);
                                                                 private static final String LOG_TAG = "AudioEncoding";
                                                                 public static final AudioEncoding DEFAULT_VALUE = PCM_16_BIT;
                                                                 public static AudioEncoding fromInt (int intValue) { for (AudioEncoding data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static AudioEncoding safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(AudioEncoding data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 AudioEncoding(int intValue) { this.intValue = intValue; } }
        /**
         * There are five Opus rates in hertz, and the list positions 0 to 4 follow them in
         * ascending order.
         */
        public enum     OpusSampleRate                          {RATE_8_KHZ(8000), RATE_12_KHZ(12000), RATE_16_KHZ(16000), RATE_24_KHZ(24000), RATE_48_KHZ(48000);
                                                                 private static final String LOG_TAG = "OpusSampleRate";
                                                                 private static final OpusSampleRate DEFAULT_VALUE = RATE_48_KHZ;
                                                                 private static final BiMap<OpusSampleRate, Integer> spinnerIndexMapping = HashBiMap.create();
                                                                 /**
                                                                  * Example: fromInt(24000) returns RATE_24_KHZ.
                                                                  * fromInt(44100) is not an Opus rate here, so it
                                                                  * logs a warning and returns RATE_48_KHZ.
                                                                  */
                                                                 public static OpusSampleRate fromInt (int intValue) { for (OpusSampleRate data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static OpusSampleRate safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 /**
                                                                  * An unmatched position returns RATE_48_KHZ, which
                                                                  * sits at position 4. Example: fromSpinnerIndex(2)
                                                                  * gives RATE_16_KHZ, and fromSpinnerIndex(7) gives
                                                                  * RATE_48_KHZ.
                                                                  */
                                                                 public static OpusSampleRate fromSpinnerIndex (int spinnerIndex) { OpusSampleRate result = spinnerIndexMapping.inverse().get(spinnerIndex); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default value."); result = DEFAULT_VALUE; } return result; }
                                                                 /**
                                                                  * This method takes a SampleRate, not an
                                                                  * OpusSampleRate, and returns that argument's int.
                                                                  * RATE_8_KHZ.toInt(SampleRate.RATE_16_KHZ) gives
                                                                  * 16000.
                                                                  */
                                                                 public int toInt(SampleRate data) { return data.intValue; }
                                                                 public int toInt() { return intValue; }
                                                                 /**
                                                                  * The fallback here is position 0, which belongs to
                                                                  * RATE_8_KHZ. fromSpinnerIndex, by contrast, falls
                                                                  * back to RATE_48_KHZ at position 4. All five
                                                                  * constants are mapped, so neither fallback fires
                                                                  * today.
                                                                  */
                                                                 public int getSpinnerIndex () { Integer result = spinnerIndexMapping.get(this); if (result == null) { ManagedLog.w(LOG_TAG, "No matching spinner index found. Returning default index."); result = 0; } return result; }
                                                                 private final int intValue;
                                                                 static { spinnerIndexMapping.put(RATE_8_KHZ, 0);
                                                                          spinnerIndexMapping.put(RATE_12_KHZ, 1);
                                                                          spinnerIndexMapping.put(RATE_16_KHZ, 2);
                                                                          spinnerIndexMapping.put(RATE_24_KHZ, 3);
                                                                          // DEFAULT_VALUE is RATE_48_KHZ, and it is set before
                                                                          // this block because it is declared earlier in the
                                                                          // enum.
                                                                          spinnerIndexMapping.put(DEFAULT_VALUE, 4);
                                                                        }
                                                                 OpusSampleRate(int intValue) { this.intValue = intValue; } }
        /**
         * The default is HIGH_PERFORMANCE (0).
         */
        public enum     PerformanceMode                         {HIGH_PERFORMANCE(0), LOW_PERFORMANCE(1);
                                                                 private static final String LOG_TAG = "PerformanceMode";
                                                                 public static final PerformanceMode DEFAULT_VALUE = HIGH_PERFORMANCE;
                                                                 public static PerformanceMode fromInt (int intValue) { for (PerformanceMode data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static PerformanceMode safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(PerformanceMode data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 PerformanceMode(int intValue) { this.intValue = intValue; }
                                                                 /**
                                                                  * This method has two different fallbacks. If the
                                                                  * settings read throws SettingBaseException, the
                                                                  * error is reported as a warning and LOW_PERFORMANCE
                                                                  * is returned. If the read succeeds but yields an
                                                                  * unknown name, or null, safeValueOf returns
                                                                  * HIGH_PERFORMANCE instead.
                                                                  */
                                                                 public static PerformanceMode readCurrentPerformanceMode() {
                                                                     PerformanceMode result;
                                                                     // The setting is stored as the constant's name, not
                                                                     // its int, so it is parsed with safeValueOf rather
                                                                     // than fromInt.
                                                                     try { result = safeValueOf(ApplicationBase.getSettingsAccessor().readGlobalStringValue(SettingPaths.GlobalSettingPath.GENERAL_PERFORMANCE_MODE)); }
                                                                     catch (Exceptions.SettingBaseException e) { ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e); result = LOW_PERFORMANCE; }
                                                                     return result; } }

        /**
         * NONE is -1 and is also the default. The remaining constants run from 0 to 7 with no
         * gaps, so fromInt(8) logs a warning and returns NONE.
         */
        public enum     ParkManagerPluginOperationMode          {NONE(-1), ASTERISK(0), ISLENET(1), BRASTEL_BASIX(2), MOCK(3), SR_60VN(4), SR_7100VN(5), INNOVERA(6), SAXA(7);
                                                                 private static final String LOG_TAG = "ParkManagerPluginOperationMode";
                                                                 public static final ParkManagerPluginOperationMode DEFAULT_VALUE = NONE;
                                                                 public static ParkManagerPluginOperationMode fromInt (int intValue) { for (ParkManagerPluginOperationMode data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static ParkManagerPluginOperationMode safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(ParkManagerPluginOperationMode data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 ParkManagerPluginOperationMode(int intValue) { this.intValue = intValue; } }
        /**
         * NONE (-1) is the default. The other modes run from 0 to 10 without gaps, so fromInt(11)
         * or fromInt(-2) logs a warning and returns NONE.
         */
        public enum     AutoAnswerMode                          {NONE(-1), ACCEPT(0), HOLD(1), DECLINE(2), BUSY(3), BUSY_EVERYWHERE(4), IGNORE(5), ANSWERING_MACHINE(6), CONNECT_TO_SCRIPT(7), MANUAL(8), SILENT(9), ANNOUNCE(10);
                                                                 private static final String LOG_TAG = "AutoAnswerMode";
                                                                 public static final AutoAnswerMode DEFAULT_VALUE = NONE;
                                                                 public static AutoAnswerMode fromInt (int intValue) { for (AutoAnswerMode data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static AutoAnswerMode safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(AutoAnswerMode data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 AutoAnswerMode(int intValue) { this.intValue = intValue; } }
        /**
         * The four styles are numbered 0 to 3, and the default PLAY_ON_ERROR is the 0 entry.
         */
        public enum     BusyToneStyle                           {PLAY_ON_ERROR(0), PLAY_NEVER(1), PLAY_ALWAYS(2), PLAY_ON_REMOTE_DISCONNECT_OR_ERROR(3);
                                                                 private static final String LOG_TAG = "BusyToneStyle";
                                                                 public static final BusyToneStyle DEFAULT_VALUE = PLAY_ON_ERROR;
                                                                 /**
                                                                  * Example: fromInt(3) returns
                                                                  * PLAY_ON_REMOTE_DISCONNECT_OR_ERROR. fromInt(4)
                                                                  * logs a warning and returns PLAY_ON_ERROR.
                                                                  */
                                                                 public static BusyToneStyle fromInt (int intValue) { for (BusyToneStyle data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static BusyToneStyle safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(BusyToneStyle data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 BusyToneStyle(int intValue) { this.intValue = intValue; } }
        /**
         * This enum has no fromInt or toInt. It is reached by name through safeValueOf and exposes
         * only the byte limit. UNLIMITED yields 0 bytes, while every other constant yields a
         * positive number, so readers of the limit must treat 0 apart from a real cap.
         */
        public enum     FileSizeLimit                           {UNLIMITED(0), LIMITED_TO_25_MB(25), LIMITED_TO_50_MB(50), LIMITED_TO_100_MB(100), LIMITED_TO_500_MB(500);
                                                                 /**
                                                                  * 1024 * 1024 is computed as an int (1,048,576),
                                                                  * which fits without overflow, and is then widened
                                                                  * to long.
                                                                  */
                                                                 public static final long BYTES_IN_ONE_MB = 1024 * 1024;
                                                                 private static final String LOG_TAG = "FileSizeLimit";
                                                                 public static final FileSizeLimit DEFAULT_VALUE = UNLIMITED;
                                                                 public static FileSizeLimit safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 private final long fileSizeLimitationInBytes;
                                                                 /**
                                                                  * An int times a long is computed as a long.
                                                                  * Example: 500 × 1,048,576 = 524,288,000, and 25
                                                                  * gives 26,214,400.
                                                                  */
                                                                 FileSizeLimit(int fileSizeLimitationInMB) { this.fileSizeLimitationInBytes = fileSizeLimitationInMB * BYTES_IN_ONE_MB; }
                                                                 public long getFileSizeLimitationInBytes() { return fileSizeLimitationInBytes; } }
        /**
         * There are no int helpers here either. Constants are reached by name, and each exposes
         * its age in milliseconds, with UNLIMITED giving 0.
         */
        public enum     FileAgeLimit                            {UNLIMITED(0), LIMITED_TO_1_DAY(1), LIMITED_TO_3_DAYS(3), LIMITED_TO_7_DAYS(7), LIMITED_TO_30_DAYS(30);
                                                                 /**
                                                                  * 24 * 3600 * 1000 is evaluated in int arithmetic as
                                                                  * 86,400,000, which is below the int maximum of
                                                                  * 2,147,483,647, and is then widened to long.
                                                                  */
                                                                 public static final long MS_IN_ONE_DAY = 24 * 3600 * 1000;
                                                                 private static final String LOG_TAG = "FileAgeLimit";
                                                                 public static final FileAgeLimit DEFAULT_VALUE = UNLIMITED;
                                                                 public static FileAgeLimit safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 private final long ageLimitationInMS;
                                                                 /**
                                                                  * Because MS_IN_ONE_DAY is a long, the product is
                                                                  * computed as a long. 30 days gives 2,592,000,000
                                                                  * ms, which would exceed the int range.
                                                                  */
                                                                 FileAgeLimit(int ageLimitationInDays) { this.ageLimitationInMS = ageLimitationInDays * MS_IN_ONE_DAY; }
                                                                 public long getAgeLimitationInMS() { return ageLimitationInMS; } }
        /**
         * Two recorders are numbered 0 and 1. Any other number falls back to PCM_WAVE with a
         * warning.
         */
        public enum     RecorderType                            {PCM_WAVE(0), OGG_VORBIS(1);
                                                                 private static final String LOG_TAG = "RecorderType";
                                                                 public static final RecorderType DEFAULT_VALUE = PCM_WAVE;
                                                                 public static RecorderType fromInt (int intValue) { for (RecorderType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static RecorderType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(RecorderType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 RecorderType(int intValue) { this.intValue = intValue; } }
        /**
         * The dual-stack choice has its own number (2); it is not built from the other two. An
         * unknown number falls back to IPV4_ONLY.
         */
        public enum     InternetProtocol                        {IPV4_ONLY(0), IPV6_ONLY(1), IPV4_IPV6(2);
                                                                 private static final String LOG_TAG = "InternetProtocol";
                                                                 public static final InternetProtocol DEFAULT_VALUE = IPV4_ONLY;
                                                                 public static InternetProtocol fromInt (int intValue) { for (InternetProtocol data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static InternetProtocol safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(InternetProtocol data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 InternetProtocol(int intValue) { this.intValue = intValue; } }
        /**
         * The ints are 0 to 4 and then 666 for SRTP. fromInt(5) matches nothing, logs a warning
         * and returns NONE, while fromInt(666) returns SRTP.
         */
        public enum     SecureVoipType                          {NONE(0), ETHON(1), ZRTPCPP(2), MOCK(3), SRTP_OPTIONAL(4), SRTP(666);
                                                                 private static final String LOG_TAG = "SecureVoipType";
                                                                 public static final SecureVoipType DEFAULT_VALUE = NONE;
                                                                 public static SecureVoipType fromInt (int intValue) { for (SecureVoipType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static SecureVoipType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(SecureVoipType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 SecureVoipType(int intValue) { this.intValue = intValue; } }
        /**
         * The default is CUSTOM (1), not the 0 entry BUILT_IN, so a failed lookup chooses the
         * custom method.
         */
        public enum     HandoverMethod                          {BUILT_IN(0), CUSTOM(1);
                                                                 private static final String LOG_TAG = "HandoverMethod";
                                                                 public static final HandoverMethod DEFAULT_VALUE = CUSTOM;
                                                                 public static HandoverMethod fromInt (int intValue) { for (HandoverMethod data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static HandoverMethod safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(HandoverMethod data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 HandoverMethod(int intValue) { this.intValue = intValue; } }
        /**
         * ON_BOTH is 3, which equals 1 + 2, but the code compares whole ints and never tests bits.
         * Each combination must be its own constant.
         */
        public enum     HandoverType                            {DISABLED(0), ON_IP_ADDRESS_CHANGE(1), ON_TRANSPORT_DISCONNECT(2), ON_BOTH(3);
                                                                 private static final String LOG_TAG = "HandoverType";
                                                                 public static final HandoverType DEFAULT_VALUE = DISABLED;
                                                                 /**
                                                                  * Example: fromInt(2) returns
                                                                  * ON_TRANSPORT_DISCONNECT. fromInt(4) logs a warning
                                                                  * and returns DISABLED.
                                                                  */
                                                                 public static HandoverType fromInt (int intValue) { for (HandoverType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static HandoverType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(HandoverType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 HandoverType(int intValue) { this.intValue = intValue; } }
        /**
         * Three levels are numbered 0 to 2, and the default DISABLED is 0. An unknown number
         * therefore turns SRTP off rather than requiring it.
         */
        public enum     SrtpType                                {DISABLED(0), VOLUNTARY(1), MANDATORY(2);
                                                                 private static final String LOG_TAG = "SrtpType";
                                                                 public static final SrtpType DEFAULT_VALUE = DISABLED;
                                                                 public static SrtpType fromInt (int intValue) { for (SrtpType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static SrtpType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(SrtpType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 SrtpType(int intValue) { this.intValue = intValue; } }

        /**
         * UNKNOWN (-1) is the default, so an unmatched number reports an unknown state rather than
         * claiming connected or disconnected.
         */
        public enum     TransportState                          {UNKNOWN (-1), CONNECTED (0), DISCONNECTED (1);
                                                                 private static final String LOG_TAG = "TransportState";
                                                                 public static final TransportState DEFAULT_VALUE = UNKNOWN;
                                                                 public static TransportState fromInt (int intValue) { for (TransportState data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static TransportState safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(TransportState data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 TransportState(int intValue) { this.intValue = intValue; } }
        /**
         * The default is OS_TIMER (1), not the 0 entry.
         */
        public enum     KeepAliveType                           {APPLICATION_TIMER(0), OS_TIMER(1);
                                                                 private static final String LOG_TAG = "KeepAliveType";
                                                                 public static final KeepAliveType DEFAULT_VALUE = OS_TIMER;
                                                                 /**
                                                                  * Example: fromInt(0) returns APPLICATION_TIMER.
                                                                  * fromInt(2) logs a warning and returns OS_TIMER.
                                                                  */
                                                                 public static KeepAliveType fromInt (int intValue) { for (KeepAliveType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static KeepAliveType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(KeepAliveType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 KeepAliveType(int intValue) { this.intValue = intValue; } }
        /**
         * NO_VIBRATION_AND_NO_RINGTONE is 3, which equals 1 + 2, but it is matched as a whole
         * number like the rest. The default SYSTEM_DEFAULT is 0.
         */
        public enum     RingingBehavior                         {SYSTEM_DEFAULT(0), NO_RINGTONE(1), NO_VIBRATION(2), NO_VIBRATION_AND_NO_RINGTONE(3);
                                                                 private static final String LOG_TAG = "RingingBehavior";
                                                                 public static final RingingBehavior DEFAULT_VALUE = SYSTEM_DEFAULT;
                                                                 public static RingingBehavior fromInt (int intValue) { for (RingingBehavior data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static RingingBehavior safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(RingingBehavior data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 RingingBehavior(int intValue) { this.intValue = intValue; } }
        /**
         * DISABLED is declared first with int 1, and SYSTEM_DEFAULT second with int 0. The ordinal
         * and the int disagree for both constants, so use toInt() and fromInt(), never ordinal().
         */
        public enum     NativeRingingBehavior                   {DISABLED(1), SYSTEM_DEFAULT(0);
                                                                 private static final String LOG_TAG = "NativeRingingBehavior";
                                                                 public static final NativeRingingBehavior DEFAULT_VALUE = SYSTEM_DEFAULT;
                                                                 /**
                                                                  * Example: fromInt(1) returns DISABLED even though
                                                                  * it is declared first. fromInt(0) returns
                                                                  * SYSTEM_DEFAULT.
                                                                  */
                                                                 public static NativeRingingBehavior fromInt (int intValue) { for (NativeRingingBehavior data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static NativeRingingBehavior safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(NativeRingingBehavior data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 NativeRingingBehavior(int intValue) { this.intValue = intValue; } }

        /**
         * NONE (0) and DEACTIVATED (1) are separate constants. The forwarding conditions follow
         * from 2 to 6, and the default is NONE.
         */
        public enum     CallForwardingType                      {NONE(0), DEACTIVATED(1), UNCONDITIONAL(2), ON_BUSY(3), ON_NO_ANSWER(4), ON_NOT_REGISTERED(5), ON_TEMPORARILY_UNAVAILABLE(6);
                                                                 private static final String LOG_TAG = "CallForwardingType";
                                                                 public static final CallForwardingType DEFAULT_VALUE = NONE;
                                                                 /**
                                                                  * Example: fromInt(4) returns ON_NO_ANSWER.
                                                                  * fromInt(7) logs a warning and returns NONE.
                                                                  */
                                                                 public static CallForwardingType fromInt (int intValue) { for (CallForwardingType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static CallForwardingType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(CallForwardingType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 CallForwardingType(int intValue) { this.intValue = intValue; } }

        /**
         * Four outcomes are numbered 0 to 3. The default NOT_DISCONNECTED_YET is 0, so an unknown
         * number reads as a call not yet ended.
         */
        public enum     DisconnectType                          {NOT_DISCONNECTED_YET(0), DISCONNECTED_BY_LOCAL(1), DISCONNECTED_BY_REMOTE(2), DISCONNECTED_BY_ERROR(3);
                                                                 private static final String LOG_TAG = "DisconnectType";
                                                                 public static final DisconnectType DEFAULT_VALUE = NOT_DISCONNECTED_YET;
                                                                 public static DisconnectType fromInt (int intValue) { for (DisconnectType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static DisconnectType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(DisconnectType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 DisconnectType(int intValue) { this.intValue = intValue; } }
        /**
         * Three values are numbered 0 to 2, and the default NONE is 0.
         */
        public enum     ReplaceType                             {NONE(0), OLD(1), NEW(2);
                                                                 private static final String LOG_TAG = "ReplaceType";
                                                                 public static final ReplaceType DEFAULT_VALUE = NONE;
                                                                 public static ReplaceType fromInt (int intValue) { for (ReplaceType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static ReplaceType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(ReplaceType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 ReplaceType(int intValue) { this.intValue = intValue; } }

        /**
         * The default MANUAL is 0 and AUTOMATIC is 1. Any other number falls back to MANUAL with a
         * warning.
         */
        public enum     OperationType                           {MANUAL(0), AUTOMATIC(1);
                                                                 private static final String LOG_TAG = "OperationType";
                                                                 public static final OperationType DEFAULT_VALUE = MANUAL;
                                                                 public static OperationType fromInt (int intValue) { for (OperationType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static OperationType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(OperationType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 OperationType(int intValue) { this.intValue = intValue; } }
        /**
         * Three levels are numbered 0 to 2. The default UNFILTERED is 0, so an unknown number
         * reads as not filtered.
         */
        public enum     FilterType                              {UNFILTERED(0), FILTERED_COMPLETELY(1), FILTERED_BY_GUI(2);
                                                                 private static final String LOG_TAG = "FilterType";
                                                                 public static final FilterType DEFAULT_VALUE = UNFILTERED;
                                                                 public static FilterType fromInt (int intValue) { for (FilterType data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static FilterType safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(FilterType data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 FilterType(int intValue) { this.intValue = intValue; } }
        /**
         * The ints start at 1, so no constant has 0. The default is BUSY (3) rather than the first
         * constant, so fromInt(0) or fromInt(6) logs a warning and returns BUSY.
         */
        public enum     FilterReason                            {UNKNOWN_USER_ID(1), NOT_REGISTERED(2), BUSY(3), HAS_VIDEO(4), CALLING_RULES(5);
                                                                 private static final String LOG_TAG = "FilterReason";
                                                                 public static final FilterReason DEFAULT_VALUE = BUSY;
                                                                 /**
                                                                  * Example: fromInt(4) returns HAS_VIDEO and
                                                                  * fromInt(5) returns CALLING_RULES. Any number
                                                                  * outside 1 to 5 gives BUSY.
                                                                  */
                                                                 public static FilterReason fromInt (int intValue) { for (FilterReason data : values()) if (intValue == data.toInt()) return data; ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; }
                                                                 public static FilterReason safeValueOf(String value) { try { return valueOf(value); } catch (Exception e) { ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE); return DEFAULT_VALUE; } }
                                                                 public static int toInt(FilterReason data) { return data.intValue; }
                                                                 public int toInt() { return toInt(this); }
                                                                 private final int intValue;
                                                                 FilterReason(int intValue) { this.intValue = intValue; } }
    }
