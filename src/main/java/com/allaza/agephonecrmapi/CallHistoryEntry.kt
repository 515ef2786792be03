/*
 * Holds one call history record as an immutable data class, so equality, copy and toString follow
 * from its fields.
 */
package com.allaza.agephonecrmapi

import java.util.Date

/**
 * Every property has a default, so an entry can be built from named arguments alone; finishedAt is
 * the only nullable property.
 */
data class CallHistoryEntry(
    val id: Int = -1,
    val sipCallId: String = "",
    val callType: CallType = CallType.UNKNOWN,
    val direction: Direction = Direction.UNKNOWN,
    val startedAt: Date = Date(0),
    val finishedAt: Date? = null,
    val didConnect: Boolean = false,
    val remoteHistoryScreenInfo: String = "",
    val numberToDialFromHistory: String = "",
    val locationLatitude: Float = 0f,
    val locationLongitude: Float = 0f,
    val associatedContacts: List<Contact> = listOf<Contact>(),
    val associatedContactIds: List<Int> = listOf<Int>(),
    val userComment: String = "",
    val customData: String = "",
    val updatedAt: Date = Date(0)
)
