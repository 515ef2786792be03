package com.allaza.AGEphone.Activity.UserInterface;

import android.app.Activity;
import android.content.DialogInterface;

import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

/**
 * Reusable dialog that displays a confirmation message with OK and Cancel
 * buttons and executes a user-provided callback on OK
 */
public class ConfirmatonDialog implements DialogInterface.OnClickListener {
	/** Log tag for the current class */
	private static final String LOG_TAG = "ConfirmatonDialog";

	/** Title of the dialog */
	private String title = "";

	/** Message to display in the dialog */
	private String message = "";

	/** User-provided callback */
	private ConfirmatonDialogListener listener = null;

	/**
	 * Listener interface that receives the onConfirm event
	 */
	public interface ConfirmatonDialogListener {
		/**
		 * Callback for the onConfirm event
		 */
		void onConfirm();
	}

	/**
	 * Constructor
	 * 
	 * @param title
	 *            Title of the dialog
	 * @param message
	 *            Message to display in the dialog
	 * @param listener
	 *            User-provided callback
	 */
	public ConfirmatonDialog(String title, String message,
			ConfirmatonDialogListener listener) {
		this.title = title;
		this.message = message;
		this.listener = listener;
	}

	/**
	 * Show the dialog
	 * 
	 * @param activity
	 *            Parent {@link Activity}
	 */
	public void show(Activity activity) {
		// OK is routed to onClick of this object. Cancel gets a null listener, so only OK reaches
		// the callback.
		DialogManager.showMessageBox(
				title,
				message,
				StringFormatter.getString(R.string.ok),
				this,
				StringFormatter.getString(R.string.cancel),
				null,
				activity);
	}

	/**
	 * Show the dialog
	 */
	public void show() {
		// Same dialog, shown without a parent activity argument.
		DialogManager.showMessageBox(
				title,
				message,
				StringFormatter.getString(R.string.ok),
				this,
				StringFormatter.getString(R.string.cancel),
				null);
	}

	/**
	 * Gets invoked when OK is pressed. Invokes the user-provided callback.
	 * 
	 * @param dialog
	 *            see
	 *            {@link DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)}
	 * @param which
	 *            see
	 *            {@link DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)}
	 */
	public void onClick(DialogInterface dialog, int which) {
		InteractionMonitoring.interactionEntry(LOG_TAG,
				InteractionMonitoring.InteractionSource.USER,
				"Delete confirmation was activated (%d)", which);

		// allow wrapped interactions while the callback runs
		boolean wrappedInteractionAllowanceChanged = InteractionMonitoring
				.setWetherWrappedInteractionIsCurrentlyAllowed(true);

		// The listener may be null; then only the entry and exit monitoring happens.
		if (listener != null) {
			listener.onConfirm();
		}

		// The allowance is switched back only when the setter returned true.
		if (wrappedInteractionAllowanceChanged) {
			InteractionMonitoring
					.setWetherWrappedInteractionIsCurrentlyAllowed(false);
		}

		InteractionMonitoring.interactionExit(LOG_TAG,
				InteractionMonitoring.InteractionSource.USER);
	}
}
