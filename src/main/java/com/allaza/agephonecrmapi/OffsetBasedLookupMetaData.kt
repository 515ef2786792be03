/*
 * Offset paging metadata; every field defaults to zero or false, and totalEntryCount reads the
 * JSON key total_entries.
 */
package com.allaza.agephonecrmapi

import com.google.gson.annotations.SerializedName

data class OffsetBasedLookupMetaData(
    @SerializedName("total_entries")
    val totalEntryCount: Int = 0,
    val currentOffset: Int = 0,
    val currentLimit: Int = 0,
    val hasMore: Boolean = false,
    val nextOffset: Int = 0,
)
