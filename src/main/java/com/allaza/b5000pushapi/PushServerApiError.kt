package com.allaza.b5000pushapi

import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * Why a call to a push server failed.
 */
sealed class PushServerApiError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /** The server did not answer in time, or the registration status did not settle in time. */
    object Timeout : PushServerApiError("Push server timeout")

    /** The server could not be reached. */
    object Connection : PushServerApiError("Push server not reachable")

    class HttpError(val code: Int, message: String) : PushServerApiError("HTTP $code $message")

    class InvalidSipInfo(val sipInfo: SipInfo) : PushServerApiError("Invalid SIP info $sipInfo")

    class IllegalConfiguration(val config: PushServerApi.Configuration) :
        PushServerApiError("Illegal configuration (${config.apiUrl})")

    /** The server answered with a code other than "200". */
    class ApiError(val response: ResponseData) : PushServerApiError("Push server error $response")

    class Unknown(cause: Throwable) : PushServerApiError("Push server call failed: $cause", cause)

    companion object {
        @JvmStatic
        fun from(error: Throwable): PushServerApiError = when (error) {
            is PushServerApiError -> error
            is SocketTimeoutException -> Timeout
            is HttpException -> HttpError(error.code(), error.message())
            is IOException -> Connection
            else -> Unknown(error)
        }
    }
}
