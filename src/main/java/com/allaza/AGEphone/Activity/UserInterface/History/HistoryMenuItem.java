/*
 * Defines the actions of the call history menu and what each one does when chosen. Each constant
 * carries a numeric item id and a title; the title is read through StringFormatter once, when the
 * enum class is first initialized. Menu code finds the constant for a selected id with
 * valueIfContainsItemId and then calls onMenuItemSelected with the CallHistoryView and the chosen
 * display item. Some actions open contact screens or start intents. The deletions go through
 * CallHistoryAccessor and refresh the view when their pending operation finishes on the main
 * thread. Playing and sharing both find the file through getRecordingFileName.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.UserInterface.DeleteConfirmatonDialog;
import com.allaza.AGEphone.Activity.UserInterface.DeleteConfirmatonDialog.DeleteConfirmatonDialogListener;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DateAndTimeUtils;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.PendingOperation.PendingOperationFinishedCallback;
import com.allaza.AGEphone.Helper.ReturnParameters.BooleanReturnParameter;
import com.allaza.AGEphone.Helper.ReturnParameters.StringReturnParameter;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Helper.Tasks.SimpleTaskResult;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;

/**
 * Each constant overrides onMenuItemSelected from HistoryMenuItemInterface, so the behaviour lives
 * in the constant bodies rather than in a switch over item ids.
 */
public enum HistoryMenuItem implements HistoryMenuItemInterface
{
    CALL_CONTACT(1, StringFormatter.getString(R.string.call))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            // Leaves the actual dialing entirely to the view.
            historyView.callHistoryItem(currentDisplayItem);
        }
    },

    CREATE_CONTACT(2, StringFormatter.getString(R.string.create_contact))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            // Passes the item's dial number so the contact creation screen can use it for the new
            // entry.
            ContactAccessor.openCreateContactActivity(GlobalClassAccess.getMainActivity().getDisplayContext(),
                    currentDisplayItem.getNumberToDialFromHistory());
        }
    },

    VIEW_CONTACT(3, StringFormatter.getString(R.string.view_contact))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            // The contact comes from a pending lookup, and only its current value is inspected
            // here.
            final PendingOperation<ContactData> pendingContactData = currentDisplayItem.getContactData();
            // Both a valid contact and a non-null identifier are required; otherwise nothing opens
            // and only a warning is logged.
            if (pendingContactData.getCurrentValue().isValid() && pendingContactData.getCurrentValue().getUniqueContactIdentifier() != null)
                ContactAccessor.openViewContactActivity(GlobalClassAccess.getMainActivity().getDisplayContext(),
                        pendingContactData.getCurrentValue().getUniqueContactIdentifier());
            else
                ManagedLog.w(LOG_TAG, "Cannot view contact, invalid contact info in use");
        }
    },

    DELETE_ITEM(4, StringFormatter.getString(R.string.delete_item))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            // The deletion runs as a pending operation, so the list cannot be refreshed right
            // after this call.
            final PendingOperation<SimpleTaskResult> deletionTask = CallHistoryAccessor.deleteHistoryItem(currentDisplayItem.getCallHistoryEntry());
            deletionTask.addCallbackTriggeredOnMainThread(new PendingOperationFinishedCallback<SimpleTaskResult>()
            {
                @Override
                public void onPendingOperationFinished(PendingOperation<SimpleTaskResult> pendingOperation, SimpleTaskResult taskResult)
                {
                    // The view may have been detached while the deletion ran. The refresh is
                    // skipped then, and it happens here whether or not the task succeeded.
                    if (historyView != null && historyView.isAttachedToWindow())
                        historyView.onCallHistoryChanged();
                }
            });
        }
    },

    PLAY_RECORDING(5, StringFormatter.getString(R.string.play_recording))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            ManagedLog.i(LOG_TAG, "Playing history recording via menu");
            playRecording(historyView, currentDisplayItem);
        }
    },

    DELETE_RECORDING(6, StringFormatter.getString(R.string.delete_recording))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            // The returned value is not used, and the refresh on the next line follows directly
            // rather than waiting for a completion callback.
            CallHistoryAccessor.deleteRecordingOfHistoryItem(currentDisplayItem.getCallHistoryEntry());
            historyView.onCallHistoryChanged();
        }
    },

    SHARE_RECORDING(7, StringFormatter.getString(R.string.share_recording))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            shareRecording(currentDisplayItem);
        }
    },

    DELETE_ALL(8, StringFormatter.getString(R.string.delete_all))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            // Ignores currentDisplayItem and works on the whole history. The entry here pairs with
            // the exit after show(), which runs as soon as the dialog is displayed, not after the
            // user answers.
            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Options menu delete item was activated");

            // The listener holds the real deletion, so nothing is deleted unless the user confirms
            // in the dialog.
            DeleteConfirmatonDialog deleteConfirmationDialog = new DeleteConfirmatonDialog(new DeleteConfirmatonDialogListener()
            {
                @Override
                public void onDeletionConfirmed()
                {
                    // The confirmation handler opens its own interaction entry, closed by the exit
                    // at the end of this method.
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "User confirmed call history deletion");
                    // The call returns the setting that was in effect before, and that value is
                    // checked once the deletion has been started.
                    boolean previousInteractionMonitoringState = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(true);

                    // Deletion only happens when the profile uses call history; otherwise only a
                    // warning is reported.
                    if (AGEphoneProfile.useCallHistory())
                    {
                        final PendingOperation<SimpleTaskResult> deletionTask = CallHistoryAccessor.deleteCompleteHistory();
                        deletionTask.addCallbackTriggeredOnMainThread(new PendingOperationFinishedCallback<SimpleTaskResult>()
                        {
                            @Override
                            public void onPendingOperationFinished(PendingOperation<SimpleTaskResult> pendingOperation,
                                    SimpleTaskResult taskResult)
                            {
                                ManagedLog.i(LOG_TAG, "Call history got deleted");

                                // Unlike single-item deletion, the refresh needs a successful task
                                // as well as a view that is still attached.
                                if (taskResult.getTaskSucceeded() && historyView != null && historyView.isAttachedToWindow())
                                    historyView.onCallHistoryChanged();
                            }
                        });
                    }
                    else
                        ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "Call history is not in use!");

                    if (previousInteractionMonitoringState)
                        InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                }
            });

            deleteConfirmationDialog.show();
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
        }
    },

    SHARE(9, StringFormatter.getString(R.string.share))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            // Share call history
            AsyncTask<Void, Void, Void> shareHistory = new AsyncTask<Void, Void, Void>()
            {
                // Filled in onPreExecute, which AsyncTask runs on the UI thread, so the adapter is
                // read there rather than from the background thread.
                private String historyText;

                @Override
                protected void onPreExecute()
                {
                    // The progress indicator stays shown until onPostExecute hides it.
                    historyView.setVisibilityProgress(true);
                    historyText = historyView.callHistoryListAdapter.retrieveAllItemsAsString();
                }

                @Override
                protected Void doInBackground(Void... unused)
                {
                    String subject = StringFormatter.getString(R.string.share_history_subject);
                    String title = StringFormatter.getString(R.string.share_history_title);
                    // A plain-text send intent with the whole list as body, wrapped in a chooser
                    // so the user picks the target app.
                    Intent mailer = new Intent(Intent.ACTION_SEND);
                    mailer.setType("text/plain");
                    mailer.putExtra(Intent.EXTRA_SUBJECT, subject);
                    mailer.putExtra(Intent.EXTRA_TEXT, historyText);
                    GlobalClassAccess.getMainActivity().getActivity().startActivity(Intent.createChooser(mailer, title));

                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    historyView.setVisibilityProgress(false);
                }
            };

            // doInBackground ignores its parameters, so a null array is enough.
            shareHistory.execute((Void[])null);
        }
    },

    ADD_NUMBER_TO_CONTACT(10, StringFormatter.getString(R.string.add_number_to_contact))
    {
        @Override
        public void onMenuItemSelected(final CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
        {
            ContactAccessor.openAddNumberToContactActivity(GlobalClassAccess.getMainActivity().getDisplayContext(),
                    currentDisplayItem.getNumberToDialFromHistory());
        }
    };

    private static final String LOG_TAG = "HistoryMenuItem";

    private final int itemId;
    private final String title;

    private HistoryMenuItem(final int itemId, final String title)
    {
        this.itemId = itemId;
        this.title = title;
    }

    /**
     * Searches linearly and returns the first constant whose id matches, or null when none does.
     * For example, 4 gives DELETE_ITEM and 11 gives null. The ids 1 to 10 are distinct, so the
     * first match is the only one.
     */
    public static HistoryMenuItem valueIfContainsItemId(final int itemId)
    {
        HistoryMenuItem[] allItems = HistoryMenuItem.values();
        for (HistoryMenuItem currentItem : allItems)
        {
            if (currentItem.itemId == itemId)
                return currentItem;
        }

        return null;
    }

    public int getItemId()
    {
        return itemId;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Public and static so callers outside the menu can play an item's recording with the same
     * checks. On success the listened flag is raised and the view refreshed.
     */
    public static void playRecording(CallHistoryView historyView, final CallHistoryDisplayItem currentDisplayItem)
    {
        ManagedLog.d(LOG_TAG, "Playing recording (%s)", currentDisplayItem.getNumberToDialFromHistory());

        try
        {
            // The view's context is used both to build the share URI and to look up an app that
            // can handle the intent.
            Context context = historyView.getContext();

            BooleanReturnParameter foundExistingFile = new BooleanReturnParameter(false);
            String recordingFileName = getRecordingFileName(currentDisplayItem, foundExistingFile);

            // Fails when no file was found, or when the resolved name is empty; either way the
            // method returns before the view refresh at the end.
            if (foundExistingFile.isFalse() || TextUtils.isEmpty(recordingFileName))
            {
                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "File for playback does not exist (%s)", recordingFileName);
                return;
            }

            // Uses a shareable URI from FileUtils rather than a raw path, so another app can open
            // the file.
            Uri fileUri = FileUtils.getShareUriForFile(context, recordingFileName);
            ManagedLog.d(LOG_TAG, "Playing recording \"%s\", \"%s\"", recordingFileName, fileUri);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The wildcard audio type lets any installed audio player offer to handle the file.
            intent.setDataAndType(fileUri, "audio/*");
            // The receiving player needs this grant to read the URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Without a matching app, startActivity would have nothing to launch, so the user gets
            // a toast instead and the method returns.
            if (intent.resolveActivity(context.getPackageManager()) == null)
            {
                Toast.makeText(context, "No app available to play recording", Toast.LENGTH_LONG).show();
                return;
            }

            GlobalClassAccess.getMainActivity().startActivity(intent);

            // The flag is raised only after playback was handed off, not when the file is missing
            // or no player exists.
            CallHistoryAccessor.raiseUserDidListenToRecordingFlag(currentDisplayItem.getCallHistoryEntry());
        }
        catch (Exception ex)
        {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not play recording: %s", ex.getMessage());
        }

        // Reached after a successful start or after an exception; the two early returns above skip
        // this refresh.
        historyView.onCallHistoryChanged();
    }

    /**
     * Uses the application context because no view is passed in. Failures here are only logged,
     * not passed to ErrorManager.
     */
    private static void shareRecording(final CallHistoryDisplayItem currentDisplayItem)
    {
        try
        {
            Context context = ApplicationBase.getContext();

            BooleanReturnParameter foundExistingFile = new BooleanReturnParameter(false);
            String recordingFileName = getRecordingFileName(currentDisplayItem, foundExistingFile);

            if (foundExistingFile.isFalse() || TextUtils.isEmpty(recordingFileName))
            {
                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "File to share does not exist (%s)", recordingFileName);
                return;
            }

            Uri fileUri = FileUtils.getShareUriForFile(context, recordingFileName);
            String subject = StringFormatter.getString(R.string.share_recording_subject);
            String title = StringFormatter.getString(R.string.share_recording_title);
            // The date and the remote party's current screen info fill the message format string.
            String date = DateAndTimeUtils.formatDateAndTime(currentDisplayItem.getDate());
            String message = StringFormatter.getString(R.string.share_recording_message_format,
                    currentDisplayItem.getRemoteHistoryScreenInfo().getCurrentValue(), date);

            ManagedLog.d(LOG_TAG, "Sharing recording \"" + recordingFileName + "\"");
            // The stream extra is given as a list of one URI, the form this multiple-item send
            // action takes.
            Intent mailer = new Intent(Intent.ACTION_SEND_MULTIPLE);
            mailer.setType("text/plain");
            mailer.putExtra(Intent.EXTRA_SUBJECT, subject);
            mailer.putExtra(Intent.EXTRA_TEXT, message);
            ArrayList<Uri> fileUriArray = new ArrayList<Uri>();
            fileUriArray.add(fileUri);
            mailer.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriArray);
            // Started through the main activity, wrapped in a chooser with the localized title.
            GlobalClassAccess.getMainActivity().getActivity().startActivity(Intent.createChooser(mailer, title));
        }
        catch (Exception ex)
        {
            ManagedLog.e(LOG_TAG, "Could not share recording: " + ex.getMessage());
        }
    }

    // Returns the recording file of the item, or the alternative file reported by FileUtils if only that one exists
    private static String getRecordingFileName(final CallHistoryDisplayItem callHistoryItem, BooleanReturnParameter foundExistingFile)
    {
        // The item's own recording path is the first candidate.
        String recordingFileName = callHistoryItem.getRecordingFile();

        String alternativeRecordingFileName = "";

        BooleanReturnParameter foundExistingDecryptedFile = new BooleanReturnParameter(false);
        StringReturnParameter decryptedRecordingFileName = new StringReturnParameter(alternativeRecordingFileName);
        // Returns true when that path exists. Otherwise FileUtils can report, through the two
        // parameters, that an alternative file exists and its name.
        boolean recordingExists = FileUtils.doesRecordingFileExist(recordingFileName, foundExistingDecryptedFile, decryptedRecordingFileName);
        if (recordingExists)
            foundExistingFile.setToTrue();
        else
        {
            // Example: if the primary file is missing and an alternative is reported, the flag
            // becomes true and its name is returned instead.
            if (foundExistingDecryptedFile.get())
            {
                foundExistingFile.setToTrue();
                recordingFileName = decryptedRecordingFileName.get();
            }
            else
                foundExistingFile.setToFalse();
        }

        return recordingFileName;
    }
}
