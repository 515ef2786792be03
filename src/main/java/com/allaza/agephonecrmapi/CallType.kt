/*
 * Kinds of call a history entry records; entries default to UNKNOWN.
 */
package com.allaza.agephonecrmapi

enum class CallType {
    UNKNOWN,
    SIP,
    PSTN,
}
