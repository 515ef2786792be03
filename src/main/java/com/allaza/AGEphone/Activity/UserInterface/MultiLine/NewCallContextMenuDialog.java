package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ContextMenuDialog;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

/**
 * Context menu dialog for extended new call dialog implementation. This dialog is shown if the user
 * presses the context menu button the "new call" line. The menu contains shortcuts to high level options,
 * like "call from contacts", "new call", "call from call list", "redial".
 */
public class NewCallContextMenuDialog extends ContextMenuDialog implements View
    .OnClickListener, ConversationManager.ConversationStateListener, CallManager.CallStateListener,
    ConversationManager.ConversationFilterChangedCallback, UserInterface.TabChangedCallback, AGEphone.LibraryRestartListener
{
    // log tag for this class
    private static final String LOG_TAG = "NewCallContextMenuDialog";
    // stored id of the active conversation
    private int storedActiveConversationId = -1;

    /**
     * Constructor called from XML layout.
     *
     * @param context
     * @param attrs
     */
    public NewCallContextMenuDialog(Context context, AttributeSet attrs)
    {
        // The dialog builds and shows itself while being inflated, so inflating this class is
        // enough to display it; canMakeCall() is read at that moment.
        super(context, attrs);

        // create message box
        buildAndShow(context, GlobalClassAccess.getCallManager().canMakeCall());
    }

    @Override
    protected void fillMessageBoxData(DialogManager.MessageBoxData messageBoxData)
    {
        // set title
        messageBoxData.titleResourceId = R.string.new_call_menu_header;
    }

    @Override
    protected void fillDialog()
    {
            // the "New Call" button is only added if we are not on the dial pad
            if (UserInterface.getCurrentTabType() != CustomTabHost.TabType.DIALPAD)
            {
                // onClick maps the view id back with MenuType.values()[id], so the id of each
                // button added with a MenuType must equal that enum's ordinal.
                super.addContextMenuButton(R.string.new_call_button, this, MenuType.NEW_CALL);
            }

            // add only the available buttons to the context menu
            if (AGEphoneProfile.enableCallPickup())
            {
                // Starts empty so a missing profile or a failed read leaves the pickup button
                // disabled instead of failing.
                String pickupNumber = "";

                try
                {
                    // Get current pickup number
                    pickupNumber = ApplicationBase.getSettingsAccessor().readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.GENERAL_PICKUP_NUMBER);
                }
                catch (SettingsAccessor.NoCurrentProfileException ignored)
                {
                    // do nothing here
                }
                catch (Exceptions.SettingBaseException e)
                {
                    // The error is reported but not rethrown; the number stays empty and the
                    // button below is added disabled.
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, NewCallContextMenuDialog.LOG_TAG, e);
                }

                // check of a pickup number is set
                if (TextUtils.isEmpty(pickupNumber))
                {
                    // add disabled button
                    super.addContextMenuDisabledButton(R.string.pickup);
                }
                else
                {
                    // call pickup is enabled, add button
                    super.addContextMenuButton(R.string.pickup, this, MenuType.PICKUP);
                }
            }

            // Offered only when the contacts tab exists, since the handler opens that tab.
            if (UserInterface.isTabAvailable(CustomTabHost.TabType.CONTACTS))
            {
                // contacts is enabled, add button
                addContextMenuButton(R.string.call_from_contacts, this, MenuType.CALL_FROM_CONTACTS);
            }

            // Offered only when the history tab exists, since the handler opens that tab.
            if (UserInterface.isTabAvailable(CustomTabHost.TabType.HISTORY))
            {
                // add recent calls button
                addContextMenuButton(R.string.call_from_history, this, MenuType.CALL_FROM_HISTORY);
            }

            if (AGEphoneProfile.useActionRedial())
            {
                // check if redial buttons must be disabled
                String lastDialedNumber = GlobalClassAccess.getCallManager().getLastNumberDialed();

                // A null or empty last number shows redial disabled, so the handler never puts an
                // empty number into the dial view.
                if (TextUtils.isEmpty(lastDialedNumber))
                {
                    super.addContextMenuDisabledButton(R.string.redial);
                }
                else
                {
                    super.addContextMenuButton(R.string.redial, this, MenuType.REDIAL);
                }
            }

            // check if unpark buttons must be added
            addContextMenuUnparkButton();
    }

    @Override
    public void onClick(View view)
    {
        // Each entry call is matched by the exit below, after the switch, on every path including
        // the default.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New line " +
            "context menu button activated");

        // handle button event
        switch (MenuType.values()[view.getId()])
        {
            case NEW_CALL:
                // switch to the dial pad for a new call
                handleNewCallButtonPressed();
                break;
            case PICKUP:
                // call pickup button has been pressed, call the pickup number
                handlePickupButtonPressed();
                break;
            case CALL_FROM_CONTACTS:
                // call from contacts
                handleCallFromContactsButtonPressed();
                break;
            case CALL_FROM_HISTORY:
                // call from history
                handleCallFromHistoryButtonPressed();
                break;
            case REDIAL:
                // redial the last number
                handleRedialButtonPressed();
                break;
            // Unpark buttons have their own listener and never reach this switch.
            default:

                // unknown menu type, only log it
                ManagedLog.i(LOG_TAG, "Menu type is not found. id : %s", view.getId());
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    /**
     * Stores the active conversation and switches to the new line
     */
    private void storeActiveConversation()
    {
        // reset the stored id and get reference to conversation manager
        this.storedActiveConversationId = -1;
        // The stored id is reset first, so a stale id is never restored when no conversation is
        // active now.
        GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
        ConversationData activeConversationData = conversationManager.getActiveConversation();

        // check if another conversation is active
        if (activeConversationData == null)
        {
            ManagedLog.w(LOG_TAG, "active conversation is null");
        }
        else
        {
            int activeConversationId = activeConversationData.getConversationId();
            // The conversation is held before it is deactivated and its id is kept so onTabChanged
            // can bring it back.
            conversationManager.holdConversation(activeConversationId);
            this.storedActiveConversationId = activeConversationId;
            // deactivate current active line, we are switching to the "new line"
            GlobalClassAccess.getConversationManager().setActivateConversation(-1, false);
        }
    }

    /**
     * Restores the active conversation
     */
    private void restoreActiveConversation()
    {
        // check if we have to restore an active conversation
        if (GlobalClassAccess.getConversationManager().getActiveConversation() == null && GlobalClassAccess
            .getConversationManager().getConversationDataById(this.storedActiveConversationId) != null)
        {
            // reactivate previously active line
            GlobalClassAccess.getConversationManager().setActivateConversation(this.storedActiveConversationId, false);
        }

        // reset stored active conversation id
        this.storedActiveConversationId = -1;
    }

    /**
     * Handler for the "new call" button. This button is only shown
     * if we are not on the dial pad, and it switches to the dial pad after
     * holding the active call.
     */
    protected void handleNewCallButtonPressed()
    {
        ManagedLog.d(LOG_TAG, "New line context menu new call button activated");

        // hide the dialog
        hideDialog();

        // store the active conversation so that we can restore it when the tab changes
        storeActiveConversation();

        // make a new call in a new conversation
        UserInterface.openView(CustomTabHost.TabType.DIALPAD);

        // register for the tab changed callback to restore the active conversation
        UserInterface.addTabChangedCallback(this);
    }

    /**
     * Handler for the "call pickup" button. When this button is pressed the
     * pickup number is called directly.
     */
    protected void handlePickupButtonPressed()
    {
        // Empty by default, so nothing is dialled when the profile or setting cannot be read.
        String pickupNumber = "";
        ManagedLog.d(LOG_TAG, "New line context menu pickup button activated");

        // hide the dialog
        hideDialog();

        try
        {
            // Get current pickup number
            pickupNumber = ApplicationBase.getSettingsAccessor().readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.GENERAL_PICKUP_NUMBER);
        }
        catch (SettingsAccessor.NoCurrentProfileException ignored)
        {
            // do nothing here
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, NewCallContextMenuDialog.LOG_TAG, e);
        }

        // make sure a pickup number is set
        if (!TextUtils.isEmpty(pickupNumber))
        {
            // just call the number
            GlobalClassAccess.getCallManager().call(pickupNumber);

        }
    }

    /**
     * Handler for the "call from contacts" button. When this button is pressed the
     * contacts are automatically switched to
     */
    protected void handleCallFromContactsButtonPressed()
    {
        ManagedLog.d(LOG_TAG, "New line context menu call from contacts button activated");

        // hide the dialog
        hideDialog();

        // store the active conversation so that we can restore it when the tab changes
        storeActiveConversation();

        // open contact tab
        UserInterface.openView(CustomTabHost.TabType.CONTACTS);

        // register for the tab changed callback to restore the active conversation
        UserInterface.addTabChangedCallback(this);
    }

    /**
     * Handler for the "call from history" button. When this button is pressed the
     * history is automatically switched to
     */
    protected void handleCallFromHistoryButtonPressed()
    {
        ManagedLog.d(LOG_TAG, "New line context menu call from history button activated");

        // hide the dialog
        hideDialog();

        // store the active conversation so that we can restore it when the tab changes
        storeActiveConversation();

        // open history tab
        UserInterface.openView(CustomTabHost.TabType.HISTORY);

        // register for the tab changed callback to restore the active conversation
        UserInterface.addTabChangedCallback(this);
    }

    /**
     * Handler for the "redial" button. When this button is pressed the
     * dial view is automatically switched to and the last number dialed
     * is shown
     */
    protected void handleRedialButtonPressed()
    {
        ManagedLog.d(LOG_TAG, "New line context menu redial button activated");

        // hide the dialog
        hideDialog();

        // store the active conversation so that we can restore it when the tab changes
        storeActiveConversation();

        // switch to dial view
        UserInterface.openView(CustomTabHost.TabType.DIALPAD);

        // put the last dialed number into the dial view
        UserInterface.getDialView().setDialNumber(GlobalClassAccess.getCallManager().getLastNumberDialed());

        // register for the tab changed callback to restore the active conversation
        UserInterface.addTabChangedCallback(this);
    }
    /**
     * The listener lives only while the dialog is shown; onHide removes it again.
     */
    @Override protected void onShow()
    {
        // listen for conversation changes, so that the context menu is closed
        // for example if we receive a ringing call while we display the context menu
        GlobalClassAccess.getConversationManager().addConversationStateListener(this);
    }

    @Override protected void onHide()
    {
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
    }

    /**
     * Any conversation state change, such as an incoming call, closes the menu so it does not act
     * on stale state.
     */
    @Override public void handleConversationStateUpdate(int conversationId, ConversationData conversationData, ConversationManager.ConversationStateChangeType changeType)
    {
        // close the call menu for all conversation state changes
        hideDialogIfShowing();
    }

    /**
     * Adds one unpark button per occupied park slot; empty slots get no button.
     */
    public void addContextMenuUnparkButton()
    {
        GlobalClassAccess.ParkManagerInterface parkManager = GlobalClassAccess.getParkManager();

        // Get only occupied parkslots. Do not generate button if all parkslots are empty
        if (parkManager.getParkSlotCount() != parkManager.getEmptyParkSlotCount())
        {
            // Slots are read by index from 0 to getParkSlotCount() - 1.
            for (int i = 0; i < parkManager.getParkSlotCount(); i++)
            {
                // If a parkslot is occupied display a button to unpark the call from this parkslot
                if (parkManager.getParkSlotData(i).getSipState() == ParkManager.SipParkSlotState.OCCUPIED)
                {
                    // The identifier is captured per button so each listener unparks its own slot.
                    final String parkslotIdentifer = parkManager.getParkSlotData(i).getIdentifier();
                    // Add button label
                    String unparkButtonLabel = StringFormatter.getString(R.string.unpark_call_in_slot_format_string, parkManager.getParkSlotData(i).getIdentifier());
                    // Button with click listener
                    super.addContextMenuButton(unparkButtonLabel, new UnparkItemClickListener(parkslotIdentifer));
                }
            }
        }
    }

    /**
     * Click listener for the unpark button
     */
    class UnparkItemClickListener implements View.OnClickListener
    {
        // log tag for this class
        private static final String LOG_TAG = "UnparkItemClickListener";
        // identifier of the park slot
        private String parkslotIdentifier = "";

        /**
         * Constructor, stores the parkslot identifier
         * @param parkslotIdentifer the parkslot to unpark the call from
         */
        public UnparkItemClickListener(String parkslotIdentifer)
        {
            // Set parkslot identifier
            this.parkslotIdentifier = parkslotIdentifer;
        }

        /** Unpark on click */
        @Override
        public void onClick(View v)
        {
            // Unparks first, then closes the menu.
            GlobalClassAccess.getParkManager().unparkSlot(this.parkslotIdentifier);
            hideDialogIfShowing();

        }
    }

    @Override
    public void handleCallStateUpdate(int callId, CallDataProvider callData,
        CallManager.CallStateChangeType changeType)
    {
        // not supported, no special implementation required, we close the dialog
        // on ALL conversation changes
    }

    /**
     * The callback removes itself, so each store is followed by at most one restore, on the next
     * tab change.
     */
    @Override
    public void onTabChanged(CustomTabHost.TabType oldTabViewType, CustomTabHost.TabType newTabViewType)
    {
        // stop listening for tab changed events
        UserInterface.removeTabChangedCallback(this);

        // restore the active conversation
        restoreActiveConversation();
    }

    @Override public void onConversationGotFiltered(ConversationData conversation, ConversationManager.FilterType activeConversationFilter)
    {
        // not supported
    }

    @Override
    public void onLibraryRestartCleanupOldState()
    {
        // Drops the pending tab callback so no restore runs against conversation state from before
        // the restart.
        UserInterface.removeTabChangedCallback(this);
    }

    @Override
    public boolean onLibraryRestarted()
    {
        return false;
    }
}
