package com.allaza.AGEphone.Helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A simple dialog fragment which displays a simple message (and single button) to the calling activity.
 * The text displayed to the user is defined using the arguments KEY_TITLE_STRING_ID, KEY_MESSAGE_STRING_ID and KEY_BUTTON_LABEL_STRING_ID.
 * Use them as integer arguments to pass the string ids [int] of the strings to display as the title, message and button label.
 */
public class SimpleMessageDialogFragment extends DialogFragment {
	/**
	 * The string resource ids live in the arguments bundle, which is kept when the fragment is
	 * recreated; plain fields would not be.
	 */
	private static final String LOG_TAG = "SimpleMessageDialogFragment";


	// region Fragment arguments
	public static final String KEY_TITLE_STRING_ID = "title";
	public static final String KEY_MESSAGE_STRING_ID = "message";
	public static final String KEY_BUTTON_LABEL_STRING_ID = "button_label";
	// endregion Fragment arguments


	// region Constructors
	public SimpleMessageDialogFragment() {
		// Android recreates fragments through the no-argument constructor, so it has to exist;
		// content then comes from the saved arguments.
		ManagedLog.i(LOG_TAG, "initialize");
	}

	/**
	 * Passing -1 for an id leaves that part of the dialog out.
	 */
	public SimpleMessageDialogFragment(int titleStringId, int messageStringId, int buttonLabelStringId) {
		ManagedLog.i(LOG_TAG, "initialize");

		Bundle arguments = new Bundle();
		arguments.putInt(KEY_TITLE_STRING_ID, titleStringId);
		arguments.putInt(KEY_MESSAGE_STRING_ID, messageStringId);
		arguments.putInt(KEY_BUTTON_LABEL_STRING_ID, buttonLabelStringId);
		setArguments(arguments);
	}
	// endregion Constructors


	// region Lifecycle callback
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ManagedLog.i(LOG_TAG, "onCreateDialog()");

		// initialize alert dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// set title
		int titleStringId = getArguments().getInt(KEY_TITLE_STRING_ID, -1);
		// -1 is the default for a missing key; in that case no title is set.
		if (titleStringId != -1) {
			builder.setTitle(titleStringId);
		}

		// set message text
		int messageStringId = getArguments().getInt(KEY_MESSAGE_STRING_ID, -1);
		if (messageStringId != -1) {
			builder.setMessage(messageStringId);
		}

		// set button label
		int buttonLabelStringId = getArguments().getInt(KEY_BUTTON_LABEL_STRING_ID, -1);
		if (buttonLabelStringId != -1) {
			// A null listener is enough here: an AlertDialog button dismisses the dialog by
			// itself.
			builder.setPositiveButton(buttonLabelStringId, null);
		}

		// create and return dialog
		return builder.create();
	}
	// endregion
}
