/*
 * Pairs favorite contacts with offset-based paging metadata; every field defaults to empty.
 */
package com.allaza.agephonecrmapi

data class LookupFavoriteContactsResult(
    val meta: OffsetBasedLookupMetaData = OffsetBasedLookupMetaData(),
    val favoriteContacts: List<FavoriteContactData> = listOf()
)
