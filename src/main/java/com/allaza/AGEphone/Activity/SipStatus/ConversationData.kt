package com.allaza.AGEphone.Activity.SipStatus

import com.allaza.AGEphone.Activity.ConversationManager
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.MockCallDataProvider
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.PendingOperation

import java.io.Serializable

class ConversationData(conversationId: Int, private var callIds: IntArray) : SipGroup(conversationId), Serializable, ConversationDataProvider {
    /**
     * Fixed from the size of callIds at construction, so addMember and removeMember never change
     * it. A conversation created with one call stays SINGLE_PERSON after members are added, while
     * name follows the current size.
     */
    private val conversationType = if (callIds.size > 1)
        ConversationManager.ConversationType.CONFERENCE
    else
        ConversationManager.ConversationType.SINGLE_PERSON

    fun addMember(callIdToAdd : Int) {
        if(!callIds.contains(callIdToAdd))
            // Duplicate ids are ignored; += builds a new array.
            callIds += callIdToAdd
    }

    fun removeMember(callIdToRemove : Int) {
        // Removes every occurrence of the id; an unknown id leaves the array unchanged.
        callIds = callIds.filter { callId -> (callId != callIdToRemove) }.toIntArray()
    }

    override fun getMemberCount(): Int = callIds.size

    override fun getCallData(position: Int): CallDataProvider {
        val mainActivity: GlobalClassAccess.MainActivityInterface = GlobalClassAccess.getMainActivity()
        return if (mainActivity.isValid()) {
            // position must be below getMemberCount(), otherwise the array access throws.
            mainActivity.activitySipStatus.getCallData(callIds[position])
        } else {
            // Without a valid main activity a mock provider is returned, so callers never get
            // null.
            MockCallDataProvider()
        }
    }

    /**
     * Type of the conversation
     */
    override fun getConversationType(): ConversationManager.ConversationType = conversationType

    /**
     * Conversation name
     * For single person conversations this will be the (first) remote name
     * For conferences this will be "Conversation <id>"
     */
    val name: PendingOperation<String>
        get() {
            return when (callIds.size) {
                0 -> PendingOperation.FinishedOperation("-")
                1 -> {
                    val callData = getCallData(0)
                    if (callData.isValid())
                        callData.mainRemoteInfo
                    else
                        PendingOperation.FinishedOperation("-")
                }
                else -> PendingOperation.FinishedOperation(String.format("Conversation %d", id))
            }
        }


    /**
     * Conversation name
     * For single person conversations this will be the (first) remote name
     * For conferences this will be "Conversation <id>"
     */
    override fun getConversationName(): PendingOperation<String> = name

    /**
     * ID of the conversation
     */
    override fun getConversationId(): Int = id


    /**
     * Call state
     */
    val callState: CallDataProvider.CallState
        get() {
            // The first call's state stands for the whole conversation.
            return if (callIds.size == 0) {
                CallDataProvider.CallState.IDLE
            } else {
                // The first call represents the whole conversation
                getCallData(0).callState
            }
        }

    /**
     * Determines whether the Call is on hold (local or remote)
     */
    fun isHold() = if (isValid()) getCallData(0).isHold() else false

    /**
     * Determines whether the Call is on local hold
     */
    fun isLocalHold() = if (isValid()) getCallData(0).isLocalHold() else false

    /**
     * Determines whether the Call is in a state which is not idle
     */
    fun isBusy() = if (isValid()) getCallData(0).isBusy() else false


    /**
     * Determines whether the call is currently TALKING
     */
    fun isTalking() = if (isValid()) getCallData(0).isTalking() else false

    /**
     * Determines whether the call is currently RINGING
     */
    fun isRinging() = if (isValid()) getCallData(0).isRinging() else false

    /**
     * Determines whether the call is currently DIALING
     */
    fun isDialing() = if (isValid()) getCallData(0).isDialing() else false

    /**
     * Is call recording active?
     */
    fun isRecording(): Boolean {
        // isValid() guards getCallData(0) against an empty conversation.
        return if (isValid()) {
            getCallData(0).isRecording()
        } else {
            false
        }
    }

    /**
     * Is the call currently connected to an answering machine?
     */
    fun isConnectedToAnsweringMachine(): Boolean {
        return if (isValid()) {
            getCallData(0).isConnectedToAnsweringMachine()
        } else {
            false
        }
    }

    /**
     * True when the conversation has at least one call
     */
    fun isValid() = (getMemberCount() > 0)
}
