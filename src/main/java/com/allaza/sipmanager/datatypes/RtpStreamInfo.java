/*
 * Declares the read-only statistics of one RTP stream so that a native-backed object and a plain
 * Java copy can be used alike. These cover payload type, packet time, packet and byte totals,
 * loss, discard, duplicate and reorder counts and percentages, loss-period and jitter figures, and
 * the time of the last update.
 */
package com.allaza.sipmanager.datatypes;

import java.util.Date;

public interface RtpStreamInfo {
  /**
   * Native address behind the implementation; RtpStreamInfoData returns 0.
   */
  public long RtpStreamInfo_GetInterfaceCPtr();
  public int getPayloadType();
  public int getPtime();
  public int getTotalPacketCount();
  public int getTotalBytesCount();
  public int getTotalBytesCountWithIpHeader();
  public int getAverageBps();
  public int getAverageIbps();
  public int getPacketsLostCount();
  public int getPacketsDiscardedCount();
  public int getPacketsDuplicateCount();
  public int getPacketsReorderedCount();
  public float getPacketsLostPercent();
  public float getPacketsDiscardedPercent();
  public float getPacketsDuplicatePercent();
  public float getPacketsReorderedPercent();
  public long getLossPeriodMin();
  public long getLossPeriodMax();
  public long getLossPeriodAverage();
  public long getLossPeriodLast();
  public long getLossPeriodStandardDeviation();
  public long getJitterMin();
  public long getJitterMax();
  public long getJitterAverage();
  public long getJitterLast();
  public long getJitterStandardDeviation();
  public Date getLastUpdate();
}
