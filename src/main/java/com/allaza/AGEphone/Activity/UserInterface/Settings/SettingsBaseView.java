/*
 * Implements the settings screen's root view: the profile selector, the reconnect button, the
 * speaker-route button and the speaker and microphone volume sliders. After inflation,
 * onFinishInflate checks the layout and removes the profile-management parts that the profile
 * flags and profile count rule out, then wires the click handlers. initialize must run after that,
 * because it builds the VolumeLevel mappers and toasts that loadFromStorage, the sliders and the
 * speaker button use. Attaching to the window registers profile, conversation and service-event
 * listeners, and detaching removes them. Slider values are snapped by VolumeLevel and written back
 * when touch ends, when the view closes or before a reconnect.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner;
import com.allaza.AGEphone.Activity.UserInterface.Various.ResetSettingsDialog;
import com.allaza.AGEphone.Activity.UserInterface.Various.SpeakerStatusToast;
import com.allaza.AGEphone.Activity.UserInterface.Various.VolumeToast;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.BaseViewInterface;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The implemented interfaces let this view react to slider moves, conversation creation, deletion
 * and filtering, current-profile and profile-list changes, and service events that end a library
 * restart.
 */
public class SettingsBaseView extends LinearLayout
        implements BaseViewInterface, SeekBar.OnSeekBarChangeListener, ConversationManager.ConversationStateListener,
        SettingsProfileRepository.CurrentSettingsProfileChangedListener,
        SettingsProfileRepository.GeneralSettingsProfileChangeListener,
        ConversationManager.ConversationFilterChangedCallback, ActivityBroadcastReceiver.ServiceEventCallback {

    private static final String LOG_TAG = "SettingsBaseView";

    /**
     * Shared level count for both channels; it also serves as the slider's base position and half
     * of its maximum.
     */
    private static final int VOLUME_LEVEL_SIZE      = 50;

    /**
     * Handed to the speaker's VolumeLevel together with the shared base, maximum and level size,
     * so the two channels differ only in this value and MICROPHONE_BOOST.
     */
    private static final float SPEAKER_BOOST = 18.0f;
    private static final float MICROPHONE_BOOST = 58.0f;

    /**
     * With VOLUME_LEVEL_SIZE = 50, the base is progress 50 and the maximum is progress 100.
     */
    private static final int VOLUME_PROGRESS_BASE = VOLUME_LEVEL_SIZE;
    private static final int VOLUME_PROGRESS_MAX  = VOLUME_LEVEL_SIZE * 2;

    /**
     * Child positions inside switchProfileOrSwitchSpeakerSelector; onFinishInflate throws if the
     * layout does not match these positions.
     */
    private static final int CHILD_ID_SWITCH_PROFILE_LAYOUT = 0;
    private static final int CHILD_ID_SWITCH_SPEAKER_LAYOUT = 1;

    private Button buttonSwitchSpeaker;

    private ViewAnimator switchProfileOrSwitchSpeakerSelector;
    private ViewGroup profileManagementLayoutGroup;

    /**
     * After onFinishInflate at most one of these two is non-null, and both are null when the whole
     * profile-management group was removed from the layout.
     */
    private MappedCustomSpinner<ProfileUniqueIdentifier, String> profileSelectionSpinnerOrNull = null;
    private Button profileManagementButtonOrNull = null;
    private View reconnectAccountButton;

    /**
     * Set only by setLockedStateForButtonsThatCauseLibraryRestart; it keeps the reconnect button
     * disabled and decides whether onServiceEvent looks for a restart result.
     */
    private boolean areButtonsThatReconnectAccountLocked = false;

    private VolumeToast micVolumeToast = null;
    private VolumeToast speakerVolumeToast = null;

    private SpeakerStatusToast speakerStatusToast = null;

    private VolumeLevel speakerVolumeLevel = null;
    private VolumeLevel micVolumeLevel = null;
    private SettingsBaseViewDynamicButtons widgetDynamicButtons;
    private SeekBar volumeSpeaker;
    private SeekBar volumeMicrophone;

    /**
     * Filled once in the constructor; if that lookup throws, it keeps this empty map and every
     * later get returns null.
     */
    private Map<SettingPaths.GlobalSettingPath, IndexedPath> indexedPathIdCache = new HashMap<>();

    /**
     * Slider positions last loaded or queued for writing; saveVolumesToStorage compares against
     * them to skip writes when neither slider moved.
     */
    private int lastStoredVolumeSpeakerProgressValue;
    private int lastStoredVolumeMicrophoneProgressValue;

    /**
     * Both constructors share onConstruction, so the indexed paths are resolved however the view
     * is created.
     */
    public SettingsBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        onConstruction();
    }

    public SettingsBaseView(Context context) {
        super(context);

        onConstruction();
    }

    /**
     * Called on construction.
     */
    private void onConstruction() {
        // Resolves the two volume setting paths once, so loadFromStorage and saveVolumesToStorage
        // can reuse the IndexedPath keys.
        try {
            indexedPathIdCache = SettingsPath.getIndexedPaths(
                    ApplicationBase.getSettingsAccessor(),
                    SettingPaths.GlobalSettingPath.VOLUME_MICROPHONE,
                    SettingPaths.GlobalSettingPath.VOLUME_SPEAKER
            );
        } catch (Exceptions.SettingBaseException e) {
            // Failure is reported as critical, and the cache is left empty.
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }
    }

    /**
     * Finds the required subviews, removes the unused profile-management variant, and attaches
     * click and seek-bar listeners; it throws RuntimeException when the layout does not have the
     * expected nesting.
     */
    public void onFinishInflate() {
        super.onFinishInflate();

        // findSubViewWithAssertion is used for views this class cannot work without.
        profileManagementLayoutGroup = (ViewGroup) UserInterface.findSubViewWithAssertion(this, R.id.ProfileManagementGroup);
        switchProfileOrSwitchSpeakerSelector =
                (ViewAnimator)UserInterface.findSubViewWithAssertion(this, R.id.SwitchProfileOrSwitchSpeakerSelector);

        // Verify that 'switchProfileOrSwitchSpeakerSelector' has the expected children
        if((switchProfileOrSwitchSpeakerSelector.getChildAt(CHILD_ID_SWITCH_PROFILE_LAYOUT) != profileManagementLayoutGroup)
                || (switchProfileOrSwitchSpeakerSelector.getChildAt(CHILD_ID_SWITCH_SPEAKER_LAYOUT)
                .findViewById(R.id.SettingsBaseViewSwitchSpeaker) == null)) {
            throw new RuntimeException("Invalid setup of setting base view");
        }

        // If profile management is not overridden (in AGEphoneProfile), then delete the part of the view we don't need
        // Note: this is for two purposes:
        // 1) For the case profile management is not overridden and only one profile is available,
        //    the entire profile management should be hidden (for aesthetic reasons)
        // 2) For the case profile management is not overridden and multiple profiles are available,
        //    then the button profile selection should be replaced by a spinner (to allow the user to select the active profile)
        if(!AGEphoneProfile.enableSettingProfileManagement()
                && (AGEphoneProfile.hideSettingProfileSpinner() || (SettingsProfileRepository.getProfileCount() <= 1))) {
            // Profile management is disabled and either the spinner is hidden or there are zero or
            // one profiles, so the whole management group goes; both OrNull fields then stay null.
            ViewGroup profileManagementAllowedOrMultipleProfilesGroup = (ViewGroup)UserInterface.findSubViewWithAssertion(
                    profileManagementLayoutGroup,
                    R.id.ProfileManagementAllowedOrMultipleProfilesAvailableGroup);

            // Verify that the group is accessed in the intended scope
            if(profileManagementAllowedOrMultipleProfilesGroup.getParent() != profileManagementLayoutGroup) {
                throw new RuntimeException("Invalid setup of setting base view");
            }

            // The other variant, ProfileManagementNotAllowedAndOnlyOneProfileAvailable, stays in
            // place in this branch.
            profileManagementLayoutGroup.removeView(profileManagementAllowedOrMultipleProfilesGroup);
        }
        else {
            // Either management is enabled, or it is disabled while several profiles exist and the
            // spinner is not hidden; the variant for neither case is removed.
            ViewGroup profileManagementNotAllowedGroup = (ViewGroup)UserInterface.findSubViewWithAssertion(
                    profileManagementLayoutGroup,
                    R.id.ProfileManagementNotAllowedAndOnlyOneProfileAvailable);

            // Verify that the group is accessed in the intended scope
            if(profileManagementNotAllowedGroup.getParent() != profileManagementLayoutGroup) {
                throw new RuntimeException("Invalid setup of setting base view");
            }

            // remove profile management not allowed part from view
            profileManagementLayoutGroup.removeView(profileManagementNotAllowedGroup);

            // Both controls are looked up before one of them is removed, so the parent checks
            // below can confirm they belong to the kept group.
            Button profileManagementButton = (Button)UserInterface.findSubViewWithAssertion(profileManagementLayoutGroup, R.id.ProfileManagementButton);
            CustomSpinner profileSpinner = (CustomSpinner)UserInterface.findSubViewWithAssertion(profileManagementLayoutGroup, R.id.ProfileSelectionSpinner);

            // get profile management allowed part, so that we can alter some details
            ViewGroup profileManagementAllowedGroup = (ViewGroup)UserInterface.findSubViewWithAssertion(
                    profileManagementLayoutGroup,
                    R.id.ProfileManagementAllowedOrMultipleProfilesAvailableGroup);

            // Verify that 'profileManagementButton' and 'profileSpinner' are accessed in the intended profile management allowed group
            if(profileManagementButton.getParent() != profileManagementAllowedGroup) {
                throw new RuntimeException("Invalid setup of setting base view");
            }
            if(profileSpinner.getParent() != profileManagementAllowedGroup) {
                throw new RuntimeException("Invalid setup of setting base view");
            }

            // Exactly one of the button and the spinner stays in the layout, and the matching
            // field is set while the other is set to null.
            if(AGEphoneProfile.enableSettingProfileManagement()) {
                // Profile management allowed --> use button for profile management menu
                profileManagementButtonOrNull = profileManagementButton;
                profileManagementAllowedGroup.removeView(profileSpinner);
                profileSelectionSpinnerOrNull = null;
            }
            else {
                // Profile management not allowed, but multiple profiles are available --> use spinner for profile selection
                profileSelectionSpinnerOrNull = new MappedCustomSpinner<>();
                // The spinner wrapper is set up here, but it gets no items until initialize calls
                // refillProfileSpinner.
                profileSelectionSpinnerOrNull.initializeSpinner(profileSpinner);
                profileManagementAllowedGroup.removeView(profileManagementButton);
                profileManagementButtonOrNull = null;
            }
        }

        // The button exists only when profile management is enabled; the click opens the
        // profiles-management sub view.
        if(profileManagementButtonOrNull != null) {
            OnClickListener profileManagementClickListener = new OnClickListener() {
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Profile management button activated");
                    SettingsSubView.showSettingsSubView(R.layout.view_settings_profiles_management);
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            };

            profileManagementButtonOrNull.setOnClickListener(profileManagementClickListener);
        }

        // On click it saves the volumes, asks the current profile to reconnect, and locks the
        // restart buttons if the reconnect was started.
        OnClickListener reconnectAccountClickListener = new OnClickListener() {
            public void onClick(View v) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Reconnect account button activated");

                ManagedLog.v(LOG_TAG, "[VOLUME] onClick() saving the volume");
		        // Saving comes first, so the slider values in effect before the library restart
		        // are written.
		        saveVolume();

                try {
                    SettingsProfile currentProfile =  SettingsProfileRepository.getCurrentProfile();
                    // Passing false to the lock means a user-triggered reconnect leaves the
                    // dynamic buttons unlocked.
                    if(currentProfile.conductReconnect(true)) {
                        lockButtonsThatCauseLibraryRestart(false);
                    }
                } catch (ObjectNotAccessibleException e) {
                    // A missing current profile is reported as a bug, and the buttons stay
                    // unlocked.
                    ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                }

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        };

        // Must be assigned before updateVisibleProfileManagementData, which enables or disables
        // this button.
        reconnectAccountButton = UserInterface.findSubViewWithAssertion(this, R.id.ReconnectAccountButton);
        reconnectAccountButton.setOnClickListener(reconnectAccountClickListener);

        updateVisibleProfileManagementData();

        // Unlike the other lookups, these use plain findViewById, so a missing slider shows up
        // only later as a null dereference.
        volumeSpeaker = (SeekBar) findViewById(R.id.SettingsBaseViewVolumeSpeaker);
        volumeMicrophone = (SeekBar) findViewById(R.id.SettingsBaseViewVolumeMicrophone);
        buttonSwitchSpeaker = (Button) UserInterface.findSubViewWithAssertion(this, R.id.SettingsBaseViewSwitchSpeaker);
        // Toggles the audio route only while a call is active; in the idle state the click does
        // nothing apart from the monitoring entries.
        buttonSwitchSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Switch speaker button activated");
                if (GlobalClassAccess.getCallManager().getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
                    SipTypes.SpeakerRoute newRoute;
                    // The new route is the opposite of the current state: speakerphone on gives
                    // INTERNAL, and off gives EXTERNAL.
                    if (AGEphone.audioManager.isSpeakerphoneOn()) {
                        newRoute = SipTypes.SpeakerRoute.INTERNAL;
                    } else {
                        newRoute = SipTypes.SpeakerRoute.EXTERNAL;
                    }

                    GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundSetUserPreferredSpeakerRoute(newRoute);
                    // speakerStatusToast is created in initialize, so this relies on initialize
                    // having run before the first click.
                    speakerStatusToast.show(newRoute);
                }
				InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
			}
		});

        // Holds the dynamic setting buttons; it is locked and unlocked together with the restart
        // buttons and forwarded view open and close events.
        widgetDynamicButtons = (SettingsBaseViewDynamicButtons) UserInterface.findSubViewWithAssertion(this, R.id.DynamicButtons);

        // Both sliders report to this object; onProgressChanged tells them apart by comparing
        // against volumeSpeaker.
        volumeSpeaker.setOnSeekBarChangeListener(this);
        volumeMicrophone.setOnSeekBarChangeListener(this);
    }

    /**
     * Must be called after onFinishInflate; it creates the volume mappers and toasts, fills and
     * selects the profile spinner, and loads the stored volumes.
     */
    public void initialize(Context context) {
        CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());

        // Only HIGH_PERFORMANCE mode animates the switch between the profile layout and the
        // speaker button; other modes swap them without animation.
        if (currentGeneralSettings.getPerformanceMode() == SipTypes.PerformanceMode.HIGH_PERFORMANCE) {
            switchProfileOrSwitchSpeakerSelector.setInAnimation(context, android.R.anim.fade_in);
            switchProfileOrSwitchSpeakerSelector.setOutAnimation(context, android.R.anim.fade_out);
        } else {
            switchProfileOrSwitchSpeakerSelector.setInAnimation(null);
            switchProfileOrSwitchSpeakerSelector.setOutAnimation(null);
        }

        // Both channels share a base of 50, a maximum of 100 and a level size of 50, and differ
        // only in the value passed from SPEAKER_BOOST or MICROPHONE_BOOST.
        speakerVolumeLevel = new VolumeLevel(VOLUME_PROGRESS_BASE, VOLUME_PROGRESS_MAX, SPEAKER_BOOST,  VOLUME_LEVEL_SIZE);
        micVolumeLevel     = new VolumeLevel(VOLUME_PROGRESS_BASE, VOLUME_PROGRESS_MAX, MICROPHONE_BOOST,  VOLUME_LEVEL_SIZE);

        ManagedLog.d(LOG_TAG, "initialize() speakerVolumeLevel = %s", speakerVolumeLevel);
        ManagedLog.d(LOG_TAG, "initialize() micVolumeLevel = %s", micVolumeLevel);

        AGEphone activity = GlobalClassAccess.getMainActivity().getActivity();

        // Each toast gets the same VolumeLevel as its slider, so the toast and the slider use the
        // same progress mapping.
        micVolumeToast     = new VolumeToast.Mic(activity, micVolumeLevel);
        speakerVolumeToast = new VolumeToast.Speaker(activity, speakerVolumeLevel);
        speakerStatusToast = new SpeakerStatusToast(context);

        // The spinner must hold entries before loadFromStorage selects a position in it.
        refillProfileSpinner(context);

        // Applying the stored volumes calls setProgress, which reaches onProgressChanged with
        // fromUser false, so the value is snapped but no toast is shown.
        loadFromStorage();

        // The selection listener is attached only after the current profile is selected, and it
        // activates the profile at the chosen index.
        if(profileSelectionSpinnerOrNull != null) {
            profileSelectionSpinnerOrNull.setSelectedItemPosition(SettingsProfileRepository.getCurrentProfileIndex());
            profileSelectionSpinnerOrNull.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    // INVALID_POSITION is ignored; the buttons are locked only when
                    // activateProfile reports that it took effect.
                    if (pos != AdapterView.INVALID_POSITION) {
                        if(SettingsProfileRepository.activateProfile(pos, true)) {
                            lockButtonsThatCauseLibraryRestart(false);
                        }
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Refreshes the management button text and the reconnect button's enabled state from the
     * repository and the lock flag.
     */
    private void updateVisibleProfileManagementData() {
        // store profile name in button
        if(profileManagementButtonOrNull != null) {
            // Stays null when there are zero profiles or the current profile is not accessible;
            // both cases use the generic label.
            String currentProfileName = null;
            try {
                if (SettingsProfileRepository.getProfileCount() > 0) {
                    currentProfileName = SettingsProfileRepository.getCurrentProfile().getProfileNameByUser();
                }
            } catch (ObjectNotAccessibleException ex) {
                // fall back to the generic label below
            }

            if(currentProfileName == null) {
                // no profile or profile could not be accessed -> store hint how to modify profiles
                currentProfileName = StringFormatter.getString(R.string.profile_management);
            }
            profileManagementButtonOrNull.setText(currentProfileName);
        }

        // disable reconnect button when number of profiles is 0
        boolean newState = !areButtonsThatReconnectAccountLocked && (SettingsProfileRepository.getProfileCount() > 0);
        // For example, unlocked with 2 profiles gives enabled, locked with 2 gives disabled, and
        // unlocked with 0 gives disabled.
        reconnectAccountButton.setEnabled(newState);
    }

    /**
     * Rebuilds the spinner items from the repository in index order, so a spinner position equals
     * a repository profile index.
     */
    private void refillProfileSpinner(Context context) {
        if(profileSelectionSpinnerOrNull == null) {
            // no spinner available - do nothing
            return;
        }

        final int profileCount = SettingsProfileRepository.getProfileCount();

        // Two parallel arrays of equal length: the identifiers are the mapped objects, and the
        // user-given names are shown; zero profiles gives empty arrays.
        ProfileUniqueIdentifier[] uniqueProfileIdentifiers = new ProfileUniqueIdentifier[profileCount];
        String[] profileNames = new String[profileCount];

        for (int i = 0; i < profileCount; i++) {
            uniqueProfileIdentifiers[i] = SettingsProfileRepository.getProfile(i).getUniqueProfileIdentifier();
            profileNames[i] = SettingsProfileRepository.getProfile(i).getProfileNameByUser();
        }

        // Separate layouts are given for the closed spinner item and for the drop-down rows.
        profileSelectionSpinnerOrNull.initializeAdapter(context, R.layout.view_settings_base_spinner_item, android.R.layout.simple_spinner_dropdown_item,
                uniqueProfileIdentifiers, profileNames);
    }

    /**
     * Refreshes the profile data and registers every listener that onDetachedFromWindow removes
     * through clearListeners.
     */
    @Override
    public void onAttachedToWindow() {
        ManagedLog.d(LOG_TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

        updateVisibleProfileManagementData();

        SettingsProfileRepository.registerCurrentSettingsProfileChangedListener(this);
        SettingsProfileRepository.registerGeneralSettingsProfileChangeListener(this);

        // Shows the speaker button during any non-idle call state and the profile layout
        // otherwise, matching the state that may have changed while detached.
        if (GlobalClassAccess.getCallManager().getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            switchProfileOrSwitchSpeakerSelector.setDisplayedChild(CHILD_ID_SWITCH_SPEAKER_LAYOUT);
        } else {
            switchProfileOrSwitchSpeakerSelector.setDisplayedChild(CHILD_ID_SWITCH_PROFILE_LAYOUT);
        }

        GlobalClassAccess.getConversationManager().addConversationStateListener(this);

        GlobalClassAccess.getConversationManager().addGeneralConversationFilterChangedCallback(this);

        ActivityBroadcastReceiver.addIntentCallback(this);
    }

    /**
     * Removing the listeners keeps repository, conversation and broadcast callbacks from reaching
     * a detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        ManagedLog.d(LOG_TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();

        clearListeners();
    }

    /**
     * Undoes each of the five registrations made in onAttachedToWindow.
     */
    private void clearListeners() {
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);

        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);
        SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);
        ActivityBroadcastReceiver.removeIntentCallback(this);
    }

    /**
     * conductedBySystem decides whether the dynamic buttons are locked as well; the user paths in
     * this view pass false.
     */
    public void lockButtonsThatCauseLibraryRestart(boolean conductedBySystem) {
        ManagedLog.d(LOG_TAG, "[RECONNECT] lockButtonsThatCauseLibraryRestart()");
        setLockedStateForButtonsThatCauseLibraryRestart(true, conductedBySystem);
    }

    /**
     * Called from onServiceEvent when a restart request was refused because a restart is already
     * in progress.
     */
    public void unlockButtonsThatCauseLibraryRestart() {
        ManagedLog.d(LOG_TAG, "[RECONNECT] unlockButtonsThatCauseLibraryRestart()");
        setLockedStateForButtonsThatCauseLibraryRestart(false, false);
    }

    /**
     * Unlocking always unlocks the dynamic buttons, while locking them needs both flags true.
     */
    private void setLockedStateForButtonsThatCauseLibraryRestart(boolean isLocked, boolean lockDynamicButtons) {
        areButtonsThatReconnectAccountLocked = isLocked;
        boolean enabledState = !isLocked;
        // Enables or disables the profile-management group as a whole.
        profileManagementLayoutGroup.setEnabled(enabledState);

        // disable reconnect button when number of profiles is 0
        reconnectAccountButton.setEnabled(enabledState && (SettingsProfileRepository.getProfileCount() > 0));

        if(isLocked && lockDynamicButtons) {
            widgetDynamicButtons.setLockedState(true);
        }
        else {
            widgetDynamicButtons.setLockedState(false);
        }
    }

    /**
     * Reloads the stored volumes and the profile selection each time the view is shown, then
     * refreshes the dynamic buttons.
     */
    @Override
    public void onViewOpen() {
        loadFromStorage();
        rearrangeSettingButtons();
        widgetDynamicButtons.onViewOpen();
    }

    /**
     * Saves the volumes on close; saveVolume writes nothing if neither slider moved since the last
     * load or save.
     */
    @Override
    public void onViewClose() {
        widgetDynamicButtons.onViewClose();
        ManagedLog.v(LOG_TAG, "[VOLUME] onViewClose() saving the volume");
        saveVolume();
    }

    /**
     * The About item is always added, while the reset item is added only when a current profile
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem aboutButton = menu.add(R.string.about);
        aboutButton.setIcon(android.R.drawable.ic_menu_info_details);
        aboutButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "About item activated");
                SettingsBaseView.showVersionInfo();
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                return true;
            }
        });

        // An INVALID_PROFILE_UNIQUE_ID means no profile exists, so there is nothing to reset.
        if(SettingsProfileRepository.getCurrentProfileUniqueId() != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            // a profile is available

            // Reset Settings
            boolean newResetEnabledState = ResetSettingsDialog.doesCurrentProfileHaveNonDefaultValuesAccessibleByTheUser();
            MenuItem resetSettingsItem = menu.add(StringFormatter.getString(R.string.reset_all_settings));
            resetSettingsItem.setIcon(android.R.drawable.ic_menu_delete);
            // The item is shown but disabled when the current profile has no non-default values
            // the user can change.
            resetSettingsItem.setEnabled(newResetEnabledState);

            resetSettingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Resetting all settings...");
                    ResetSettingsDialog.show();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * Returns false because the menu items handle their own clicks through their listeners.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * @see ConversationManager.ConversationStateListener#handleConversationStateUpdate(int, ConversationData, ConversationManager.ConversationStateChangeType)
     */
    @Override
    public void handleConversationStateUpdate(int conversationId, ConversationData conversationData, ConversationManager.ConversationStateChangeType changeType) {
        // Swaps between the speaker button and the profile layout as conversations appear and
        // disappear.
        switch (changeType) {
        case CREATED:
            // Only the first conversation, when the unfiltered count becomes 1, switches the view;
            // later ones leave the speaker button as it is.
            if(GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 1) {
                switchProfileOrSwitchSpeakerSelector.setDisplayedChild(CHILD_ID_SWITCH_SPEAKER_LAYOUT);
            }

            break;
        case DELETED:
            // Deleting a conversation goes back to the profile layout only once the overall call
            // state is idle, so the speaker button stays while other calls remain.
            if (GlobalClassAccess.getCallManager().getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
                switchProfileOrSwitchSpeakerSelector.setDisplayedChild(CHILD_ID_SWITCH_PROFILE_LAYOUT);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void registerSubViews(SocketViewInterface subViewHolder) {
        // nothing to do here
    }

    /**
     * @see ConversationManager.ConversationFilterChangedCallback#onConversationGotFiltered(ConversationData, ConversationManager.FilterType)
     */
    @Override
    public void onConversationGotFiltered(ConversationData filteredConversationData, ConversationManager.FilterType newFilterType) {
        // A filtered conversation can leave the call state idle, so the same idle check as for
        // deletion is applied here.
        ManagedLog.i(LOG_TAG, "conversation got filtered(%s, %s), checking switch speaker button visibility",
                filteredConversationData.getConversationName().getCurrentValue(), String.valueOf(newFilterType));

        if (GlobalClassAccess.getCallManager().getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            switchProfileOrSwitchSpeakerSelector.setDisplayedChild(CHILD_ID_SWITCH_PROFILE_LAYOUT);
        }
    }

    /**
     * Reloads the selected profile and the volume levels from the settings storage.
     */
    private void loadFromStorage() {

        // Selects the current profile in the spinner without going through the selection listener,
        // then sets both sliders from the stored volumes.
        if(profileSelectionSpinnerOrNull != null) {
            final int selectedPosition = SettingsProfileRepository.getCurrentProfileIndex();

            // An INVALID_POSITION index leaves the spinner selection unchanged.
            if (selectedPosition != AdapterView.INVALID_POSITION) {
                profileSelectionSpinnerOrNull.getSpinner().setSelectionSilent(selectedPosition);
            }
        }

        // A volume of 1 is used for both channels when the settings read throws.
        float speakerVolume = 1;
        float microphoneVolume = 1;

        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            GlobalSettings.GlobalSettingsQueryForValueCollection queryForValueCollection = new GlobalSettings.GlobalSettingsQueryForValueCollection();

            // Both values are read in one batch, keyed by the IndexedPath objects cached in
            // onConstruction.
            queryForValueCollection.addGlobalSettingQueryForValue(indexedPathIdCache.get(SettingPaths.GlobalSettingPath.VOLUME_MICROPHONE));
            queryForValueCollection.addGlobalSettingQueryForValue(indexedPathIdCache.get(SettingPaths.GlobalSettingPath.VOLUME_SPEAKER));

            GlobalSettings.GlobalSettingsResultCollection resultCollection = settingsAccessor.readGlobalSettingRegularValues(queryForValueCollection);

            microphoneVolume = resultCollection.getFloatValue(indexedPathIdCache.get(SettingPaths.GlobalSettingPath.VOLUME_MICROPHONE));
            speakerVolume    = resultCollection.getFloatValue(indexedPathIdCache.get(SettingPaths.GlobalSettingPath.VOLUME_SPEAKER));

        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        // The recorded progress equals what the slider is set to, so saving right after loading
        // finds no change.
        lastStoredVolumeMicrophoneProgressValue = micVolumeLevel.volumeToProgress(microphoneVolume);
        volumeMicrophone.setProgress(micVolumeLevel.volumeToProgress(microphoneVolume));
        lastStoredVolumeSpeakerProgressValue   = speakerVolumeLevel.volumeToProgress(speakerVolume);
        volumeSpeaker.setProgress(speakerVolumeLevel.volumeToProgress(speakerVolume));
    }

    /**
     * Stores the current volume levels.
     */
    private void saveVolume() {
        ManagedLog.v(LOG_TAG, "[VOLUME] saveVolume()");

        saveVolumesToStorage();
    }

    private void saveVolumesToStorage() {
        // The current positions are compared with the last loaded or saved positions to decide
        // whether a write is needed.
        final int newSpeakerProgressValue = volumeSpeaker.getProgress();
        final int newMicrophoneProgressValue = volumeMicrophone.getProgress();

        // For example, speaker 60 versus 60 and microphone 50 versus 50 gives no write, while a
        // change in either slider writes both values.
        if ((lastStoredVolumeSpeakerProgressValue == newSpeakerProgressValue)
                && (lastStoredVolumeMicrophoneProgressValue == newMicrophoneProgressValue)) {
            ManagedLog.v(LOG_TAG,"[VOLUME] no change");
            return;
        }
        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            GlobalSettings.GlobalSettingsUpdateCollection updateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();

            // Progress is converted back to a volume by the same VolumeLevel that converted it on
            // loading.
            updateCollection.addGlobalSettingUpdate(indexedPathIdCache.get(SettingPaths.GlobalSettingPath.VOLUME_MICROPHONE),
                    micVolumeLevel.progressToVolume(volumeMicrophone.getProgress()));

            updateCollection.addGlobalSettingUpdate(indexedPathIdCache.get(SettingPaths.GlobalSettingPath.VOLUME_SPEAKER),
                    speakerVolumeLevel.progressToVolume(volumeSpeaker.getProgress()));

            // The write is asynchronous, so the last-stored values below are updated once the
            // write is queued, not when it completes.
            settingsAccessor.writeSettingRegularValuesAsynchronous(updateCollection);

            lastStoredVolumeSpeakerProgressValue   = newSpeakerProgressValue;
            lastStoredVolumeMicrophoneProgressValue = newMicrophoneProgressValue;

        } catch (Exceptions.SettingBaseException e) {
            // On failure the last-stored values stay unchanged, so the next save tries the write
            // again.
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // ignore start of tracking
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Any slider other than volumeSpeaker is treated as the microphone, and the other
        // channel's toast is passed along to be cancelled.
        if(seekBar == volumeSpeaker) {
            onVolumeProgressChanged(seekBar, progress, fromUser, speakerVolumeLevel, speakerVolumeToast, micVolumeToast);
        }
        else {
            onVolumeProgressChanged(seekBar, progress, fromUser, micVolumeLevel, micVolumeToast, speakerVolumeToast);
        }
    }

    /**
     * Snaps the raw progress with adjustProgress, writes the snapped value back to the slider, and
     * for user moves shows a toast for this channel.
     */
    private void onVolumeProgressChanged(SeekBar seekBar, int progress, boolean fromUser, VolumeLevel volumeLevel, VolumeToast showVolumeToast, VolumeToast cancelVolumeToast) {

        int newProgress = volumeLevel.adjustProgress(progress);

        // The listener is removed during setProgress so that the write-back does not call
        // onProgressChanged again.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(newProgress);
        seekBar.setOnSeekBarChangeListener(this);
        // Cancelling the other channel's toast first means only one volume toast is visible at a
        // time.
        if (fromUser) {
            cancelVolumeToast.cancel();
            showVolumeToast.showVolume(newProgress);
        }
    }

    /**
     * The volumes are written when the finger lifts, not on every progress step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        saveVolume();
    }

    public static void showVersionInfo() {

        // Show the version info as dialog
        String about = StringFormatter.getString(
                R.string.version_info_format,
                ApplicationBase.getAppVersionName(),
                Build.VERSION.RELEASE,
                Build.DEVICE,
                Build.MODEL,
                Build.PRODUCT) +
                StringFormatter.getString(R.string.copyright);

        // The dialog has a single OK button and no click handler.
        DialogManager.showMessageBox(StringFormatter.getString(R.string.about),
                about,
                StringFormatter.getString(R.string.ok), null);

    }

    /**
     * Rebuilds the dynamic buttons; onViewOpen calls it after reloading the stored values.
     */
    public void rearrangeSettingButtons() {
        widgetDynamicButtons.refillButtons();
    }

    /**
     * Moves the spinner to the new profile by its identifier rather than its index; a null new
     * profile leaves the spinner unchanged.
     */
    @Override
    public void onCurrentSettingsProfileChanged(SettingsProfile previousProfileOrNull, SettingsProfile currentProfileOrNull) {
        if(profileSelectionSpinnerOrNull != null) {
            if(currentProfileOrNull != null) {
                profileSelectionSpinnerOrNull.setSelectedItemPositionByMappedObject(currentProfileOrNull.getUniqueProfileIdentifier());
            }
        }

        updateVisibleProfileManagementData();
    }

    @Override
    public void onSettingsProfileChanged(SettingsProfile changedProfile, Set<SettingsProfileRepository.SettingsProfileChangeType> changeTypes) {
        // nothing to do here
    }

    /**
     * Profiles may have been added, removed or renamed, so the button label is refreshed and the
     * spinner is rebuilt and reselected by the current index.
     */
    @Override
    public void onSettingsProfileChangesFinished(Set<SettingsProfileRepository.SettingsProfileChangeType> listOfTransferredUpdates) {
        updateVisibleProfileManagementData();

        if(profileSelectionSpinnerOrNull != null) {
            // regenerate profile spinner, as entries might have been added, removed or renamed
            if(SettingsProfileRepository.getProfileCount() >= 1) {
                refillProfileSpinner(super.getContext());

                profileSelectionSpinnerOrNull.setSelectedItemPosition(SettingsProfileRepository.getCurrentProfileIndex());
            }
        }
    }

    public boolean areButtonsThatReconnectAccountLocked() {
        return areButtonsThatReconnectAccountLocked;
    }

    /**
     * Only a restart-result event with the already-restarting status unlocks the buttons; other
     * events are ignored.
     */
    @Override
    public void onServiceEvent(ServiceEventIntent serviceEventIntent) {

        // if state of account reconnect button is locked and we get this intent then unlock it.
        if(areButtonsThatReconnectAccountLocked()) {

            if (serviceEventIntent.getEventType() == MessagingTypes.EventType.EVENT_CMD_ON_RESTART_RESULT) {
                // A missing statusCode extra reads as 0.
                final int statusCode = serviceEventIntent.getIntExtra("statusCode", 0);

                if (statusCode == SipManagerRestartCommandQueue.COMMAND_RESULT_STATUS_CODE_NOT_ACCEPTED_ALREADY_RESTARTING) {
                    unlockButtonsThatCauseLibraryRestart();
                }
            }
        }
    }
}
