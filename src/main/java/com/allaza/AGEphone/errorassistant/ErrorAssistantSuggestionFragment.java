package com.allaza.agephone.errorassistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantGroup;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantProvider;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantProviderInstance;

/**
 * Fragment of the Error Assistant that shows the current suggestion of the error resolution tool.
 */
public class ErrorAssistantSuggestionFragment extends ErrorAssistantStepFragment {

    private static String LOG_TAG = "ErrorAssistantSuggestionFragment";

    private static String ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_PROVIDER_UNIQUE_ID = "errorAssistantProviderUniqueId";

    private static String SAVED_STATE_IDENTIFIER_CURRENT_STEP_STATE = "currentStepState";

    /**
     * The error specification to display.
     */
    private ErrorAssistantProviderInstance currentErrorAssistantProviderInstance = null;

    /**
     * Indicator that is displayed while error procedures are being executed. Only exists after onCreateView has been called.
     */
    private View progressIndicator;

    /**
     * This is the logical step state. It survives recreation through onSaveInstanceState and
     * onCreate, while currentInternalStepState tracks only what the current view shows.
     */
    private CurrentStepState currentStepState = CurrentStepState.WAITING_FOR_INPUT;

    /**
     * The state the UI represents, corresponds only with the representation of {@link #currentStepState}.
     */
    private CurrentStepState currentInternalStepState = CurrentStepState.WAITING_FOR_INPUT;

    /**
     * The constant names are saved with toString and read back with valueOf, so renaming a
     * constant makes restoring an older saved state throw.
     */
    private enum CurrentStepState {
        /**
         * Attach listeners to the user interface and wait for user input.
         */
        WAITING_FOR_INPUT, TRYING
    }

    public interface ErrorAssistantFragmentInteraction {
        /**
         * Starts the TRYING state.
         */
        void startTryingState();

        /**
         * Stops the TRYING state and returns to the WAITING_FOR_INPUT state.
         *
         * @param success Whether the attempt resolved the error.
         * @param wasCanceled Whether the return to the WAITING_FOR_INPUT state was based on a user cancellation.
         */
        void stopTryingState(boolean success, boolean wasCanceled);

        /**
         * Returns the tag of the fragment.
         *
         * @return The tag of the fragment.
         */
        String getFragmentTag();

        /**
         * Shows a custom fragment, usually created from a button on this {@link ErrorAssistantSuggestionFragment}.
         *
         * @param customFragment The custom fragment that is rendered to the user.
         */
        void showCustomFragment(ErrorAssistantCustomFragment customFragment);
    }

    /**
     * The same handler object is passed to the provider instance on creation, on view start, on
     * layout preparation and on stop.
     */
    private ErrorAssistantFragmentInteraction interactionHandler = new ErrorAssistantFragmentInteraction() {
        @Override
        public void startTryingState() {
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Starting TRYING state (%s)", currentErrorAssistantProviderInstance.getErrorAssistantProvider().getUniqueId());

            // A repeated start is ignored, so the keyboard is not hidden twice and the indicator
            // is not shown twice.
            if (currentStepState == CurrentStepState.TRYING){
                ManagedLog.wTagged(LOG_TAG, "ERROR_ASSIST", "We are already TRYING");
                return;
            }

            currentStepState = CurrentStepState.TRYING;

            hideSoftkeyboard();

            showTryingState();
        }

        @Override
        public void stopTryingState(boolean success, boolean wasCanceled) {
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Stopping TRYING state with %s (%s)", (success ? "success" : "failure"), currentErrorAssistantProviderInstance.getErrorAssistantProvider().getUniqueId());

            // If it wasn't a success, then let's expect we were in the TRYING state before (if not, let's display no failure message)
            if (!success && currentStepState != CurrentStepState.TRYING) {
                ManagedLog.wTagged(LOG_TAG, "ERROR_ASSIST", "We are not TRYING");
                return;
            }

            // We were in the trying state (or this call indicates success)
            boolean hadTheTryingState = (currentStepState == CurrentStepState.TRYING);

            // The logical state is reset before the host check, so it returns to WAITING_FOR_INPUT
            // even when the host turns out to be invalid.
            currentStepState = CurrentStepState.WAITING_FOR_INPUT;

            FragmentActivity activity = getActivity();
            if (activity == null || !(activity instanceof ErrorAssistantActivity)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
                return;
            }

            ErrorAssistantActivity errorAssistantActivity = ((ErrorAssistantActivity) activity);

            // A success always continues, even when TRYING was never shown. A failure needs UI
            // work only if the indicator is currently visible.
            if (success || currentInternalStepState == CurrentStepState.TRYING) {
                // We indicated trying before, start the indications to stop trying (yes, also on success)
                currentInternalStepState = CurrentStepState.WAITING_FOR_INPUT;

                // The indicator is hidden on both success and failure, before any switch to the
                // success result.
                if (progressIndicator != null) {
                    progressIndicator.setVisibility(View.GONE);
                }

                ErrorAssistantProviderInstance errorAssistantProviderInstance = currentErrorAssistantProviderInstance;
                ErrorAssistantProvider errorAssistantProvider = errorAssistantProviderInstance.getErrorAssistantProvider();

                if (success) {
                    ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Switching to success fragment");

                    // hadTheTryingState is false when success is reported without a preceding
                    // startTryingState.
                    errorAssistantActivity.showSuccessResult(hadTheTryingState, errorAssistantProviderInstance, errorAssistantProvider.getErrorAssistantGroup());
                }

            } else {
                ManagedLog.wTagged(LOG_TAG, "ERROR_ASSIST", "We are not showing TRYING");
            }
        }

        @Override
        public String getFragmentTag() {
            // This is the outer fragment's tag, which is the provider's unique id.
            return ErrorAssistantSuggestionFragment.this.getFragmentTag();
        }

        @Override
        public void showCustomFragment(ErrorAssistantCustomFragment fragment) {
            // Forward this to the activity that hosts our own fragment
            FragmentActivity activity = ErrorAssistantSuggestionFragment.super.getActivity();
            if (activity == null || !(activity instanceof ErrorAssistantActivity)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
                return;
            }

            ErrorAssistantActivity errorAssistantActivity = ((ErrorAssistantActivity) activity);

            errorAssistantActivity.showCustomFragment(fragment);
        }
    };

    /**
     * Creates a new fragment for displaying the given error suggestion.
     *
     * @param errorAssistantProvider The error suggestion to display.
     * @param history The history of the error resolution attempt.
     * @return A new fragment to use for the given error suggestion.
     */
    public static ErrorAssistantSuggestionFragment newInstance(ErrorAssistantProvider errorAssistantProvider, ErrorAssistantHistory history) {
        ErrorAssistantSuggestionFragment fragment = new ErrorAssistantSuggestionFragment();
        fragment.setArguments(errorAssistantProvider, history);
        return fragment;
    }

    /**
     * Attaches the given arguments to this object / fragment so Android can properly restore the state of this object/ fragment during recreation.
     *
     * @param errorAssistantProvider The error suggestion to display.
     * @param history The history of the error resolution attempt.
     */
    protected void setArguments(ErrorAssistantProvider errorAssistantProvider, ErrorAssistantHistory history) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_PROVIDER_UNIQUE_ID, errorAssistantProvider.getUniqueId());

        super.setArguments(arguments, history);

        // The instance is created right away, so it exists before onCreate. onCreate rebuilds it
        // only when the field is null, as happens after the system recreates the fragment from its
        // arguments.
        this.currentErrorAssistantProviderInstance = errorAssistantProvider.createInstanceForUsageWithinErrorAssistantActivity(this.interactionHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The step state is restored before the view exists; a restored TRYING state is shown
        // again at the end of onCreateView.
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes this key, so getString does not return null here
            // for a bundle this class saved.
            this.currentStepState = CurrentStepState.valueOf(savedInstanceState.getString(SAVED_STATE_IDENTIFIER_CURRENT_STEP_STATE));
        }

        if (this.currentErrorAssistantProviderInstance == null) {
            Bundle arguments = super.getArguments();
            ErrorAssistantProvider errorAssistantProvider = ErrorAssistantManager.getErrorAssistantProviderByUniqueId(arguments.getString(ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_PROVIDER_UNIQUE_ID));

            this.currentErrorAssistantProviderInstance = errorAssistantProvider.createInstanceForUsageWithinErrorAssistantActivity(this.interactionHandler);
        }

        // The fields above are set before the base class's onCreate runs.
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        FragmentActivity activity = super.getActivity();

        if (activity == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
            return null;
        }

        if (!(activity instanceof ErrorAssistantActivity)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
            return new View(activity);
        }

        if (this.currentErrorAssistantProviderInstance == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Error suggestion is not available");
            return new View(activity);
        }

        final ErrorAssistantActivity errorAssistantActivity = ((ErrorAssistantActivity) activity);

        final ErrorAssistantProviderInstance errorAssistantProviderInstance = this.currentErrorAssistantProviderInstance;
        final ErrorAssistantProvider errorAssistantProvider = errorAssistantProviderInstance.getErrorAssistantProvider();
        final ErrorAssistantGroup errorAssistantGroup = errorAssistantProvider.getErrorAssistantGroup();

        //region Prepare view construction
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Preparing error suggestion (%s) %s", errorAssistantProvider.getUniqueId(), super.toString());

        // This runs on every onCreateView, so it can run again after the view is recreated. The
        // matching stop call happens only in dispose.
        this.currentErrorAssistantProviderInstance.onUsageWithinErrorAssistantActivityStarted(this.interactionHandler);

        // Create the fragment's user interface
        View result = inflater.inflate(R.layout.error_assistant_suggestion_fragment, container, false);

        // The content is expanded only when arriving from a different group or with no history.
        // Moving between providers of the same group keeps the layout's default visibility.
        ErrorAssistantProvider lastErrorAssistantProviderInHistory = this.getHistory().getLastErrorAssistantProviderOrNull();
        if (lastErrorAssistantProviderInHistory == null || lastErrorAssistantProviderInHistory.getErrorAssistantGroup() != errorAssistantGroup) {
            // Make the whole content visible (in case it is currently hidden)
            ErrorAssistantContentView contentView = UserInterface.findSubViewWithAssertion(result, R.id.content);
            contentView.expandAllLayouts();
        }

        //endregion

        //region Show counter information
        {
            TextView counter = UserInterface.findSubViewWithAssertion(result, R.id.suggestionCountIndication);
            // The index is zero-based, so the first of three providers shows "(1/3)".
            counter.setText(String.format("(%d/%d)", errorAssistantProvider.getIndexInGroup() + 1, errorAssistantGroup.getProviderCount()));

            // A group with one provider, or none, hides the counter.
            if (errorAssistantGroup.getProviderCount() <= 1) {
                counter.setVisibility(View.GONE);
            } else {
                counter.setVisibility(View.VISIBLE);
            }
        }
        //endregion

        //region Show next button
        Button buttonNext = UserInterface.findSubViewWithAssertion(result, R.id.buttonNext);
        ErrorAssistantProvider nextErrorAssistantProviderOrNull = errorAssistantProvider.retrieveNextErrorAssistantProviderInGroupOrNull();
        // On the last provider, the next button turns into a report button that opens the failure
        // result.
        if (nextErrorAssistantProviderOrNull == null) {
            buttonNext.setText(StringFormatter.getString(R.string.error_assistant_button_next_to_report_error));
            buttonNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, not the value captured when the view was
                    // built.
                    errorAssistantActivity.showFailureResult(currentErrorAssistantProviderInstance);
                }
            });
        } else {
            final ErrorAssistantProvider nextQuickHelpProvider = nextErrorAssistantProviderOrNull;
            buttonNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorAssistantActivity.updateErrorCase(currentErrorAssistantProviderInstance, nextQuickHelpProvider);
                }
            });
        }
        //endregion

        //region Show previous button
        Button buttonPrevious = UserInterface.findSubViewWithAssertion(result, R.id.buttonPrevious);
        ErrorAssistantProvider previousErrorAssistantProviderOrNull = errorAssistantProvider.retrievePreviousErrorAssistantProviderInGroupOrNull();
        if (previousErrorAssistantProviderOrNull == null) {
            // The first provider gets no listener, and the disabled button is the only guard.
            buttonPrevious.setEnabled(false);
        } else {
            final ErrorAssistantProvider previousQuickHelpProvider = previousErrorAssistantProviderOrNull;
            buttonPrevious.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorAssistantActivity.updateErrorCase(currentErrorAssistantProviderInstance, previousQuickHelpProvider);
                }
            });
        }
        //endregion

        //region Show cancel button

        Button buttonCancel = UserInterface.findSubViewWithAssertion(result, R.id.buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorAssistantActivity.finish();
            }
        });
        //endregion

        // Prepare error indication during error resolution
        this.progressIndicator = UserInterface.findSubViewWithAssertion(result, R.id.progressIndicator);

        // Handler for the progressIndicator to disable any click behaviour from the underlying views below the progressIndicator
        this.progressIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Consume all touches on the progressIndicator backdrop.
        this.progressIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Create the error description
        ViewGroup errorDescriptionContainer = UserInterface.findSubViewWithAssertion(result, R.id.errorDescriptionContent);
        // With a non-null root, this inflate overload attaches the layout to the container, so the
        // container is what gets prepared.
        inflater.inflate(errorAssistantGroup.getErrorDescriptionLayoutId(), errorDescriptionContainer);
        errorAssistantGroup.prepareErrorDescriptionLayout(errorDescriptionContainer);

        // Create the suggestion's UI
        ViewGroup suggestionContainer = UserInterface.findSubViewWithAssertion(result, R.id.suggestionContent);
        inflater.inflate(errorAssistantProvider.getSuggestionLayoutId(), suggestionContainer);
        // Suggestion content comes from the provider's layout and is filled in by the instance,
        // which receives the interaction handler.
        this.currentErrorAssistantProviderInstance.prepareSuggestionLayout(suggestionContainer, this.interactionHandler);

        // This must come after progressIndicator is assigned, because showTryingState makes it
        // visible.
        if (this.currentStepState == CurrentStepState.TRYING) {
            showTryingState();
        }

        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Showing error suggestion (%s)", errorAssistantProvider.getUniqueId());

        return result;
    }

    @Override
    public void onDestroyView() {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Disposing error suggestion view (%s)", super.toString());

        // The new view starts without the indicator shown, so resetting this flag lets the next
        // showTryingState pass its already-showing guard.
        this.currentInternalStepState = CurrentStepState.WAITING_FOR_INPUT;

        this.progressIndicator = null;

        super.onDestroyView();
    }

    @Override
    public void dispose(boolean willQuit, boolean wasCanceled) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Disposing fragment for error suggestion (%s)", this.currentErrorAssistantProviderInstance.getErrorAssistantProvider().getUniqueId());

        // The stop call is forwarded here only, once per dispose call, with the cancellation flag
        // passed through.
        this.currentErrorAssistantProviderInstance.onUsageWithinErrorAssistantActivityStopped(wasCanceled, this.interactionHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the logical state is saved; currentInternalStepState describes the view and is
        // rebuilt with it.
        savedInstanceState.putString(SAVED_STATE_IDENTIFIER_CURRENT_STEP_STATE, this.currentStepState.toString());
    }

    @Override
    public void handleErrorUpdated(Intent errorIntent) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Handling updated error (%s)", this.currentErrorAssistantProviderInstance.getErrorAssistantProvider().getUniqueId());

        // Determine whether the error changed
        ErrorAssistantGroup errorAssistantGroup = ErrorAssistantManager.getMatchingErrorAssistantGroupOrNull(errorIntent);

        if (errorAssistantGroup == null) {
            // The error is not taken care of by the ErrorAssistant, do not change the fragment.

            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Error is not handled by ErrorAssistant");

            if (this.currentStepState == CurrentStepState.TRYING) {
                // An error the ErrorAssistant does not handle still ends a running attempt as a
                // failure, without changing the fragment.
                this.interactionHandler.stopTryingState(false, false);
            }

            return;
        }

        // There was an error and it is being taken care of by the ErrorAssistant. Show it.
        ErrorAssistantProviderInstance errorAssistantProviderInstance = this.currentErrorAssistantProviderInstance;
        ErrorAssistantProvider errorAssistantProvider = errorAssistantProviderInstance.getErrorAssistantProvider();
        // Groups are compared by reference.
        if (errorAssistantProvider.getErrorAssistantGroup() != errorAssistantGroup) {
            // The error changed, change the fragment
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Basic error changed, showing new fragment");

            FragmentActivity activity = getActivity();
            if (activity == null || !(activity instanceof ErrorAssistantActivity)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
                return;
            }

            ErrorAssistantActivity errorAssistantActivity = ((ErrorAssistantActivity) activity);

            // The current instance is passed along with the new group so the activity can switch
            // away from it.
            errorAssistantActivity.updateErrorCase(errorAssistantProviderInstance, errorAssistantGroup);

        } else if (this.currentStepState == CurrentStepState.TRYING) {
            // The same error occurred again while TRYING, so the attempt failed.

            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Current trying state resulted in same error");

            // The same error arriving while TRYING means the attempt failed. This hides the
            // indicator and keeps the fragment.
            this.interactionHandler.stopTryingState(false, false);

        } else {
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Same error received while not in TRYING state");

        }
    }

    /**
     * Returns the current error provider instance of this fragment.
     *
     * @return The error provider instance, null before setArguments or onCreate is called.
     */
    public ErrorAssistantProviderInstance getCurrentErrorAssistantProviderInstance() {
        return this.currentErrorAssistantProviderInstance;
    }

    @Override
    public String getFragmentTag() {
        // Each provider's fragment gets a distinct tag, namely the provider's unique id. This
        // requires the provider instance to be set.
        return this.currentErrorAssistantProviderInstance.getErrorAssistantProvider().getUniqueId();
    }

    private void showTryingState() {
        // This guard keeps the indicator from being shown twice while it is already visible.
        if (this.currentInternalStepState == CurrentStepState.TRYING) {
            ManagedLog.wTagged(LOG_TAG, "ERROR_ASSIST", "We are already showing TRYING");
            return;
        }

        this.progressIndicator.invalidate();
        this.progressIndicator.setVisibility(View.VISIBLE);

        // The flag is set only after the indicator is visible, so stopTryingState hides it only
        // when it was actually shown.
        this.currentInternalStepState = CurrentStepState.TRYING;
    }
}
