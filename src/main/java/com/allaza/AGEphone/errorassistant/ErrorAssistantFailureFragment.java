/*
 * Shows the final step of the error assistant, used when no suggestion solved the problem. It lets
 * the user send a failure report with a comment, go back to the last step, or cancel. newInstance
 * stores only the group's unique id in the arguments, and onCreate turns that id back into the
 * group object. onCreateView checks the host activity, builds the layout and wires the buttons to
 * the activity and the shared history. When a new error intent arrives, it is mapped to a group,
 * and the activity is asked to switch only when that group differs from the one shown.
 */
package com.allaza.agephone.errorassistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantGroup;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantProvider;

public class ErrorAssistantFailureFragment extends ErrorAssistantStepFragment
{
    private final static String LOG_TAG = "ErrorAssistantFailureFragment";
    private final static String FRAGMENT_TAG = "FailureFragment";

    /**
     * Argument key under which setArguments stores the group id and onCreate reads it back.
     */
    private final static String ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_GROUP_UNIQUE_ID = "errorAssistantGroupUniqueId";

    /**
     * Set in onCreate from the stored id; it stays null when the manager finds no group for that
     * id.
     */
    private ErrorAssistantGroup currentErrorAssistantGroup = null;

    /**
     * Kept as a field so the send listener reads the comment text at click time, not when the view
     * is built.
     */
    private EditText userComment;

    /**
     * Creates a new instance of this class
     */
    public static ErrorAssistantFailureFragment newInstance(ErrorAssistantGroup finalErrorAssistantGroup, ErrorAssistantHistory errorAssistantHistory)
    {
        ErrorAssistantFailureFragment fragment = new ErrorAssistantFailureFragment();

        fragment.setArguments(finalErrorAssistantGroup, errorAssistantHistory);

        return fragment;
    }

    protected void setArguments(ErrorAssistantGroup finalErrorAssistantGroup, ErrorAssistantHistory errorAssistantHistory)
    {
        Bundle arguments = new Bundle();
        // Only the id is put in the Bundle, so the arguments stay a plain string and the group is
        // looked up again in onCreate.
        arguments.putString(ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_GROUP_UNIQUE_ID,finalErrorAssistantGroup.getUniqueId());

        // The history is passed to the superclass, and getHistory later returns it to the send and
        // previous buttons.
        super.setArguments(arguments,errorAssistantHistory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = super.getArguments();

        // If this lookup fails, onCreateView logs an error and shows an empty View instead of the
        // layout.
        currentErrorAssistantGroup = ErrorAssistantManager.getErrorAssistantGroupByUniqueId(arguments.getString(ARGUMENTS_IDENTIFIER_ERROR_ASSISTANT_GROUP_UNIQUE_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final FragmentActivity activity = super.getActivity();
        // With no activity attached, no View can be built, so null is returned.
        if(activity == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,LOG_TAG, "Invalid fragment usage");
            return null;
        }
        else if(!(activity instanceof ErrorAssistantActivity))
        {
            // A foreign host activity gets an empty View, because the buttons below need
            // ErrorAssistantActivity methods.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,LOG_TAG, "Invalid fragment usage");
            return new View(activity);
        }

        final ErrorAssistantGroup errorAssistantGroup = currentErrorAssistantGroup;
        if(errorAssistantGroup == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,LOG_TAG, "Error suggestion is not available");
            return new View(activity);
        }

        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Preparing failure indication (%s)",errorAssistantGroup.getUniqueId());

        final ErrorAssistantActivity errorAssistantActivity = (ErrorAssistantActivity)activity;

        View view = inflater.inflate(R.layout.error_assistant_failure_fragment, container, false);

        // Every layout section is expanded, so the full failure content shows without further
        // taps.
        ErrorAssistantContentView contentView = UserInterface.findSubViewWithAssertion(view, R.id.content);
        contentView.expandAllLayouts();

        userComment = UserInterface.findSubViewWithAssertion(view, R.id.userComment);

        Button buttonSend = UserInterface.findSubViewWithAssertion(view, R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The comment text is read when the button is clicked and sent together with all
                // recorded steps.
                ErrorAssistantEmailHelper.writeFailureEmail(getHistory(), userComment.getText().toString());
            }
        });

        Button buttonCancel = UserInterface.findSubViewWithAssertion(view, R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                errorAssistantActivity.finish();
            }
        });

        Button buttonPrevious = UserInterface.findSubViewWithAssertion(view, R.id.buttonPrevious);
        // The most recently added history entry decides where the previous button leads.
        final ErrorAssistantProvider previousErrorAssistantProvider = super.getHistory().getLastErrorAssistantProviderOrNull();

        if(previousErrorAssistantProvider == null)
        {
            // With an empty history there is no earlier step to return to, so the button stays
            // visible but disabled.
            buttonPrevious.setEnabled(false);
        }
        else
        {
            buttonPrevious.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // just show the previous error case again, don't change the error
                    errorAssistantActivity.updateErrorCase(null, previousErrorAssistantProvider);
                }
            });
        }

        // The group fills its own error description into the inflated view before it is returned.
        errorAssistantGroup.prepareErrorDescriptionLayout(view);

        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Showing failure indication (%s)",errorAssistantGroup.getUniqueId());
        return view;
    }

    @Override
    public void dispose(boolean willQuit, boolean wasCanceled)
    {
        // Only logs; the fragment holds nothing that needs releasing here.
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Disposing fragment for failure indication (%s)", currentErrorAssistantGroup != null ? currentErrorAssistantGroup.getUniqueId() : null);
    }

    @Override
    public void handleErrorUpdated(Intent errorIntent)
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Handling new error (%s)", currentErrorAssistantGroup != null ? currentErrorAssistantGroup.getUniqueId() : null);

        // A null result means no group covers this error, so the current screen is kept.
        ErrorAssistantGroup matchingErrorAssistantGroup = ErrorAssistantManager.getMatchingErrorAssistantGroupOrNull(errorIntent);
        if (matchingErrorAssistantGroup == null)
        {
            // we cannot handle this error
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Error is not handled by ErrorAssistant");

            return;
        }

        // check, if we currently have a different error case displayed. If this is the case, we want to show the new error, otherwise we want to ignore it
        if(currentErrorAssistantGroup != matchingErrorAssistantGroup)
        {
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Basic error changed, showing new fragment");

            final FragmentActivity activity = getActivity();
            if(activity == null || !(activity instanceof ErrorAssistantActivity))
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment usage");
                return;
            }

            final ErrorAssistantActivity errorAssistantActivity = (ErrorAssistantActivity)activity;
            // As with the previous button, the first argument is null and the target is passed
            // second.
            errorAssistantActivity.updateErrorCase(null, matchingErrorAssistantGroup);
        }
        else
        {
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Same error received, ignoring error");
        }
    }

    @Override
    public String getFragmentTag()
    {
        return FRAGMENT_TAG;
    }
}
