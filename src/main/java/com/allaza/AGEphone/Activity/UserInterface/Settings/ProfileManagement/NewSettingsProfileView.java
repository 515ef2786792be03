/*
 * A list row that starts creating a new settings profile. A tap on the row, or in debug builds the
 * "new profile" entry of its context menu, runs handleNewSettingsProfileActivated. That method
 * counts the templates the user may instantiate and then opens the template selection dialog, goes
 * straight to the name dialog for the single template, or reports an error. While attached to a
 * window, the view listens for profile repository changes and re-checks the profile limit: it
 * disables itself at the limit and asks the parent list adapter to reload it once the count is
 * below the limit again.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.agephonelibrary.R;

import java.util.Set;

/**
 * Custom view, which is visible inside the profile list and is used to create new profiles.
 */
public class NewSettingsProfileView extends CustomLinearLayout implements View.OnClickListener, SettingsProfileRepository.GeneralSettingsProfileChangeListener {
    private static final String LOG_TAG = "NewSettingsProfileView";

    /**
     * Assigned in onFinishInflate and null before that, so initialize must only run after
     * inflation.
     */
    private View contextMenuButton;

    public NewSettingsProfileView(Context context) {
        super(context);
        onConstructed();
    }

    public NewSettingsProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstructed();
    }

    private void onConstructed(){

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        contextMenuButton = UserInterface.findSubViewWithAssertion(this, R.id.ContextMenuButton);
        // The whole row is clickable, and its clicks arrive in onClick of this class.
        setOnClickListener(this);

        // Sets the initial enabled state from the current profile count before any change listener
        // is registered.
        updateEnabledState();
    }

    public void initialize() {
        // Outside debug builds the button is made INVISIBLE rather than GONE, so it keeps its
        // space in the row layout.
        if (AGEphoneProfile.isDebug()) {
            contextMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New line context menu activated");
                    showContextMenuDialog();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }
        else {
            contextMenuButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Register callback for general settings changes
        SettingsProfileRepository.registerGeneralSettingsProfileChangeListener(this);
        // Changes made while the view was detached were not observed, so the state is re-evaluated
        // on every attach.
        updateEnabledState();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering before the superclass detach means no repository callback reaches a view
        // that has left the window.
        SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);
        super.onDetachedFromWindow();
    }

    public void dispose() {

    }

    public void showContextMenuDialog() {
         DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
         messageBoxData.titleResourceId = R.string.profile_management;
         messageBoxData.layoutResourceId = R.layout.dialog_empty;
         messageBoxData.neutralButtonTextResourceId = R.string.cancel;
         messageBoxData.messageBoxAboutToGetShownCallback = new DialogManager.MessageBoxAboutToGetShownCallback() {
             @Override
             public void onMessageBoxAboutToGetShown(AlertDialog messageBox) {
                 prepareDialogLayout(messageBox);
             }
         };
         DialogManager.showMessageBox(messageBoxData);
    }

    /**
     * Runs each time the context menu is about to be shown, so the buttons reflect the profile
     * count at that moment. The empty dialog layout's LinearLayout is cleared and then refilled.
     * The backup and restore entries are always added disabled.
     */
    private void prepareDialogLayout(final Dialog dialog) {
        LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.LinearLayout);
        parent.removeAllViews();

        // Uses the same limit test as updateEnabledState, so the menu entry and the row agree. For
        // example, with a maximum of 5 and 5 existing profiles, the entry is added disabled.
        if (SettingsProfileRepository.getProfileCount() >= AGEphoneProfile.maximumSettingProfileCount()) {
            addContextMenuDisabledButton(parent, R.string.new_profile_button);
        }
        else {
            addContextMenuButton(parent, R.string.new_profile_button, new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New settings profile context menu new profile option activated");
                    handleNewSettingsProfileActivated();
                    // The menu is dismissed only after the follow-up dialog or error handling has
                    // been started.
                    dialog.dismiss();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }

        //Back up settings
        addContextMenuDisabledButton(parent, R.string.settings_profile_dialog_backup_all);

        //Restore settings
        addContextMenuDisabledButton(parent, R.string.settings_profile_dialog_restore_all);
    }

    /**
     * Resolves the string resource id through StringFormatter and delegates to the String
     * overload.
     */
    private void addContextMenuButton(LinearLayout parent, int caption, OnClickListener onClickListener) {
        addContextMenuButton(parent, StringFormatter.getString(caption), onClickListener);
    }

    private void addContextMenuButton(LinearLayout parent, String caption, OnClickListener onClickListener) {
        // Enabled entries are built with this view's context.
        Button button = new Button(getContext());
        button.setText(caption);
        button.setOnClickListener(onClickListener);
        parent.addView(button);
    }

    private void addContextMenuDisabledButton(LinearLayout parent, int caption) {
        // Disabled entries are built with the main activity's display context, unlike the enabled
        // variant.
        Button button = new Button(GlobalClassAccess.getMainActivity().getDisplayContext());
        button.setText(StringFormatter.getString(caption));
        button.setEnabled(false);
        parent.addView(button);
    }

    /**
     * Returns true at the first template whose canGetInstantiatedByUser is true. It returns false
     * when the repository holds no templates or none qualify.
     */
    public static boolean hasTemplateToInstantiate() {
        for (int counter = 0; counter < SettingsTemplateRepository.getTemplateCount(); ++counter) {
            if (SettingsTemplateRepository.getTemplate(counter).canGetInstantiatedByUser()) {
                return true;
            }
        }
        return false;
    }

    public static void handleNewSettingsProfileActivated() {
        //Determine templates valid
        SettingsTemplate templateToBeUsedIfOnlyOneTemplateIsAvailable = null;
        boolean hasOnlyOneTemplate = true;
        boolean hasAtLeastOneTemplate = false;
        // The loop stops at the second instantiable template, since only "none", "exactly one" or
        // "more than one" matters. For example, with templates A (not instantiable), B and C, B is
        // recorded and C clears hasOnlyOneTemplate.
        for (int counter = 0; counter < SettingsTemplateRepository.getTemplateCount(); ++counter) {
            SettingsTemplate currentTemplate = SettingsTemplateRepository.getTemplate(counter);
            if (currentTemplate.canGetInstantiatedByUser()) {
                if (!hasAtLeastOneTemplate) {
                    hasAtLeastOneTemplate = true;
                    templateToBeUsedIfOnlyOneTemplateIsAvailable = currentTemplate;
                }
                else {
                    hasOnlyOneTemplate = false;
                    break;
                }
            }
        }
        // The order of these checks matters: with zero instantiable templates, hasOnlyOneTemplate
        // is still true, so only hasAtLeastOneTemplate separates the single-template case from the
        // error case.
        if (!hasOnlyOneTemplate) {
            showTemplateSelectionDialog();
        }
        else if (hasAtLeastOneTemplate){
            showNewProfileNameDialog(templateToBeUsedIfOnlyOneTemplateIsAvailable);
        }
        else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "No template available to get instantiated");
        }
    }

    private static void showTemplateSelectionDialog() {
        TemplateSelectionDialog.showDialog();
    }

    /**
     * Builds the callback that turns a chosen name into a profile, then opens the name dialog. The
     * template overload of show always proposes a unique default name and offers no suggestions.
     */
    static void showNewProfileNameDialog(final SettingsTemplate settingsTemplateToInstantiate) {
        ProfileNameDialog.ProfileNameDialogCallback profileNameDialogCallback = new ProfileNameDialog.ProfileNameDialogCallback() {
            @Override
            public void onUserChoseAProfileName(ProfileNameDialog dialog, String profileName) {
                // On success the dialog closes. An instantiation exception is reported through
                // ErrorManager and also closes the dialog. A validity failure leaves the dialog
                // open with the message shown on the input field, so the user can correct the
                // name.
                try {
                    //Instantiate profile in the chosen template
                    SettingsTemplateRepository.instantiateProfile(settingsTemplateToInstantiate.getTemplateId(), profileName);
                    dialog.hide();
                } catch (SettingsTemplateRepository.SettingTemplateInstantiationException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                    dialog.hide();
                } catch (ValidityCheckFailedException e) {
                    // The input error is only shown while the dialog is still visible.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.showInputError(e.getUserErrorDescription());
                    }
                }
            }
        };

        ProfileNameDialog profileNameDialog = new ProfileNameDialog(profileNameDialogCallback);
        profileNameDialog.show(settingsTemplateToInstantiate);
    }

    @Override
    public void onClick(View v) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New line button activated");
        handleNewSettingsProfileActivated();
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    /**
     * Changes to single profiles are ignored; the state is re-evaluated once per batch in
     * onSettingsProfileChangesFinished.
     */
    @Override
    public void onSettingsProfileChanged(SettingsProfile changedSettingsProfile, Set<SettingsProfileRepository.SettingsProfileChangeType> changeTypes) {

    }

    @Override
    public void onSettingsProfileChangesFinished(Set<SettingsProfileRepository.SettingsProfileChangeType> changeTypes) {
        updateEnabledState();
    }

    private void updateEnabledState() {
        // Enabled while below the limit. For example, with a maximum of 3, a count of 2 gives true
        // and a count of 3 gives false.
        boolean newEnabled = SettingsProfileRepository.getProfileCount() < AGEphoneProfile.maximumSettingProfileCount();

        // Only a transition between enabled and disabled leads to any work.
        if (newEnabled == super.isEnabled()) {
            //Done, no further settings necessary
            return;
        }

        // Re-enabling goes through the adapter's reloadNewProfileView instead of re-enabling the
        // child views. This requires the parent to be a ListView whose adapter is a
        // SettingsProfilesListAdapter, or the casts throw. Disabling switches off the whole view
        // tree.
        if (newEnabled) {
            //Reload this view through the adapter of the parent list view
            if (super.getParent() != null) {
                ((SettingsProfilesListAdapter)(((ListView) super.getParent()).getAdapter())).reloadNewProfileView();
            }
        }
        else {
            //Disable all child views
            Helper.setViewTreeEnabledState(this, newEnabled);
        }
    }
}
