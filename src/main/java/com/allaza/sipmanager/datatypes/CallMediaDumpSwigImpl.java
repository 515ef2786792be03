/*
 * Wraps a native call-media statistics record behind the CallMediaDump interface by holding its
 * raw native address and forwarding every getter to a static DatatypesJNI method. The ownership
 * flag decides whether delete(), which finalize() also calls, frees the native record or only
 * forgets the address. The nested RtpStreamInfoSwigImpl applies the same pattern to per-direction
 * RTP stream statistics. getRxStreamInfo and getTxStreamInfo hand out RtpStreamInfoSwigImpl
 * wrappers built with ownership off.
 */
package com.allaza.sipmanager.datatypes;

import java.util.Date;

public class CallMediaDumpSwigImpl implements CallMediaDump {
   /**
    * Native address of the wrapped record; 0 means none or already released, and getters pass it
    * to native code without checking.
    */
   private transient long swigCPtr;
   /**
    * True only while this wrapper is responsible for freeing the native record; delete() clears it
    * before the native free, so the free runs at most once.
    */
   protected transient boolean swigCMemOwn;
 
   /**
    * Pass cMemoryOwn true only when this Java object should free the record at cPtr.
    */
   public CallMediaDumpSwigImpl(long cPtr, boolean cMemoryOwn)
   {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
   }
 
   /**
    * Maps a null wrapper to address 0, so callers can hand a possibly-null wrapper straight to
    * native code.
    */
   public static long getCPtr(CallMediaDumpSwigImpl obj)
   {
      return (obj == null) ? 0 : obj.swigCPtr;
   }
 
   @SuppressWarnings("deprecation")
   protected void finalize() {
      delete();
   }
 
   /**
    * Synchronized so that an explicit call and finalize() on another thread can't both see a
    * nonzero pointer and free the record twice.
    */
   public synchronized void delete() {
      if (swigCPtr != 0) {
         if (swigCMemOwn) {
            swigCMemOwn = false;
            // Only owned records are freed; a non-owning wrapper skips this and just zeroes its
            // pointer below.
            DatatypesJNI.delete_CallMediaDumpSwigImpl(swigCPtr);
         }
         swigCPtr = 0;
      }
   }
 
   /**
    * Asks native code for the address of the CallMediaDump interface part of the record, using the
    * current pointer.
    */
   public long CallMediaDump_GetInterfaceCPtr() {
      return DatatypesJNI.CallMediaDumpSwigImpl_CallMediaDump_GetInterfaceCPtr(swigCPtr);
   }

  public CallMediaDumpSwigImpl() {
    // Allocates a fresh native record and takes ownership of it.
    this(DatatypesJNI.new_CallMediaDumpSwigImpl(), true);
  }

  public int getCallId() {
    // Each getter also passes this, which keeps the wrapper reachable, and so unfinalized, for the
    // length of the native call.
    return DatatypesJNI.CallMediaDumpSwigImpl_getCallId(swigCPtr, this);
  }

  public boolean isSrtpActive() {
    return DatatypesJNI.CallMediaDumpSwigImpl_isSrtpActive(swigCPtr, this);
  }

  public String getRemoteAddress() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getRemoteAddress(swigCPtr, this);
  }

  public String getDirection() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getDirection(swigCPtr, this);
  }

  public String getCodecInfo() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getCodecInfo(swigCPtr, this);
  }

  public String getCryptoSuite() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getCryptoSuite(swigCPtr, this);
  }

  public long getRoundTripTimeMin() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getRoundTripTimeMin(swigCPtr, this);
  }

  public long getRoundTripTimeMax() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getRoundTripTimeMax(swigCPtr, this);
  }

  public long getRoundTripTimeAverage() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getRoundTripTimeAverage(swigCPtr, this);
  }

  public long getRoundTripTimeLast() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getRoundTripTimeLast(swigCPtr, this);
  }

  public long getRoundTripTimeStandardDeviation() {
    return DatatypesJNI.CallMediaDumpSwigImpl_getRoundTripTimeStandardDeviation(swigCPtr, this);
  }

  public RtpStreamInfo getRxStreamInfo() {
    // Ownership false: deleting or finalizing the returned wrapper never frees the native stream
    // record, and each call builds a new Java wrapper.
    return new RtpStreamInfoSwigImpl(DatatypesJNI.CallMediaDumpSwigImpl_getRxStreamInfo(swigCPtr, this), false);
  }

  public RtpStreamInfo getTxStreamInfo() {
    return new RtpStreamInfoSwigImpl(DatatypesJNI.CallMediaDumpSwigImpl_getTxStreamInfo(swigCPtr, this), false);
  }

  public String toString() {
    // The text comes entirely from the native side.
    return DatatypesJNI.CallMediaDumpSwigImpl_toString(swigCPtr, this);
  }

  /**
   * Java part of "RtpStreamInfo" interface implementation
   */
  public static class RtpStreamInfoSwigImpl implements RtpStreamInfo {
   /**
    * Address of the native stream record; 0 after delete().
    */
   private transient long swigCPtr;
   /**
    * Ownership flag with the same rules as the outer class: cleared before the native free.
    */
   protected transient boolean swigCMemOwn;
 
   /**
    * Protected, so outside the package and subclasses, wrappers of existing records come only from
    * getRxStreamInfo or getTxStreamInfo.
    */
   protected RtpStreamInfoSwigImpl(long cPtr, boolean cMemoryOwn)
   {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
   }
 
   /**
    * Returns 0 for null, as in the outer class.
    */
   protected static long getCPtr(RtpStreamInfoSwigImpl obj)
   {
      return (obj == null) ? 0 : obj.swigCPtr;
   }
 
   @SuppressWarnings("deprecation")
   protected void finalize() {
      delete();
   }
 
   public synchronized void delete() {
      // Same order as the outer delete: clear the flag, free if it was owned, then zero the
      // pointer.
      if (swigCPtr != 0) {
         if (swigCMemOwn) {
            swigCMemOwn = false;
            DatatypesJNI.delete_CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl(swigCPtr);
         }
         swigCPtr = 0;
      }
   }
 
   public long RtpStreamInfo_GetInterfaceCPtr() {
      return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_RtpStreamInfo_GetInterfaceCPtr(swigCPtr);
   }

  public RtpStreamInfoSwigImpl() {
    // Allocates a new native stream record that this wrapper owns.
    this(DatatypesJNI.new_CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl(), true);
  }

  public int getPayloadType() {
    // Getters forward the pointer and this to native code; values are computed natively and
    // returned unchanged.
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPayloadType(swigCPtr, this);
  }

  public int getPtime() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPtime(swigCPtr, this);
  }

  public int getTotalPacketCount() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalPacketCount(swigCPtr, this);
  }

  public int getTotalBytesCount() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalBytesCount(swigCPtr, this);
  }

  public int getTotalBytesCountWithIpHeader() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalBytesCountWithIpHeader(swigCPtr, this);
  }

  public int getAverageBps() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getAverageBps(swigCPtr, this);
  }

  public int getAverageIbps() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getAverageIbps(swigCPtr, this);
  }

  public int getPacketsLostCount() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsLostCount(swigCPtr, this);
  }

  public int getPacketsDiscardedCount() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDiscardedCount(swigCPtr, this);
  }

  public int getPacketsDuplicateCount() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDuplicateCount(swigCPtr, this);
  }

  public int getPacketsReorderedCount() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsReorderedCount(swigCPtr, this);
  }

  public float getPacketsLostPercent() {
    // Percentages arrive as float values computed natively; nothing is recomputed in Java.
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsLostPercent(swigCPtr, this);
  }

  public float getPacketsDiscardedPercent() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDiscardedPercent(swigCPtr, this);
  }

  public float getPacketsDuplicatePercent() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDuplicatePercent(swigCPtr, this);
  }

  public float getPacketsReorderedPercent() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsReorderedPercent(swigCPtr, this);
  }

  public long getLossPeriodMin() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodMin(swigCPtr, this);
  }

  public long getLossPeriodMax() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodMax(swigCPtr, this);
  }

  public long getLossPeriodAverage() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodAverage(swigCPtr, this);
  }

  public long getLossPeriodLast() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodLast(swigCPtr, this);
  }

  public long getLossPeriodStandardDeviation() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodStandardDeviation(swigCPtr, this);
  }

  public long getJitterMin() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterMin(swigCPtr, this);
  }

  public long getJitterMax() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterMax(swigCPtr, this);
  }

  public long getJitterAverage() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterAverage(swigCPtr, this);
  }

  public long getJitterLast() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterLast(swigCPtr, this);
  }

  public long getJitterStandardDeviation() {
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterStandardDeviation(swigCPtr, this);
  }

  public Date getLastUpdate()
  {
    // Date(long) reads the native value as milliseconds since the epoch, and a new Date is built
    // on every call.
    return new Date(DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLastUpdate(swigCPtr, this));
  }

  public String toString() {
    // Native text for this stream record.
    return DatatypesJNI.CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_toString(swigCPtr, this);
  }

  }

}
