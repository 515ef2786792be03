/*
 * Bundles lookup metadata with a quick-dial slot list; both fields default when omitted.
 */
package com.allaza.agephonecrmapi

data class LookupQuickDialSlotsResult(
    val meta: LookupMetaData = LookupMetaData(),
    val quickDialSlots: List<QuickDialSlot> = emptyList(),
)
