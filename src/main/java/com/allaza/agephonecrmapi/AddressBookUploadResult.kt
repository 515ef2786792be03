package com.allaza.agephonecrmapi

/**
 * Wraps a result from an address book contact upload.
 * @param createdContacts List of contact names that were successfully imported into the address book.
 * @param failedContacts List of contacts that failed to import, and their errors reported by the AgePhone CRM API.
 */
data class AddressBookUploadResult(
    val createdContacts: List<String> = listOf(),
    val failedContacts: List<AddressBookUploadFailedContact> = listOf()
)
