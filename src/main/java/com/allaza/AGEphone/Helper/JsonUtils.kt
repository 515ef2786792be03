/*
 * Parses a JSON object string into a string-to-string map with Gson, returning an empty map for
 * null, empty or malformed input.
 */
@file:JvmName("JsonUtils")

package com.allaza.AGEphone.Helper

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * Converts a json string into a [Map].
 */
fun String?.jsonToMap(): Map<String, String> {
    return try {
        // The anonymous TypeToken subclass keeps the generic map type at runtime for Gson.
        val token = object : TypeToken<Map<String, String>>() {}
        Gson().fromJson(this ?: "", token.type) ?: mapOf()
    } catch (ex: JsonSyntaxException) {
        mapOf()
    }
}
