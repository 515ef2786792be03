/*
 * Gives static conversions between LogLevel constants, ints and strings through DatatypesJNI.
 * Logger has no public constructor and no finalize(), so it never releases a handle on garbage
 * collection, and instances come only from the protected constructor.
 */
package com.allaza.sipmanager.datatypes;

public class Logger {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Logger(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Logger obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * For an owned handle, the flag is cleared and UnsupportedOperationException is thrown before
   * the handle is zeroed; a second call then finds the flag false and only zeroes the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public static String LogLevelToString(Logger.LogLevel level) {
    return DatatypesJNI.Logger_LogLevelToString(level.swigValue());
  }

  public static int LogLevelToInt(Logger.LogLevel level) {
    return DatatypesJNI.Logger_LogLevelToInt(level.swigValue());
  }

  public static Logger.LogLevel LogLevelFromInt(int level) {
    return Logger.LogLevel.swigToEnum(DatatypesJNI.Logger_LogLevelFromInt(level));
  }

public enum LogLevel {
  DISABLED(-1),
  CRITICAL_ERROR(0),
  NORMAL_ERROR(1),
  WARNING(2),
  INFO(3),
  DEBUGGING(4),
  VERBOSE(5),
  SUPER_VERBOSE(6),
  MUTEX(7);

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Codes are offset from ordinals because DISABLED is -1: swigToEnum(3) checks index 3, finds
   * WARNING with code 2, and falls back to the scan, which returns INFO.
   */
  public static LogLevel swigToEnum(int swigValue) {
    LogLevel[] swigValues = LogLevel.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LogLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LogLevel() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LogLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LogLevel(LogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}

}
