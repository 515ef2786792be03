package com.allaza.agephonecrmapi

/**
 * Represents the data required to authenticate against the AgePhone CRM API backend.
 * @param tenantIdentifier The Tenant Identifier (AgePhone Tenant ID).
 * @param username The AgePhone CRM username.
 * @param password The AgePhone CRM password.
 */
data class Authentication(
    val tenantIdentifier: String = "",
    val username: String = "",
    val password: String = "",
) {
    /**
     * Will return true if the parameters can be considered valid for usable authentication.
     */
    val isValid: Boolean
        get() = (
            tenantIdentifier.isNotBlank()
            && username.isNotBlank()
            && password.isNotBlank()
            )

    /**
     * Overrides the data class default, which would include the password; here the password is
     * always printed as ***, while tenantIdentifier, username and the computed isValid are shown
     * as they are.
     */
    override fun toString(): String {
        return "Authentication(" +
                "tenantIdentifier = $tenantIdentifier, " +
                "username = $username, " +
                "password = ***, " +
                "isValid = $isValid" +
                ")"
    }
}
