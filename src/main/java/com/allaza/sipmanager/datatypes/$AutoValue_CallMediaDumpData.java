/*
 * Immutable holder for one call's media statistics: the package-private constructor stores
 * thirteen values in final fields, getters return them unchanged, and equals, hashCode and
 * toString are all built from the same thirteen values in declaration order. The class is abstract
 * and package-private, so instances come only from a concrete subclass in this package. Four
 * strings and both RtpStreamInfoData parts are rejected when null, and that guarantee is what lets
 * equals and hashCode call methods on them without guards. Equality is checked through the
 * CallMediaDumpData getters, so any CallMediaDumpData with the same values counts as equal.
 */
package com.allaza.sipmanager.datatypes;

abstract class $AutoValue_CallMediaDumpData extends CallMediaDumpData {

  private final int callId;

  private final boolean srtpActive;

  private final String remoteAddress;

  private final String direction;

  private final String codecInfo;

  private final String cryptoSuite;

  private final long roundTripTimeMin;

  private final long roundTripTimeMax;

  private final long roundTripTimeAverage;

  private final long roundTripTimeLast;

  private final long roundTripTimeStandardDeviation;

  private final RtpStreamInfoData rxStreamInfo;

  private final RtpStreamInfoData txStreamInfo;

  $AutoValue_CallMediaDumpData(
      int callId,
      boolean srtpActive,
      String remoteAddress,
      String direction,
      String codecInfo,
      String cryptoSuite,
      long roundTripTimeMin,
      long roundTripTimeMax,
      long roundTripTimeAverage,
      long roundTripTimeLast,
      long roundTripTimeStandardDeviation,
      RtpStreamInfoData rxStreamInfo,
      RtpStreamInfoData txStreamInfo) {
    this.callId = callId;
    this.srtpActive = srtpActive;
    // The checks run in parameter order and throw before later fields are set, so only the first
    // null is reported; with direction and codecInfo both null the message is "Null direction".
    if (remoteAddress == null) {
      throw new NullPointerException("Null remoteAddress");
    }
    this.remoteAddress = remoteAddress;
    if (direction == null) {
      throw new NullPointerException("Null direction");
    }
    this.direction = direction;
    if (codecInfo == null) {
      throw new NullPointerException("Null codecInfo");
    }
    this.codecInfo = codecInfo;
    if (cryptoSuite == null) {
      throw new NullPointerException("Null cryptoSuite");
    }
    this.cryptoSuite = cryptoSuite;
    // Primitive statistics are stored with no range check, so negative or zero values pass through
    // as given.
    this.roundTripTimeMin = roundTripTimeMin;
    this.roundTripTimeMax = roundTripTimeMax;
    this.roundTripTimeAverage = roundTripTimeAverage;
    this.roundTripTimeLast = roundTripTimeLast;
    this.roundTripTimeStandardDeviation = roundTripTimeStandardDeviation;
    if (rxStreamInfo == null) {
      throw new NullPointerException("Null rxStreamInfo");
    }
    this.rxStreamInfo = rxStreamInfo;
    if (txStreamInfo == null) {
      throw new NullPointerException("Null txStreamInfo");
    }
    this.txStreamInfo = txStreamInfo;
  }

  @Override
  public int getCallId() {
    return callId;
  }

  @Override
  public boolean isSrtpActive() {
    return srtpActive;
  }

  @Override
  public String getRemoteAddress() {
    return remoteAddress;
  }

  @Override
  public String getDirection() {
    return direction;
  }

  @Override
  public String getCodecInfo() {
    return codecInfo;
  }

  @Override
  public String getCryptoSuite() {
    return cryptoSuite;
  }

  @Override
  public long getRoundTripTimeMin() {
    return roundTripTimeMin;
  }

  @Override
  public long getRoundTripTimeMax() {
    return roundTripTimeMax;
  }

  @Override
  public long getRoundTripTimeAverage() {
    return roundTripTimeAverage;
  }

  @Override
  public long getRoundTripTimeLast() {
    return roundTripTimeLast;
  }

  @Override
  public long getRoundTripTimeStandardDeviation() {
    return roundTripTimeStandardDeviation;
  }

  @Override
  public RtpStreamInfoData getRxStreamInfo() {
    return rxStreamInfo;
  }

  @Override
  public RtpStreamInfoData getTxStreamInfo() {
    return txStreamInfo;
  }

  /**
   * Fields appear in declaration order; the two nested stream objects are printed with their own
   * toString, so this string grows with theirs.
   */
  @Override
  public String toString() {
    return "CallMediaDumpData{"
         + "callId=" + callId + ", "
         + "srtpActive=" + srtpActive + ", "
         + "remoteAddress=" + remoteAddress + ", "
         + "direction=" + direction + ", "
         + "codecInfo=" + codecInfo + ", "
         + "cryptoSuite=" + cryptoSuite + ", "
         + "roundTripTimeMin=" + roundTripTimeMin + ", "
         + "roundTripTimeMax=" + roundTripTimeMax + ", "
         + "roundTripTimeAverage=" + roundTripTimeAverage + ", "
         + "roundTripTimeLast=" + roundTripTimeLast + ", "
         + "roundTripTimeStandardDeviation=" + roundTripTimeStandardDeviation + ", "
         + "rxStreamInfo=" + rxStreamInfo + ", "
         + "txStreamInfo=" + txStreamInfo
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The instanceof test rejects null and unrelated types with false, and it accepts any
    // CallMediaDumpData implementation, not only this class.
    if (o instanceof CallMediaDumpData) {
      CallMediaDumpData that = (CallMediaDumpData) o;
      // Primitives compare with ==, the strings and stream infos with equals, and the && chain
      // stops at the first mismatch, so an early difference in callId skips the nested
      // comparisons.
      return (this.callId == that.getCallId())
           && (this.srtpActive == that.isSrtpActive())
           && (this.remoteAddress.equals(that.getRemoteAddress()))
           && (this.direction.equals(that.getDirection()))
           && (this.codecInfo.equals(that.getCodecInfo()))
           && (this.cryptoSuite.equals(that.getCryptoSuite()))
           && (this.roundTripTimeMin == that.getRoundTripTimeMin())
           && (this.roundTripTimeMax == that.getRoundTripTimeMax())
           && (this.roundTripTimeAverage == that.getRoundTripTimeAverage())
           && (this.roundTripTimeLast == that.getRoundTripTimeLast())
           && (this.roundTripTimeStandardDeviation == that.getRoundTripTimeStandardDeviation())
           && (this.rxStreamInfo.equals(that.getRxStreamInfo()))
           && (this.txStreamInfo.equals(that.getTxStreamInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing the field's hash, with int
    // overflow wrapping silently; for callId 5 the first round gives 1 * 1000003 = 1000003, then
    // 1000003 ^ 5 = 1000006.
    int h = 1;
    h *= 1000003;
    h ^= this.callId;
    h *= 1000003;
    // A boolean contributes 1231 for true and 1237 for false, the same values Boolean.hashCode
    // uses.
    h ^= this.srtpActive ? 1231 : 1237;
    h *= 1000003;
    h ^= this.remoteAddress.hashCode();
    h *= 1000003;
    h ^= this.direction.hashCode();
    h *= 1000003;
    h ^= this.codecInfo.hashCode();
    h *= 1000003;
    h ^= this.cryptoSuite.hashCode();
    h *= 1000003;
    // The long is folded by XOR-ing its high 32 bits into its low 32, and the compound ^= keeps
    // only the low 32 bits of the result; for 0x100000002 this gives 1 ^ 0x100000002 =
    // 0x100000003, which contributes 3.
    h ^= (this.roundTripTimeMin >>> 32) ^ this.roundTripTimeMin;
    h *= 1000003;
    h ^= (this.roundTripTimeMax >>> 32) ^ this.roundTripTimeMax;
    h *= 1000003;
    h ^= (this.roundTripTimeAverage >>> 32) ^ this.roundTripTimeAverage;
    h *= 1000003;
    h ^= (this.roundTripTimeLast >>> 32) ^ this.roundTripTimeLast;
    h *= 1000003;
    h ^= (this.roundTripTimeStandardDeviation >>> 32) ^ this.roundTripTimeStandardDeviation;
    h *= 1000003;
    // The nested stream hashes are included, so equal CallMediaDumpData objects hash equally only
    // because RtpStreamInfoData.hashCode agrees with its equals.
    h ^= this.rxStreamInfo.hashCode();
    h *= 1000003;
    h ^= this.txStreamInfo.hashCode();
    return h;
  }

}
