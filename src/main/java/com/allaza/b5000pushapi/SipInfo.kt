package com.allaza.b5000pushapi

/**
 * The user specific SIP accounting information.
 *
 * @property userId SIP user ID
 * @property password SIP password (unobfuscated).
 * @property number User telephone number (optional, defaults to the SIP user's ID)
 */
class SipInfo(
    val userId: String = "",
    val password: String = "",
    val number: String = userId
) {
    /**
     * Whitespace-only values count as missing; number is not checked.
     */
    fun isInvalid(): Boolean {
        return userId.isBlank() || password.isBlank()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SipInfo

        if (userId != other.userId) return false
        if (password != other.password) return false
        if (number != other.number) return false

        return true
    }

    /**
     * Uses the same three fields as equals, keeping hash and equality consistent.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + number.hashCode()
        return result
    }

    /**
     * The password is masked as *** when set and shown empty when blank, so logging this never
     * prints it.
     */
    override fun toString(): String
        = "SipInfo(userId='$userId', password='${if (password.isBlank()) "" else "***"}', number='$number')"
}
