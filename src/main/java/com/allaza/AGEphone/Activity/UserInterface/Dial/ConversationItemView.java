/*
 * Shows one conversation as a row with the caller's name, contact picture and a status icon whose
 * level follows the call state, and offers a context menu dialog for pickup, hold, unhold, hangup
 * and transfer. After inflation, onFinishInflate resolves the child views; initialize must then be
 * called to bind the row to a ConversationData and register it with the call manager, and dispose
 * undoes that registration and cancels an open dialog. The dialog is built through DialogManager,
 * and once its layout is inflated the view keeps the dialog and its content so the update methods
 * can show or hide groups whenever a call state or conversation filter changes. While the dialog
 * is open the view is subscribed to filter changes for its conversation. Tapping the row itself
 * makes its conversation the active one when the profile and both calls allow it.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;

/**
 * Acts as its own listener in three roles: row clicks, call state changes from the call manager,
 * and conversation filter changes while the context menu is open.
 */
public class ConversationItemView extends LinearLayout implements View.OnClickListener, CallManager.CallStateListener, ConversationManager.ConversationFilterChangedCallback
{
    private static final String LOG_TAG = "ConversationItemView";

    /**
     * Image levels passed to setImageLevel on the status icon, so the icon's drawable has to map
     * each of these four levels to a picture.
     */
    public static final int LEVEL_ICON_CALL_STATE_RINGING = 0;
    public static final int LEVEL_ICON_CALL_STATE_ESTABLISHED = 1;
    public static final int LEVEL_ICON_CALL_STATE_HOLD = 2;
    public static final int LEVEL_ICON_CALL_STATE_DISCONNECTED = 3;
    /**
     * Set by initialize; every method that reads it assumes initialize has already run.
     */
    private ConversationData conversationData;
    private ImageButton contextMenuButton;
    /**
     * Non-null from the moment the dialog layout is inflated until the dismiss listener clears it;
     * the action handlers cancel through it.
     */
    private Dialog contextMenuDialog;
    private ImageView conversationItemStatus;
    private TextView conversationMemberName;
    private ImageView conversationMemberPicture;
    /**
     * Content view of the open context menu; the update methods return early while it is null, so
     * they are harmless when no dialog is shown.
     */
    private View dialogInnerLayout;

    public ConversationItemView(Context context)
    {
        super(context);
    }

    /**
     * Used when the row is inflated from XML; the child views are only looked up later in
     * onFinishInflate.
     */
    public ConversationItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Runs once the inflater has added all children, so the child fields are null until then and
     * initialize must not be called earlier.
     */
    @Override
    public void onFinishInflate()
    {
        // All four ids have to exist in the row layout; the fields are used without null checks
        // afterwards.
        this.contextMenuButton = UserInterface.findSubViewWithAssertion(this, R.id.ConversationItemContextMenuButton);
        this.conversationItemStatus = UserInterface.findSubViewWithAssertion(this, R.id.ConversationItemStatus);
        this.conversationMemberName = UserInterface.findSubViewWithAssertion(this, R.id.ConversationItemName);
        this.conversationMemberPicture = UserInterface.findSubViewWithAssertion(this, R.id.ConversationItemPicture);

        // Set event handler to handle clicks on the whole element
        setOnClickListener(this);
    }

    /**
     * Binds the row to a conversation and fills it in: the name follows the remote info, the
     * picture comes from an asynchronous contact and picture lookup, and the status icon is set by
     * an immediate call-state update. Calling it twice adds a second call-state listener and
     * second callbacks.
     */
    public void initialize(ConversationData conversationData)
    {
        this.conversationData = conversationData;
        // Only the first member's call drives the name, picture and status icon of the row.
        final CallDataProvider callData = conversationData.getCallData(0);

        // Handle change of remote caller
        callData.getMainRemoteInfo().addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationUpdatedOrFinishedCallback<String>()
        {
            // Updates and final results both overwrite the name, so the row shows the best name
            // known so far.
            @Override
            public void onPendingOperationUpdated(PendingOperation<String> pendingOperation, String intermediaryResult)
            {
                // Treat intermediary results like final ones
                onPendingOperationFinished(pendingOperation, intermediaryResult);
            }

            @Override
            public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String result)
            {
                // Runs on the main thread because the callback was registered with
                // addCallbackTriggeredOnMainThread.
                conversationMemberName.setText(result);
            }
        });

        // Load contact picture
        final PendingOperation<ContactData> contactData = callData.getContactData();
        // Captured before any callback runs. If the contact lookup is still pending the default
        // picture goes in now; if it has already finished no default is set here and the callback
        // below has to supply one.
        final boolean defaultContactPictureIsSet = !contactData.isDone();

        // Set default contact picture for contact, will be set by later loaded contact picture below
        if (defaultContactPictureIsSet)
        {
            // Placeholder so the row never shows an empty picture while the lookup is running.
            updateCalleeImage(UserInterface.getDefaultContactBitmap());
        }

        // This outer callback only starts the picture lookup; the ImageView is touched in the
        // inner callback, which is registered for the main thread.
        contactData.addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactData>()
        {
            @Override
            public void onPendingOperationFinished(PendingOperation<ContactData> operation, ContactData contactData)
            {
                // Second asynchronous step: the picture is loaded only after the contact itself is
                // known.
                final PendingOperation<ContactAccessor.PictureLookupResult> pendingLookupResult = contactData.loadContactPictureOrNull();

                pendingLookupResult.addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.PictureLookupResult>()
                {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<ContactAccessor.PictureLookupResult> operation, ContactAccessor.PictureLookupResult pictureLookupResult)
                    {
                        // Example: a pending lookup that ends with no picture returns early
                        // because the default is already shown; a finished lookup with no picture
                        // falls through and sets the default; any found picture replaces what is
                        // shown.
                        final Bitmap bitmapOrNull = pictureLookupResult.bitmapOrNull;

                        // Abort here if we have already set the default image and we don't have a contact picture
                        if (defaultContactPictureIsSet && bitmapOrNull == null) return;

                        // Set contact image if set, else use default picture
                        final Bitmap bitmap = bitmapOrNull == null ? UserInterface.getDefaultContactBitmap() : bitmapOrNull;
                        // Goes through updateCalleeImage so the previous drawable is cleaned up
                        // first.
                        updateCalleeImage(bitmap);
                    }
                });
            }
        });

        // Add context menu listener
        this.contextMenuButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each entry call is paired with an exit call after the action, bracketing the
                // user interaction.
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation context menu opened");

                // Show context menu
                showContextMenuDialog();

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // Maintain contents of the conversation item, add listeners of call state
        GlobalClassAccess.getCallManager().addCallStateListener(this);
        // Primes the status icon and any open dialog with the current state. The change type
        // passed here is never read by handleCallStateUpdate, and the call id matches the row's
        // own call, so the icon branch always runs.
        handleCallStateUpdate(callData.getCallId(), callData, CallManager.CallStateChangeType.OUTGOING_PLACED);
    }

    /**
     * Replaces the contact picture; used for both the default and the loaded bitmap.
     */
    private void updateCalleeImage(Bitmap photo)
    {
        // Clear old image
        Helper.cleanupImageViewDrawable(conversationMemberPicture);

        // Set image
        conversationMemberPicture.setImageBitmap(photo);
    }

    /**
     * Counterpart of initialize, to be called when the row is discarded; it removes the call-state
     * listener added there and closes the context menu if one is showing.
     */
    public void dispose()
    {
        // Remove listener
        GlobalClassAccess.getCallManager().removeCallStateListener(this);

        // Close the dialog
        if (this.contextMenuDialog != null && this.contextMenuDialog.isShowing())
        {
            // cancel closes the dialog; the filter subscription is removed by the dismiss
            // listener, which only acts while contextMenuDialog is still set.
            this.contextMenuDialog.cancel();
        }
    }

    /**
     * Builds and shows the context menu. The flow is: close any previous dialog, describe the new
     * one in MessageBoxData, subscribe to filter changes for this conversation, show it, then
     * adjust its window. Click handlers and visibility are wired later in the layout-inflated
     * callback.
     */
    public void showContextMenuDialog()
    {
        // Close the current dialog, if any
        if (this.contextMenuDialog != null)
        {
            // Keeps at most one context menu per row; the reference is cleared here so the new
            // dialog's callback can store its own.
            this.contextMenuDialog.dismiss();
            this.contextMenuDialog = null;
        }

        // Prepare message box data
        final DialogManager.MessageBoxData data = new DialogManager.MessageBoxData();

        // Set the title to the name of the person called
        final PendingOperation<String> conversationName = this.conversationData.getConversationName();
        // getOrBlock is reached only after isDone returned true, so the title lookup does not
        // wait; an unfinished name leaves data.title unset.
        if (conversationName.isDone())
        {
            data.title = conversationName.getOrBlock();
        }

        data.titleResourceId = R.string.conversation_choices;
        data.themeResourceId = DialogManager.THEME_HOLO_DARK;

        // Setup content view
        data.layoutResourceId = R.layout.dialog_context_menu_conversation;

        // Only a cancel button
        data.neutralButtonTextResourceId = R.string.cancel;

        // Remove reference to dialog when request to close
        data.onDismissListener = new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation item context menu canceled");

                // The null check makes the cleanup happen once per dialog: after it clears the
                // fields, later dismiss calls skip the unsubscription.
                if (ConversationItemView.this.contextMenuDialog != null)
                {
                    // Undoes the filter subscription made just before the dialog was shown.
                    GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(ConversationItemView.this);
                    ConversationItemView.this.contextMenuDialog = null;
                    // Clearing the layout makes every update method return early until a new
                    // dialog is inflated.
                    ConversationItemView.this.dialogInnerLayout = null;
                }

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        };

        // Wire up the dialog once its layout has been inflated
        data.messageBoxDialogLayoutInflatedCallback = new DialogManager.MessageBoxDialogLayoutInflatedCallback() {
            @Override
            public void onDialogLayoutInflated(AlertDialog dialog, View dialogLayout) {
                // Store reference
                ConversationItemView.this.contextMenuDialog = dialog;
                ConversationItemView.this.dialogInnerLayout = dialogLayout;

                // Make groups items clickable
                LinearLayout pickupGroup = UserInterface.findSubViewWithAssertion(dialogLayout, R.id.PickupGroup);
                // These four groups are wired once per dialog; only their visibility changes on
                // later updates, while transfer entries are rebuilt each time.
                LinearLayout holdGroup = UserInterface.findSubViewWithAssertion(dialogLayout, R.id.HoldGroup);
                LinearLayout unholdGroup = UserInterface.findSubViewWithAssertion(dialogLayout, R.id.UnholdGroup);
                LinearLayout hangupGroup = UserInterface.findSubViewWithAssertion(dialogLayout, R.id.HangupGroup);

                pickupGroup.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation context menu pickup activated");

                        contextMenuPickup();

                        // Each action closes the menu right after it runs, which also triggers the
                        // dismiss cleanup above.
                        contextMenuDialog.cancel();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                holdGroup.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation context menu hold activated");

                        contextMenuHold();

                        contextMenuDialog.cancel();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                unholdGroup.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation context menu unhold activated");

                        contextMenuUnhold();

                        contextMenuDialog.cancel();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                hangupGroup.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation context menu hangup activated");

                        contextMenuHangup();

                        contextMenuDialog.cancel();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                // Update context menu content
                updateContextMenuDialog();
            }
        };

        // Subscribe for conversation filter changes to update the dialog
        GlobalClassAccess.getConversationManager().addSpecificConversationFilterChangedCallback(this.conversationData.getConversationId(), this);

        // Show the dialog
        final Dialog dialog = DialogManager.showMessageBox(data);

        // Center the dialog and wrap its height
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window attributes are changed after showMessageBox returns and only take effect
        // through setAttributes below.
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Called on every call-state change and filter change, whether or not a dialog exists. With
     * more than one unfiltered conversation and a busy valid first call it refreshes the pickup,
     * hold and transfer groups; otherwise there is nothing to offer and a showing dialog is
     * cancelled. Example: when the second-to-last conversation ends the count drops to 1 and the
     * menu closes.
     */
    private void updateContextMenuDialog()
    {
        // Checks are ordered so each guards the next: conversationData before getMemberCount,
        // member count before getCallData(0), and isValid before isBusy.
        if (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() > 1 && this.conversationData != null && this.conversationData.getMemberCount() != 0 && this.conversationData.getCallData(0).isValid() && this.conversationData.getCallData(0).isBusy())
        {
            // Update context menu choices
            updateContextMenuDialogPickup();
            // Each sub-update resets its own groups to hidden or visible, so repeated refreshes
            // leave no stale state.
            updateContextMenuDialogHold();
            updateContextMenuDialogTransfers();
        }
        else if (this.contextMenuDialog != null && this.contextMenuDialog.isShowing())
        {
            // No activity that we can perform, close dialog
            this.contextMenuDialog.cancel();
        }
    }

    /**
     * Rebuilds the transfer section from the currently talking conversations. With one or none it
     * is hidden; with exactly two that include this one the heading itself becomes a direct
     * "transfer to" button; otherwise the heading is a plain label and one clickable entry is
     * added per other conversation.
     */
    private void updateContextMenuDialogTransfers()
    {
        // Nothing to update until the dialog layout has been inflated.
        if (this.dialogInnerLayout == null) return;

        // Get dialog parents
        final TextView transferText = UserInterface.findSubViewWithAssertion(this.dialogInnerLayout, R.id.TransferGroupHeading);
        LinearLayout transferGroup = UserInterface.findSubViewWithAssertion(this.dialogInnerLayout, R.id.TransferGroup);
        final LinearLayout transferGroupChoices = UserInterface.findSubViewWithAssertion(this.dialogInnerLayout, R.id.TransferGroupChoices);

        // Logs and leaves the section untouched when any of the three views is missing.
        if (transferText == null || transferGroup == null || transferGroupChoices == null)
        {
            ManagedLog.w(LOG_TAG, "updateContextMenuDialogTransfers() Dialog subcomponents not accessible");
            return;
        }

        // Old entries are removed on every refresh, so repeated updates do not duplicate transfer
        // targets.
        transferGroupChoices.removeAllViews();
        // Everything is made visible first; the branches below hide what does not apply.
        transferGroup.setVisibility(TextView.VISIBLE);
        transferText.setVisibility(TextView.VISIBLE);
        transferGroupChoices.setVisibility(TextView.VISIBLE);

        // Count conversations, only show transfers if there are at least 2 active conversations
        final ArrayList<ConversationData> conversations = GlobalClassAccess.getConversationManager().getUnfilteredTalkingConversations();
        // Example: with this call alone talking, the list has size 1 and the whole transfer
        // section disappears.
        if (conversations.size() <= 1)
        {
            // Hide dialog part
            transferGroup.setVisibility(TextView.GONE);
            transferText.setVisibility(TextView.GONE);
            transferGroupChoices.setVisibility(TextView.GONE);
        }
        else if (conversations.size() == 2 && conversations.contains(this.conversationData))
        {
            // Find transfer target
            ConversationData data = null;
            // Picks the one entry that is not this conversation, compared by object identity.
            for (ConversationData conversation : conversations)
            {
                if (conversation != this.conversationData)
                {
                    data = conversation;
                    break;
                }
            }

            // Can only be null if both list entries are this same object.
            if (data == null)
            {
                // Should not happen, there are 2 conversations
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "invalid transfer data");
                transferText.setText("-");
            }
            else
            {
                // Final copy so the click listener below can capture the chosen target.
                final ConversationData targetConversationData = data;

                // Add listener for name changed events
                data.getName().addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<String>()
                {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<String> operation, String newName)
                    {
                        // The heading keeps its previous text until the target's name finishes
                        // loading.
                        transferText.setText(StringFormatter.getString(R.string.transfer_to_format, newName));
                    }
                });

                // Add listener to directly transfer to the target
                transferText.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The target's name is read at click time for the log entry only.
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation context menu transfer activated (%s)", targetConversationData.getConversationName().getCurrentValue());

                        // Perform transfer
                        contextMenuTransfer(targetConversationData);

                        // Close dialog after transfer has been performed
                        if (contextMenuDialog != null) contextMenuDialog.cancel();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });
            }

            // Hide choices
            transferGroupChoices.setVisibility(TextView.GONE);
        }
        else
        {
            // Setup text for choices
            transferText.setText(ApplicationBase.getContext().getText(R.string.transfer_dots));
            // Clears the direct-transfer listener a previous refresh may have set, so the heading
            // is no longer clickable in list mode.
            transferText.setOnClickListener(null);

            // Add all conversations as transfer choices (except from the current conversation)
            for (final ConversationData data : conversations)
            {
                // Example: with three talking conversations including this one, this skip leaves
                // two entries. If this conversation is not in the list, every entry is added.
                if (data == this.conversationData) continue;

                // Created with the main activity's display context rather than this view's
                // context.
                final TextView textView = new TextView(GlobalClassAccess.getMainActivity().getDisplayContext());
                // Both updates and final results set the entry text, so it shows the best name
                // known so far.
                data.getName().addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationUpdatedOrFinishedCallback<String>()
                {
                    @Override
                    public void onPendingOperationUpdated(PendingOperation<String> pendingOperation, String intermediaryResult)
                    {
                        onPendingOperationFinished(pendingOperation, intermediaryResult);
                    }

                    @Override
                    public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String conversationName)
                    {
                        textView.setText(conversationName);
                    }
                });
                // Entries are appended in the order returned by getUnfilteredTalkingConversations.
                transferGroupChoices.addView(textView);

                // Add listener to perform transfers
                textView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // data is final per iteration, so each entry transfers to its own
                        // conversation.
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation context menu transfer (from list) activated (%s)", data.getConversationName().getCurrentValue());

                        // Perform transfer
                        contextMenuTransfer(data);

                        // Close dialog after transfer has been performed
                        if (contextMenuDialog != null) contextMenuDialog.cancel();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });
            }
        }
    }

    /**
     * Shows the pickup group only while this conversation is ringing; it is hidden first so a call
     * that stopped ringing loses the option on the next refresh.
     */
    private void updateContextMenuDialogPickup()
    {
        if (this.dialogInnerLayout == null) return;

        // Get dialog parents
        final LinearLayout pickupGroup = UserInterface.findSubViewWithAssertion(this.dialogInnerLayout, R.id.PickupGroup);

        if (pickupGroup == null)
        {
            ManagedLog.w(LOG_TAG, "updateContextMenuDialogTransfers() Dialog subcomponents not accessible");
            return;
        }

        // Hidden by default; only the ringing check below makes it visible.
        pickupGroup.setVisibility(TextView.GONE);

        // Show pickup group only for incoming calls
        if (this.conversationData.isRinging())
        {
            pickupGroup.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Decides whether hold, unhold or neither is offered. Both start hidden, and neither is shown
     * when the profile disables hold or this conversation is not the active one.
     */
    private void updateContextMenuDialogHold()
    {
        if (this.dialogInnerLayout == null) {
            ManagedLog.w(LOG_TAG, "updateContextMenuDialogHold() this.cotextMenuDialog is null");
            return;
        }


        // Get dialog parents
        final LinearLayout hold = UserInterface.findSubViewWithAssertion(this.dialogInnerLayout, R.id.HoldGroup);
        final LinearLayout unhold = UserInterface.findSubViewWithAssertion(this.dialogInnerLayout, R.id.UnholdGroup);

        if (hold == null || unhold == null)
        {
            ManagedLog.w(LOG_TAG, "updateContextMenuDialogTransfers() Dialog subcomponents not accessible");
            return;
        }

        // Hidden first so every early return below leaves both options hidden.
        hold.setVisibility(TextView.GONE);
        unhold.setVisibility(TextView.GONE);

        // Show hold options only if enabled in the profile
        if (!AGEphoneProfile.enableConversationViewHold()) return;

        // Support only the focused conversation, has no effect on other conversations
        if (GlobalClassAccess.getConversationManager().getActiveConversation() != this.conversationData) {
            // Hold and unhold act only on the active conversation, so other rows offer neither.
            return;
        }

        // if already local hold the user should only be able to unhold
        if (this.conversationData.isLocalHold()) {
            // Cases: local hold shows unhold; talking without any hold shows hold; a hold that is
            // not local, or a conversation that is not talking, shows neither.
            unhold.setVisibility(TextView.VISIBLE);
        } else if (this.conversationData.isTalking() && !this.conversationData.isHold()) {
            hold.setVisibility(TextView.VISIBLE);
        }
    }

    private void contextMenuTransfer(ConversationData transferTarget)
    {
        // Both conversations are passed by id; the conversation manager performs the transfer.
        GlobalClassAccess.getConversationManager().transferConversation(this.conversationData.getId(), transferTarget.getId());
    }

    /**
     * Puts this conversation on hold through the conversation manager; reached only when the hold
     * group was visible.
     */
    private void contextMenuHold() {
        ManagedLog.i(LOG_TAG, "contextMenuHold()");
        GlobalClassAccess.getConversationManager().holdConversation(this.conversationData.getId());
    }

    private void contextMenuUnhold() {
        // Resumes this conversation; the unhold group is visible only while isLocalHold is true.
        GlobalClassAccess.getConversationManager().unholdConversation(this.conversationData.getId());
    }

    private void contextMenuHangup() {
        // Ends this conversation through the conversation manager by id.
        GlobalClassAccess.getConversationManager().hangUpConversation(this.conversationData.getId());
    }

    /**
     * Picks up the call and then makes its conversation the active one; the order ensures the
     * activated conversation has already been answered.
     */
    private void contextMenuPickup()
    {
        GlobalClassAccess.getConversationManager().pickupConversation(this.conversationData.getId(), false);
        GlobalClassAccess.getConversationManager().setActivateConversation(this.conversationData.getId(), true);
    }

    /**
     * Row tap: makes this conversation the active one, unless the profile forbids swapping or
     * either this or the currently active conversation is still dialing or ringing. Every early
     * return closes the interaction entry opened at the start.
     */
    @Override
    public void onClick(View v)
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation activated");

        if (!AGEphoneProfile.enableConversationViewSwapActiveCall())
        {
            ManagedLog.d(LOG_TAG, "Swapping calls is not allowed");
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            return;
        }

        // Never activate conversations without established call
        if (this.conversationData.isDialing() || this.conversationData.isRinging())
        {
            ManagedLog.d(LOG_TAG, "Cannot swap calls because this call is dialing or ringing");
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            return;
        }

        ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
        // The active conversation is used without a null check, so a row tap assumes an active
        // conversation exists.
        if (activeConversation.isDialing() || activeConversation.isRinging())
        {
            ManagedLog.d(LOG_TAG, "Cannot swap calls because currently active call is dialing or ringing");
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            return;
        }

        // Switch conversation to be the new activated (and active) conversation
        GlobalClassAccess.getConversationManager().setActivateConversation(this.conversationData.getId(), true);

        // Closes the interaction entry opened at the start on the success path.
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    /**
     * Runs for every call, not only this row's: the menu is refreshed first because transfer
     * targets and option availability depend on other calls too; only then is the call id compared
     * before the status icon is touched.
     */
    @Override
    public void handleCallStateUpdate(int callId, CallDataProvider callData, CallManager.CallStateChangeType changeType)
    {
        ManagedLog.d(LOG_TAG, "[CALL_STATE] handleCallStateUpdate() callId = " + callId + ", callData.callId = " + callData.getCallId());

        updateContextMenuDialog();

        // The id of this row's first call decides whether the update concerns this row's icon.
        if (this.conversationData.getCallData(0).getCallId() != callId) return;
        // The branch order matters: a busy call that is both held and talking gets the hold icon,
        // and a busy call in no known state falls back to the disconnected icon.
        if (!callData.isBusy())
        {
            this.conversationItemStatus.setImageLevel(LEVEL_ICON_CALL_STATE_DISCONNECTED);
        }
        else if (callData.isRinging() || callData.isDialing())
        {
            this.conversationItemStatus.setImageLevel(LEVEL_ICON_CALL_STATE_RINGING);
        }
        else if (callData.isHold())
        {
            this.conversationItemStatus.setImageLevel(LEVEL_ICON_CALL_STATE_HOLD);
        }
        else if (callData.isTalking())
        {
            this.conversationItemStatus.setImageLevel(LEVEL_ICON_CALL_STATE_ESTABLISHED);
        }
        else
        {
            this.conversationItemStatus.setImageLevel(LEVEL_ICON_CALL_STATE_DISCONNECTED);
        }
    }

    /**
     * Called for filter changes on this row's conversation while the context menu is subscribed;
     * it logs the conversation name and active filter, then refreshes the menu.
     */
    @Override
    public void onConversationGotFiltered(ConversationData conversationData, ConversationManager.FilterType activeFilter)
    {
        ManagedLog.i(LOG_TAG, "conversation got filtered(%s, %s), updating context menu", conversationData.getConversationName().getCurrentValue(), String.valueOf(activeFilter));

        // Update context menu to show or hide updated transfer targets, no matter to which conversation the filter applies,
        // more conversations might indicate that the transfer option for the current choice should be shown
        updateContextMenuDialog();
    }
}
