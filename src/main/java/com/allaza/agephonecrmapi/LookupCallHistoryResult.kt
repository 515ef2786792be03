/*
 * Bundles one call-history page with its paging data and contacts keyed by Int.
 */
package com.allaza.agephonecrmapi

data class LookupCallHistoryResult(
    val meta: LookupCallHistoryMetaData = LookupCallHistoryMetaData(),
    val callHistoryEntries: List<CallHistoryEntry> = listOf(),
    val contacts: Map<Int, Contact> = mapOf()
)
