package com.allaza.agephonecrmapi

/**
 * Describes a single blacklist entry.
 * @param phoneNumber The phone number for this blacklist entry.
 * @param severityType The blacklist severity type.
 * @param warningMessage Custom warning message, can be null - use the defaultWarningMessage from
 *                       [BlacklistData] then.
 */
data class BlacklistEntry(
    val phoneNumber: String,
    val severityType: String,
    val warningMessage: String?,
)
