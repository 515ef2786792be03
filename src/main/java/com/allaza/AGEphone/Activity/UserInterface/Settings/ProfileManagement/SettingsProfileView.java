/*
 * A list row for one settings profile: it shows the profile's user-given name, its template name
 * and icon, and it colors itself by whether it is the current profile and by the account's ready
 * state. Tapping the row activates the profile, and the options button opens a dialog with a
 * rebuilt list of actions. onFinishInflate looks up the child views, and initialize must then bind
 * a profile before the row is attached, because onAttachedToWindow registers listeners keyed by
 * that profile's identifier. Repository and account-manager callbacks refresh the row and any open
 * menu. The inner builder adds the menu buttons and wraps each click so the dialog closes before
 * the action runs.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.AccountManager;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.MultiLine.LineView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FunctionalityLocker;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.agephonelibrary.R;

import java.util.Set;

/**
 * Listens for changes to its own profile, for switches of the current profile and for account
 * ready-state changes. It is registered for these only while attached to a window.
 */
public class SettingsProfileView extends CustomLinearLayout implements View.OnClickListener,
        SettingsProfileRepository.SpecificSettingsProfileChangeListener,
        SettingsProfileRepository.CurrentSettingsProfileChangedListener, AccountManager.ReadyStateChangedListener {

    /**
     * Opens the context menu. Its image also changes with the row's active and ready state, and it
     * is passed to the shared line touch handler.
     */
    protected ImageView contextMenuButton;

    protected ImageView settingsProfilePicture;
    protected TextView settingsProfileNameByUser;
    protected TextView settingsTemplateName;

    private static final String LOG_TAG = "SettingsProfileView";

    /**
     * Holds the dialog once it is about to be shown, and is cleared again by its dismiss listener.
     * While it is non-null, showContextMenuDialog refreshes this dialog rather than creating a
     * second one.
     */
    protected Dialog contextMenuDialog;

    /**
     * Set by initialize. Nearly every method dereferences it, so only onFinishInflate may run
     * before a profile is bound.
     */
    protected SettingsProfile settingsProfile;

    public SettingsProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsProfileView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The child views exist only after inflation, which is why the lookups are done here and
        // not in the constructors.
        this.contextMenuButton = (ImageView) UserInterface.findSubViewWithAssertion(this, R.id.ContextMenuButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so rows keep the same
        // layout whether management is enabled or not.
        if (!AGEphoneProfile.enableSettingProfileManagement()) {
            // hide context menu button
            this.contextMenuButton.setVisibility(View.INVISIBLE);
        }

        this.settingsProfileNameByUser = (TextView) UserInterface.findSubViewWithAssertion(this,
                R.id.ProfileNameByUser);
        this.settingsTemplateName = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.TemplateName);
        this.settingsProfilePicture = (ImageView) UserInterface.findSubViewWithAssertion(this, R.id.TemplateIcon);

        // handle onClick event on setting profile view -> make profile active
        this.setOnClickListener(this);
    }

    /**
     * Binds the row to a profile and draws it. The options button listener is set here because the
     * menu it opens is built from the profile; the row's own click listener was already set in
     * onFinishInflate.
     */
    public void initialize(SettingsProfile settingsProfile, boolean displayTemplateName) {
        this.settingsProfile = settingsProfile;

        this.contextMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                        "Settings profile context menu activated");

                showContextMenuDialog();

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // Data goes first so the template line and gravity are settled, then the background and
        // options icon are chosen from the current profile and the account's present ready state.
        this.updateVisibleProfileData();
        this.updateAppearance();
    }

    /**
     * Shows the user's name and shows the template name only when the user's name does not already
     * begin with it. For example, template "Office" with name "Office 2" hides the template line,
     * while name "Home" shows "Office" beneath it. An empty template name matches every name, so
     * its line is hidden.
     */
    protected void updateVisibleProfileData() {
        this.settingsProfileNameByUser.setText(settingsProfile.getProfileNameByUser());

        // The previous visibility is captured so the name's gravity is changed only on a real
        // transition, not on every refresh.
        boolean wasTemplateNameVisible = this.settingsTemplateName.getVisibility() == View.VISIBLE;

        if (settingsProfile.getProfileNameByUser().startsWith(settingsProfile.getTemplateName())) {
            this.settingsTemplateName.setVisibility(View.GONE);
            this.settingsTemplateName.setText("");
        } else {
            this.settingsTemplateName.setText(settingsProfile.getTemplateName());
            this.settingsTemplateName.setVisibility(VISIBLE);
        }

        boolean isTemplateNameVisible = this.settingsTemplateName.getVisibility() == View.VISIBLE;
        if (wasTemplateNameVisible != isTemplateNameVisible) {
            this.handleTemplateNameTextViewVisibilityChanged(isTemplateNameVisible);
        }

        // The old drawable is cleaned up before a new image replaces it.
        Helper.cleanupImageViewDrawable(this.settingsProfilePicture);

        int iconResourceId = settingsProfile.getTemplateIconResourceId();
        // A resource id of 0 is treated as "no icon" and clears the image instead of loading a
        // resource.
        if (iconResourceId != 0) {
            this.settingsProfilePicture.setImageResource(iconResourceId);
        } else {
            this.settingsProfilePicture.setImageDrawable(null);
        }
    }

    /**
     * Cancels an open menu. Cancelling dismisses the dialog, and its dismiss listener then clears
     * contextMenuDialog.
     */
    public void dispose() {
        if (this.contextMenuDialog != null && this.contextMenuDialog.isShowing()) {
            this.contextMenuDialog.cancel();
        }
    }

    /**
     * A new dialog is created only when none exists; a second call while one exists just rebuilds
     * its buttons.
     */
    public void showContextMenuDialog() {
        if (this.contextMenuDialog != null) {
            // refresh the content of the existing dialog
            this.prepareDialogLayout(this.contextMenuDialog);
            return;
        }

        Context context = super.getContext();
        ScrollView scrollView = new ScrollView(context);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // prepareDialogLayout finds this container through the dialog by this id, so the two must
        // match.
        contentLayout.setId(R.id.setting_profile_context_menu_content_layout);

        scrollView.addView(contentLayout);

        DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
        messageBoxData.iconResourceId = this.settingsProfile.getTemplateIconResourceId();
        // The header icon is 10% of the display height, e.g. a 1920 px tall display gives 192 px.
        messageBoxData.iconHeight = (int) (UserInterface.getDisplayHeight() * 0.1f);
        messageBoxData.title = this.settingsProfile.getProfileNameByUser();
        messageBoxData.themeResourceId = DialogManager.THEME_HOLO_DARK;
        messageBoxData.layout = scrollView;
        messageBoxData.neutralButtonTextResourceId = R.string.cancel;
        // Clearing the field here lets the next showContextMenuDialog build a fresh dialog instead
        // of refreshing a dismissed one.
        messageBoxData.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                        "Settings profile context menu closed");

                if (SettingsProfileView.this.contextMenuDialog != null) {
                    SettingsProfileView.this.contextMenuDialog = null;
                }

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        };
        // The field is stored before the buttons are added, so a button's wrapper can cancel this
        // dialog through closeContextMenuDialogIfShowing.
        messageBoxData.messageBoxAboutToGetShownCallback = new DialogManager.MessageBoxAboutToGetShownCallback() {
            @Override
            public void onMessageBoxAboutToGetShown(AlertDialog alertDialog) {
                SettingsProfileView.this.contextMenuDialog = alertDialog;

                SettingsProfileView.this.prepareDialogLayout(alertDialog);
            }
        };

        // show the dialog
        DialogManager.showMessageBox(messageBoxData);
    }

    /**
     * Empties the content layout and refills it, so repeated calls never duplicate entries. The
     * order is: rename, copy, delete, the profile's own options, reconnect (current profile only)
     * and the shift row, each present only when the profile allows it.
     */
    protected void prepareDialogLayout(Dialog dialog) {
        LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.setting_profile_context_menu_content_layout);

        contentLayout.removeAllViews();

        SettingsProfileView.ProfileManagementProfileContextMenuBuilder contextMenuBuilder = this.new ProfileManagementProfileContextMenuBuilder(
                contentLayout);

        if (this.settingsProfile.allowUserToRenameProfile()) {
            contextMenuBuilder.addContextMenuButton(R.string.settings_profile_dialog_rename, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Settings profile context menu rename option activated");

                    // On a valid name the name dialog hides. A ValidityCheckFailedException keeps
                    // it open and shows the user-facing reason, so the user can correct the input.
                    ProfileNameDialog.ProfileNameDialogCallback dialogCallback = new ProfileNameDialog.ProfileNameDialogCallback() {
                        @Override
                        public void onUserChoseAProfileName(ProfileNameDialog dialog, String name) {
                            try {
                                SettingsProfileRepository.updateProfileDefinition(settingsProfile, name);
                                dialog.hide();
                            } catch (ValidityCheckFailedException e) {
                                dialog.showInputError(e.getUserErrorDescription());
                            }
                        };
                    };
                    ProfileNameDialog profileNameDialog = new ProfileNameDialog(dialogCallback);

                    // Opens the name dialog for this profile, passing false here where the copy
                    // action passes true.
                    profileNameDialog.show(settingsProfile, false);

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }

        if (this.settingsProfile.allowUserToCopyProfile()) {
            contextMenuBuilder.addContextMenuButton(R.string.settings_profile_dialog_copy, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Settings profile context menu copy option activated");

                    ProfileNameDialog.ProfileNameDialogCallback dialogCallback = new ProfileNameDialog.ProfileNameDialogCallback() {
                        @Override
                        public void onUserChoseAProfileName(ProfileNameDialog dialog, String name) {
                            try {
                                // Creates a new profile from this one under the chosen name. An
                                // ObjectNotAccessibleException is reported as a bug and leaves the
                                // name dialog open.
                                SettingsProfileRepository.cloneProfileDefinition(settingsProfile, name);
                                dialog.hide();
                            } catch (ValidityCheckFailedException e) {
                                dialog.showInputError(e.getUserErrorDescription());
                            } catch (ObjectNotAccessibleException e) {
                                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                            }
                        };
                    };
                    ProfileNameDialog profileNameDialog = new ProfileNameDialog(dialogCallback);

                    profileNameDialog.show(settingsProfile, true);

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }

        if (this.settingsProfile.allowUserToDeleteProfile()) {
            contextMenuBuilder.addContextMenuButton(R.string.settings_profile_dialog_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Settings profile context menu delete option activated");

                    // Deletion happens only from the confirmation's OK button. The cancel button
                    // has a null listener, so it only closes the confirmation.
                    DialogManager.showMessageBox(StringFormatter.getString(R.string.confirmation_dialog_heading),
                            StringFormatter.getString(R.string.confirm_settings_profile_deletion),
                            StringFormatter.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SettingsProfileRepository.deleteSettingsProfile(settingsProfile);
                                }
                            }, StringFormatter.getString(R.string.cancel), null);

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }

        // Lets the profile add its own entries through the same builder, so they get the same
        // close-then-act wrapping.
        this.settingsProfile.addOptionsToProfileManagementContextMenu(contextMenuBuilder);

        try {
            // Reconnect is offered only for the current profile, compared by reference.
            if (SettingsProfileRepository.getCurrentProfile() == this.settingsProfile) {
                SettingsBaseView settingsBaseView = UserInterface.getSettingsView().getSettingsBaseView();
                // A missing base view is reported, but the code still falls through and adds an
                // enabled reconnect button.
                if (settingsBaseView == null) {
                    ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NO_SETTINGS_VIEW,
                            ErrorManager.ErrorEventType.BUG, LOG_TAG, "No settings base view");
                }
                // While reconnect buttons are locked, a disabled button is shown so the option
                // stays visible but cannot be used.
                if (settingsBaseView != null && settingsBaseView.areButtonsThatReconnectAccountLocked()) {
                    contextMenuBuilder.addContextMenuDisabledButton(R.string.reconnect);
                } else {
                    contextMenuBuilder.addContextMenuButton(R.string.reconnect, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                                    "Settings profile context menu reconnect option activated");

                            try {
                                SettingsProfile currentProfile = SettingsProfileRepository.getCurrentProfile();
                                // The current profile is checked again at click time, because it
                                // may have changed after the menu was built. In that case only a
                                // warning is logged.
                                if (settingsProfile == currentProfile) {
                                    currentProfile.conductReconnect(true);
                                } else {
                                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG,
                                            "Current profile changed");
                                }
                            } catch (ObjectNotAccessibleException exc) {
                                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, exc);
                            }

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    });
                }
            }
        } catch (ObjectNotAccessibleException e) {
            // If the current profile cannot be read, the reconnect entry is left out, but the
            // shift row below is still built.
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        if (this.settingsProfile.allowUserToReorderProfile()) {
            // Top and up are disabled at index 0; down and bottom are disabled at the last index.
            // For example, with 3 profiles, index 2 enables only top and up, while a lone profile
            // disables all four.
            boolean topOfListReached = this.settingsProfile.getListIndex() <= 0;
            boolean bottomOfListReached = this.settingsProfile.getListIndex() >= SettingsProfileRepository
                    .getProfileCount() - 1;

            contextMenuBuilder.addContextMenuProfileShiftButtons(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Settings profile context menu move to top option activated");

                    try {
                        // The four targets are 0, index−1, index+1 and count−1. The index and
                        // count are read when the button is clicked, not when the menu was built.
                        SettingsProfileRepository.shiftListPositionOfProfileDefinition(settingsProfile, 0);
                    } catch (Exceptions.SettingConsistencyException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Settings profile context menu move up option activated");

                    try {
                        SettingsProfileRepository.shiftListPositionOfProfileDefinition(settingsProfile,
                                settingsProfile.getListIndex() - 1);
                    } catch (Exceptions.SettingConsistencyException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Settings profile context menu move down option activated");

                    try {
                        SettingsProfileRepository.shiftListPositionOfProfileDefinition(settingsProfile,
                                settingsProfile.getListIndex() + 1);
                    } catch (Exceptions.SettingConsistencyException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Settings profile context menu move to bottom option activated");

                    try {
                        SettingsProfileRepository.shiftListPositionOfProfileDefinition(settingsProfile,
                                SettingsProfileRepository.getProfileCount() - 1);
                    } catch (Exceptions.SettingConsistencyException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            }, !topOfListReached, !bottomOfListReached);
        }
    }

    /**
     * Cancels even a hidden dialog. The field itself is cleared by the dismiss listener, not here.
     */
    private void closeContextMenuDialogIfShowing() {
        if (this.contextMenuDialog != null) {
            this.contextMenuDialog.cancel();
        }
    }

    /**
     * Rebuilds the buttons only while the menu is visible, so their enablement stays in step with
     * profile changes.
     */
    private void updateContextMenuDialogIfShowing() {
        if (this.contextMenuDialog == null) {
            return;
        }

        if (this.contextMenuDialog.isShowing() == false) {
            return;
        }

        this.prepareDialogLayout(this.contextMenuDialog);
    }

    /**
     * Makes this row's profile the current one. Only if activation reports success is the
     * "ReconnectAccount" locker activated, and the step is skipped when no such locker is
     * registered.
     */
    @Override
    public void onClick(View clickedView) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                "Click on setting profile line view (profile: %s)", this.settingsProfile.getProfileNameByUser());

        boolean profileWasActivated = SettingsProfileRepository.activateProfile(this.settingsProfile
                .getUniqueProfileIdentifier(), true);

        if (profileWasActivated) {
            FunctionalityLocker.BasicFunctionalityLocker reconnectLocker = FunctionalityLocker.FunctionalityLockerRepository
                    .getComponent("ReconnectAccount");
            if (reconnectLocker != null) {
                reconnectLocker.activate();
            }
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    /**
     * Uses the account manager's present ready state, for first drawing.
     */
    private void updateAppearance() {
        this.updateAppearance(this.isActiveProfile(), GlobalClassAccess.getAccountManager().getReadyState());
    }

    /**
     * Used by the ready-state callback: the active check is taken fresh, and the state comes from
     * the event.
     */
    private void updateAppearance(SipServiceState.ReadyState newAccountState) {
        this.updateAppearance(this.isActiveProfile(), newAccountState);
    }

    /**
     * Replaces the background and the options icon together, so both always reflect the same
     * active flag and state.
     */
    protected void updateAppearance(boolean isActiveProfile, SipServiceState.ReadyState readyState) {
        ManagedLog.d(LOG_TAG, "(%s) updateBackground() isActive: %b",
                this.settingsProfile.getProfileNameByUser(), isActiveProfile);

        // The old background is cleaned up first, because setBackgroundResource replaces it.
        Drawable background = this.getBackground();

        // free resources of background before replacing it
        UserInterface.cleanUpUnusedDrawable(background);

        this.setBackgroundResource(this.getBackgroundResource(isActiveProfile, readyState));

        this.contextMenuButton.setImageResource(this.getContextMenuButtonResource(isActiveProfile, readyState));
    }

    private boolean isActiveProfile() {
        // The row is active when its profile's identifier equals the repository's current
        // identifier, compared with ==.
        return this.settingsProfile.getUniqueProfileIdentifier() == SettingsProfileRepository.getCurrentProfileUniqueId();
    }

    /**
     * Registration needs settingsProfile to be set already, because the specific-profile listener
     * is keyed by its identifier.
     */
    @Override
    public void onAttachedToWindow() {
        ManagedLog.d(LOG_TAG, "onAttachedToWindow");

        super.onAttachedToWindow();

        SettingsProfileRepository.registerSpecificSettingsProfileChangeListener(this.settingsProfile
                .getUniqueProfileIdentifier(), this);
        SettingsProfileRepository.registerCurrentSettingsProfileChangedListener(this);

        GlobalClassAccess.getAccountManager().addReadyStateChangedListener(this);
    }

    /**
     * Unregisters the three listeners that onAttachedToWindow added, so a detached row no longer
     * receives callbacks.
     */
    @Override
    public void onDetachedFromWindow() {
        ManagedLog.d(LOG_TAG, "onDetachedFromWindow");

        SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);
        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);

        GlobalClassAccess.getAccountManager().removeReadyStateChangedListener(this);

        super.onDetachedFromWindow();
    }

    /**
     * A DELETED change only closes the menu; the row's data is not refreshed. Any other change
     * rebuilds an open menu, since the profile's permissions and index may have changed, and then
     * redraws name, template line and icon.
     */
    @Override
    public void onSettingsProfileChanged(SettingsProfile profile,
            Set<SettingsProfileRepository.SettingsProfileChangeType> changeTypes) {
        ManagedLog.d(LOG_TAG, "onSettingsProfileChanged(%s)", profile.getUniqueProfileIdentifier());

        if (changeTypes.contains(SettingsProfileRepository.SettingsProfileChangeType.DELETED)) {
            this.closeContextMenuDialogIfShowing();
        } else {
            this.updateContextMenuDialogIfShowing();
            this.updateVisibleProfileData();
        }
    }

    @Override
    public void onCurrentSettingsProfileChanged(SettingsProfile oldCurrentProfile, SettingsProfile newCurrentProfile) {
        // Both the row that lost current status and the row that gained it are redrawn, and both
        // use NOT_READY until onReadyStateChanged reports the real state.
        if (this.settingsProfile == oldCurrentProfile || this.settingsProfile == newCurrentProfile) {
            this.updateAppearance(SipServiceState.ReadyState.NOT_READY);
        }
    }

    public View getContextMenuButton() {
        return this.contextMenuButton;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is handed to the shared line helper, together with the options button.
        return LineView.handleLineTouchEvent(event, this, this.contextMenuButton);
    }

    @Override
    public boolean onReadyStateChanged(SipServiceState.ReadyState newState) {
        // Redraws for the reported state and always returns false.
        this.updateAppearance(newState);
        return false;
    }

    /**
     * With a template line shown, the name sits at the bottom of its area, above that line; on its
     * own it is centered vertically.
     */
    private void handleTemplateNameTextViewVisibilityChanged(boolean showTemplateName) {
        if (showTemplateName) {
            this.settingsProfileNameByUser.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else {
            this.settingsProfileNameByUser.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    /**
     * The active row is drawn by account state: READY, TRYING and NOT_READY each have a
     * background, and any other state gets the disabled one. Inactive rows alternate by list index
     * parity: index 0 is dark and 1 is bright. A negative index gives a remainder of −1 in Java,
     * so it counts as bright.
     */
    private int getBackgroundResource(boolean isActiveProfile, SipServiceState.ReadyState accountState) {
        if (isActiveProfile) {
            switch (accountState) {
                case READY:
                    return R.drawable.settings_profile_management_profile_entry_background_active_ready;
                case TRYING:
                    return R.drawable.settings_profile_management_profile_entry_background_active_trying;
                case NOT_READY:
                    return R.drawable.settings_profile_management_profile_entry_background_active_not_ready;
                default:
                    return R.drawable.settings_profile_management_profile_entry_background_active_disabled;
            }
        } else {
            if (this.settingsProfile.getListIndex() % 2 == 0) {
                return R.drawable.settings_profile_management_profile_entry_background_dark;
            } else {
                return R.drawable.settings_profile_management_profile_entry_background_bright;
            }
        }
    }

    /**
     * Follows the same state mapping as the background; inactive rows share one icon whatever the
     * state.
     */
    private int getContextMenuButtonResource(boolean isActiveProfile, SipServiceState.ReadyState accountState) {
        if (isActiveProfile) {
            switch (accountState) {
                case READY:
                    return R.drawable.settings_profile_management_profile_entry_options_active_ready;
                case TRYING:
                    return R.drawable.settings_profile_management_profile_entry_options_active_trying;
                case NOT_READY:
                    return R.drawable.settings_profile_management_profile_entry_options_active_not_ready;
                default:
                    return R.drawable.settings_profile_management_profile_entry_options_active_disabled;
            }
        } else {
            return R.drawable.settings_profile_management_profile_entry_options;
        }
    }

    /**
     * A non-static inner class, so its buttons use the row's context and can close the row's
     * dialog. It is public so a profile's addOptionsToProfileManagementContextMenu can add entries
     * through it.
     */
    public class ProfileManagementProfileContextMenuBuilder {

        /**
         * Every button in the menu, including the shift buttons, shares this background.
         */
        private final int BUTTON_BACKGROUND_DRAWABLE = R.drawable.btn_default_holo_light;

        private LinearLayout contextMenuLayout;

        public ProfileManagementProfileContextMenuBuilder(LinearLayout contextMenuLayout) {
            this.contextMenuLayout = contextMenuLayout;
        }

        /**
         * Resolves the text resource and delegates, so both overloads build identical buttons.
         */
        public void addContextMenuButton(int buttonTextResourceId, View.OnClickListener clickListener) {
            this.addContextMenuButton(StringFormatter.getString(buttonTextResourceId), clickListener);
        }

        /**
         * The text is white, and the click goes through setButtonOnClickListener, so the dialog
         * closes before the action runs.
         */
        public void addContextMenuButton(String buttonText, View.OnClickListener clickListener) {
            Button button = new Button(SettingsProfileView.this.getContext());
            button.setText(buttonText);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(BUTTON_BACKGROUND_DRAWABLE);

            this.setButtonOnClickListener(button, clickListener);

            this.contextMenuLayout.addView(button);
        }

        /**
         * Gets no listener and keeps the button's default text color; only the background matches
         * the other entries.
         */
        public void addContextMenuDisabledButton(int buttonTextResourceId) {
            Button button = new Button(SettingsProfileView.this.getContext());
            button.setText(StringFormatter.getString(buttonTextResourceId));
            button.setEnabled(false);
            button.setBackgroundResource(BUTTON_BACKGROUND_DRAWABLE);

            this.contextMenuLayout.addView(button);
        }

        /**
         * Adds one horizontal row of four image buttons. Top and up share upEnabled, while down
         * and bottom share downEnabled.
         */
        void addContextMenuProfileShiftButtons(View.OnClickListener moveToTopClickListener,
                View.OnClickListener moveUpClickListener, View.OnClickListener moveDownClickListener,
                View.OnClickListener moveToBottomClickListener, boolean upEnabled, boolean downEnabled) {
            Context context = SettingsProfileView.this.getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            // One LayoutParams object with weight 1 is shared by all four buttons, so they split
            // the row's width equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, 1);

            ImageButton moveToTopButton = new ImageButton(context);
            moveToTopButton.setImageResource(R.drawable.icon_move_to_top);
            moveToTopButton.setBackgroundResource(BUTTON_BACKGROUND_DRAWABLE);
            moveToTopButton.setEnabled(upEnabled);

            this.setButtonOnClickListener(moveToTopButton, moveToTopClickListener);

            ImageButton moveUpButton = new ImageButton(context);
            moveUpButton.setImageResource(R.drawable.icon_move_up);
            moveUpButton.setBackgroundResource(BUTTON_BACKGROUND_DRAWABLE);
            moveUpButton.setEnabled(upEnabled);

            this.setButtonOnClickListener(moveUpButton, moveUpClickListener);

            ImageButton moveDownButton = new ImageButton(context);
            moveDownButton.setImageResource(R.drawable.icon_move_down);
            moveDownButton.setBackgroundResource(BUTTON_BACKGROUND_DRAWABLE);
            moveDownButton.setEnabled(downEnabled);

            this.setButtonOnClickListener(moveDownButton, moveDownClickListener);

            ImageButton moveToBottomButton = new ImageButton(context);
            moveToBottomButton.setImageResource(R.drawable.icon_move_to_bottom);
            moveToBottomButton.setBackgroundResource(BUTTON_BACKGROUND_DRAWABLE);
            moveToBottomButton.setEnabled(downEnabled);

            this.setButtonOnClickListener(moveToBottomButton, moveToBottomClickListener);

            layout.addView(moveToTopButton, layoutParams);
            layout.addView(moveUpButton, layoutParams);
            layout.addView(moveDownButton, layoutParams);
            layout.addView(moveToBottomButton, layoutParams);

            this.contextMenuLayout.addView(layout);
        }

        /**
         * Wraps an action: it raises the wrapped-interaction allowance, closes the menu, then runs
         * the action. The allowance is reset only if this call raised it, so an allowance that was
         * already on stays on. Closing first means dialogs the action opens, such as the name or
         * confirmation dialog, appear after the menu is gone.
         */
        private void setButtonOnClickListener(View button, final View.OnClickListener clickListener) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                            "Context menu button activated");

                    boolean wrappedInteractionAllowanceChanged = InteractionMonitoring
                            .setWetherWrappedInteractionIsCurrentlyAllowed(true);

                    // close the dialog
                    closeContextMenuDialogIfShowing();

                    clickListener.onClick(view);

                    if (wrappedInteractionAllowanceChanged) {
                        InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }
    }
}
