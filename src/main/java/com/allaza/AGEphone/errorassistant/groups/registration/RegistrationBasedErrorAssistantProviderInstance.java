/*
 * Lets registration-based error assistant steps detect that a fix worked by watching service
 * events while the assistant activity uses them. Starting usage registers the instance as a
 * service event callback, and stopping usage unregisters it. In between, onServiceEvent waits for
 * the account registration success event and then ends the trying state. Subclasses supply the
 * layout and retry logic and must call the super stop method so the callback is removed.
 */
package com.allaza.agephone.errorassistant.groups.registration;

import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.agephone.errorassistant.ErrorAssistantManager;
import com.allaza.agephone.errorassistant.ErrorAssistantSuggestionFragment;

/**
 * A helper class for error assistant providers which try to fix account registration issues
 */
public abstract class RegistrationBasedErrorAssistantProviderInstance extends ErrorAssistantManager.ErrorAssistantProviderInstance implements ActivityBroadcastReceiver.ServiceEventCallback {
    private static final String LOG_TAG = "RegistrationBasedErrorAssistantProviderInstance";

    public RegistrationBasedErrorAssistantProviderInstance(ErrorAssistantManager.ErrorAssistantProvider provider, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
        super(provider, errorAssistantInteraction);
    }

    @Override
    public void onUsageWithinErrorAssistantActivityStarted(ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Starting to listen for registration success event");

        // From here on, events arrive in onServiceEvent until removeIntentCallback runs, either on
        // stop or on success.
        ActivityBroadcastReceiver.addIntentCallback(this);
    }

    @Override
    public void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Stopping to listen for registration success event");

        // Each subclass shown calls this super method first, so the callback is removed before any
        // revert of settings it does afterwards.
        ActivityBroadcastReceiver.removeIntentCallback(this);
    }

    @Override
    public void onServiceEvent(ServiceEventIntent intent) {
        final ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction errorAssistantInteraction = getErrorAssistantInteraction();

        // Without an interaction to report to, the event is not inspected at all.
        if (errorAssistantInteraction == null) {
            // We don't expect the callback to ever happen in that case
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid state");
            return;
        }
        if (intent.getEventType() == MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL) {
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Account registered, error was fixed");

            // Unregistering before reporting means a second success event can't end the trying
            // state again through this instance.
            ActivityBroadcastReceiver.removeIntentCallback(this);

            errorAssistantInteraction.stopTryingState(true, false);
        } else {
            // Other event types are ignored, and the instance stays registered and keeps waiting
            // for success.
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Skipping service event(%s)", intent.getEventType().name());
        }
    }
}
