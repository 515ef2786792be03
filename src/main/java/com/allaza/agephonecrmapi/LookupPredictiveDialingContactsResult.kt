/*
 * Pairs predicted dialing contacts with offset-based paging metadata; every field defaults to
 * empty.
 */
package com.allaza.agephonecrmapi

data class LookupPredictiveDialingContactsResult (
    val meta: OffsetBasedLookupMetaData = OffsetBasedLookupMetaData(),
    val predictedContacts: List<PredictiveDialingContact> = listOf(),
)
