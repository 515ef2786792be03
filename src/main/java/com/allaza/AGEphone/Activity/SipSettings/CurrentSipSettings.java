/*
 * Collects the SIP, TLS and handover settings of one profile into a snapshot object exposed
 * through getters. The main constructor builds a settings query for the profile and lets
 * queryForSipSettings add every SIP path, plus one key path and one value path for each custom
 * REGISTER header. It then runs the query through a result collection and copies the values into
 * fields in storeQueryResults. Callers that already ran such a query can pass its result to the
 * second constructor instead. An invalid profile id yields the fixed values of
 * resetToBasicDefaultValues, and settings errors are passed to ErrorManager rather than thrown.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import android.text.TextUtils;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Values are read once, at construction; later changes to the stored profile settings are not
 * reflected here unless a new instance is built.
 */
public class CurrentSipSettings
{
    /**
     * Tag passed to ErrorManager with every SettingBaseException caught in this class.
     */
    private static final String LOG_TAG = "CurrentSipSettings";

    private int sipPort;
    private boolean enableSipUserAgent;
    private String sipUserAgent;
    private boolean autoAssignPorts;
    private boolean useRport;
    private boolean useSecureDialogCheck;
    private boolean enableQosSip;
    private int qosDscpSip;
    private int tsx1xxRetransDelay;
    private boolean enableSipHeaderAllowOptions;
    private boolean enableSipHeaderAllowSubscribe;
    private boolean enableSipHeaderAllowNotify;
    private boolean enableSipHeaderAllowInfo;
    private int autoDeclineReason;
    private boolean autoDeclineCallsIfThereIsAlreadyACall;
    private boolean waitForServerResponseOnShutdown;
    private boolean tlsVerifyClient;
    private boolean tlsVerifyServer;
    private boolean tlsRequireClientCertificate;
    private String tlsCertificateFile;
    private String tlsPrivateKeyFile;
    private String tlsPrivateKeyPassword;
    private String caListFile;
    private String tlsCertificatesPath;
    /**
     * Built from the stored string by SipTypes.HandoverType.safeValueOf, not by plain
     * Enum.valueOf.
     */
    private SipTypes.HandoverType handoverType;
    private SipTypes.HandoverMethod handoverMethod;
    private boolean performHandoverForRingingCalls;
    /**
     * Header name to header value. Being a map, it holds at most one value per name, so two stored
     * headers with the same name leave only the one with the higher index.
     */
    private Map<String,String> customSipHeadersForRegister;

    public CurrentSipSettings(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor)
    {
        // Created before any branch so the map is never null, even when loading fails part way and
        // the fields after the failure are left unset.
        this.customSipHeadersForRegister = new HashMap<String, String>();

        // No profile to read from, so the fields get the fixed fallbacks and no settings query is
        // made.
        if(profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            this.resetToBasicDefaultValues();
        }
        else
        {
            try
            {
                ProfileSettings.SpecificProfileSettingsQueryForValueCollection specificQueryCollection;

                // The collection is bound to this profile id; each path added below is looked up
                // for that profile when the result collection is built.
                specificQueryCollection =
                        new ProfileSettings.SpecificProfileSettingsQueryForValueCollection(profileUniqueId);

                // The returned collection is the same one passed in, now holding the SIP paths; it
                // is reassigned only because the method returns it.
                specificQueryCollection =
                        CurrentSipSettings.queryForSipSettings(settingsAccessor, specificQueryCollection);

                // Building the result collection is what performs the lookups for every queued
                // path, using the given accessor.
                ProfileSettings.SpecificProfileSettingsResultCollection resultCollection =
                        new ProfileSettings.SpecificProfileSettingsResultCollection(specificQueryCollection, settingsAccessor);

                this.storeQueryResults(settingsAccessor, resultCollection);
            }
            catch (Exceptions.SettingBaseException e)
            {
                // Errors are logged, not rethrown. If this happens before storeQueryResults runs,
                // numeric and boolean fields stay 0 and false, strings and enums stay null, and
                // the header map stays empty.
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            }
        }
    }
    /**
     * Takes a result that was already run, for example one whose query collection was filled by
     * queryForSipSettings alongside other settings. It must contain every path that
     * storeQueryResults reads.
     */
    public CurrentSipSettings(SettingsAccessor settingsAccessor, ProfileSettings.SpecificProfileSettingsResultCollection queryResult)
    {
        this.customSipHeadersForRegister = new HashMap<String, String>();

        storeQueryResults(settingsAccessor, queryResult);
    }
    /**
     * Loads whichever profile the accessor reports as current, which may be the invalid id and
     * then gives the default values.
     */
    public CurrentSipSettings(SettingsAccessor settingsAccessor)
    {
        this(settingsAccessor.readCurrentProfileUniqueId(), settingsAccessor);
    }

    /**
     * Copies each queried value into its field, then rebuilds the custom REGISTER header map from
     * the indexed key and value entries.
     */
    private void storeQueryResults(SettingsAccessor settingsAccessor, ProfileSettings.SpecificProfileSettingsResultCollection queryResult)
    {
        // The profile id is taken from the result itself, so a result built for the invalid id
        // yields defaults even through the second constructor.
        if(queryResult.getProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            this.resetToBasicDefaultValues();
        }
        else
        {
            try
            {
                // Fields are filled in the order written. A SettingBaseException on any read stops
                // the sequence, so the fields above the failing read keep their new values and
                // those below keep their previous ones.
                this.sipPort = queryResult.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_PORT));
                this.enableSipUserAgent = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_USER_AGENT));
                this.sipUserAgent = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_USER_AGENT));
                this.autoAssignPorts = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_AUTO_ASSIGN_PORTS));
                this.useRport = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_USE_RPORT));
                this.useSecureDialogCheck = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_USE_SECURE_DIALOG_CHECK));
                this.enableQosSip = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_QOS_SIP));
                this.qosDscpSip = queryResult.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_QOS_DSCP_SIP));
                this.tsx1xxRetransDelay = queryResult.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TSX_1XX_RETRANS_DELAY));
                this.enableSipHeaderAllowOptions = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_OPTIONS));
                this.enableSipHeaderAllowSubscribe = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_SUBSCRIBE));
                this.enableSipHeaderAllowNotify = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_NOTIFY));
                this.enableSipHeaderAllowInfo = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_INFO));
                this.autoDeclineReason = queryResult.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_AUTO_DECLINE_REASON));
                this.autoDeclineCallsIfThereIsAlreadyACall = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_AUTO_DECLINE_CALLS_IF_THERE_IS_ALREADY_A_CALL));
                this.waitForServerResponseOnShutdown = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_WAIT_FOR_SERVER_RESPONSE_ON_SHUTDOWN));
                this.tlsVerifyClient = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_VERIFY_CLIENT));
                this.tlsVerifyServer = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_VERIFY_SERVER));
                this.tlsRequireClientCertificate = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_REQUIRE_CLIENT_CERTIFICATE));
                this.tlsCertificateFile = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_CERTIFICATE_FILE));
                this.tlsPrivateKeyFile = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_PRIVATE_KEY_FILE));
                this.tlsPrivateKeyPassword = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_PRIVATE_KEY_PASSWORD));
                this.caListFile = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CA_LIST_FILE));
                this.tlsCertificatesPath = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_CERTIFICATES_PATH));
                // Handover type and method are stored as strings and converted here, so a bad
                // stored string goes through safeValueOf rather than reaching the field as text.
                this.handoverType = SipTypes.HandoverType.safeValueOf(queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_HANDOVER_TYPE)));
                this.handoverMethod = SipTypes.HandoverMethod.safeValueOf(queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_HANDOVER_METHOD)));
                this.performHandoverForRingingCalls = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_PERFORM_HANDOVER_FOR_RINGING_CALLS));

                // Cleared first so the map holds only the headers in this result, not leftovers
                // from an earlier fill.
                this.customSipHeadersForRegister.clear();
                // The count comes from the result, while queryForSipSettings queued indexes 0 to
                // count-1 using the count it read straight from the accessor. The loop expects a
                // key and a value entry in the result for each index below this count.
                int customSipHeadersForRegisterCount = queryResult.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CUSTOM_SIP_HEADERS_FOR_REGISTER_COUNT));
                // A count of 0 or less skips the loop and leaves the map empty. With a count of 3,
                // indexes 0, 1 and 2 are read, and each adds one key and value pair.
                for(int i = 0;i < customSipHeadersForRegisterCount; i++)
                {
                    String headerName = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CUSTOM_SIP_HEADER_FOR_REGISTER_KEY,i));
                    String headerValue = queryResult.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CUSTOM_SIP_HEADER_FOR_REGISTER_VALUE,i));

                    this.customSipHeadersForRegister.put(headerName,headerValue);
                }
            }
            catch (Exceptions.SettingBaseException e)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            }
        }
    }

    /**
     * Adds to the given collection one query for each SIP setting path, then one key and one value
     * query for each stored custom REGISTER header. It returns the same collection, so a caller
     * can combine these with other queries and run them all at once. Each path queued here is one
     * that storeQueryResults reads back, so a new setting needs an entry in both places.
     */
    public static ProfileSettings.SpecificProfileSettingsQueryForValueCollection queryForSipSettings(SettingsAccessor settingsAccessor, ProfileSettings.SpecificProfileSettingsQueryForValueCollection specificQueryCollection)
    {
        try
        {
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_PORT));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_USER_AGENT));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_USER_AGENT));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_AUTO_ASSIGN_PORTS));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_USE_RPORT));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_USE_SECURE_DIALOG_CHECK));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_QOS_SIP));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_QOS_DSCP_SIP));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TSX_1XX_RETRANS_DELAY));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_OPTIONS));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_SUBSCRIBE));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_NOTIFY));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_ENABLE_SIP_HEADER_ALLOW_INFO));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_AUTO_DECLINE_REASON));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_AUTO_DECLINE_CALLS_IF_THERE_IS_ALREADY_A_CALL));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_WAIT_FOR_SERVER_RESPONSE_ON_SHUTDOWN));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_VERIFY_CLIENT));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_VERIFY_SERVER));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_REQUIRE_CLIENT_CERTIFICATE));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_CERTIFICATE_FILE));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_PRIVATE_KEY_FILE));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_PRIVATE_KEY_PASSWORD));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CA_LIST_FILE));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_TLS_CERTIFICATES_PATH));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_HANDOVER_TYPE));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_HANDOVER_METHOD));
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_PERFORM_HANDOVER_FOR_RINGING_CALLS));
            // The count itself is queued so that storeQueryResults can read it from the result.
            specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CUSTOM_SIP_HEADERS_FOR_REGISTER_COUNT));

            // The collection has not been run yet, so the count is read directly from the accessor
            // for this collection's profile to learn how many indexed entries to queue. For
            // example, a count of 2 adds key and value queries for indexes 0 and 1, four queries
            // in all.
            int customSipHeadersForRegisterCount = settingsAccessor.readProfileIntValue(specificQueryCollection.getProfileUniqueId(),SettingPaths.ProfileSettingPath.SIP_CUSTOM_SIP_HEADERS_FOR_REGISTER_COUNT);
            for(int i = 0;i < customSipHeadersForRegisterCount; i++)
            {
                specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CUSTOM_SIP_HEADER_FOR_REGISTER_KEY, i));
                specificQueryCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.SIP_CUSTOM_SIP_HEADER_FOR_REGISTER_VALUE, i));
            }
        }
        catch (Exceptions.SettingBaseException e)
        {
            // On failure the partly filled collection is still returned. Any path not queued
            // before the error is then absent from the result that is built from it.
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        return specificQueryCollection;
    }

    /**
     * Fallback values used when there is no valid profile. Empty strings rather than null keep the
     * file getters on their empty-name branch.
     */
    private void resetToBasicDefaultValues()
    {
        this.sipPort = SipTypes.DEFAULT_SIP_PORT;
        this.enableSipUserAgent = false;
        this.sipUserAgent = "";
        this.autoAssignPorts = false;
        this.useRport = false;
        this.useSecureDialogCheck =false;
        this.enableQosSip = false;
        this.qosDscpSip =46;
        this.tsx1xxRetransDelay =300;
        this.enableSipHeaderAllowOptions = false;
        this.enableSipHeaderAllowSubscribe = false;
        this.enableSipHeaderAllowNotify = false;
        this.enableSipHeaderAllowInfo = false;
        this.autoDeclineCallsIfThereIsAlreadyACall = false;
        // The decline reason defaults to the busy response code from SipTypes.
        this.autoDeclineReason = SipTypes.SIP_RESPONSE_CODE_BUSY;
        this.waitForServerResponseOnShutdown = false;
        this.tlsVerifyClient = false;
        this.tlsVerifyServer = false;
        this.tlsRequireClientCertificate = false;
        this.tlsCertificateFile = "";
        this.tlsPrivateKeyFile  = "";
        this.tlsPrivateKeyPassword = "";
        this.tlsPrivateKeyPassword = "";
        this.caListFile = "";
        this.tlsCertificatesPath = "";
        this.handoverType = SipTypes.HandoverType.DEFAULT_VALUE;
        this.handoverMethod = SipTypes.HandoverMethod.DEFAULT_VALUE;
        this.performHandoverForRingingCalls = false;
        // The map is cleared in place, so any reference already handed out by
        // getCustomSipHeadersForRegister sees it become empty.
        this.customSipHeadersForRegister.clear();
    }

    public int getSipPort()
    {
        return this.sipPort;
    }
    public boolean getEnableSipUserAgent()
    {
        return this.enableSipUserAgent;
    }
    public String getSipUserAgent()
    {
        return this.sipUserAgent;
    }
    public boolean getAutoAssignPorts()
    {
        return this.autoAssignPorts;
    }
    public boolean getUseRport()
    {
        return this.useRport;
    }
    public boolean getUseSecureDialogCheck()
    {
        return this.useSecureDialogCheck;
    }
    public boolean getEnableQosSip()
    {
        return this.enableQosSip;
    }
    public int getQosDscpSip()
    {
        return this.qosDscpSip;
    }
    public int getTsx1xxRetransDelay()
    {
        return this.tsx1xxRetransDelay;
    }
    public boolean getEnableSipHeaderAllowOptions()
    {
        return this.enableSipHeaderAllowOptions;
    }
    public boolean getEnableSipHeaderAllowSubscribe()
    {
        return this.enableSipHeaderAllowSubscribe;
    }
    public boolean getEnableSipHeaderAllowNotify()
    {
        return this.enableSipHeaderAllowNotify;
    }
    public boolean getEnableSipHeaderAllowInfo()
    {
        return this.enableSipHeaderAllowInfo;
    }
    public int getAutoDeclineReason()
    {
        return this.autoDeclineReason;
    }
    public boolean getAutoDeclineCallsIfThereIsAlreadyACall()
    {
        return this.autoDeclineCallsIfThereIsAlreadyACall;
    }
    public boolean getWaitForServerResponseOnShutdown()
    {
        return this.waitForServerResponseOnShutdown;
    }
    public boolean getTlsVerifyClient()
    {
        return this.tlsVerifyClient;
    }
    public boolean getTlsVerifyServer()
    {
        return this.tlsVerifyServer;
    }
    public boolean getTlsRequireClientCertificate()
    {
        return this.tlsRequireClientCertificate;
    }
    /**
     * Returns the stored name as is. getTlsCertificateFile and getTlsCertificateFilePath return it
     * resolved against the certificates directory.
     */
    public String getTlsCertificateFilename()
    {
        return this.tlsCertificateFile;
    }
    public String getTlsPrivateKeyFilename()
    {
        return this.tlsPrivateKeyFile;
    }
    public String getTlsPrivateKeyPassword()
    {
        return this.tlsPrivateKeyPassword;
    }
    public String getCaListFilename()
    {
        return this.caListFile;
    }
    public SipTypes.HandoverType getHandoverType()
    {
        return this.handoverType;
    }
    public SipTypes.HandoverMethod getHandoverMethod()
    {
        return this.handoverMethod;
    }
    public boolean getPerformHandoverForRingingCalls()
    {
        return this.performHandoverForRingingCalls;
    }
    /**
     * Returns the internal map itself, not a copy, so changes made by a caller alter this object's
     * headers.
     */
    public Map<String,String> getCustomSipHeadersForRegister()
    {
        return this.customSipHeadersForRegister;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give null here. Otherwise the name is
     * joined to getTlsCertificatesPath; with "/certs" and "client.pem" this gives the file
     * /certs/client.pem.
     */
    public File getTlsCertificateFile()
    {
        if(!TextUtils.isEmpty(this.tlsCertificateFile))
        {
            return new File(this.getTlsCertificatesPath(), this.tlsCertificateFile);
        }
        else
        {
            return null;
        }
    }
    /**
     * Same resolution as getTlsCertificateFile, applied to the private key name: null when the
     * name is null or empty.
     */
    public File getTlsPrivateKeyFile()
    {
        if(!TextUtils.isEmpty(this.tlsPrivateKeyFile))
        {
            return new File(this.getTlsCertificatesPath(), this.tlsPrivateKeyFile);
        }
        else
        {
            return null;
        }
    }

    /**
     * Resolves the CA list name against the certificates directory, or returns null when no name
     * is stored.
     */
    public File getCaListFile()
    {
        if(!TextUtils.isEmpty(this.caListFile))
        {
            return new File(this.getTlsCertificatesPath(), this.caListFile);
        }
        else
        {
            return null;
        }
    }

    /**
     * String form of getTlsCertificateFile. It returns "" instead of null when no name is stored,
     * so callers can pass it on without a null check.
     */
    public String getTlsCertificateFilePath()
    {
        if(!TextUtils.isEmpty(this.tlsCertificateFile))
        {
            return new File(this.getTlsCertificatesPath(), this.tlsCertificateFile).getPath();
        }
        else
        {
            return "";
        }
    }
    /**
     * String form of getTlsPrivateKeyFile, with "" for a missing name.
     */
    public String getTlsPrivateKeyFilePath()
    {
        if(!TextUtils.isEmpty(this.tlsPrivateKeyFile))
        {
            return new File(this.getTlsCertificatesPath(), this.tlsPrivateKeyFile).getPath();
        }
        else
        {
            return "";
        }
    }

    /**
     * String form of getCaListFile, with "" for a missing name.
     */
    public String getCaListFilePath()
    {
        if(!TextUtils.isEmpty(this.caListFile))
        {
            return new File(this.getTlsCertificatesPath(), this.caListFile).getPath();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the stored directory when it is set. Otherwise it returns the absolute path of the
     * directory from FileUtils.getExternalFilesDir, worked out again on each call. Every file and
     * path getter above resolves its file name against this value.
     */
    public String getTlsCertificatesPath()
    {
        if(!TextUtils.isEmpty(this.tlsCertificatesPath))
        {
            return this.tlsCertificatesPath;
        }
        else
        {
            return FileUtils.getExternalFilesDir().getAbsolutePath();
        }
    }
}
