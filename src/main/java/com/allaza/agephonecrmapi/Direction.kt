package com.allaza.agephonecrmapi

/**
 * A call history list item direction.
 */
enum class Direction {
    /**
     * The direction of this list item is unknown.
     */
    UNKNOWN,

    /**
     * The list item is an incoming call/message.
     */
    INCOMING,

    /**
     * The list item is an outgoing call/message.
     */
    OUTGOING
}
