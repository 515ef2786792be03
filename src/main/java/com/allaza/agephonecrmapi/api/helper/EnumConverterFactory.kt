/*
 * Lets Retrofit turn enum query and path arguments into strings, using each constant's Gson
 * SerializedName value, or toString() when the constant has none; returning null for other types
 * lets Retrofit try its other converter factories.
 */
package com.allaza.agephonecrmapi.api.helper

import com.google.gson.annotations.SerializedName
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Helper which translates enums to the proper string value defined with the
 * v7 API.
 */
internal class EnumConverterFactory : Converter.Factory() {
    override fun stringConverter(type: Type, annotations: Array<out Annotation>,
                                 retrofit: Retrofit): Converter<*, String>? {
        if(type is Class<*> && type.isEnum) {
            return Converter<Enum<*>, String> { value ->
                val field = value.javaClass.getField(value.name)
                // Enum constants are static fields named after the constant, so
                // getField(value.name) reaches the field that carries the SerializedName
                // annotation.
                val annotation = field.getAnnotation(SerializedName::class.java)
                val name = if (annotation != null) annotation.value else value.toString()
                name
            }
        }
        return null
    }
}
