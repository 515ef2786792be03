package com.allaza.AGEphone.Service;

import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.SipSettings.CurrentCodecSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentMediaSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentSipSettings;
import com.allaza.AGEphone.Activity.SipSettings.SipCodecSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkConnection;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.sipmanager.datatypes.SipManagerSettings;
import com.allaza.sipmanager.datatypes.SipResponseCode;
import com.google.common.collect.Lists;
import java.util.LinkedList;
import java.util.List;

/**
 * Android service that owns the native SIP manager for the app. It turns the stored settings into
 * one SipManagerSettings object per start and tracks the selected account, which every start
 * clears.
 */
public class SipService extends Service implements GlobalClassAccess.SipServiceInterface, ApplicationBase.ApplicationUserInterface {

    //------------------------------------------------------------------------------------------------------------------------
    // Life Cycle
    //------------------------------------------------------------------------------------------------------------------------

    protected int sipAccountId = -1;  // currently selected account (-1 = none, reset by sipManagerStart())

    // storage for current account: profile setting overrides
    private ObjectMap<SettingPaths.ProfileSettingPath> currentAccountProfileSettingOverrides = null;

    // storage for additional parameters of the current account
    private Bundle currentAccountAdditionalParams = null;

    /**
     * Queue of SIP manager restart commands
     */
    protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();


    //------------------------------------------------------------------------------------------------------------------------
    // Library Access
    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean sipManagerStart(String startCommandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason)
    {
        // Builds the whole library configuration from the current settings and starts the native
        // SIP manager. Every value is read fresh on each call, so changed settings take effect
        // only on the next start or restart.
        ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() restartReason = " + restartReason);

        // reset the account state before the SIP manager is started
        this.sipAccountId = -1;
        this.currentAccountProfileSettingOverrides = null;
        this.currentAccountAdditionalParams = null;

        GlobalClassAccess.ParkManagerInterface parkManagerI = GlobalClassAccess.getParkManager();
        if (parkManagerI.isValid())
        {
            ParkManager parkManager = parkManagerI.getParkManager();
            // Old park state is cleaned up before the restart notification, so the park manager
            // never sees the new library while stale entries remain. Both calls are skipped when
            // no valid park manager is present.
            parkManager.onLibraryRestartCleanupOldState();
            parkManager.onLibraryRestarted();
        }

        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        //------------------------
        // current network settings
        //------------------------
        CurrentNetworkSettings currentNetworkSettings = new CurrentNetworkSettings(settingsAccessor);
        List<String> stunServers = new LinkedList<String>();
        final SipTypes.InternetProtocol internetProtocol = currentNetworkSettings.getInternetProtocol();
        ManagedLog.dTagged("SipService", "LIFECYCLE", String.format("sipManagerStart() useStun:%s, usePrimaryStun:%s, primaryStun:%s, useSecondaryStun:%s, secondaryStun:%s",
                Boolean.toString(currentNetworkSettings.getUseStun()),
                Boolean.toString(currentNetworkSettings.getUsePrimaryStunServer()),
                currentNetworkSettings.getPrimaryStunServer(),
                Boolean.toString(currentNetworkSettings.getUseSecondaryStunServer()),
                currentNetworkSettings.getSecondaryStunServer()));

        if(currentNetworkSettings.getUseStun() == true)
        {
            // A server is used only when its own flag is on and its name is non-empty. An enabled
            // flag with an empty name is skipped silently. The primary server is always added
            // before the secondary.
            if(currentNetworkSettings.getUsePrimaryStunServer() == true && currentNetworkSettings.getPrimaryStunServer().length() > 0)
            {
                stunServers.add(currentNetworkSettings.getPrimaryStunServer());
            }

            if(currentNetworkSettings.getUseSecondaryStunServer() == true && currentNetworkSettings.getSecondaryStunServer().length() > 0)
            {
                stunServers.add(currentNetworkSettings.getSecondaryStunServer());
            }
        }

        //------------------------
        // current media settings
        //------------------------
        CurrentMediaSettings currentMediaSettings = new CurrentMediaSettings(settingsAccessor);

        SipTypes.DtmfType dtmfType = currentMediaSettings.getDtmfType();
        boolean useVad = currentMediaSettings.getUseVoiceActivityDetection();
        int pTimeInMs = currentMediaSettings.getPTime();
        int audioFrameLengthInMs = currentMediaSettings.getFrameLengthInMs();
        boolean addRtpmapForStaticPayloadType = currentMediaSettings.getAddRtpmapForStaticPayloadType();

        // echo cancellation
        SipTypes.EchoCancellationType echoCancellationType = currentMediaSettings.getEchoCancellationType();
        SipTypes.EchoCancellationAggressiveness echoCancellationAggressiveness = currentMediaSettings.getEchoCancellationAggressiveness();
        boolean enableNoiseSuppressionForEchoCancellation = currentMediaSettings.getEnableNoiseSuppressionForEchoCancellation();

        int inbandDtmfDuration = currentMediaSettings.getInbandDtmfDuration();
        int inbandDtmfInterval = currentMediaSettings.getInbandDtmfInterval();

        int echoCancellationTailLength = currentMediaSettings.getEchoCancellationTailLength();
        boolean disableSoundDeviceForSpeakerRouting = currentMediaSettings.getDisableSoundDeviceForSpeakerRouting();

        boolean playKnockingSound = currentMediaSettings.getPlayKnockingSound();

        SipTypes.SampleRate sampleRate = currentMediaSettings.getSampleRate();
        int sampleRateValue = sampleRate.toInt();
        // AUTOMATIC has no fixed rate of its own, so the output rate of the device replaces the
        // value from toInt().
        if(sampleRate == SipTypes.SampleRate.AUTOMATIC)
        {
            sampleRateValue = ServiceAudioManager.getOutputSampleRate();
            ManagedLog.i("SipService", "sipManagerStart() AUTOMATIC SAMPLE RATE DETECTION! sampleRateValue = " + sampleRateValue);
        }

        // This check comes after the AUTOMATIC check on purpose. A wave-recording restart forces
        // 16 kHz over any configured or detected rate.
        if(restartReason == SipManagerRestartCommandQueue.RestartReason.WAVE_RECORDING)
        {
            ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() Starting SipManager for Wave Recording, sample rate will be forced to 16 KHz");
            sampleRateValue = SipTypes.SampleRate.RATE_16_KHZ.toInt();
        }

        int captureLatency = currentMediaSettings.getCaptureLatency();
        int playbackLatency = currentMediaSettings.getPlaybackLatency();

        SipTypes.BusyToneStyle busyToneStyle = currentMediaSettings.getBusyToneStyle();
        SipTypes.SecureVoipType secureVoipType = currentMediaSettings.getSecureVoipType();
        SipTypes.RecorderType recorderType = currentMediaSettings.getRecorderType();
        boolean allowSendonlyForHold = currentMediaSettings.getAllowSendonlyForHold();
        List<String> srtpCryptoSuites = currentMediaSettings.getSrtpCryptoSuites();

        //------------------------
        // current codec settings
        //------------------------
        CurrentCodecSettings currentCodecSettings = new CurrentCodecSettings(settingsAccessor);

        int codecGeneralQuality = currentCodecSettings.getCodecSettingGeneralCodecQuality();
        int codecSpeexQuality = currentCodecSettings.getCodecSettingSpeexQuality();
        int codecSpeexComplexity = currentCodecSettings.getCodecSettingSpeexComplexity();
        int opusComplexity = currentCodecSettings.getCodecSettingOpusComplexity();
        // This value is overwritten in both branches below. It only gives the variable a definite
        // value.
        SipTypes.OpusSampleRate opusSampleRate = SipTypes.OpusSampleRate.RATE_48_KHZ; // just default value that will be overwritten below
        boolean opusEnableCbr = currentCodecSettings.isCodecSettingOpusEnableCbr();

        // extract the 3G/WLAN specific settings
        int jitterBufferSize;
        List<String> codecsInUse;
        int opusBitRate;

        // The network type is checked once per start. Jitter buffer, codec list and Opus rate and
        // bit rate all come from the WiFi set or the mobile set, never a mix of the two. A later
        // network change is seen only after the next start.
        if(NetworkConnection.usesWifiNetwork() == true)
        {
            jitterBufferSize = currentMediaSettings.getJitterBufferSize();
            codecsInUse = currentCodecSettings.getWifiCodecsInUse();
            opusSampleRate = currentCodecSettings.getCodecSettingOpusSampleRateWiFi();
            opusBitRate = currentCodecSettings.getCodecSettingOpusBitRateWiFi();
        }
        else
        {
            jitterBufferSize = currentMediaSettings.getJitterBufferSizeThreeG();
            codecsInUse = currentCodecSettings.get3GCodecsInUse();
            opusSampleRate = currentCodecSettings.getCodecSettingOpusSampleRateMobile();
            opusBitRate = currentCodecSettings.getCodecSettingOpusBitRateMobile();
        }

        //------------------------
        // current sip settings
        //------------------------
        CurrentSipSettings sipSettings = new CurrentSipSettings(settingsAccessor);

        int sipPort = sipSettings.getSipPort();
        boolean useRport = sipSettings.getUseRport();
        boolean useSecureDialogCheck = sipSettings.getUseSecureDialogCheck();
        boolean enableSipUserAgent = sipSettings.getEnableSipUserAgent();
        boolean autoAssignSipPort = sipSettings.getAutoAssignPorts();
        int provisionalResponseRetransmissionDelay = sipSettings.getTsx1xxRetransDelay();

        boolean addSipHeaderAllowOptions = sipSettings.getEnableSipHeaderAllowOptions();
        boolean addSipHeaderAllowSubscribe = sipSettings.getEnableSipHeaderAllowSubscribe();
        boolean addSipHeaderAllowNotify = sipSettings.getEnableSipHeaderAllowNotify();
        boolean addSipHeaderAllowInfo = sipSettings.getEnableSipHeaderAllowInfo();
        int autoDeclineReason = sipSettings.getAutoDeclineReason();
        boolean autoDeclineCallsIfThereIsAlreadyACall = sipSettings.getAutoDeclineCallsIfThereIsAlreadyACall();
        boolean waitForServerResponseOnShutdown = sipSettings.getWaitForServerResponseOnShutdown();

        boolean tlsVerifyClient = sipSettings.getTlsVerifyClient();
        boolean tlsVerifyServer = sipSettings.getTlsVerifyServer();
        boolean tlsRequireClientCertificate = sipSettings.getTlsRequireClientCertificate();
        String tlsCertificateFile = sipSettings.getTlsCertificateFilePath();
        String tlsPrivateKeyFile = sipSettings.getTlsPrivateKeyFilePath();
        String tlsPrivateKeyPassword = sipSettings.getTlsPrivateKeyPassword();
        String tlsCaListFile = sipSettings.getCaListFilePath();


        SipTypes.HandoverType handoverType = sipSettings.getHandoverType();
        SipTypes.HandoverMethod handoverMethod = sipSettings.getHandoverMethod();
        boolean performHandoverForRingingCalls = sipSettings.getPerformHandoverForRingingCalls();

        int mediaPortStart = currentMediaSettings.getPortStart();
        int mediaPortRange = currentMediaSettings.getPortRange();
        int rtpSwitchThreshold = currentMediaSettings.getRtpSwitchThreshold();

        //------------------------
        // current general settings
        //------------------------
        CurrentGeneralSettings generalSettings = new CurrentGeneralSettings(settingsAccessor);

        int maxSipCallCount = generalSettings.getMaxSimultaeneousCalls();
        boolean autoRecordAllCalls = generalSettings.getAutoRecordAllCalls();

        SipTypes.ParkManagerPluginOperationMode parkManagerPluginOperationMode;
        try
        {
            String operationModeString = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.PARK_OPERATION_MODE);
            parkManagerPluginOperationMode = SipTypes.ParkManagerPluginOperationMode.safeValueOf(operationModeString);
        }
        // there is no current profile, so use NONE as operation mode
        catch(SettingsAccessor.NoCurrentProfileException e)
        {
            parkManagerPluginOperationMode = SipTypes.ParkManagerPluginOperationMode.NONE;
        }
        // there was an error reading the operation mode, so use NONE as operation mode
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
            parkManagerPluginOperationMode = SipTypes.ParkManagerPluginOperationMode.NONE;
        }


        String sipUserAgent = ApplicationBase.createUserAgentString();


        // QoS
        boolean enableQosSip = sipSettings.getEnableQosSip();
        int qosDscpSip = sipSettings.getQosDscpSip();
        boolean enableQosMedia = currentMediaSettings.getEnableQosMedia();
        int qosDscpMedia = currentMediaSettings.getQosDscpMedia();

        // telephony settings
        int ringingTimeoutInSeconds = generalSettings.getRingingTimeoutInSeconds();

        //-----------------------------------------------------------------------
        // set values to fix codec settings if there is no setting profile in use
        //-----------------------------------------------------------------------
        if(settingsAccessor.readCurrentProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() No setting profile in use");

            // Without a setting profile, the codec list from settings is replaced with GSM alone.
            // All four Allow header flags are forced on, whatever they were set to.
            codecsInUse.clear();
            codecsInUse.add(SipCodecSettings.Codec.GSM.getInternalIdentifier());

            addSipHeaderAllowOptions = true;
            addSipHeaderAllowSubscribe = true;
            addSipHeaderAllowNotify = true;
            addSipHeaderAllowInfo = true;
        }

        //-----------------------------------------------
        // special settings that are not displayed in UI
        //-----------------------------------------------
        boolean enableSwitchingToTcpTls;
        SipTypes.TransportType transportType;
        try
        {
            enableSwitchingToTcpTls = settingsAccessor.readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.SIP_USE_SWITCHING_TO_TCP_TLS);

            // read current transport type
            String typeString = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_TRANSPORT_TYPE);
            transportType = SipTypes.TransportType.safeValueOf(typeString);
        }
        catch (Exceptions.SettingBaseException e)
        {
            // On any read error both values fall back together. If the boolean was already read
            // and only the transport type failed, the boolean is still replaced by true.
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
            transportType = SipTypes.TransportType.DEFAULT_VALUE;
            enableSwitchingToTcpTls = true;
        }

        // get the enable/disable flags for UDP, TCP and TLS
        //
        // NOTE: Without switching to TCP and/or TLS enabled, only the configured transport is enabled.
        // With switching enabled, the more secure transports above the configured one are enabled as well.
        boolean useUdpTransport = (transportType == SipTypes.TransportType.UDP);
        // Enabled transports for each configured type: UDP without switching gives UDP only. UDP
        // with switching gives UDP, TCP and TLS. TCP with switching gives TCP and TLS. TLS always
        // gives TLS only. A type other than these three enables none of them.
        boolean useTcpTransport = ((transportType == SipTypes.TransportType.TCP) || (enableSwitchingToTcpTls == true && transportType == SipTypes.TransportType.UDP));
        boolean useTlsTransport = (transportType == SipTypes.TransportType.TLS || (enableSwitchingToTcpTls == true && (transportType == SipTypes.TransportType.UDP || transportType == SipTypes.TransportType.TCP)));

        // check whether to create a transport listener or not
        boolean createTcpListener = (AGEphoneProfile.enableSipListenerForTcpTls() && (transportType == SipTypes.TransportType.TCP));
        boolean createTlsListener = (AGEphoneProfile.enableSipListenerForTcpTls() && (transportType == SipTypes.TransportType.TLS));


        //-----------------------------------------------
        // settings specific to encryption plugins
        //-----------------------------------------------
        SipTypes.SrtpType srtpType = SipTypes.SrtpType.DISABLED;
        // These starting values also cover the default branch, so an unhandled secure VoIP type
        // starts with SRTP disabled and no ZRTP plugin.
        ZrtpInfoProvider.ZrtpPluginType zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;

        // SRTP and the ZRTP plugins never combine. Each ZRTP type forces SRTP to DISABLED, and
        // each SRTP type forces the plugin to NONE.
        switch(secureVoipType)
        {
            case NONE:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;
                break;

            case SRTP_OPTIONAL:
                srtpType = SipTypes.SrtpType.VOLUNTARY;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;
                break;

            case SRTP:
                srtpType = SipTypes.SrtpType.MANDATORY;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.NONE;
                break;

            case ETHON:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.ETHON;
                break;

            case ZRTPCPP:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.ZRTPCPP;
                break;

            case MOCK:
                srtpType = SipTypes.SrtpType.DISABLED;
                zrtpPluginType = ZrtpInfoProvider.ZrtpPluginType.MOCK;
                break;

            default:
                break;
        }

        // get PSTN prefix and regex's from settings
        String pstnPrefix = "";
        String pstnRegexOutgoing = "";
        String pstnRegexIncoming = "";
        // The reads run in order. A failure leaves the values read before it in place and the rest
        // empty. For example, a failing incoming regex keeps the prefix and outgoing regex that
        // were already read.
        try
        {
            pstnPrefix = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_PSTN_PREFIX);
            pstnRegexOutgoing = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_PSTN_REGEX_OUTGOING);
            pstnRegexIncoming = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_PSTN_REGEX_INCOMING);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
        }

        // get PSTN manipulation flags from settings
        boolean useEnableDialRetry = false;
        try
        {
            // Dial retry stays off when the flag cannot be read.
            useEnableDialRetry = settingsAccessor.readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.ACCOUNT_ENABLE_DIAL_RETRY);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
        }

        //---------------------
        // Setup settings
        //---------------------
        SipManagerSettings sipManagerSettings;

        // Start from the library defaults. Any field not set below keeps its default value.
        sipManagerSettings = retrieveDefaultSipManagerSettings();

        // settings that belong to the PSTN GW
        sipManagerSettings.setEnableDialRetry(useEnableDialRetry);
        sipManagerSettings.setPstnPrefix(pstnPrefix);
        sipManagerSettings.setPstnRegexOutgoing(pstnRegexOutgoing);
        sipManagerSettings.setPstnRegexIncoming(pstnRegexIncoming);

        // initialize the local port numbers depending on the auto-assign flag
        sipManagerSettings.setAutoAssignPorts(autoAssignSipPort);
        sipManagerSettings.setSipPort(sipPort);

        // initialize the "max sip calls"
        sipManagerSettings.setMaxSimultaneousCalls(maxSipCallCount);

        // disable STUN if no server is configured
        if(stunServers.isEmpty() == true)
        {
            sipManagerSettings.setStunType(SipManagerSettings.StunType.DISABLED);
        }
        for (String stunServer : stunServers)
        {
            sipManagerSettings.addStunServer(stunServer);
        }

        // setup codecs in use and set their priority according to the list order
        sipManagerSettings.clearCodecPriorities();

        // The priorities were cleared just before, so only codecs in this list get a priority from
        // this loop. The list is walked in reverse, so the first entry gets the largest number.
        // For example, [A, B, C] gives C=1, B=2, A=3.
        int codecIndex = 1;
        for(String codecIdentifier : Lists.reverse(codecsInUse))
        {
            sipManagerSettings.setPriorityForCodec(codecIdentifier, codecIndex);
            codecIndex = codecIndex + 1;
        }
        sipManagerSettings.setGeneralCodecQuality(codecGeneralQuality);
        sipManagerSettings.setSpeexQuality(codecSpeexQuality);
        sipManagerSettings.setSpeexComplexity(codecSpeexComplexity);
        sipManagerSettings.setOpusComplexity(opusComplexity);
        sipManagerSettings.setOpusSampleRate(opusSampleRate.toInt());
        sipManagerSettings.setOpusBitRate(opusBitRate);
        sipManagerSettings.setOpusEnableCbr(opusEnableCbr);

        // empty addresses -> library defaults
        sipManagerSettings.setPublicAddress("");
        sipManagerSettings.setPublicMediaAddress("");
        sipManagerSettings.setBoundAddress("");
        sipManagerSettings.setBoundMediaAddress("");

        sipManagerSettings.setEnableRport(useRport);
        sipManagerSettings.setEnableSecureDialogCheck(useSecureDialogCheck);
        sipManagerSettings.setEnableSwitchingToTcpTls(enableSwitchingToTcpTls);

        // Each swigToEnum(x.toInt()) mapping depends on the app enum's int values matching the
        // native enum values with the same meaning. Changing the order or values on one side only
        // would map settings to the wrong native value.
        sipManagerSettings.setDtmfType(SipManagerSettings.DtmfType.swigToEnum(dtmfType.toInt()));
        sipManagerSettings.setEnableVad(useVad);
        sipManagerSettings.setPtime(pTimeInMs);
        sipManagerSettings.setAudioFrameLength(audioFrameLengthInMs);
        sipManagerSettings.setMaxJitterBuffer(jitterBufferSize);

        sipManagerSettings.setEchoCancellationType(SipManagerSettings.EchoCancellationType.swigToEnum(echoCancellationType.toInt()));
        sipManagerSettings.setEchoCancellationTailLength(echoCancellationTailLength);
        sipManagerSettings.setEchoCancellationAggressiveness(SipManagerSettings.EchoCancellationAggressiveness.swigToEnum(echoCancellationAggressiveness.toInt()));
        sipManagerSettings.setEnableNoiseSuppressionForEchoCancellation(enableNoiseSuppressionForEchoCancellation);

        sipManagerSettings.setInbandDtmfDuration(inbandDtmfDuration);
        sipManagerSettings.setInbandDtmfInterval(inbandDtmfInterval);

        sipManagerSettings.setCaptureLatency(captureLatency);
        sipManagerSettings.setPlaybackLatency(playbackLatency);

        sipManagerSettings.setAddRtpmapForStaticPt(addRtpmapForStaticPayloadType);
        sipManagerSettings.setEnableSipHeaderUserAgent(enableSipUserAgent);
        sipManagerSettings.setUserAgent(sipUserAgent);
        sipManagerSettings.setDisableSoundDeviceForSpeakerRouting(disableSoundDeviceForSpeakerRouting);
        sipManagerSettings.setPlayKnockingSound(playKnockingSound);

        sipManagerSettings.setHandoverType(SipManagerSettings.HandoverType.swigToEnum(handoverType.toInt()));
        sipManagerSettings.setHandoverMethod(SipManagerSettings.HandoverMethod.swigToEnum(handoverMethod.toInt()));
        sipManagerSettings.setPerformHandoverForRingingCalls(performHandoverForRingingCalls);

        sipManagerSettings.setEnableSipHeaderAllowOptions(addSipHeaderAllowOptions);
        sipManagerSettings.setEnableSipHeaderAllowSubscribe(addSipHeaderAllowSubscribe);
        sipManagerSettings.setEnableSipHeaderAllowNotify(addSipHeaderAllowNotify);
        sipManagerSettings.setEnableSipHeaderAllowInfo(addSipHeaderAllowInfo);

        // special settings
        sipManagerSettings.setEnableTransportUdp(useUdpTransport);
        sipManagerSettings.setEnableTransportTcp(useTcpTransport);
        sipManagerSettings.setEnableTransportTls(useTlsTransport);

        sipManagerSettings.setCreateTransportTcpListener(createTcpListener);
        sipManagerSettings.setCreateTransportTlsListener(createTlsListener);

        // additional headers to observe
        for (String incomingSipHeaderToObserve: this.retrieveAdditionalIncomingSipHeadersToObserve())
        {
            sipManagerSettings.addIncomingSipHeaderToObserve(incomingSipHeaderToObserve);
        }

        for (String outgoingSipHeaderToObserve : this.retrieveAdditionalOutgoingSipHeadersToObserve())
        {
            sipManagerSettings.addOutgoingSipHeaderToObserve(outgoingSipHeaderToObserve);
        }

        // The stored decline reason is a raw int and must be a value that SipResponseCode knows.
        sipManagerSettings.setAutoDeclineReason(SipResponseCode.swigToEnum(autoDeclineReason));
        sipManagerSettings.setAutoDeclineCallsIfThereIsAlreadyACall(autoDeclineCallsIfThereIsAlreadyACall);

        // call recording
        sipManagerSettings.setAutoRecordAllCalls(autoRecordAllCalls);

        // set allow send only for hold
        sipManagerSettings.setAllowSendonlyForHold(allowSendonlyForHold);

        // set wait for server response on shutdown
        sipManagerSettings.setWaitForServerResponseOnShutdown(waitForServerResponseOnShutdown);

        // TLS settings
        sipManagerSettings.setTlsVerifyClient(tlsVerifyClient);
        sipManagerSettings.setTlsVerifyServer(tlsVerifyServer);
        sipManagerSettings.setTlsRequireClientCertificate(tlsRequireClientCertificate);

        // DSCP settings
        sipManagerSettings.setEnableQosSip(enableQosSip);
        sipManagerSettings.setQosDscpSip(qosDscpSip);
        sipManagerSettings.setEnableQosMedia(enableQosMedia);
        sipManagerSettings.setQosDscpMedia(qosDscpMedia);

        // Advanced settings
        sipManagerSettings.setMediaPortStart(mediaPortStart);
        sipManagerSettings.setMediaPortRange(mediaPortRange);
        sipManagerSettings.setRtpSwitchThreshold(rtpSwitchThreshold);
        sipManagerSettings.setProvisionalResponseRetransmissionDelay(provisionalResponseRetransmissionDelay);

        // root sip manager sample rate
        sipManagerSettings.setSampleRate(sampleRateValue);

        // ringing timeout
        sipManagerSettings.setRingingActionTimeout(ringingTimeoutInSeconds);

        // Park Manager type
        sipManagerSettings.setParkManagerPluginType(SipManagerSettings.ParkManagerPluginType.swigToEnum(parkManagerPluginOperationMode.toInt()));

        // busy tone style
        sipManagerSettings.setBusyToneStyle(SipManagerSettings.BusyToneStyle.swigToEnum(busyToneStyle.toInt()));

        // register the ZRTP plugin to use
        sipManagerSettings.setZrtpPluginType(SipManagerSettings.ZrtpPluginType.swigToEnum(zrtpPluginType.toInt()));
        // Both values were fixed by the secure VoIP switch above, so SRTP and the ZRTP plugin
        // reach the library already as an exclusive pair.
        sipManagerSettings.setSrtpType(SipManagerSettings.SrtpType.swigToEnum(srtpType.toInt()));

        // The suites are cleared before the configured ones are added, so the list replaces the
        // defaults instead of being appended to them. An empty settings list leaves no suites.
        sipManagerSettings.clearSrtpCryptoSuites();
        for (String srtpCryptoSuite : srtpCryptoSuites)
        {
            sipManagerSettings.addSrtpCryptoSuite(srtpCryptoSuite);
        }

        // set the internet protocol to use
        sipManagerSettings.setInternetProtocol(SipManagerSettings.InternetProtocol.swigToEnum(internetProtocol.toInt()));

        // set the recorder type
        sipManagerSettings.setRecorderType(SipManagerSettings.RecorderType.swigToEnum(recorderType.toInt()));

        // set the proper directory for recording files
        sipManagerSettings.setExternalFilePath(FileUtils.getRecordFileDir().getAbsolutePath());
        sipManagerSettings.setInternalFilePath(FileUtils.getInternalFilesDir().getAbsolutePath());

        // set TLS certificate and key
        sipManagerSettings.setTlsCertificateFile(tlsCertificateFile);
        sipManagerSettings.setTlsPrivateKeyFile(tlsPrivateKeyFile);
        sipManagerSettings.setTlsPrivateKeyPassword(tlsPrivateKeyPassword);
        sipManagerSettings.setTlsCaListFile(tlsCaListFile);
        sipManagerSettings.setTlsCaListPath("");

        // always play sound effects from memory buffers
        sipManagerSettings.setPlaySoundEffectsFromMemoryBuffers(true);

        // set ringtone file paths. Use the system default ringtone URI, if the user's custom ringtone is an empty string
        String ringtoneAndroidDefaultUri = generalSettings.getRingtoneDefaultUriString();
        // TextUtils.isEmpty is true for both null and "", so a missing URI and an empty URI both
        // fall back to the system default ringtone. The extension ringtone below uses the same
        // rule.
        sipManagerSettings.setSoundFileRingToneDefault(TextUtils.isEmpty(ringtoneAndroidDefaultUri) ? RingTonePlayer.getDefaultRingtoneInfo().getUri().toString() : ringtoneAndroidDefaultUri);

        String ringtoneAndroidExternalUri = generalSettings.getRingtoneExternalUriString();
        sipManagerSettings.setSoundFileRingToneExtension(TextUtils.isEmpty(ringtoneAndroidExternalUri) ? RingTonePlayer.getDefaultRingtoneInfo().getUri().toString() : ringtoneAndroidExternalUri);

        // connect the null port when an incoming call is accepted
        sipManagerSettings.setConnectNullPortTiming(SipManagerSettings.ConnectNullPortTiming.ON_ACCEPT_INCOMING_CALL);

        // start the SIP manager
        int result = NativeInterface.sipManagerStart(ApplicationBase.getApplicationName(), AGEphoneProfile.isDebug(), sipManagerSettings, startCommandIdentifier);
        // The native object behind the settings is released right after the start call, whether
        // the start succeeded or not. sipManagerSettings must not be used after this line.
        sipManagerSettings.delete();

        // start of sip manager was successful?
        if(result == 0)
        {
            return true;
        }
        else
        {
            // write an error message in case of an unsuccessful start
            String errorString = String.format("Service: initializing SIP failed (%d)", result);
            // The toast is shown for every non-zero result, including the already-running case
            // handled below.
            writeToast(errorString);
            ManagedLog.iTagged("SipService", "LIFECYCLE", "sipManagerStart() start failed");

            // 70013 = EINVALIDOP
            if(result == 70013)
            {
                // In this branch the permanent locks are kept, because the manager is already
                // running. Every other failure code releases them. In both cases the error is
                // reported to the restart queue.
                ManagedLog.i("SipService", "sipManagerStart() ended with error EINVALIDOP (already running -> nothing to do)");
            }
            else
            {
                // stop permanent locks
                stopPermanentLocks();
            }

            // report the start error to the restart queue
            this.restartCommandQueue.onSipManagerStartError(result);

            return true;
        }
    }
}
