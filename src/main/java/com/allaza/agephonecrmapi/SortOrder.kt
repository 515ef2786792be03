/*
 * Chooses ascending or descending date order for returned results.
 */
package com.allaza.agephonecrmapi

enum class SortOrder {
    DATE_ASC,
    DATE_DESC,
}
