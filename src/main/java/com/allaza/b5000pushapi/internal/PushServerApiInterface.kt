package com.allaza.b5000pushapi.internal

import com.allaza.b5000pushapi.RequestData
import com.allaza.b5000pushapi.ResponseData
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Interface to the B5000 push server API.
 *
 * The API is an HTTP based server.
 *
 * This is internal implementation detail and not meant to be used outside of the library.
 */
internal interface PushServerApiInterface {
    /**
     * Register with the push server
     */
    @POST
    fun register(@Url url: String, @Body requestData: RequestData.Register): Single<ResponseData>

    /**
     * Unregister from the push server
     */
    @POST
    fun unregister(@Url url: String, @Body requestData: RequestData.Unregister): Single<ResponseData>

    /**
     * Poll the registration status with the push server
     */
    @POST
    fun getRegisterStatus(@Url url: String, @Body requestData: RequestData.GetRegisterStatus): Single<ResponseData>
}
