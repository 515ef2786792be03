/*
 * Query-string and list-index helpers for settings URIs.
 */
package com.allaza.AGEphone.SettingsUri

const val SETUP_FROM_URI_ACTIVITY_ALIAS = ".SetupFromUri"

/**
 * Example: "a=1&b&c=x=y" gives a="1", b="", c="x=y"; a repeated key keeps its last value.
 */
fun String.toQueryMap(): Map<String, String> {
    return this
        .split('&')
        .map { it.split('=', limit = 2) }
        .associate { it[0] to (it.getOrNull(1) ?: "") }
}

fun List<String>.getOrEmpty(index: Int) = getOrNull(index) ?: ""
