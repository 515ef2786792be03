/*
 * Mirrors CallType's SIP and PSTN values, with ALL in place of UNKNOWN.
 */
package com.allaza.agephonecrmapi

enum class CallTypeFilter {
    ALL,
    SIP,
    PSTN,
}
