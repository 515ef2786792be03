/*
 * Lets only responses whose code is the string "200" through as success; any other code becomes
 * PushServerApiError.ApiError carrying the response, and upstream errors are converted with
 * PushServerApiError.from before reaching the downstream observer.
 */
package com.allaza.b5000pushapi.internal

import com.allaza.b5000pushapi.PushServerApiError
import com.allaza.b5000pushapi.ResponseData
import io.reactivex.SingleObserver
import io.reactivex.SingleOperator
import io.reactivex.disposables.Disposable

internal object PushServerApiErrorMap : SingleOperator<ResponseData, ResponseData> {
    override fun apply(observer: SingleObserver<in ResponseData>): SingleObserver<in ResponseData> {
        return object : SingleObserver<ResponseData> {
            override fun onSuccess(response: ResponseData) {
                if (response.code == "200") {
                    observer.onSuccess(response)
                } else {
                    observer.onError(PushServerApiError.ApiError(response))
                }
            }

            override fun onError(e: Throwable) {
                observer.onError(PushServerApiError.from(e))
            }

            /**
             * Forwards the upstream Disposable unchanged, so disposing downstream cancels the
             * request.
             */
            override fun onSubscribe(d: Disposable) {
                observer.onSubscribe(d)
            }
        }
    }
}
