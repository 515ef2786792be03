package com.allaza.agephonecrmapi

import java.util.Date

/**
 * Describes a blacklist data container.
 * @param revisionId the revision id of the blacklist.
 * @param defaultWarningMessage the default warning message for the blacklist.
 * @param updatedAt the date when the blacklist was last updated.
 */
data class BlacklistData(
    val revisionId: Int,
    val defaultWarningMessage: String,
    val updatedAt: Date,
)
