/*
 * One overview row pairing a single character with its count.
 */
package com.allaza.agephonecrmapi

data class AddressBookOverviewEntry(
    val letter: Char,
    val count: Int
)
