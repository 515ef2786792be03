/*
 * Shows the live status of one conversation in the top animator: the remote party's picture and
 * name, a flipping line of call info (source->destination, ZRTP security message, recording
 * message), a call-state icon and a running duration. The static factory inflates the view,
 * initializes it from a ConversationDataProvider and registers it with the top animator once the
 * layout has loaded. Initialization subscribes the same instance to call, conversation, filter,
 * active-conversation and screen-lock events, and the factory adds ZRTP events. Most callbacks
 * funnel into onCallDataUpdate to refresh the display and into temporaryBoostPriorityOfView to
 * raise the view's priority for a while. dispose stops the timer, removes the listeners and
 * unregisters the view from the top animator.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.ScreenlockManager;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.ConversationDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.SipResponseCodes;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomImageView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.LayoutManager;
import com.allaza.AGEphone.Activity.UserInterface.MultiLine.LineView;
import com.allaza.AGEphone.Activity.UserInterface.MultiLine.MultiLineContextMenuDialog;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.SecureInfoToast;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextViewFlipper;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DateAndTimeUtils;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.HandlerBasedTimer;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.OnHandlerBasedTimerUpdatedListener;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves as the listener for every manager it registers with, so each callback refers
 * to the single conversation whose id is stored in conversationId.
 */
public class ConversationStatusView
        extends TopAnimatorSubView
        implements OnHandlerBasedTimerUpdatedListener, ConversationManager.ConversationStateListener, ConversationManager.ActivateConversationChangeListener, ConversationManager.ConversationFilterChangedCallback, CallManager.CallStateListener, ConversationManager.ZrtpEventListener, ScreenlockManager.ScreenlockListener {
    private static final String LOG_TAG = "ConversationStatusView";
    /**
     * Milliseconds between a touch-down and the default conversation action.
     * conductDefaultConversationAction re-checks the proximity sensor and looks the conversation
     * up again once this delay has passed.
     */
    private static final int DEFAULT_CONVERSATION_ACTION_DELAY_IN_MS = 500;


    // members
    private int conversationId;

    private ImageView symbolicPictureView;
    private CustomImageView secureShield;
    private TextView mainRemoteInfoView;
    private TextViewFlipper callInfoFlipper;
    private CustomTextView callDurationView;
    private CustomImageView duringRecordingIcon;
    private ViewAnimator callStatusIconViewAnimator;
    /**
     * Index of the child shown in callStatusIconViewAnimator. It is either a value from
     * mappingCallStateToChildId or answeringMachineIconChildId.
     */
    private int callStatusIconDisplayedChildId;

    /**
     * Milliseconds that had already passed before the timer started. The shown duration is this
     * value plus the timer's elapsed time, so a call that was already running when the view was
     * built does not restart from zero.
     */
    private long callInitialDuration = 0;
    /**
     * Created in initialize with this view as its listener. Each tick calls
     * onHandlerBasedTimerUpdated, which redraws callDurationView.
     */
    private HandlerBasedTimer timer;


    /**
     * Inflated lazily on the first SHOW_CONTEXT_MENU touch and prepared for the conversation that
     * was active then. Later touches only show it again, and onScreenLocked hides it.
     */
    private MultiLineContextMenuDialog moreOptionsDialog = null;


    /**
     * Set from the call data at initialization and after every onCallDataUpdate. It also appears
     * in the update log as the "from" state.
     */
    private CallDataProvider.CallState lastCallState = CallDataProvider.CallState.IDLE;
    /**
     * Stays at -1 until call data has been read. On DELETED, this value and callDirection decide
     * whether the view is disposed at once or faded out by priority.
     */
    private int lastCallStatusCode = -1;
    /**
     * Taken from the call at initialization. DELETED only treats a request-terminated status as
     * grounds for immediate disposal when this is not OUTGOING.
     */
    private CallDataProvider.CallDirection callDirection = CallDataProvider.CallDirection.OUTGOING;

    // private helpers
    private MainRemoteInfoUpdateFromCallDataOperationListener mainRemoteInfoUpdateFromCallDataOperationListener = new MainRemoteInfoUpdateFromCallDataOperationListener();
    /**
     * Kept as one instance so that each new update can detach the callbacks of the previous,
     * still-pending lookups.
     */
    private UpdateCallInfoFlipperWithCallInfoDataOperation updateCallInfoFlipperWithCallInfoDataOperation = new UpdateCallInfoFlipperWithCallInfoDataOperation();

    // static helpers
    private static Map<CallDataProvider.CallState, Integer> mappingCallStateToChildId = new HashMap<>();
    /**
     * Child index of the answering machine icon. onCallDataUpdate shows it instead of the TALKING
     * icon when the call is connected to an answering machine.
     */
    private static int answeringMachineIconChildId;
    private static final int LAST_CONVERSATION_DISCONNECTED_VISIBILITY_BOOST_TIME = 8000;
    /**
     * Milliseconds. Used as the boost time for background conversations, and as the delay before
     * the priority drops to disabled after deletion or filtering.
     */
    private static final int BACKGROUND_CONVERSATION_VISIBILITY_BOOST_TIME = 3750;

    static {
        mappingCallStateToChildId.put(CallDataProvider.CallState.IDLE, 0);
        mappingCallStateToChildId.put(CallDataProvider.CallState.RINGING, 1);
        mappingCallStateToChildId.put(CallDataProvider.CallState.DIALING, 2);
        mappingCallStateToChildId.put(CallDataProvider.CallState.TALKING, 3);
        mappingCallStateToChildId.put(CallDataProvider.CallState.HOLD, 4);

        // Index 5 follows the five call-state icons at indices 0 to 4.
        answeringMachineIconChildId = 5;
    }


    // listener
    private class MainRemoteInfoUpdateFromCallDataOperationListener implements PendingOperation.PendingOperationUpdatedOrFinishedCallback<String>{
        private PendingOperation<String> mainRemoteInfoOperation = null;

        /**
         * Removes this callback from the current lookup and forgets it. Does nothing if no lookup
         * is pending, so it can be called repeatedly.
         */
        protected void disregardFurtherUpdates() {
            ManagedLog.dTagged(LOG_TAG, "CRM", "disregarding further updates to main remote info");

            if (mainRemoteInfoOperation != null) {
                mainRemoteInfoOperation.removeCallback(this);
                mainRemoteInfoOperation = null;
            }
        }

        /**
         * Detaches any earlier lookup first, then subscribes on the main thread, so every
         * intermediate and final value reaches mainRemoteInfoView on the UI thread.
         */
        protected void startUpdateOperation(CallDataProvider callData) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Starting operation to retrieve main remote info (%s)", callData.getRemoteInfo().toString());

            disregardFurtherUpdates();
            mainRemoteInfoOperation = callData.getMainRemoteInfo();
            mainRemoteInfoOperation.addCallbackTriggeredOnMainThread(this);
        }

        @Override
        public void onPendingOperationUpdated(PendingOperation<String> pendingOperation, String intermediaryResult) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Main remote info update received (%s)", intermediaryResult);
            updateMainRemoteInfo(intermediaryResult);
        }

        @Override
        public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String result) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Main remote info result received (%s)", result);
            mainRemoteInfoOperation = null;
            updateMainRemoteInfo(result);
        }

        private void updateMainRemoteInfo(String mainRemoteInfo) {
            mainRemoteInfoView.setText(mainRemoteInfo);
        }
    }

    /**
     * Merges two asynchronous lookups (source and destination call info) with the fixed security
     * and recording messages into the flipper's texts. The destination callback is attached only
     * after the source result arrives, so applyResult runs only once both have finished. Until
     * then the flipper shows just the security and recording messages.
     */
    private class UpdateCallInfoFlipperWithCallInfoDataOperation {
        private String securityMessage = null;
        private String recordingMessage = null;

        private PendingOperation<String> sourceCallInfo = null;
        private PendingOperation<String> destinationCallInfo = null;

        /**
         * Chains the second lookup. Reaching it means the source value is ready, and the
         * destination callback is then triggered on the main thread.
         */
        private PendingOperation.PendingOperationFinishedCallback<String> sourceCallInfoCallback = new PendingOperation.PendingOperationFinishedCallback<String>() {
            @Override
            public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String sourceCallInfo) {
                ManagedLog.d(LOG_TAG, "Received result for sourceCallInfo: %s", sourceCallInfo);

                // starting second on main thread
                destinationCallInfo.addCallbackTriggeredOnMainThread(destinationCallInfoCallback);
            }
        };
        private PendingOperation.PendingOperationFinishedCallback<String> destinationCallInfoCallback = new PendingOperation.PendingOperationFinishedCallback<String>() {
            @Override
            public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String destinationCallInfo) {
                ManagedLog.d(LOG_TAG, "Received result for destinationCallInfo: %s", destinationCallInfo);

                applyResult();
            }
        };

        /**
         * Each call replaces the previous request. Detaching the old callbacks first keeps an
         * outdated source/destination pair from calling applyResult after newer data has been
         * requested.
         */
        public void update(String securityMessage, String recordingMessage, CallDataProvider callData) {
            ManagedLog.d(LOG_TAG, "Updating call info flipper (%s -> %s)", callData.getLocalInfo().toString(), callData.getRemoteInfo().toString());

            // removing old listeners (these operations are useless now)
            if (sourceCallInfo != null) {
                sourceCallInfo.removeCallback(sourceCallInfoCallback);
            }
            if (destinationCallInfo != null) {
                destinationCallInfo.removeCallback(destinationCallInfoCallback);
            }

            // storing fixed values
            this.securityMessage = securityMessage;
            this.recordingMessage = recordingMessage;

            // collecting all operations
            this.sourceCallInfo = callData.getSourceCallInfo();
            this.destinationCallInfo = callData.getDestinationCallInfo();

            // checking if results are available right now
            if (this.sourceCallInfo.isDone() && this.destinationCallInfo.isDone()) {
                ManagedLog.d(LOG_TAG, "Update result already is available");

                applyResult();
            } else {
                ManagedLog.d(LOG_TAG, "Data for update gets requested");

                // setting up (partial/temporary) results
                String[] infoArray = {securityMessage, recordingMessage};
                callInfoFlipper.setTextArray(infoArray);

                // starting operation on main thread
                this.sourceCallInfo.addCallbackTriggeredOnMainThread(sourceCallInfoCallback);
            }
        }

        /**
         * Formats the two current values as "source->destination". For example, source "100" and
         * destination "200" give "100->200", and the flipper gets {"100->200", securityMessage,
         * recordingMessage}. Clearing the references afterwards means the next update has no
         * finished operations to detach from.
         */
        private void applyResult() {
            // building call info text and refreshing result
            String callInfoText = String.format("%s->%s", sourceCallInfo.getCurrentValue(), destinationCallInfo.getCurrentValue());

            ManagedLog.d(LOG_TAG, "Applying result of call info flipper update (%s)", callInfoText);

            String[] infoArray = {callInfoText, securityMessage, recordingMessage};
            callInfoFlipper.setTextArray(infoArray);

            // clearing intermediary result
            sourceCallInfo = null;
            destinationCallInfo = null;
        }
    }
    // instantiation
    public ConversationStatusView(Context context, AttributeSet attrs) {
        // Constructor used during layout inflation. Passes the conversation-status sub-view type
        // and the default priority for an active conversation.
        super(context, attrs, TopAnimatorView.SubViewType.CONVERSATION_STATUS, TopAnimatorView.PRIORITY_CONVERATION_STATUS_ACTIVE_DEFAULT);
    }

    /**
     * Inflation must finish before initialize runs, because initialize uses child views that are
     * looked up in onFinishInflate. Registration with the top animator waits until layout loading
     * completes and is skipped if no top animator exists then. The ZRTP listener is registered
     * only while the conversation manager is valid.
     */
    public static ConversationStatusView instantiateConversationStatusView(final ConversationDataProvider conversationData) {
        // Inflating ConversationStatus view
        final ConversationStatusView conversationStatusView = (ConversationStatusView) LayoutManager.inflateLayout(R.layout.view_topanimator_conversation_status_subview, null);
        conversationStatusView.initialize(conversationData);

        UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback() {
            @Override
            public void handleLayoutLoadingCompleted() {
                TopAnimatorView topAnimator = UserInterface.getTopAnimator();
                if (topAnimator != null) {
                    topAnimator.registerSubView(conversationStatusView);
                }
            }
        });

        GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
        if (conversationManager.isValid()) {
            conversationManager.registerZrtpEventListener(conversationStatusView);
        }


        return conversationStatusView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        symbolicPictureView = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.SymbolicPicture);
        secureShield = (CustomImageView)UserInterface.findSubViewWithAssertion(this, R.id.SecureShield);
        mainRemoteInfoView = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.MainRemoteInfo);
        callInfoFlipper = (TextViewFlipper)UserInterface.findSubViewWithAssertion(this, R.id.CallInfoFlipper);
        callStatusIconViewAnimator = (ViewAnimator)UserInterface.findSubViewWithAssertion(this, R.id.CallStatusIconCollection);
        callDurationView = (CustomTextView)UserInterface.findSubViewWithAssertion(this, R.id.CallDuration);
        duringRecordingIcon = (CustomImageView)UserInterface.findSubViewWithAssertion(this, R.id.DuringRecordingIcon);

        // starting all animation drawables
        for (CallDataProvider.CallState state : CallDataProvider.CallState.values()) {
            ImageView imageView = (ImageView)callStatusIconViewAnimator.getChildAt(mappingCallStateToChildId.get(state));
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                animationDrawable.start();
            }
        }

    }
    /**
     * The timer has to exist before initializeConversation, which resets it and may start it.
     */
    public void initialize(final ConversationDataProvider conversationData) {
        // creating timer
        timer = new HandlerBasedTimer(200);
        timer.setOnHandlerBasedTimerListener(this);


        // setting displayed values
        callDurationView.setText(DateAndTimeUtils.formatDuration(0L));
        initializeConversation(conversationData);

    }

    /**
     * The first switch reads the call state, status code and duration and registers the call
     * listener. The second sets the picture, name, flipper and ZRTP look. Afterwards the
     * conversation-level listeners and the screen-lock listener are registered.
     */
    private void initializeConversation(final ConversationDataProvider conversationData) {
        ManagedLog.d(LOG_TAG, "updating displayed conversation (%s)", conversationData.getConversationName().getCurrentValue());

        // storing conversationId
        conversationId = conversationData.getConversationId();

        // calling setup for each conversation type separately
        switch (conversationData.getConversationType()) {
            case SINGLE_PERSON: {
                // saving contact data for derived listener
                CallDataProvider callData = conversationData.getCallData(0);

                // registering on given call state
                // TODO add option to immediately receive last status on addCallStateListener
                lastCallState = callData.getCallState();

                lastCallStatusCode = callData.getLastStatus();

                // updating timer
                long connectDuration = callData.getConnectDuration();
                // Milliseconds since the call data's timestamp, as int. For example, a timestamp
                // 12 seconds ago gives 12000.
                int millisSinceTimestamp = (int) (((new Date()).getTime() - callData.getTimestamp()));

                // Only a held or talking call is still accumulating time, so the time since the
                // timestamp is added. Example: connectDuration 30000 and 12000 ms since the
                // timestamp give 42000, and the timer then counts on from there. In other states
                // the stored duration is shown frozen.
                if (callData.getCallState() == CallDataProvider.CallState.HOLD || callData.getCallState() == CallDataProvider.CallState.TALKING) {
                    callInitialDuration = connectDuration + millisSinceTimestamp;
                } else {
                    callInitialDuration = connectDuration;
                }
                // Reset before a possible start so that elapsed time counts from now rather than
                // from an earlier run.
                timer.reset();
                if (callData.getCallState() == CallDataProvider.CallState.HOLD || callData.getCallState() == CallDataProvider.CallState.TALKING) {
                    startTimer();
                }

                callDurationView.setText(DateAndTimeUtils.formatDuration(callInitialDuration));

                // This subscription is keyed by the call id. handleConversationStateUpdate removes
                // it or adds it back as the member count changes.
                GlobalClassAccess.getCallManager().addCallStateListener(callData.getCallId(), this);
                callDirection = callData.getCallDirection();
                break;
            }
            case CONFERENCE: {
                // TODO implement
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
            }
            default: {
                // nothing to initialize
                break;
            }
        }



        // setting up ConversationStatusView
        switch (conversationData.getConversationType()) {
            case SINGLE_PERSON: {
                final CallDataProvider callData = conversationData.getCallData(0);

                // loading contactData (triggered on main thread to make GUI changes on same thread)
                PendingOperation<ContactData> contactDataOperation = callData.getContactData();

                // If contact data is not ready yet, the default picture is shown now, and the flag
                // stops a later missing photo from setting the default again. If the data is
                // already available, the callback alone sets either the photo or the default.
                final boolean defaultContactPictureIsSet = !contactDataOperation.isDone();
                if (defaultContactPictureIsSet) {
                    updateCalleeImage(UserInterface.getDefaultContactBitmap());
                }
                // Contact data is delivered through a plain callback, but the picture lookup
                // result is delivered on the main thread, where the image view is changed.
                contactDataOperation.addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactData>() {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<ContactData> pendingOperation, ContactData contactData) {
                        // loading photo in background
                        PendingOperation<ContactAccessor.PictureLookupResult> operation = contactData.loadContactPictureOrNull();
                        operation.addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.PictureLookupResult>() {
                            @Override
                            public void onPendingOperationFinished(PendingOperation<ContactAccessor.PictureLookupResult> pendingOperation, ContactAccessor.PictureLookupResult photoOrNull) {
                                Bitmap photo = photoOrNull.bitmapOrNull;

                                // Setting incoming call image
                                if (!defaultContactPictureIsSet || photo != null) {
                                    if (photo == null) {
                                        photo = UserInterface.getDefaultContactBitmap();
                                    }

                                    updateCalleeImage(photo);
                                }
                            }
                        });
                    }
                });

                // loading main remote info in background
                mainRemoteInfoUpdateFromCallDataOperationListener.startUpdateOperation(callData);

                // starting call info flipper update
                updateCallInfoFlipperWithCallData(callData);

                // update ZRTP Status
                ZrtpInfoProvider.ZrtpSecurityLevel securityLevel = callData.getZrtpInfo().getZrtpSecurityLevel();
                ManagedLog.d(LOG_TAG, "initializeConversation() level : %s", String.valueOf(securityLevel));

                if (securityLevel != null) {
                    switch (securityLevel) {
                        case NOT_SECURE: {
                            changeZrtpStatusDisable(callData);
                            break;
                        }
                        case SECURE: {
                            changeZrtpStatusEnable(callData);
                            break;
                        }
                        case PENDING: {
                            changeZrtpStatusDisable(callData);
                            break;
                        }
                        default: {
                            ManagedLog.d(LOG_TAG, "initializeConversation() ZrtpSecurityLevel default");
                            // TODO: setting zrtp icon gray-color
                            break;
                        }
                    }
                }

                break;
            }
            case CONFERENCE: {
                // TODO implement
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
            }
            default: {
                // nothing to initialize
                break;
            }
        }

        // registering listeners which are the same for all types of call types
        GlobalClassAccess.getConversationManager().addConversationStateListener(conversationData.getConversationId(), this);
        GlobalClassAccess.getConversationManager().addActiveConversationChangedListener(this);
        GlobalClassAccess.getConversationManager().addSpecificConversationFilterChangedCallback(conversationData.getConversationId(), this);

        ScreenlockManager.addScreenlockListener(this);
    }
    /**
     * The previous drawable is cleaned up before the rounded version of the new bitmap is set.
     */
    private void updateCalleeImage(Bitmap photo) {
        Helper.cleanupImageViewDrawable(symbolicPictureView);
        Helper.setRoundedCornerDrawable(symbolicPictureView, photo);
    }


    @Override
    public void handleCallStateUpdate(int callId, CallDataProvider callData, CallManager.CallStateChangeType type) {
        onCallDataUpdate(callData);

        //temporary increasing priority
        temporaryBoostPriorityOfView();

        switch (type) {
            case ESTABLISHED: {
                // only here we want to increase timer
                startTimer();
                break;
            }
            case DISCONNECTED: {
                stopTimer();
                break;
            }
            case STREAMING: {
                ManagedLog.d(LOG_TAG, "handleCallStateUpdate() onConferenceStreaming");
                break;
            }
            case RECORDING: {
                ManagedLog.d(LOG_TAG, "handleCallStateUpdate() onConferenceRecording");
                // TODO implement
                break;
            }
            default: {
                // nothing else to trigger
                break;
            }
        }
    }

    @Override
    public void handleConversationStateUpdate(int conversationId, ConversationData conversationData, ConversationManager.ConversationStateChangeType type) {
        switch (type) {
            case CREATED: {
                // temporary increasing priority
                temporaryBoostPriorityOfView();
                break;
            }
            case MEMBER_ADDED: {
                // removing CallStateListener when more than 1 member is present (switching over to ConversationStateListener in this case)
                if (conversationData.getMemberCount() > 1) {
                    GlobalClassAccess.getCallManager().removeCallStateListener(this);
                }

                // temporary increasing priority
                temporaryBoostPriorityOfView();
                break;
            }
            case MEMBER_REMOVED: {
                // adding CallStateListener when only 1 member is present (switching back from ConversationStateListener in this case)
                if (conversationData.getMemberCount() == 1) {
                    GlobalClassAccess.getCallManager().addCallStateListener(this);
                }

                // temporary increasing priority
                temporaryBoostPriorityOfView();
                break;
            }
            case GOT_ACTIVE_CONVERSATION: {
                // temporary increasing priority
                temporaryBoostPriorityOfView();
                break;
            }
            // Unsubscribes from the call and conversation managers before deciding between a
            // delayed fade-out and immediate disposal.
            case DELETED: {
                GlobalClassAccess.getCallManager().removeCallStateListener(this);
                GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
                GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
                GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);

                // Completely remove ConversationStatusView when an incoming call got terminated (487)
                if (callDirection == CallDataProvider.CallDirection.OUTGOING || lastCallStatusCode != SipResponseCodes.SIP_RESPONSE_CODE_REQUEST_TERMINATED) {
                    UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback() {
                        @Override
                        public void handleLayoutLoadingCompleted() {
                            TopAnimatorView topAnimator = UserInterface.getTopAnimator();
                            if (topAnimator != null) {
                                topAnimator.changeSubViewPriorityPostponed(ConversationStatusView.this, TopAnimatorView.PRIORITY_DISABLED, BACKGROUND_CONVERSATION_VISIBILITY_BOOST_TIME);
                            }
                        }
                    });
                } else {
                    dispose();
                }

                break;
            }
            case UPDATE: {
                // The display is refreshed from the conversation's first call data.
                onCallDataUpdate(conversationData.getCallData(0));

                // temporary increasing priority
                temporaryBoostPriorityOfView();
                break;
            }
        }
    }

    @Override
    public void onScreenLocked() {
        if (moreOptionsDialog != null) {
            moreOptionsDialog.hideDialogIfShowing();
        }
    }

    @Override
    public void onConversationGotFiltered(ConversationData conversationData, ConversationManager.FilterType activeFilter) {
        ManagedLog.i(LOG_TAG, "conversation got filtered(%s, %s), preparing view to close", conversationData.getConversationName().getCurrentValue(), String.valueOf(activeFilter));

        GlobalClassAccess.getCallManager().removeCallStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
        GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
        GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);

        if (UserInterface.hasInitializationFinished()) {
            // Displaying answering machine status message
            stopTimer();
            callDurationView.setSingleLine(false);
            callDurationView.setText(StringFormatter.getString(R.string.answering_machine_top_animator_status_message));
            onCallDataUpdate(conversationData.getCallData(0));

            TopAnimatorView topAnimator = UserInterface.getTopAnimator();
            if (topAnimator != null) {
                topAnimator.changeSubViewPriorityPostponed(this, TopAnimatorView.PRIORITY_DISABLED, BACKGROUND_CONVERSATION_VISIBILITY_BOOST_TIME);
            }
        } else {
            dispose();
        }
    }


    // derived from TopAnimatorSubView
    @Override
    public void onGotActivated() {
        super.onGotActivated();
        resetSubViewPriority();
    }

    @Override
    public void onGotDeactivated() {
        super.onGotDeactivated();
        dispose();
    }

    @Override
    public void onPriorityChanged() {
        // changing to instant in/out animation when higher performance mode is set
        handlePriorityChanged();

        // propagating event
        super.onPriorityChanged();
    }


    /**
     * Reads the performance mode at every priority change, so a changed setting takes effect at
     * the next change. In HIGH_PERFORMANCE mode the icon animator fades between states. Otherwise
     * both animations are cleared and the icon switches instantly.
     */
    private void handlePriorityChanged() {
        SipTypes.PerformanceMode performanceMode = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor()).getPerformanceMode();
        if (performanceMode == SipTypes.PerformanceMode.HIGH_PERFORMANCE) {

            Context appContext = ConversationStatusView.super.getContext();
            callStatusIconViewAnimator.setInAnimation(appContext, android.R.anim.fade_in);
            callStatusIconViewAnimator.setOutAnimation(appContext, android.R.anim.fade_out);
        } else {
            callStatusIconViewAnimator.setInAnimation(null);
            callStatusIconViewAnimator.setOutAnimation(null);
        }
    }

    // Handling timer
    public void startTimer() {
        timer.start();
    }

    public void stopTimer() {
        timer.stop();
    }

    @Override
    public void onHandlerBasedTimerUpdated(HandlerBasedTimer timer) {
        callDurationView.setText(DateAndTimeUtils.formatDuration(callInitialDuration + timer.getElapsedTimeInMs()));
    }



    // Handling conversation changes
    @Override
    public void handleActiveConversationChanged(ConversationData oldActiveConversationData, ConversationData newActiveConversationData) {
        resetSubViewPriority();
    }


    // handling touch event
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation status was activated");

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            switch(AGEphoneProfile.conversationStatusViewActionOnClick()) {
                case DO_NOTHING: {
                    // nothing to do
                    break;
                }
                case PERFORM_DEFAULT_CALL_ACTION: {
                    // Posted to the main looper with a delay. The action itself runs in
                    // conductDefaultConversationAction, which checks the conditions again at that
                    // time.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    conductDefaultConversationAction();
                                }
                            }, DEFAULT_CONVERSATION_ACTION_DELAY_IN_MS);
                    break;
                }
                case SHOW_CONTEXT_MENU: {
                    ManagedLog.i(LOG_TAG, "dispatchTouchEvent() SHOW_CONTEXT_MENU");
                    ConversationData conversation = GlobalClassAccess.getConversationManager().getActiveConversation();

                    if (conversation != null) {


                        // The first tap inflates the dialog from the current profile's layout and
                        // prepares it with the active conversation. Later taps reuse that instance
                        // and call showDialogIfNotShowing.
                        if (moreOptionsDialog == null) {
                           try {
                               int layoutId = SettingsProfileRepository.getCurrentProfile().getMultiLineConversationDialogLayoutId();
                               LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                               moreOptionsDialog = (MultiLineContextMenuDialog) inflater.inflate(layoutId, null);
                               moreOptionsDialog.prepareDialog(conversation);
                           } catch (ObjectNotAccessibleException e) {
                               e.printStackTrace();
                           }
                        } else {
                            moreOptionsDialog.showDialogIfNotShowing();
                        }


                    } else {
                        ManagedLog.w(LOG_TAG, "No conversation is available");
                    }
                    break;
                }
            }
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);

        return true;
    }



    // conversation action handling
    private void conductDefaultConversationAction() {
        ManagedLog.i(LOG_TAG, "conductDefaultConversationAction() conducting default conversation action after delay");

        try {
            // abort if proximity sensor got triggered in the meantime
            if (GlobalClassAccess.getCallManager().getProximitySensorIsTriggered()) {
                ManagedLog.i(LOG_TAG, "conductDefaultConversationAction() Skipped conducting default conversation action after delay because proximity sensor was triggered.");
                return;
            }

            // retrieving current conversation (to prevent conducting some action on a wrong conversation)
            ConversationData conversation = GlobalClassAccess.getConversationManager().getConversationDataById(conversationId);
            if (conversation != null) {

                // running same default line action as LineView does
                LineView.conductDefaultLineAction(conversation);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * False when there is no active conversation; otherwise compares ids with the stored
     * conversationId.
     */
    private boolean isActiveConversation() {
        boolean isActiveConversation = false;

        ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
        if (activeConversation != null) {
            if (conversationId == activeConversation.getConversationId()) {
                isActiveConversation = true;
            }
        }
        return isActiveConversation;
    }


    // TopAnimatorSubView-functionality (dealing with priorities)
    private void resetSubViewPriority() {
        // submitting temporary priority as needed
        temporaryBoostPriorityOfView();
    }

    /**
     * Deferred until layout loading completes, so whether the conversation is active is decided
     * when the callback runs, not when the boost was requested. Active conversations get the
     * active boosted and default priorities for 5000 ms. Background conversations get the
     * background pair for 3750 ms. Nothing happens without a top animator.
     */
    private void temporaryBoostPriorityOfView() {
        UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback() {
            @Override
            public void handleLayoutLoadingCompleted() {
                boolean isActiveConversation = isActiveConversation();

                int finalPriority = isActiveConversation ? TopAnimatorView.PRIORITY_CONVERATION_STATUS_ACTIVE_DEFAULT : TopAnimatorView.PRIORITY_CONVERATION_STATUS_BACKGROUND_DEFAULT;
                int boostedPriority = isActiveConversation ? TopAnimatorView.PRIORITY_CONVERATION_STATUS_ACTIVE_BOOSTED : TopAnimatorView.PRIORITY_CONVERATION_STATUS_BACKGROUND_BOOSTED;
                int boostVisibilityTime = isActiveConversation ? 5000 : BACKGROUND_CONVERSATION_VISIBILITY_BOOST_TIME;

                // submitting temporary priority
                TopAnimatorView topAnimator = UserInterface.getTopAnimator();
                if (topAnimator != null) {
                    topAnimator.temporaryChangeSubViewPriority(ConversationStatusView.this, boostedPriority, finalPriority, boostVisibilityTime);
                }
            }
        });
    }

    // Disposing view
    public void dispose() {
        stopTimer();

        // removing handlers
        GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
        GlobalClassAccess.getCallManager().removeCallStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);
        ScreenlockManager.removeScreenlockListener(this);

        // removing self from top animator
        UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback() {
            @Override
            public void handleLayoutLoadingCompleted() {
                TopAnimatorView topAnimator = UserInterface.getTopAnimator();
                if (topAnimator != null) {
                    if (topAnimator.isSubViewRegistered(ConversationStatusView.this)) {
                        topAnimator.unregisterSubView(ConversationStatusView.this);
                    }
                }
            }
        });

        GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
        if (conversationManager != null) {
            conversationManager.unregisterZrtpEventListener(this);
        }

        // cleaning up callStatusIcons
        for(CallDataProvider.CallState state : CallDataProvider.CallState.values()) {
            int childId = mappingCallStateToChildId.get(state);

            ImageView imageView = (ImageView)callStatusIconViewAnimator.getChildAt(childId);
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }

                Helper.cleanupImageViewDrawable(imageView);
            }
        }

        // cleaning up answering machine icon
        ImageView answeringMachineIcon = (ImageView)callStatusIconViewAnimator.getChildAt(answeringMachineIconChildId);
        Helper.cleanupImageViewDrawable(answeringMachineIcon);
    }

    // managing call info: update
    private void updateCallInfoFlipperWithCallData(CallDataProvider callData) {
        ZrtpInfoProvider.ZrtpSecurityLevel securityLevel = callData.getZrtpInfo().getZrtpSecurityLevel();
        boolean zrtpPluginIsActive = callData.getZrtpInfo().getZrtpPluginIsActive();

        String securityMessage = "";
        String recordingMessage = "";

        if (zrtpPluginIsActive == true) {
            // security status message
            switch (securityLevel) {
                case PENDING: {
                    securityMessage = "";

                    break;
                }
                case NOT_SECURE: {
                    securityMessage = StringFormatter.getString(R.string.zrtp_top_animator_insecure_message);

                    break;
                }
                case SECURE: {
                    securityMessage = StringFormatter.getString(R.string.zrtp_top_animator_secure_message);

                    break;
                }
                default: {
                    ManagedLog.e(LOG_TAG, "updateCallInfoFlipperWithCallData() unhandled securityLevel = %s", securityLevel);

                    securityMessage = StringFormatter.getString(R.string.zrtp_top_animator_insecure_message);
                    break;
                }
            }
        } else {
            securityMessage = "";
        }

        ManagedLog.i(LOG_TAG, "updateCallInfoFlipperWithCallData() isRecording = %b, securityLevel = %s, securityMessage = \"%s\"", callData.isRecording(), securityLevel, securityMessage);

        // recording status flipper
        if (callData.isRecording()) {
            recordingMessage = StringFormatter.getString(R.string.call_record_recording);
        }

        updateCallInfoFlipperWithCallInfoDataOperation.update(securityMessage, recordingMessage, callData);
    }

    // managing call info: status
    public void updateRecordingStatus(CallDataProvider callData) {
        if (callData.isRecording()) {
            duringRecordingIcon.setVisibility(View.VISIBLE);

            Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            fadeAnimation.setDuration(1000);
            fadeAnimation.setRepeatCount(Animation.INFINITE);
            duringRecordingIcon.startAnimation(fadeAnimation);
        } else {
            if (duringRecordingIcon.getAnimation() != null) {
                duringRecordingIcon.setAnimation(null);
            }

            duringRecordingIcon.setVisibility(View.GONE);
        }
    }


    // managing call data
    protected void onCallDataUpdate(CallDataProvider callData) {

        ManagedLog.d(LOG_TAG, "onCallDataUpdate() updating displayed call of conversation (%s) in state (%s->%s) is active (%b)",
                callData == null ? "" : callData.getMainRemoteInfo().getCurrentValue(),
                lastCallState == null ? "" : lastCallState,
                callData != null ? callData.getCallState() : "",
                isActiveConversation());

        // IDLE is the default used when no call data is passed.
        CallDataProvider.CallState callState = CallDataProvider.CallState.IDLE;
        if (callData != null) {
            callState = callData.getCallState();
        }

        // updating icon
        if (callState == CallDataProvider.CallState.TALKING && callData.isConnectedToAnsweringMachine()) {
            callStatusIconDisplayedChildId = answeringMachineIconChildId;
        } else {
            callStatusIconDisplayedChildId = mappingCallStateToChildId.get(callState);
        }
        callStatusIconViewAnimator.setDisplayedChild(callStatusIconDisplayedChildId);


        // updating call info text
        updateCallInfoFlipperWithCallData(callData);


        // updating remote info
        if (callData != null && callData.getCallState() == CallDataProvider.CallState.IDLE) {
            // Only an idle call with an error response replaces the name with the status text and
            // the picture with the missed-call icon. An idle call without an error keeps its
            // current name and picture.
            if (SipResponseCodes.isErrorResponse(callData.getLastStatus())) {
                String lastStatusInfoText = SipResponseCodes.getSipResponseCodeText(callData.getLastStatus(), callData.getLastStatusText());

                // setting new text
                mainRemoteInfoView.setText(lastStatusInfoText);

                // setting error icon
                Helper.cleanupImageViewDrawable(symbolicPictureView);
                symbolicPictureView.setImageResource(R.drawable.icon_call_missed);
            }
        } else {
            //trigger main remote info (consisting of name and number)
            mainRemoteInfoUpdateFromCallDataOperationListener.startUpdateOperation(callData);

            // setting contact data (triggered on main thread to make GUI changes on same thread)
            callData.getContactData().addCallback((operation, contactData) -> {
                contactData.loadContactPictureOrNull().addCallbackTriggeredOnMainThread((pictureOperation, photoOrNull) -> {
                    Bitmap photo = photoOrNull.bitmapOrNull;

                    // Setting incoming call image
                    if (photo == null) {
                        photo = UserInterface.getDefaultContactBitmap();
                    }

                    updateCalleeImage(photo);
                });
            });
        }

        // saving current data for later comparisons
        lastCallState = callState;
        // Stored for the DELETED decision in handleConversationStateUpdate.
        lastCallStatusCode = callData.getLastStatus();

        // updating recording icon
        updateRecordingStatus(callData);
    }

    // ZRTP handling
    @Override
    public void onZrtpStatusChanged(int callId) {
        // get callData of conversation
        CallDataProvider callData = null;
        // Call data is read from the main activity's SIP status only while the main activity is
        // valid; otherwise callData stays null and nothing changes.
        if (GlobalClassAccess.getMainActivity().isValid()) {
            callData = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallData(callId);
        }

        // Only a talking call with valid ZRTP info changes the look. NOT_SECURE disables it and
        // SECURE enables it, while PENDING and other levels leave it as it is, unlike
        // initialization, where PENDING disables it.
        if (callData != null && callData.isTalking()) {
            // TODO extract all ZRTP components to mainactivity
            // update (change) ZrtpStatus
            ZrtpInfoProvider zrtpInfoProvider = callData.getZrtpInfo();
            if (!zrtpInfoProvider.isValid()) {
                return;
            }
            ZrtpInfoProvider.ZrtpSecurityLevel securityLevel = (zrtpInfoProvider.getZrtpSecurityLevel());

            ManagedLog.d(LOG_TAG, "changeZrtpStatusSwitch(callId) level : %s", securityLevel.toString());

            switch (securityLevel) {
                case NOT_SECURE: {
                    changeZrtpStatusDisable(callData);
                    break;
                }
                case SECURE: {
                    changeZrtpStatusEnable(callData);
                    break;
                }
                case PENDING: {

                    break;
                }
                default: {
                    ManagedLog.d(LOG_TAG, "changeZrtpStatusSwitch(callId) case default");

                    // TODO: setting zrtp icon gray-color
                    break;
                }
            }
        }
    }


    @Override
    public void onScreenUnlocked() {
        // TODO: something to do here?
    }

    /**
     * Returns without effect when the ZRTP plugin is inactive. Otherwise it sets the enabled
     * background and shield, rebuilds the flipper texts, and shows a SecureInfoToast created with
     * true. The toast appears on every call, so repeated events show it repeatedly.
     */
    public void changeZrtpStatusEnable(CallDataProvider callData) {
        ManagedLog.d(LOG_TAG, "changeZrtpStatusEnable() getZrtpPluginIsActive: %b", callData.getZrtpInfo().getZrtpPluginIsActive());
        if (callData.getZrtpInfo().getZrtpPluginIsActive() == false) {
            return;
        }

        // setting background
        Drawable bg = this.getResources().getDrawable(R.drawable.zrtp_bg_enable);
        // The background is applied to the child with the ConversationStatus id, not to this view
        // itself.
        findViewById(R.id.ConversationStatus).setBackground(bg);

        // set shield icon
        Drawable secureIcon = this.getResources().getDrawable(R.drawable.zrtp_enable_shield);
        secureShield.setImageDrawable(secureIcon);

        // update call status flipper
        updateCallInfoFlipperWithCallData(callData);

        SecureInfoToast secureInfo = new SecureInfoToast(this.getContext());
        secureInfo.create(true);
        secureInfo.showSecureStatus();
    }

    /**
     * Mirror of changeZrtpStatusEnable using the disabled background and shield and a
     * SecureInfoToast created with false. Also does nothing while the plugin is inactive.
     */
    public void changeZrtpStatusDisable(CallDataProvider callData) {
        ManagedLog.d(LOG_TAG, "changeZrtpStatusDisable() getZrtpPluginIsActive: %b", callData.getZrtpInfo().getZrtpPluginIsActive());
        if (callData.getZrtpInfo().getZrtpPluginIsActive() == false) {
            return;
        }

        // setting background
        Drawable bg = this.getResources().getDrawable(R.drawable.zrtp_bg_disable);
        findViewById(R.id.ConversationStatus).setBackground(bg);

        // set shield icon
        Drawable secureIcon = this.getResources().getDrawable(R.drawable.zrtp_disable_shield);
        secureShield.setImageDrawable(secureIcon);

        // update call status flipper
        updateCallInfoFlipperWithCallData(callData);

        SecureInfoToast secureInfo = new SecureInfoToast(this.getContext());
        secureInfo.create(false);
        secureInfo.showSecureStatus();
    }

    @Override
    public void showZrtpSecurityStatus(CallDataProvider callData, ZrtpInfoProvider.ZrtpSecurityEvent securityEvent) {
        if (callData != null && callData.isTalking()) {
           ManagedLog.d(LOG_TAG, "showZrtpSecurityStatus(callData, event) event : %s", securityEvent.toString());

            switch (securityEvent) {
                case PEER_VERIFICATION: {
                    // TODO: ZrtpEvent analysis
                    break;
                }
                case MITM_WARNING: {
                    changeZrtpStatusDisable(callData);

                    // TODO: "verifying name"
                    break;
                }
                case PROTOCOL_ERROR: {
                    changeZrtpStatusDisable(callData);

                    // TODO: "security issue detected"
                    break;
                }
                case SAS_HASH_WRONG_SIGNATURE: {
                    changeZrtpStatusDisable(callData);

                    // TODO: "security issue detected"
                    break;
                }
                case SIP_URI_CHANGED_WARNING: {
                    changeZrtpStatusDisable(callData);

                    // TODO: "security issue detected"
                    break;
                }
                case WRONG_SIGNALING_HASH: {
                    changeZrtpStatusDisable(callData);

                    // TODO: "security issue detected"
                    break;
                }
                default: {
                    ManagedLog.w(LOG_TAG, "showZrtpSecurityStatus(callData, event) event is default");
                    break;
                }
            }

            if (GlobalClassAccess.getMainActivity().isValid()) {
                // The toast uses the application context of the main activity, and the event's
                // enum name is appended to a fixed prefix.
                Toast.makeText(GlobalClassAccess.getMainActivity().getActivity().getApplicationContext(), "ZrtpSecurityStatus: " + securityEvent.name(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void showZrtpProtocolStatus(CallDataProvider callData, ZrtpInfoProvider.ZrtpProtocolEvent protocolEvent) {
        if (callData != null && callData.isTalking()) {
            ManagedLog.d(LOG_TAG, "showZrtpProtocolStatus(callData, event) event: %s", protocolEvent.toString());
            switch (protocolEvent) {
                case DISCOVERY: {
                    break;
                }
                case SAS_RELAYED: {
                    break;
                }
                case GOING_SECURE: {
                    changeZrtpStatusEnable(callData);

                    break;
                }
                case SECURE: {
                    changeZrtpStatusEnable(callData);

                    break;
                }
                case NEW_ENROLLMENT: {
                    break;
                }
                case ALREADY_ENROLLED: {
                    break;
                }
                case NO_ZRTP: {
                    changeZrtpStatusDisable(callData);

                    break;
                }
                case UNKNOWN: {
                    break;
                }
                default: {
                    ManagedLog.w(LOG_TAG, "showZrtpProtocolStatus(callData, event) event is default");
                    break;
                }
            }

            if (GlobalClassAccess.getMainActivity().isValid()) {
                Toast.makeText(GlobalClassAccess.getMainActivity().getActivity().getApplicationContext(), "ZrtpProtocolStatus: " + protocolEvent.name(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Names the three touch behaviours that dispatchTouchEvent distinguishes: doing nothing,
     * running the delayed default call action, or showing the conversation context menu.
     */
    public enum ActionOnClick
    {
        DO_NOTHING,
        PERFORM_DEFAULT_CALL_ACTION,
        SHOW_CONTEXT_MENU
    }
}
