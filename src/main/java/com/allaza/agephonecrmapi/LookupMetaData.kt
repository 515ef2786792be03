/*
 * Holds paging totals and page numbers, and exposes the page numbers as indices.
 */
package com.allaza.agephonecrmapi

import com.google.gson.annotations.SerializedName

data class LookupMetaData(
    @SerializedName("total_entries")
    val totalEntryCount: Int = 0,
    @SerializedName("total_pages")
    val totalPageCount: Int = 0,
    @SerializedName("per_page")
    val entriesPerPage: Int = 0,
    private val currentPage: Int = 0,
    private val nextPage: Int = 0
) {
    /**
     * Subtracts one from each page number, so page 1 becomes index 0, and the default 0 becomes
     * -1.
     */
    val currentPageIndex: Int get() {
        return currentPage - 1
    }

    val nextPageIndex: Int get() {
        return nextPage - 1
    }
}
