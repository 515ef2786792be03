/*
 * Builds the activation panel. finalize binds the input fields, buttons and an overlay of five
 * status frames, wires their listeners, then fills the fields from the stored profile and picks a
 * mode. Activate mode is editable; switch mode is read-only and is chosen when the profile already
 * holds login data. Confirming the switch dialog clears the data and returns to activate mode.
 * Every accepted edit and every setCurrentInput call pushes the current code and PIN into the host
 * activity's reply. The activate button checks lengths before handing the input to sendLoginInfo.
 * The show and hide methods leave at most one status frame visible.
 */
package com.allaza.AGEphone.Brastel;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomFrameLayout;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

/**
 * This class is used to describe the BrastelCardActivationView, responsible to show the activation input and handle user actions
 */
public class BrastelCardActivationView extends CustomFrameLayout implements CustomComponent.CustomComponentInterface {

    //////////////
    // Constants
    //////////////

    /**
     * Tag for logging
     */
    private static final String LOG_TAG = "BrastelCardActivationView";

    /**
     * Accepted code length is 6 to 8 characters inclusive. The 8 also caps typing in the code
     * field, while the 6 is only checked on activate and when a field fills up.
     */
    public static final int LOGIN_CODE_MIN_CHARACTER_COUNT = 6;
    public static final int LOGIN_CODE_MAX_CHARACTER_COUNT = 8;
    /**
     * The PIN must be exactly 4 characters, and the same 4 caps typing in the PIN field.
     */
    public static final int LOGIN_PIN_EXACT_CHARACTER_COUNT = 4;


    //////////////
    // Variables
    //////////////

    protected BrastelCardActivation activity;

    /* main frame */
    protected LinearLayout useActivationGroup;
    /**
     * Shown instead of the activate group when the profile already has login data. The two groups
     * are toggled together by showActivateMode and showSwitchActivationCodeMode.
     */
    protected LinearLayout switchActivationGroup;

    /* enter card data */
    protected EditText textCode;
    protected EditText textPin;

    /* navigation buttons */
    protected Button buttonActivate;
    protected Button buttonSwitchActivationCode;
    protected Button buttonBack;

    /* contains sub frames: pending, success, error */
    protected LinearLayout activationDialogsGroup;

    /* activation frame group switch at card */
    protected LinearLayout activationFrameSwitchActivationDialog;
    protected Button activationFrameSwitchActivationDialogButtonCancel;
    protected Button activationFrameSwitchActivationDialogButtonOk;

    /* activation frame group activation pending */
    protected LinearLayout activationFramePendingDialog;
    /**
     * Pressing this also cancels the login request, not only the overlay.
     */
    protected Button activationFramePendingDialogButton;

    /* activation frame group activation successful */
    protected LinearLayout activationFrameSuccessfulDialog;
    protected Button activationFrameSuccessfulDialogButton;

    /* activation frame group activation failed */
    protected LinearLayout activationFrameFailedDialog;
    protected Button activationFrameFailedDialogButton;
    /**
     * Shared by the server failure message and the local incomplete-input message, so the show
     * method that ran last decides its text.
     */
    protected TextView activationFrameFailedDialogText;

    /* activation frame group activation error */
    protected LinearLayout activationFrameErrorDialog;
    protected Button activationFrameErrorDialogButton;
    protected TextView activationFrameErrorDialogText;

    /* Profile to be used */
    private ProfileUniqueIdentifier profileUniqueIdentifier;


    //////////////
    // Initialization
    //////////////

    public BrastelCardActivationView(Context context) {
        // With this constructor no custom component attributes are loaded, and finalize is still
        // required before use.
        super(context);
    }

    public BrastelCardActivationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applies the custom component attributes given in the layout to this view.
        CustomComponent.loadAttributesForCustomComponent(context, this, attrs);
    }

    /**
     * Must be called once after inflation, before any other method here. activity and every view
     * field stay null until it runs.
     */
    public void finalize(BrastelCardActivation activity) {
        this.activity = activity;

        Intent activityIntent = activity.getIntent();
        // The profile id comes from the launching Intent's "uniqueProfileIdentifier" extra.
        // getStringExtra yields null when that extra is absent, and null is what getOrCreate then
        // receives.
        profileUniqueIdentifier = ProfileUniqueIdentifier.getOrCreate(activityIntent.getStringExtra("uniqueProfileIdentifier"));

        buttonBack = (Button) UserInterface.findSubViewWithAssertion(this, R.id.BrastelBackButton);

        useActivationGroup = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.BrastelUseActivationCodeGroup);
        buttonActivate = (Button) UserInterface.findSubViewWithAssertion(this, R.id.BrastelOkButton);
        switchActivationGroup = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.BrastelSwitchActivationCodeGroup);
        buttonSwitchActivationCode = (Button) UserInterface.findSubViewWithAssertion(this, R.id.BrastelSwitchActivationCodeButton);
        textCode = (EditText) UserInterface.findSubViewWithAssertion(this, R.id.BrastelCode);
        textPin = (EditText) UserInterface.findSubViewWithAssertion(this, R.id.BrastelPin);

        activationDialogsGroup = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.BrastelActivationStatus);
        activationFrameSwitchActivationDialog = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.SwitchActivationConfirmationGroup);
        // Frame buttons and texts are looked up inside their own frame because several frames
        // reuse the same ids, such as Button in four of them.
        activationFrameSwitchActivationDialogButtonOk = (Button) UserInterface.findSubViewWithAssertion(activationFrameSwitchActivationDialog, R.id.ButtonOk);
        activationFrameSwitchActivationDialogButtonCancel = (Button) UserInterface.findSubViewWithAssertion(activationFrameSwitchActivationDialog, R.id.ButtonCancel);
        activationFramePendingDialog = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.ActivationInProgressGroup);
        activationFramePendingDialogButton = (Button) UserInterface.findSubViewWithAssertion(activationFramePendingDialog, R.id.Button);
        activationFrameSuccessfulDialog = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.ActivationSuccessfulGroup);
        activationFrameSuccessfulDialogButton = (Button) UserInterface.findSubViewWithAssertion(activationFrameSuccessfulDialog, R.id.Button);
        activationFrameFailedDialog = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.ActivationFailedGroup);
        activationFrameFailedDialogText = (TextView) UserInterface.findSubViewWithAssertion(activationFrameFailedDialog, R.id.FailureText);
        activationFrameFailedDialogButton = (Button) UserInterface.findSubViewWithAssertion(activationFrameFailedDialog, R.id.Button);
        activationFrameErrorDialog = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.ActivationErrorGroup);
        activationFrameErrorDialogText = (TextView) UserInterface.findSubViewWithAssertion(activationFrameErrorDialog, R.id.ErrorText);
        activationFrameErrorDialogButton = (Button) UserInterface.findSubViewWithAssertion(activationFrameErrorDialog, R.id.Button);

        // dummy onClickListener to disable any interaction with the content behind this panel
        activationDialogsGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the activity, which returns whatever reply the last setResultAs*
                // call built.
                BrastelCardActivationView.this.activity.finish();
            }
        });

        buttonActivate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActivate();
            }
        });

        buttonSwitchActivationCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSwitchActivationCodeDialog();
            }
        });

        activationFrameSwitchActivationDialogButtonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is hidden first. clearCurrentActivationData then empties the fields
                // and marks the reply as CLEAR_ACTIVATION_DATA, and showActivateMode unlocks the
                // fields for a new card.
                hideActivationStatus();
                clearCurrentActivationData();
                showActivateMode();
            }
        });

        activationFrameSwitchActivationDialogButtonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActivationStatus();
            }
        });

        activationFramePendingDialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling goes through the activity so it reaches its login client. The overlay
                // closes even if no request was pending.
                BrastelCardActivationView.this.activity.cancelLoginRequest();
                hideActivationStatus();
            }
        });

        activationFrameFailedDialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActivationStatus();
            }
        });

        activationFrameErrorDialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActivationStatus();
            }
        });

        // this watcher is used to limit the number of allowed characters for code to 8
        textCode.addTextChangedListener(new LoginTextWatcher(LOGIN_CODE_MAX_CHARACTER_COUNT, textCode));
        // this watcher is used to limit the number of allowed characters for pin to 4
        textPin.addTextChangedListener(new LoginTextWatcher(LOGIN_PIN_EXACT_CHARACTER_COUNT, textPin));

        // Moves the cursor to the end of the input field, if focused:
        textCode.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    textCode.setSelection(textCode.getText().length());
                }
            }
        });
        textPin.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    textPin.setSelection(textPin.getText().length());
                } else {
                    // Leaving the PIN field hides the soft keyboard, using the application
                    // context's input service and this view's window token.
                    Context context = ApplicationBase.getContext();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
        });

        // Runs after the watchers are attached, so filling the stored code and PIN also passes
        // through them.
        prepareInitialView();

        // A true "deleteLoginInformation" extra opens the switch confirmation at once. The data is
        // only cleared if the user then presses OK.
        if (activityIntent.getBooleanExtra("deleteLoginInformation", false)) {
            showSwitchActivationCodeDialog();
        }
    }

    protected void prepareInitialView() {
        hideActivationStatus();
        SettingsProfile settingsProfile = SettingsProfileRepository.getProfile(profileUniqueIdentifier);
        // For a missing or non-Brastel profile the error is reported and the fields are neither
        // filled nor switched into a mode, so the layout's initial visibility stays.
        if (!(settingsProfile instanceof BrastelSettingsProfile)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "BrastelSettingsProfile is not activated!");
        } else {
            BrastelSettingsProfile profile = (BrastelSettingsProfile) settingsProfile;
            setCurrentInput(profile.getLoginCode(), profile.getLoginPin());
            // Stored login data puts the panel in read-only switch mode; otherwise the fields open
            // for entry.
            if (profile.hasStoredLoginInformation()) {
                showSwitchActivationCodeMode();
            } else {
                showActivateMode();
            }
        }
    }

    protected void clearCurrentActivationData() {
        // setCurrentInput pushes a CONDUCT_ACTIVATION reply with empty strings. The next line must
        // follow it so CLEAR_ACTIVATION_DATA replaces that reply; swapped, the caller would get a
        // conduct request with an empty code and PIN.
        setCurrentInput("", "");
        activity.setResultAsClearActivationData();
    }


    //////////////
    // Callback Functions
    //////////////

    @Override
    public void onViewClose() {
    }

    /**
     * Neither open nor close of the custom component triggers any action here.
     */
    @Override
    public void onViewOpen() {
    }

    /**
     * This class is used to limit the allowed text input for the edittext views
     */
    private class LoginTextWatcher implements TextWatcher {
        /**
         * Reset and set in beforeTextChanged, then read in afterTextChanged to choose between
         * reverting and accepting the edit.
         */
        private boolean isAllowedToChange = true;

        /**
         * Text before the current edit, restored when the edit is blocked.
         */
        private String textBeforeChange = "";

        private int maximumLength = 0;

        private EditText editTextView;

        /**
         * Default constructor for LoginTextWatcher
         */
        public LoginTextWatcher(int length, EditText editTextView) {
            maximumLength = length;
            this.editTextView = editTextView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // block any change that would grow the text beyond the maximum length
            isAllowedToChange = true;
            textBeforeChange = s.toString();
            // after > count means the edit inserts more characters than it replaces. With limit 8,
            // typing into an 8-character code gives count 0, after 1 and length 8, so it is
            // blocked. Replacing one selected character (count 1, after 1) is still allowed at the
            // limit.
            if ((after > count) && (s.length() >= maximumLength)) {
                isAllowedToChange = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!isAllowedToChange) {
                // no change allowed => go back to last state;

                editTextView.removeTextChangedListener(this);
                // The watcher is detached around setText so the restoring setText does not
                // re-enter these callbacks. Re-adding it afterwards keeps the limit active.
                editTextView.setText(textBeforeChange);
                // Puts the cursor after the restored text.
                editTextView.setSelection(textBeforeChange.length());
                editTextView.addTextChangedListener(this);
            } else {
                // Accepted edits go into the reply at once, so backing out after typing returns
                // CONDUCT_ACTIVATION with whatever the fields hold, valid or not.
                handleCurrentInputChanged();
                // Focus moves only once this field reaches its own limit. With code "123456" and a
                // fourth PIN digit typed, the code has at least 6 and the PIN has 4, so the
                // keyboard hides and Activate takes focus. A code reaching 8 with an empty PIN
                // sends focus to the PIN.
                if (editable.length() >= maximumLength) {
                    if (textCode.length() < LOGIN_CODE_MIN_CHARACTER_COUNT) {
                        textCode.requestFocus();
                    } else if (textPin.length() != LOGIN_PIN_EXACT_CHARACTER_COUNT) {
                        textPin.requestFocus();
                    } else {
                        // all input correct => request focus buttonActivate, hide keyboard
                        Context context = ApplicationBase.getContext();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                        buttonActivate.requestFocus();
                    }

                }
            }
        }
    }



    //////////////
    // Logic
    //////////////

    /**
     * Stores the current input as the activation result of the activity
     */
    private void handleCurrentInputChanged() {
        // Each call builds a fresh CONDUCT_ACTIVATION reply from the current text of both fields.
        activity.setResultAsConductActivation(textCode.getText().toString(), textPin.getText().toString());
    }

    /**
     * This method is called after user presses the activate button
     */
    public void handleActivate() {
        String code = textCode.getText().toString();
        String pin = textPin.getText().toString();

        boolean invalidInput = false;
        // The code must be 6 to 8 characters; for example, "12345" fails and focuses the code
        // field.
        if ((code.length() > LOGIN_CODE_MAX_CHARACTER_COUNT) || (code.length() < LOGIN_CODE_MIN_CHARACTER_COUNT)) {
            invalidInput = true;
            textCode.requestFocus();
        }
        // The PIN is checked only if the code passed, so focus lands on the first bad field and at
        // most one requestFocus runs.
        if ((pin.length() != LOGIN_PIN_EXACT_CHARACTER_COUNT) && !invalidInput) {
            invalidInput = true;
            textPin.requestFocus();
        }

        if (invalidInput) {
            showInvalidInputDialog();
        } else {
            // Valid input goes to the activity, which shows the pending frame and starts the
            // request.
            activity.sendLoginInfo(code, pin);
        }
    }

    /**
     * Shows the overlay with only the confirmation for switching to another card. The other show
     * methods follow the same pattern, each with its own frame.
     */
    public void showSwitchActivationCodeDialog() {
        activationDialogsGroup.setVisibility(View.VISIBLE);
        activationFrameSwitchActivationDialog.setVisibility(View.VISIBLE);
        activationFramePendingDialog.setVisibility(View.GONE);
        activationFrameSuccessfulDialog.setVisibility(View.GONE);
        activationFrameFailedDialog.setVisibility(View.GONE);
        activationFrameErrorDialog.setVisibility(View.GONE);
    }

    public void showProgressDialog() {
        activationDialogsGroup.setVisibility(View.VISIBLE);
        activationFrameSwitchActivationDialog.setVisibility(View.GONE);
        activationFramePendingDialog.setVisibility(View.VISIBLE);
        activationFrameSuccessfulDialog.setVisibility(View.GONE);
        activationFrameFailedDialog.setVisibility(View.GONE);
        activationFrameErrorDialog.setVisibility(View.GONE);
    }

    public void showActivationSuccessfulDialog() {
        activationDialogsGroup.setVisibility(View.VISIBLE);
        activationFrameSwitchActivationDialog.setVisibility(View.GONE);
        activationFramePendingDialog.setVisibility(View.GONE);
        activationFrameSuccessfulDialog.setVisibility(View.VISIBLE);
        activationFrameFailedDialog.setVisibility(View.GONE);
        activationFrameErrorDialog.setVisibility(View.GONE);
    }

    public void showActivationFailedDialog(String errorCode) {
        // The message is looked up from the code before the frame is shown. handleLoginResult uses
        // this for 401 and 404.
        String errorMessage = BrastelLoginClient.retrieveErrorMessageForErrorCode(errorCode, activity);
        activationFrameFailedDialogText.setText(errorMessage);

        activationDialogsGroup.setVisibility(View.VISIBLE);
        activationFrameSwitchActivationDialog.setVisibility(View.GONE);
        activationFramePendingDialog.setVisibility(View.GONE);
        activationFrameSuccessfulDialog.setVisibility(View.GONE);
        activationFrameFailedDialog.setVisibility(View.VISIBLE);
        activationFrameErrorDialog.setVisibility(View.GONE);
    }

    public void showActivationErrorDialog(String errorCode) {
        // handleLoginResult uses this for any other non-zero code, and with "500" when the reply
        // has none.
        String errorMessage = BrastelLoginClient.retrieveErrorMessageForErrorCode(errorCode, activity);
        activationFrameErrorDialogText.setText(errorMessage);

        activationDialogsGroup.setVisibility(View.VISIBLE);
        activationFrameSwitchActivationDialog.setVisibility(View.GONE);
        activationFramePendingDialog.setVisibility(View.GONE);
        activationFrameSuccessfulDialog.setVisibility(View.GONE);
        activationFrameFailedDialog.setVisibility(View.GONE);
        activationFrameErrorDialog.setVisibility(View.VISIBLE);
    }

    public void showInvalidInputDialog() {
        // Reuses the failed frame with a fixed incomplete-input message instead of a server
        // message.
        activationFrameFailedDialogText.setText(StringFormatter.getString(R.string.brastel_error_input_incomplete));

        activationDialogsGroup.setVisibility(View.VISIBLE);
        activationFrameSwitchActivationDialog.setVisibility(View.GONE);
        activationFramePendingDialog.setVisibility(View.GONE);
        activationFrameSuccessfulDialog.setVisibility(View.GONE);
        activationFrameFailedDialog.setVisibility(View.VISIBLE);
        activationFrameErrorDialog.setVisibility(View.GONE);
    }

    public void hideActivationStatus() {
        // Hides the overlay and every frame inside it, so none stays visible for the next show
        // call.
        activationDialogsGroup.setVisibility(View.GONE);
        activationFrameSwitchActivationDialog.setVisibility(View.GONE);
        activationFramePendingDialog.setVisibility(View.GONE);
        activationFrameSuccessfulDialog.setVisibility(View.GONE);
        activationFrameFailedDialog.setVisibility(View.GONE);
        activationFrameErrorDialog.setVisibility(View.GONE);
    }

    public void showActivateMode() {
        useActivationGroup.setVisibility(View.VISIBLE);
        switchActivationGroup.setVisibility(View.GONE);
        // The fields become editable and focusable again. The code field then takes focus, which
        // fires its focus listener and places the cursor at the end.
        textCode.setFocusable(true);
        textCode.setFocusableInTouchMode(true);
        textCode.setEnabled(true);
        textPin.setFocusable(true);
        textPin.setFocusableInTouchMode(true);
        textPin.setEnabled(true);
        textCode.requestFocus();
    }

    public void showSwitchActivationCodeMode() {
        useActivationGroup.setVisibility(View.GONE);
        switchActivationGroup.setVisibility(View.VISIBLE);
        // Disabling focus and input keeps the stored code and PIN read-only until the switch is
        // confirmed.
        textCode.setFocusable(false);
        textCode.setFocusableInTouchMode(false);
        textCode.setEnabled(false);
        textPin.setFocusable(false);
        textPin.setFocusableInTouchMode(false);
        textPin.setEnabled(false);
    }

    public void setCurrentInput(String code, String pin) {
        // setText passes through the LoginTextWatchers, so each line already updates the reply.
        // The explicit handleCurrentInputChanged afterwards records both final values together.
        textCode.setText(code);
        textPin.setText(pin);
        handleCurrentInputChanged();
    }

}
