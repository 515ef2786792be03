/*
 * Shows a "delete all" confirmation message box and reports a confirmed deletion to an optional
 * listener. Both show overloads pass the same three strings and the object itself as click
 * listener to DialogManager, with a null listener for the cancel text. The one overload takes an
 * Activity to pass on and the other does not. The onClick callback logs the interaction, allows
 * wrapped interaction around the listener call, then restores the earlier allowance and closes the
 * log entry.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.app.Activity;
import android.content.DialogInterface;

import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class DeleteConfirmatonDialog implements DialogInterface.OnClickListener
{
    private static final String LOG_TAG = "DeleteConfirmatonDialog";

    public interface DeleteConfirmatonDialogListener
    {
        void onDeletionConfirmed();
    }

    /**
     * May be null; onClick checks it before calling, so a dialog without a listener only logs the
     * click.
     */
    private DeleteConfirmatonDialogListener listener;

    public DeleteConfirmatonDialog(DeleteConfirmatonDialogListener listener)
    {
        this.listener = listener;
    }

    public void show(Activity activity)
    {
        String dialogMessageTitle = StringFormatter.getString(R.string.delete_all);
        String dialogMessageText = StringFormatter.getString(R.string.dialog_delete_check);
        String dialogMessageResult = StringFormatter.getString(R.string.dialog_delete_result);

        // The activity is passed on as the last argument, unlike the overload below.
        DialogManager.showMessageBox(dialogMessageTitle, dialogMessageText, dialogMessageResult, this, StringFormatter.getString(R.string.dialog_delete_cancel), null, activity);
    }

    public void show()
    {
        String dialogMessageTitle = StringFormatter.getString(R.string.delete_all);
        String dialogMessageText = StringFormatter.getString(R.string.dialog_delete_check);
        String dialogMessageResult = StringFormatter.getString(R.string.dialog_delete_result);

        DialogManager.showMessageBox(dialogMessageTitle, dialogMessageText, dialogMessageResult, this, StringFormatter.getString(R.string.dialog_delete_cancel), null);
    }

    /**
     * The selection value is only logged and never examined, so every click that DialogManager
     * routes here counts as a confirmation.
     */
    public void onClick(DialogInterface dialog, int selection)
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Delete confirmation was activated (%d)", selection);

        // The return value tells whether this call changed the flag, so the later reset undoes
        // only this method's change, and the listener runs while wrapped interaction is allowed.
        boolean wrappedInteractionAllowanceChanged = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(true);
        if(listener != null)
        {
            listener.onDeletionConfirmed();
        }
        if(wrappedInteractionAllowanceChanged)
        {
            //If interaction was not allowed before, reset its state
            InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
        }

        // Closes the interaction entry opened at the start of this method, after the listener and
        // any reset have run.
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }
}
