/*
 * Immutable snapshot of one RTP stream's statistics: the package-private constructor stores
 * twenty-six values in final fields, getters return them unchanged, and equals, hashCode and
 * toString are each built from every field in declaration order. The class is abstract and
 * package-private, so instances come only from a concrete subclass in this package. The values
 * fall into eleven int counters and rates, four float percentages, five loss-period and five
 * jitter statistics held as long, and one Date. Only the Date is checked for null; every number is
 * stored as given, with no range or consistency check between counts and percentages.
 */
package com.allaza.sipmanager.datatypes;

import java.util.Date;

abstract class $AutoValue_RtpStreamInfoData extends RtpStreamInfoData {

  /**
   * The int fields from here to packetsReorderedCount are compared with == and hashed directly as
   * their int value.
   */
  private final int payloadType;

  private final int ptime;

  private final int totalPacketCount;

  private final int totalBytesCount;

  private final int totalBytesCountWithIpHeader;

  private final int averageBps;

  private final int averageIbps;

  private final int packetsLostCount;

  private final int packetsDiscardedCount;

  private final int packetsDuplicateCount;

  private final int packetsReorderedCount;

  /**
   * The four float percentages are compared and hashed by their bit patterns rather than by
   * numeric value.
   */
  private final float packetsLostPercent;

  private final float packetsDiscardedPercent;

  private final float packetsDuplicatePercent;

  private final float packetsReorderedPercent;

  /**
   * Loss-period statistics are kept as long in min, max, average, last and standard-deviation
   * form; their units are not fixed by this class.
   */
  private final long lossPeriodMin;

  private final long lossPeriodMax;

  private final long lossPeriodAverage;

  private final long lossPeriodLast;

  private final long lossPeriodStandardDeviation;

  /**
   * Jitter statistics use the same five-value long layout as the loss-period group and are hashed
   * the same way.
   */
  private final long jitterMin;

  private final long jitterMax;

  private final long jitterAverage;

  private final long jitterLast;

  private final long jitterStandardDeviation;

  /**
   * The Date is stored and returned as the same object, so changing it after construction changes
   * the results of equals, hashCode and toString for this instance.
   */
  private final Date lastUpdate;

  $AutoValue_RtpStreamInfoData(
      int payloadType,
      int ptime,
      int totalPacketCount,
      int totalBytesCount,
      int totalBytesCountWithIpHeader,
      int averageBps,
      int averageIbps,
      int packetsLostCount,
      int packetsDiscardedCount,
      int packetsDuplicateCount,
      int packetsReorderedCount,
      float packetsLostPercent,
      float packetsDiscardedPercent,
      float packetsDuplicatePercent,
      float packetsReorderedPercent,
      long lossPeriodMin,
      long lossPeriodMax,
      long lossPeriodAverage,
      long lossPeriodLast,
      long lossPeriodStandardDeviation,
      long jitterMin,
      long jitterMax,
      long jitterAverage,
      long jitterLast,
      long jitterStandardDeviation,
      Date lastUpdate) {
    this.payloadType = payloadType;
    this.ptime = ptime;
    this.totalPacketCount = totalPacketCount;
    this.totalBytesCount = totalBytesCount;
    this.totalBytesCountWithIpHeader = totalBytesCountWithIpHeader;
    this.averageBps = averageBps;
    this.averageIbps = averageIbps;
    this.packetsLostCount = packetsLostCount;
    this.packetsDiscardedCount = packetsDiscardedCount;
    this.packetsDuplicateCount = packetsDuplicateCount;
    this.packetsReorderedCount = packetsReorderedCount;
    // NaN and negative zero are stored unchanged, which matters because equals and hashCode treat
    // their bit patterns as distinct values.
    this.packetsLostPercent = packetsLostPercent;
    this.packetsDiscardedPercent = packetsDiscardedPercent;
    this.packetsDuplicatePercent = packetsDuplicatePercent;
    this.packetsReorderedPercent = packetsReorderedPercent;
    this.lossPeriodMin = lossPeriodMin;
    this.lossPeriodMax = lossPeriodMax;
    this.lossPeriodAverage = lossPeriodAverage;
    this.lossPeriodLast = lossPeriodLast;
    this.lossPeriodStandardDeviation = lossPeriodStandardDeviation;
    this.jitterMin = jitterMin;
    this.jitterMax = jitterMax;
    this.jitterAverage = jitterAverage;
    this.jitterLast = jitterLast;
    this.jitterStandardDeviation = jitterStandardDeviation;
    // Null is rejected here so equals and hashCode can call lastUpdate.equals and
    // lastUpdate.hashCode without a guard; it is the last parameter, so every other field has
    // already been assigned when this throws.
    if (lastUpdate == null) {
      throw new NullPointerException("Null lastUpdate");
    }
    this.lastUpdate = lastUpdate;
  }

  @Override
  public int getPayloadType() {
    return payloadType;
  }

  @Override
  public int getPtime() {
    return ptime;
  }

  @Override
  public int getTotalPacketCount() {
    return totalPacketCount;
  }

  @Override
  public int getTotalBytesCount() {
    return totalBytesCount;
  }

  @Override
  public int getTotalBytesCountWithIpHeader() {
    return totalBytesCountWithIpHeader;
  }

  @Override
  public int getAverageBps() {
    return averageBps;
  }

  @Override
  public int getAverageIbps() {
    return averageIbps;
  }

  @Override
  public int getPacketsLostCount() {
    return packetsLostCount;
  }

  @Override
  public int getPacketsDiscardedCount() {
    return packetsDiscardedCount;
  }

  @Override
  public int getPacketsDuplicateCount() {
    return packetsDuplicateCount;
  }

  @Override
  public int getPacketsReorderedCount() {
    return packetsReorderedCount;
  }

  @Override
  public float getPacketsLostPercent() {
    return packetsLostPercent;
  }

  @Override
  public float getPacketsDiscardedPercent() {
    return packetsDiscardedPercent;
  }

  @Override
  public float getPacketsDuplicatePercent() {
    return packetsDuplicatePercent;
  }

  @Override
  public float getPacketsReorderedPercent() {
    return packetsReorderedPercent;
  }

  @Override
  public long getLossPeriodMin() {
    return lossPeriodMin;
  }

  @Override
  public long getLossPeriodMax() {
    return lossPeriodMax;
  }

  @Override
  public long getLossPeriodAverage() {
    return lossPeriodAverage;
  }

  @Override
  public long getLossPeriodLast() {
    return lossPeriodLast;
  }

  @Override
  public long getLossPeriodStandardDeviation() {
    return lossPeriodStandardDeviation;
  }

  @Override
  public long getJitterMin() {
    return jitterMin;
  }

  @Override
  public long getJitterMax() {
    return jitterMax;
  }

  @Override
  public long getJitterAverage() {
    return jitterAverage;
  }

  @Override
  public long getJitterLast() {
    return jitterLast;
  }

  @Override
  public long getJitterStandardDeviation() {
    return jitterStandardDeviation;
  }

  @Override
  public Date getLastUpdate() {
    return lastUpdate;
  }

  @Override
  public String toString() {
    // Percentages print through float string conversion, so 12.5f appears as 12.5, and lastUpdate
    // prints through Date.toString.
    return "RtpStreamInfoData{"
         + "payloadType=" + payloadType + ", "
         + "ptime=" + ptime + ", "
         + "totalPacketCount=" + totalPacketCount + ", "
         + "totalBytesCount=" + totalBytesCount + ", "
         + "totalBytesCountWithIpHeader=" + totalBytesCountWithIpHeader + ", "
         + "averageBps=" + averageBps + ", "
         + "averageIbps=" + averageIbps + ", "
         + "packetsLostCount=" + packetsLostCount + ", "
         + "packetsDiscardedCount=" + packetsDiscardedCount + ", "
         + "packetsDuplicateCount=" + packetsDuplicateCount + ", "
         + "packetsReorderedCount=" + packetsReorderedCount + ", "
         + "packetsLostPercent=" + packetsLostPercent + ", "
         + "packetsDiscardedPercent=" + packetsDiscardedPercent + ", "
         + "packetsDuplicatePercent=" + packetsDuplicatePercent + ", "
         + "packetsReorderedPercent=" + packetsReorderedPercent + ", "
         + "lossPeriodMin=" + lossPeriodMin + ", "
         + "lossPeriodMax=" + lossPeriodMax + ", "
         + "lossPeriodAverage=" + lossPeriodAverage + ", "
         + "lossPeriodLast=" + lossPeriodLast + ", "
         + "lossPeriodStandardDeviation=" + lossPeriodStandardDeviation + ", "
         + "jitterMin=" + jitterMin + ", "
         + "jitterMax=" + jitterMax + ", "
         + "jitterAverage=" + jitterAverage + ", "
         + "jitterLast=" + jitterLast + ", "
         + "jitterStandardDeviation=" + jitterStandardDeviation + ", "
         + "lastUpdate=" + lastUpdate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The instanceof test returns false for null or unrelated types and accepts any
    // RtpStreamInfoData implementation, since the other side is read through its getters.
    if (o instanceof RtpStreamInfoData) {
      RtpStreamInfoData that = (RtpStreamInfoData) o;
      // The chain stops at the first mismatch, so a differing payloadType returns false without
      // touching the floats or the Date.
      return (this.payloadType == that.getPayloadType())
           && (this.ptime == that.getPtime())
           && (this.totalPacketCount == that.getTotalPacketCount())
           && (this.totalBytesCount == that.getTotalBytesCount())
           && (this.totalBytesCountWithIpHeader == that.getTotalBytesCountWithIpHeader())
           && (this.averageBps == that.getAverageBps())
           && (this.averageIbps == that.getAverageIbps())
           && (this.packetsLostCount == that.getPacketsLostCount())
           && (this.packetsDiscardedCount == that.getPacketsDiscardedCount())
           && (this.packetsDuplicateCount == that.getPacketsDuplicateCount())
           && (this.packetsReorderedCount == that.getPacketsReorderedCount())
           && (Float.floatToIntBits(this.packetsLostPercent)
              == Float.floatToIntBits(that.getPacketsLostPercent()))
           && (Float.floatToIntBits(this.packetsDiscardedPercent)
              == Float.floatToIntBits(that.getPacketsDiscardedPercent()))
           && (Float.floatToIntBits(this.packetsDuplicatePercent)
              == Float.floatToIntBits(that.getPacketsDuplicatePercent()))
           && (Float.floatToIntBits(this.packetsReorderedPercent)
              == Float.floatToIntBits(that.getPacketsReorderedPercent()))
           && (this.lossPeriodMin == that.getLossPeriodMin())
           && (this.lossPeriodMax == that.getLossPeriodMax())
           && (this.lossPeriodAverage == that.getLossPeriodAverage())
           && (this.lossPeriodLast == that.getLossPeriodLast())
           && (this.lossPeriodStandardDeviation == that.getLossPeriodStandardDeviation())
           && (this.jitterMin == that.getJitterMin())
           && (this.jitterMax == that.getJitterMax())
           && (this.jitterAverage == that.getJitterAverage())
           && (this.jitterLast == that.getJitterLast())
           && (this.jitterStandardDeviation == that.getJitterStandardDeviation())
           && (this.lastUpdate.equals(that.getLastUpdate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Twenty-six rounds each multiply h by 1000003 and XOR in one field's hash, letting int
    // overflow wrap; for payloadType 0 the first round leaves h at 1000003, since XOR with 0
    // changes nothing.
    int h = 1;
    h *= 1000003;
    // An int field contributes its own value, so a negative counter such as -1 XORs in all 32 bits
    // set.
    h ^= this.payloadType;
    h *= 1000003;
    h ^= this.ptime;
    h *= 1000003;
    h ^= this.totalPacketCount;
    h *= 1000003;
    h ^= this.totalBytesCount;
    h *= 1000003;
    h ^= this.totalBytesCountWithIpHeader;
    h *= 1000003;
    h ^= this.averageBps;
    h *= 1000003;
    h ^= this.averageIbps;
    h *= 1000003;
    h ^= this.packetsLostCount;
    h *= 1000003;
    h ^= this.packetsDiscardedCount;
    h *= 1000003;
    h ^= this.packetsDuplicateCount;
    h *= 1000003;
    h ^= this.packetsReorderedCount;
    h *= 1000003;
    // floatToIntBits turns 0.0f into 0 and -0.0f into 0x80000000, so the two zeros hash
    // differently, matching equals.
    h ^= Float.floatToIntBits(this.packetsLostPercent);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.packetsDiscardedPercent);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.packetsDuplicatePercent);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.packetsReorderedPercent);
    h *= 1000003;
    // The long is folded as (v >>> 32) ^ v and the compound ^= keeps the low 32 bits; for
    // 0x200000005 that is 2 ^ 0x200000005 = 0x200000007, contributing 7.
    h ^= (this.lossPeriodMin >>> 32) ^ this.lossPeriodMin;
    h *= 1000003;
    h ^= (this.lossPeriodMax >>> 32) ^ this.lossPeriodMax;
    h *= 1000003;
    h ^= (this.lossPeriodAverage >>> 32) ^ this.lossPeriodAverage;
    h *= 1000003;
    h ^= (this.lossPeriodLast >>> 32) ^ this.lossPeriodLast;
    h *= 1000003;
    h ^= (this.lossPeriodStandardDeviation >>> 32) ^ this.lossPeriodStandardDeviation;
    h *= 1000003;
    h ^= (this.jitterMin >>> 32) ^ this.jitterMin;
    h *= 1000003;
    h ^= (this.jitterMax >>> 32) ^ this.jitterMax;
    h *= 1000003;
    h ^= (this.jitterAverage >>> 32) ^ this.jitterAverage;
    h *= 1000003;
    h ^= (this.jitterLast >>> 32) ^ this.jitterLast;
    h *= 1000003;
    h ^= (this.jitterStandardDeviation >>> 32) ^ this.jitterStandardDeviation;
    h *= 1000003;
    // Date.hashCode is derived from the stored milliseconds, so equal Dates hash equally and the
    // last round stays consistent with equals.
    h ^= this.lastUpdate.hashCode();
    return h;
  }

}
