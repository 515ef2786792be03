/*
 * Classifies a phone number as one of four kinds, including extension and fax.
 */
package com.allaza.agephonecrmapi

enum class PhoneNumberType {
    PHONE,
    MOBILE,
    EXTENSION,
    FAX,
}
