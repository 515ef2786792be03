/*
 * Holds an immutable, parcelable copy of a CallMediaDump, so its figures can be kept or passed
 * through an Android Parcel without the source object. create(CallMediaDump) reads every getter
 * once and passes the values to the AutoValue implementation, turning both stream infos into
 * RtpStreamInfoData through RtpStreamInfoData.create. create(Parcel) rebuilds a copy through the
 * implementation's CREATOR.
 */
package com.allaza.sipmanager.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class CallMediaDumpData implements CallMediaDump, Parcelable {
  /**
   * Narrows the return type from RtpStreamInfo to RtpStreamInfoData, the type that create stores.
   */
  public abstract RtpStreamInfoData getRxStreamInfo();

  public abstract RtpStreamInfoData getTxStreamInfo();

  /**
   * No native object backs this copy, so the interface pointer is always 0.
   */
  public long CallMediaDump_GetInterfaceCPtr() {
    return 0; // SWiG feature
  }

  /**
   * The arguments are positional, so their order must match the implementation's constructor
   * parameters; a null callMediaDump throws NullPointerException on the first getter.
   */
  public static CallMediaDumpData create(CallMediaDump callMediaDump) {
    return new AutoValue_CallMediaDumpData(
        callMediaDump.getCallId(),
        callMediaDump.isSrtpActive(),
        callMediaDump.getRemoteAddress(),
        callMediaDump.getDirection(),
        callMediaDump.getCodecInfo(),
        callMediaDump.getCryptoSuite(),
        callMediaDump.getRoundTripTimeMin(),
        callMediaDump.getRoundTripTimeMax(),
        callMediaDump.getRoundTripTimeAverage(),
        callMediaDump.getRoundTripTimeLast(),
        callMediaDump.getRoundTripTimeStandardDeviation(),
        RtpStreamInfoData.create(callMediaDump.getRxStreamInfo()),
        RtpStreamInfoData.create(callMediaDump.getTxStreamInfo()));
  }

  public static CallMediaDumpData create(Parcel source) {
    return AutoValue_CallMediaDumpData.CREATOR.createFromParcel(source);
  }
}
