/*
 * Supplies the forbidden-registration suggestion that lets the user edit the SIP domain, proxy and
 * registrar. The provider only names a layout and creates one instance per assistant activity use.
 * That instance fills three inputs from the current account settings and remembers the initial
 * values. When retry is clicked, it writes the edited values and enters the trying state. If the
 * activity stops as canceled, it writes the initial values back. The inherited success listener
 * ends the trying state once registration succeeds.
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

public class InvalidSipServerData {
    private static final String LOG_TAG = "InvalidSipServerData";

    /**
     * Holds no fields of its own; all per-use state lives in the instance created below.
     */
    public static class ErrorAssistantProviderRegisterForbiddenInvalidSipServerData extends ErrorAssistantManager.ErrorAssistantProvider {
        public ErrorAssistantProviderRegisterForbiddenInvalidSipServerData(ErrorAssistantGroupRegisterForbidden group) {
            super("InvalidSipServerData", group);
        }

        @Override
        public int getSuggestionLayoutId() {
            return R.layout.error_assistant_register_forbidden_suggestion_invalid_sip_server_data;
        }

        @Override
        public ErrorAssistantManager.ErrorAssistantProviderInstance createInstanceForUsageWithinErrorAssistantActivity(ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            return new ErrorAssistantProviderInstanceRegisterForbiddenInvalidSipServerData(this, errorAssistantInteraction);
        }
    }

    /**
     * Asks the user to check and change the current SIP server data, and tries to adapt it if it has been changed
     */
    private static class ErrorAssistantProviderInstanceRegisterForbiddenInvalidSipServerData extends RegistrationBasedErrorAssistantProviderInstance implements View.OnClickListener {
        private EditText domainInput;
        private EditText proxyInput;
        private EditText registrarInput;
        private String initialDomain;
        private String initialProxy;
        private String initialRegistrar;

        private ErrorAssistantProviderInstanceRegisterForbiddenInvalidSipServerData(ErrorAssistantProviderRegisterForbiddenInvalidSipServerData provider, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super(provider, errorAssistantInteraction);
        }

        @Override
        public void prepareSuggestionLayout(final View layout, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            // The snapshot read here is the baseline for both the cancel revert and
            // describeChangesForHistory. This method therefore has to run before onClick, the stop
            // callback or the history description, all of which read the fields set here.
            final CurrentAccountSettings currentSettings = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());

            initialDomain = currentSettings.getDomain();
            domainInput = (EditText) UserInterface.findSubViewWithAssertion(layout, R.id.inputDomain);
            domainInput.setText(initialDomain);

            initialProxy = currentSettings.getProxy();
            proxyInput = (EditText) UserInterface.findSubViewWithAssertion(layout, R.id.inputProxy);
            proxyInput.setText(initialProxy);

            initialRegistrar = currentSettings.getRegistrar();
            registrarInput = (EditText) UserInterface.findSubViewWithAssertion(layout, R.id.inputRegistrar);
            registrarInput.setText(initialRegistrar);

            Button retryButton = (Button) UserInterface.findSubViewWithAssertion(layout, R.id.retryButton);
            retryButton.setOnClickListener(this);
        }

        @Override
        public void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super.onUsageWithinErrorAssistantActivityStopped(wasCanceled, errorAssistantInteraction);

            if (wasCanceled) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Reverting account settings to initial values");

                // Only the three captured server values are written back. Among the value
                // arguments the user-data step fills the first, second and fourth; this one fills
                // the fifth to seventh with domain, proxy and registrar and leaves the rest null.
                CurrentAccountSettings.updateAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, null, null, null, null, initialDomain, initialProxy, initialRegistrar, null);
            }
        }

        @Override
        public void onClick(View v) {
            // A click with no interaction does nothing, so no settings are written without a way
            // to show the trying state.
            if (getErrorAssistantInteraction() != null) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Overriding account settings");
                // The text of all three inputs is passed on every click; the boolean result tells
                // whether the update changed anything.
                boolean settingsChanged = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor()).updateValuesAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, null, null, null, null, domainInput.getText().toString(), proxyInput.getText().toString(), registrarInput.getText().toString(), null);
                getErrorAssistantInteraction().startTryingState();

                // When nothing changed, a reconnect of the current profile is requested
                // explicitly, so pressing retry with unchanged values still reconnects.
                if (!settingsChanged) {
                    try {
                        SettingsProfileRepository.getCurrentProfile().conductReconnect(true);
                    } catch (ObjectNotAccessibleException e) {
                        // A profile that can't be accessed is reported as a bug; the trying state
                        // has already started and is left as it is.
                        ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                    }
                }
            }
        }

        @Override
        public String[] describeChangesForHistory() {
            final String domain = domainInput.getText().toString();
            final String proxy = proxyInput.getText().toString();
            final String registrar = registrarInput.getText().toString();

            // Each entry compares one field with its initial value. For example, an initial domain
            // x edited to y gives "Domain got changed: x -> y", and an untouched field gives its
            // "No change" line.
            return new String[] {
                    initialDomain.equals(domain) ? "No change to domain" : String.format("Domain got changed: %s -> %s", initialDomain, domain),
                    initialProxy.equals(proxy) ? "No change to proxy" : String.format("Proxy got changed: %s -> %s", initialProxy, proxy),
                    initialRegistrar.equals(registrar) ? "No change to registrar" : String.format("Registrar got changed: %s -> %s", initialRegistrar, registrar)
            };
        }
    }
}
