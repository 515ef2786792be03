package com.allaza.AGEphone.Activity;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.SparseArray;

import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.ConversationStatusView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.CallbackHandlerCollection;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.InitializationManager.InitializationElementType;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Serves lookups and actions through the global conversation-manager interface while also
 * receiving call state updates and library-restart notifications itself. All bookkeeping is
 * instance state, so a disposed instance and a new one share nothing.
 */
public class ConversationManager implements GlobalClassAccess.ConversationManagerInterface, CallManager.CallStateListener, InitializationManager.InitializationElement, AGEphone.LibraryRestartListener{

    private static final String LOG_TAG = "ConversationManager";

    /**
     * Created lazily on the main looper the first time the hold-all-except flag is set, and null
     * until then, which is why both cancel paths check it for null first.
     */
    protected Handler holdAllExceptTimeoutHandler;
    /**
     * True from the moment a hold-all-except command is sent until it is cleared; while true,
     * setActivateConversation sends no further command. Only this class writes it, through
     * setIsHoldAllExceptInProgress, the timeout runnable and the library-restart cleanup.
     */
    private boolean isHoldAllExceptInProgress = false;
    /**
     * Fires 30 seconds after the flag was set unless it was cleared first. It only resets the
     * flag, so a command that never reports back stops blocking later activations, but nothing is
     * resent.
     */
    protected Runnable holdAllExceptTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ManagedLog.w(LOG_TAG, "Hold all except operation timed out");
            isHoldAllExceptInProgress = false;
        }
    };

    /**
     * Listeners told about the previous and new active conversation;
     * addActiveConversationChangedListener refuses duplicates.
     */
    private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<ActivateConversationChangeListener> activeConversationChangeListeners;


    /**
     * Plain HashSet of ZRTP listeners; the two ZRTP handlers iterate over a copy of it, not over
     * the set itself.
     */
    private Set<ZrtpEventListener> zrtpEventListeners;

    /**
     * Filter callbacks informed about every conversation that becomes filtered, whatever its id.
     */
    private ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback> generalConversationFilterChangedCallbacks;
    /**
     * Filter callbacks keyed by conversation id. A key's set is created on the first registration
     * for that id and dropped once removeConversationFilterChangedCallback empties it.
     */
    private SparseArray<ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback>> specificConversationFilterChangedCallbacks;
    /**
     * Upper bound for active conversations, seeded from the profile and afterwards changed only in
     * memory; the user limit stored in settings is clamped down to it.
     */
    private int globalMaximumActiveConversationCountLimit;
    /**
     * Resolved once in the constructor. If resolving fails the error is reported and the field
     * stays null, and the user-limit getter and setter rely on their own exception handling.
     */
    private IndexedPath userConversationLimitSettingPath;

    /**
     * Allocates the listener collections, registers for call state updates and library restarts,
     * resolves the user-limit setting path and reports itself initialized only after all of that
     * is done.
     */
    public ConversationManager() {
        activeConversationChangeListeners = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<ActivateConversationChangeListener>();
        zrtpEventListeners = new HashSet<ZrtpEventListener>();
        generalConversationFilterChangedCallbacks = new ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback>();
        specificConversationFilterChangedCallbacks = new SparseArray<ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback>>();

        globalMaximumActiveConversationCountLimit = AGEphoneProfile.maximumActiveConversation();
        GlobalClassAccess.getCallManager().addCallStateListener(this);

        // A settings failure here is reported as critical but does not stop construction; the
        // object is still marked initialized below.
        try {
            userConversationLimitSettingPath = ApplicationBase.getSettingsAccessor().getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_USER_CONVERSATION_COUNT_LIMIT);
        } catch (SettingBaseException e) {
            ErrorManager.handleException(ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }

        isHoldAllExceptInProgress = false;
        GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);

        // Must stay last, because dispose refuses to run unless the initialization manager has
        // this element marked initialized.
        InitializationManager.elementHasBeenInitialized(this);
    }



    @Override
    public void onGlobalAccessActivation() {

    }

    /**
     * Losing global access tears the manager down completely through dispose.
     */
    @Override
    public void onGlobalAccessDeactivation() {
        dispose();
    }

    /**
     * Guarded by the initialization state, so a second call only logs a warning. Otherwise it
     * empties all conversation bookkeeping, unregisters from the call manager and main activity,
     * and cancels a pending hold-all-except timeout. It then warns about each kind of listener
     * still registered before clearing it, so leaked registrations show up in the log.
     */
    @Override
    public void dispose() {
        if (!InitializationManager.isElementInitialized(this.getInitializationElementType())) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "ConversationManager should get disposed but is not initialized (anymore)");
            return;
        }

        // Clearing all six structures together leaves the count relations checked by
        // checkBasicConsistency and checkExtendedConsistency true, with every count at zero.
        conversationData.clear();
        mappingCallIdToConversationData.clear();
        mappingConversationIndexToId.clear();
        freeConversationIds.clear();
        unfilteredConversationData.clear();
        filteredConversationData.clear();

        GlobalClassAccess.getCallManager().removeCallStateListener(this);
        GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);

        // Removes a pending timeout so the runnable does not run against this object after
        // disposal.
        if (holdAllExceptTimeoutHandler != null) {
            holdAllExceptTimeoutHandler.removeCallbacks(holdAllExceptTimeoutRunnable);
        }

        if(!conversationChangeCallbackHandler.isEmpty()) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "There are still conversation state listeners registered");
            conversationChangeCallbackHandler.printToLog();
            conversationChangeCallbackHandler.clear();
        }

        if (!activeConversationChangeListeners.isEmpty()) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "There are still active conversation changed listeners registered");
            activeConversationChangeListeners.clear();
        }

        if (!generalConversationFilterChangedCallbacks.isEmpty()) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "There are still general ConversationFilterChangedCallbacks registered");
            generalConversationFilterChangedCallbacks.clear();
        }

        if (specificConversationFilterChangedCallbacks.size() > 0) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "There are still specific ConversationFilterChangedCallbacks registered");
            specificConversationFilterChangedCallbacks.clear();
        }

        InitializationManager.elementHasBeenDisposed(this);
    }

    /**
     * Setting true stores the flag and schedules the timeout runnable on the main looper; setting
     * false stores the flag and cancels any scheduled runnable. Example: true at 0 s and false at
     * 5 s leaves nothing pending, while true with no later false has the runnable reset the flag
     * at 30 s.
     */
    @Override
    public void setIsHoldAllExceptInProgress(boolean value) {
        isHoldAllExceptInProgress = value;

        if(isHoldAllExceptInProgress == true) {
            if (null == holdAllExceptTimeoutHandler) {
                holdAllExceptTimeoutHandler = new Handler(Looper.getMainLooper());
            }

            holdAllExceptTimeoutHandler.postDelayed(holdAllExceptTimeoutRunnable, 30 * 1000);
        }
        else {
            if (holdAllExceptTimeoutHandler != null) {
                holdAllExceptTimeoutHandler.removeCallbacks(holdAllExceptTimeoutRunnable);
            }
        }
    }

    /**
     * Clears the flag and its timeout, so a hold-all-except command sent before the restart cannot
     * block activations after it.
     */
    @Override
    public void onLibraryRestartCleanupOldState() {
        setIsHoldAllExceptInProgress(false);
    }

    /**
     * The conversations are rebuilt by handleLibraryReset; this listener stays registered until
     * dispose.
     */
    @Override
    public boolean onLibraryRestarted() {
        return false;
    }

    //======================================================================================================================
    //                                          Conversation Manipulation
    //======================================================================================================================


    @Override
    public void setActivateConversation(int conversationId, boolean isInCall) {
        // Captured before activeConversationId changes, so listeners receive both the previous and
        // the new active conversation. An id of -1 clears the active conversation; any other id
        // must name an existing conversation, or the method returns without changing anything.
        ConversationData oldActiveConversationData = getActiveConversation();
        if (conversationId != -1 && getConversationDataById(conversationId) == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation data for id %d", conversationId);
            return;
        }
        // Stored before the type switch and the notifications, so listeners calling
        // getActiveConversation already see the new conversation.
        activeConversationId = conversationId;

        ConversationData activeConversation = null;

        int callIdToForSound = -1;

        if (conversationId != -1) {
            activeConversation = getConversationDataById(conversationId);
            if (activeConversation == null) {
                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation data for id %d", conversationId);
                return;
            }


            switch (activeConversation.getConversationType()) {

                // A hold-all-except command naming this conversation's first call is sent only
                // when another conversation exists and the caller reports a call in progress.
                // removeConversation and the announce callback pass false, so re-picking an active
                // conversation there never sends it.
                case SINGLE_PERSON:
                    if (getConversationCount() > 1 && isInCall) {

                        // At most one such command is outstanding. A second activation while the
                        // flag is set only logs a warning, then still notifies listeners and
                        // switches the sound call.
                        if (isHoldAllExceptInProgress == false) {

                            ManagedLog.i(LOG_TAG, "[HOLD_ALL_EXCEPT] setActivateConversation() IsHoldAllExceptInProgress = true (LOCKED)");
                            // Setting the flag also arms the 30-second timeout that clears it if
                            // nothing else does.
                            setIsHoldAllExceptInProgress(true);

                            int callIdForHoldAllExceptCommand = activeConversation.getCallData(0).getCallId();
                            GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallHoldAllExcept(callIdForHoldAllExceptCommand);

                        }
                        else {
                            ManagedLog.w(LOG_TAG, "[HOLD_ALL_EXCEPT] setActivateConversation() There is already a HoldAllExcept operation in progress! Skipping");
                        }
                    }
                    break;

                case CONFERENCE:
                    // TODO: not implemented
                    ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                    break;

                default:
                    ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Invalid operation performed");
                    break;
            }

            // State listeners get GOT_ACTIVE_CONVERSATION before the active-conversation listeners
            // run. When clearing with -1 only the latter are called, with a null new conversation.
            informConversationStateListeners(conversationId, activeConversation, ConversationStateChangeType.GOT_ACTIVE_CONVERSATION);
        }

        informActiveConversationChangedListeners(oldActiveConversationData, activeConversation);

        // Sound follows the first call of the new active conversation. With no active
        // conversation, -1 is sent as the call id.
        CallDataProvider primaryCallData = null != activeConversation ? activeConversation.getCallData(0) : null;
        callIdToForSound = null != primaryCallData ? primaryCallData.getCallId() : -1;
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundSetActiveCallForSound(callIdToForSound);
    }

    //==================================================================================================================
    //                  ADD NEW CONVERSTION INTERFACE
    //===================================================================================================================

    private int activeConversationId = -1;
    /**
     * Wraps one call in a new single-call conversation, stores it under a fresh or reused id and
     * in the call-id map, sorts it into the filtered or unfiltered map by the call's filter state,
     * and optionally activates it. Activation runs before the CREATED notification, so state
     * listeners can see GOT_ACTIVE_CONVERSATION for an id before its CREATED event.
     */
    @Override
    public void addNewConversation(int callId, boolean setAsActive) {
        CallDataProvider cd = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallData(callId);

        // A call id maps to at most one conversation. A repeat for a call that is still dialing
        // returns quietly; any other repeat is reported as a bug, and nothing changes in either
        // case.
        if ( mappingCallIdToConversationData.get(callId) != null ) {

            // A call that is still dialing may already have a conversation; that is not reported as an error.
            if (cd != null && cd.isDialing())
                    return;
            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "callId does already have a conversation associated!");
            return;
        }

        // The duplicate test runs first, so a call id without call data but with an existing
        // conversation is reported as a duplicate, not as missing.
        if (cd == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }

        // The reserved slot stays null until the next line fills it. The index list already counts
        // it, so the basic check inside getNewConversationId passes.
        int conversationIndex = getNewConversationId();
        ConversationData conv = new ConversationData(conversationIndex, new int[]{callId});
        conversationData.set(conversationIndex, conv);
        mappingCallIdToConversationData.put(callId, conv);

        // Each new conversation goes into exactly one of the two maps, which is what
        // checkExtendedConsistency verifies right after.
        if (cd.isFiltered()){
            filteredConversationData.put(conversationIndex, conv);
        }
        else {
            unfilteredConversationData.put(conversationIndex, conv);}

        checkExtendedConsistency();

        // A status view is created only for unfiltered conversations.
        if ( (cd != null) && (cd.isUnfiltered()) )
            ConversationStatusView.instantiateConversationStatusView(conv);

        if (setAsActive) {
            setActivateConversation(conversationIndex, true);
        }

        informConversationStateListeners(conversationIndex, conv, ConversationStateChangeType.CREATED);
    }

    //===========================================================================================================================
    //                  REMOVE FROM CONVERSATION/ REMOVE CONVERSATION INTERFACE
    //===========================================================================================================================

    @Override
    public void removeParticipant(int callId) {
        // Removes one call from its conversation. The conversation and the call-id entry are
        // dropped only when no member is left, so with a single-person conversation, removing its
        // only call removes the whole conversation and sends DELETED.
        ConversationData conversation = mappingCallIdToConversationData.get(callId);

        if (conversation == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "requested conversation does not exist");
            return;
        }

        conversation.removeMember(callId);

        if (conversation.getMemberCount() == 0) {
            mappingCallIdToConversationData.remove(callId);
            removeConversation(conversation.getId());
        }
    }

    /**
     * Removes the conversation with the given id.
     */
    private void removeConversation(int conversationId) {

        // If the removed conversation is active, a replacement is chosen first while it is still
        // in the maps. getNextCandidateForActiveConversation skips the active id, so it never
        // picks the conversation being removed.
        if (activeConversationId == conversationId) {
            int nextCandidate = getNextCandidateForActiveConversation();
            setActivateConversation(nextCandidate, false);
        }

        // Nulling the slot and returning the id to the free list together keep
        // checkBasicConsistency true; the id may be handed out again by the next
        // addNewConversation.
        conversationData.set(conversationId, null);
        freeUnusedConversationId(conversationId);

        // Deleting from both maps is harmless because a conversation sits in only one of them.
        filteredConversationData.delete(conversationId);
        unfilteredConversationData.delete(conversationId);


        checkExtendedConsistency();

        // The slot was nulled above, so listeners receive DELETED with null conversation data and
        // must rely on the id.
        informConversationStateListeners(conversationId, getConversationDataById(conversationId), ConversationStateChangeType.DELETED);
    }



    //=========================================================================================================================
    //===========================================                        CONVERSATION MANAGER         =======================================================
    //=========================================================================================================================
    //========================================================================================================================
    //==========================================            ORGANIZE CONVERSATIONS          ==========================================
    //========================================================================================================================
    //=========================================================================================================================


    @Override
    public void onConferenceUpdate(int conferenceId) {
        // Finds the first call carrying the conference id and reports UPDATE for that call's
        // conversation. The loop stops at the first matching call.
        CallData[] callDataArray = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallStatus().getData();

        ConversationData conv = null;
        for (CallDataProvider call : callDataArray) {
            if (call.getConferenceId() == conferenceId) {
                // found call -> get corresponding conversation
                conv = getConversationDataByCallId(call.getCallId());
                break;
            }
        }

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "Could not match conferenceId to conversation");
            return;
        }

        informConversationStateListeners(conv.getId(), conv, ConversationStateChangeType.UPDATE);
    }

    /**
     * Only forwards an UPDATE. Unlike the announce case, the conversation keeps its filter state
     * and its active status.
     */
    @Override
    public void onConversationWasConnectedToAnsweringMachine(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "Could not match callId to conversation");
        } else {
            informConversationStateListeners(conv.getId(), conv, ConversationStateChangeType.UPDATE);
        }
    }

    @Override
    public void onConversationWasConnectedToAnnounce(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "Could not match callId to conversation");
        } else {
            // Moves the conversation from the unfiltered to the filtered map. This happens before
            // a new active conversation is chosen, so the candidate search already excludes it.
            unfilteredConversationData.remove(conversationId);
            filteredConversationData.put(conversationId, conv);

            // Both checks apply: the slot and index lists are unchanged, and the move keeps the
            // two maps' total equal to the live conversation count.
            checkConsistency();

            if (activeConversationId == conv.getConversationId()) {
                // a filtered conversation cannot stay active -> pick the next candidate
                setActivateConversation(getNextCandidateForActiveConversation(), false);
            } // else: active call does not change

            // Filter callbacks run last, after the maps and the active conversation already
            // reflect the change.
            informOnConversationGotFilteredCallbacks(conv, FilterType.FILTERED_BY_ANNOUNCE);
        }
    }

    /**
     * Chooses only among unfiltered conversations, which SparseArray keeps in ascending id order,
     * and never returns the current active id; -1 means no candidate. With several, the highest id
     * wins unless it is active, then the next lower one. Example: unfiltered ids {0, 2, 5} give 2
     * when 5 is active and 5 when 0 is active. A single unfiltered conversation that is itself
     * active gives -1.
     */
    private int getNextCandidateForActiveConversation() {
        // remember current active conversation
        int activeConversationId = this.activeConversationId;

        // retrieve next currently not active conversation
        int nextConversationCandidateId = -1;

        if (getUnfilteredConversationCount() == 0) {
            // current active call will be cleared -> nothing to do

        } else if (getUnfilteredConversationCount() == 1) {
            ConversationData updatedFirstConversation = getUnfilteredConversationDataByIndex(0);
            if (updatedFirstConversation == null) {
                // should never happen
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Next conversation data not accessible");
            } else {
                int confId = updatedFirstConversation.getConversationId();
                if (confId != activeConversationId) {
                    nextConversationCandidateId = updatedFirstConversation.getConversationId();
                }
            }
        } else {
            // The count is at least 2 in this branch, so lastIndex is at least 1 and lastIndex - 1
            // is a valid position.
            int lastIndex = getUnfilteredConversationCount() - 1;
            ConversationData updatedLastConversation = getUnfilteredConversationDataByIndex(lastIndex);
            if (updatedLastConversation == null) {
                // should never happen
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Next conversation data not accessible");
            } else {
                int confId = updatedLastConversation.getConversationId();
                if (confId == activeConversationId) {
                    // the last conversation is the active one, so take the one before it
                    ConversationData updatedRemainingLastConversation = getUnfilteredConversationDataByIndex(lastIndex - 1);
                    if (updatedRemainingLastConversation == null) {
                        // should never happen
                        ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Next conversation data not accessible");
                    } else {
                        nextConversationCandidateId = updatedRemainingLastConversation.getConversationId();
                    }
                } else {
                    nextConversationCandidateId = updatedLastConversation.getConversationId();
                }
            }
        }

        return nextConversationCandidateId;
    }


    //=========================================================================================================================
    //=========================================     STORE CONVERSATION DATA INTERNAL      =====================================
    //=========================================================================================================================

    private ArrayList<ConversationData> conversationData = new ArrayList<ConversationData>(5);
    /**
     * Maps each call id to the conversation holding it. The slot list declared above is indexed by
     * conversation id, with null marking a free id.
     */
    private SparseArray<ConversationData> mappingCallIdToConversationData = new SparseArray<ConversationData>();
    /**
     * Live conversation ids in allocation order. A position here is the index used by
     * getConversationDataByIndex, and the size is getConversationCount; removing an id shifts
     * later entries down by one.
     */
    private ArrayList<Integer> mappingConversationIndexToId = new ArrayList<Integer>();
    /**
     * Freed conversation ids, handed out again oldest first before the slot list grows.
     */
    private LinkedList<Integer> freeConversationIds = new LinkedList<Integer>();

    /**
     * Filtered conversations keyed by conversation id; together with the unfiltered map it must
     * hold every live conversation exactly once.
     */
    private SparseArray<ConversationData> filteredConversationData = new SparseArray<ConversationData>();
    /**
     * Unfiltered conversations keyed by conversation id; only these are candidates for the active
     * conversation and returned by the unfiltered getters.
     */
    private SparseArray<ConversationData> unfilteredConversationData = new SparseArray<ConversationData>();


    /**
     * Reuses the oldest freed id, otherwise appends a null slot and uses its position. Example:
     * slots [A, null, C] with free list [1] yield 1, while three full slots and an empty free list
     * yield 3 and grow the slot list to four. Either way the id is appended to the index list, so
     * a reused id moves to the end of allocation order.
     */
    private int getNewConversationId() {
        int newId;

        if (freeConversationIds.size() > 0) {
            newId = freeConversationIds.removeFirst();
        } else {
            conversationData.add(null);
            newId = conversationData.size() - 1;
        }

        mappingConversationIndexToId.add(newId);

        checkBasicConsistency();

        return newId;
    }

    /**
     * Removes the first index-list entry equal to the id (Integer.equals compares values) and
     * queues the id for reuse. The caller must null the slot, as removeConversation does before
     * calling this.
     */
    private void freeUnusedConversationId(Integer id) {
        for (int i = 0; i < mappingConversationIndexToId.size(); ++i) {
            if (mappingConversationIndexToId.get(i).equals(id)) {
                mappingConversationIndexToId.remove(i);
                break;
            }
        }

        freeConversationIds.add(id);

        checkBasicConsistency();
    }

    /**
     * Invariant: slots minus free ids equals live ids. Example: 4 slots and free list [1] require
     * exactly 3 ids in the index list.
     */
    private void checkBasicConsistency() {
        if ((conversationData.size() - freeConversationIds.size()) != mappingConversationIndexToId.size()) {
            ErrorManager.handleError(ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Conversation ids/indices are out of sync!");
        }
    }

    /**
     * Checks the same relation for the filter maps: 4 slots with one free need 3 entries across
     * the filtered and unfiltered maps. In debug profiles each map value is also removed from a
     * HashSet of the non-null slots, so a value that is missing from the slots, or that appears in
     * both maps, fails.
     */
    private void checkExtendedConsistency() {
        if ((conversationData.size() - freeConversationIds.size()) != (filteredConversationData.size() + unfilteredConversationData.size())) {
            printFilteredConversationSituationToLog();
            ErrorManager.handleError(ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Filtered/unfiltered conversations are out of sync!");
        }

        if (AGEphoneProfile.isDebug()) {
            boolean errorOccurred = false;

            // check if we have a corresponding link from the general conversationdata to the filtered/unfiltered conversationdata
            Set<ConversationData> conversationDataSet = new HashSet<ConversationData>();

            for (ConversationData conversation : conversationData) {
                if (conversation == null) {
                    continue;
                }

                conversationDataSet.add(conversation);
            }

            for (int i = 0; i < filteredConversationData.size(); ++i) {
                ConversationData filteredConversation = filteredConversationData.valueAt(i);

                if (!conversationDataSet.remove(filteredConversation)) {
                    errorOccurred = true;
                    ManagedLog.w(LOG_TAG, "filteredConversationData references invalid conversation (%s)", filteredConversation.getConversationName().getCurrentValue());
                }
            }

            for (int i = 0; i < unfilteredConversationData.size(); ++i) {
                ConversationData unfilteredConversation = unfilteredConversationData.valueAt(i);

                if (!conversationDataSet.remove(unfilteredConversation)) {
                    errorOccurred = true;
                    ManagedLog.w(LOG_TAG, "unfilteredConversationData references invalid conversation (%s)", unfilteredConversation.getConversationName().getCurrentValue());
                }
            }

            // Anything left in the set is a slot that neither map references.
            if (!conversationDataSet.isEmpty()) {
                errorOccurred = true;
                ManagedLog.w(LOG_TAG, "Not all conversations have been registered as filtered/unfiltered");
            }

            if (errorOccurred) {
                printFilteredConversationSituationToLog();
                ErrorManager.handleError(ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Filtered/unfiltered conversations are out of sync!");
            }
        }
    }

    private void checkConsistency() {
        checkBasicConsistency();
        checkExtendedConsistency();
    }

    /**
     * Dumps the slot list, with null for free ids, and both maps by conversation name, so an
     * out-of-sync report can be compared entry by entry.
     */
    private void printFilteredConversationSituationToLog() {
        ManagedLog.w(LOG_TAG, "Printing conversation data situation:");

        ManagedLog.w(LOG_TAG, "Printing general conversation data structure:");
        if (conversationData.isEmpty()) {
            ManagedLog.w(LOG_TAG, " (empty)");
        } else {
            for (ConversationData cd : conversationData) {
                ManagedLog.w(LOG_TAG, " " + (cd == null ? String.valueOf(cd) : cd.getConversationName().getCurrentValue()));
            }
        }

        ManagedLog.w(LOG_TAG, "Printing filtered conversation data structure:");
        if (filteredConversationData.size() == 0) {
            ManagedLog.w(LOG_TAG, " (empty)");
        } else {
            for (int i = 0; i < filteredConversationData.size(); ++i) {
                ConversationData cd = filteredConversationData.valueAt(i);
                ManagedLog.w(LOG_TAG, " " + (cd == null ? String.valueOf(cd) : cd.getConversationName().getCurrentValue()));
            }
        }

        ManagedLog.w(LOG_TAG, "Printing unfiltered conversation data structure:");
        if (unfilteredConversationData.size() == 0) {
            ManagedLog.w(LOG_TAG, " (empty)");
        } else {
            for (int i = 0; i < unfilteredConversationData.size(); ++i) {
                ConversationData cd = unfilteredConversationData.valueAt(i);
                ManagedLog.w(LOG_TAG, " " + (cd == null ? String.valueOf(cd) : cd.getConversationName().getCurrentValue()));
            }
        }
    }


    //=========================================================================================================================
    //===========================================      CONVERSATION LISTENER INTERFACE     ====================================
    //=========================================================================================================================

    public enum ConversationStateChangeType {
        /**
         * This class sends CREATED from addNewConversation, DELETED from removeConversation with
         * null data, GOT_ACTIVE_CONVERSATION from setActivateConversation, and UPDATE from the
         * conference and answering-machine callbacks.
         */
        CREATED,
        MEMBER_ADDED,
        MEMBER_REMOVED,
        DELETED,
        GOT_ACTIVE_CONVERSATION,
        UPDATE,

    }

    /**
     * Every action below reaches a SINGLE_PERSON conversation through its first call.
     */
    public enum ConversationType {
        CONFERENCE,
        SINGLE_PERSON,
    }

    /**
     * The filter reason passed when a conversation is connected to an announcement.
     */
    public enum FilterType {
        FILTERED_BY_ANNOUNCE,
    }

    /**
     * Registered either for all conversations or for one conversation id through the two
     * addConversationStateListener overloads. The id argument is always the conversation id,
     * including for DELETED where the data is null.
     */
    public interface ConversationStateListener {
        /**
         * This method is called to report back a conversation status change.
         *
         * @param conversationStateChangeType Specifies the type of input of that parameters value
         */
        void handleConversationStateUpdate(int conversationId, ConversationData updatedConversationData, ConversationStateChangeType conversationStateChangeType);

    }

    /**
     * Called from setActivateConversation after the state listeners, also when the active
     * conversation is cleared or re-picked after a removal or filtering.
     */
    public interface ActivateConversationChangeListener {

        /**
         * This method is called to report back an active conversation status change.
         * <p>
         * When this method is called, the corresponding conversationChangeListener's also get informed when required.
         *
         * @param oldConversationData Old active conversation, may be null
         * @param newConversationData New active conversation, may be null
         */
        void handleActiveConversationChanged(ConversationData oldConversationData, ConversationData newConversationData);

    }

    /**
     * Receives the ZRTP events forwarded by handleZrtpProtocolEvent and handleZrtpSecurityEvent.
     */
    public interface ZrtpEventListener {
        void onZrtpStatusChanged(int zrtpStatus);

        void showZrtpProtocolStatus(CallDataProvider callData, ZrtpInfoProvider.ZrtpProtocolEvent event);

        void showZrtpSecurityStatus(CallDataProvider callData, ZrtpInfoProvider.ZrtpSecurityEvent event);
    }


    /**
     * Callbacks used to inform Objects about changes of the current filter status.
     */
    public interface ConversationFilterChangedCallback {
        /**
         * Called for general callbacks first, then for those registered on the conversation's id.
         */
        void onConversationGotFiltered(ConversationData conversationData, FilterType filterType);
    }

    /**
     * Dispatches conversation state changes to general and conversation specific listeners.
     */
    private CallbackHandlerCollection.IdBasedChangeCallbackHandler<ConversationStateListener, ConversationData, ConversationStateChangeType> conversationChangeCallbackHandler =
            new CallbackHandlerCollection.IdBasedChangeCallbackHandler<ConversationStateListener, ConversationData, ConversationStateChangeType>(
                    new CallbackHandlerCollection.IdBasedChangeCallbackUser<ConversationStateListener, ConversationData, ConversationStateChangeType>() {
                        // The handler passes back the conversation id it was informed with as
                        // userData, and this unpacks it into the listener's signature.
                        @Override
                        public void informListener(ConversationStateListener listener, Integer userData,
                                                   ConversationData newObjectData, ConversationStateChangeType changeType) {
                            listener.handleConversationStateUpdate(userData, newObjectData, changeType);
                        }
                    }
            );

    /**
     * A null listener throws NullPointerException from Objects.requireNonNull before reaching the
     * handler.
     */
    @Override
    public void addConversationStateListener(ConversationStateListener listener) {
        Objects.requireNonNull(listener);
        conversationChangeCallbackHandler.addListener(listener);
    }

    /**
     * The conversation must exist at registration. An unknown id is reported and nothing is added,
     * even for a null listener; a null listener with a valid id throws.
     */
    @Override
    public void addConversationStateListener(int listeningIdentifier, ConversationStateListener listener) {
        ConversationData conversationData = this.getConversationDataById(listeningIdentifier);

        if (conversationData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Trying to add listener to non existing conversation!");
        } else {
            Objects.requireNonNull(listener);
            conversationChangeCallbackHandler.addListener(listeningIdentifier, listener);
        }
    }

    @Override
    public void removeConversationStateListener(ConversationStateListener listener) {
        Objects.requireNonNull(listener);
        conversationChangeCallbackHandler.removeListener(listener);
    }

    private void informConversationStateListeners(int conversationId, ConversationData conversationData, ConversationStateChangeType conversationStateChangeType) {
        conversationChangeCallbackHandler.informListeners(conversationId, conversationData, conversationStateChangeType);
    }

    /**
     * Adding the same listener twice keeps one entry, so it is called once per change.
     */
    @Override
    public void addActiveConversationChangedListener(ActivateConversationChangeListener activeConversationChangedListener) {
        Objects.requireNonNull(activeConversationChangedListener);

        if ( activeConversationChangeListeners.contains(activeConversationChangedListener) )
            return;
        else
            activeConversationChangeListeners.add(activeConversationChangedListener);
    }

    @Override
    public void removeActiveConversationChangedListener(ActivateConversationChangeListener activeConversationChangedListener) {
        Objects.requireNonNull(activeConversationChangedListener);
        activeConversationChangeListeners.remove(activeConversationChangedListener);
    }

    /**
     * Both arguments may be null: the old one when nothing was active, the new one when the active
     * conversation was cleared.
     */
    private void informActiveConversationChangedListeners(ConversationData oldActiveConversationData, ConversationData newActiveConversationData) {
        for (ActivateConversationChangeListener listener : activeConversationChangeListeners) {
            listener.handleActiveConversationChanged(oldActiveConversationData, newActiveConversationData);
        }
    }


    /**
     * Accepts the first call of a single-person conversation, putting it on hold right after
     * connect when holdOnConnect is true. It sends the command only and changes no conversation
     * state.
     */
    @Override
    public void pickupConversation(int conversationId, boolean holdOnConnect) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to pick up");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();

                if (holdOnConnect) {
                    GlobalClassAccess.getCallManager().acceptAndHoldCall(callId);
                } else {
                    GlobalClassAccess.getCallManager().acceptCall(callId);
                }
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Hangs up the first call only; the conversation entry is left in place here.
     */
    @Override
    public void hangUpConversation(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to hang up");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().hangUpCall(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Rejects the first call with a busy answer; conversation state is left unchanged here.
     */
    @Override
    public void rejectConversationWithBusy(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to reject");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().rejectCallWithBusy(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Rejects the first call with a decline answer; conversation state is left unchanged here.
     */
    @Override
    public void rejectConversationWithDecline(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to reject");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().rejectCallWithDecline(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * The custom response code goes to the call manager unchanged.
     */
    @Override
    public void answerConversationWithResponseCodeCustom(int conversationId, int customResponseCode) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to reject");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().answerCallWithResponseCodeCustom(callId, customResponseCode);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Asks the call manager to ignore the first call; conversation state is left unchanged here.
     */
    @Override
    public void ignoreConversation(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to reject");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().ignoreCall(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * The already-connected check only logs an error; the connect command is sent either way.
     */
    @Override
    public void connectConversationToAnsweringMachine(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to reject");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                CallDataProvider call = conv.getCallData(0);
                if(call.isConnectedToAnsweringMachine())
                    ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "The call already was connected to the answering machine");
                int callId = call.getCallId();
                GlobalClassAccess.getCallManager().connectCallToAnsweringMachine(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Sends the announce request only. Moving the conversation into the filtered map happens in
     * onConversationWasConnectedToAnnounce.
     */
    @Override
    public void connectConversationToAnnounce(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to reject");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().connectCallToAnnounce(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Hands the first call to the call manager for connection to an operator.
     */
    @Override
    public void connectConversationToOperator(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to reject");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().connectCallToOperator(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Logs the request, then asks the call manager to hold the first call.
     */
    @Override
    public void holdConversation(int conversationId) {
        ManagedLog.i(LOG_TAG, "holdConversation(" + conversationId + ")");

        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to hold");
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().holdCall(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Returns false when any conversation, the target included, is busy and not held locally.
     * Example: A held locally and B busy give false for A; once B is held locally or no longer
     * busy, A may be unheld. An unknown id also gives false, after an error.
     */
    @Override
    public boolean canUnholdConversation(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to unhold (id: %d)", conversationId);
            return false;
        }

        for (ConversationData conversationData : conversationData) {
            if (conversationData != null && conversationData.isBusy() && !conversationData.isLocalHold())
                return false;
        }
        return true;
    }

    /**
     * Checks existence, then canUnholdConversation, so an unhold is refused with an error while
     * another conversation is busy and not held locally.
     */
    @Override
    public void unholdConversation(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to unhold (id: %d)", conversationId);
            return;
        }

        if(!canUnholdConversation(conversationId)){
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Unholding conversation %d is currently not possible", conversationId);
            return;
        }


        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int callId = conv.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().unholdCall(callId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Both conversations must exist. For two single-person conversations the first call of each
     * goes to the call manager, source first.
     */
    @Override
    public void transferConversation(int fromConversationId, int toConversationId) {
        ConversationData sourceConversationData = getConversationDataById(fromConversationId);
        ConversationData destinationConversationData = getConversationDataById(toConversationId);

        if ((sourceConversationData == null) || (destinationConversationData == null)) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversations to transfer");
            return;
        }

        switch (sourceConversationData.getConversationType()) {
            case SINGLE_PERSON:
                switch (destinationConversationData.getConversationType()) {
                    case SINGLE_PERSON:
                        int sourceCallId = sourceConversationData.getCallData(0).getCallId();
                        int targetCallId = destinationConversationData.getCallData(0).getCallId();
                        GlobalClassAccess.getCallManager().transferCall(sourceCallId, targetCallId);
                        break;

                    case CONFERENCE:
                        // TODO: not implemented
                        ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                        break;
                }
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Only a single-person source is transferred; any other type falls to the default branch
     * without an error.
     */
    @Override
    public void blindTransferConversation(int sourceConversationId, String destinationParticipantAddress, String uniqueReferIdentifier) {
        ConversationData sourceConversationData = getConversationDataById(sourceConversationId);

        if (sourceConversationData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversations to blind transfer");
            return;
        }

        switch (sourceConversationData.getConversationType()) {
            case SINGLE_PERSON:
                int sourceCallId = sourceConversationData.getCallData(0).getCallId();
                GlobalClassAccess.getCallManager().blindTransfer(sourceCallId, destinationParticipantAddress, uniqueReferIdentifier);
                break;

            default:
                break;
        }
    }

    /**
     * Recording and mute are addressed by the first call's conference id and go straight to the
     * service connector, unlike the call-manager actions above.
     */
    @Override
    public void recordingStart(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to start recording (id: %d)", conversationId);
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int conferenceId = conv.getCallData(0).getConferenceId();
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandConferenceRecordingStart(conferenceId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * Same lookup as recordingStart, sending the pause command instead.
     */
    @Override
    public void recordingPause(int conversationId) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to pause recording (id: %d)", conversationId);
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int conferenceId = conv.getCallData(0).getConferenceId();
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandConferenceRecordingPause(conferenceId);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    /**
     * enable is passed through as given, so this method both mutes and unmutes.
     */
    @Override
    public void muteConversation(int conversationId, boolean enable) {
        ConversationData conv = getConversationDataById(conversationId);

        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation to mute (id: %d)", conversationId);
            return;
        }

        switch (conv.getConversationType()) {
            case SINGLE_PERSON:
                int conferenceId = conv.getCallData(0).getConferenceId();
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandConferenceMute(conferenceId, enable);
                break;

            case CONFERENCE:
                // TODO: not implemented
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "not implemented");
                break;
        }
    }

    //=========================================================================================================================
    //===========================================          GET CONVERSATION DATA           ====================================
    //=========================================================================================================================

    @Override
    public int getConversationCount() {
        // Counts live ids from the index list, so filtered conversations are included, unlike
        // getUnfilteredConversationCount.
        return mappingConversationIndexToId.size();
    }

    @Override
    public int getUnfilteredConversationCount() {
        return unfilteredConversationData.size();
    }

    @Override
    public ArrayList<ConversationData> getUnfilteredConversations() {
        // Builds a new list on each call and skips unfiltered entries with no members, so its size
        // can be below getUnfilteredConversationCount.
        ArrayList<ConversationData> allUnfilteredConversations = new ArrayList<ConversationData>(0);

        for (int index = 0; index < unfilteredConversationData.size(); index++) {
            ConversationData conversationData = unfilteredConversationData.valueAt(index);
            if (conversationData != null && conversationData.getMemberCount() > 0) {
                allUnfilteredConversations.add(conversationData);
            }
        }

        return allUnfilteredConversations;
    }

    @Override
    public ArrayList<ConversationData> getTalkingConversations() {
        // Scans every slot, filtered conversations included, and tests only the first call of each
        // for talking.
        ArrayList<ConversationData> talkingConversations = new ArrayList<ConversationData>(0);

        for (ConversationData cd : conversationData) {
            if( cd==null )
                continue;
            else if( cd.getCallData(0).isTalking())
                talkingConversations.add(cd);
        }

        return talkingConversations;
    }

    @Override
    public ArrayList<ConversationData> getUnfilteredTalkingConversations() {
        // Unfiltered counterpart of getTalkingConversations; the member-count test comes before
        // getCallData(0), so at least one call exists when it is read.
        ArrayList<ConversationData> allUnfilteredTalkingConversations = new ArrayList<ConversationData>(0);

        for (int index = 0; index < unfilteredConversationData.size(); index++) {
            ConversationData conversationData = unfilteredConversationData.valueAt(index);
            if (conversationData != null && conversationData.getMemberCount()>0 && conversationData.getCallData(0).isTalking()) {
                allUnfilteredTalkingConversations.add(conversationData);
            }
        }

        return allUnfilteredTalkingConversations;
    }

    @Override
    public ConversationData getConversationDataByIndex(int index) {
        // index is a position in allocation order, not a conversation id: after creating ids 0, 1
        // and 2 and removing 1, index 1 returns conversation 2. An out-of-range index throws from
        // ArrayList.get.
        return conversationData.get(mappingConversationIndexToId.get(index));
    }

    @Override
    public ConversationData getUnfilteredConversationDataByIndex(int unfilteredIndex) {
        // Position among unfiltered conversations in ascending id order, as SparseArray keeps its
        // keys.
        return unfilteredConversationData.valueAt(unfilteredIndex);
    }

    @Override
    public ConversationData getConversationDataById(int id) {
        // Ids beyond the slot list and negative ids such as -1 make ArrayList.get throw. That is
        // caught and logged, so the result is null for them as well as for freed ids.
        ConversationData conversationData = null;

        try {
            conversationData = this.conversationData.get(id);
        } catch (IndexOutOfBoundsException e) {
            ManagedLog.w(LOG_TAG, "getConversationDataById() ArrayIndexOutOfBoundsException for id " + id);
        }

        return conversationData;
    }

    @Override
    public ConversationData getConversationDataByCallId(int callId) {
        // Null for call ids that never had a conversation or whose conversation became empty and
        // was removed.
        return mappingCallIdToConversationData.get(callId);
    }

    @Override
    public ConversationData getActiveConversation() {
        // -1 short-circuits; other ids go through getConversationDataById, which returns null for
        // ids outside the slot list.
        if (activeConversationId == -1) {
            return null;
        }

        return getConversationDataById(activeConversationId);
    }

    /**
     * Only checks that the call belongs to a conversation and reports an error otherwise; it
     * changes no state and informs no listener.
     */
    @Override
    public void handleCallStateUpdate(int callId, CallDataProvider callData, CallManager.CallStateChangeType callStateChangeType) {
        ConversationData conv = getConversationDataByCallId(callId);
        if (conv == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve conversation data for call id %d", callId);
        }


    }

    @Override
    public void handleLibraryReset() {

    }


    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> messages) {

    }

    @Override
    public InitializationElementType getInitializationElementType() {
        return InitializationElementType.CONVERSATION_MANAGER;
    }

    /**
     * Must be initialized before construction: error manager, call manager and user interface.
     */
    @Override
    public InitializationElementType[] getInitializationDependencies() {
        return new InitializationElementType[] { InitializationElementType.ERROR_MANAGER, InitializationElementType.CALL_MANAGER, InitializationElementType.USER_INTERFACE  };
    }

    @Override
    public InitializationElementType[] getWorkingDependencies() {
        // Needed at run time, which adds the user-interface components to the initialization
        // dependencies.
        return new InitializationElementType[] { InitializationElementType.ERROR_MANAGER, InitializationElementType.CALL_MANAGER, InitializationElementType.USER_INTERFACE, InitializationElementType.USER_INTERFACE_COMPONENTS  };
    }

    /**
     * Always reports initialized and valid; readiness is tracked through the InitializationManager
     * calls in the constructor and dispose.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The registered global instance is unset there; any other instance disposes directly, so it
     * still drops its listener registrations.
     */
    @Override
    public void rollbackInitialization() {
        if (GlobalClassAccess.getConversationManager() == this) {
            GlobalClassAccess.unsetConversationManager();
        } else {
            this.dispose();
        }
    }

    /**
     * Returns the in-memory global limit; this class does not persist it.
     */
    @Override
    public int getGlobalActiveConversationCountLimit() {
        return globalMaximumActiveConversationCountLimit;

    }

    @Override
    public void setGlobalMaximumActiveConversationCountLimit(int globalMaximumActiveConversationCountLimit) {
        // Same as the two-argument form, without reporting whether the user limit changed.
        this.setGlobalMaximumActiveConversationCountLimit(globalMaximumActiveConversationCountLimit, null);
    }

    /**
     * Stores the new global limit and clamps the stored user limit down to it; raising the global
     * limit never raises the user limit. Example: global 3 with user 5 writes 3 and reports true,
     * while global 6 with user 5 writes nothing and reports false. The out-parameter is optional.
     */
    @Override
    public void setGlobalMaximumActiveConversationCountLimit(int globalMaximumActiveConversationCountLimit, ReturnParameters.BooleanReturnParameter userConversationCountChangedReturnValue) {
        this.globalMaximumActiveConversationCountLimit = globalMaximumActiveConversationCountLimit;

        int userLimit = getUserActiveConversationCountLimit();

        boolean limitWasReduced = false;

        if(this.globalMaximumActiveConversationCountLimit < userLimit)
        {
            setUserActiveConversationCountLimit(this.globalMaximumActiveConversationCountLimit);
            limitWasReduced = true;
        }

        if(userConversationCountChangedReturnValue != null)
        {
            userConversationCountChangedReturnValue.set(limitWasReduced);
        }
    }

    /**
     * Reads the user limit from global settings on every call. On a settings error it reports and
     * returns 0, so a non-negative global limit then leaves the clamp above untouched.
     */
    @Override
    public int getUserActiveConversationCountLimit() {

        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        try {
            return settingsAccessor.readGlobalIntValue(this.userConversationLimitSettingPath);
        } catch (SettingBaseException e) {
            ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }

        return 0;
    }

    /**
     * Writes synchronously, and only when the value differs from the stored one. Any exception,
     * including one from the read, is caught and reported without rethrowing.
     */
    @Override
    public void setUserActiveConversationCountLimit(int chosenLimit) {
        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            if( chosenLimit != settingsAccessor.readGlobalIntValue(this.userConversationLimitSettingPath))
            {
                GlobalSettings.GlobalSettingsUpdateCollection updateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
                updateCollection.addOrReplaceGlobalSettingUpdate(this.userConversationLimitSettingPath, chosenLimit);
                settingsAccessor.writeSettingRegularValuesSynchronous(updateCollection);
            }
        } catch (Exception e) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not update GENERAL_USER_CONVERSATION_COUNT_LIMIT setting");
        }
    }

    /**
     * The HashSet keeps one entry when the same listener registers twice.
     */
    @Override
    public void registerZrtpEventListener(ZrtpEventListener listener) {
        zrtpEventListeners.add(listener);
    }

    @Override
    public void unregisterZrtpEventListener(ZrtpEventListener listener) {
        zrtpEventListeners.remove(listener);
    }

    @Override
    public void handleZrtpProtocolEvent(CallDataProvider callData, ZrtpInfoProvider.ZrtpProtocolEvent event) {
        // Iterating a snapshot lets a listener unregister itself during the callback without a
        // ConcurrentModificationException from the HashSet.
        Set<ZrtpEventListener> currentListeners = new HashSet<ZrtpEventListener>(zrtpEventListeners);
        for (ZrtpEventListener l : currentListeners) {
            l.showZrtpProtocolStatus(callData, event);
        }
    }

    @Override
    public void handleZrtpSecurityEvent(CallDataProvider callData, ZrtpInfoProvider.ZrtpSecurityEvent event) {
        Set<ZrtpEventListener> currentListeners = new HashSet<ZrtpEventListener>(zrtpEventListeners);
        for (ZrtpEventListener l : currentListeners) {
            l.showZrtpSecurityStatus(callData, event);
        }
    }

    /**
     * General callbacks receive every filter change regardless of conversation id.
     */
    @Override
    public void addGeneralConversationFilterChangedCallback(ConversationFilterChangedCallback conversationFilterChangedCallback) {
        generalConversationFilterChangedCallbacks.add(conversationFilterChangedCallback);
    }

    /**
     * Creates the per-id set on the first registration for that id and adds the callback to it.
     */
    @Override
    public void addSpecificConversationFilterChangedCallback(int conversationId, ConversationFilterChangedCallback conversationFilterChangedCallback) {
        ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback> listeners =
                specificConversationFilterChangedCallbacks.get(conversationId);

        if (listeners == null) {
            listeners = new ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback> ();
            specificConversationFilterChangedCallbacks.put(conversationId, listeners);
        }

        listeners.add(conversationFilterChangedCallback);
    }

    /**
     * Removes the callback from the general set and from every per-id set, since one callback may
     * be registered for several ids.
     */
    @Override
    public void removeConversationFilterChangedCallback(ConversationFilterChangedCallback conversationFilterChangedCallback) {
        // try to remove from general listeners
        generalConversationFilterChangedCallbacks.remove(conversationFilterChangedCallback);

        // try to remove from specific listeners; iterate backwards so removals keep remaining indices valid
        for (int i = specificConversationFilterChangedCallbacks.size() - 1; i >= 0; i--) {
            ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback> listeners =
                    specificConversationFilterChangedCallbacks.valueAt(i);

            if (listeners.remove(conversationFilterChangedCallback)) {
                if (listeners.isEmpty()) {
                    int conversationId = specificConversationFilterChangedCallbacks.keyAt(i);
                    specificConversationFilterChangedCallbacks.remove(conversationId);
                }
            }
        }
    }

    /**
     * General callbacks run before those registered for this conversation's id; when no per-id set
     * exists, only a verbose log follows.
     */
    private void informOnConversationGotFilteredCallbacks(ConversationData conversationData, FilterType filterType) {
        for (ConversationFilterChangedCallback listener : generalConversationFilterChangedCallbacks) {
            listener.onConversationGotFiltered(conversationData, filterType);
        }

        int conversationId = conversationData.getConversationId();
        ConcurrentModificationCollections.ConcurrentModificationHashSet<ConversationFilterChangedCallback> specificListeners =
                specificConversationFilterChangedCallbacks.get(conversationId);

        if (specificListeners == null) {
            ManagedLog.v(LOG_TAG, "informOnConversationGotFilteredCallbacks() Not exists specific callbacks for conversationId = %d, filterType = %s", conversationId, filterType);
            return;
        }

        for (ConversationFilterChangedCallback listener : specificListeners) {
            listener.onConversationGotFiltered(conversationData, filterType);
        }
    }
}
