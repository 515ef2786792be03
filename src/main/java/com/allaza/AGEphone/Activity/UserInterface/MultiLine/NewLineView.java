package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AccountManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.ScreenlockManager;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.agephonelibrary.R;

/**
 * View which is placed at the bottom of the overview. The view is clickable
 * to allow the user to start a new call. Additionally a context menu
 * button can be used to execute customized actions
 */
public class NewLineView extends CustomLinearLayout implements View.OnClickListener, AGEphone
    .LibraryRestartListener, ConversationManager.ActivateConversationChangeListener, UserInterface.TabChangedCallback,
    AccountManager.ReadyStateChangedListener, ScreenlockManager.ScreenlockListener
{
    // log tag for this class
    private static final String LOG_TAG = "NewLineView";
    // button which allows to open a context menu to do more advanced actions
    // for a new call
    private View contextMenuButton;
    // dialog instance which contains additional actions for a new call
    private NewCallContextMenuDialog contextMenuDialog;
    // stored id of the active conversation
    private int storedActiveConversationId = -1;

    // Constructors

    /**
     * Constructor (called from XML layouts)
     * @param context context
     * @param attrs attributes
     */
    public NewLineView(Context context, AttributeSet attrs)
    {
        // call superclass constructor
        super(context, attrs);

        // call common setup
        onConstructed();
    }

    /**
     * Constructor (called from code)
     * @param context context
     */
    public NewLineView(Context context)
    {
        // call superclass constructor
        super(context);

        // call common setup
        onConstructed();
    }

    /**
     *  called when UI has been completely inflated
     *  (call must be forwarded through all parent views)
     */
    @Override public void onFinishInflate()
    {
        // call superclass
        super.onFinishInflate();

        // get references to sub views
        this.contextMenuButton = UserInterface.findSubViewWithAssertion(this, R.id.ContextMenuButton);

        // add on click listener
        setOnClickListener(this);
    }

    /**
     * The screen lock listener is registered on every attach and removed on every detach, so each
     * attach adds it exactly once.
     */
    @Override protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // register for screen lock events
        ScreenlockManager.addScreenlockListener(this);
    }

    @Override protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // stop listening for screen lock events
        ScreenlockManager.removeScreenlockListener(this);
    }

    /**
     * Adds the restart and ready-state listeners; dispose() must be called to remove them again.
     */
    public void initialize()
    {
        // set click listener for context menu button
        this.contextMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New line " +
                    "context menu activated");

                // check if a new call can be created in the current situation:
                if (GlobalClassAccess.getCallManager().canMakeCall())
                {
                    // show context menu for a new call
                    showContextMenuDialog();
                }
                else
                {
                    // ignore context menu, only report a warning
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Cannot" +
                        " make a call in the current situation");
                }


                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // listen for library restart events
        GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);

        // register for account manager ready state changed events
        GlobalClassAccess.getAccountManager().addReadyStateChangedListener(this);
    }

    /**
     * Disposes the button, stops listening for library restart events
     */
    public void dispose()
    {
        // stop listening for restart events
        GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);

        // stop listening for account manager ready state changed events
        GlobalClassAccess.getAccountManager().removeReadyStateChangedListener(this);

        // stop listening for tab changed events
        UserInterface.removeTabChangedCallback(this);

        // close any open dialog
        if (this.contextMenuDialog != null && this.contextMenuDialog.isShowing())
        {
            // hide running dialog
            this.contextMenuDialog.hideDialog();
        }
    }

    /**
     * Shows a dialog with a list of additional options for a new call, the layout used for the dialog is loaded
     * from the profile settings. An existing dialog is only shown if a new call can be made. This call has no
     * effect if the dialog is already shown.
     */
    public void showContextMenuDialog()
    {
        // check if we have a context menu instance, if not than create a new one
        if (this.contextMenuDialog == null)
        {
            // On first use the dialog is only inflated, and its constructor shows it; later calls
            // reuse the same instance.
            try
            {
                // get layout id
                int layoutId = SettingsProfileRepository.getCurrentProfile().getNewCallLineContextMenuLayoutId();

                // create node and render the node on the view
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the dialog is not placed into this view's
                // hierarchy.
                this.contextMenuDialog = (NewCallContextMenuDialog)inflater.inflate(layoutId, null);
            }
            catch (ObjectNotAccessibleException e)
            {
                // On failure the field stays null, so the next press tries to inflate again.
                e.printStackTrace();
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Cannot" +
                    " show the new call context menu, profile repository not accessible");
            }
        }
        else
        {
            // check if a new call can be created in the current situation:
            if (GlobalClassAccess.getCallManager().canMakeCall())
            {
                // if we already have a context menu instance, then we don't need to render, just show the
                // existing one:
                this.contextMenuDialog.showDialogIfNotShowing();
            }

        }
    }

    /**
     * Forward activation of the new line via click to the conversation manager
     *
     * @param dialSource
     *            new dial source
     */
    private void handleNewLineActivated(com.allaza.AGEphone.Activity.UserInterface.TopAnimator.NewLineView.DialSource dialSource)
    {
        // forget old stored conversation id
        this.storedActiveConversationId = -1;

        // get reference to conversation manager
        GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();

        // check if we can hold the current conversation
        if (conversationManager != null)
        {
            // get active conversation and store its id
            ConversationData activeConversation = conversationManager.getActiveConversation();

            // check if result is valid
            if (activeConversation != null)
            {
                // store active conversation id
                this.storedActiveConversationId = activeConversation.getConversationId();

                // put on hold
                conversationManager.holdConversation(this.storedActiveConversationId);
            }
        }

        // deactivate current active line
        if (conversationManager != null)
        {
            conversationManager.setActivateConversation(-1, false);
        }

        // switch to the correct tab view (for new conversation)
        switch (dialSource)
        {
            // Each dial source opens its own tab; any other value opens none, but the tab callback
            // below is still registered.
            case DIALPAD:
                UserInterface.openView(CustomTabHost.TabType.DIALPAD);
                break;
            case CONTACTS:
                UserInterface.openView(CustomTabHost.TabType.CONTACTS);
                break;
            case HISTORY:
                UserInterface.openView(CustomTabHost.TabType.HISTORY);
                break;
        }

        // listen for tab changed events to restore conversation if necessary
        UserInterface.addTabChangedCallback(this);
    }

    /**
     * A click on the line body always goes to the dial pad; the other sources are reached through
     * the context menu button.
     */
    @Override public void onClick(View v)
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New line " +
            "button activated");

        // check if call can be made in current situation:
        if (GlobalClassAccess.getCallManager().canMakeCall())
        {
            // Call can be made, use default DIALPAD as source
            this.handleNewLineActivated(com.allaza.AGEphone.Activity.UserInterface.TopAnimator.NewLineView.DialSource.DIALPAD);
        }
        else
        {
            // call cannot be made now, ignore the click event and write
            // a warning as log output
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Can not" +
                " make a call in the current situation");
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    /**
     * Removes both listeners so no restore runs against state from before the restart.
     */
    @Override
    public void onLibraryRestartCleanupOldState()
    {
        // stop listening for active conversation changed events
        GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);

        // stop listening for tab changed events
        UserInterface.removeTabChangedCallback(this);
    }

    /**
     * This function is called if a conversation has changed.
     *
     * @param oldActiveConversation data object of the conversation which has previously been active (may be null)
     * @param newActiveConversation data object of the new active conversation (may be null)
     */
    @Override public void handleActiveConversationChanged(ConversationData oldActiveConversation, ConversationData newActiveConversation)
    {
        // stop listening for active conversation changed events
        GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
    }

    /**
     * Restores only when nothing else became active in the meantime and the stored conversation
     * still exists; otherwise only the id is cleared.
     */
    @Override
    public void onTabChanged(CustomTabHost.TabType oldTabType, CustomTabHost.TabType newTabType)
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

        // stop listening for tab changed events
        UserInterface.removeTabChangedCallback(this);

        // do NOT listen for active conversation changed events anymore, we have already restored everything
        GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
    }

    /**
     * This function is called when receiving a ready state change even from the account manager
     *
     * @param readyState new account manager ready state
     * @return always false
     */
    @Override public boolean onReadyStateChanged(SipServiceState.ReadyState readyState)
    {
        // if we switched to another ready state than "READY" we want to close a potentially running context menu
        if (readyState != SipServiceState.ReadyState.READY)
        {
            // The dialog may not have been created yet, since it is built on the first context
            // menu press.
            if (this.contextMenuDialog != null)
            {
                if (this.contextMenuDialog.isShowing())
                {
                    // close the context menu now
                    this.contextMenuDialog.hideDialog();
                }
            }
        }

        // Always returns false.
        return false;
    }

    /**
     * The context menu button is passed in so the shared line touch handling can treat it
     * separately from the line itself.
     */
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        // handle touch events for this line, context menu button is handled externally
        return LineView.handleLineTouchEvent(event, this, this.contextMenuButton);
    }

    @Override public void onScreenLocked()
    {
        // close a still running context menu dialog when the screen is locked
        if (this.contextMenuDialog != null)
        {
            // The null check is needed because the dialog may not have been created yet.
            this.contextMenuDialog.hideDialogIfShowing();
        }
    }

    @Override public void onScreenUnlocked()
    {
        // nothing to do here
    }

    /**
     * All constant setup operations which are commonly used by all constructors
     */
    private void onConstructed()
    {
    }

    @Override
    public boolean onLibraryRestarted()
    {
        return false;
    }
}
