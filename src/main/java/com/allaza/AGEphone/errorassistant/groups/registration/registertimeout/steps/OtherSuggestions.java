/*
 * Offers a catch-all suggestion step whose button opens the network settings screen inside the
 * error assistant. Clicking starts the assistant's trying state, starts a SettingChangesCollector
 * and shows an ErrorAssistantSettingsFragment with this instance as its listener. When that screen
 * closes unchanged, the trying state is stopped. The collector stops when the use ends and
 * supplies the history lines.
 */
package com.allaza.agephone.errorassistant.groups.registration.registertimeout.steps;

import android.view.View;
import android.widget.Button;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.agephone.errorassistant.ErrorAssistantManager;
import com.allaza.agephone.errorassistant.ErrorAssistantSettingsFragment;
import com.allaza.agephone.errorassistant.ErrorAssistantSuggestionFragment;
import com.allaza.agephone.errorassistant.R;
import com.allaza.agephone.errorassistant.groups.registration.RegistrationBasedErrorAssistantProviderInstance;
import com.allaza.agephone.errorassistant.groups.registration.registertimeout.ErrorAssistantGroupRegisterTimeout;

public class OtherSuggestions {
    private static final String LOG_TAG = "OtherSuggestions";

    public static class ErrorAssistantProviderRegisterTimeoutOtherSuggestions extends ErrorAssistantManager.ErrorAssistantProvider {

        public ErrorAssistantProviderRegisterTimeoutOtherSuggestions(ErrorAssistantGroupRegisterTimeout parentGroup) {
            super("OtherSuggestions", parentGroup);
        }

        @Override
        public int getSuggestionLayoutId() {
            return R.layout.error_assistant_register_timeout_other_suggestions;
        }

        @Override
        public ErrorAssistantManager.ErrorAssistantProviderInstance createInstanceForUsageWithinErrorAssistantActivity(ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            return new ErrorAssistantProviderInstanceRegisterTimeoutOtherSuggestions(this, errorAssistantInteraction);
        }
    }

    /**
     * Acts both as the button's click handler and as the settings fragment's listener, so one
     * instance spans the whole cycle of opening and closing the settings.
     */
    private static class ErrorAssistantProviderInstanceRegisterTimeoutOtherSuggestions extends RegistrationBasedErrorAssistantProviderInstance implements View.OnClickListener, ErrorAssistantSettingsFragment.SettingsFragmentListener {
        /**
         * One collector per instance, created with the field, so it exists before the first click
         * starts it.
         */
        private ErrorAssistantSettingsFragment.SettingChangesCollector settingChangesCollector = new ErrorAssistantSettingsFragment.SettingChangesCollector();

        private ErrorAssistantProviderInstanceRegisterTimeoutOtherSuggestions(ErrorAssistantProviderRegisterTimeoutOtherSuggestions parentProvider, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super(parentProvider, errorAssistantInteraction);
        }

        @Override
        public void prepareSuggestionLayout(View viewContainingThisSuggestionLayout, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            Button settingsButton = (Button) UserInterface.findSubViewWithAssertion(viewContainingThisSuggestionLayout, R.id.settingsButton);
            settingsButton.setOnClickListener(this);
        }

        @Override
        public void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            // Stop collecting setting changes
            settingChangesCollector.stopListening();

            // Listening stops before the base cleanup runs, whether or not the use was canceled;
            // unlike the other steps, this one reverts nothing on cancel.
            super.onUsageWithinErrorAssistantActivityStopped(wasCanceled, errorAssistantInteraction);
        }

        @Override
        public void onClick(View v) {
            // Order matters: the trying state and the collector both start before the settings
            // fragment is shown, so any change made in it happens while the collector listens.
            super.getErrorAssistantInteraction().startTryingState();
            settingChangesCollector.startListening();

            // The fragment shows the view_settings_network layout and is given this instance,
            // which supplies onSettingsClosed and getFragmentTag.
            super.getErrorAssistantInteraction().showCustomFragment(ErrorAssistantSettingsFragment.newInstance(this, R.layout.view_settings_network));
        }

        @Override
        public String[] describeChangesForHistory() {
            return settingChangesCollector.describeChangesForHistory();
        }

        @Override
        public void onSettingsClosed(boolean settingsChanged) {
            // Only an unchanged close stops the trying state here; after a change it stays
            // running.
            if (!settingsChanged) {
                getErrorAssistantInteraction().stopTryingState(false, true);
            }
        }

        @Override
        public String getFragmentTag() {
            // Returns the interaction's tag rather than a tag of its own.
            return getErrorAssistantInteraction().getFragmentTag();
        }
    }
}
