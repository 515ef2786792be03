package com.allaza.agephonecrmapi

/**
 * Defines the list of directions to filter.
 */
enum class DirectionFilter {
    /**
     * Unlike Direction, this filter has no UNKNOWN entry to select.
     */
    ALL,
    INCOMING,
    OUTGOING
}
