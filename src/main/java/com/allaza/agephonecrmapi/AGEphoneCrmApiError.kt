/*
 * Maps low-level failures from sockets, DNS and Retrofit HTTP calls onto one closed hierarchy of
 * API error types. The public `from` passes existing API errors through, turns socket timeouts
 * into Timeout and host or socket failures into Connection, sends HTTP exceptions to a private
 * overload keyed on status code, and wraps anything else in Unknown. A 400 response has its error
 * body parsed as JSON into BadRequestErrorBody, giving ValidationClientError when parsing yields
 * data. Well-known codes map to singleton objects, and other 4xx and 5xx codes map to generic
 * instances that carry the code.
 */
package com.allaza.agephonecrmapi

import com.google.gson.Gson
import java.io.Serializable
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import timber.log.Timber

sealed class AGEphoneCrmApiError private constructor(override val message: String) : Exception(message) {

    sealed class HttpError(
        val code: Int,
        message: String
    ) : AGEphoneCrmApiError(message)

    object NotInitialized : AGEphoneCrmApiError("Not Initialized")

    open class ClientError(
        code: Int,
        message: String = "Client Error(code = $code)"
    ) : HttpError(code, message)

    open class ServerError(
        code: Int,
        message: String = "Server Error(code = $code)"
    ) : HttpError(code, message)

    object Connection : AGEphoneCrmApiError("Connection Error")

    object BadRequest : ClientError(400, "Bad Request")

    object Unauthorized : ClientError(401, "Unauthorized")

    object Forbidden : ClientError(403, "Forbidden")

    object NotFound : ClientError(404, "Not Found")

    object Conflict : ClientError(409, "Conflict")

    object ServiceUnavailable : ServerError(503, "Service Unavailable")

    object Timeout : AGEphoneCrmApiError("Timeout Error")

    object InvalidAuthentication : AGEphoneCrmApiError("Invalid Authentication")

    class Unknown(
        override val cause: Throwable,
        message: String = "Unknown Error"
    ) : AGEphoneCrmApiError(message)

    class ValidationClientError(
        val errorData: BadRequestErrorBody
    ) : ClientError(400, "Validation error")

    companion object {

        /**
         * Errors that are already mapped come back unchanged, so mapping the same failure twice
         * gives the same result.
         */
        @JvmStatic
        fun from(t: Throwable): AGEphoneCrmApiError =
            when (t) {
                is AGEphoneCrmApiError -> t
                is SocketTimeoutException -> Timeout
                is UnknownHostException -> Connection
                is SocketException -> Connection
                is HttpException -> from(t)
                else -> Unknown(t)
            }

        @JvmStatic
        private fun from(e: HttpException): AGEphoneCrmApiError =
            when (e.code()) {
                400 -> {
                    try {
                        val gson = Gson()
                        val errorData =
                            gson.fromJson(
                                e.response()?.errorBody()?.charStream(),
                                BadRequestErrorBody::class.java
                            )

                        // When Gson returns null for the body, the result falls back to plain
                        // BadRequest; a parse exception reaches the catch and also yields
                        // BadRequest.
                        errorData?.let { ValidationClientError(errorData) } ?: BadRequest
                    } catch (e: Exception) {
                        Timber.w("Could not read detailed error data from bad request result")
                        BadRequest
                    }

                }
                // The exact codes are checked before the ranges, so they take precedence. For
                // example, 429 falls through to ClientError(429) with the message "Client
                // Error(code = 429)", and 302 becomes Unknown.
                401 -> Unauthorized
                403 -> Forbidden
                404 -> NotFound
                409 -> Conflict
                503 -> ServiceUnavailable
                in 400..499 -> ClientError(e.code())
                in 500..599 -> ServerError(e.code())
                else -> Unknown(e)
            }
    }

    data class BadRequestErrorDetail(
        val field: String,
        val description: String
    ) : Serializable

    /**
     * Target shape for a parsed 400 body: one detail per rejected field plus string parameters.
     */
    data class BadRequestErrorBody(
        val errors: List<BadRequestErrorDetail>,
        val params: Map<String, String>
    ) : Serializable
}
