package com.allaza.agephonecrmapi

import java.util.Date

/**
 * An immutable type that represents results from the user's logout.
 */
data class LogoutResult(
    /**
     * The calendar date and time of the logout.
     */
    val loggedOutAt: Date
)
