package com.allaza.AGEphone.Activity.SipSettings;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * profile settings for media settings tab, all instance variables have been initialized to their
 * default values (which can differ from the default values of the settings), however there are
 * values for all settings, so you can use the getters right after construction
 * IMPORTANT: Should only contain settings relevant for the outgoing call or the initial value of
 * incoming calls (some settings can be changed during an incoming call)
 */
public class CurrentMediaSettings
{
    // log tag for this class
    private static final String LOG_TAG = "CurrentMediaSettings";

    /**
     * Both the field initializer and the global reset use this constant, so frame length is 10 ms
     * on either fallback path.
     */
    public static final int DEFAULT_FRAME_LENGTH_IN_MS = 10;

    /**
     * Only the field initializer uses this value. When the global results are null, the reset sets
     * 60 instead. So 180 is kept only if global results exist but a read throws before the tail
     * length is assigned.
     */
    public static final int DEFAULT_ECHO_CANCELLATION_TAIL_LENGTH = 180;

    /**
     * The order of this list is the order used whenever default suites apply. Each instance copies
     * it into its own ArrayList, both in the field initializer and in the profile reset. That
     * makes an instance's list resizable and keeps it from sharing storage with this constant.
     */
    public static final List<String> DEFAULT_SRTP_CRYPTO_SUITES = Arrays.asList(
            "AEAD_AES_256_GCM",
            "AEAD_AES_256_GCM_8",
            "AES_256_CM_HMAC_SHA1_80",
            "AES_256_CM_HMAC_SHA1_32",
            "AES_192_CM_HMAC_SHA1_80",
            "AES_192_CM_HMAC_SHA1_32",
            "AEAD_AES_128_GCM",
            "AEAD_AES_128_GCM_8",
            "AES_CM_128_HMAC_SHA1_80",
            "AES_CM_128_HMAC_SHA1_32");


    /**
     * type of DTMF used
     */
    private SipTypes.DtmfType dtmfType = SipTypes.DtmfType.INBAND;

    /**
     * How long should the dtmf tone be played in [ms]
     */
    private int inbandDtmfDuration = 400;

    /**
     * How long should we wait between the playing of two dtmf tones in [ms]
     */
    private int inbandDtmfInterval = 128;

    /**
     * Should voice activity detection be used or not
     */
    private boolean useVoiceActivityDetection = false;

    /**
     * The value of the packet reception and transmission interval in milliseconds, 10ms or 20ms are typical values
     */
    private int pTime = 20;

    /**
     * capture latency in [ms]
     */
    private int captureLatency = 100;

    /**
     * playback latency in [ms]
     */
    private int playbackLatency = 140;

    /**
     * Should the rtpmap attribute for static payload types be inserted automatically into the SDP
     * according to RFC3551. If the attribute is missing, the remote endpoint will decide himself
     * which codec it uses if there are 2 codecs with static payload types. The assigned static payload types are:
     * ALAW    8
     * ULAW    0
     * CN      13
     */
    private boolean addRtpmapForStaticPayloadType = true;

    /**
     * How big should the jitter buffer be in [ms]
     */
    private int jitterBufferSize = 80;

    /**
     * How big should the jitter buffer be in [ms], if the currently used data connection is 3G.
     */
    private int jitterBufferSizeThreeG = 500;

    /**
     * Which echo cancellation should be used
     */
    private SipTypes.EchoCancellationType echoCancellationType = SipTypes.EchoCancellationType.OFF;

    /**
     * What is the duration of the echo in [ms]
     */
    private int echoCancellationTailLength = DEFAULT_ECHO_CANCELLATION_TAIL_LENGTH;

    /**
     * How aggressive should the echo cancellation be
     */
    private SipTypes.EchoCancellationAggressiveness echoCancellationAggressiveness = SipTypes.EchoCancellationAggressiveness.DEFAULT_VALUE;

    /**
     * Should noise suppression for echo cancellation be enabled. When the audio source is VOICE_COMMUNICATION
     * on a device that supports a pre-processing effect, noise suppression would always be on,
     * when echo cancellation is on. So, this audio processing step is added for devices where
     * noise suppression cannot be enabled by default when audio source is VOICE_COMMUNICATION.
     * It depends on whether any pre-processing effect are available or not for the selected audio
     * source if enabling noise suppression works or not
     */
    private boolean enableNoiseSuppressionForEchoCancellation = false;

    /**
     * Which audio engine should be used
     */
    private SipTypes.AudioEngine audioEngine = SipTypes.AudioEngine.DEFAULT_VALUE;
    /**
     * Values for the mode parameter of the AudioManager
     */
    private SipTypes.AudioManagerMode audioManagerMode = SipTypes.AudioManagerMode.MODE_NORMAL;
    /**
     * WARNING: with every setting of this audio source make sure to test all possible audio engines
     * These are the possible values from android.media.MediaRecorder.AudioSource.
     */
    private SipTypes.AudioSource audioSource = SipTypes.AudioSource.DEFAULT;
    /**
     * Audio source used by the OpenSL sound engine
     */
    private SipTypes.AudioSourceForOpenSl audioSourceForOpenSl = SipTypes.AudioSourceForOpenSl.DEFAULT_VALUE;
    /**
     * Values for the stream parameter of the AudioManager
     */
    private SipTypes.AudioStream audioStream = SipTypes.AudioStream.VOICE_CALL;
    /**
     * Which sample rate should be used
     */
    private SipTypes.SampleRate sampleRate = SipTypes.SampleRate.RATE_8_KHZ;

    /**
     * Which encoding to use for AudioTrack and AudioRecord objects in the sound system.
     */
    private SipTypes.AudioEncoding audioEncoding = SipTypes.AudioEncoding.PCM_16_BIT;

    /**
     * The value of the audio frame length in milliseconds
     */
    private int frameLengthInMs = DEFAULT_FRAME_LENGTH_IN_MS;

    /**
     * On some devices with sound systems and hardware echo cancellation it can help to deactivate the used sound device for speaker routing
     */
    private boolean disableSoundDeviceForSpeakerRouting = false;

    /**
     * Should the knocking sound be played when somebody tries to reach you during VibrationMode
     */
    private boolean playKnockingSound = true;

    /**
     * When the busy tone should be played locally
     */
    private SipTypes.BusyToneStyle busyToneStyle = SipTypes.BusyToneStyle.PLAY_ON_ERROR;

    /**
     * Should secure VoIP be used?
     */
    private SipTypes.SecureVoipType secureVoipType = SipTypes.SecureVoipType.NONE;

    /**
     * Should quality of service be supported for the media data (RTP) at the network level
     */
    private boolean enableQosMedia = false;

    /**
     * Value for the QOS DSCP media setting, which is going to be ignored if enableQosMedia is false
     */
    private int qosDscpMedia = 46;

    /**
     * Which recorder should be used
     */
    private SipTypes.RecorderType recorderType = SipTypes.RecorderType.DEFAULT_VALUE;

    /**
     * Should a to-lines be allowed to contain the string sendonly for holding a call
     */
    private boolean allowSendonlyForHold = false;

    /**
     * Port range setting which contains the beginning of the port range usually used for audio/video
     * RTP/RTCP stream
     */
    private int portStart = 4000;

    /**
     * The number of ports to be tried in intervals of 2 before the portStart, even numbers are used
     */
    private int portRange = 8;

    /**
     * Indicates the number of successive packets in the new source required before switching the
     * source address, 0 means no threshold check, i.e. immediate switching allowed
     */
    private int rtpSwitchThreshold = 10;

    /**
     * List of SRTP crypto suites, which should be offered in the SDP for secure VoIP
     */
    private List<String> srtpCryptoSuites = new ArrayList<>(DEFAULT_SRTP_CRYPTO_SUITES);


    /**
     * Construct from profile id
     * @param profileUniqueId unique id of profile whose media settings should be retrieved
     */
    public CurrentMediaSettings(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor)
    {
        // read global settings
        GlobalSettings.GlobalSettingsResultCollection indexedResultsGlobalSettings = null;
        // Any settings exception here leaves indexedResultsGlobalSettings null. storeQueryResults
        // then falls back to the global reset values, not the field initializers.
        try
        {
            GlobalSettings.GlobalSettingsQueryForValueCollection indexedQueriesGlobalSettings = new GlobalSettings.GlobalSettingsQueryForValueCollection();

            // queryForMediaGlobalSettings reports its own exceptions and returns the collection as
            // far as it got. So the read below may run with only some of the paths queued.
            indexedQueriesGlobalSettings =
                    queryForMediaGlobalSettings(settingsAccessor, indexedQueriesGlobalSettings);

            // All queued global media paths are read in one call. storeQueryResults then takes the
            // values one by one.
            indexedResultsGlobalSettings = settingsAccessor.readGlobalSettingRegularValues(indexedQueriesGlobalSettings);
        }
        catch (Exceptions.SettingBaseException ex)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
        }

        // read profile settings
        ProfileSettings.SpecificProfileSettingsResultCollection indexedResultsProfileSettings = null;
        try
        {
            // For an invalid id no profile query is made. The result stays null, and every profile
            // setting takes its reset value.
            if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
            {
                ProfileSettings.SpecificProfileSettingsQueryForValueCollection indexedQueriesProfileSettings = new ProfileSettings.SpecificProfileSettingsQueryForValueCollection(profileUniqueId);
                // As with the global query, a failure inside leaves a partly filled collection,
                // which is still used below.
                indexedQueriesProfileSettings =
                        queryForMediaProfileSettings(settingsAccessor, indexedQueriesProfileSettings);
                // Building the result collection reads the queued profile values. If it throws,
                // the result stays null and the profile reset applies.
                indexedResultsProfileSettings = new ProfileSettings.SpecificProfileSettingsResultCollection(indexedQueriesProfileSettings, settingsAccessor);
            }
        }
        catch (Exceptions.SettingBaseException ex)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
        }

        // This runs even when both reads failed, so every field holds a value before the
        // constructor returns. That is what lets the getters be used right after construction.
        storeQueryResults(settingsAccessor, indexedResultsGlobalSettings, indexedResultsProfileSettings);
    }

    /**
     * Read the values out of the query result, initialize the default values for settings for which there were no results
     * @param globalSettingResults result collection for global settings, may be null
     * @param profileSettingResults result collection for profile settings, may be null
     */
    public CurrentMediaSettings(
            SettingsAccessor settingsAccessor,
            GlobalSettings.GlobalSettingsResultCollection globalSettingResults,
            ProfileSettings.SpecificProfileSettingsResultCollection profileSettingResults)
    {
        // Lets a caller that already ran the queries pass in the results. A null for either
        // collection selects that group's reset values, independently of the other.
        storeQueryResults(settingsAccessor, globalSettingResults, profileSettingResults);
    }

    /**
     * Read the values corresponding to the currently selected profile
     */
    public CurrentMediaSettings(SettingsAccessor settingsAccessor)
    {
        // If the current profile id equals INVALID_PROFILE_UNIQUE_ID, only the global settings are
        // read, and the profile settings take their reset values.
        this(settingsAccessor.readCurrentProfileUniqueId(), settingsAccessor);
    }


    /**
     * Read the values out of the query result, initialize the default values for settings for which there were no results
     * @param globalSettingResults result collection for global settings, may be null
     * @param profileSettingResults result collection for profile settings, may be null
     */
    private void storeQueryResults(
            SettingsAccessor settingsAccessor,
            GlobalSettings.GlobalSettingsResultCollection globalSettingResults,
            ProfileSettings.SpecificProfileSettingsResultCollection profileSettingResults)
    {
        // Null means the global read failed or was never made. The reset values differ from the
        // field initializers: tail length 60 instead of 180, sample rate AUTOMATIC instead of
        // RATE_8_KHZ, sound device disabled for speaker routing, knocking sound off and busy tone
        // PLAY_NEVER instead of PLAY_ON_ERROR.
        if (globalSettingResults == null)
        {
            resetGlobalSettingsToBasicDefaultValues();
        }
        else
        {
            // These assignments run one after another. If one throws, the fields assigned before
            // it keep their read values. The fields after it keep their field initializer values,
            // not the reset values. So the position of a new setting in this sequence decides what
            // it holds after a partial failure.
            try
            {
                // A path read here must also be queued in queryForMediaGlobalSettings and given a
                // value in resetGlobalSettingsToBasicDefaultValues. Otherwise it is missing from
                // the results or left at its initializer after a failed read.
                audioEngine = SipTypes.AudioEngine.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE)));

                audioManagerMode = SipTypes.AudioManagerMode.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE)));

                audioSource = SipTypes.AudioSource.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE)));

                audioSourceForOpenSl = SipTypes.AudioSourceForOpenSl.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL)));

                echoCancellationType = SipTypes.EchoCancellationType.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ECHO_CANCELLATION_TYPE)));

                echoCancellationTailLength = globalSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ECHO_CANCELLATION_TAIL_LENGTH));

                echoCancellationAggressiveness = SipTypes.EchoCancellationAggressiveness.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ECHO_CANCELLATION_AGGRESSIVENESS)));

                enableNoiseSuppressionForEchoCancellation = globalSettingResults.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ENABLE_NOISE_SUPPRESSION_FOR_ECHO_CANCELLATION));

                audioStream = SipTypes.AudioStream.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM)));

                sampleRate = SipTypes.SampleRate.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_SAMPLE_RATE)));

                audioEncoding = SipTypes.AudioEncoding.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENCODING)));

                frameLengthInMs = globalSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_FRAME_LENGTH_IN_MS));

                disableSoundDeviceForSpeakerRouting = globalSettingResults.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_DISABLE_SOUND_DEVICE_FOR_SPEAKER_ROUTING));

                playKnockingSound = globalSettingResults.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_PLAY_KNOCKING_SOUND));

                busyToneStyle = SipTypes.BusyToneStyle.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_BUSY_TONE_STYLE)));

                recorderType = SipTypes.RecorderType.safeValueOf(globalSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_RECORDER_TYPE)));

            }
            catch (Exceptions.SettingBaseException ex)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
            }
        }

        // Null means the profile id was invalid, the profile read failed, or the caller passed
        // null. The reset gives DTMF type RFC2833 instead of INBAND, pTime -1 instead of 20,
        // jitter buffers 60 and 60 instead of 80 and 500, and no automatic rtpmap.
        if (profileSettingResults == null)
        {
            resetProfileSettingsToBasicDefaultValues();
        }
        else
        {
            // The partial-assignment rule of the global block applies here too. Fields assigned
            // before a failing read keep their read values, and the rest keep their initializers.
            try
            {

                // Each profile path read here must also be queued in queryForMediaProfileSettings
                // and reset in resetProfileSettingsToBasicDefaultValues.
                dtmfType = SipTypes.DtmfType.safeValueOf(profileSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_DTMF_TYPE)));
                inbandDtmfDuration = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_INBAND_DTMF_DURATION));
                inbandDtmfInterval = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_INBAND_DTMF_INTERVAL));
                useVoiceActivityDetection = profileSettingResults.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_USE_VOICE_ACTIVITY_DETECTION));
                pTime = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PTIME));
                captureLatency = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CAPTURE_LATENCY));
                playbackLatency = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PLAYBACK_LATENCY));
                addRtpmapForStaticPayloadType = profileSettingResults.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_ADD_RTPMAP_FOR_STATIC_PAYLOAD_TYPE));

                jitterBufferSize = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_JITTER_BUFFER_SIZE));
                jitterBufferSizeThreeG = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_JITTER_BUFFER_SIZE_THREE_G));
                enableQosMedia = profileSettingResults.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_ENABLE_QOS_MEDIA));
                qosDscpMedia = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_QOS_DSCP_MEDIA));

                secureVoipType = SipTypes.SecureVoipType.safeValueOf(profileSettingResults.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_SECURE_VOIP_TYPE)));
                allowSendonlyForHold = profileSettingResults.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_ALLOW_SENDONLY_FOR_HOLD));

                portStart = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PORT_START));
                portRange = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PORT_RANGE));
                rtpSwitchThreshold = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_RTP_SWITCH_THRESHOLD));

                // The suites are collected in a local list and assigned only after the loop
                // finishes. A failure on any entry therefore leaves the previous list whole
                // instead of truncated.
                List<String> newSrtpCryptoSuites = new ArrayList<String>();
                // The count comes from the result collection. queryForMediaProfileSettings queued
                // this same count path and only entries 0 to count-1, so both loops must use the
                // same count path and the same indices. A count of 0 or less gives an empty list,
                // and that empty list replaces the default suites instead of falling back to them.
                int numSrtpCryptoSuites = profileSettingResults.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_SRTP_CRYPTO_SUITES_COUNT));
                BasicPath srtpCryptoSuiteBasePath = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.MEDIA_SRTP_CRYPTO_SUITES_ENTRY);
                for (int index = 0 ; index < numSrtpCryptoSuites ; ++index)
                {
                    // Entries are appended in index order, so the list keeps the stored order.
                    newSrtpCryptoSuites.add(profileSettingResults.getStringValue(srtpCryptoSuiteBasePath.createIndexedPath(index)));
                }
                // The list is replaced, not merged, so no default suite stays unless it is stored
                // in the profile.
                srtpCryptoSuites = newSrtpCryptoSuites;
            }
            catch (Exceptions.SettingBaseException ex)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
            }
        }
    }


    /**
     * fill the GlobalSettingsQueryForValueCollection with all necessary global settings paths
     * @param settingsAccessor accessor for settings file
     * @param result GlobalSettingsQueryForValueCollection to be filled with global settings paths
     * @return filled GlobalSettingsQueryForValueCollection
     */
    private static GlobalSettings.GlobalSettingsQueryForValueCollection queryForMediaGlobalSettings(SettingsAccessor settingsAccessor, GlobalSettings.GlobalSettingsQueryForValueCollection result)
    {
        // All paths share one try block. The first failing path stops the remaining ones from
        // being queued, and the partly filled collection is still returned to the caller.
        try
        {
            // Paths are queued in the same order they are read in storeQueryResults. Keep the two
            // lists in step when adding a global setting.
            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ECHO_CANCELLATION_TYPE));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ECHO_CANCELLATION_TAIL_LENGTH));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ECHO_CANCELLATION_AGGRESSIVENESS));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ENABLE_NOISE_SUPPRESSION_FOR_ECHO_CANCELLATION));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_SAMPLE_RATE));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENCODING));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_FRAME_LENGTH_IN_MS));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_DISABLE_SOUND_DEVICE_FOR_SPEAKER_ROUTING));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_PLAY_KNOCKING_SOUND));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_BUSY_TONE_STYLE));

            result.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_RECORDER_TYPE));
        }
        catch (Exceptions.SettingBaseException ex)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
        }

        return result;
    }

    /**
     * fill the provided SpecificProfileSettingsQueryForValueCollection with all necessary profile specific paths
     * @param settingsAccessor accessor for settings file
     * @param profileSpecificPaths SpecificProfileSettingsQueryForValueCollection to be filled with profile settings paths
     * @return filled SpecificProfileSettingsQueryForValueCollection
     */
    private static ProfileSettings.SpecificProfileSettingsQueryForValueCollection queryForMediaProfileSettings(SettingsAccessor settingsAccessor, ProfileSettings.SpecificProfileSettingsQueryForValueCollection profileSpecificPaths)
    {
        // As with the global query, one failure stops later paths from being queued. That includes
        // the crypto suite count and entries, which come last.
        try
        {
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_DTMF_TYPE));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_INBAND_DTMF_DURATION));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_INBAND_DTMF_INTERVAL));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_USE_VOICE_ACTIVITY_DETECTION));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PTIME));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_CAPTURE_LATENCY));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PLAYBACK_LATENCY));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_ADD_RTPMAP_FOR_STATIC_PAYLOAD_TYPE));

            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_JITTER_BUFFER_SIZE));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_JITTER_BUFFER_SIZE_THREE_G));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_ENABLE_QOS_MEDIA));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_QOS_DSCP_MEDIA));

            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_SECURE_VOIP_TYPE));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_ALLOW_SENDONLY_FOR_HOLD));

            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PORT_START));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_PORT_RANGE));
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_RTP_SWITCH_THRESHOLD));

            // the number of crypto suite entries is read first so that each entry path can be queried
            IndexedPath numSrtpCryptoSuitePath = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.MEDIA_SRTP_CRYPTO_SUITES_COUNT);
            // The count must be known before the query runs, because it decides how many entry
            // paths get queued. So it is read directly from the settings for the same profile. For
            // example, a count of 3 queues entries 0, 1 and 2.
            int numSrtpCryptoSuites = settingsAccessor.readProfileIntValue(
                    profileSpecificPaths.getProfileUniqueId(), numSrtpCryptoSuitePath);

            // The count path is queued as well, so storeQueryResults can read the count back from
            // the results.
            profileSpecificPaths.addCurrentProfileSettingQueryForValue(numSrtpCryptoSuitePath);
            BasicPath srtpCryptoSuiteBasePath = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.MEDIA_SRTP_CRYPTO_SUITES_ENTRY);
            // The index range here must match the read loop in storeQueryResults.
            for (int index = 0 ; index < numSrtpCryptoSuites ; ++index)
            {
                profileSpecificPaths.addCurrentProfileSettingQueryForValue(srtpCryptoSuiteBasePath.createIndexedPath(index));
            }
        }
        catch (Exceptions.SettingBaseException ex)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
        }

        return profileSpecificPaths;
    }

    /**
     * Reset global settings to the default values, no check for error since nothing we can do at the moment
     * and errors are already reported
     */
    private void resetGlobalSettingsToBasicDefaultValues()
    {
        audioEngine = SipTypes.AudioEngine.DEFAULT_VALUE;
        audioManagerMode = SipTypes.AudioManagerMode.MODE_NORMAL;
        audioSource = SipTypes.AudioSource.DEFAULT;
        audioSourceForOpenSl = SipTypes.AudioSourceForOpenSl.DEFAULT_VALUE;
        echoCancellationType = SipTypes.EchoCancellationType.OFF;
        // This differs from DEFAULT_ECHO_CANCELLATION_TAIL_LENGTH (180), which the field
        // initializer uses.
        echoCancellationTailLength = 60;
        echoCancellationAggressiveness = SipTypes.EchoCancellationAggressiveness.DEFAULT_VALUE;
        enableNoiseSuppressionForEchoCancellation = false;
        audioStream = SipTypes.AudioStream.VOICE_CALL;
        // The field initializer uses RATE_8_KHZ, so the sample rate depends on which fallback path
        // was taken.
        sampleRate = SipTypes.SampleRate.AUTOMATIC;
        audioEncoding = SipTypes.AudioEncoding.PCM_16_BIT;
        frameLengthInMs = DEFAULT_FRAME_LENGTH_IN_MS;
        // The initializers use false, true and PLAY_ON_ERROR for these three settings, the
        // opposite of the reset.
        disableSoundDeviceForSpeakerRouting = true;
        playKnockingSound = false;
        busyToneStyle = SipTypes.BusyToneStyle.PLAY_NEVER;
        recorderType = SipTypes.RecorderType.DEFAULT_VALUE;
    }

    /**
     * Reset profile settings to the default values, no check for error since nothing we can do at the moment
     * and errors are already reported
     */
    private void resetProfileSettingsToBasicDefaultValues()
    {
        // The field initializer uses INBAND, so a failed profile read and an invalid profile id
        // both end up with RFC2833.
        dtmfType = SipTypes.DtmfType.RFC2833;

        inbandDtmfDuration = 400;
        inbandDtmfInterval = 128;
        useVoiceActivityDetection = false;
        // This differs from the field initializer of 20, and getPTime returns it unchanged.
        pTime = -1;
        captureLatency = 100;
        playbackLatency = 140;
        // The field initializer is true, so the reset turns off the automatic rtpmap.
        addRtpmapForStaticPayloadType = false;

        // Both jitter buffers get 60 here, while the initializers are 80 and 500.
        jitterBufferSize = 60;
        jitterBufferSizeThreeG = 60;
        secureVoipType = SipTypes.SecureVoipType.NONE;

        enableQosMedia = false;
        qosDscpMedia = 46;

        allowSendonlyForHold = false;
        portStart = 4000;
        portRange = 8;
        rtpSwitchThreshold = 10;

        // Each reset makes a fresh copy. Changes a caller made to an earlier list from
        // getSrtpCryptoSuites are not carried over, and the constant's order is kept.
        srtpCryptoSuites = new ArrayList<>(DEFAULT_SRTP_CRYPTO_SUITES);
    }

    /**
     * Get type of DTMF used
     * @return DtmfType
     */
    public SipTypes.DtmfType getDtmfType()
    {
        return dtmfType;
    }

    /**
     * Get how long should the dtmf tone be played in [ms]
     * @return in [ms]
     */
    public int getInbandDtmfDuration()
    {
        return inbandDtmfDuration;
    }

    /**
     * Get how long should we wait between the playing of two dtmf tones in [ms]
     * @return in [ms]
     */
    public int getInbandDtmfInterval()
    {
        return inbandDtmfInterval;
    }

    /**
     * Get whether voice activity detection should be used or not
     * @return boolean
     */
    public boolean getUseVoiceActivityDetection()
    {
        return useVoiceActivityDetection;
    }

    /**
     * Get the value of the packet reception and transmission interval in milliseconds, 10ms or 20ms are typical values
     * @return in [ms]
     */
    public int getPTime()
    {
        // This returns -1 after a profile reset and 20 only when a read fails before pTime is
        // assigned.
        return pTime;
    }

    /**
     * Get capture latency in [ms]
     * @return capture latency in [ms]
     */
    public int getCaptureLatency()
    {
        return captureLatency;
    }

    /**
     * Get playback latency in [ms]
     * @return playback latency in [ms]
     */
    public int getPlaybackLatency()
    {
        return playbackLatency;
    }

    /**
     * Get whether the rtpmap attribute for static payload types should be inserted automatically into the SDP
     * according to RFC3551
     * @return boolean
     */
    public boolean getAddRtpmapForStaticPayloadType()
    {
        return addRtpmapForStaticPayloadType;
    }

    /**
     * Get the size of the jitter buffer
     * @return in [ms]
     */
    public int getJitterBufferSize() {return jitterBufferSize;}

    /**
     * Get the size of the jitter buffer in [ms], if the currently used data connection is 3G.
     * @return in [ms]
     */
    public int getJitterBufferSizeThreeG()
    {
        return jitterBufferSizeThreeG;
    }

    /**
     * Get which echo cancellation to use
     * @return EchoCancellationType
     */
    public SipTypes.EchoCancellationType getEchoCancellationType()
    {
        return echoCancellationType;
    }

    /**
     * Get the duration of the echo in [ms]
     * @return echo tail length [ms]
     */
    public int getEchoCancellationTailLength()
    {
        // This is 60 after a global reset, and otherwise the stored value as read, with no range
        // check.
        return echoCancellationTailLength;
    }

    /**
     * Get how aggressive should the echo cancellation be
     * @return EchoCancellationAggressiveness
     */
    public SipTypes.EchoCancellationAggressiveness getEchoCancellationAggressiveness()
    {
        return echoCancellationAggressiveness;
    }

    /**
     * Get whether noise suppression for echo cancellation should be enabled or not
     * @return boolean
     */
    public boolean getEnableNoiseSuppressionForEchoCancellation()
    {
        return enableNoiseSuppressionForEchoCancellation;
    }

    /**
     * Get the audio engine that should be used
     * @return AudioEngine
     */
    public SipTypes.AudioEngine getAudioEngine()
    {
        return audioEngine;
    }

    /**
     * Get android.media.AudioManager - Mode parameter
     * @return AudioManagerMode
     */
    public SipTypes.AudioManagerMode getAudioManagerMode()
    {
        return audioManagerMode;
    }

    /**
     * Get android.media.MediaRecorder.AudioSource parameter
     * @return AudioSource
     */
    public SipTypes.AudioSource getAudioSource()
    {
        return audioSource;
    }

    /**
     * Get the audio source for the OpenSl sound engine
     * @return AudioSourceForOpenSl
     */
    public SipTypes.AudioSourceForOpenSl getAudioSourceForOpenSl()
    {
        return audioSourceForOpenSl;
    }

    /**
     * Get android.media.AudioManager - Stream parameter
     * @return AudioStream
     */
    public SipTypes.AudioStream getAudioStream()
    {
        return audioStream;
    }

    /**
     * Get the sample rate that should be used
     * @return SampleRate option
     */
    public SipTypes.SampleRate getSampleRate()
    {
        return sampleRate;
    }

    /**
     * Get the encoding used for AudioTrack and AudioRecord objects
     * @return AudioEncoding
     */
    public SipTypes.AudioEncoding getAudioEncoding()
    {
        return audioEncoding;
    }

    /**
     * Get the audio frame length in milliseconds
     * @return in [ms]
     */
    public int getFrameLengthInMs()
    {
        // This is DEFAULT_FRAME_LENGTH_IN_MS unless a stored value was read.
        return frameLengthInMs;
    }

    /**
     * Get whether on some devices with sound systems and hardware echo cancellation it can help to deactivate the used sound device for speaker routing
     * @return boolean
     */
    public boolean getDisableSoundDeviceForSpeakerRouting()
    {
        return disableSoundDeviceForSpeakerRouting;
    }

    /**
     * Get whether the knocking sound should be played when somebody tries to reach you during VibrationMode
     * @return boolean
     */
    public boolean getPlayKnockingSound()
    {
        return playKnockingSound;
    }

    /**
     * Get when the busy tone should be played locally
     * @return BusyToneStyle
     */
    public SipTypes.BusyToneStyle getBusyToneStyle()
    {
        return busyToneStyle;
    }

    /**
     * Get secure Voip type
     * @return SecureVoipType
     */
    public SipTypes.SecureVoipType getSecureVoipType()
    {
        return secureVoipType;
    }

    /**
     * Get whether quality of service should be supported for the media data (RTP) at the network level
     * @return boolean
     */
    public boolean getEnableQosMedia()
    {
        return enableQosMedia;
    }

    /**
     * Get the value for the QOS DSCP media setting, which is going to be ignored if enableQosMedia is false
     * @return Qos DSCP media
     */
    public int getQosDscpMedia()
    {
        return qosDscpMedia;
    }

    /**
     * Get which recorder should be used
     * @return RecorderType
     */
    public SipTypes.RecorderType getRecorderType()
    {
        return recorderType;
    }

    /**
     * Get whether a to-lines should be allowed to contain the string sendonly for holding a call
     * @return boolean
     */
    public boolean getAllowSendonlyForHold()
    {
        return allowSendonlyForHold;
    }

    /**
     * Get start of port range usually used for audio/video RTP/RTCP stream
     * @return int
     */
    public int getPortStart()
    {
        return portStart;
    }

    /**
     * Get number of ports to be tried in intervals of 2 before the portStart
     * @return int
     */
    public int getPortRange() {
        return portRange;
    }

    /**
     * Get number of successive packets in the new source required before switching the source address
     * @return int
     */
    public int getRtpSwitchThreshold() {
        return rtpSwitchThreshold;
    }

    /**
     * Get the list of SRTP crypto suites, which should be offered in the SDP for secure VoIP
     * @return list of crypto suite names
     */
    public List<String> getSrtpCryptoSuites() {
        // This returns the internal list itself, not a copy, so changes by a caller are seen by
        // this instance. It can be empty when the stored count was 0.
        return srtpCryptoSuites;
    }
}
