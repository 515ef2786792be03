/*
 * A dialog for entering a profile name. It opens either for an existing SettingsProfile, offering
 * the account's user id and domain as suggestions, or for a SettingsTemplate, offering no
 * suggestions. show stores the initial name and the suggestions, then DialogManager calls
 * onDialogLayoutInflated to wire up the text field, the clear button and suggestion cycling, and
 * onMessageBoxAboutToGetShown to take over the OK button. OK trims the text and passes it to the
 * callback without closing the dialog; the callback must then call hide or showInputError.
 * Dismissal clears the dialog and input references through onDismiss.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Class, which allows to choose a profile name.
 */
public class ProfileNameDialog  implements DialogInterface.OnDismissListener, DialogManager.MessageBoxDialogLayoutInflatedCallback, DialogManager.MessageBoxAboutToGetShownCallback {
    private static final String LOG_TAG = "ProfileNameDialog";

    /**
     * Set once by the constructor and never null afterwards.
     */
    private ProfileNameDialogCallback callback = null;
    private Dialog dialog = null;

    private EditText inputProfileName;
    private ImageButton clearButton;
    private Button suggestionButton;

    /**
     * Written by show before the dialog is built, because the layout callback reads it. It must
     * not be null, since its length is used for the cursor position.
     */
    private String profileNameInitialSuggestion;
    /**
     * Never null once show has run; an empty array hides the suggestion button.
     */
    private String[] profileNameSuggestions;

    public interface ProfileNameDialogCallback {
        void onUserChoseAProfileName(ProfileNameDialog dialog, String profileName);
    }

    /**
     * Objects.requireNonNull throws NullPointerException for a null callback, so every OK press
     * has a receiver.
     */
    protected ProfileNameDialog(ProfileNameDialogCallback callback) {
        Objects.requireNonNull(callback);
        this.callback = callback;
    }

    /**
     * Builds suggestions from the profile's account settings, in the order "user@domain", user,
     * domain, and skips any entry whose part is empty. For example, user "100" and domain "pbx"
     * give ["100@pbx", "100", "pbx"]; only user "100" gives ["100"]; neither gives an empty array.
     */
    public void show(SettingsProfile settingsProfile, boolean autoSelectUniqueProfileNameAsProposal) {
        //Compile suggestions for profile name
        final CurrentAccountSettings currentAccountSettings = new CurrentAccountSettings(settingsProfile.getUniqueProfileIdentifier(), ApplicationBase.getSettingsAccessor());
        String currentUserId = currentAccountSettings.getUserId();
        String currentDomain = currentAccountSettings.getDomain();
        List<String> suggestions = new LinkedList<>();
        if (!TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(currentDomain)) {
            suggestions.add(currentUserId + "@" + currentDomain);
        }
        if (!TextUtils.isEmpty(currentUserId)) {
            suggestions.add(currentUserId);
        }
        if (!TextUtils.isEmpty(currentDomain)) {
            suggestions.add(currentDomain);
        }

        //Show dialog
        show(settingsProfile.getProfileNameByUser(), autoSelectUniqueProfileNameAsProposal,settingsProfile.getTemplateIconResourceId(), settingsProfile.getTemplateName(), suggestions.toArray(new String[suggestions.size()]));
    }

    /**
     * Always requests a unique proposal and passes an empty suggestion array, so the suggestion
     * button is hidden.
     */
    public void show(SettingsTemplate settingsTemplate) {
        //Show dialog
        show(settingsTemplate.getDefaultProfileName(), true,settingsTemplate.getTemplateIconResourceId(), settingsTemplate.getTemplateName(), new String[0]);
    }

    public void show(String defaultProfileName, boolean autoSelectUniqueProfileNameAsProposal, int templateIconResourceId, String templateName, String[] profileNamesToBeOfferedAsSuggestion) {
        // When auto-selection is requested, the default name goes through
        // retrieveUniqueProfileNameIfPossible; otherwise it is used unchanged.
        this.profileNameInitialSuggestion = autoSelectUniqueProfileNameAsProposal ? SettingsProfileRepository.retrieveUniqueProfileNameIfPossible(defaultProfileName) : defaultProfileName;
        this.profileNameSuggestions = profileNamesToBeOfferedAsSuggestion;

        DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();

        messageBoxData.iconResourceId = templateIconResourceId;
        // The icon is a tenth of the display height; for example, a 1920 pixel display gives 192.
        messageBoxData.iconHeight = (int)(0.1f * UserInterface.getDisplayHeight());
        messageBoxData.title = templateName;

        messageBoxData.themeResourceId = DialogManager.THEME_HOLO_DARK;
        messageBoxData.layoutResourceId = R.layout.dialog_profile_management_profile_name;
        // Padding of 10 on the left and right and 0 on the top and bottom.
        messageBoxData.layoutPadding = new Rect(10, 0, 10, 0);
        // This object receives the dismiss event so it can drop its references.
        messageBoxData.onDismissListener = this;

        //Buttons
        messageBoxData.positiveButtonTextResourceId = R.string.ok;
        messageBoxData.negativeButtonTextResourceId = R.string.cancel;

        //Dialog layout inflated callback
        messageBoxData.messageBoxDialogLayoutInflatedCallback = this;
        // This object also receives the about-to-be-shown callback, where the OK button is
        // rewired.
        messageBoxData.messageBoxAboutToGetShownCallback = this;

        //Show message box and adjust size
        dialog = DialogManager.showMessageBox(messageBoxData);

        //Adjust position of dialog
        WindowManager.LayoutParams dialogLayoutParams = dialog.getWindow().getAttributes();
        // The window attributes are read from the dialog returned by showMessageBox, then centred
        // with wrapped height and written back.
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(dialogLayoutParams);
    }

    public void hide() {
        // Dialog.dismiss() closes the window, and onDismiss then drops the other references.
        // Clearing the reference here makes isShowing() report false afterwards.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns false before the first show, after hide and after any dismissal, because each of
     * these leaves the dialog null.
     */
    public boolean isShowing() {
        if (dialog == null) {
            ManagedLog.d(LOG_TAG, "isShowing() dialog is null");
            return false;
        }
        else {
            return dialog.isShowing();
        }
    }

    @Override
    public void onDialogLayoutInflated(AlertDialog messageBoxAlertDialog, View dialogContentViewAsView) {
        inputProfileName = (EditText) UserInterface.findSubViewWithAssertion(dialogContentViewAsView, R.id.ProfileName);
        clearButton = (ImageButton) UserInterface.findSubViewWithAssertion(dialogContentViewAsView, R.id.ClearButton);
        suggestionButton = (Button) UserInterface.findSubViewWithAssertion(dialogContentViewAsView, R.id.SuggestionButton);

        inputProfileName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The clear button is disabled while the field is empty.
                clearButton.setEnabled(s.length() > 0);
                //Enable suggestion button, unless exactly one suggestion is offered and the current text equals it
                boolean isSuggestionButtonEnabled = (profileNameSuggestions == null) || (profileNameSuggestions.length != 1) || !s.toString().equals(profileNameSuggestions[0]);
                // For example, with suggestions ["100"] and the text "100", the button is
                // disabled, since pressing it would only set the same text again.
                suggestionButton.setEnabled(isSuggestionButtonEnabled);

                // The null check covers edits after onDismiss has cleared the field. Any edit
                // removes an error set earlier by showInputError.
                if (inputProfileName != null) {
                    inputProfileName.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputProfileName.setText("");
            }
        });

        // The watcher is added before this setText, so setting the initial text also sets the
        // initial states of the clear and suggestion buttons.
        inputProfileName.setText(profileNameInitialSuggestion);
        // Places the cursor after the proposed name.
        inputProfileName.setSelection(profileNameInitialSuggestion.length());

        suggestionButton.setVisibility((profileNameSuggestions.length == 0) ? View.GONE : View.VISIBLE);
        suggestionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles through the suggestions: the entry after the one matching the current
                // text is chosen, wrapping to the first. With ["100@pbx", "100", "pbx"], the text
                // "100" gives "pbx", and "pbx" gives index 3, which wraps to 0 and gives
                // "100@pbx". Text that matches no entry falls through to the first entry.
                String currentProfileNameSuggestion = inputProfileName.getText().toString();

                //Determine suggestion list index of current profile name suggestion
                int currentProfileNameSuggestionIndex = 0;
                String nextSuggestion = null;
                for (String profileNameSuggestion : profileNameSuggestions) {
                    if (currentProfileNameSuggestion.equals(profileNameSuggestion)) {
                        //Increase index
                        ++currentProfileNameSuggestionIndex;
                        if (currentProfileNameSuggestionIndex == profileNameSuggestions.length) {
                            currentProfileNameSuggestionIndex = 0;
                        }

                        //Return next suggestion
                        nextSuggestion = profileNameSuggestions[currentProfileNameSuggestionIndex];
                        break;
                    }

                    // Counts non-matching entries too, so the index tracks the position of the
                    // current entry in the array.
                    ++currentProfileNameSuggestionIndex;
                }

                if (nextSuggestion != null) {
                    //Next suggestion determined
                    inputProfileName.setText(nextSuggestion);
                    inputProfileName.setSelection(nextSuggestion.length());
                }
                else {
                    //Reset to first entry
                    nextSuggestion = profileNameSuggestions[0];
                    inputProfileName.setText(nextSuggestion);
                    inputProfileName.setSelection(nextSuggestion.length());
                }
            }
        });
    }

    @Override
    public void onMessageBoxAboutToGetShown(AlertDialog messageBox) {
        // Setting the listener directly on the button replaces the AlertDialog's automatic
        // dismiss, so the dialog stays open until the callback decides.
        messageBox.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Profile name dialog ok button pressed");

                // Surrounding spaces are removed and the trimmed text is written back, so the
                // field shows what was submitted; for example, "  office " becomes "office".
                String newProfileName = inputProfileName.getText().toString().trim();
                inputProfileName.setText(newProfileName);

                callback.onUserChoseAProfileName(ProfileNameDialog.this, newProfileName);

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });
    }

    /**
     * Does nothing once the dialog has been dismissed, because onDismiss clears the field
     * reference.
     */
    public void showInputError(String errorMessage) {
        if (inputProfileName != null) {
            inputProfileName.setError(errorMessage);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way of closing the dialog, including cancel and hide, so isShowing and
        // showInputError treat the dialog as gone.
        this.dialog = null;
        inputProfileName = null;
    }
}
