package com.allaza.agephonecrmapi

/**
 * Contains the contact parsed that failed to import and their reported errors.
 */
data class AddressBookUploadFailedContact(
    val errors: List<AGEphoneCrmApiError.BadRequestErrorDetail>,
    val params: Map<String, String>,
)
