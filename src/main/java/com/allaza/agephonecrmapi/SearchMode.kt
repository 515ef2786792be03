/*
 * Text match mode; Gson reads and writes it as begins_with or contains.
 */
package com.allaza.agephonecrmapi

import com.google.gson.annotations.SerializedName

enum class SearchMode {
    @SerializedName("begins_with")
    BEGINS_WITH,
    @SerializedName("contains")
    CONTAINS,
}
