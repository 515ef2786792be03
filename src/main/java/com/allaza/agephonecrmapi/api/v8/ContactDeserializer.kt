/*
 * Rebuilds a Contact by reflection, copying each non-null JSON value into the Contact field whose
 * snake_case name matches the key.
 */
package com.allaza.agephonecrmapi.api.v8

import com.allaza.agephonecrmapi.Contact
import com.google.gson.FieldNamingPolicy
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class ContactDeserializer : JsonDeserializer<Contact> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Contact {
        // Fills the declared fields of Contact by their snake_case JSON names, skipping JSON nulls
        return Contact::class.java.newInstance().apply {
            // Only fields declared on Contact itself are mapped. A field named firstName, for
            // example, matches the key first_name, and keys with no matching field are ignored.
            Contact::class.java.declaredFields.associateBy { FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(it) }.let { fieldMap ->
                json.asJsonObject.entrySet().filter { !it.value.isJsonNull }.forEach { entry ->
                    fieldMap[entry.key]?.let { field ->
                        field.isAccessible = true
                        // Each value is decoded through the Gson context as the field's declared
                        // class.
                        field.set(this, context.deserialize(entry.value, field.type))
                    }
                }
            }
        }
    }
}
