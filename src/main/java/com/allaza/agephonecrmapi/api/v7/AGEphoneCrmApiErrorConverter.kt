package com.allaza.agephonecrmapi.api.v7

import com.allaza.agephonecrmapi.AGEphoneCrmApiError
import retrofit2.HttpException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Converts raised errors (i.e. Java exceptions) into the corresponding
 * public error type which is not exposed to be implemented by clients
 * but only intended for being read.
 */
internal object AGEphoneCrmApiErrorConverter {
    /**
     * Converts a raised error to its public description.
     *
     * @return matching AGEphoneCrmApiError
     */
    internal fun from(t: Throwable): AGEphoneCrmApiError {
        // An error that is already converted passes through unchanged, so converting twice gives
        // the same result.
        return when(t) {
            is AGEphoneCrmApiError -> t // Return the error passed if it is already our type
            is SocketTimeoutException -> AGEphoneCrmApiError.Timeout
            is UnknownHostException, is SocketException -> AGEphoneCrmApiError.Connection
            is HttpException -> this.from(t)
            else -> AGEphoneCrmApiError.Unknown(t)
        }
    }

    /**
     * Checks the possible client/server errors for classification of the
     * HTTP status codes. These status codes then get properly translated
     * to AGEphoneCrmApiError instances.
     *
     * @return matching AGEphoneCrmApiError
     */
    private fun from(t: HttpException): AGEphoneCrmApiError {
        // 4xx and 5xx codes with no dedicated case keep their number in ClientError or
        // ServerError; codes outside 400..599 become Unknown.
        when(t.code()) {
            in 400..499 -> {

                when(t.code()) {
                    400 -> return AGEphoneCrmApiError.BadRequest
                    401 -> return AGEphoneCrmApiError.Unauthorized
                    403 -> return AGEphoneCrmApiError.Forbidden
                    404 -> return AGEphoneCrmApiError.NotFound
                    409 -> return AGEphoneCrmApiError.Conflict
                    else -> return AGEphoneCrmApiError.ClientError(t.code())
                }
            }

            in 500..599 -> {
                when(t.code()) {
                    503 -> return AGEphoneCrmApiError.ServiceUnavailable
                    else -> return AGEphoneCrmApiError.ServerError(t.code())
                }
            }

            else -> return AGEphoneCrmApiError.Unknown(t)
        }
    }
}
