/*
 * Builds a V7ApiData.Contact by reflection: each non-null JSON member whose key equals a declared
 * field's snake_case name is deserialized with that field's type and written into it. Unknown keys
 * are skipped, and fields absent from the JSON keep the values set by the no-argument constructor.
 */
package com.allaza.agephonecrmapi.api.v7

import com.google.gson.FieldNamingPolicy
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Custom deserializer for the Contact class which iterates
 * over all fields and manually assigns the values from JSON.
 */
class ContactDeserializer : JsonDeserializer<V7ApiData.Contact> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): V7ApiData.Contact {
        val contact = V7ApiData.Contact::class.java.newInstance()
        val fieldsMappingKeyToField =
            V7ApiData.Contact::class.java.declaredFields.associateBy {
                // For example, a field named firstName becomes the key first_name.
                FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(it)
            }

        json.asJsonObject.entrySet().filterNot { it.value.isJsonNull }.forEach {
            fieldsMappingKeyToField[it.key]?.let { field ->
                field.isAccessible = true
                field.set(contact, context.deserialize(it.value, field.type))
            }
        }

        return contact
    }
}
