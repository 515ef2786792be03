package com.allaza.AGEphone.Service;
import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.AlarmManagerBasedTimer;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkConnection;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;

/**
 * Android service that holds the current SipStatus, applies the calling rules and ready mode,
 * starts the OS-timer keep-alive, and turns WiFi off and back on when the WiFi control setting is
 * enabled.
 */
public class SipService extends Service implements GlobalClassAccess.SipServiceInterface, ApplicationBase.ApplicationUserInterface {
	private AlarmManagerBasedTimer keepAliveTimer;
	public SipStatus currentSipStatus = new SipStatus();

	/**
	 * Set only after this service itself turned WiFi off. reenableWiFi acts only when it is set,
	 * so WiFi that was switched off some other way is left off.
	 */
	private boolean wifiWasDisabledByWiFiControl = false;
	protected SipManagerRestartCommandQueue restartCommandQueue = new SipManagerRestartCommandQueue();
	private boolean isWaitingForDialResult = false;
	private SettingChangesFinishedHandler settingChangesFinishedHandler = new SettingChangesFinishedHandler();

	/**
	 * Turns WiFi off only when WiFi control is enabled, WiFi is on, an active network exists, that
	 * network is not WiFi, and CHANGE_WIFI_STATE is granted.
	 */
	private void disableWiFiIfNotUsed() {
		// Apps can no longer toggle WiFi from Android Q (API 29) on, so WiFi control does nothing
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return;
		}

		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		CurrentNetworkSettings networkSettings = new CurrentNetworkSettings(settingsAccessor);

		boolean useWiFiControl = networkSettings.getWiFiControl();

		if (!useWiFiControl) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() WiFi control feature is disabled. Nothing to do.");
			return;
		}

		ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() WiFi control feature is enabled. Will disable the WiFi connection if we are currently using a non-WiFi connection (such as LTE)...");

		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
		boolean isWiFiEnabled = wifiManager.isWifiEnabled();

		if (!isWiFiEnabled) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() The WiFi is already disabled. Nothing to do.");
			return;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo != null) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() The active network connection is: " + activeNetworkInfo.toString());

			// The call traffic is carried over WiFi, so turning it off would drop the connection
			// in use.
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() We are currently using the WiFi connection. Nothing to do.");
				return;
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
				ManagedLog.w("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() Permission is not granted");
				return;
			}

			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() Disabling the WiFi connection...");

			@SuppressWarnings("deprecation")
			boolean result = wifiManager.setWifiEnabled(false);

			// The flag is set only on success, so a failed attempt never leads to a later
			// re-enable.
			if (result)
				wifiWasDisabledByWiFiControl = true;
			else
				ManagedLog.w("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() Could not disable the WiFi connection!");
		} else {
			ManagedLog.v("SipService", "[WIFI_CONTROL] disableWiFiIfNotUsed() No active network info. Nothing to do.");
		}
	}

	/**
	 * Undoes disableWiFiIfNotUsed, but only once no call is ongoing.
	 */
	private void reenableWiFi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return;
		}

		if (!wifiWasDisabledByWiFiControl) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() WiFi connection was not previously disabled by WiFi control. Nothing to do.");
			return;
		}

		ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() WiFi connection was previously disabled by WiFi control. Will try to re-enable the WiFi connection...");

		CallStatus.OverallCallState overallCallState = currentSipStatus.getCallStatus().getOverallCallState();

		// The flag stays set here, so a later call after the last call ends can still re-enable
		// WiFi.
		if (overallCallState != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
			ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() There are still ongoing calls. Will not try to re-enable the WiFi connection yet.");
			return;
		}

		// The flag also stays set when the permission is missing, so a later call can retry once
		// it is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			ManagedLog.w("SipService", "[WIFI_CONTROL] reenableWiFi() Permission is not granted");
			return;
		}

		ManagedLog.v("SipService", "[WIFI_CONTROL] reenableWiFi() This was the last ongoing call (we are in IDLE state). Will try to re-enable the WiFi connection...");

		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);

		@SuppressWarnings("deprecation")
		boolean result = wifiManager.setWifiEnabled(true);

		if (!result)
			ManagedLog.w("SipService", "[WIFI_CONTROL] reenableWiFi() Could not re-enable the WiFi connection!");

		// Cleared even when re-enabling failed, so each disable leads to at most one re-enable
		// attempt.
		wifiWasDisabledByWiFiControl = false;
	}

	private void sipManagerRestartBecauseSettingsDidChange() {
		ManagedLog.v("SipService", "[SETTINGS_UPDATED_RESTART] Restarting because changeset id is new");
		ActivityCommandIntent commandIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
		commandIntent.putExtra("distributeIntentIfLibraryIsOffline", true);
		commandIntent.putExtra("restartReason", SipManagerRestartCommandQueue.RestartReason.SETTINGS_CHANGED.name());
		MessagingSystem.sendBroadcastWithReceiverPermission(commandIntent);
	}

	private void startListeningForDatabaseChanges() {
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		settingsAccessor.registerGeneralGlobalSettingChangeListener(globalSettingChangeListener);

		ProfileUniqueIdentifier currentProfileUniqueId = settingsAccessor.readCurrentProfileUniqueId();

		// The profile listener is registered only for a valid current profile. The stop method
		// unregisters it unconditionally.
		if (currentProfileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
			settingsAccessor.registerProfileSpecificProfileSettingChangeListener(currentProfileUniqueId, profileSettingChangeListener);

		settingsAccessor.registerSettingChangesFinishedListener(settingChangesFinishedHandler);
	}

	private void stopListeningForDatabaseChanges() {
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		settingsAccessor.unregisterGlobalSettingChangeListener(globalSettingChangeListener);
		settingsAccessor.unregisterProfileSettingChangeListener(profileSettingChangeListener);
		settingsAccessor.unregisterSettingChangesFinishedListener(settingChangesFinishedHandler);
	}

	/**
	 * Reads the ready mode, ringtone and paging settings and applies them. A failed read is logged
	 * as a warning and leaves the default set just before it.
	 */
	protected void updateCallingRuleAndReadyMode() {
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

		// Default ringtone, kept if the profile value cannot be read.
		String ringToneUriString = RingTonePlayer.getDefaultRingtoneInfo().getUri().toString();
		try {
			ringToneUriString = settingsAccessor.readCurrentProfileStringValue(settingsAccessor
					.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_RINGTONE_URI_STRING));
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "SipService", e);
		}

		SipTypes.AutoAnswerMode autoAnswerMode = SipTypes.AutoAnswerMode.NONE;

		try {
			String autoAnswerModeString = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.READY_MODE);
			autoAnswerMode = SipTypes.AutoAnswerMode.safeValueOf(autoAnswerModeString);
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "SipService", e);
		}

		boolean enablePaging = false;

		try {
			enablePaging = settingsAccessor.readCurrentProfileBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_ENABLE_PAGING));
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "SipService", e);
		}

		updateCallingRuleAndReadyMode(autoAnswerMode, ringToneUriString, enablePaging);
	}

	/**
	 * Rebuilds the whole native calling rule set from the settings. The order below is the order
	 * in which rules are added.
	 */
	protected void updateCallingRuleAndReadyMode(SipTypes.AutoAnswerMode autoAnswerMode, String ringToneUriString, boolean enablePaging) {
		ManagedLog.iTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() autoAnswerMode: %s, ringtoneUri: %s, enablePaging: %s", autoAnswerMode.name(), ringToneUriString, enablePaging);

		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

		boolean isInBackground = true;
		// All rules are cleared first, so repeated calls replace the rule set instead of adding to
		// it.
		NativeInterface.sipManagerCallingRulesClearAllCallingRules(isInBackground);

		ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding custom calling rules");

		CurrentDialingRules currentDialingRules = new CurrentDialingRules(settingsAccessor);
		int currentDialingRuleCount = currentDialingRules.getDialingRuleCount();

		// the rules are added in reverse order
		for (int currentDialingRuleIndex = currentDialingRuleCount - 1; currentDialingRuleIndex >= 0; currentDialingRuleIndex--) {
			CurrentDialingRules.CurrentDialingRule currentDialingRule = currentDialingRules.getDialingRule(currentDialingRuleIndex);
			String conditionRegEx = currentDialingRule.conditionToRegularExpression();
			// Every dialing rule gets a ringing rule. An auto answer rule is added only for a mode
			// other than NONE.
			NativeInterface.sipManagerCallingRulesSetRingingBehaviorBasedOnPhoneNumberForExpression(conditionRegEx, currentDialingRule.getRingtoneUri(), SipTypes.RingingBehavior.SYSTEM_DEFAULT);

			if (currentDialingRule.getAutoAnswerMode() != SipTypes.AutoAnswerMode.NONE)
				NativeInterface.sipManagerCallingRulesSetAutoAnswerModeForExpression(conditionRegEx, currentDialingRule.getAutoAnswerMode(), "", false);
		}

		if (autoAnswerMode != SipTypes.AutoAnswerMode.NONE) {
			CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(settingsAccessor);
			// A ringing timeout of 0 seconds means no ringing timeout for auto answer.
			boolean enableRingingTimeout = currentGeneralSettings.getRingingTimeoutInSeconds() != 0;

			ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding calling rule for auto answer mode");

			// ".*" matches every number, so the global ready mode is added after all per-rule
			// entries.
			NativeInterface.sipManagerCallingRulesSetAutoAnswerModeForExpression(".*", autoAnswerMode, "", enableRingingTimeout);
		}

		if (enablePaging) {
			ManagedLog.d("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() [LIFECYCLE] Adding calling rule for enable paging.");

			final SipTypes.AutoAnswerMode pagingAutoAnswerMode = SipTypes.AutoAnswerMode.ACCEPT;
			// Paging calls are accepted at once when the Call-Info or Alert-Info header carries
			// "answer-after=0".
			NativeInterface.sipManagerCallingRulesSetAutoAnswerModeOnSipHeaderForExpression("Call-Info", "answer-after=0", pagingAutoAnswerMode, "", false);
			NativeInterface.sipManagerCallingRulesSetAutoAnswerModeOnSipHeaderForExpression("Alert-Info", "answer-after=0", pagingAutoAnswerMode, "", false);
		}

		ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding User Prefix");

		try {
			String userPrefix = settingsAccessor.readCurrentProfileStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_USER_PREFIX));

			ManagedLog.d("SipService", "updateCallingRuleAndReadyMode() userPrefix : " + userPrefix);

			// An empty or null prefix adds no rule.
			if (!TextUtils.isEmpty(userPrefix)) {
				// For a prefix of "9", the pattern "^9" is replaced by an empty string in incoming
				// numbers, and "9" is prepended to outgoing numbers.
				NativeInterface.sipManagerCallingRulesSetReplaceFirstStringRuleForIncoming(".*", "^" + userPrefix, "");
				NativeInterface.sipManagerCallingRulesSetPrependPrefixRuleForOutgoing(".*", userPrefix);
			}
		} catch (SettingsAccessor.NoCurrentProfileException e) {
			// no current profile: no user prefix to add
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
		}

		ManagedLog.dTagged("SipService", "LIFECYCLE", "updateCallingRuleAndReadyMode() Adding profile specific calling rules");

		SettingsTemplate settingsTemplate = SettingsTemplateRepository.getCurrentTemplate(settingsAccessor);

		// A missing template is reported through the same error path as an inaccessible one. The
		// rules added above stay in place.
		try {
			if (settingsTemplate == null)
				throw new ObjectNotAccessibleException("settingsTemplate");

			settingsTemplate.initializeTemplateSpecificCallingRules();
		} catch (ObjectNotAccessibleException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", e);
		}

		NativeInterface.sipManagerCallingRulesDump();
	}

	/**
	 * Handles the SipManager start result. Success starts the permanent locks and the keep-alive.
	 * Any failure other than "already running" stops the locks.
	 */
	private void onSipManagerStartResult(Intent intent) {
		ManagedLog.iTagged("SipService", "LIFECYCLE", "onSipManagerStartResult() result " + intent.getStringExtra("statusMessage"));

		// Cleared on every start result, success or failure.
		isWaitingForDialResult = false;

		// A missing status code reads as -1 and is treated as a failure.
		int statusCode = intent.getIntExtra("statusCode", -1);
		// The restart queue is told the result before any branching, whatever the outcome.
		restartCommandQueue.onSipManagerStartResult(statusCode);

		if (statusCode != 0) {
			ManagedLog.eTagged("SipService", "LIFECYCLE", "onSipManagerStartResult() Could not start SipManager. Result code: " + statusCode);

			// 70013: EINVALIDOP, the SipManager is already running
			if (statusCode == 70013) {
				ManagedLog.i("SipService", "onSipManagerStartResult() result was EINVALIDOP (already running -> nothing to do)");
			} else {
				stopPermanentLocks();
			}
		} else {
			ManagedLog.i("SipService", "[WAKELOCK] onSipManagerStartResult() Starting background Wakelock and Wifilock if required...");

			// Locks and keep-alive start only after a successful start.
			startPermanentWakelock();
			startPermanentWifilock();

			startOsTimerBasedKeepAliveIfAvailable();

			ManagedLog.iTagged("SipService", "LIFECYCLE", "onSipManagerStartResult() Done!");
		}
	}

	/**
	 * Starts a repeating alarm that calls sendKeepAlive, but only for keep-alive type OS_TIMER, a
	 * valid current profile and keep-alive enabled for the network in use.
	 */
	private void startOsTimerBasedKeepAliveIfAvailable() {
		ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable()");

		// Any previous timer is cancelled first, so at most one keep-alive timer exists. When one
		// of the early returns below is taken, no timer runs.
		stopOsTimerBasedKeepAliveIfAvailable();

		int intervalInSeconds;

		try {
			SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

			String keepAliveTypeString = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.NETWORK_KEEP_ALIVE_TYPE);
			SipTypes.KeepAliveType keepAliveType = SipTypes.KeepAliveType.safeValueOf(keepAliveTypeString);
			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() keepAliveType:" + keepAliveType);

			if (keepAliveType != SipTypes.KeepAliveType.OS_TIMER)
				return;

			ProfileUniqueIdentifier currentProfileId = settingsAccessor.readCurrentProfileUniqueId();
			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() currentProfileId:" + currentProfileId);

			if (currentProfileId.equals(ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID))
				return;

			final boolean preferredNetworkIncludesMobileConnection = settingsAccessor.readProfileBooleanValue(currentProfileId,
					SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK);

			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() preferredNetworkIncludesMobileConnection: %b", preferredNetworkIncludesMobileConnection);

			// Mobile keep-alive settings apply only when the profile prefers mobile and the device
			// is on a mobile network right now. Otherwise the WiFi settings apply.
			boolean useMobileSettings = preferredNetworkIncludesMobileConnection && NetworkConnection.usesMobileNetwork();
			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() useMobileSettings:" + useMobileSettings);
			boolean useKeepAlive;

			if (useMobileSettings) {
				useKeepAlive = settingsAccessor.readProfileBooleanValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE);
				intervalInSeconds = settingsAccessor.readProfileIntValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE);
			} else {
				useKeepAlive = settingsAccessor.readProfileBooleanValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI);
				intervalInSeconds = settingsAccessor.readProfileIntValue(currentProfileId, SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI);
			}

			ManagedLog.i("SipService", "startOsTimerBasedKeepAliveIfAvailable() useKeepAlive:" + useKeepAlive);

			if (useKeepAlive) {
				// The interval setting is in seconds and the timer takes milliseconds, so 30
				// becomes 30000.
				keepAliveTimer = AlarmManagerBasedTimer.setRepeatingTimer("KeepAlive", intervalInSeconds * 1000, new AlarmManagerBasedTimer.OnTimeoutByAlarmManagerBasedTimerListener() {
					@Override
					public void onTimeoutByAlarmManagerBasedTimer() {
						sendKeepAlive();
					}
				});
			}
		} catch (Exceptions.SettingBaseException e) {
			// If a setting cannot be read, no timer is started, because the old one was already
			// cancelled.
			ManagedLog.w("SipService", "startOsTimerBasedKeepAliveIfAvailable() Occurred SettingBaseException message:" + e.getMessage());
		}

	}

	private void stopOsTimerBasedKeepAliveIfAvailable() {
		ManagedLog.i("SipService", "stopOsTimerBasedKeepAliveIfAvailable()");

		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
	}

	/**
	 * Hook for further busy conditions supplied by the caller. It is always called, so it must not
	 * be null.
	 */
	public interface RejectIncomingCallCondition {
		boolean shouldRejectIncomingCallBecauseBusyOthers(final SipStatus sipStatus);
	}

	/**
	 * Returns true to reject an incoming call as busy. Any single condition is enough. The ringing
	 * call count is only logged and does not affect the result.
	 */
	public static boolean shouldRejectIncomingCallBecauseBusy(final SipStatus sipStatus, final boolean legacyCallIsActive, final RejectIncomingCallCondition others) {
		final int busyCallCount = sipStatus.getCallStatus().getBusyCallCountWithoutFilteredCalls();
		final int dialingCallCount = sipStatus.getCallStatus().getDialingCallCount();
		final int ringingCallCount = sipStatus.getCallStatus().getRingingCallCount();
		final int remoteHoldingCallCount = sipStatus.getCallStatus().getRemoteHoldingCallCount();
		final boolean hasConnectedToAnsweringMachineCall = sipStatus.getCallStatus().hasConnectedToAnsweringMachineCall();
		final boolean shouldRejectIncomingCallBecauseBusyOthers = others.shouldRejectIncomingCallBecauseBusyOthers(sipStatus);

		ManagedLog.d("SipService", "shouldRejectIncomingCallBecauseBusy() busyCallCount: %d, dialingCallCount: %d, ringingCallCount: %d, remoteHoldingCallCount: %d, hasConnectedToAnsweringMachineCall = %s, other: %s",
				busyCallCount, dialingCallCount, ringingCallCount, remoteHoldingCallCount, hasConnectedToAnsweringMachineCall, shouldRejectIncomingCallBecauseBusyOthers);

		// The busy count must exceed the maximum, not just reach it. With a maximum of 1, one busy
		// call does not reject, and two do. Any dialing or remotely held call always rejects.
		return (busyCallCount > AGEphoneProfile.maximumActiveConversation() || dialingCallCount > 0 || remoteHoldingCallCount > 0 || legacyCallIsActive
				|| hasConnectedToAnsweringMachineCall || shouldRejectIncomingCallBecauseBusyOthers);
	}
}
