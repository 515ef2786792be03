package com.allaza.agephone.errorassistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantGroup;

/**
 * Fragment of the Error Assistant that shows the result of the error resolution tool after it has resolved an error.
 */
public class ErrorAssistantSuccessFragment extends ErrorAssistantStepFragment {

    /**
     * The group is stored only by its unique id; onCreate resolves the id back to the group
     * through ErrorAssistantManager.
     */
    private static final String ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_GROUP_UNIQUE_ID = "errorAssistantGroupUniqueId";
    private static final String ARGUMENTS_IDENTIFIER_SUCCEEDED_BECAUSE_OF_USER_INTERACTION = "succeededBecauseOfUserInteraction";

    private static final String LOG_TAG = "ErrorAssistantSuccessFragment";

    /**
     * This tag is the same for every success screen, whatever the group.
     */
    private static final String FRAGMENT_TAG = "SuccessFragment";

    /**
     * The error specification to display.
     */
    private ErrorAssistantGroup currentErrorAssistantGroup = null;

    /**
     * Indicates whether the error was solved by user interaction, decides which kind of layout to show.
     */
    private boolean succeededBecauseOfUserInteraction = true;

    /**
     * Creates a new fragment for showing the result of the error resolution tool after it has successfully resolved an error.
     *
     * @param succeededBecauseOfUserInteraction Indicates whether the error was resolved thanks to the user interaction.
     * @param finalErrorAssistantGroup          The error group a successful error resolution ended at.
     * @param history                           The history of the error resolution attempt.
     */
    public static ErrorAssistantSuccessFragment newInstance(boolean succeededBecauseOfUserInteraction, ErrorAssistantGroup finalErrorAssistantGroup, ErrorAssistantHistory history) {
        // Always create this fragment through this method, because onCreate reads both argument
        // keys and the history from the arguments bundle.
        ErrorAssistantSuccessFragment fragment = new ErrorAssistantSuccessFragment();
        fragment.setArguments(succeededBecauseOfUserInteraction, finalErrorAssistantGroup, history);
        return fragment;
    }

    /**
     * Attaches the given arguments to this object / fragment so Android can properly restore the state of this object/ fragment during recreation.
     *
     * @param succeededBecauseOfUserInteraction Indicates whether the error was resolved thanks to the user interaction.
     * @param finalErrorAssistantGroup          The error group a successful error resolution ended at.
     * @param history                           The history of the error resolution attempt.
     */
    protected void setArguments(boolean succeededBecauseOfUserInteraction, ErrorAssistantGroup finalErrorAssistantGroup, ErrorAssistantHistory history) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENTS_IDENTIFIER_SUCCEEDED_BECAUSE_OF_USER_INTERACTION, succeededBecauseOfUserInteraction);
        // finalErrorAssistantGroup must not be null, because its unique id is read here.
        arguments.putString(ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_GROUP_UNIQUE_ID, finalErrorAssistantGroup.getUniqueId());

        // The base class receives the bundle together with the history, which getHistory later
        // returns to the send button.
        super.setArguments(arguments, history);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null unless arguments were set, so a fragment built without newInstance fails
        // here.
        Bundle arguments = super.getArguments();
        // A missing key reads as false, which selects the layout without user interaction.
        this.succeededBecauseOfUserInteraction = arguments.getBoolean(ARGUMENTS_IDENTIFIER_SUCCEEDED_BECAUSE_OF_USER_INTERACTION);
        // The lookup result may be null; onCreateView checks this and shows an empty view instead
        // of the result.
        this.currentErrorAssistantGroup = ErrorAssistantManager.getErrorAssistantGroupByUniqueId(arguments.getString(ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_GROUP_UNIQUE_ID));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = super.getActivity();

        // With no host activity, no view can be built, so none is returned.
        if (activity == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
            return null;
        }

        // The button handlers need ErrorAssistantActivity, so any other host gets an empty
        // placeholder view.
        if (!(activity instanceof ErrorAssistantActivity)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
            return new View(activity);
        }

        if (this.currentErrorAssistantGroup == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Error suggestion is not available");
            return new View(activity);
        }

        // The flag is logged negated, so errorResolvedItself is true exactly when no user
        // interaction led to the success.
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Preparing success indication (%s) errorResolvedItself: %b", this.currentErrorAssistantGroup.getUniqueId(), !this.succeededBecauseOfUserInteraction);

        final ErrorAssistantActivity errorAssistantActivity = ((ErrorAssistantActivity) activity);

        // Create the fragment's user interface
        View result;
        // The two layouts contain different buttons: send and cancel with user interaction, only
        // close without it.
        if (this.succeededBecauseOfUserInteraction) {
            result = inflater.inflate(R.layout.error_assistant_success_fragment, container, false);
        } else {
            result = inflater.inflate(R.layout.error_assistant_success_without_user_interaction_fragment, container, false);
        }

        {
            // Make the whole content visible (in case it is currently hidden)
            ErrorAssistantContentView contentView = UserInterface.findSubViewWithAssertion(result, R.id.content);
            // The success result is always shown fully expanded.
            contentView.expandAllLayouts();
        }

        // Keep this branch in step with the layout choice above, because each layout contains only
        // its own button ids.
        if (this.succeededBecauseOfUserInteraction) {
            {
                // Attach the 'send' button
                Button buttonSend = UserInterface.findSubViewWithAssertion(result, R.id.buttonSend);
                buttonSend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The history is read when the button is clicked, not when the view is
                        // built.
                        ErrorAssistantEmailHelper.writeSuccessEmail(getHistory());
                    }
                });

            }

            {
                // Attach the 'cancel' button
                Button buttonCancel = UserInterface.findSubViewWithAssertion(result, R.id.buttonCancel);
                buttonCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorAssistantActivity.finish();
                    }
                });
            }

        } else {
            {
                // Attach the 'close' button
                Button buttonClose = UserInterface.findSubViewWithAssertion(result, R.id.buttonClose);
                buttonClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorAssistantActivity.finish();
                    }
                });
            }
        }

        // Create the error description
        this.currentErrorAssistantGroup.prepareErrorDescriptionLayout(result);

        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Showing success indication (%s)", this.currentErrorAssistantGroup.getUniqueId());

        return result;
    }

    @Override
    public void dispose(boolean willQuit, boolean wasCanceled) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Disposing fragment for success indication (%s)", this.currentErrorAssistantGroup == null ? null : this.currentErrorAssistantGroup.getUniqueId());
    }

    @Override
    public void handleErrorUpdated(Intent errorIntent) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Handling new error (%s)", this.currentErrorAssistantGroup == null ? null : this.currentErrorAssistantGroup.getUniqueId());

        // Determine whether the error changed
        ErrorAssistantGroup errorAssistantGroup = ErrorAssistantManager.getMatchingErrorAssistantGroupOrNull(errorIntent);

        // A null group means the error is not handled by the ErrorAssistant, so the success screen
        // stays.
        if (errorAssistantGroup == null) {
            // The error is not taken care of by the ErrorAssistant, do not change the fragment.
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Error is not handled by ErrorAssistant");
            return;
        }

        // There was an error and it is being taken care of by the ErrorAssistant. Show it.

        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Basic error changed, showing new fragment");

        // Any error that the ErrorAssistant handles replaces the success screen, even when it is
        // in the same group as the one just resolved.
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof ErrorAssistantActivity)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
            return;
        }

        ErrorAssistantActivity errorAssistantActivity = ((ErrorAssistantActivity) activity);

        // Null is passed as the previous provider instance, because the success screen has none.
        errorAssistantActivity.updateErrorCase(null, errorAssistantGroup);
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
