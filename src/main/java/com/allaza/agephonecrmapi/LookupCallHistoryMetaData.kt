/*
 * Holds paging totals for call-history lookups; Gson fills the three counts from snake_case keys
 * and the private fields by their own names.
 */
package com.allaza.agephonecrmapi

import com.google.gson.annotations.SerializedName

data class LookupCallHistoryMetaData(
    @SerializedName("total_entries")
    val totalEntryCount: Int = 0,
    @SerializedName("total_pages")
    val totalPageCount: Int = 0,
    @SerializedName("per_page")
    val entriesPerPage: Int = 0,
    private val currentPage: Int = 0,
    private val nextPage: Int = 0,
    private val currentOffset: Int = 0,
    private val currentLimit: Int = 0,
    private val hasMore: Boolean = false,
    private val nextOffset: Int = 0,
) {
}
