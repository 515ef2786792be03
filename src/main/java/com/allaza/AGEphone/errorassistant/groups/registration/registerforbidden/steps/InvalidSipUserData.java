/*
 * Supplies the forbidden-registration suggestion that lets the user correct the SIP user ID,
 * authentication ID and password. The provider only names a layout and creates a fresh instance
 * for each assistant activity use. The instance fills three inputs from the current account
 * settings and keeps the initial values. Clicking retry writes the edited credentials, enters the
 * trying state and forces a reconnect if nothing changed. A canceled stop restores the initial
 * credentials, and the inherited listener ends the trying state on registration success.
 */
package com.allaza.agephone.errorassistant.groups.registration.registerforbidden.steps;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.agephone.errorassistant.ErrorAssistantManager;
import com.allaza.agephone.errorassistant.ErrorAssistantSuggestionFragment;
import com.allaza.agephone.errorassistant.R;
import com.allaza.agephone.errorassistant.groups.registration.RegistrationBasedErrorAssistantProviderInstance;
import com.allaza.agephone.errorassistant.groups.registration.registerforbidden.ErrorAssistantGroupRegisterForbidden;

/**
 * <wl>
 *  <u>Error type</u>: 403 - FORBIDDEN on REGISTER
 *  <u>Possible causes</u>:
 *   - the wrong SIP user ID, authentication ID or password has been entered
 * </wl>
 */
public class InvalidSipUserData {
    private static final String LOG_TAG = "InvalidSipUserData";

    /**
     * Holds no fields of its own; the per-use state lives in the instance it creates.
     */
    public static class ErrorAssistantProviderRegisterForbiddenInvalidSipUserData extends ErrorAssistantManager.ErrorAssistantProvider {
        public ErrorAssistantProviderRegisterForbiddenInvalidSipUserData(ErrorAssistantGroupRegisterForbidden group) {
            super("InvalidSipUserData", group);
        }

        @Override
        public int getSuggestionLayoutId() {
            return R.layout.error_assistant_register_forbidden_suggestion_invalid_sip_user_data;
        }

        @Override
        public ErrorAssistantManager.ErrorAssistantProviderInstance createInstanceForUsageWithinErrorAssistantActivity(ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            // A new instance per call keeps each activity use's snapshot of initial credentials
            // separate.
            return new ErrorAssistantProviderInstanceRegisterForbiddenInvalidSipUserData(this, errorAssistantInteraction);
        }
    }

    /**
     * Asks the user to check and change the current SIP user data, and tries to adapt it if it has been changed
     */
    private static class ErrorAssistantProviderInstanceRegisterForbiddenInvalidSipUserData extends RegistrationBasedErrorAssistantProviderInstance implements View.OnClickListener {
        private EditText userIdInput;
        private EditText authenticationIdInput;
        private EditText passwordInput;
        private String initialUserId;
        private String initialAuthenticationId;
        private String initialPassword;

        private ErrorAssistantProviderInstanceRegisterForbiddenInvalidSipUserData(ErrorAssistantProviderRegisterForbiddenInvalidSipUserData provider, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super(provider, errorAssistantInteraction);
        }

        @Override
        public void prepareSuggestionLayout(final View layout, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            // These initial values are read later by the cancel revert and by
            // describeChangesForHistory, so this method must run before either of them or onClick.
            final CurrentAccountSettings currentSettings = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());

            initialUserId = currentSettings.getUserId();
            userIdInput = (EditText) UserInterface.findSubViewWithAssertion(layout, R.id.inputUserId);
            userIdInput.setText(initialUserId);

            initialAuthenticationId = currentSettings.getAuthenticationId();
            authenticationIdInput = (EditText) UserInterface.findSubViewWithAssertion(layout, R.id.inputAuthenticationId);
            authenticationIdInput.setText(initialAuthenticationId);

            initialPassword = currentSettings.getPassword();
            passwordInput = (EditText) UserInterface.findSubViewWithAssertion(layout, R.id.inputPassword);
            passwordInput.setText(initialPassword);

            Button retryButton = (Button) UserInterface.findSubViewWithAssertion(layout, R.id.retryButton);
            retryButton.setOnClickListener(this);
        }

        @Override
        public void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            // Because super runs first, the success listener is already removed when the
            // credentials are reverted below.
            super.onUsageWithinErrorAssistantActivityStopped(wasCanceled, errorAssistantInteraction);

            if (wasCanceled) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Reverting account settings to initial values");

                // Restores only the credentials captured in prepareSuggestionLayout. The third
                // value position and the server positions, which the server-data step fills with
                // domain, proxy and registrar, stay null.
                CurrentAccountSettings.updateAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, initialUserId, initialAuthenticationId, null, initialPassword, null, null, null, null);
            }
        }

        @Override
        public void onClick(View v) {
            // Without an interaction the click is ignored, so credentials are written only while a
            // trying state can be shown.
            if (getErrorAssistantInteraction() != null) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Overriding account settings");
                // All three edited credentials are passed on each click; the result tells whether
                // the stored settings actually changed.
                final boolean settingsChanged = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor()).updateValuesAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, userIdInput.getText().toString(), authenticationIdInput.getText().toString(), null, passwordInput.getText().toString(), null, null, null, null);
                getErrorAssistantInteraction().startTryingState();
                // Submitting the same credentials again would otherwise change nothing, so the
                // current profile is reconnected explicitly to give the retry an effect.
                if (!settingsChanged) {
                    ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Settings did not change, triggering custom restart");

                    try {
                        SettingsProfileRepository.getCurrentProfile().conductReconnect(true);
                    } catch (ObjectNotAccessibleException e) {
                        // Failing to reach the current profile is reported as a bug, and the
                        // trying state already started stays active.
                        ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                    }
                }
            }
        }

        @Override
        public String[] describeChangesForHistory() {
            final String userId = userIdInput.getText().toString();
            final String authenticationId = authenticationIdInput.getText().toString();
            final String password = passwordInput.getText().toString();

            // Only whether each credential changed is recorded, never its old or new value, unlike
            // the server-data step, which prints both. For example, editing only the password
            // yields "No change to userId", "No change to authenticationId" and "Password got
            // changed".
            return new String[] {
                    initialUserId.equals(userId) ? "No change to userId" : "UserId got changed",
                    initialAuthenticationId.equals(authenticationId) ? "No change to authenticationId" : "AuthenticationId got changed",
                    initialPassword.equals(password) ? "No change to password" : "Password got changed"
            };
        }
    }
}
