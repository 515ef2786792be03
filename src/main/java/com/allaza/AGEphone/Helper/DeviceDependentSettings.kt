/*
 * Describes one device by modelId, name and maker together with optional audio and routing values
 * typed by SipTypes; being a data class, it gets value-based equals, hashCode and copy.
 */
package com.allaza.AGEphone.Helper

import com.allaza.AGEphone.Activity.SipStatus.SipTypes

data class DeviceDependentSettings(
    val modelId: String,
    val name: String,
    val maker: String,
    val minApiLevel: Int = 1,
    val speakerVolumeLevel: Float? = null,
    val micVolumeLevel: Float? = null,
    val audioEngine: SipTypes.AudioEngine? = null,
    val audioManagerMode: SipTypes.AudioManagerMode? = null,
    val audioSource: SipTypes.AudioSource? = null,
    val audioSourceForOpenSl: SipTypes.AudioSourceForOpenSl? = null,
    val audioStream: SipTypes.AudioStream? = null,
    val audioEncoding: SipTypes.AudioEncoding? = null,
    val sampleRate: SipTypes.SampleRate? = null,
    val echoCancellationType: SipTypes.EchoCancellationType? = null,
    val disableSoundDeviceForSpeakerRouting: Boolean? = null
)
