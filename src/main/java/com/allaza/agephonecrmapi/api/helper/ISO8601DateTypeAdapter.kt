package com.allaza.agephonecrmapi.api.helper

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.bind.util.ISO8601Utils
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.text.ParseException
import java.text.ParsePosition
import java.util.Date

/**
 * This custom type adapter reads and writes Date objects as ISO8601 date
 * strings.
 */
class ISO8601DateTypeAdapter
    /**
     * Not accessible.
     */
    private constructor(): TypeAdapter<Date>() {
    /**
     * Reads a date (converts the JSON string value to a date).
     *
     * @param json JSON source
     * @return resulting Date
     */
    @Synchronized @Throws(IOException::class)
    override fun read(json: JsonReader): Date? {
        // A JSON null is consumed and mapped to a null Date instead of failing in nextString().
        if (json.peek() == JsonToken.NULL) {
            json.nextNull()
            return null
        }
        val dateString = json.nextString()
        return deserializeToDate(dateString)
    }

    /**
     * Actually performs the translation from JSON string to Date object.
     *
     * @param dateString JSON elements' content
     * @return Date object
     * @throws JsonSyntaxException if the JSON string cannot be translated
     */
    @Throws(JsonSyntaxException::class)
    private fun deserializeToDate(dateString: String): Date {
        try {
            // Parsing starts at index 0; malformed text raises ParseException.
            return ISO8601Utils.parse(dateString, ParsePosition(0))
        } catch (e: ParseException) {
            // Rethrown as JsonSyntaxException, the error Gson callers expect, with the raw text as
            // its message.
            throw JsonSyntaxException(dateString, e)
        }
    }

    /**
     * Writes a date (converts a Date object to a JSON string value).
     *
     * @param out JSON target
     * @param value Date object
     * @throws IOException if generation of the JSON string failed
     */
    @Synchronized @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Date?) {
        // No validation of the Date object happens currently

        // A missing Date object is written as JSON null
        if(value == null) {
            out.nullValue()
            return
        }

        // ISO8601Utils.format(Date) writes UTC with a trailing "Z" and no milliseconds, so
        // sub-second precision is lost on the way out.
        out.value(ISO8601Utils.format(value))
    }

    companion object {
        @JvmStatic
        val FACTORY: TypeAdapterFactory = object: TypeAdapterFactory {
            @Suppress("UNCHECKED_CAST")
            override fun <T> create(gson: Gson, typeToken: TypeToken<T>): TypeAdapter<T>? {
                // The raw type must equal Date exactly, so Date subclasses are not handled by this
                // factory.
                return if(typeToken.getRawType() == Date::class.java)
                    // The unchecked cast holds because T is Date whenever the check above passed.
                    ISO8601DateTypeAdapter() as TypeAdapter<T>
                else
                    null
            }
        }
    }
}
