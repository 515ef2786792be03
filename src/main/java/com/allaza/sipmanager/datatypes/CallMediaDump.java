/*
 * Declares a read-only view of one call's media statistics: call id, SRTP state, remote address,
 * direction, codec and crypto suite, round-trip times, receive and transmit stream info, plus the
 * native interface pointer.
 */
package com.allaza.sipmanager.datatypes;

public interface CallMediaDump {
  public long CallMediaDump_GetInterfaceCPtr();
  public int getCallId();
  public boolean isSrtpActive();
  public String getRemoteAddress();
  public String getDirection();
  public String getCodecInfo();
  public String getCryptoSuite();
  public long getRoundTripTimeMin();
  public long getRoundTripTimeMax();
  public long getRoundTripTimeAverage();
  public long getRoundTripTimeLast();
  public long getRoundTripTimeStandardDeviation();
  public RtpStreamInfo getRxStreamInfo();
  public RtpStreamInfo getTxStreamInfo();
}
