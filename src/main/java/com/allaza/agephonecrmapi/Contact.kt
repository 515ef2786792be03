/*
 * Holds one contact's names, phone numbers with favorite flags, picture sources, emails, group and
 * address as an immutable data class, so equality, copy and toString are derived from its fields.
 */
package com.allaza.agephonecrmapi

import java.util.Date

/**
 * Every parameter has a default, such as id -1 and updatedAt at the Unix epoch, so callers can
 * pass only the fields they have by name.
 */
data class Contact(
    val id: Int = -1,
    val firstName: String = "",
    val lastName: String = "",
    val phoneticFirstName: String = "",
    val phoneticLastName: String = "",
    val organization: String = "",

    val phone: String = "",
    val phoneIsFavorite: Boolean = false,
    val mobile: String = "",
    val mobileIsFavorite: Boolean = false,
    val extension: String = "",
    val extensionIsFavorite: Boolean = false,
    val fax: String = "",

    val picturePath: String = "",
    val gravatarPictureUrl: String = "",

    val access: String = "",
    val title: String = "",
    val department: String = "",
    val group: Group = Group(),
    val email: String = "",
    val altEmail: String = "",
    val address: Address = Address(),

    val updatedAt: Date = Date(0),
)
