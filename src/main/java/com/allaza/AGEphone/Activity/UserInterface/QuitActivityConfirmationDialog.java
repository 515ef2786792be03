/*
 * Builds a quit confirmation message box and shows it through DialogManager. OK may store the "do
 * not show again" choice and then exits the main activity; Cancel only records the interaction.
 * The layout-inflated callback stores the checkbox in a field that the OK listener reads later, so
 * OK depends on that callback having run for the current dialog. Each button listener wraps its
 * work in a matching interactionEntry/interactionExit pair.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.ApplicationSettings;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class QuitActivityConfirmationDialog {

    private final static String LOG_TAG = "QuitActivityConfirmationDialog";

    /**
     * This field is null until the dialog layout has been inflated. It is reassigned each time
     * show() inflates a new layout, and the OK listener reads it.
     */
    private CheckBox doNotShowAgainCheckBox;

    public void show()
    {
        DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
        messageBoxData.titleResourceId = R.string.quit_activity_confirmation_heading;
        messageBoxData.layoutResourceId = R.layout.dialog_quit_activity_confirmation;
        messageBoxData.positiveButtonTextResourceId = R.string.ok;
        messageBoxData.positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InteractionMonitoring.interactionEntry(
                        LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "Quit button was activated");
                // The preference is written only when the box is ticked. Leaving it unticked never
                // re-enables a dialog that was turned off earlier.
                if (doNotShowAgainCheckBox.isChecked())
                {
                    ApplicationSettings applicationSettings = GlobalClassAccess.getMainActivity().getApplicationSettings();
                    // If settings are unavailable, the problem is reported as a BUG. The quit
                    // still goes ahead; only the preference is lost.
                    if (applicationSettings!=null) {
                        ManagedLog.i(LOG_TAG, "Will not show QuitActivityConfirmationDialog in the future");
                        applicationSettings.updateShowQuitActivityConfirmationDialog(false);
                    } else {
                        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Can't get applicationSettings, request to not show quit confirmation dialog anymore will not be stored.");
                    }
                }
                // Exit runs whether or not the preference was saved.
                GlobalClassAccess.getMainActivity().exit(false, false, true);
                // The interaction is closed after the exit call, so the exit's own work is logged
                // inside this interaction.
                InteractionMonitoring.interactionExit(
                        LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER);
            }
        };
        messageBoxData.negativeButtonTextResourceId = R.string.cancel;
        // Cancel has no effect beyond the entry/exit record.
        messageBoxData.negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InteractionMonitoring.interactionEntry(
                        LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "Cancel button was activated");
                InteractionMonitoring.interactionExit(
                        LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER);
            }
        };
        messageBoxData.messageBoxDialogLayoutInflatedCallback = new DialogManager.MessageBoxDialogLayoutInflatedCallback()
        {
            @Override
            public void onDialogLayoutInflated(AlertDialog dialog, View layoutView) {
                doNotShowAgainCheckBox = (CheckBox)UserInterface.findSubViewWithAssertion(
                        layoutView,
                        R.id.ShowAgainCheckBox);
                // The box is forced unticked each time the dialog appears, so a choice never
                // carries over from an earlier showing.
                doNotShowAgainCheckBox.setChecked(false);

                TextView dialogQuitActivity = (TextView) UserInterface.findSubViewWithAssertion(
                        layoutView,
                        R.id.dialog_quit_activity_text);
                // The message comes from a string resource through StringFormatter and is not set
                // in the layout XML.
                CharSequence quitActivityConfirmationText = StringFormatter.getString(R.string.quit_activity_confirmation_text_normal);
                dialogQuitActivity.setText(quitActivityConfirmationText);
            }
        };

        DialogManager.showMessageBox(messageBoxData);
    }
}
