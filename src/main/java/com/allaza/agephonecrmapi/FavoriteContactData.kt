package com.allaza.agephonecrmapi

/**
 * An immutable type that represents information about a favorite contact number.
 */
data class FavoriteContactData(
    /**
     * The favorite contact number.
     */
    val phoneNumber: String,

    /**
     * The favorite contact type.
     */
    val phoneNumberType: PhoneNumberType,

    /**
     * The favorite contact associated with the number.
     */
    val contact: Contact = Contact()
)
