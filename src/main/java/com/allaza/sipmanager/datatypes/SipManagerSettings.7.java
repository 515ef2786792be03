package com.allaza.sipmanager.datatypes;

/**
 * The suppression covers every nested enum below, where most constants and all helper methods
 * carry no Javadoc.
 */
@SuppressWarnings("javadoc")
public class SipManagerSettings extends SipManagerObject {

    /**
     * Every nested enum here follows one pattern: each constant carries an integer, swigValue()
     * reads it, and swigToEnum() reverses it. Conversions should use these methods rather than
     * ordinal(), which differs from the value in ParkManagerPluginType and SipMethod.
     */
    public enum EchoCancellationType {
        /**
         * no echo cancellation
         */
        DISABLED(0),
        /**
         * simple built-in echo cancellation algorithm
         */
        SIMPLE(1),
        /**
         * algorithm of SpeeX library
         */
        SPEEX(2),
        /**
         * default algorithm
         */
        DEFAULT(3),
        /**
         * algorithm of WebRtc library
         */
        WEBRTC(4);

        /**
         * Fixed per constant at construction and independent of the ordinal. Reordering constants
         * keeps each value but can turn index lookups into scans.
         */
        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Maps an integer back to its constant. When the constant at position n carries value n,
         * it is returned by index; otherwise every constant is scanned in declaration order. A
         * value that no constant carries throws IllegalArgumentException and never yields null.
         */
        public static EchoCancellationType swigToEnum(int swigValue) {
            // getEnumConstants returns the constants in declaration order, so a position in this
            // array equals the constant's ordinal.
            EchoCancellationType[] swigValues = EchoCancellationType.class.getEnumConstants();
            // Both bounds are checked before indexing, so negative or too-large input falls
            // through to the scan instead of raising ArrayIndexOutOfBoundsException. Values 0 to 4
            // match their positions here, so every valid lookup returns at this step.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            // Only reached when the value does not match its position; with this enum's numbering
            // that means the value is invalid and the loop finds nothing.
            for (EchoCancellationType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            // Thrown for any value outside 0 to 4, so callers converting untrusted integers must
            // handle it.
            throw new IllegalArgumentException("No enum " + EchoCancellationType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private EchoCancellationType() {
            // Used by a constant declared without a value. It takes the current counter and
            // advances it, so the constant gets one more than the constant before it, or 0 if it
            // is first.
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private EchoCancellationType(int swigValue) {
            this.swigValue = swigValue;
            // Keeps the counter one past this explicit value, so a later constant without a value
            // continues the sequence from here.
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private EchoCancellationType(EchoCancellationType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        /**
         * Java does not let an enum constructor read or write the enum's own static fields, so the
         * running counter lives in a nested class instead. That class's static field is allowed,
         * and it is initialised on first use, before the first constant is built.
         */
        private static class SwigNext {
            private static int            next = 0;
        }
    }

    public enum EchoCancellationAggressiveness {
        DEFAULT(0),
        CONSERVATIVE(1),
        MODERATE(2),
        AGGRESSIVE(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static EchoCancellationAggressiveness swigToEnum(int swigValue) {
            EchoCancellationAggressiveness[] swigValues = EchoCancellationAggressiveness.class.getEnumConstants();
            // Values 0 to 3 line up with positions and return by index; any other value falls
            // through the scan and throws.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (EchoCancellationAggressiveness swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException(
                    "No enum " + EchoCancellationAggressiveness.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private EchoCancellationAggressiveness() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private EchoCancellationAggressiveness(int swigValue) {
            this.swigValue = swigValue;
            // Same counter rule as the other enums: a later constant without a value would take
            // one more than this value.
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private EchoCancellationAggressiveness(EchoCancellationAggressiveness swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum DtmfType {
        /**
         * Transmits DTMF digits as In-band DTMF in the RTP payload.
         */
        INBAND(0),

        /**
         * Transmits DTMF digits as RFC2833 compliant telephony events in RTP payload.
         */
        RFC2833(1),

        /**
         * Transmits DTMF with SIP INFO messages.
         */
        SIP_INFO(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static DtmfType swigToEnum(int swigValue) {
            DtmfType[] swigValues = DtmfType.class.getEnumConstants();
            // Values 0 to 2 line up with positions; anything else ends in
            // IllegalArgumentException.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (DtmfType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + DtmfType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private DtmfType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private DtmfType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private DtmfType(DtmfType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum StunType {
        /**
         * Do not use STUN
         */
        DISABLED(0),
        /**
         * STUN version of RFC3489
         */
        RFC3489(1),

        /**
         * STUN version of RFC 5389
         */
        RFC5389(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static StunType swigToEnum(int swigValue) {
            StunType[] swigValues = StunType.class.getEnumConstants();
            // Values 0 to 2 line up with positions; anything else ends in
            // IllegalArgumentException.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (StunType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + StunType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private StunType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private StunType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private StunType(StunType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum SrtpType {
        /**
         * Do not use SRTP
         */
        DISABLED(0),
        /**
         * SRTP is used when available, dropping to unencrypted RTP otherwise.
         */
        VOLUNTARY(1),
        /**
         * Do only use SRTP
         */
        MANDATORY(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static SrtpType swigToEnum(int swigValue) {
            SrtpType[] swigValues = SrtpType.class.getEnumConstants();
            // Values 0 to 2 line up with positions; anything else ends in
            // IllegalArgumentException.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (SrtpType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + SrtpType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private SrtpType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private SrtpType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private SrtpType(SrtpType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum HandoverType {
        /**
         * disable handover
         */
        DISABLED(0),

        /**
         * enable handover to a different IP address
         */
        ON_IP_ADDRESS_CHANGE(1),

        /**
         * enable handover on transport disconnect
         */
        ON_TRANSPORT_DISCONNECT(2),

        /**
         * enable handover to a different IP address or on transport disconnect
         */
        ON_BOTH(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static HandoverType swigToEnum(int swigValue) {
            HandoverType[] swigValues = HandoverType.class.getEnumConstants();
            // Values 0 to 3 line up with positions. ON_BOTH is its own value 3 and is not built
            // from the other constants, so it cannot be combined or split bitwise.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (HandoverType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + HandoverType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private HandoverType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private HandoverType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private HandoverType(HandoverType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum HandoverMethod {
        /**
         * Handover using built-in mechanisms
         */
        BUILT_IN(0),

        /**
         * Handover using a custom mechanism
         */
        CUSTOM(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static HandoverMethod swigToEnum(int swigValue) {
            HandoverMethod[] swigValues = HandoverMethod.class.getEnumConstants();
            // Only 0 and 1 are valid; both return by index.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (HandoverMethod swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + HandoverMethod.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private HandoverMethod() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private HandoverMethod(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private HandoverMethod(HandoverMethod swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum NatDetectionType {
        /**
         * disable NAT detection
         */
        DISABLED(0),

        /**
         * Detect using RFC3489-style technique
         */
        RFC3489(1),

        /**
         * Use a custom mechanism for NAT detection
         */
        CUSTOM(2),

        /**
         * Assume a Symmetric NAT
         */
        ASSUME_SYMMETRIC(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static NatDetectionType swigToEnum(int swigValue) {
            NatDetectionType[] swigValues = NatDetectionType.class.getEnumConstants();
            // Values 0 to 3 line up with positions; anything else ends in
            // IllegalArgumentException.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (NatDetectionType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + NatDetectionType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private NatDetectionType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private NatDetectionType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private NatDetectionType(NatDetectionType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum SipEnginePluginType {
        /**
         * PJSIPs SIP engine
         */
        PJSIP(0),

        /**
         * A mock plugin, only for test purposes.
         */
        MOCK(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static SipEnginePluginType swigToEnum(int swigValue) {
            SipEnginePluginType[] swigValues = SipEnginePluginType.class.getEnumConstants();
            // Only 0 and 1 are valid; both return by index.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (SipEnginePluginType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + SipEnginePluginType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private SipEnginePluginType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private SipEnginePluginType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private SipEnginePluginType(SipEnginePluginType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum BusyToneStyle {
        ON_ERROR(0),

        NEVER(1),

        ALWAYS(2),

        ON_REMOTE_DISCONNECT_OR_ERROR(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static BusyToneStyle swigToEnum(int swigValue) {
            BusyToneStyle[] swigValues = BusyToneStyle.class.getEnumConstants();
            // Values 0 to 3 line up with positions. NEVER is 1 and not 0, so a zero default maps
            // to ON_ERROR.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (BusyToneStyle swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + BusyToneStyle.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private BusyToneStyle() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private BusyToneStyle(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private BusyToneStyle(BusyToneStyle swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum ParkManagerPluginType {
        /**
         * This is the only negative value in the file. Every constant after it sits one position
         * past its value; for example, ASTERISK has value 0 at position 1.
         */
        NONE(-1),

        ASTERISK(0),

        ISLENET(1),

        BRASTEL_BASIX(2),

        MOCK(3),

        ICOM_SR60VN(4),

        ICOM_SR7100VN(5),

        INNOVERA(6),

        SAXA(7),

        C1000_LINEINFO(8),

        C1000_DIALOG(9);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * The NONE(-1) constant means the index check below never matches in this enum. For 0,
         * position 0 holds NONE, whose value is -1, and for -1 the lower bound fails. Every
         * lookup, valid or not, goes through the scan, and values above 9 or below -1 throw.
         */
        public static ParkManagerPluginType swigToEnum(int swigValue) {
            ParkManagerPluginType[] swigValues = ParkManagerPluginType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (ParkManagerPluginType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + ParkManagerPluginType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private ParkManagerPluginType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private ParkManagerPluginType(int swigValue) {
            this.swigValue = swigValue;
            // Once NONE(-1) is built the counter is 0. Each later explicit value resets it, so it
            // ends at 10 after C1000_DIALOG.
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private ParkManagerPluginType(ParkManagerPluginType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum ZrtpPluginType {
        NONE(0),

        ETHON(1),

        ZRTPCPP(2),

        MOCK(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static ZrtpPluginType swigToEnum(int swigValue) {
            ZrtpPluginType[] swigValues = ZrtpPluginType.class.getEnumConstants();
            // Values 0 to 3 line up with positions. NONE is 0 here, unlike ParkManagerPluginType,
            // where NONE is -1.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (ZrtpPluginType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + ZrtpPluginType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private ZrtpPluginType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private ZrtpPluginType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private ZrtpPluginType(ZrtpPluginType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Numbering starts at 1 here, so 0 is not a valid value and swigToEnum(0) throws.
     */
    public enum SipMethod {
        /**
         * Use INVITE Method.
         */
        INVITE(1),
        
        /**
         * Use UPDATE Method.
         */
        UPDATE(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Each position is one behind its value (INVITE is value 1 at position 0), so the index
         * check always fails and lookup always scans. Only 1 and 2 are accepted.
         */
        public static SipMethod swigToEnum(int swigValue) {
            SipMethod[] swigValues = SipMethod.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (SipMethod swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + SipMethod.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private SipMethod() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private SipMethod(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private SipMethod(SipMethod swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum RecorderType {
        PCM_WAVE(0),
        OGG_VORBIS(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static RecorderType swigToEnum(int swigValue) {
            RecorderType[] swigValues = RecorderType.class.getEnumConstants();
            // Only 0 and 1 are valid; both return by index.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (RecorderType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + RecorderType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private RecorderType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private RecorderType(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private RecorderType(RecorderType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum RecordDuringHoldBehavior {
         PAUSE_RECORDING(0),
         CONTINUE_SILENT_RECORDING(1),
         CONTINUE_NORMAL_RECORDING(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static RecordDuringHoldBehavior swigToEnum(int swigValue) {
            RecordDuringHoldBehavior[] swigValues = RecordDuringHoldBehavior.class.getEnumConstants();
            // Values 0 to 2 line up with positions; anything else ends in
            // IllegalArgumentException.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (RecordDuringHoldBehavior swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + RecordDuringHoldBehavior.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private RecordDuringHoldBehavior() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private RecordDuringHoldBehavior(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private RecordDuringHoldBehavior(RecordDuringHoldBehavior swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum PortGenerationAlgorithm {
        RANGE_BASED(0),
        RANDOM(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static PortGenerationAlgorithm swigToEnum(int swigValue) {
            PortGenerationAlgorithm[] swigValues = PortGenerationAlgorithm.class.getEnumConstants();
            // Only 0 and 1 are valid; both return by index.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (PortGenerationAlgorithm swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + PortGenerationAlgorithm.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private PortGenerationAlgorithm() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private PortGenerationAlgorithm(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private PortGenerationAlgorithm(PortGenerationAlgorithm swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum ConnectNullPortTiming {
        ON_RECEIVE_INCOMING_CALL(0),

        ON_ACCEPT_INCOMING_CALL(1),

        NEVER(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static ConnectNullPortTiming swigToEnum(int swigValue) {
            ConnectNullPortTiming[] swigValues = ConnectNullPortTiming.class.getEnumConstants();
            // Values 0 to 2 line up with positions. NEVER is 2, so a zero default maps to
            // ON_RECEIVE_INCOMING_CALL.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (ConnectNullPortTiming swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + ConnectNullPortTiming.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private ConnectNullPortTiming() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private ConnectNullPortTiming(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private ConnectNullPortTiming(ConnectNullPortTiming swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum InternetProtocol {
        IPV4_ONLY(0),
        IPV6_ONLY(1),
        // takes the value following the previous constant
        IPV4_IPV6;

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Values 0 to 2 line up with positions, including the implicitly numbered IPV4_IPV6, so
         * valid lookups return by index.
         */
        public static InternetProtocol swigToEnum(int swigValue) {
            InternetProtocol[] swigValues = InternetProtocol.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (InternetProtocol swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + InternetProtocol.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private InternetProtocol() {
            // IPV4_IPV6 is built by this constructor. IPV6_ONLY(1) left the counter at 2, so
            // IPV4_IPV6 gets the value 2. Inserting or renumbering a constant before it changes
            // that value.
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private InternetProtocol(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private InternetProtocol(InternetProtocol swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum JitterBufferDiscardAlgorithm {
        NONE(0),
        STATIC(1),
        PROGRESSIVE(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        public static JitterBufferDiscardAlgorithm swigToEnum(int swigValue) {
            JitterBufferDiscardAlgorithm[] swigValues = JitterBufferDiscardAlgorithm.class.getEnumConstants();
            // Values 0 to 2 line up with positions; anything else ends in
            // IllegalArgumentException.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (JitterBufferDiscardAlgorithm swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException(
                    "No enum " + JitterBufferDiscardAlgorithm.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private JitterBufferDiscardAlgorithm() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private JitterBufferDiscardAlgorithm(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private JitterBufferDiscardAlgorithm(JitterBufferDiscardAlgorithm swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        /**
         * A separate counter per enum, so numbering in one enum never affects another.
         */
        private static class SwigNext {
            private static int next = 0;
        }
    }
}
