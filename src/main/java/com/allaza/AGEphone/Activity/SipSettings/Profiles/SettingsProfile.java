/*
 * Abstract base for one settings profile: it binds a ProfileDefinition to the SettingsTemplate
 * looked up by the definition's template id, fills itself through the subclass's
 * getProfileSettings, and exposes per-profile UI choices such as layouts, menu entries and button
 * labels. The constructor runs initialize, so subclass hooks execute before the subclass's own
 * field initializers. Activation, reconnect and the network-override dialog together decide
 * whether to send a SIP manager restart, based on the user trigger, the mobile-network binding and
 * the network lock state. Resetting builds a collection of default values that leaves out ignored
 * paths, asks the settings accessor whether it holds changes, and writes it synchronously only
 * when it does.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement.SettingsProfileView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseViewDynamicButtons;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.AccountStatusView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ResetSettingsDialog;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkProfileInteraction;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.SettingsUri.SettingsUriAdapter;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SettingsProfile extends SettingsTypeMap implements AccountStatusView.AccountStatusViewDataProvider
{
	private static final String LOG_TAG = "SettingsProfile";

	/**
	 * Kept apart from profileDefinition; updateProfileDefinition brings it back in line when a new
	 * definition carries a different id.
	 */
	private ProfileUniqueIdentifier profileUniqueId;
	private ProfileDefinition profileDefinition;
	/**
	 * Looked up again on every definition update; it stays null if the repository has no template
	 * for the id.
	 */
	private SettingsTemplate settingsTemplate;

	/**
	 * Ready-state display texts. initDefaultReadyStateToTextMap refills it before onInitialization
	 * runs, so a subclass can replace entries in that hook and its texts win.
	 */
	protected Map<SipServiceState.ReadyState, String> mappingReadyStateToStateText = new HashMap<SipServiceState.ReadyState, String>();

	public SettingsProfile(
			Context context,
			ProfileDefinition profileDefinition)
	{
		this.profileUniqueId = profileDefinition.getProfileUniqueId();
		this.profileDefinition = profileDefinition;

		// A missing template is reported as a critical error but construction still continues,
		// leaving settingsTemplate null.
		this.settingsTemplate = SettingsTemplateRepository.getTemplate(profileDefinition.getTemplateId());
		if (settingsTemplate == null)
		{
			ErrorManager.handleError(
					ErrorManager.ErrorEventType.CRITICAL_ERROR,
					LOG_TAG,
					"Setting template is not accessible! (profile: %s, template: %s)",
					this.profileDefinition.getProfileNameByUser(),
					this.profileDefinition.getTemplateId());
		}

		// Overridable methods are called from here, so subclass overrides of getProfileSettings
		// and onInitialization run while the subclass's own fields are still at their Java
		// defaults.
		this.initialize(context);
	}

	// Methods:

	protected void initialize(Context context)
	{
		// The return value is ignored; this profile itself is handed to the subclass as the
		// SettingsTypeMap it works on.
		getProfileSettings(this);

		// prepare map with default ready state -> text properties for this profile:
		this.initDefaultReadyStateToTextMap();

		// Runs last, after the default state texts are in place, so anything the subclass sets
		// here overrides them.
		this.onInitialization();
	}

	/***
	 * hook called at the end of initialize()
	 ***/
	public void onInitialization()
	{
	}

	private void initDefaultReadyStateToTextMap()
	{
		// Clearing first means a repeated call starts again from the four default entries and
		// drops any texts set earlier.
		mappingReadyStateToStateText.clear();
		mappingReadyStateToStateText.put(
				SipServiceState.ReadyState.NOT_READY,
				StringFormatter.getString(R.string.sip_service_state_text_ready_state_not_ready));
		mappingReadyStateToStateText.put(
				SipServiceState.ReadyState.TRYING,
				StringFormatter.getString(R.string.sip_service_state_text_ready_state_trying));
		mappingReadyStateToStateText.put(
				SipServiceState.ReadyState.READY,
				StringFormatter.getString(R.string.sip_service_state_text_ready_state_ready));
		mappingReadyStateToStateText.put(
				SipServiceState.ReadyState.DISABLED,
				StringFormatter.getString(R.string.sip_service_state_text_ready_state_disabled));
	}

	public String getReadyStateText(SipServiceState.ReadyState readyState)
	{
		String readyStateText = mappingReadyStateToStateText.get(readyState);
		// A state with no entry, including null, yields an empty string rather than null, so
		// callers can display the result directly.
		return (readyStateText != null) ? readyStateText : "";
	}

	protected abstract SettingsTypeMap getProfileSettings(SettingsTypeMap profileSettings);

	protected abstract void onActivation(boolean causedByUser);

	protected abstract void onDeactivation(boolean causedByUser, boolean causedByProfileDelete);

	/**
	 * The subclass hook always runs first. The lock check then applies only to user-triggered
	 * activation while the mobile network is not bound, and it shows the override dialog only if
	 * this profile is locked for being outside its preferred network.
	 */
	public void activate(boolean causedByUser)
	{
		// inform derived class about activation:
		onActivation(causedByUser);

		// check for network override unlock condition:
		if (causedByUser && !(new CurrentNetworkSettings(ApplicationBase.getSettingsAccessor())).getBindMobileNetwork())
		{
			if (NetworkProfileInteraction.isProfileUsageLockedBecauseOutsidePreferredNetwork(profileUniqueId))
			{
				showNetworkOverrideDialog();
			}
		}
	}

	public void deactivate(boolean causedByUser, boolean causedByProfileDelete)
	{
		// inform derived class about deactivation:
		onDeactivation(causedByUser, causedByProfileDelete);
	}

	/**
	 * Passes null so the private overload builds a throwaway collection. A settings exception is
	 * logged as a warning and the method then reports false, as though the settings were at their
	 * defaults.
	 */
	public boolean doesProfileHaveNonDefaultSettingValuesAccessibleByTheUser()
	{
		ManagedLog.d(LOG_TAG, "Checking if profile uses non default settings...");

		boolean result = false;
		try
		{
			result = doesProfileHaveNonDefaultSettingValuesAccessibleByTheUser(null);
			ManagedLog.d(LOG_TAG, "result: %b", result);
		}
		catch (Exceptions.SettingBaseException e)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
		}
		return result;
	}

	/**
	 * Collects the default value of every profile setting whose basic path string is not in the
	 * ignore set, then returns what hasChangesToRegularValues reports for that collection. For
	 * example, with defaults for paths A and B and B ignored, only A's default is added, so only A
	 * is compared.
	 */
	private boolean doesProfileHaveNonDefaultSettingValuesAccessibleByTheUser(ProfileSettings.ProfileSettingsUpdateCollection defaultValuesAccessibleByTheUserFilledInThisMethod)
			throws Exceptions.SettingBaseException
	{
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

		// read default values of the profile settings:
		ProfileSettings.ProfileSettingsResultCollection settingValues = settingsAccessor.readProfileSettingDefaultValues(this.profileUniqueId);

		// get setting path strings that are ignored when resetting:
		Set<String> settingPathStringsToIgnoreWhenResetting = getSetOfIgnoredSettingPathStringsWhenResettingSettings();

		// When the caller passes a collection, it is filled in place and serves as an output;
		// deleteAllProfileSettingsAccessibleByTheUser relies on this to write the same defaults it
		// checked.
		if (defaultValuesAccessibleByTheUserFilledInThisMethod == null)
		{
			defaultValuesAccessibleByTheUserFilledInThisMethod = new ProfileSettings.ProfileSettingsUpdateCollection();
		}

		for (ProfileSettings.ProfileSettingsValue settingValue : settingValues)
		{
			//check if path is ignored:
			if (!settingPathStringsToIgnoreWhenResetting.contains(settingValue.getPath().getBasicPath().getPathAsString()))
			{
				// add setting value to update set, which will reset the setting to its default value
				defaultValuesAccessibleByTheUserFilledInThisMethod.addOrReplaceProfileSettingUpdate(this.profileUniqueId, settingValue.getPath(), settingValue.getValue());
			}
			else
			{
				ManagedLog.d(LOG_TAG, "Skipping setting for \"%s\"", settingValue.getPath());
			}
		}

		// check if any change exists in all default values:
		return settingsAccessor.hasChangesToRegularValues(defaultValuesAccessibleByTheUserFilledInThisMethod);
	}

	/**
	 * Unlike the public check, this lets settings exceptions reach the caller. The check fills
	 * defaultValuesAccessibleByTheUser, and that same collection is written only when a change was
	 * found, so ignored paths are never reset. It returns whether a write happened.
	 */
	public boolean deleteAllProfileSettingsAccessibleByTheUser() throws Exceptions.SettingBaseException
	{
		ManagedLog.d(LOG_TAG, "Reverting profile settings to default values...");

		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		ProfileSettings.ProfileSettingsUpdateCollection defaultValuesAccessibleByTheUser = new ProfileSettings.ProfileSettingsUpdateCollection();

		boolean hadNonDefaultSettings = doesProfileHaveNonDefaultSettingValuesAccessibleByTheUser(defaultValuesAccessibleByTheUser);

		if (hadNonDefaultSettings)
		{
			// set all default values:
			settingsAccessor.writeSettingRegularValuesSynchronous(defaultValuesAccessibleByTheUser);
		}
		else
		{
			ManagedLog.d(LOG_TAG, "No changes to default values detected!");
		}

		return hadNonDefaultSettings;
	}

	/**
	 * Package-private. It logs which of the four definition fields changed, adopts the new
	 * definition, re-syncs the cached unique id and reloads the template for the new template id.
	 */
	void updateProfileDefinition(ProfileDefinition oldProfileDefinition, ProfileDefinition newProfileDefinition)
	{
		boolean listIndexChanged = newProfileDefinition.getListIndex() != oldProfileDefinition.getListIndex();
		boolean profileNameByUserChanged = !newProfileDefinition.getProfileNameByUser().equals(oldProfileDefinition.getProfileNameByUser());
		boolean profileUniqueIdChanged = !newProfileDefinition.getProfileUniqueId().equals(oldProfileDefinition.getProfileUniqueId());
		boolean templateIdChanged = !newProfileDefinition.getTemplateId().equals(oldProfileDefinition.getTemplateId());

		ManagedLog.i(LOG_TAG, "Profile definition changed (%s):", profileUniqueId);

		if (profileUniqueIdChanged)
		{
			ManagedLog.i(LOG_TAG, "profileUniqueId: %s -> %s:",
					oldProfileDefinition.getProfileUniqueId(),
					newProfileDefinition.getProfileUniqueId());
		}
		if (templateIdChanged)
		{
			ManagedLog.i(LOG_TAG, "templateId: %s -> %s:",
					oldProfileDefinition.getTemplateId(),
					newProfileDefinition.getTemplateId());
		}
		if (profileNameByUserChanged)
		{
			ManagedLog.i(LOG_TAG, "profileNameByUser: %s -> %s:",
					oldProfileDefinition.getProfileNameByUser(),
					newProfileDefinition.getProfileNameByUser());
		}
		if (listIndexChanged)
		{
			ManagedLog.i(LOG_TAG, "listIndex: %d -> %d:",
					oldProfileDefinition.getListIndex(),
					newProfileDefinition.getListIndex());
		}

		// Assigned before the id check, so the id taken on the following lines comes from the new
		// definition.
		this.profileDefinition = newProfileDefinition;

		if (profileUniqueIdChanged)
		{
			ErrorManager.handleError(
					ErrorManager.ErrorEventType.WARNING,
					LOG_TAG,
					"The profile unique id for a settings profile was changed!");
			this.profileUniqueId = profileDefinition.getProfileUniqueId();
		}

		// Reloaded even when the template id is unchanged, with the same null handling as the
		// constructor.
		this.settingsTemplate = SettingsTemplateRepository.getTemplate(profileDefinition.getTemplateId());
		if (settingsTemplate == null)
		{
			ErrorManager.handleError(
					ErrorManager.ErrorEventType.CRITICAL_ERROR,
					LOG_TAG,
					"Setting template is not accessible! (profile: %s, template: %s)",
					this.profileDefinition.getProfileNameByUser(),
					this.profileDefinition.getTemplateId());
		}
	}

	/**
	 * Acts only once the UI layout has finished loading and the profile has a quick settings
	 * layout (non-zero id). It switches to the settings tab if needed and opens quick settings
	 * with presets taken from the profile name.
	 */
	protected void onInstantiated()
	{
		if (UserInterface.isLayoutLoadingCompleted() && this.getQuickSettingsLayoutId() != 0)
		{
			CustomTabHost.TabType currentTabType = UserInterface.getCurrentTabType();
			if (currentTabType != CustomTabHost.TabType.SETTINGS)
			{
				UserInterface.openView(CustomTabHost.TabType.SETTINGS);
			}

			Bundle settingsBundle = new Bundle();

			settingsBundle.putBoolean("skipConformationDialog", true);

			String profileName = profileDefinition.getProfileNameByUser();
			String userIdWithAtSign = null;

			// test if this is an assumed SIP URI, create new prefilling values from this assumption:
			Pattern sipUriWithoutScheme = Pattern.compile("([a-zA-Z0-9._\\-\\s]+)@([a-zA-Z0-9.:-]+)");
			Matcher sipUriWithoutSchemeMatcher = sipUriWithoutScheme.matcher(profileName);
			if (sipUriWithoutSchemeMatcher.find() &&
					sipUriWithoutSchemeMatcher.groupCount() == 2)
			{
				userIdWithAtSign = sipUriWithoutSchemeMatcher.group(1);
				profileName = sipUriWithoutSchemeMatcher.group(2);
			}
			else if (!profileName.matches("[a-zA-Z0-9]+.*\\.[a-zA-Z0-9]+.*"))
			{
				profileName = null;
			}
			// Both presets can be null here; userIdWithAtSign is non-null only when the "@"
			// pattern matched.
			settingsBundle.putString("userIdPreset", userIdWithAtSign);
			settingsBundle.putString("domainPreset", profileName);

			SettingsSubView.showSettingsSubView(
					getQuickSettingsLayoutId(),
					profileUniqueId,
					settingsBundle);
		}
	}

	/**
	 * A value of 0 means there is no quick settings layout. Menu entries, buttons and
	 * onInstantiated all test for non-zero.
	 */
	public int getQuickSettingsLayoutId()
	{
		return 0;
	}

	/**
	 * A value of 0 means there is no detailed settings layout; the reset entry in the context menu
	 * also depends on a non-zero value here.
	 */
	public int getDetailedSettingsLayoutId()
	{
		return 0;
	}

	public void addOptionsToProfileManagementContextMenu(SettingsProfileView.ProfileManagementProfileContextMenuBuilder profileContextMenuBuilder)
	{
		addCommonOptionsToProfileManagementContextMenu(profileContextMenuBuilder);
	}

	/**
	 * Label rule: when both layouts exist, the buttons read quick_settings and details; when only
	 * one exists, it gets the generic open-settings label. The reset entry appears only alongside
	 * a detailed layout.
	 */
	protected void addCommonOptionsToProfileManagementContextMenu(SettingsProfileView.ProfileManagementProfileContextMenuBuilder profileContextMenuBuilder)
	{
		boolean hasQuickSettingsLayoutId = getQuickSettingsLayoutId() != 0;
		boolean hasDetailedSettingsLayoutId = getDetailedSettingsLayoutId() != 0;
		if (hasQuickSettingsLayoutId)
		{
			int quickSettingsTextId = hasDetailedSettingsLayoutId ? R.string.quick_settings :
					R.string.settings_base_view_action_open_settings;

			profileContextMenuBuilder.addContextMenuButton(
					quickSettingsTextId,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							InteractionMonitoring.interactionEntry(
									LOG_TAG,
									InteractionMonitoring.InteractionSource.USER,
									"Quick settings button activated");

							// The layout id and profile id are read again at click time rather
							// than captured when the menu is built.
							SettingsSubView.showSettingsSubView(
									getQuickSettingsLayoutId(),
									getUniqueProfileIdentifier());

							InteractionMonitoring.interactionExit(
									LOG_TAG,
									InteractionMonitoring.InteractionSource.USER);
						}
					});
		}

		if (hasDetailedSettingsLayoutId)
		{
			int detailedSettingsTextId = hasQuickSettingsLayoutId ? R.string.details :
					R.string.settings_base_view_action_open_settings;

			profileContextMenuBuilder.addContextMenuButton(
					detailedSettingsTextId,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							InteractionMonitoring.interactionEntry(
									LOG_TAG,
									InteractionMonitoring.InteractionSource.USER,
									"Detailed settings button activated");

							SettingsSubView.showSettingsSubView(
									getDetailedSettingsLayoutId(),
									getUniqueProfileIdentifier());

							InteractionMonitoring.interactionExit(
									LOG_TAG,
									InteractionMonitoring.InteractionSource.USER);
						}
					});

			// Evaluated while the menu is being built, which reads the default settings. The reset
			// entry's enabled state reflects the values at that moment, and a disabled button is
			// added when nothing differs.
			if (this.doesProfileHaveNonDefaultSettingValuesAccessibleByTheUser())
			{
				profileContextMenuBuilder.addContextMenuButton(
						R.string.reset_all_settings,
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// The click opens ResetSettingsDialog for this profile's unique
								// id, between the interaction entry and exit records.
								InteractionMonitoring.interactionEntry(
										LOG_TAG,
										InteractionMonitoring.InteractionSource.USER,
										"Revert settings button activated");

								// show reset setting layout:
								ResetSettingsDialog.show(profileUniqueId);

								InteractionMonitoring.interactionExit(
										LOG_TAG,
										InteractionMonitoring.InteractionSource.USER);
							}
						});
			}
			else
			{
				profileContextMenuBuilder.addContextMenuDisabledButton(R.string.reset_all_settings);
			}
		} // add detailed settings
	}


	public int getNewCallLineContextMenuLayoutId()
	{
		return R.layout.dialog_new_call_context_menu;
	}

	public int getFriendButtonContextMenuLayoutId()
	{
		return R.layout.dialog_friend_button_context_menu;
	}

	public int getMultiLineConversationDialogLayoutId()
	{
		return R.layout.dialog_multi_line_context_menu;
	}

	public void addProfileSpecificOptionMenuEntries(Menu menu, CustomTabHost.TabType visibleTabType)
	{
		//profile can add profile specific entries in this method
	}

	public void addProfileSpecificButtonsToSettingBaseView(SettingsBaseViewDynamicButtons.ButtonProvider buttonProvider)
	{
		addCommonProfileSpecificButtonsToSettingBaseView(buttonProvider);
	}

	/**
	 * Uses the same label rule as the context menu but adds no reset entry; the button provider
	 * receives only text resource ids.
	 */
	public void addCommonProfileSpecificButtonsToSettingBaseView(SettingsBaseViewDynamicButtons.ButtonProvider buttonProvider)
	{
		boolean hasQuickSettingsLayoutId = getQuickSettingsLayoutId() != 0;
		boolean hasDetailedSettingsLayoutId = getDetailedSettingsLayoutId() != 0;
		if (hasQuickSettingsLayoutId)
		{
			int quickSettingsTextId = hasDetailedSettingsLayoutId ? R.string.quick_settings :
					R.string.settings_base_view_action_open_settings;
			buttonProvider.addQuickSettingsButton(quickSettingsTextId);
		}
		if (hasDetailedSettingsLayoutId)
		{
			int detailedSettingsTextId = hasQuickSettingsLayoutId ? R.string.details :
					R.string.settings_base_view_action_open_settings;
			buttonProvider.addDetailedSettingsButton(detailedSettingsTextId);
		}
	}

	/**
	 * Base permissions allow every profile management action; subclasses restrict them by
	 * overriding.
	 */
	public boolean allowUserToRenameProfile()
	{
		return true;
	}

	public boolean allowUserToDeleteProfile()
	{
		return true;
	}

	public boolean allowUserToReorderProfile()
	{
		return true;
	}

	public boolean allowUserToCopyProfile()
	{
		return true;
	}

	public boolean allowShowingErrorAssistant(Intent caller)
	{
		return true;
	}

	public boolean overrideAccountStatusDisplayAccountUri()
	{
		return false;
	}

	/**
	 * Cases: an inactive profile returns false with no restart. For a user-triggered reconnect
	 * with the mobile network unbound, DISABLED state plus a current network lock shows the dialog
	 * and returns false without a restart. A non-DISABLED state with a locking profile sends the
	 * override restart and returns true. Every other case sends an ordinary restart and returns
	 * true.
	 */
	public boolean conductReconnect(boolean causedByUser)
	{
		// returns false if the account is inactive or won't be connected because network is locked
		if (!isActivated())
		{
			// inactive account cannot be reconnected:
			ManagedLog.w(LOG_TAG, "Cannot reconnect inactive account");
			return false;
		}

		boolean requireRestart = true;
		boolean willConnect = true;

		// determine if restart requires lock state handling...
		if (causedByUser && !(new CurrentNetworkSettings(ApplicationBase.getSettingsAccessor())).getBindMobileNetwork())
		{
			// special case for user invoked reconnect with network lock-out enabled
			if (GlobalClassAccess.getAccountManager().getReadyState() == SipServiceState.ReadyState.DISABLED)
			{
				// check if the current network profile locks out account usage and show error in case...
				if (NetworkProfileInteraction.isCurrentProfileUsageLockedBecauseOutsidePreferredNetwork())
				{
					// user wants to reconnect but account is locked because of the current network environment, show dialog to let user confirm...
					ManagedLog.i(LOG_TAG, "User wants to reconnect but account is locked because of the current network environment, showing dialog to let user confirm...");
					showNetworkOverrideDialog();
					requireRestart = false;
					willConnect = false;
				}
			}
			else if (NetworkProfileInteraction.isCurrentProfileLockingUsageOutsidePreferredNetwork())
			{
				// user wants to reconnect an account that would be locked-out, but user already has overridden error, won't ask user anymore in this case...
				ManagedLog.i(LOG_TAG, "User wants to reconnect an account that would be network locked, but user already has overridden the lock, will not ask again...");
				GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart(SipManagerRestartCommandQueue.RestartReason.OVERRIDE_DISABLED_STATE_NETWORK_LOCK);
				// requireRestart is cleared so the override restart just sent is not followed by a
				// second, ordinary restart.
				requireRestart = false;
			}
		}

		if (requireRestart)
		{
			// The restart reason depends only on causedByUser.
			GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart(causedByUser ?
					SipManagerRestartCommandQueue.RestartReason.USER_OPERATION :
					SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED);
		}

		return willConnect;
	}

	/**
	 * Only the confirm button has a listener, which sends the restart with the
	 * override-network-lock reason; cancelling sends nothing.
	 */
	private void showNetworkOverrideDialog()
	{
		DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
		messageBoxData.titleResourceId = R.string.override_network_lock_dialog_title;
		messageBoxData.messageResourceId = R.string.override_network_lock_dialog_description;
		messageBoxData.negativeButtonTextResourceId = R.string.override_network_lock_dialog_button_cancel;
		messageBoxData.positiveButtonTextResourceId = R.string.override_network_lock_dialog_button_confirm;
		messageBoxData.positiveButtonOnClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				InteractionMonitoring.interactionEntry(
						LOG_TAG,
						InteractionMonitoring.InteractionSource.USER,
						"Restarting service by overriding network lock");

				GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart(SipManagerRestartCommandQueue.RestartReason.OVERRIDE_DISABLED_STATE_NETWORK_LOCK);

				InteractionMonitoring.interactionExit(
						LOG_TAG,
						InteractionMonitoring.InteractionSource.USER);
			}
		};
		DialogManager.showMessageBox(messageBoxData);
	}

	public SettingsUriAdapter getSettingsUriAdapter()
	{
		// Callers receive null when the profile has no adapter.
		return null; // by default, there is no SettingsUriAdapter
	}

	public boolean isActivated()
	{
		// Uses ==, so this is true only when the repository returns this same identifier instance.
		return profileUniqueId == SettingsProfileRepository.getCurrentProfileUniqueId();
	}

	public void dispose()
	{
	}


	// Getters and setters:

	public int getProfileThemeColorId()
	{
		return R.color.profile_default_theme_color;
	}

	public PushType getPushTypeForUserSetting()
	{
		return PushType.NONE;
	}

	public boolean getShowMultiLineView()
	{
		return AGEphoneProfile.useMultiLineView();
	}

	public CustomTabHost.TabType getDefaultTabType()
	{
		return AGEphoneProfile.getDefaultTabType();
	}

	public ProfileUniqueIdentifier getUniqueProfileIdentifier()
	{
		return this.profileUniqueId;
	}

	public ProfileDefinition getProfileDefinition()
	{
		return this.profileDefinition;
	}

	public String getProfileNameByUser()
	{
		return this.profileDefinition.getProfileNameByUser();
	}

	public String getTemplateId()
	{
		return this.profileDefinition.getTemplateId();
	}

	public int getTemplateIconResourceId()
	{
		return this.settingsTemplate.getTemplateIconResourceId();
	}

	public String getTemplateName()
	{
		return this.settingsTemplate.getTemplateName();
	}

	public int getListIndex()
	{
		return this.profileDefinition.getListIndex();
	}

	/**
	 * Reads both deny-display flags for the current profile in one query. If reading fails, both
	 * stay false, so user id and domain are shown.
	 */
	public String getAccountScreenInfo()
	{
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

		boolean denyDisplayUserId = false;
		boolean denyDisplayDomain = false;

		try
		{
			IndexedPath denyDisplayUserIdPath = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_DENY_DISPLAY_USER_ID);
			IndexedPath denyDisplayDomainPath = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_DENY_DISPLAY_DOMAIN);

			ProfileSettings.CurrentProfileSettingsQueryForValueCollection queries = new ProfileSettings.CurrentProfileSettingsQueryForValueCollection(settingsAccessor);
			queries.addCurrentProfileSettingQueryForValue(denyDisplayUserIdPath);
			queries.addCurrentProfileSettingQueryForValue(denyDisplayDomainPath);

			ProfileSettings.CurrentProfileSettingsResultCollection queryResults = new ProfileSettings.CurrentProfileSettingsResultCollection(queries, settingsAccessor);

			// both values are applied only after both were read successfully
			boolean userIdValue = queryResults.getBooleanValue(denyDisplayUserIdPath);
			boolean domainValue = queryResults.getBooleanValue(denyDisplayDomainPath);
			denyDisplayUserId = userIdValue;
			denyDisplayDomain = domainValue;
		}
		catch (Exceptions.SettingBaseException e)
		{
			ErrorManager.handleException(
					ErrorManager.ErrorEventType.ERROR,
					LOG_TAG,
					e);
		}

		return getAccountScreenInfo(denyDisplayUserId, denyDisplayDomain);
	}

	/**
	 * The values come from CurrentAccountSettings, not from this profile's definition. Both
	 * allowed and non-empty gives "userId@domain". Otherwise the fallback order is user id, then
	 * domain, then the profile name. For example, with user id "100", domain "pbx" and the user id
	 * denied, the result is "pbx".
	 */
	protected String getAccountScreenInfo(boolean denyDisplayUserId, boolean denyDisplayDomain)
	{
		CurrentAccountSettings currentAccountSettings = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());

		String userId = currentAccountSettings.getUserId();
		String domain = currentAccountSettings.getDomain();

		String accountScreenInfo;

		if (denyDisplayUserId || denyDisplayDomain || TextUtils.isEmpty(userId) || TextUtils.isEmpty(domain))
		{
			// don't have value to display, use any alternative available:
			if (!denyDisplayUserId && !TextUtils.isEmpty(userId))
			{
				// only user id remains:
				accountScreenInfo = userId;
			}
			else if (!denyDisplayDomain && !TextUtils.isEmpty(domain))
			{
				// only domain remains:
				accountScreenInfo = domain;
			}
			else
			{
				// The profile name is used only when neither the user id nor the domain can be
				// shown; a missing definition is reported as a bug and yields an empty string.
				if (profileDefinition != null)
				{
					accountScreenInfo = this.profileDefinition.getProfileNameByUser();
				}
				else
				{
					ErrorManager.handleError(
							ErrorManager.ErrorEventType.BUG,
							LOG_TAG,
							"No profile definition");
					accountScreenInfo = "";
				}
			}
		}
		else
		{
			// not ignoring anything, display user id and domain:
			accountScreenInfo = userId + "@" + domain;
		}

		return accountScreenInfo;
	}

	/**
	 * For the account status view, the account URI is the user-given profile name.
	 */
	@Override
	public String getActiveAccountUri()
	{
		return getProfileNameByUser();
	}

	@Override
	@Deprecated
	public boolean isEmpty()
	{
		// Delegates unchanged to SettingsTypeMap.
		return super.isEmpty();
	}

	/***
	 * Get an array of strings used as profile information lines on the profile dialog view
	 * @return  1 or 2 strings: Profile name and (if available) the account data
	 */
	public String[] getProfileScreenInfo()
	{
		List<String> result = new ArrayList<String>();

		// May fall back to the profile name itself, and the equality check below then keeps the
		// result to a single line.
		String accountScreenInfo = this.getAccountScreenInfo();

		String profileName = this.getProfileNameByUser();

		result.add(profileName);

		// add account data only if it's different from profile name:
		if (!TextUtils.isEmpty(accountScreenInfo) && !accountScreenInfo.equals(profileName))
		{
			// For example, profile "Office" with account info "100@pbx" yields two lines, while an
			// empty account info yields only "Office".
			result.add(accountScreenInfo);
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Base hook that ignores nothing; a subclass returns the paths whose values must survive a
	 * reset.
	 */
	protected Set<SettingPaths.ProfileSettingPath> getSetOfIgnoredSettingPathsWhenResettingSettings()
	{
		return new HashSet<SettingPaths.ProfileSettingPath>();
	}

	/***
	 * returns a set of strings containing the path identifier strings that are skipped when resetting settings
	 * @return set of setting paths
	 */
	public Set<String> getSetOfIgnoredSettingPathStringsWhenResettingSettings()
	{

		// Converted to path strings because the reset code matches against each setting's basic
		// path string.
		Set<SettingPaths.ProfileSettingPath> settingPathsToIgnoreWhenResettingSettings = getSetOfIgnoredSettingPathsWhenResettingSettings();
		Set<String> settingPathStringsToIgnoreWhenResettingSettings = new HashSet<String>();

		for (SettingPaths.ProfileSettingPath profileSettingPath : settingPathsToIgnoreWhenResettingSettings)
		{
			settingPathStringsToIgnoreWhenResettingSettings.add(profileSettingPath.getPath());
		}

		return settingPathStringsToIgnoreWhenResettingSettings;
	}
}
