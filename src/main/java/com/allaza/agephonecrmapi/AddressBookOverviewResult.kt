/*
 * Holds a list of overview rows that stays empty unless one is supplied.
 */
package com.allaza.agephonecrmapi

data class AddressBookOverviewResult(
    val overview: List<AddressBookOverviewEntry> = emptyList()
)
