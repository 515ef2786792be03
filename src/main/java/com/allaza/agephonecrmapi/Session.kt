/*
 * Default session holds a blank token with expiry at the Unix epoch.
 */
package com.allaza.agephonecrmapi

import java.util.Date

data class Session(
    val accessToken: String = "",
    val expiresAt: Date = Date(0),
) {
    /**
     * Ignores expiresAt; true whenever the token has a non-whitespace character.
     */
    val isAvailable: Boolean
        get() = accessToken.isNotBlank()
}
