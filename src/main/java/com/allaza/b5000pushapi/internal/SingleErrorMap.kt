/*
 * Passes RegisterStatus values through unchanged and replaces each upstream error with the result
 * of mapper; the subscription is forwarded as is, so disposal still reaches upstream.
 */
package com.allaza.b5000pushapi.internal

import com.allaza.b5000pushapi.RegisterStatus
import io.reactivex.SingleObserver
import io.reactivex.SingleOperator
import io.reactivex.disposables.Disposable

internal class SingleErrorMap(val mapper: (Throwable) -> Throwable) : SingleOperator<RegisterStatus, RegisterStatus> {
    override fun apply(observer: SingleObserver<in RegisterStatus>): SingleObserver<in RegisterStatus> {
        return object : SingleObserver<RegisterStatus> {
            override fun onSuccess(status: RegisterStatus) {
                observer.onSuccess(status)
            }

            override fun onError(e: Throwable) {
                // An exception thrown by mapper is not caught here.
                observer.onError(mapper(e))
            }

            override fun onSubscribe(d: Disposable) {
                observer.onSubscribe(d)
            }
        }
    }
}
