/*
 * Repeats the upstream status request one second after each response until a status other than
 * PROCEEDING arrives, and emits that status. A response without a status fails the stream, and
 * PushServerApiError.Timeout ends polling once ten seconds have passed.
 */
package com.allaza.b5000pushapi.internal

import android.os.SystemClock
import com.allaza.b5000pushapi.PushServerApiError
import com.allaza.b5000pushapi.RegisterStatus
import com.allaza.b5000pushapi.ResponseData
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import java.util.concurrent.TimeUnit

internal object GetRegisterStatusTransformer : SingleTransformer<ResponseData, RegisterStatus> {
    override fun apply(upstream: Single<ResponseData>): SingleSource<RegisterStatus> {
        return upstream
            .repeatWhen { flowable ->
                val startTime = SystemClock.elapsedRealtime()

                flowable
                    .flatMap {
                        // startTime is taken once per subscription, so the limit covers all polls
                        // together: a response arriving at 10.2 s gives Timeout instead of another
                        // request.
                        if (SystemClock.elapsedRealtime() - startTime < 10_000) {
                            Flowable.timer(1, TimeUnit.SECONDS)
                        } else {
                            Flowable.error(PushServerApiError.Timeout)
                        }
                    }
            }
            .map { it.regstatus ?: error("Unrecognized register status in server response") }
            .skipWhile { it == RegisterStatus.PROCEEDING }
            .firstOrError()
    }
}
