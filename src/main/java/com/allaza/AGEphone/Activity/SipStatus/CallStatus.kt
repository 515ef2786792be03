package com.allaza.AGEphone.Activity.SipStatus

import android.content.Intent

import com.allaza.AGEphone.Helper.ManagedLog

import java.io.Serializable
import java.security.InvalidParameterException

/**
 * Class representing the status of all currently active SIP calls.
 * This class contains a list of CallData elements (representing the
 * actual calls)
 */
class CallStatus(totalBusyCallCount: Int = 0,
                 busyCallCountWithoutFilteredCalls: Int = 0,
                 nextCallIdInSequence: Int = -1,
                 overallCallState: OverallCallState = OverallCallState.OVERALL_CALL_STATE_IDLE,
                 callData: Array<CallData> = arrayOf()) : GenericGroupStatus<CallData>(), Serializable {
    /**
     * Overall call state; fromInt maps an integer value back to its state (IDLE if unknown)
     */
    enum class OverallCallState(private val intValue: Int) {
        OVERALL_CALL_STATE_IDLE(0),
        OVERALL_CALL_STATE_TALKING(1),
        OVERALL_CALL_STATE_DIALING(2),
        OVERALL_CALL_STATE_RINGING(3);

        companion object {
            fun fromInt(intValue: Int): OverallCallState {
                for (value in values())
                    if (value.intValue == intValue)
                        return value

                // Any unknown integer falls back to IDLE, so isIdle() is true for out-of-range
                // values.
                return OVERALL_CALL_STATE_IDLE
            }
        }
    }

    var totalBusyCallCount: Int
        private set

    var busyCallCountWithoutFilteredCalls: Int
        private set

    var nextCallIdInSequence: Int
        private set

    var overallCallState: OverallCallState
        private set

    init {
        this.totalBusyCallCount = totalBusyCallCount
        this.busyCallCountWithoutFilteredCalls = busyCallCountWithoutFilteredCalls
        this.nextCallIdInSequence = nextCallIdInSequence
        this.overallCallState = overallCallState

        // The counters are assigned first, then the call data is handed to the superclass. The
        // default empty array starts the status with no calls.
        super.updateStatus(callData)
    }

    override fun createEmptyDataArray() = arrayOf<CallData>()

    /**
     * Restores the same defaults as the constructor; -1 for nextCallIdInSequence matches its
     * default.
     */
    override fun reset() {
        totalBusyCallCount = 0
        busyCallCountWithoutFilteredCalls = 0
        nextCallIdInSequence = -1
        overallCallState = OverallCallState.OVERALL_CALL_STATE_IDLE
        super.reset()
    }

    /**
     * Updates the state by copying the data from the given other state to this status
     * @param otherCallStatus the other status
     */
    fun update(otherCallStatus: CallStatus) {
        // Copy the counters and the overall state
        this.totalBusyCallCount = otherCallStatus.totalBusyCallCount
        this.busyCallCountWithoutFilteredCalls = otherCallStatus.busyCallCountWithoutFilteredCalls
        this.nextCallIdInSequence = otherCallStatus.nextCallIdInSequence
        this.overallCallState = otherCallStatus.overallCallState
        // Logged after the counters are copied but before the call data, so data may still hold
        // the previous calls here.
        ManagedLog.d(LOG_TAG, "CallStatus#update() overallCallState = ${overallCallState.name}, totalBusyCallCount = $totalBusyCallCount, " +
                "busyCallCountWithoutFilteredCalls = $busyCallCountWithoutFilteredCalls, nextCallIdInSequence = $nextCallIdInSequence")

        // Copy the call datas
        super.updateStatus(otherCallStatus.data)
    }

    /**
     * Helper function to print the call status to the log
     */
    fun PrintToLog() {
        ManagedLog.d(LOG_TAG, "Printing call status : ")
        // With no calls, the counters and overall state are not printed at all.
        if (count == 0) {
            ManagedLog.d(LOG_TAG, "  " + "no calls present")
        } else {
            // trimIndent drops the final blank line, but the interpolated newline stays as an
            // empty line. The text therefore ends with a line break and the first call starts on
            // its own line.
            val logEntry =
                    """
                CallStatus(
                totalBusyCallCount : $totalBusyCallCount
                busyCallCountWithoutFilteredCalls : $busyCallCountWithoutFilteredCalls
                nextCallIdInSequence : $nextCallIdInSequence
                overallCallState : $overallCallState
                ${"\n"}                """.trimIndent()
            ManagedLog.d(LOG_TAG, logEntry + data.joinToString("\n", postfix = "\n") { call -> call.toString("  ") })
        }
    }

    /**
     * Write this instance into the given intent
     * @param intent the intent to write into
     */
    fun writeToIntent(intent: Intent) {
        // The whole object is stored as a Serializable under IDENTIFIER_CALL_STATUS;
        // readFromIntent must use the same key.
        intent.putExtra(IDENTIFIER_CALL_STATUS, this)
    }

    /**
     * These counts are recomputed from the current call data on every access. The busy counters,
     * by contrast, are stored values copied in from outside.
     */
    val remoteHoldingCallCount: Int
        get() = data.count { it.isRemoteHold }

    val dialingCallCount: Int
        get() = data.count { it.isDialing }

    val ringingCallCount: Int
        get() = data.count { it.isRinging }

    /**
     * Reads the stored counter, not the call data, so it can disagree with data until the next
     * update().
     */
    fun hasBusyCallCountWithoutFilteredCalls(): Boolean = busyCallCountWithoutFilteredCalls > 0

    fun hasRemoteHoldingCall() = remoteHoldingCallCount > 0

    fun hasDialingCall() = dialingCallCount > 0

    fun hasRingingCall() = ringingCallCount > 0

    fun hasConnectedToAnsweringMachineCall() = data.any { it.isConnectedToAnsweringMachine }

    /**
     * Returns a new list, empty if no call has this conferenceId.
     */
    fun getCallsInConference(conferenceId: Int): List<CallData> {
        val callsInConference = mutableListOf<CallData>()
        for (call in data) {
            if (call.conferenceId == conferenceId)
                callsInConference.add(call)
        }
        return callsInConference
    }

    /**
     * Returns the first call with this id, or null if none matches.
     */
    fun findCallDataBy(callId: Int): CallData? {
        for (call in data) {
            if (call.id == callId)
                return call
        }
        return null
    }

    /**
     * Helper function: Checks if no call is currently active
     * @return true if no active call exists
     */
    fun isIdle() = (overallCallState == OverallCallState.OVERALL_CALL_STATE_IDLE)

    /**
     * Helper function: Checks if a call is currently active
     * @return true if a call is currently active
     */
    fun isBusy() = (overallCallState != OverallCallState.OVERALL_CALL_STATE_IDLE)

    /**
     * Helper function: Checks if a call is currently active and talking
     * @return true if a call is currently active and talking
     */
    fun isTalking() = (overallCallState == OverallCallState.OVERALL_CALL_STATE_TALKING)

    /**
     * Helper function: Checks if a call is currently dialing
     * @return true if a call is currently dialing
     */
    fun isDialing() = (overallCallState == OverallCallState.OVERALL_CALL_STATE_DIALING)

    /**
     * Helper function: Checks if a call is currently ringing
     * @return true if a call is currently ringing
     */
    fun isRinging() = (overallCallState == OverallCallState.OVERALL_CALL_STATE_RINGING)

    companion object {
        private const val LOG_TAG = "CallStatus"

        // Identifier for accessing the intent data to read the call status
        private const val IDENTIFIER_CALL_STATUS = "IDENTIFIER_CALL_STATUS"

        /**
         * Reads a call status from the given intent
         * @param intent the intent to read from
         * *
         * @return reference to the parsed CallStatus object
         * *
         * @throws InvalidParameterException if required values are missing from the given intent
         */
        @Throws(InvalidParameterException::class)
        @JvmStatic
        fun readFromIntent(intent: Intent): CallStatus {
            return readCallStatusFromIntent(intent, IDENTIFIER_CALL_STATUS)
        }

        /**
         * Reads a call status from the given intent
         * @param intent the intent to read from
         * @param identifier identifier to actually read from the intent
         * @return reference to the parsed CallStatus object
         * @throws InvalidParameterException if required values are missing from the given intent
         */
        @Throws(InvalidParameterException::class)
        private fun readCallStatusFromIntent(intent: Intent, identifier: String): CallStatus {
            // The cast throws ClassCastException if the extra holds another type; only an absent
            // extra gives null here.
            val callStatus: CallStatus? = intent.getSerializableExtra(identifier) as CallStatus?

            if (callStatus == null) {
                val errorMessage = "Intent does not contain required data " + identifier
                // A missing extra is reported as an exception rather than returned as null.
                throw InvalidParameterException(errorMessage)
            }

            return callStatus
        }
    }
}
