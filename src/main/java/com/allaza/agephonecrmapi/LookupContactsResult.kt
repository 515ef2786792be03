/*
 * Pairs one page of contacts with its page-number paging metadata.
 */
package com.allaza.agephonecrmapi

data class LookupContactsResult(
    val meta: LookupMetaData = LookupMetaData(),
    val contacts: List<Contact> = listOf()
)
