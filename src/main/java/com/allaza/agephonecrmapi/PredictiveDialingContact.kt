/*
 * Pairs a contact with its call-history count, which must always be supplied.
 */
package com.allaza.agephonecrmapi

data class PredictiveDialingContact(
    val callHistoryCount: Int,
    val contact: Contact = Contact(),
)
