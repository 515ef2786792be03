/*
 * Pairs one page of groups with its page-number paging metadata.
 */
package com.allaza.agephonecrmapi

data class LookupGroupsResult (
    val meta: LookupMetaData = LookupMetaData(),
    val groups: List<Group> = listOf(),
)
