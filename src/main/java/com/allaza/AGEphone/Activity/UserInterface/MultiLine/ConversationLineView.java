/*
 * Shows one conversation of the multi-line call screen as a row. The row holds a contact picture,
 * remote info, source and destination text, and drawables that depend on the call state.
 * initialize binds the row to a ConversationData, registers callbacks that fill in the picture and
 * text when their pending lookups finish, and registers with ConversationManager and CallManager.
 * dispose removes those registrations, while window attach and detach add and remove the
 * screenlock listener. Every state or active-conversation event ends in
 * onConversationStateChanged. It releases the previous drawables, picks new ones from the call
 * state and whether this conversation is the active one, and restarts any overlay animation. A
 * click on the row runs the default line action, and the action button opens a context menu dialog
 * that is created on first use.
 */
package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.ScreenlockManager;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.Map;

public class ConversationLineView extends CustomLinearLayout
        implements
        View.OnClickListener,
        CallManager.CallStateListener,
        ConversationManager.ConversationStateListener,
        ConversationManager.ActivateConversationChangeListener,
        ScreenlockManager.ScreenlockListener {
    private static final String LOG_TAG = "ConversationLineView";

    private ImageView actionButton;
    private TextView mainRemoteInfoView;
    private TextView sourceCallInfoView;
    private TextView destinationCallInfoView;
    private ImageView symbolicPictureView;
    private RelativeLayout symbolicPictureFrame;
    private ImageView symbolicPictureOverlay;
    private ImageView descriptionArrowView;

    private MultiLineContextMenuDialog contextMenuDialog;

    private ConversationData conversationData;
    private PendingOperation<String> conversationName;

    /**
     * Shared by all rows. It maps each call state to the RGB used for the source and destination
     * text. DIALING and RINGING share the same blue.
     */
    private static Map<CallDataProvider.CallState, Integer> colorByCallState = new HashMap<CallDataProvider.CallState, Integer>();
    static{
        colorByCallState.put(CallDataProvider.CallState.IDLE, Color.rgb(155, 155, 155));
        colorByCallState.put(CallDataProvider.CallState.DIALING, Color.rgb(87, 194, 255));
        colorByCallState.put(CallDataProvider.CallState.RINGING, Color.rgb(87, 194, 255));
        colorByCallState.put(CallDataProvider.CallState.TALKING, Color.rgb(75, 234, 39));
        colorByCallState.put(CallDataProvider.CallState.HOLD, Color.rgb(133, 178, 122));
    }

    public ConversationLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationLineView(Context context) {
        super(context);
    }

    /**
     * initialize and onConversationStateChanged use these fields without null checks, so the row
     * must be inflated from its layout before initialize is called.
     */
    @Override
    public void onFinishInflate() {
        actionButton = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.ActionButton);
        mainRemoteInfoView = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.MainRemoteInfo);
        sourceCallInfoView = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.SourceCallInfo);
        symbolicPictureView = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.SymbolicPicture);
        symbolicPictureFrame = (RelativeLayout)UserInterface.findSubViewWithAssertion(this, R.id.SymbolicPictureFrame);
        symbolicPictureOverlay = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.SymbolicPictureOverlay);
        descriptionArrowView = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.DescriptionArrow);
        destinationCallInfoView = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.DestinationCallInfo);

        // Makes the whole row clickable and routes those clicks to onClick.
        setOnClickListener(this);

        // process inflation also for parent
        super.onFinishInflate();
    }

    /**
     * Only the first call of the conversation (index 0) drives the picture, the texts and the
     * call-state filter in handleCallStateUpdate.
     */
    public void initialize(ConversationData conversationData) {

        this.conversationData = conversationData;
        this.conversationName = conversationData.getConversationName();
        ManagedLog.v(LOG_TAG, "(%s) initialize() state: %s", this.conversationName.getCurrentValue(), this.conversationData.getCallData(0).getStateText());

        CallDataProvider callData = conversationData.getCallData(0);

        PendingOperation<ContactData> contactData = callData.getContactData();

        // If the contact lookup is still pending, the default picture is shown at once. The flag
        // later tells the picture callback to leave that default in place when no contact bitmap
        // turns up.
        final boolean defaultContactPictureIsSet = !contactData.isDone();

        if(defaultContactPictureIsSet){
            updateCalleeImage(UserInterface.getDefaultContactBitmap());
        }

        // Works in two stages. When the contact data is ready, its picture load starts, and that
        // result is applied on the main thread.
        contactData.addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactData>() {
            @Override
            public void onPendingOperationFinished(PendingOperation<ContactData> operation, ContactData result) {
                result.loadContactPictureOrNull().addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.PictureLookupResult>() {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<ContactAccessor.PictureLookupResult> operation, ContactAccessor.PictureLookupResult result) {

                        Bitmap bitmap = result.bitmapOrNull;
                        // Traced cases: default already shown and no bitmap means nothing changes.
                        // Otherwise a missing bitmap falls back to the default and a found bitmap
                        // replaces it.
                        if(defaultContactPictureIsSet && (bitmap == null)) {
                            // do not update
                        } else {

                            if(bitmap == null){
                                bitmap = UserInterface.getDefaultContactBitmap();
                            }

                            updateCalleeImage(bitmap);
                        }
                    }
                });
            }
        });

        // Interim updates and the final value both go to the same handler, so the remote info text
        // changes as each new value arrives.
        callData.getMainRemoteInfo().addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationUpdatedOrFinishedCallback<String>() {
            @Override
            public void onPendingOperationUpdated(PendingOperation<String> operation, String result) {
                onPendingOperationFinished(operation, result);
            }

            @Override
            public void onPendingOperationFinished(PendingOperation<String> operation, String result) {
                mainRemoteInfoView.setText(result);
            }
        });

        // Starts a separate wait on the contact data before the source and destination texts are
        // filled.
        updateAdditionalCallInfo(callData);

        // Kept apart from the row's own click. The action button opens the context menu, bracketed
        // by interaction monitoring entry and exit.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation line context menu activated");

                showContextMenuDialog();

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // The conversation listener is registered under this conversation's id. All three
        // registrations are undone in dispose. The call to onConversationStateChanged then draws
        // the current state right away instead of waiting for the first event.
        GlobalClassAccess.getConversationManager().addConversationStateListener(conversationData.getConversationId(), this);
        GlobalClassAccess.getConversationManager().addActiveConversationChangedListener(this);
        GlobalClassAccess.getCallManager().addCallStateListener(this);

        onConversationStateChanged();
    }

    /**
     * Releases the old drawable before the rounded version of the new bitmap is set on the view.
     */
    private void updateCalleeImage(Bitmap bitmap) {
        Helper.cleanupImageViewDrawable(symbolicPictureView);
        Helper.setRoundedCornerDrawable(symbolicPictureView, bitmap);
    }

    /**
     * Undoes the three registrations made in initialize. It also hides the dialog if it is showing
     * and drops it, so the next showContextMenuDialog builds a new one.
     */
    public void dispose() {
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
        GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
        GlobalClassAccess.getCallManager().removeCallStateListener(this);

        if(contextMenuDialog != null && contextMenuDialog.isShowing()){
            contextMenuDialog.hideDialog();
        }

        contextMenuDialog = null;
    }

    /**
     * The first call inflates the dialog layout named by the current settings profile and prepares
     * it with this conversation. Later calls only show the existing dialog if it is hidden. If an
     * ObjectNotAccessibleException is thrown before the field is set, the stack trace is printed,
     * no dialog is kept, and the next call tries again.
     */
    public void showContextMenuDialog(){
        if(contextMenuDialog == null){
            try {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                MultiLineContextMenuDialog contextMenuDialog = (MultiLineContextMenuDialog)li.inflate(
                    SettingsProfileRepository.getCurrentProfile().getMultiLineConversationDialogLayoutId(), null);

                this.contextMenuDialog = contextMenuDialog;

                contextMenuDialog.prepareDialog(this.conversationData);
            } catch (ObjectNotAccessibleException e) {
                e.printStackTrace();
            }
        } else {
            contextMenuDialog.showDialogIfNotShowing();
        }
    }

    @Override
    public void onClick(View v) {
        InteractionMonitoring.interactionEntry(
                LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Click on conversation line view (conversation name: %s, id: %d)",
                conversationData.getConversationName().getCurrentValue(),
                conversationData.getConversationId());

        // The conversation may have been removed from the manager while this row is still shown.
        // In that case the click is only logged.
        if(isConversationStillValid()){
            LineView.conductDefaultLineAction(conversationData);
        } else {
            ManagedLog.i(LOG_TAG, "conversation is not valid anymore");
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    @Override
    public void handleCallStateUpdate(int callId, CallDataProvider callData, CallManager.CallStateChangeType changeType) {
        // CallManager reports every call. Updates for any call other than this conversation's
        // first call are ignored.
        if(conversationData.getCallData(0).getCallId() != callId)
            return;

        ManagedLog.v(LOG_TAG, "(%s) handleCallStateUpdate() callId: %d, displayName: %s, changeType: %s, state: %s",
                conversationName.getCurrentValue(),
                callId,
                callData.getRemoteInfo().getDisplayName(),
                changeType,
                callData.getStateText());

        onConversationStateChanged();
    }

    @Override
    public void handleActiveConversationChanged(ConversationData oldActiveConversationData, ConversationData newActiveConversationData) {
        ManagedLog.v(LOG_TAG,
                "(%s) handleActiveConversationChanged() oldActiveConversationData: %s, newActiveConversationData: %s",
                conversationName.getCurrentValue(),
                oldActiveConversationData == null ? String.valueOf(oldActiveConversationData) : oldActiveConversationData.getConversationName().getCurrentValue(),
                newActiveConversationData == null ? String.valueOf(newActiveConversationData) : newActiveConversationData.getConversationName().getCurrentValue());

        // Compared by reference. Only the row losing active status and the row gaining it redraw,
        // because the background and the action button image depend on it. Example: active moving
        // from A to B redraws A and B and leaves other rows alone.
        if((this.conversationData == oldActiveConversationData) || (this.conversationData == newActiveConversationData)) {
            onConversationStateChanged();
        }
    }

    /**
     * Both texts are read from their current values once the contact data has finished. Nothing
     * else in this class rewrites them afterwards.
     */
    private void updateAdditionalCallInfo(final CallDataProvider callData) {
        callData.getContactData().addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactData>() {
            @Override
            public void onPendingOperationFinished(PendingOperation<ContactData> operation, ContactData contactData) {
                String sourceCallInfo = callData.getSourceCallInfo().getCurrentValue();
                String destinationCallInfo = callData.getDestinationCallInfo().getCurrentValue();

                sourceCallInfoView.setText(sourceCallInfo);
                destinationCallInfoView.setText(destinationCallInfo);
            }
        });
    }

    private boolean isActiveConversation(){
        return GlobalClassAccess.getConversationManager().getActiveConversation() == this.conversationData;
    }

    /**
     * Valid as long as the manager still returns data for this conversation's id.
     */
    private boolean isConversationStillValid() {
        return GlobalClassAccess.getConversationManager().getConversationDataById(conversationData.getConversationId()) != null;
    }

    /**
     * Order matters: stop a running overlay animation, release the old drawables, set the row
     * background, set the per-state images, then start any new overlay animation.
     */
    private void onConversationStateChanged() {
        Drawable symbolicPictureOverlayDrawable = symbolicPictureOverlay.getDrawable();
        if(symbolicPictureOverlayDrawable != null){
            if(symbolicPictureOverlayDrawable instanceof AnimationDrawable){
                AnimationDrawable animationDrawable = (AnimationDrawable)symbolicPictureOverlayDrawable;
                if(animationDrawable.isRunning()){
                    animationDrawable.stop();
                }
                // TODO release animationDrawable?
            }
        }

        UserInterface.cleanUpUnusedDrawable(symbolicPictureFrame.getBackground());

        UserInterface.cleanUpUnusedDrawable(symbolicPictureOverlay.getBackground());
        UserInterface.cleanUpUnusedDrawable(symbolicPictureOverlay.getDrawable());

        UserInterface.cleanUpUnusedDrawable(descriptionArrowView.getDrawable());

        UserInterface.cleanUpUnusedDrawable(actionButton.getDrawable());

        updateBackground();

        // Being active only changes the action button image here. The row background is handled by
        // updateBackground.
        boolean active = isActiveConversation();

        CallDataProvider.CallState state = this.conversationData.getCallState();

        switch (state){
        case DIALING:
            symbolicPictureFrame.setBackgroundResource(R.drawable.multiline_conversationline_portrait_background_dialing);
            symbolicPictureOverlay.setImageResource(R.drawable.multiline_conversationline_portrait_overlay_dialing);
            symbolicPictureOverlay.setVisibility(View.VISIBLE);
            descriptionArrowView.setImageResource(R.drawable.multiline_conversationline_arrow_dialing);
            actionButton.setVisibility(View.VISIBLE);
            if(active) {
                actionButton.setImageResource(R.drawable.multiline_conversationline_options_active_dialing);
            } else {
                actionButton.setImageResource(R.drawable.multiline_conversationline_options);
            }
            break;
        case RINGING:
            symbolicPictureFrame.setBackgroundResource(R.drawable.multiline_conversationline_portrait_background_ringing);
            symbolicPictureOverlay.setImageResource(R.drawable.multiline_conversationline_portrait_overlay_ringing);
            symbolicPictureOverlay.setVisibility(View.VISIBLE);
            descriptionArrowView.setImageResource(R.drawable.multiline_conversationline_arrow_ringing);
            actionButton.setVisibility(View.VISIBLE);
            if(active) {
                actionButton.setImageResource(R.drawable.multiline_conversationline_options_active_ringing);
            } else {
                actionButton.setImageResource(R.drawable.multiline_conversationline_options);
            }
            break;
        case TALKING:
            // A TALKING call connected to an answering machine gets its own set of frame, overlay,
            // arrow and button images.
            if(this.conversationData.isConnectedToAnsweringMachine()){
                symbolicPictureFrame.setBackgroundResource(R.drawable.multiline_conversationline_portrait_background_answering_machine);
                symbolicPictureOverlay.setImageResource(R.drawable.multiline_conversationline_portrait_overlay_answering_machine);
                symbolicPictureOverlay.setVisibility(View.VISIBLE);
                descriptionArrowView.setImageResource(R.drawable.multiline_conversationline_arrow_answering_machine);
                actionButton.setVisibility(View.VISIBLE);
                if(active) {
                    actionButton.setImageResource(R.drawable.multiline_conversationline_options_active_answering_machine);
                } else {
                    actionButton.setImageResource(R.drawable.multiline_conversationline_options);
                }
            } else {
                symbolicPictureFrame.setBackgroundResource(R.drawable.multiline_conversationline_portrait_background_talking);
                symbolicPictureOverlay.setImageResource(R.drawable.multiline_conversationline_portrait_overlay_talking);
                symbolicPictureOverlay.setVisibility(View.VISIBLE);
                descriptionArrowView.setImageResource(R.drawable.multiline_conversationline_arrow_talking);
                actionButton.setVisibility(VISIBLE);
                if(active) {
                    actionButton.setImageResource(R.drawable.multiline_conversationline_options_active_talking);
                } else {
                    actionButton.setImageResource(R.drawable.multiline_conversationline_options);
                }
            }
            break;
        case HOLD:
            symbolicPictureFrame.setBackgroundResource(R.drawable.multiline_conversationline_portrait_background_onhold);
            symbolicPictureOverlay.setImageResource(R.drawable.multiline_conversationline_portrait_overlay_onhold);
            symbolicPictureOverlay.setVisibility(View.VISIBLE);
            descriptionArrowView.setImageResource(R.drawable.multiline_conversationline_arrow_onhold);
            actionButton.setVisibility(View.VISIBLE);
            if(active) {
                actionButton.setImageResource(R.drawable.multiline_conversationline_options_active_onhold);
            } else {
                actionButton.setImageResource(R.drawable.multiline_conversationline_options);
            }
            break;
        // IDLE, or any state without its own case, uses the plain frame and arrow and hides the
        // overlay and action button. INVISIBLE keeps their layout space.
        default:
            symbolicPictureFrame.setBackgroundResource(R.drawable.multiline_conversationline_portrait_background);
            symbolicPictureOverlay.setVisibility(View.INVISIBLE);
            descriptionArrowView.setImageResource(R.drawable.multiline_conversationline_arrow);
            actionButton.setVisibility(INVISIBLE);
            break;
        }

        // An answering machine connection overrides the state color with the same gray that IDLE
        // uses, 155,155,155.
        if(this.conversationData.isConnectedToAnsweringMachine()){
            sourceCallInfoView.setTextColor(Color.rgb(155, 155, 155));
            destinationCallInfoView.setTextColor(Color.rgb(155, 155, 155));
        } else {
            sourceCallInfoView.setTextColor(colorByCallState.get(state));
            destinationCallInfoView.setTextColor(colorByCallState.get(state));
        }

        // If the newly set overlay is an AnimationDrawable, its callback is pointed at the overlay
        // view so frame changes redraw that view. It is started only if it is not already running.
        Drawable animationOverlayDrawable = symbolicPictureOverlay.getDrawable();
        if(animationOverlayDrawable != null){
            if(animationOverlayDrawable instanceof AnimationDrawable){
                AnimationDrawable animationDrawable = (AnimationDrawable)animationOverlayDrawable;
                animationDrawable.setCallback(symbolicPictureOverlay);
                if(!animationDrawable.isRunning()){
                    animationDrawable.start();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ScreenlockManager.addScreenlockListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops a running overlay animation before detaching, the counterpart of the start in
        // onConversationStateChanged.
        Drawable symbolicPictureOverlayDrawable = symbolicPictureOverlay.getDrawable();
        if(symbolicPictureOverlayDrawable != null){
            if(symbolicPictureOverlayDrawable instanceof AnimationDrawable){
                AnimationDrawable animationDrawable = (AnimationDrawable)symbolicPictureOverlayDrawable;
                if(animationDrawable.isRunning()){
                    animationDrawable.stop();
                }
                // TODO release animationDrawable?
            }
        }

        super.onDetachedFromWindow();
        ScreenlockManager.removeScreenlockListener(this);
    }

    /**
     * Reads the current call state and active flag, then delegates to the two-argument overload.
     */
    private void updateBackground() {
        boolean isActive = this.isActiveConversation();
        CallDataProvider.CallState state = this.conversationData.getCallState();
        updateBackground(state, isActive);
    }

    private void updateBackground(CallDataProvider.CallState state, boolean active) {
        ManagedLog.d(LOG_TAG, "(%s) updateBackground() state: %s, isActive: %b",
                this.conversationName.getCurrentValue(),
                state,
                active);

        // gets background, that was set previously
        Drawable previousDrawable = super.getBackground();
        // The previous background is released before the new resource replaces it.
        UserInterface.cleanUpUnusedDrawable(previousDrawable);

        super.setBackgroundResource(getBackgroundResource(state, active));
    }

    /**
     * An inactive row always gets the plain background. An active row gets a per-state background,
     * with TALKING split on answering machine. An active IDLE row falls back to plain.
     */
    private int getBackgroundResource(CallDataProvider.CallState state, boolean active) {
        if(active) {
            switch (state){
                case DIALING:
                    return R.drawable.multiline_conversationline_background_active_dialing;
                case RINGING:
                    return R.drawable.multiline_conversationline_background_active_ringing;
                case TALKING:
                    if(this.conversationData.isConnectedToAnsweringMachine()){
                        return R.drawable.multiline_conversationline_background_active_answering_machine;
                    } else {
                        return R.drawable.multiline_conversationline_background_active_talking;
                    }
                case HOLD:
                    return R.drawable.multiline_conversationline_background_active_onhold;
                default:
                    return R.drawable.multiline_conversationline_background;
            }
        } else {
            return R.drawable.multiline_conversationline_background;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // delegate to line view implementation
        return LineView.handleLineTouchEvent(event, this, actionButton);
    }

    @Override
    public void onScreenLocked() {
        if(contextMenuDialog != null){
            contextMenuDialog.hideDialogIfShowing();
        }
    }

    @Override
    public void onScreenUnlocked() {
        // intentionally left blank
    }

    @Override
    public void handleConversationStateUpdate(int conversationId, ConversationData conversationData, ConversationManager.ConversationStateChangeType changeType) {

        ManagedLog.v(LOG_TAG, "handleConversationStateUpdate() changeType = %s", changeType);

        onConversationStateChanged();
    }
}
