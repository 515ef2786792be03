/*
 * Supplies the catch-all forbidden-registration suggestion, which sends the user to the full
 * account settings screen. Clicking the settings button enters the trying state, starts a
 * collector that records setting changes, and shows a settings fragment with this instance as its
 * listener. If that fragment closes without changes, the trying state ends at once; otherwise the
 * inherited listener waits for the registration success event. The collector supplies the history
 * description and is stopped whenever the activity stops.
 */
package com.allaza.agephone.errorassistant.groups.registration.registerforbidden.steps;

import android.view.View;
import android.widget.Button;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.agephone.errorassistant.ErrorAssistantManager;
import com.allaza.agephone.errorassistant.ErrorAssistantSettingsFragment;
import com.allaza.agephone.errorassistant.ErrorAssistantSuggestionFragment;
import com.allaza.agephone.errorassistant.R;
import com.allaza.agephone.errorassistant.groups.registration.RegistrationBasedErrorAssistantProviderInstance;
import com.allaza.agephone.errorassistant.groups.registration.registerforbidden.ErrorAssistantGroupRegisterForbidden;

/**
 * <wl>
 *  <u>Error type</u>: 403 - FORBIDDEN on REGISTER
 * </wl>
 */
public class OtherSuggestions {
    private static final String LOG_TAG = "OtherSuggestions";

    public static class ErrorAssistantProviderRegisterForbiddenOtherSuggestions extends ErrorAssistantManager.ErrorAssistantProvider {
        public ErrorAssistantProviderRegisterForbiddenOtherSuggestions(ErrorAssistantGroupRegisterForbidden group) {
            super("OtherSuggestions", group);
        }

        @Override
        public int getSuggestionLayoutId() {
            return R.layout.error_assistant_register_forbidden_other_suggestions;
        }

        @Override
        public ErrorAssistantManager.ErrorAssistantProviderInstance createInstanceForUsageWithinErrorAssistantActivity(final ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            return new ErrorAssistantProviderInstanceRegisterForbiddenOtherSuggestions(this, errorAssistantInteraction);
        }
    }

    /**
     * Offers the user to change the other settings, and tries to adapt it if it has been changed
     */
    private static class ErrorAssistantProviderInstanceRegisterForbiddenOtherSuggestions extends RegistrationBasedErrorAssistantProviderInstance implements View.OnClickListener, ErrorAssistantSettingsFragment.SettingsFragmentListener {
        /**
         * One collector per instance; it is started on each click and stopped on activity stop,
         * and describeChangesForHistory relies solely on it.
         */
        private ErrorAssistantSettingsFragment.SettingChangesCollector settingChangesCollector = new ErrorAssistantSettingsFragment.SettingChangesCollector();

        private ErrorAssistantProviderInstanceRegisterForbiddenOtherSuggestions(ErrorAssistantProviderRegisterForbiddenOtherSuggestions provider, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super(provider, errorAssistantInteraction);
        }

        @Override
        public void prepareSuggestionLayout(final View layout, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            // Unlike the other two steps, nothing is read from the account settings here, so there
            // is no snapshot to revert on cancel.
            Button settingsButton = (Button) UserInterface.findSubViewWithAssertion(layout, R.id.settingsButton);
            settingsButton.setOnClickListener(this);
        }

        @Override
        public void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
            super.onUsageWithinErrorAssistantActivityStopped(wasCanceled, errorAssistantInteraction);

            // always stop the listener
            settingChangesCollector.stopListening();
        }

        @Override
        public void onClick(View v) {
            // The trying state is entered before the fragment is shown, so onSettingsClosed has a
            // state to leave when nothing was changed.
            super.getErrorAssistantInteraction().startTryingState();
            settingChangesCollector.startListening();
            // This instance is passed as the SettingsFragmentListener, which is how
            // onSettingsClosed and getFragmentTag are reached.
            super.getErrorAssistantInteraction().showCustomFragment(ErrorAssistantSettingsFragment.newInstance(this, R.layout.view_settings_edit_account));
        }

        @Override
        public String[] describeChangesForHistory() {
            return settingChangesCollector.describeChangesForHistory();
        }

        @Override
        public void onSettingsClosed(final boolean hasChanges) {
            // With changes, the trying state stays on until the inherited handler sees
            // registration succeed. Without changes it ends here with false, true, where that
            // handler passes true, false.
            if (!hasChanges) {
                getErrorAssistantInteraction().stopTryingState(false, true);
            }
        }

        @Override
        public String getFragmentTag() {
            // Delegates to the interaction, so the settings fragment uses the tag the interaction
            // reports.
            return getErrorAssistantInteraction().getFragmentTag();
        }
    }
}
