/*
 * Detects the running Android device once per instance and derives suggested audio, codec, echo
 * cancellation and display settings from it. A static multimap is built when the class is first
 * used. It holds per-device overrides from the profile plus a built-in table, keyed by upper-case
 * device, model or product name. The constructor runs its init steps in a fixed order: pick the
 * entry that fits the current API level, read CPU frequencies and ABIs, then fill the suggestion
 * properties. Some suggestions come straight from the chosen entry; others are computed from CPU
 * speed, record-buffer probing, echo canceler availability and screen size. Profile flags decide
 * whether several computed suggestions are set at all, and unset ones stay null.
 */
package com.allaza.AGEphone.Helper

import android.content.Context
import android.content.res.Configuration
import android.media.AudioFormat
import android.media.audiofx.AcousticEchoCanceler
import android.os.Build
import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.DisplayOrientation
import com.allaza.AGEphone.Activity.SipStatus.SipTypes
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AudioEncoding
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AudioEngine
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AudioManagerMode
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AudioSource
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AudioSourceForOpenSl
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AudioStream
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.EchoCancellationType
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType
import com.allaza.AGEphone.JNI.PrioritizedAudioRecord
import com.google.common.collect.ImmutableMultimap
import com.google.common.collect.Multimap
import com.google.common.collect.Sets
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.Scanner

/**
 * Simple class for encapsulating device specific information.
 *
 */
class DeviceInfo {
    companion object {
        private const val LOG_TAG: String = "DeviceInfo"

        /**
         * Compared against maxCpuFrequency, which is in MHz after the kHz sysfs value is divided
         * by 1000; a device whose max is below this gets the low-performance codec suggestions.
         */
        private const val HIGH_PERFORMANCE_CODEC_MIN_CPU_FREQUENCY: Int = 900 // MHz, only used to infer codec defaults

        private const val SUGGESTED_CODEC_QUALITY_LOW_PERFORMANCE: Int = 3
        private const val SUGGESTED_SPEEX_COMPLEXITY_LOW_PERFORMANCE: Int = 3

        /**
         * A device counts as supported if any one of its reported ABIs is in this set, not all of
         * them.
         */
        private val supportedArchitectures: Set<String> = Sets.newHashSet("armeabi-v7a", "arm64-v8a")

        /**
         * Multimap so one key can carry several entries that differ by minApiLevel; initMySettings
         * picks among them by the running SDK level.
         */
        private var knownDevices: Multimap<String, DeviceDependentSettings>
        /**
         * Stays as mySettings until a matching entry is found, so an unknown device reports
         * "unknown" for model, name and maker and passes this object's other field values through
         * the suggested getters.
         */
        private val emptySettings: DeviceDependentSettings = DeviceDependentSettings("unknown", "unknown", "unknown")

        init {
            try {
                // Built-in device settings, keyed by upper-case device, model or product name
                val builder: ImmutableMultimap.Builder<String, DeviceDependentSettings> = ImmutableMultimap.builder<String, DeviceDependentSettings>()

                // Profile entries go in before the built-in ones, and the builder keeps insertion
                // order per key. Because sortedByDescending is stable, a profile entry beats a
                // built-in entry with the same key and the same minApiLevel.
                builder.putAll(AGEphoneProfile.additionalDeviceDependentSettings())

                // Each key equals the entry's modelId in upper case, because lookups upper-case
                // Build values. Fields not named here keep the DeviceDependentSettings constructor
                // defaults, and those defaults are what the suggested getters return for this
                // device.
                builder.put("GT-I9300", DeviceDependentSettings(
                        modelId = "GT-I9300",
                        name = "Galaxy S3",
                        maker = "Samsung",
                        audioManagerMode = AudioManagerMode.MODE_NORMAL,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.OFF
                ))
                builder.put("GT-I9300T", DeviceDependentSettings(
                        modelId = "GT-I9300T",
                        name = "Galaxy S3",
                        maker = "Samsung",
                        audioManagerMode = AudioManagerMode.MODE_NORMAL,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.OFF
                ))
                builder.put("SC-06D", DeviceDependentSettings(
                        modelId = "SC-06D",
                        name = "Galaxy S3",
                        maker = "Samsung",
                        audioManagerMode = AudioManagerMode.MODE_NORMAL,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.OFF
                ))
                builder.put("SC-03E", DeviceDependentSettings(
                        modelId = "SC-03E",
                        name = "Galaxy S3 Alpha",
                        maker = "Samsung",
                        audioManagerMode = AudioManagerMode.MODE_NORMAL,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.OFF
                ))
                builder.put("SC-04E", DeviceDependentSettings(
                        modelId = "SC-04E",
                        name = "Galaxy S4",
                        maker = "Samsung",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.OFF
                ))
                builder.put("GT-I9500", DeviceDependentSettings( // Galaxy S4
                        modelId = "GT-I9500",
                        name = "Galaxy S4",
                        maker = "Samsung",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.OFF
                ))
                // Sets only the manager mode and engine, so source, stream and echo cancellation
                // fall back to constructor defaults; a null echo type there lets
                // initSuggestedEchoCancellationType compute its own choice.
                builder.put("SCL22", DeviceDependentSettings( // Galaxy Note 3
                        modelId = "SCL22",
                        name = "Galaxy Note 3",
                        maker = "Samsung",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION,
                        audioEngine = AudioEngine.OPEN_SL
                ))

                builder.put("XT1650", DeviceDependentSettings( // Moto Z
                        modelId = "XT1650",
                        name = "Moto Z",
                        maker = "Motorola",
                        audioEngine = AudioEngine.JAVA
                ))

                builder.put("NEXUS 5", DeviceDependentSettings(
                        modelId = "NEXUS 5",
                        name = "Nexus 5",
                        maker = "LG",
                        audioManagerMode = AudioManagerMode.MODE_NORMAL,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.WEBRTC
                ))
                builder.put("NEXUS 7", DeviceDependentSettings(
                        modelId = "NEXUS 7",
                        name = "Nexus 7",
                        maker = "Asus",
                        audioManagerMode = AudioManagerMode.MODE_NORMAL,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.WEBRTC
                ))
                builder.put("C6903", DeviceDependentSettings( // Sony Xperia Z1
                        modelId = "C6903",
                        name = "Sony Xperia Z1",
                        maker = "Sony",
                        audioEngine = AudioEngine.OPEN_SL,
                        audioManagerMode = AudioManagerMode.MODE_NORMAL,
                        audioStream = AudioStream.VOICE_CALL,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        echoCancellationType = EchoCancellationType.OFF
                ))

                builder.put("M357", DeviceDependentSettings( // Fujitsu M357
                        modelId = "M357",
                        name = "Fujits M357",
                        maker = "Fujitsu",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION
                ))

                builder.put("SH-04F", DeviceDependentSettings( // Sharp Aquos SH-04F
                        modelId = "SH-04F",
                        name = "AQUOS SH-04F",
                        maker = "SHARP",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION
                ))

                // Amazon kindle fire
                builder.put("KFARWI", DeviceDependentSettings(
                        modelId = "KFARWI",
                        name = "Kindle Fire HD 6",
                        maker = "Amazon",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION,
                        audioSource = AudioSource.VOICE_COMMUNICATION,
                        audioStream = AudioStream.VOICE_CALL
                ))

                // Huawei P8
                builder.put("ALE-L02", DeviceDependentSettings(
                        modelId = "ALE-L02",
                        name = "P8lite",
                        maker = "HUAWEI",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION
                ))

                // Volume levels are exposed unchanged through suggestedSpeakerVolumeLevel and
                // suggestedMicVolumeLevel; this file does not interpret them.
                builder.put("KYV35", DeviceDependentSettings(
                        modelId = "KYV35",
                        name = "TORQUE G02",
                        maker = "KYOCERA",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION,
                        speakerVolumeLevel = 1.6800001f,
                        micVolumeLevel = 0.8f
                ))

                // Wiko TOMMY
                builder.put("P4903JP", DeviceDependentSettings(
                        modelId = "P4903JP",
                        name = " Wiko TOMMY",
                        maker = "WIKO",
                        audioManagerMode = AudioManagerMode.MODE_IN_COMMUNICATION,
                        micVolumeLevel = 0.9f
                ))

                // Zenphone 5, use audio engine = opensl.
                builder.put("ASUS_T00P", DeviceDependentSettings(
                        modelId = "ASUS_T00P",
                        name = "Zenphone 5 A500KL",
                        maker = "ASUS",
                        audioEngine = AudioEngine.OPEN_SL
                ))

                // Duplicate keys from the profile and the built-in table do not clash here; both
                // entries are kept under the key.
                knownDevices = builder.build()
            } catch (e: Exception) { // do not crash the whole app just because of a map
                ManagedLog.w(LOG_TAG, "Could not build ImmutableMultimap, will use empty map.")
                // With an empty map every device takes the default path in initMySettings and
                // isKnownDevice stays false.
                knownDevices = ImmutableMultimap.of()
            }
        }

        @JvmStatic
        fun osInfoToString() : String = """
            android.os.Build.BOARD = ${Build.BOARD}
            android.os.Build.BRAND = ${Build.BRAND}
            android.os.Build.DEVICE = ${Build.DEVICE}
            android.os.Build.ID = ${Build.ID}
            android.os.Build.MODEL = ${Build.MODEL}
            android.os.Build.PRODUCT = ${Build.PRODUCT}
            android.os.Build.TAGS = ${Build.TAGS}
            android.os.Build.CODENAME = ${Build.VERSION.CODENAME}
            android.os.Build.INCREMENTAL = ${Build.VERSION.INCREMENTAL}
            android.os.Build.RELEASE = ${Build.VERSION.RELEASE}
            android.os.Build.SDK_INT = ${Build.VERSION.SDK_INT}
            """.trimIndent()

        @Throws(Exception::class)
        fun getCurrentCpuFrequency() : Int = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq") / 1000

        @Throws(Exception::class)
        fun getMinCpuFrequency() : Int = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq") / 1000

        @Throws(Exception::class)
        fun getMaxCpuFrequency() : Int = readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq") / 1000

        @Throws(Exception::class)
        private fun readSystemFileAsInt(pSystemFile: String): Int {
            val cmd: Array<String> = arrayOf("/system/bin/cat", pSystemFile)
            val processBuilder: ProcessBuilder = ProcessBuilder(*cmd)
            val output: String

            var proc: Process? = null
            try {
                proc = processBuilder.start()
                // readFully joins all lines with no separator, so the single-line value with its
                // trailing newline parses cleanly; multi-line output would be glued into one
                // number string.
                output = readFully(proc.inputStream)
                return Integer.parseInt(output)
            } catch (e: Exception) {
                // Exception(e) takes e.toString() as its message, so the initCpu log shows the
                // original exception's class and text.
                throw Exception(e)
            } finally {
                // proc stays null if start() threw, so there is nothing to clean up; otherwise all
                // three streams are closed, each failure ignored, before the process is destroyed.
                proc?.let {
                    try { it.inputStream.close() } catch (ignored: IOException) { }
                    try { it.errorStream.close() } catch (ignored: IOException) { }
                    try { it.outputStream.close() } catch (ignored: IOException) { }
                    it.destroy()
                }
            }
        }

        @Throws(IOException::class)
        private fun readFully(pInputStream: InputStream): String {
            val sb: StringBuilder = StringBuilder()
            val scanner: Scanner = Scanner(pInputStream)

            // Lines are appended with no separator between them.
            while (scanner.hasNextLine()) {
                sb.append(scanner.nextLine())
            }

            val result: String = sb.toString()
            // Closing the Scanner also closes the underlying stream; the finally block in
            // readSystemFileAsInt closes it again and ignores any error.
            scanner.close()
            return result
        }

        /**
         * True when the running SDK is at least the given level; SDK 24 supports an entry with
         * minApiLevel 21 but not one with 26.
         */
        fun supportsApiLevel(level: Int) : Boolean = Build.VERSION.SDK_INT >= level

        @JvmStatic
        val modeForSharedPreferences : Int
            get() = Context.MODE_MULTI_PROCESS
    }

    private var mySettings: DeviceDependentSettings = emptySettings

    /**
     * Set only when a key matched and one of its entries passed the API-level check.
     */
    var isKnownDevice : Boolean = false
        private set
    var isTablet : Boolean = false
        private set
    var isArchitectureSupported : Boolean = false
        private set
    /**
     * All three are MHz and stay 0 if their sysfs read failed.
     */
    private var currentCpuFrequency: Int = 0
    private var minCpuFrequency: Int = 0
    private var maxCpuFrequency: Int = 0

    var isAcousticEchoCancelerAvailable: Boolean = false
        private set

    private val maker: String
        get() = mySettings.maker
    private val model: String
        get() = mySettings.modelId
    private val name: String
        get() = mySettings.name

    private var abis: List<String> = emptyList()

    /**
     * These pass-through getters read the chosen entry live, so they are null exactly when that
     * entry's field is null.
     */
    val suggestedSpeakerVolumeLevel : Float?
        get() = mySettings.speakerVolumeLevel
    val suggestedMicVolumeLevel : Float?
        get() = mySettings.micVolumeLevel
    val suggestedAudioEngine : AudioEngine?
        get() = mySettings.audioEngine
    val suggestedAudioManagerMode : AudioManagerMode?
        get() = mySettings.audioManagerMode
    val suggestedAudioSource : AudioSource?
        get() = mySettings.audioSource
    val suggestedAudioSourceForOpenSl : AudioSourceForOpenSl?
        get() = mySettings.audioSourceForOpenSl
    val suggestedAudioStream : AudioStream?
        get() = mySettings.audioStream
    val suggestedSampleRate : SipTypes.SampleRate?
        get() = mySettings.sampleRate
    val suggestedDisableSoundDeviceForSpeakerRouting : Boolean?
        get() = mySettings.disableSoundDeviceForSpeakerRouting
    /**
     * Null unless initSuggestedCodecSettings detects a low-performance CPU with the profile flag
     * on.
     */
    var suggestedCodecQuality : Int? = null
        private set
    var suggestedSpeexComplexity : Int? = null
        private set
    /**
     * Null when the profile disables device-dependent echo cancellation, even if the device entry
     * specifies one.
     */
    var suggestedEchoCancellationType : EchoCancellationType? = null
        private set

    var suggestedAudioEncoding : AudioEncoding? = null
        private set

    var suggestedDisplayOrientation : DisplayOrientation? = null
        private set

    /**
     * Order matters: the encoding and echo steps read mySettings, so initMySettings must run
     * first, and the codec step reads maxCpuFrequency, so initCpu must come before it.
     */
    init {
        initMySettings()
        initCpu()
        initSuggestedCodecSettings()
        initSuggestedAudioEncoding()
        initSuggestedEchoCancellationType()
        initSuggestedDisplayOrientation()
    }

    private fun initMySettings() {
        // Maybe found device based on Build.DEVICE, then Build.MODEL, then Build.PRODUCT
        val device: String = Build.DEVICE.uppercase(Locale.US)
        val model: String = Build.MODEL.uppercase(Locale.US)
        val product: String = Build.PRODUCT.uppercase(Locale.US)

        val deviceDependentSettings: Collection<DeviceDependentSettings>

        // Keys are tried in the order device, model, product. The first key present is used, even
        // if none of its entries later match the API level.
        if (knownDevices.containsKey(device)) {
            ManagedLog.i(LOG_TAG, "initMySettings() $device was found in known devices.")
            deviceDependentSettings = knownDevices[device]
        } else if (knownDevices.containsKey(model)) {
            ManagedLog.i(LOG_TAG, "initMySettings() $model was found in known devices.")
            deviceDependentSettings = knownDevices[model]
        } else if (knownDevices.containsKey(product)) {
            ManagedLog.i(LOG_TAG, "initMySettings() $product was found in known devices.")
            deviceDependentSettings = knownDevices[product]
        } else {
            ManagedLog.i(LOG_TAG, "initMySettings() No custom settings found for device $device. Will generate defaults.")
            // mySettings stays emptySettings and isKnownDevice stays false.
            return // then use defaults
        }

        // Find matching settings, highest min API level first
        val foundSettings: DeviceDependentSettings? = deviceDependentSettings.sortedByDescending { it.minApiLevel }.
                firstOrNull{ supportsApiLevel(it.minApiLevel) }

        // Try to find entry with matching api level
        if (foundSettings != null) {
            // The chosen entry has the highest minApiLevel not above SDK_INT. With entries at 21
            // and 26 on SDK 24, the sort gives 26 then 21; 26 fails supportsApiLevel and 21 is
            // taken.
            ManagedLog.i(LOG_TAG, "initMySettings() Found settings with matching min API level ${foundSettings.minApiLevel}")
            mySettings = foundSettings
            isKnownDevice = true
        } else {
            // The model and product keys are not retried here, so a device key with only too-new
            // entries still falls back to defaults.
            ManagedLog.i(LOG_TAG, "initMySettings() Did not find any settings with matching min API level. Will generate defaults.")
        }

        ManagedLog.d(LOG_TAG, "initMySettings() mySettings = $mySettings")
    }

    /**
     * Each read has its own try so one unreadable file does not stop the others; a failed value
     * stays 0.
     */
    private fun initCpu() {
        try {
            currentCpuFrequency = getCurrentCpuFrequency()
        } catch (e: Exception) {
            ManagedLog.e(LOG_TAG, "initCpu() could not read current CPU Frequency: ${e.message}")
        }
        try {
            minCpuFrequency = getMinCpuFrequency()
        } catch (e: Exception) {
            ManagedLog.e(LOG_TAG, "initCpu() could not read min CPU Frequency: ${e.message}")
        }
        try {
            maxCpuFrequency = getMaxCpuFrequency()
        } catch (e: Exception) {
            ManagedLog.e(LOG_TAG, "initCpu() could not read max CPU Frequency: ${e.message}")
        }

        // Build.SUPPORTED_ABIS lists ABIs in the device's order of preference; only membership
        // matters for the check below.
        abis = Build.SUPPORTED_ABIS.toList()
        if (abis.any { it in supportedArchitectures }) {
            isArchitectureSupported = true
            ManagedLog.i(LOG_TAG, "initCpu() Detected abis: $abis")
        } else {
            isArchitectureSupported = false
            ManagedLog.i(LOG_TAG, "initCpu() Detected abis: $abis")
        }
    }

    private fun initSuggestedCodecSettings() {
        // A failed max-frequency read leaves 0, which is below 900, so that case also gets the
        // low-performance values. A 1800 MHz device leaves both suggestions null.
        if (AGEphoneProfile.enableDeviceDependendCodecDefaults() && maxCpuFrequency < HIGH_PERFORMANCE_CODEC_MIN_CPU_FREQUENCY) {
            suggestedCodecQuality = SUGGESTED_CODEC_QUALITY_LOW_PERFORMANCE
            suggestedSpeexComplexity = SUGGESTED_SPEEX_COMPLEXITY_LOW_PERFORMANCE

            ManagedLog.i(LOG_TAG, "initSuggestedCodecSettings() suggestedCodecQuality = $suggestedCodecQuality, suggestedSpeexComplexity = $suggestedSpeexComplexity")
        }
    }

    private fun initSuggestedAudioEncoding() {
        // A custom encoding in the device entry is used without probing the hardware.
        val myAudioEncoding: AudioEncoding? = mySettings.audioEncoding

        if (myAudioEncoding != null) {
            // current device has custom settings, thus use them

            suggestedAudioEncoding = myAudioEncoding
            ManagedLog.i(LOG_TAG, "initSuggestedAudioEncoding() suggestedAudioEncoding is $suggestedAudioEncoding because device ${mySettings.modelId} specified a custom setting.")
        } else {
            // Find first available audio encoding, preferring 16 bit

            val possibleEncodingsToUse: Array<AudioEncoding> = arrayOf(
                    AudioEncoding.PCM_16_BIT,
                    AudioEncoding.PCM_8_BIT
            )

            // first encoding with a valid minimum record buffer size
            val firstWorking: AudioEncoding? =
                possibleEncodingsToUse.firstOrNull { pcm ->
                    PrioritizedAudioRecord.getMinBufferSize( // Use 16kHz as "common denominator"
                            SipTypes.SampleRate.RATE_16_KHZ.toInt(),
                            AudioFormat.CHANNEL_IN_MONO,
                            pcm.toInt()
                    ) > 0
            }

            // Probing tries 16-bit before 8-bit at 16 kHz mono and takes the first encoding whose
            // minimum buffer size is positive. If both fail, an error is reported and
            // suggestedAudioEncoding stays null.
            if (firstWorking == null) {
                // None of the formats appear to work.
                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "format not found: ")
            } else {
                // Choose a working encoding
                suggestedAudioEncoding = firstWorking
            }
        }
    }

    private fun initSuggestedEchoCancellationType() {
        // Availability is checked before the profile flag, so isAcousticEchoCancelerAvailable is
        // filled even when no echo suggestion is made.
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                ManagedLog.i(LOG_TAG, "initSuggestedEchoCancellationType() acoustic echo canceler is available.")
                isAcousticEchoCancelerAvailable = true
            } else {
                ManagedLog.i(LOG_TAG, "initSuggestedEchoCancellationType() acoustic echo canceler is not available.")
            }
        } catch (e: Throwable) {
            ManagedLog.w(LOG_TAG, "initSuggestedEchoCancellationType() Could not detect to echo canceler spec.")
        }

        // With the flag off, suggestedEchoCancellationType remains null whatever the device entry
        // says.
        if (!AGEphoneProfile.enableDeviceDependendEchoCancel()) {
            return
        }

        // A device entry's echo type, such as OFF for the Galaxy S3 entries, wins over the
        // availability-based choice below.
        val myEchoCancellationType: EchoCancellationType? = mySettings.echoCancellationType

        if (myEchoCancellationType != null) {
            // Prefer custom filter settings
            suggestedEchoCancellationType = myEchoCancellationType
            ManagedLog.i(LOG_TAG, "initSuggestedEchoCancellationType() suggestedEchoCancellationType is $suggestedEchoCancellationType because device ${mySettings.modelId} specified a custom setting.")

        } else {

            // Use the platform echo canceler when available, WebRTC otherwise
            suggestedEchoCancellationType = if (isAcousticEchoCancelerAvailable) {
                // OFF here means no software canceller is suggested, because the platform canceler
                // reported available; a device without it gets WEBRTC.
                EchoCancellationType.OFF
            } else {
                EchoCancellationType.WEBRTC
            }

            ManagedLog.i(LOG_TAG, "initSuggestedEchoCancellationType() suggestedEchoCancellationType is $suggestedEchoCancellationType")
        }
    }

    private fun initSuggestedDisplayOrientation() {
        // Masks out the screen size class; LARGE or anything above it counts as a tablet, so a
        // NORMAL or SMALL phone screen gives false. This runs regardless of the orientation flags.
        isTablet = (ApplicationBase.getContext().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        // Default values for Display Orientation
        if(AGEphoneProfile.enableLandscapeOrientation() && AGEphoneProfile.enableDeviceDependendDisplayOrientationDefaults()) {
            // Tablets may rotate, other devices stay in portrait mode
            suggestedDisplayOrientation = if(isTablet) {
                // The suggestion is set only when both profile flags are on; otherwise
                // suggestedDisplayOrientation stays null.
                DisplayOrientation.AUTO
            } else {
                DisplayOrientation.PORTRAIT
            }
        }
    }

    override fun toString(): String {
        // trimIndent drops the final blank line but keeps the blank line before it, so the text
        // ends with a newline. The appended osInfoToString block therefore starts on its own line,
        // and the closing parenthesis is added after it.
        return """
               DeviceInfo(
               Model = $model
               Name = $name
               Maker = $maker
               isKnownDevice = $isKnownDevice
               isTablet = $isTablet
               isArchitectureSupported = $isArchitectureSupported
               isAcousticEchoCancelerAvailable = $isAcousticEchoCancelerAvailable
               abis = $abis
               currentCpuFrequency = $currentCpuFrequency
               minCpuFrequency = $minCpuFrequency
               maxCpuFrequency = $maxCpuFrequency
               suggestedSpeakerVolumeLevel = $suggestedSpeakerVolumeLevel
               suggestedMicVolumeLevel = $suggestedMicVolumeLevel
               suggestedAudioEngine = $suggestedAudioEngine
               suggestedAudioManagerMode = $suggestedAudioManagerMode
               suggestedAudioSource = $suggestedAudioSource
               suggestedAudioSourceForOpenSl = $suggestedAudioSourceForOpenSl
               suggestedAudioStream = $suggestedAudioStream
               suggestedSampleRate = $suggestedSampleRate
               suggestedEchoCancellationType = $suggestedEchoCancellationType
               suggestedDisableSoundDeviceForSpeakerRouting = $suggestedDisableSoundDeviceForSpeakerRouting
               suggestedCodecQuality = $suggestedCodecQuality
               suggestedSpeexComplexity = $suggestedSpeexComplexity
               suggestedAudioEncoding = $suggestedAudioEncoding
               suggestedDisplayOrientation = $suggestedDisplayOrientation
               
               """.trimIndent() + osInfoToString() + "\n)"
    }

    /**
     * Logs the whole multi-line toString output, including the OS block, as one info entry.
     */
    fun printToLog() {
        ManagedLog.i(LOG_TAG, this.toString())
    }
}
