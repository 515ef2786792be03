/*
 * Java handle on a native set of Android audio parameters, a SipManagerObject subclass. Each
 * getter and setter forwards the stored pointer to DatatypesJNI, so the values are held natively,
 * not in Java fields. No range checks happen on the Java side. validate() passes back the native
 * result as an int, and the toString variants describe the object at an optional indentation
 * level.
 */
package com.allaza.sipmanager.datatypes;

public class AndroidAudioSettings extends SipManagerObject {
  private transient long swigCPtr;

  public AndroidAudioSettings(long cPtr, boolean cMemoryOwn) {
    // The superclass keeps the upcast pointer; this class keeps the original for its own accessor
    // calls.
    super(DatatypesJNI.AndroidAudioSettings_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(AndroidAudioSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when owned, clearing the flag first so a repeat call does nothing
   * natively, and then always runs the superclass's delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_AndroidAudioSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public AndroidAudioSettings() {
    // Produces an owning wrapper, so delete() or finalization releases the native object.
    this(DatatypesJNI.new_AndroidAudioSettings(), true);
  }
  
  public int getAudioEngine() {
    return DatatypesJNI.AndroidAudioSettings_getAudioEngine(swigCPtr, this);
  }

  public int getAudioSource() {
    return DatatypesJNI.AndroidAudioSettings_getAudioSource(swigCPtr, this);
  }

  public int getAudioSourceForOpensl() {
    return DatatypesJNI.AndroidAudioSettings_getAudioSourceForOpensl(swigCPtr, this);
  }

  public int getAudioManagerMode() {
    return DatatypesJNI.AndroidAudioSettings_getAudioManagerMode(swigCPtr, this);
  }

  public int getStream() {
    return DatatypesJNI.AndroidAudioSettings_getStream(swigCPtr, this);
  }

  public int getEncoding() {
    return DatatypesJNI.AndroidAudioSettings_getEncoding(swigCPtr, this);
  }

  public int getSampleRate() {
    return DatatypesJNI.AndroidAudioSettings_getSampleRate(swigCPtr, this);
  }

  public int getFramesPerBuffer() {
    return DatatypesJNI.AndroidAudioSettings_getFramesPerBuffer(swigCPtr, this);
  }
  
  /**
   * Latencies and frame length travel as long, while the other fields use int.
   */
  public long getCaptureLatency() {
    return DatatypesJNI.AndroidAudioSettings_getCaptureLatency(swigCPtr, this);
  }
  
  public long getPlaybackLatency() {
    return DatatypesJNI.AndroidAudioSettings_getPlaybackLatency(swigCPtr, this);
  }
  
  public long getFrameLength() {
    return DatatypesJNI.AndroidAudioSettings_getFrameLength(swigCPtr, this);
  }

  /**
   * Any int is accepted and written through; whether it is a usable engine value is only checked
   * natively, for example by validate().
   */
  public void setAudioEngine(int audioEngine) {
    DatatypesJNI.AndroidAudioSettings_setAudioEngine(swigCPtr, this, audioEngine);
  }
  
  public void setAudioSource(int audioSource) {
    DatatypesJNI.AndroidAudioSettings_setAudioSource(swigCPtr, this, audioSource);
  }
  
  public void setAudioSourceForOpensl(int audioSourceForOpensl) {
    DatatypesJNI.AndroidAudioSettings_setAudioSourceForOpensl(swigCPtr, this, audioSourceForOpensl);
  }

  public void setAudioManagerMode(int mode) {
    DatatypesJNI.AndroidAudioSettings_setAudioManagerMode(swigCPtr, this, mode);
  }

  public void setStream(int stream) {
    DatatypesJNI.AndroidAudioSettings_setStream(swigCPtr, this, stream);
  }

  public void setEncoding(int encoding) {
    DatatypesJNI.AndroidAudioSettings_setEncoding(swigCPtr, this, encoding);
  }

  public void setSampleRate(int samplerate) {
    DatatypesJNI.AndroidAudioSettings_setSampleRate(swigCPtr, this, samplerate);
  }
  
  public void setFramesPerBuffer(int framesPerBuffer) {
    DatatypesJNI.AndroidAudioSettings_setFramesPerBuffer(swigCPtr, this, framesPerBuffer);
  }
  
  public void setCaptureLatency(long captureLatency) {
    DatatypesJNI.AndroidAudioSettings_setCaptureLatency(swigCPtr, this, captureLatency);
  }
  
  public void setPlaybackLatency(long playbackLatency) {
    DatatypesJNI.AndroidAudioSettings_setPlaybackLatency(swigCPtr, this, playbackLatency);
  }

  public void setFrameLength(long frameLength) {
    DatatypesJNI.AndroidAudioSettings_setFrameLength(swigCPtr, this, frameLength);
  }

  /**
   * Meant to follow a series of setters so native code can check the combination; the returned int
   * is passed on unchanged.
   */
  public int validate() {
    return DatatypesJNI.AndroidAudioSettings_validate(swigCPtr, this);
  }

  public String getClassName() {
    return DatatypesJNI.AndroidAudioSettings_getClassName(swigCPtr, this);
  }

  /**
   * The indentation level shapes the native description; the no-argument overload below takes the
   * native default.
   */
  public String toString(long indentationLevel) {
    return DatatypesJNI.AndroidAudioSettings_toString__SWIG_0(swigCPtr, this, indentationLevel);
  }
  
  public String toString() {
    return DatatypesJNI.AndroidAudioSettings_toString__SWIG_1(swigCPtr, this);
  }
}
