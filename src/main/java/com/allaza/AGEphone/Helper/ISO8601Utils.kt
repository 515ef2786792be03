package com.allaza.AGEphone.Helper

import java.text.ParsePosition
import java.util.Date

object ISO8601Utils {

    @JvmStatic
    fun stringToDate(dateString: String): Date {
        // Parses from index 0; Gson's parser throws ParseException on malformed input.
        return com.google.gson.internal.bind.util.ISO8601Utils.parse(dateString, ParsePosition(0))
    }

    fun dateToString(date: Date): String {
        return date.toISO8601()
    }
}

/**
 * UTC with a trailing "Z" (Gson's format), which ISO8601Utils.stringToDate reads back.
 */
fun Date.toISO8601(): String = com.google.gson.internal.bind.util.ISO8601Utils.format(this)
