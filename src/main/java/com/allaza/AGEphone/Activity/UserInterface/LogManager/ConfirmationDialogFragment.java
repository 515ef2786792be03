/*
 * Builds an OK/Cancel alert dialog and routes the button presses back to the hosting activity. The
 * optional title and message come as string resource ids in the fragment arguments. The fragment
 * keeps no result of its own, so the caller must keep whatever the confirmation is about, for
 * example in the same arguments bundle.
 */
package com.allaza.AGEphone.Activity.UserInterface.LogManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

public class ConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // Public interface
    // /////////////////////////////////////////////////////////////////////////////////////////////

    public static final String KEY_TITLE_STRING_ID = "title";
    public static final String KEY_MESSAGE_STRING_ID = "message";

    /**
     * The host activity implements this contract; the fragment finds it by casting getActivity(),
     * so a listener supplied any other way is not called.
     */
    public interface ConfirmationDialogListener
    {
        public void onPositiveButton();

        public void onNegativeButton();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // Private interface
    // /////////////////////////////////////////////////////////////////////////////////////////////

    private static final String LOG_TAG = "ConfirmationDialogFragment";

    /**
     * The public no-argument constructor is what the fragment manager uses when it recreates the
     * dialog; all configuration travels in the arguments.
     */
    public ConfirmationDialogFragment()
    {
        ManagedLog.i(LOG_TAG, "initialize");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ManagedLog.i(LOG_TAG, "onCreateDialog()");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set title (optional)
        int titleResourceId = getArguments().getInt(KEY_TITLE_STRING_ID, -1);

        if (titleResourceId != -1)
        {
            builder.setTitle(titleResourceId);
        }

        int messageResourceId = getArguments().getInt(KEY_MESSAGE_STRING_ID, -1);

        if (messageResourceId != -1)
        {
            builder.setMessage(messageResourceId);
        }

        // Both buttons use this fragment as their click listener, and onClick tells them apart by
        // the which code.
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        FragmentActivity activity = getActivity();

        // When the host activity does not implement the listener, a press only closes the dialog
        // with no callback.
        if (activity instanceof ConfirmationDialogListener)
        {
            ConfirmationDialogListener listener = (ConfirmationDialogListener) activity;

            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    listener.onPositiveButton();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    listener.onNegativeButton();
                    break;
            }
        }
    }
}
