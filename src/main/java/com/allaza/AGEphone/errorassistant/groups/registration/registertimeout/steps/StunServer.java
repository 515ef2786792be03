/*
 * Offers a suggestion step that lets the user turn STUN on or off and set one STUN server after a
 * registration timeout, then retry. Preparing the layout snapshots five network values, derives
 * one on/off state and one server name from them, and shows those. Retry writes the toggle and the
 * text as the primary server and clears the secondary, while cancel restores all five snapshot
 * values. The history compares the derived initial state with the current widgets.
 */
package com.allaza.agephone.errorassistant.groups.registration.registertimeout.steps;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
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

public class StunServer {
    private static final String LOG_TAG = "InvalidSipUserData";

    public static class ErrorAssistantProviderRegisterTimeoutStunServer extends ErrorAssistantManager.ErrorAssistantProvider {
        public ErrorAssistantProviderRegisterTimeoutStunServer(ErrorAssistantGroupRegisterTimeout parentGroup) {
            super("StunServer", parentGroup);
        }

        @Override
        public int getSuggestionLayoutId() {
            return R.layout.error_assistant_register_timeout_suggestion_stun_server;
        }

        @Override
        public ErrorAssistantManager.ErrorAssistantProviderInstance createInstanceForUsageWithinErrorAssistantActivity(ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            return new ErrorAssistantProviderInstanceRegisterTimeoutStunServer(this, errorAssistantInteraction);
        }
    }

    private static class ErrorAssistantProviderInstanceRegisterTimeoutStunServer extends RegistrationBasedErrorAssistantProviderInstance implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private ToggleButton useStunInput;
        private EditText stunServerInput;

        /**
         * Snapshot of the five STUN settings at layout time. The revert on cancel writes them back
         * exactly, and the two helper methods below derive the displayed state from them.
         */
        private boolean initialUseStun;
        private boolean initialUsePrimaryStunServer;
        private boolean initialUseSecondaryStunServer;
        private String initialPrimaryStunServer;
        private String initialSecondaryStunServer;

        private ErrorAssistantProviderInstanceRegisterTimeoutStunServer(ErrorAssistantProviderRegisterTimeoutStunServer parentProvider, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super(parentProvider, errorAssistantInteraction);
        }

        @Override
        public void prepareSuggestionLayout(View viewContainingThisSuggestionLayout, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            useStunInput = (ToggleButton) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.inputUseStun);
            stunServerInput = (EditText) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.inputStunServer);

            CurrentNetworkSettings networkSettings = new CurrentNetworkSettings(ApplicationBase.getSettingsAccessor());

            initialUseStun = networkSettings.getUseStun();
            initialUsePrimaryStunServer = networkSettings.getUsePrimaryStunServer();
            initialUseSecondaryStunServer = networkSettings.getUseSecondaryStunServer();
            initialPrimaryStunServer = networkSettings.getPrimaryStunServer();
            initialSecondaryStunServer = networkSettings.getSecondaryStunServer();

            boolean initiallyUsingStun = isInitiallyUsingStun();
            String initiallyUsedStunServer = getInitialStunServer();

            stunServerInput.setText(initiallyUsedStunServer);

            // The listener is attached before setChecked, so when the initial state differs from
            // the toggle's current state, the callback runs and enables or disables the server
            // field to match.
            useStunInput.setOnCheckedChangeListener(this);
            useStunInput.setChecked(initiallyUsingStun);

            Button retryButton = (Button) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.retryButton);
            retryButton.setOnClickListener(this);
        }

        @Override
        public void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super.onUsageWithinErrorAssistantActivityStopped(wasCanceled, errorAssistantInteraction);

            // On cancel all five values are restored, undoing the primary/secondary rewrite that
            // Retry performs; when not canceled, nothing is changed here.
            if (wasCanceled) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Reverting network settings to initial values");

                CurrentNetworkSettings.updateAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, initialUseStun, initialUsePrimaryStunServer, initialPrimaryStunServer, initialUseSecondaryStunServer, initialSecondaryStunServer, null, null, null, null);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The server field is editable only while STUN is switched on.
            stunServerInput.setEnabled(isChecked);
        }

        @Override
        public void onClick(View v) {
            if (getErrorAssistantInteraction() != null) {
                ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Overriding network settings");

                boolean useStun = useStunInput.isChecked();
                // With STUN off the hostname is forced to empty, whatever text remains in the
                // disabled field.
                String stunServerHostname = useStun ? stunServerInput.getText().toString() : "";

                CurrentNetworkSettings networkSettings = new CurrentNetworkSettings(ApplicationBase.getSettingsAccessor());
                // The toggle value feeds both general STUN use and use of the primary server, and
                // the secondary server is always turned off and blanked. For example, the toggle
                // on with "s1" typed writes STUN use true, primary true with "s1", and secondary
                // false with an empty name.
                boolean settingsChanged = networkSettings.updateValuesAndHandleExceptions(ApplicationBase.getSettingsAccessor(), true, useStun, useStun, stunServerHostname, false, "", null, null, null, null);

                // The trying state starts in either case. The reconnect below runs only
                // when no value changed.
                getErrorAssistantInteraction().startTryingState();

                // Reconnect only when no value changed
                if (!settingsChanged) {
                    try {
                        // If the current profile cannot be reached, the error is reported as a bug
                        // and no reconnect happens.
                        SettingsProfileRepository.getCurrentProfile().conductReconnect(true);
                    } catch (ObjectNotAccessibleException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                    }
                }
            }
        }

        /**
         * STUN counts as in use only when it is enabled and at least one server is enabled. For
         * example, enabled with only the secondary server on gives true, and enabled with both
         * servers off gives false.
         */
        private boolean isInitiallyUsingStun() {
            return initialUseStun && (initialUsePrimaryStunServer || initialUseSecondaryStunServer);
        }

        private String getInitialStunServer() {
            // Prefers the primary server name, falls back to the secondary, and returns an empty
            // string when both are null or empty. For example, an empty primary with secondary
            // "s2" gives "s2".
            return TextUtils.isEmpty(initialPrimaryStunServer) ? TextUtils.isEmpty(initialSecondaryStunServer) ? "" : initialSecondaryStunServer : initialPrimaryStunServer;
        }

        /**
         * Compares the derived initial state with the widgets, not the raw snapshot fields. The
         * field text is read even when STUN is off, so switching off while leaving "s1" in place
         * yields "Stun general usage changed: true -> false" together with "No change to stun
         * server".
         */
        @Override
        public String[] describeChangesForHistory() {
            boolean wasUsingStunInitially = isInitiallyUsingStun();
            String initiallyUsedStunServer = getInitialStunServer();

            boolean isUsingStunNow = useStunInput.isChecked();
            String newStunServer = stunServerInput.getText().toString();

            String usingStunChangeDescribed = wasUsingStunInitially == isUsingStunNow ? "No change for stun general usage" : String.format("Stun general usage changed: %b -> %b", wasUsingStunInitially, isUsingStunNow);
            String stunServerChangedDescribed = initiallyUsedStunServer.equals(newStunServer) ? "No change to stun server" : String.format("Stun server got changed: %s -> %s", initiallyUsedStunServer, newStunServer);

            return new String[] {usingStunChangeDescribed, stunServerChangedDescribed};
        }
    }
}
