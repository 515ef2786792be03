package com.allaza.AGEphone.Helper

import android.os.Process
import android.util.SparseArray
import android.util.SparseBooleanArray
import com.allaza.AGEphone.Activity.AGEphoneProfile
import java.util.LinkedList

/**
 * Helper class to monitor interactions per thread and to log their entry and exit.
 */
object InteractionMonitoring {
    private const val BASE_LOG_TAG: String = "INTERACTION"
    private const val LOG_TAG_DEBUG_USER_ENTRY: String = "$BASE_LOG_TAG USER_ENTRY"
    private const val LOG_TAG_DEBUG_CODE_ENTRY: String = "$BASE_LOG_TAG CODE_ENTRY"
    private const val LOG_TAG_DEBUG_OS_ENTRY: String = "$BASE_LOG_TAG OS_ENTRY"
    private const val LOG_TAG_DEBUG_UNKNOWN_ENTRY: String = "$BASE_LOG_TAG ENTRY"
    private const val LOG_TAG_DEBUG_ENTRY: String = "ENTRY"
    private const val LOG_TAG_DEBUG_USER_EXIT: String = "$BASE_LOG_TAG USER_EXIT"
    private const val LOG_TAG_DEBUG_CODE_EXIT: String = "$BASE_LOG_TAG CODE_EXIT"
    private const val LOG_TAG_DEBUG_OS_EXIT: String = "$BASE_LOG_TAG OS_EXIT"
    private const val LOG_TAG_DEBUG_EXIT: String = "EXIT"
    private const val LOG_TAG_DEBUG_UNKNOWN_EXIT: String = "$BASE_LOG_TAG EXIT"
    private const val LOG_TAG: String = "ProcessInteractionMonitoring"

    /**
     * Possible interaction monitoring sources.
     */
    enum class InteractionSource {
        USER, /* When interaction was triggered by the user. */
        SERVICE, /* When interaction was triggered by our service. */
        ACTIVITY, /* When interaction was triggered by our activity. */
        NATIVE, /* When interaction was triggered by a native library call */
        OS, /* When interaction was triggered by the operating system. */
        MULTIPLE_POSSIBLE /* When the interaction entry point might be multple of the above. */
    }

    /**
     * Storage for the currently active interactions.
     * Maps from Thread-Id to the current interaction entries.
     */
    private val activeInteractions = SparseArray<LinkedList<InteractionSource>>()
    /**
     * Storage for booleans mapping Thread-id to bool that represents wether or not wrapped interactions are allowed or not.
     */
    private val isInteractionWrappingAllowed = SparseBooleanArray()

    /**
     * Storage for the stack traces that originated the active interactions keyed by their Thread-Id.
     */
    private val activeInteractionsOriginatingStackTraces = SparseArray<LinkedList<String>>()

    /**
     * Marks the entry of an interaction.
     *
     * @param[module] The tag name to use for logcat output.
     * @param[source] [InteractionSource] for the interaction.
     * @param[message] Logcat output format.
     * @param[args] Varargs format arguments for [message].
     */
    @JvmStatic
    fun interactionEntry(
        module: String,
        source: InteractionSource,
        message: String,
        vararg args: Any?
    ) {
        // Do interaction bean-counting if debugging is active.
        if (AGEphoneProfile.isDebug()) {
            // Keys all three maps, so interaction nesting is tracked separately for each thread.
            val threadId = Process.myTid()
            // Captured before taking the lock. It is only read inside it.
            val currentStackTrace = ManagedLog.getCurrentStackTraceString()

            // Synchronized to prevent concurrent modifications.
            synchronized(activeInteractions) {
                var activeInteraction = activeInteractions[threadId]
                // SparseBooleanArray yields false for a missing key, so a thread that never set
                // the flag is treated as not allowing wrapping.
                val isWrappedInteractionAllowed = isInteractionWrappingAllowed[threadId]
                val originatingStackTraces = activeInteractionsOriginatingStackTraces[threadId]

                // A list existing for this thread means an interaction is already open, so this
                // call is a nested entry.
                if (activeInteraction != null) {
                    if (isWrappedInteractionAllowed) {
                        // Wrapped interactions allowed.
                        ManagedLog.v(module, "wrapped interaction starts: $message", *args)
                        // A nested entry allowed by wrapping only pushes its source. It returns
                        // before the tagged log below, so it leaves only the verbose line.
                        activeInteraction.addLast(source)
                        return
                    }

                    // Wrapped interaction started while wrapping is not allowed.
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG,
                        """
                                Interaction was already active, wrapped interactions are not allowed!
                                $currentStackTrace
                                Last started interaction (may be wrong if wrapped interactions are used incorrectly):
                                ${originatingStackTraces.last()}
                                """.trimIndent()
                    )

                    // Clear list to reset to a defined state and as starting point to prevent a cascade of errors.
                    activeInteraction.clear()
                    // After clearing, the push below leaves depth 1 again. Example: with [USER,
                    // OS] open, an unallowed entry of SERVICE leaves [SERVICE].
                    originatingStackTraces.add(currentStackTrace)
                } else {
                    // Initialize list for the new entry.
                    activeInteraction = LinkedList<InteractionSource>()
                    activeInteractions.put(threadId, activeInteraction)
                    // Every fresh outermost interaction starts with wrapping disallowed, whatever
                    // the thread had before.
                    isInteractionWrappingAllowed.put(threadId, false)
                    val newStackTraces = LinkedList<String>()
                    newStackTraces.add(currentStackTrace)
                    activeInteractionsOriginatingStackTraces.put(threadId, newStackTraces)
                }

                // Push the new source.
                activeInteraction.addLast(source)
            }
        }

        // Log message in LogCat using the presented source tag.
        val logType = when (source) {
            // Tagging runs whether or not debugging is active. SERVICE and ACTIVITY share the code
            // tag. NATIVE and MULTIPLE_POSSIBLE use the generic tag.
            InteractionSource.USER -> LOG_TAG_DEBUG_USER_ENTRY
            InteractionSource.SERVICE -> LOG_TAG_DEBUG_CODE_ENTRY
            InteractionSource.ACTIVITY -> LOG_TAG_DEBUG_CODE_ENTRY
            InteractionSource.OS -> LOG_TAG_DEBUG_OS_ENTRY
            InteractionSource.NATIVE -> LOG_TAG_DEBUG_UNKNOWN_ENTRY
            InteractionSource.MULTIPLE_POSSIBLE -> LOG_TAG_DEBUG_UNKNOWN_ENTRY
            else -> LOG_TAG_DEBUG_UNKNOWN_ENTRY
        }
        // Entry is logged at info level with format args. The exit counterpart logs at debug level
        // without args.
        ManagedLog.iTagged(module, logType, message, *args)
    }

    /**
     * Allows or prevents that a wrapped interaction is used on the current thread.
     * If wrapped interactions are allowed, further entries and exits inside the active interaction are accepted.
     *
     * @param[allowWrappedInteraction] If true, wrapped interactions are allowed.
     * @return True if the value was changed, false otherwise.
     */
    @JvmStatic
    fun setWetherWrappedInteractionIsCurrentlyAllowed(allowWrappedInteraction: Boolean): Boolean {
        // Outside debug builds nothing is tracked, so the flag is never stored and no change is
        // reported.
        if (!AGEphoneProfile.isDebug()) {
            return false
        }

        val threadId = Process.myTid()

        // Synchronized to prevent concurrent value changes.
        synchronized(activeInteractions) {
            // Missing key reads as false.
            var lastAllowWrappedInteractionValue = isInteractionWrappingAllowed[threadId]

            // With no interaction open, the prior value is treated as false, so enabling reports a
            // change and a later disable resets it.
            if (activeInteractions[threadId] == null) {
                ErrorManager.handleError(
                    ErrorManager.ErrorEventType.ERROR, LOG_TAG,
                    "There is currently no interaction active on this thread!"
                )
                lastAllowWrappedInteractionValue = false
            }
            // Stored even when no interaction is open on this thread.
            isInteractionWrappingAllowed.put(threadId, allowWrappedInteraction)

            // True only when the stored value actually changed. Callers use this to decide whether
            // to undo it.
            return allowWrappedInteraction != lastAllowWrappedInteractionValue
        }
    }

    /**
     * Marks the exit of an interaction.
     *
     * @param[module] The tag name to use for logcat output.
     * @param[source] [InteractionSource] for the interaction.
     * @param[message] Logcat output format, will be empty by default.
     */
    @JvmStatic
    @JvmOverloads
    fun interactionExit(
        module: String?,
        source: InteractionSource?,
        message: String = ""
    ) {
        // Do interaction bean-counting if debugging is active.
        if (AGEphoneProfile.isDebug()) {
            val threadId = Process.myTid()

            // Synchronized to prevent concurrent modifications.
            // Also guarantees valid value to isInteractionWrappingAllowed.
            synchronized(activeInteractions) {
                val isWrappedInteractionAllowed = isInteractionWrappingAllowed[threadId]
                val activeInteraction = activeInteractions[threadId]
                val originatingStackTraces = activeInteractionsOriginatingStackTraces[threadId]

                // An exit without a matching entry only warns. No state is changed.
                if (activeInteraction == null) {
                    // Unexpected state. There was no active interaction. At least one remove didn't match the entry calls!
                    ErrorManager.handleError(
                        ErrorManager.ErrorEventType.WARNING,
                        LOG_TAG,
                        "Interaction was not active"
                    )
                } else {
                    if (activeInteraction.isEmpty()) {
                        // Unexpected state. The list existed but is empty, did not remove it.
                        // There was no active interaction. At least one remove didn't match the entry calls!
                        ErrorManager.handleError(
                            ErrorManager.ErrorEventType.WARNING,
                            LOG_TAG,
                            "There are no active interactions on this thread"
                        )
                    } else {
                        // Get the size before removal, then remove the top entry from the list.
                        val interactionStackSizeBeforeRemove = activeInteraction.size
                        activeInteraction.removeLast()

                        // The size is taken before removal. Any value above 1 means entries
                        // remain, e.g. 3 before leaves 2 still open, so the maps are kept.
                        if (interactionStackSizeBeforeRemove > 1) {
                            // There were active wrapped interactions remaining, decrementing their number.
                            // Not removing active interactions list since there are wrapped interactions waiting to hit 0.
                            if (isWrappedInteractionAllowed) {
                                // Wrapped interactions allowed.
                                ManagedLog.v(module, "wrapped interaction ends: $message")
                                // Nested exits leave only the verbose line and skip the tagged
                                // exit log, matching the nested entries.
                                return
                            }
                            // The entry is still popped and the remaining entries stay active.
                            // Only a warning is raised.
                            ErrorManager.handleError(
                                ErrorManager.ErrorEventType.WARNING,
                                LOG_TAG,
                                "Wrapped interactions exist but interaction wrapping is not allowed!"
                            )
                        } else {
                            // There were no active wrapped interactions held, statistic returns to 0 now.
                            if (isWrappedInteractionAllowed) {
                                // This error is not critical but that behavior is likely unintended.
                                // -> This thread might want to cancel wrapped interaction mode.
                                ErrorManager.handleError(
                                    ErrorManager.ErrorEventType.WARNING,
                                    LOG_TAG,
                                    "Last interaction exited with allowed interaction wrapping!"
                                )
                            }
                            // Last wrapped interaction removed, entry removed, wrapped interaction permission removed.
                            activeInteractions.delete(threadId)
                            // The wrapping flag is dropped with the list, so the next entry on
                            // this thread starts disallowed again.
                            isInteractionWrappingAllowed.delete(threadId)
                        }
                    }
                    // Remove the last stored active interaction stack trace entry.
                    originatingStackTraces.removeLast()
                }
            }
        }

        // Log message in LogCat using the presented source tag.
        val logType = when (source) {
            // NATIVE and a null source fall through to the generic exit tag.
            InteractionSource.USER -> LOG_TAG_DEBUG_USER_EXIT
            InteractionSource.SERVICE -> LOG_TAG_DEBUG_CODE_EXIT
            InteractionSource.ACTIVITY -> LOG_TAG_DEBUG_CODE_EXIT
            InteractionSource.OS -> LOG_TAG_DEBUG_OS_EXIT
            InteractionSource.MULTIPLE_POSSIBLE -> LOG_TAG_DEBUG_UNKNOWN_EXIT
            else -> LOG_TAG_DEBUG_UNKNOWN_EXIT
        }
        ManagedLog.dTagged(module, logType, message)
    }

    /**
     * Executes a interactionBlock and generates an interaction entry and exit around that block.
     *
     * @param[module] The tag name to use for LogCat output.
     * @param[source] Entry point source type.
     * @param[message] LogCat format message.
     * @param[interactionBlock] Interaction to access which should be monitored.
     */
    fun externalAccess(
        module: String,
        source: InteractionSource,
        message: String,
        interactionBlock: () -> Unit
    ) {
        // Entry and exit always carry the same module and source. The exit uses the empty default
        // message.
        interactionEntry(module, source, message)
        try {
            interactionBlock()
        } finally {
            interactionExit(module, source)
        }
    }

    /**
     * Allows wrapped interactions to be started after this call and disallows them again after
     * wrappedInteractionBlock has been executed if this call changed the setting.
     *
     * @param[wrappedInteractionBlock] Allows the code placed in here to start wrapped interactions.
     */
    fun withWrappedInteraction(wrappedInteractionBlock: () -> Unit) {
        // Returns false when debugging is off, so no reset is attempted then.
        val wrappingEnabledHere = setWetherWrappedInteractionIsCurrentlyAllowed(true)

        try {
            wrappedInteractionBlock()
        } finally {
            // Nested calls get false here and leave the reset to the outermost call that enabled
            // wrapping.
            if (wrappingEnabledHere) {
                setWetherWrappedInteractionIsCurrentlyAllowed(false)
            }
        }
    }

    /**
     * Executes a interactionBlock and generates an interaction entry and exit around that block.
     * Additionally this method allows any wrapped interactions to be started in here and disables wrapped
     * interaction again when leaving the scope of the interactionBlock if this call changed the setting.
     *
     * @param[module] The tag name to use for LogCat output.
     * @param[source] Entry point source type.
     * @param[message] LogCat format message.
     * @param[interactionBlock] Interaction to access which should be monitored.
     */
    fun externalAccessWithWrappedInteraction(
        module: String,
        source: InteractionSource,
        message: String,
        interactionBlock: () -> Unit
    ) {
        interactionEntry(module, source, message)

        // Must follow the entry. Enabling wrapping with no open interaction raises an error and
        // still stores the flag.
        val wrappingEnabledHere = setWetherWrappedInteractionIsCurrentlyAllowed(true)

        try {
            interactionBlock()
        } finally {
            // Only resets wrapping if this call turned it on. An outer scope that already allowed it
            // keeps its setting after the block.
            if (wrappingEnabledHere) {
                setWetherWrappedInteractionIsCurrentlyAllowed(false)
            }

            interactionExit(module, source)
        }
    }
}
