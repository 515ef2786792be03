package com.allaza.agephonecrmapi

/**
 * Null for contentSourceTag or append is kept distinct from false.
 */
data class AddressBook(
    val contacts: List<ContactFormData> = emptyList(),

    val contentSourceTag: String? = null,

    /**
     * Add data to an existing address book entry.
     */
    val append: Boolean? = null
)
