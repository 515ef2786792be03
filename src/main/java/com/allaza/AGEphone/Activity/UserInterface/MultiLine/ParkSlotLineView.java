package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * <p>
 * Line view for a SIP call park slot.
 */
public class ParkSlotLineView extends CustomLinearLayout
        implements View.OnClickListener, ParkManager.ParkSlotChangeListener {

    /**
     * Identification tag of logging output of this class.
     */
    private static final String LOG_TAG = "ParkSlotLineView";

    /**
     * Identification number used for the layout of the context menu dialog (since we need a view-ID for this to be
     * able to find the parent ViewGroup used for adding the buttons later).
     */
    private static final int LAYOUT_ID = 234234;

    /**
     * Context menu buttons whose enabled state follows canMakeCall(); weakly held so discarded buttons are dropped.
     */
    private static final Set<Button> callDependentButtons =
            Collections.newSetFromMap(new WeakHashMap<Button, Boolean>());

    /**
     * A single shared listener re-evaluates canMakeCall() on each conversation change for all live
     * buttons, so the unpark button is greyed out while no call can be made. A conversation manager
     * keeps it once, however often it is added.
     */
    private static final ConversationManager.ConversationStateListener callDependentButtonsUpdater =
            (conversationId, conversationData, changeType) -> {
                boolean canMakeCall = GlobalClassAccess.getCallManager().canMakeCall();
                for (Button callDependentButton : callDependentButtons.toArray(new Button[0])) {
                    callDependentButton.setEnabled(canMakeCall);
                }
            };

    /**
     * Colors for the labels, per line state.
     */
    private static Map<ParkManager.SipParkSlotState, Integer> primaryColorByParkSlotState = new HashMap<>();
    private static Map<ParkManager.SipParkSlotState, Integer> secondaryColorByParkSlotState;

    // Static initializer for the label color maps.
    static {
        // Occupied slots get white names; the other states share one grey, so only OCCUPIED stands
        // out.
        primaryColorByParkSlotState.put(ParkManager.SipParkSlotState.OCCUPIED, Color.rgb(255, 255, 255));
        primaryColorByParkSlotState.put(ParkManager.SipParkSlotState.EMPTY, Color.rgb(137, 137, 137));
        primaryColorByParkSlotState.put(ParkManager.SipParkSlotState.UNKNOWN, Color.rgb(137, 137, 137));

        secondaryColorByParkSlotState = new HashMap<>();
        // The description of an occupied slot gets a blue accent instead of the white of the name.
        secondaryColorByParkSlotState.put(ParkManager.SipParkSlotState.OCCUPIED, Color.rgb(87, 194, 255));
        secondaryColorByParkSlotState.put(ParkManager.SipParkSlotState.EMPTY, Color.rgb(137, 137, 137));
        secondaryColorByParkSlotState.put(ParkManager.SipParkSlotState.UNKNOWN, Color.rgb(137, 137, 137));
    }

    // User interface elements.
    private View contextMenuButton;
    private TextView widgetName;
    private TextView widgetDescription;
    private ImageView widgetPicture;
    private ImageView widgetPictureOverlay;

    // Park slot data object (storing all information about the park slot represented by this line).
    private ParkManager.ApplicationParkSlotData parkSlotData;

    // Context menu dialog (if shown, null otherwise).
    private Dialog contextMenuDialog;

    public ParkSlotLineView(Context context) {
        super(context);
    }

    /**
     * Used when the line is inflated from XML; the fields are filled later in onFinishInflate()
     * and initialize().
     */
    public ParkSlotLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    public void onFinishInflate() {
        // Read content view references.
        contextMenuButton = UserInterface.findSubViewWithAssertion(this, R.id.ContextMenuButton);
        // These casts fail if the layout's view types differ from the declared TextView and
        // ImageView types.
        widgetName = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.Name);
        widgetDescription = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.Description);
        widgetPicture = (ImageView) UserInterface.findSubViewWithAssertion(this, R.id.Picture);
        widgetPictureOverlay = (ImageView) UserInterface.findSubViewWithAssertion(this, R.id.PictureOverlay);

        // Register for receiving click callbacks.
        this.setOnClickListener(this);
    }

    /**
     * Method has to be called before any other operation and used as replacement of the default constructor (since
     * Android's user interface methods construct the view without calling any further initialization method).
     *
     * @param parkSlotData park slot data object (storing all information about the park slot represented by this line)
     */
    public void initialize(ParkManager.ApplicationParkSlotData parkSlotData) {
        // Must be set before onParkSlotUpdate(), which reads the slot state and identifier; the
        // view fields it writes to are filled in onFinishInflate(), so this method may only run
        // after inflation.
        this.parkSlotData = parkSlotData;

        // Update content.
        onParkSlotUpdate();

        // Register context menu button listener.
        contextMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                        "Park line context menu activated");
                ParkSlotLineView.this.showContextMenuDialog();
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // Register for park slot updates.
        GlobalClassAccess.getParkManager().addParkStatusChangedListener(this.parkSlotData.getIdentifier(), this);
    }

    /**
     * Unregisters this line from park slot updates and cancels an open context menu dialog.
     */
    public void dispose() {
        // Make sure that we do not get any more callbacks about updated park slots.
        GlobalClassAccess.getParkManager().removeParkStatusChangedListener(this);

        // If open, cancel any open context menu dialog.
        if (this.contextMenuDialog != null && this.contextMenuDialog.isShowing()) {
            // cancel() is only called on a dialog still showing; a reference to an already closed
            // one is left untouched.
            this.contextMenuDialog.cancel();
        }
    }

    /**
     * Show dialog for the context menu.
     */
    public void showContextMenuDialog() {
        // If we already have a context menu, only refresh its content.
        if (contextMenuDialog != null) {
            // Ensure that the buttons of the context menu match the current park slot state.
            prepareDialogLayout(contextMenuDialog);
            // Returning here keeps at most one context menu per line; a second request only
            // rebuilds the buttons of the existing dialog.
            return;
        }

        // Prepare layout for dialog box.
        LinearLayout layout = new LinearLayout(GlobalClassAccess.getMainActivity().getDisplayContext());
        // Vertical orientation stacks the context menu buttons one below another.
        layout.setOrientation(LinearLayout.VERTICAL);

        // Give the layout an ID so that prepareDialogLayout() can find it inside the dialog.
        layout.setId(LAYOUT_ID);

        // Construct message box data.
        DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
        // The dialog title is the raw slot identifier, not the formatted line name.
        messageBoxData.title = parkSlotData.getIdentifier();
        messageBoxData.layout = layout;
        messageBoxData.neutralButtonTextResourceId = R.string.cancel;

        // Prepare callback that gets called when the dialog is closed/cancelled.
        messageBoxData.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                        "Conversation line context menu canceled");

                // Clearing the reference lets the next showContextMenuDialog() build a fresh
                // dialog instead of only refreshing a dismissed one. cancel() dismisses the
                // dialog, so every close path elsewhere in this class ends up here.
                if (ParkSlotLineView.this.contextMenuDialog != null) {
                    ParkSlotLineView.this.contextMenuDialog = null;
                }

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        };

        // Prepare callback that gets called when the message box could be constructed (but not yet shown) and is then
        // ready for setting up its layout.
        messageBoxData.messageBoxAboutToGetShownCallback = new DialogManager.MessageBoxAboutToGetShownCallback() {

            // Runs before the dialog is shown, so the reference is stored and the buttons are
            // built before the user can see it. prepareDialogLayout() needs the dialog's window,
            // which is why the layout is filled here rather than right after building
            // messageBoxData.
            @Override
            public void onMessageBoxAboutToGetShown(AlertDialog messageBox) {
                // Store dialog reference.
                contextMenuDialog = messageBox;

                // Prepare dialog content.
                prepareDialogLayout(messageBox);
            }
        };

        // Show message box.
        DialogManager.showMessageBox(messageBoxData);
    }

    /**
     * Prepares the buttons of a context menu dialog box based on the current state of the park slot.
     * For this purpose a LinearLayout is identified, all buttons are added to it.
     *
     * @param dialog The dialog used by the application for its context menu
     */
    private void prepareDialogLayout(Dialog dialog) {
        // Find layout.
        LinearLayout layout = (LinearLayout) UserInterface.findSubViewWithAssertion(dialog.getWindow().getDecorView(),
                LAYOUT_ID);
        // Clearing first makes repeated calls idempotent; without it every refresh would append
        // another unpark button.
        layout.removeAllViews();

        // Add buttons for context menu, depending on state.
        switch (parkSlotData.getSipState()) {
            case OCCUPIED:
                addContextMenuButton(layout, R.string.unpark, new View.OnClickListener() {
                    public void onClick(View v) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                                "Park line context menu unpark button activated");
                        // Unparks by identifier, so the request follows the slot even if its data
                        // object is replaced.
                        GlobalClassAccess.getParkManager().unparkSlot(parkSlotData.getIdentifier());
                        // Closing after the unpark request; the dismiss listener then clears
                        // contextMenuDialog.
                        closeDialog();
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });
                break;

            // For these states the layout stays empty and the dialog shows only its cancel button.
            case EMPTY:
            case UNKNOWN:
                // No actions can be triggered on the slot in case it's empty.
                break;
        }

    }

    /**
     * Adds a Button to activate a defined context menu entry to the provided layout. This method uses a string
     * resource to set the button text.
     *
     * @param layout           layout to which the context menu item should be added
     * @param textResourceId   string resource ID used for the button text
     * @param onClickListener  click listener used for this button
     */
    private static void addContextMenuButton(LinearLayout layout, int textResourceId,
            View.OnClickListener onClickListener) {
        // Resolves the resource to text and delegates to the String overload.
        addContextMenuButton(layout, StringFormatter.getString(textResourceId), onClickListener);
    }

    /**
     * Adds a Button to activate a defined context menu entry to the provided layout.
     *
     * @param layout           layout to which the context menu item should be added
     * @param text             string used for the button text
     * @param onClickListener  click listener used for this button
     */
    private static void addContextMenuButton(LinearLayout layout, String text, View.OnClickListener onClickListener) {
        // Create button.
        final Button button = new Button(GlobalClassAccess.getMainActivity().getDisplayContext());

        // Set background.
        button.setBackgroundResource(R.drawable.button_context_menu_list_item);

        // Set textual content.
        button.setText(text);

        // Set click handler.
        button.setOnClickListener(onClickListener);

        // Disable the button if we cannot make calls.
        GlobalClassAccess.getConversationManager().addConversationStateListener(callDependentButtonsUpdater);
        callDependentButtons.add(button);

        // The listener only fires on the next conversation change, so the current state is applied
        // once here as well.
        button.setEnabled(GlobalClassAccess.getCallManager().canMakeCall());

        // Add to the provided layout.
        layout.addView(button);
    }

    /**
     * Closes the context menu dialog.
     */
    private void closeDialog() {
        // Stop early if the context menu is not open.
        if (contextMenuDialog == null) {
            return;
        }

        // Close dialog.
        contextMenuDialog.cancel();
    }

    /**
     * Updates the content of the context menu dialog, if shown.
     */
    private void updateContextMenuDialog() {
        // Check if there is a context menu dialog
        if (contextMenuDialog == null) {
            // No dialog has been opened, as is always the case when initialize() triggers the
            // first update.
            return;
        }

        // Check if the dialog is currently shown.
        if (!contextMenuDialog.isShowing()) {
            // A dialog that exists but is not showing is not refreshed.
            return;
        }

        // The context menu only has actions if the slot has the state OCCUPIED, if it is in another state the
        // dialog definition is no longer valid and we close the dialog.
        if (parkSlotData.getSipState() != ParkManager.SipParkSlotState.OCCUPIED) {
            // Only OCCUPIED offers an action, so a dialog for a slot that became EMPTY or UNKNOWN
            // is closed instead of being left with only its cancel button.
            contextMenuDialog.cancel();
            return;
        }

        // Update the dialog itself.
        prepareDialogLayout(contextMenuDialog);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Track interaction.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                "Park line activated");

        // Conduct default line action.
        conductDefaultLineAction(parkSlotData);

        // Track interaction.
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is shared with the other line views; the context menu button is passed so
        // touches on it are handled apart from the line itself.
        return LineView.handleLineTouchEvent(event, this, contextMenuButton);
    }

    /**
     * Performs the default line action on the park slot data object of this line, i.e. unpark the slot.
     *
     * @param parkSlotData park slot data object for which the default action should be triggered
     */
    public static void conductDefaultLineAction(ParkManager.ApplicationParkSlotData parkSlotData) {
        // Depending on the state we switch now between the available default reactions.
        switch (parkSlotData.getSipState()) {
            case UNKNOWN:
            case EMPTY:
                break;
            case OCCUPIED:
                // Same action as the unpark entry of the context menu; tapping an empty or unknown
                // slot does nothing.
                GlobalClassAccess.getParkManager().unparkSlot(parkSlotData.getIdentifier());
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.allaza.AGEphone.Activity.ParkManager$ParkSlotChangeListener#onParkSlotChanged(com.allaza.AGEphone.Activity.ParkManager$ParkSlotChangeType, java.lang.String, com.allaza.AGEphone.Activity.ParkManager$ApplicationParkSlotData)
     */
    @Override
    public void onParkSlotChanged(ParkManager.ParkSlotChangeType changeType, String slotIdentifier,
            ParkManager.ApplicationParkSlotData slotData) {
        // Trace.
        ManagedLog
                .d(LOG_TAG, "onParkSlotChanged() changeType = %s, slotIdentifier = %s", changeType, slotIdentifier);

        // Verify that the updated slot is related to this slot. Otherwise stop early.
        if (parkSlotData != slotData) {
            // Compares by reference, not by identifier; a different data object carrying the same
            // identifier is ignored.
            return;
        }

        // Update line.
        onParkSlotUpdate();
    }

    /**
     * Updates the content of this line.
     */
    private void onParkSlotUpdate() {
        // Set context menu button visibility.
        int newContextMenuButtonVisibility;

        if (parkSlotData.getSipState() == ParkManager.SipParkSlotState.OCCUPIED) {
            newContextMenuButtonVisibility = View.VISIBLE;
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the name and description do
            // not shift when the slot state changes.
            newContextMenuButtonVisibility = View.INVISIBLE;
        }

        // The context menu is only reachable for occupied slots, matching the single action
        // prepareDialogLayout() offers.
        contextMenuButton.setVisibility(newContextMenuButtonVisibility);

        // Adjust textual description: the identifier of the slot.
        String nameText = StringFormatter
                .getString(R.string.park_call_slot_descriptor_format_string, parkSlotData.getIdentifier());

        widgetName.setText(nameText);

        // Additionally the localized state of the slot is shown.
        widgetDescription.setText(parkSlotData.getSipStateAsLocalizedString());

        // Update state of potentially shown context menu dialog.
        updateContextMenuDialog();

        // Release the previous background picture.
        UserInterface.cleanUpUnusedDrawable(widgetPicture.getBackground());

        // Set content based on SIP state.
        ParkManager.SipParkSlotState sipState = parkSlotData.getSipState();

        // Both color maps need an entry for every state that reaches here; a missing one returns
        // null, and unboxing it into setTextColor's int parameter throws.
        widgetName.setTextColor(primaryColorByParkSlotState.get(sipState));
        widgetDescription.setTextColor(secondaryColorByParkSlotState.get(sipState));

        // Picture.
        switch (sipState) {
            case EMPTY:
                widgetPicture.setBackgroundResource(R.drawable.multiline_parkline_portrait_background_empty);
                widgetPictureOverlay.setVisibility(View.INVISIBLE);
                break;

            case OCCUPIED:
                widgetPicture.setBackgroundResource(R.drawable.multiline_parkline_portrait_background_occupied);
                widgetPictureOverlay.setVisibility(View.VISIBLE);
                break;

            case UNKNOWN:
                // UNKNOWN is drawn like EMPTY, with the empty background and no overlay.
                widgetPicture.setBackgroundResource(R.drawable.multiline_parkline_portrait_background_empty);
                widgetPictureOverlay.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
