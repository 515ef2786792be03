/*
 * Wraps a list of contacts that defaults to empty when none is given.
 */
package com.allaza.agephonecrmapi

data class AddressBookLetterResult(
    val contacts: List<Contact> = emptyList()
)
