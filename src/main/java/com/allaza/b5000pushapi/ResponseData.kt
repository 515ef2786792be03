/*
 * Parsed reply: the method, a result code kept as a string, and the registration status.
 */
package com.allaza.b5000pushapi

data class ResponseData
(
    val method: Method,
    val code: String,
    val regstatus: RegisterStatus
)
