package com.allaza.AGEphone.Service;
import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentSipSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.ContactRewriteMethod;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.ContactRewriteType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.HoldType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.KeepAliveType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.RegisterType;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.TransportType;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkConnection;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileSettings.CurrentProfileSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.CurrentProfileSettingsResultCollection;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.sipmanager.datatypes.AccountSettings;
import com.allaza.sipmanager.datatypes.AndroidAudioSettings;
import com.allaza.sipmanager.datatypes.PrivacyType;
import com.allaza.sipmanager.datatypes.SipManagerSettings;
import com.allaza.sipmanager.datatypes.StringToStringMultimap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * main service class for the SIP functionality
 */
public class SipService extends Service implements GlobalClassAccess.SipServiceInterface, ApplicationBase.ApplicationUserInterface
{
	protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();

	/**
	 * -1 until an account ID is assigned. Modify and remove pass whatever value is held here.
	 */
	protected int sipAccountId = -1;

	private int lastServerIndex = 0;

	/**
	 * overwritable method to retrieve the default account settings from the application project
	 * @return the default account settings SWIG object
	 */
	protected AccountSettings retrieveDefaultAccountSettings()
	{
		return new AccountSettings();
	}


	/**
	 * overwritable method to retrieve the default sip manager settings from the application project
	 * @return the default sip manager settings SWIG object
	 */
	protected SipManagerSettings retrieveDefaultSipManagerSettings()
	{
		return new SipManagerSettings();
	}

	/**
	 * overwritable method to retrieve the default android audio settings from the application project
	 * @return the default android audio settings SWIG object
	 */
	protected AndroidAudioSettings retrieveDefaultAndroidAudioSettings()
	{
		return new AndroidAudioSettings();
	}

	/**
	 * overwritable method to retrieve the additional custom incoming sip headers that need observing from the application project
	 * @return the additional incoming sip headers to observe
	 */
	protected List<String> retrieveAdditionalIncomingSipHeadersToObserve()
	{
		return new LinkedList<String>();
	}

	/**
	 * overwritable method to retrieve the additional custom outgoing sip headers that need observing from the application project
	 * @return the additional outgoing sip headers to observe
	 */
	protected List<String> retrieveAdditionalOutgoingSipHeadersToObserve()
	{
		return new LinkedList<String>();
	}

	@Override
	public void sipManagerAccountAdd()
	{
		// Adds the account with no setting overrides and no extra parameters.
		sipManagerAccountAdd(null, null);
	}

	private ObjectMap<ProfileSettingPath> currentAccountProfileSettingOverrides = null;
	private Bundle currentAccountAdditionalParams = null;

	/**
	 * Adds the SIP account for the current profile to the SIP manager
	 */
	public void sipManagerAccountAdd(ObjectMap<ProfileSettingPath> profileSettingOverrides, Bundle additionalParams)
	{
		ManagedLog.i("SipService", "sipManagerAccountAdd() Adding account for current profile...");

		try
		{
			AccountSettings accountSettings = retrieveAccountSettings(profileSettingOverrides, additionalParams);

			{
				// Overrides are kept only after the settings were built without an exception, so a
				// failed read leaves the previous values in place. They are kept even if the
				// native add below returns an error.
				this.currentAccountProfileSettingOverrides = profileSettingOverrides;
				this.currentAccountAdditionalParams = additionalParams;
			}
			int returncode = NativeInterface.sipManagerAccountAdd(accountSettings, "");
			// Frees the native SWIG object. It must come after the native call, and the settings
			// are not used again after this.
			accountSettings.delete();

			if (returncode != 0)
			{
				// Any non-zero return code counts as a failed add and goes to the restart queue.
				restartCommandQueue.onAccountAddError(returncode);
			}
		}
		catch (SettingBaseException ex)
		{
			ErrorManager.handleException(ErrorEventType.ERROR, "SipService", ex);
			// -1000 lets the restart queue tell a settings failure apart from codes returned by
			// the SIP manager.
			restartCommandQueue.onAccountAddError(-1000); // own code to detect non sipManager error
		}
	}

	/**
	 * Builds a new native account settings object from the current profile. The caller owns it and
	 * must call delete() on it. A failed profile read throws, but a failed user prefix read is
	 * only logged.
	 */
	public AccountSettings retrieveAccountSettings(ObjectMap<ProfileSettingPath> profileSettingOverrides, Bundle additionalParams) throws SettingBaseException
	{
		// get all indexed paths to read
		SettingsAccessor settingAccessor = ApplicationBase.getSettingsAccessor();
		// Every profile path read below must be listed here, or the map holds no indexed path for
		// it.
		Map<ProfileSettingPath, IndexedPath> indexedPathMap = SettingsPath.getIndexedPaths(settingAccessor,
				ProfileSettingPath.ACCOUNT_DOMAIN,
				ProfileSettingPath.ACCOUNT_PROXY,
				ProfileSettingPath.ACCOUNT_REGISTRAR,
				ProfileSettingPath.ACCOUNT_USER_ID,
				ProfileSettingPath.ACCOUNT_DISPLAY_NAME,
				ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID,
				ProfileSettingPath.ACCOUNT_PASSWORD,
				ProfileSettingPath.ACCOUNT_REGISTER_TYPE,
				ProfileSettingPath.ACCOUNT_REGISTER_EXPIRES,
				ProfileSettingPath.ACCOUNT_USE_SESSION_EXPIRES,
				ProfileSettingPath.ACCOUNT_SESSION_EXPIRES,
				ProfileSettingPath.ACCOUNT_HOLD_TYPE,
				ProfileSettingPath.ACCOUNT_TRANSPORT_TYPE,
				ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_TYPE,
				ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_METHOD,
				ProfileSettingPath.ACCOUNT_ALLOW_VIA_REWRITE,
				ProfileSettingPath.ACCOUNT_PRIVACY_TYPE,
				ProfileSettingPath.ACCOUNT_Q_VALUE,
				ProfileSettingPath.ACCOUNT_ENABLE_RANDOM_USER_INFO_IN_CONTACT_HEADER,
				ProfileSettingPath.ACCOUNT_DECLINE_CALL_IF_CALL_HAS_VIDEO,
				ProfileSettingPath.ACCOUNT_ENABLE_BANDWIDTH_INFO_IN_SDP_MEDIA,
				ProfileSettingPath.ACCOUNT_ENABLE_MULTIPLE_STREAMS_IN_SDP_MEDIA,
				ProfileSettingPath.ACCOUNT_ENABLE_RFC_5626_OUTBOUND,
				ProfileSettingPath.ACCOUNT_USE_EXTENSION_DIGIT_COUNT,
				ProfileSettingPath.ACCOUNT_EXTENSION_DIGIT_COUNT,
				ProfileSettingPath.ACCOUNT_EXTERNAL_ADDRESS_PREFIX,
				ProfileSettingPath.ACCOUNT_CONTACT_URI_PARAMS,
				ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK,
				ProfileSettingPath.NETWORK_PREFERRED_USE_WIFI_NETWORK,
				ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI,
				ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE,
				ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI,
				ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE,
				ProfileSettingPath.PUSH_TYPE
				);


		// read data
		CurrentProfileSettingsResultCollection profileSettingResults = CurrentProfileSettingsQueryForValueCollection.queryCurrentProfileSettings(ApplicationBase.getSettingsAccessor(), indexedPathMap);
		String sip_domain = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_DOMAIN));
		String sip_proxy = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_PROXY));
		String sip_registrar = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_REGISTRAR));


		String sip_user_id = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_USER_ID));
		String sip_display_name = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_DISPLAY_NAME));
		String sip_auth_id = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID));
		String sip_password = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_PASSWORD));
		String account_contact_uri_params = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_CONTACT_URI_PARAMS));

		int sip_register_expires = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_REGISTER_EXPIRES));
		boolean sip_use_session_expires = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_USE_SESSION_EXPIRES));
		int sip_session_expires = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_SESSION_EXPIRES));

		// The Q value is stored as an integer percentage. Dividing by a float keeps the fraction,
		// so 50 gives 0.5f instead of 0.
		float sip_registration_qParam = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_Q_VALUE)) / 100.0f;

		HoldType sip_hold_type = HoldType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_HOLD_TYPE)));
		TransportType sip_transport_type = TransportType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_TRANSPORT_TYPE)));
		ContactRewriteType sip_contact_rewrite_type = ContactRewriteType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_TYPE)));
		ContactRewriteMethod sip_contact_rewrite_method = ContactRewriteMethod.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_CONTACT_REWRITE_METHOD)));
		// SDP NAT rewrite is allowed only for the GLOBAL and LOCAL contact rewrite types.
		boolean contactRewriteTypeAllowsSdpNatRewrite = (sip_contact_rewrite_type == ContactRewriteType.GLOBAL || sip_contact_rewrite_type == ContactRewriteType.LOCAL);
		boolean sip_allow_via_rewrite = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ALLOW_VIA_REWRITE));

		SipTypes.PrivacyType sip_privacy_type = SipTypes.PrivacyType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_PRIVACY_TYPE)));

		boolean sip_enable_random_user_info_in_contact_header = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_RANDOM_USER_INFO_IN_CONTACT_HEADER));
		boolean sip_decline_video_calls = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_DECLINE_CALL_IF_CALL_HAS_VIDEO));

		boolean sip_enable_bandwidth_info_in_sdp_media = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_BANDWIDTH_INFO_IN_SDP_MEDIA));
		boolean sip_enable_multiple_streams_in_sdp_media = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_MULTIPLE_STREAMS_IN_SDP_MEDIA));
		boolean sip_use_rfc5626_outbound = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_ENABLE_RFC_5626_OUTBOUND));

		boolean sip_use_extension_digit_count = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_USE_EXTENSION_DIGIT_COUNT));
		int sip_extension_digit_count = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_EXTENSION_DIGIT_COUNT));
		String sip_external_address_prefix = profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_EXTERNAL_ADDRESS_PREFIX));

		boolean preferredUseMobileNetwork = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK));
		PushType pushType = PushType.find(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.PUSH_TYPE)));

		int keep_alive_interval;
		boolean useKeepAlive;
		// Mobile keep-alive settings apply only when mobile is preferred and the mobile network is
		// actually in use. Every other case, including mobile not being preferred, uses the Wi-Fi
		// settings.
		if (preferredUseMobileNetwork && NetworkConnection.usesMobileNetwork())
		{
			useKeepAlive = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE));
			keep_alive_interval = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE));
		}
		else
		{
			useKeepAlive = profileSettingResults.getBooleanValue(indexedPathMap.get(ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI));
			keep_alive_interval = profileSettingResults.getIntValue(indexedPathMap.get(ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI));
		}

		// The keep-alive type is a global setting, shared by all profiles.
		KeepAliveType keepAliveType = KeepAliveType.safeValueOf(settingAccessor.readGlobalStringValue(
				GlobalSettingPath.NETWORK_KEEP_ALIVE_TYPE));


		if (!useKeepAlive)
		{
			// An interval of 0 is what tells the native side that keep-alive is disabled.
			keep_alive_interval = 0;
		}
		else if (keepAliveType == SipTypes.KeepAliveType.APPLICATION_TIMER)
		{
			// nothing to do
		}
		else
		{
			ManagedLog.v("SipService", "Will use AlarmManager based keep alive, thus setting native keep_alive_interval to max value (3600)");
			// Any keep-alive type other than the application timer gets the largest native
			// interval, so the native side sends keep-alives as rarely as possible.
			keep_alive_interval = 3600;
		}

		// read static settings
		CurrentSipSettings sipSettings = new CurrentSipSettings(settingAccessor);
		Map<String, String> customSipHeadersForRegister = sipSettings.getCustomSipHeadersForRegister();

		RegisterType sip_register_type = RegisterType.safeValueOf(profileSettingResults.getStringValue(indexedPathMap.get(ProfileSettingPath.ACCOUNT_REGISTER_TYPE)));

		if (pushType == PushType.Builtin.B5000)
		{
			String callInfoHeaderValue = settingAccessor.readGlobalStringValue(GlobalSettingPath.PUSH_B5000_CALL_INFO_HEADER_VALUE);

			// Adds Call-Info only for the B5000 push type and only when a value is configured. It
			// replaces any Call-Info entry already in the map.
			if (!callInfoHeaderValue.isEmpty())
			{
				customSipHeadersForRegister.put("Call-Info", callInfoHeaderValue);
			}
		}

		// A null map or an empty override value leaves the profile's register type unchanged.
		if (profileSettingOverrides != null
				&& !profileSettingOverrides.getStringValue(ProfileSettingPath.ACCOUNT_REGISTER_TYPE, "").isEmpty())
		{
			sip_register_type = RegisterType.safeValueOf(profileSettingOverrides.getStringValue(ProfileSettingPath.ACCOUNT_REGISTER_TYPE, ""));
			ManagedLog.vTagged("SipService", "PUSH_NOTIFICATION", "RegisterType was overridden to " + sip_register_type.name());
		}

		try
		{
			String userPrefix = settingAccessor.readCurrentProfileStringValue(settingAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_USER_PREFIX));
			ManagedLog.d("SipService", "sipManagerAccountAdd() " + "userPrefix : " + userPrefix);
			// The prefix is added only when both the ID and the prefix are non-empty, so an empty
			// user ID stays empty.
			if (!TextUtils.isEmpty(sip_user_id) && !TextUtils.isEmpty(userPrefix))
			{
				sip_user_id = userPrefix + sip_user_id;
			}
			if (!TextUtils.isEmpty(sip_auth_id) && !TextUtils.isEmpty(userPrefix))
			{
				sip_auth_id = userPrefix + sip_auth_id;
			}
		}
		catch (SettingBaseException ex)
		{
			ErrorManager.handleException(ErrorEventType.ERROR, "SipService", ex);
		}

		String pushAppId = settingAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.PUSH_BREKEKE_APP_ID);
		String registrationId = settingAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID);

		if (pushType == PushType.Builtin.BREKEKE)
		{
			// For Brekeke push, a configured template has its placeholders filled in. A
			// placeholder whose value is empty is left as literal text, but $(pn_type) is always
			// replaced.
			if (!TextUtils.isEmpty(account_contact_uri_params))
			{
				if (!TextUtils.isEmpty(pushAppId))
					account_contact_uri_params = account_contact_uri_params.replace("$(app_id)", pushAppId);

				if (!TextUtils.isEmpty(registrationId))
					account_contact_uri_params = account_contact_uri_params.replace("$(device_token)", registrationId);

				account_contact_uri_params = account_contact_uri_params.replace("$(pn_type)", "google");
			}
			else
			{
				// Without a template, the parameters are built only when both the app ID and the
				// token exist, e.g. ";app-id=A;pn-type=google;pn-tok=T". If either is missing, the
				// empty template is passed on unchanged.
				if (!TextUtils.isEmpty(pushAppId) && !TextUtils.isEmpty(registrationId))
				{
					account_contact_uri_params = String.format(";app-id=%s;pn-type=google;pn-tok=%s", pushAppId, registrationId);
					ManagedLog.d("SipService", "sipManagerAccountAdd() contactUriParams = %s", account_contact_uri_params);
				}
			}
		}
		else
		{
			// Other push types get the same placeholder substitution but never a generated
			// default.
			if (!TextUtils.isEmpty(account_contact_uri_params))
			{
				if (!TextUtils.isEmpty(pushAppId))
					account_contact_uri_params = account_contact_uri_params.replace("$(app_id)", pushAppId);

				if (!TextUtils.isEmpty(registrationId))
					account_contact_uri_params = account_contact_uri_params.replace("$(device_token)", registrationId);

				account_contact_uri_params = account_contact_uri_params.replace("$(pn_type)", "google");
			}
		}

		CurrentNetworkSettings networkSettings = new CurrentNetworkSettings(settingAccessor);
		String turnDomain = networkSettings.getTurnDomain();
		String turnRealm = networkSettings.getTurnRealm();
		String turnUser = networkSettings.getTurnUser();
		String turnPassword = networkSettings.getTurnPassword();

		boolean enableTurn = networkSettings.getUseTurn();
		boolean enableIce = networkSettings.getUseIce();

		// Set parameter for next initial server set index
		int initialServerSetIndex = lastServerIndex;

		if (additionalParams != null)
		{
			// A "serverIndex" entry in the bundle overrides the initial server set. If the key is
			// absent, lastServerIndex is used.
			initialServerSetIndex = additionalParams.getInt("serverIndex", lastServerIndex);
		}

		// create new account
		AccountSettings accountSettings = retrieveDefaultAccountSettings();

		accountSettings.setInitialServerSetIndex(initialServerSetIndex);
		accountSettings.setSipDomain(sip_domain);
		accountSettings.setRealm("");
		accountSettings.setSipProxy(sip_proxy);
		accountSettings.setRegistrar(sip_registrar);
		accountSettings.setUserId(sip_user_id);
		accountSettings.setDisplayName(sip_display_name);
		accountSettings.setAuthId(sip_auth_id);
		accountSettings.setPassword(sip_password);

		accountSettings.setRegistrationExpires(sip_register_expires);
		// Session expiry is sent as 0 when it is disabled.
		accountSettings.setSessionExpires(sip_use_session_expires ? sip_session_expires : 0);
		accountSettings.setRegistrationQParam(sip_registration_qParam);

		// Each conversion relies on the integer value of the application enum matching the native
		// SWIG enum value.
		accountSettings.setHoldType(AccountSettings.HoldType.swigToEnum(sip_hold_type.toInt()));
		accountSettings.setTransportType(AccountSettings.TransportType.swigToEnum(sip_transport_type.toInt()));
		accountSettings.setContactRewriteType(AccountSettings.ContactRewriteType.swigToEnum(sip_contact_rewrite_type.toInt()));
		accountSettings.setContactRewriteMethod(AccountSettings.ContactRewriteMethod.swigToEnum(sip_contact_rewrite_method.toInt()));
		accountSettings.setAllowSdpNatRewrite(contactRewriteTypeAllowsSdpNatRewrite);
		accountSettings.setAllowViaRewrite(sip_allow_via_rewrite);

		accountSettings.setPrivacyType(PrivacyType.swigToEnum(sip_privacy_type.toInt()));

		accountSettings.setEnableRandomUserInfoInContactHeader(sip_enable_random_user_info_in_contact_header);
		accountSettings.setDeclineVideoCalls(sip_decline_video_calls);

		accountSettings.setEnableBandwidthInfoInSdpMedia(sip_enable_bandwidth_info_in_sdp_media);
		accountSettings.setEnableMultipleStreamsInSdpMedia(sip_enable_multiple_streams_in_sdp_media);
		accountSettings.setUseRfc5626Outbound(sip_use_rfc5626_outbound);
		// -1 is sent when the extension digit count is disabled.
		accountSettings.setExtensionMaxDigitCount(sip_use_extension_digit_count ? sip_extension_digit_count : -1);
		accountSettings.setExternalCallPrefix(sip_external_address_prefix);

		accountSettings.setRegisterType(AccountSettings.RegisterType.swigToEnum(sip_register_type.toInt()));

		accountSettings.setKeepAliveInterval(keep_alive_interval);

		StringToStringMultimap cs_headers = new StringToStringMultimap();

		// Copies the headers into the native multimap entry by entry, since the native setter
		// takes that type.
		for (Map.Entry<String, String> entry : customSipHeadersForRegister.entrySet())
		{
			cs_headers.emplace(entry.getKey(), entry.getValue());
		}
		accountSettings.setCustomSipHeadersForRegister(cs_headers);

		accountSettings.setContactUriParams(account_contact_uri_params);
		accountSettings.setTurnDomain(turnDomain);
		accountSettings.setTurnRealm(turnRealm);
		accountSettings.setTurnUser(turnUser);
		accountSettings.setTurnPassword(turnPassword);
		accountSettings.setEnableTurn(enableTurn);
		accountSettings.setEnableIce(enableIce);
		return accountSettings;
	}

	/**
	 * Modifies the current SIP account in the SIP manager
	 */
	@Override
	public void sipManagerAccountModify(AccountSettings accountSettings)
	{
		ManagedLog.i("SipService", "sipManagerAccountModify() Modifying account %d... (%s)", sipAccountId, accountSettings);
		// Uses the stored account ID, so modify only reaches the native account registered under
		// sipAccountId.
		NativeInterface.sipManagerAccountModify(sipAccountId, accountSettings, "");
	}

	/**
	 * Removes the current SIP account from the SIP manager
	 */
	@Override
	public void sipManagerAccountRemove()
	{
		ManagedLog.i("SipService", "sipManagerAccountRemove() Removing account " + sipAccountId + "...");
		NativeInterface.sipManagerAccountRemove(sipAccountId, "");
	}

}
