/*
 * Postal address value in which every part defaults to an empty string.
 */
package com.allaza.agephonecrmapi

data class Address(
    val street1: String = "",
    val street2: String = "",
    val city: String = "",
    val state: String = "",
    val zipcode: String = "",
    val country: String = "",
)
