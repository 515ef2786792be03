package com.allaza.agephonecrmapi

/**
 * Wraps a result with a list of [BlacklistEntry].
 * @param blacklistEntries the list of [BlacklistEntry] contained in this result.
 * @param blacklist the blacklist data for this result.
 */
data class BlacklistResult(
    val blacklistEntries: List<BlacklistEntry> = listOf(),
    val blacklist: BlacklistData,
)
