/*
 * Offers a suggestion step that lets the user edit the account's domain, proxy and registrar after
 * a registration timeout, then retry. The provider class supplies the layout and creates one
 * instance per use in the assistant activity. That instance fills three text fields from the
 * current account settings and keeps the loaded values. It writes the typed values back when Retry
 * is clicked, restores the kept values if the use ends canceled, and compares kept and typed
 * values to build history lines. prepareSuggestionLayout must run before onClick or
 * describeChangesForHistory, since both read the fields it assigns.
 */
package com.allaza.agephone.errorassistant.groups.registration.registertimeout.steps;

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
import com.allaza.agephone.errorassistant.groups.registration.registertimeout.ErrorAssistantGroupRegisterTimeout;

public class InvalidSipServerData {
    private static final String LOG_TAG = "InvalidSipUserData";

    /**
     * Holds no state: each call to createInstanceForUsageWithinErrorAssistantActivity returns a
     * fresh instance bound to the given interaction.
     */
    public static class ErrorAssistantProviderRegisterTimeoutInvalidSipServerData extends ErrorAssistantManager.ErrorAssistantProvider {
        public ErrorAssistantProviderRegisterTimeoutInvalidSipServerData(ErrorAssistantGroupRegisterTimeout parentGroup) {
            super("InvalidSipServerData", parentGroup);
        }

        @Override
        public int getSuggestionLayoutId() {
            return R.layout.error_assistant_register_timeout_suggestion_invalid_sip_server_data;

        }

        @Override
        public ErrorAssistantManager.ErrorAssistantProviderInstance createInstanceForUsageWithinErrorAssistantActivity(ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            return new QuickHelpProviderInstanceRegisterTimeoutInvalidSipServerData(this, errorAssistantInteraction);
        }
    }

    public static class QuickHelpProviderInstanceRegisterTimeoutInvalidSipServerData extends RegistrationBasedErrorAssistantProviderInstance implements View.OnClickListener {
        private EditText domainInput;
        private EditText proxyInput;
        private EditText registrarInput;

        /**
         * Values loaded when the layout was prepared; they are used to revert on cancel and as the
         * baseline for the history lines.
         */
        private String initialDomain;
        private String initialProxy;
        private String initialRegistrar;

        private QuickHelpProviderInstanceRegisterTimeoutInvalidSipServerData(ErrorAssistantProviderRegisterTimeoutInvalidSipServerData parentProvider, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super(parentProvider, errorAssistantInteraction);
        }

        /**
         * Reads the settings once into a CurrentAccountSettings. For each of the three fields it
         * stores the loaded value before showing it, so edits in the field leave the stored
         * baseline unchanged.
         */
        @Override
        public void prepareSuggestionLayout(View viewContainingThisSuggestionLayout, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            CurrentAccountSettings accountSettings = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());

            initialDomain = accountSettings.getDomain();
            domainInput = (EditText) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.inputDomain);
            domainInput.setText(initialDomain);

            initialProxy = accountSettings.getProxy();
            proxyInput = (EditText) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.inputProxy);

            proxyInput.setText(initialProxy);

            initialRegistrar = accountSettings.getRegistrar();
            registrarInput = (EditText) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.inputRegistrar);
            registrarInput.setText(initialRegistrar);

            Button retryButton = (Button) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.retryButton);
            // The instance itself handles the Retry click through onClick.
            retryButton.setOnClickListener(this);
        }

        @Override
        public void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super.onUsageWithinErrorAssistantActivityStopped(wasCanceled, errorAssistantInteraction);

            // On cancel the three server values go back to what prepareSuggestionLayout loaded,
            // even if Retry was never pressed; when not canceled, this method changes no settings.
            if (wasCanceled) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Reverting account settings to initial values");

                // Only the domain, proxy and registrar positions carry values; every other
                // position is passed as null.
                CurrentAccountSettings.updateAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, null, null, null, null, initialDomain, initialProxy, initialRegistrar, null);
            }
        }

        @Override
        public void onClick(View v) {
            // Without an interaction the click does nothing: no settings are written and no
            // reconnect runs.
            if (getErrorAssistantInteraction() != null) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Overriding account settings");

                String domain = domainInput.getText().toString();
                String proxy = proxyInput.getText().toString();
                String registrar = registrarInput.getText().toString();

                CurrentAccountSettings accountSettings = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());
                // The entered text is passed as typed, including empty strings. settingsChanged reports
                // whether a value differed from the stored one.
                boolean settingsChanged = accountSettings.updateValuesAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, null, null, null, null, domain, proxy, registrar, null);

                // The trying state starts in either case, but the reconnect below runs
                // only when no value changed.
                getErrorAssistantInteraction().startTryingState();

                // Reconnect only when no value changed
                if (!settingsChanged) {
                    try {
                        // A failure to reach the current profile is reported as a bug through
                        // ErrorManager, and the click ends without a reconnect.
                        SettingsProfileRepository.getCurrentProfile().conductReconnect(true);
                    } catch (ObjectNotAccessibleException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                    }
                }
            }
        }

        /**
         * Builds one line per field by comparing the loaded value with the current field text, in
         * domain, proxy, registrar order. For example, a loaded domain "a" with "b" typed gives
         * "Domain got changed: a -> b", while equal values give "No change to domain". The
         * comparison calls equals on the loaded value, so that value must be non-null.
         */
        @Override
        public String[] describeChangesForHistory() {
            String updatedDomain = domainInput.getText().toString();
            String updatedProxy = proxyInput.getText().toString();
            String updatedRegistrar = registrarInput.getText().toString();

            String domainChange = initialDomain.equals(updatedDomain) ? "No change to domain" : String.format("Domain got changed: %s -> %s", initialDomain, updatedDomain);
            String proxyChange = initialProxy.equals(updatedProxy) ? "No change to proxy" : String.format("Proxy got changed: %s -> %s", initialProxy, updatedProxy);
            String registrarChange = initialRegistrar.equals(updatedRegistrar) ? "No change to registrar" : String.format("Registrar got changed: %s -> %s", initialRegistrar, updatedRegistrar);

            return new String[] {domainChange, proxyChange, registrarChange};
        }
    }
}
