/*
 * Three-way filter: all calls, only missed calls, or no missed calls.
 */
package com.allaza.agephonecrmapi

enum class MissedFilter {
    ALL,
    ONLY_MISSED_CALLS,
    NO_MISSED_CALLS,
}
