/*
 * Keeps this device registered with the B5000 push servers listed in the current profile, and
 * unregisters it from servers that were saved as registered but are no longer listed. A pre-start
 * hook runs before each SIP manager restart. If B5000 is not the current push type, the hook
 * cleans up old registrations. Otherwise it forces one-shot SIP registration and either accepts a
 * push-call restart as proof that push works or runs the register chain. That chain unregisters
 * stale servers, ensures a device token, then registers with every profile server until one
 * succeeds, all on one background thread, and the outcome becomes pushStatus. Every registered
 * server is saved through RegistrationData so later runs can work out what to unregister, and
 * losing all networks sets the status to OFF.
 */
package com.allaza.AGEphone.Push.B5000

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.allaza.AGEphone.Activity.SipStatus.SipTypes
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.DeviceID
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Push.GooglePushUtils
import com.allaza.AGEphone.Push.PushRegistrar
import com.allaza.AGEphone.Push.PushStatus
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Service.SipManagerRestartCommand
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.allaza.agephonelibrary.network.ConnectivityMonitor
import com.allaza.b5000pushapi.PKCS12
import com.allaza.b5000pushapi.PushServerApi
import com.allaza.b5000pushapi.PushServerApiError
import com.allaza.b5000pushapi.SipInfo
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Push registrar for PushType.Builtin.B5000; registration is started by the pre-start command and
 * by triggerRegister, not by settings or intent triggers.
 */
class B5000PushRegistrarExperimental : PushRegistrar(PushType.Builtin.B5000) {
    companion object {
        private const val LOG_TAG = "B5000PushRegistrarExperimental"
    }

    /**
     * No settings paths are declared as triggers, and onChangedTriggerSettings is empty, so a
     * settings change does not cause registration here.
     */
    override val registerTriggerGlobalSettingsPaths: List<IndexedPath> = listOf()
    override val registerTriggerProfileSettingsPaths: List<IndexedPath> = listOf()

    /**
     * No trigger intent is declared, and onReceivedTriggerIntent is empty to match.
     */
    override val registerTriggerIntentFilter: IntentFilter? = null

    /**
     * Added in initialize and removed in dispose; only the restart reason is used, and how the
     * Single terminates tells the restart whether push is usable.
     */
    private val preStartCommand =
        SipManagerRestartCommand.PreStartCommand { reason, _ ->
            Single.create<SipManagerRestartCommand.PreStartCommand.Result> { emitter ->
                if (PushType.readCurrent().id != PushType.Builtin.B5000.id) {
                    // Another push type is active, so any leftover B5000 registrations are removed
                    // in the background and an empty Result lets the start go on without
                    // overrides.
                    unregisterIfNeeded()
                    emitter.onSuccess(SipManagerRestartCommand.PreStartCommand.Result())
                    return@create
                }

                // With B5000 active, the account register type is always overridden to ONE_SHOT,
                // whichever branch emits the result.
                val result = SipManagerRestartCommand.PreStartCommand.Result()
                result.profileSettingOverrides[SettingPaths.ProfileSettingPath.ACCOUNT_REGISTER_TYPE] =
                    SipTypes.RegisterType.ONE_SHOT.name

                // A restart caused by a push call notification shows that pushes are arriving, so
                // the status is set to ON and the network round trip is skipped.
                if (reason == SipManagerRestartCommandQueue.RestartReason.ON_PUSH_CALL_NOTIFICATION) {
                    pushStatus = PushStatus.ON
                    emitter.onSuccess(result)
                } else {
                    // Otherwise the Single waits for the full register chain; OFF and UNKNOWN both
                    // fail it, so only ON lets the start succeed.
                    registerAndUpdatePushStatus { pushStatus ->
                        if (pushStatus == PushStatus.ON) {
                            emitter.onSuccess(result)
                        } else {
                            emitter.onError(Exception("register failed"))
                        }
                    }
                }
            }
        }

    /**
     * Created lazily on first use; register and unregisterIfNeeded both subscribe on this one
     * thread, so their runs never overlap with each other.
     */
    private val singleThreadScheduler: Scheduler by lazy {
        Schedulers.from(Executors.newSingleThreadExecutor())
    }

    /**
     * Retries the whole upstream at most once. The first PushServerApiError.Connection emits a
     * 3-second timer, which resubscribes. A second Connection error, or any other error, is passed
     * on. Example: Connection then Timeout ends with Timeout.
     */
    private val retryForConnectionError: CompletableTransformer =
        CompletableTransformer { completable ->
            completable.retryWhen { error ->
                var alreadyRetry = false
                error.flatMap { e ->
                    if (e is PushServerApiError.Connection && !alreadyRetry) {
                        ManagedLog.wTagged(
                            LOG_TAG,
                            "PUSH_NOTIFICATION",
                            "retry after 3 seconds for connection error"
                        )

                        alreadyRetry = true
                        // retry after 3 seconds
                        Flowable.timer(
                            3,
                            TimeUnit.SECONDS,
                            Schedulers.trampoline()
                        )  // trampoline: execute on same thread
                    } else {
                        Flowable.error(e)
                    }
                }
            }
        }

    /**
     * An empty list means every network is gone, so push is assumed to be broken; getting a
     * network back does not change the status here.
     */
    private val connectivityMonitorCallback = ConnectivityMonitor.Callback {
        if (it.isEmpty()) {
            // 全部のネットワークを失ったので、プッシュが機能しなくなったと想定
            ManagedLog.d(LOG_TAG, "onConnectivityChanged() lost network")
            pushStatus = PushStatus.OFF
        }
    }

    /**
     * Fetched from ApplicationBase on every access instead of being cached.
     */
    private val settingsAccessor: SettingsAccessor
        get() = ApplicationBase.getSettingsAccessor()

    /**
     * Reloaded from settings on every read, so a read after saveRegisteredData sees the saved set;
     * each save below rereads it before writing.
     */
    private val registeredData: Set<RegistrationData.Registered>
        get() = RegistrationData.loadAvailableRegisteredData(settingsAccessor)

    override fun initialize() {
        super.initialize()
        // Hooked in after base initialization; dispose removes it before super.dispose, the
        // reverse order.
        SipManagerRestartCommand.addPreStartCommand(preStartCommand)
    }

    override fun dispose() {
        SipManagerRestartCommand.removePreStartCommand(preStartCommand)
        super.dispose()
    }

    override fun startActiveUsage(isInitializing: Boolean) {
        super.startActiveUsage(isInitializing)
        // Connectivity is watched only during active usage; stopActiveUsage stops it before the
        // base teardown.
        ConnectivityMonitor.start(ApplicationBase.getContext(), connectivityMonitorCallback)
    }

    override fun stopActiveUsage(isDisposing: Boolean) {
        ConnectivityMonitor.stop(ApplicationBase.getContext(), connectivityMonitorCallback)
        super.stopActiveUsage(isDisposing)
    }

    override fun onChangedTriggerSettings() {

    }

    override fun onReceivedTriggerIntent(context: Context, intent: Intent) {

    }

    override fun triggerRegister() {
        // External trigger: runs the full chain and updates pushStatus with no completion
        // callback.
        registerAndUpdatePushStatus()
    }

    /**
     * Sets PENDING when the chain is subscribed, then stores the final status and passes it on.
     * The callback parameter shadows the property, hence this.pushStatus.
     */
    private fun registerAndUpdatePushStatus(onFinished: (PushStatus) -> Unit = {}) {
        ManagedLog.dTagged(
            LOG_TAG,
            "PUSH_NOTIFICATION",
            "registerAndUpdatePushStatus()"
        )

        register(
            onStarted = {
                ManagedLog.dTagged(
                    LOG_TAG,
                    "PUSH_NOTIFICATION",
                    "registerAndUpdatePushStatus() register onStarted"
                )

                pushStatus = PushStatus.PENDING
            },
            onFinished = { pushStatus ->
                ManagedLog.dTagged(
                    LOG_TAG,
                    "PUSH_NOTIFICATION",
                    "registerAndUpdatePushStatus() register onFinished(pushStatus = $pushStatus)"
                )

                this.pushStatus = pushStatus
                onFinished(pushStatus)
            }
        )
    }

    /**
     * Builds one server's client configuration. verifyCertificate is inverted into
     * disableCertificateVerification, and the P12 data and password are used only when
     * useClientCertificate is set; otherwise no client certificate is sent.
     */
    private fun configurationFor(registrationData: RegistrationData): PushServerApi.Configuration {
        return PushServerApi.Configuration(
            apiUrl = registrationData.endpoint,
            appId = registrationData.appId,
            encryptionInfo = PushServerApi.EncryptionInfo(
                registrationData.encryptionKey,
                registrationData.encryptionIv
            ),
            disableCertificateVerification = !registrationData.verifyCertificate,
            clientCertificateP12 = if (registrationData.useClientCertificate) {
                PKCS12(
                    registrationData.clientCertificateP12Data,
                    registrationData.clientCertificateP12Password
                )
            } else {
                null
            }
        )
    }

    /**
     * Order matters: stale servers are unregistered first, then a device token is ensured, then
     * registration runs. The retry wraps the whole chain, so a retry repeats all three steps. It
     * returns at once, and the result arrives on the single-thread scheduler.
     */
    private fun register(onStarted: () -> Unit, onFinished: (PushStatus) -> Unit) {
        ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "register()")

        unregisterFromPushProviderIfNeeded()
            .andThen(
                updateDeviceTokenIfNeeded()
            )
            .andThen(
                registerToPushProvider()
            )
            .compose(retryForConnectionError)
            .doOnSubscribe { onStarted() }
            .subscribeOn(singleThreadScheduler)
            .subscribe({
                ManagedLog.vTagged(LOG_TAG, "PUSH_NOTIFICATION", "register() successful")
                onFinished(PushStatus.ON)
            }, { e ->
                ManagedLog.wTagged(
                    LOG_TAG,
                    "PUSH_NOTIFICATION",
                    "register() failed (${e.message})"
                )

                // Timeout and HTTP errors give UNKNOWN. Any other failure gives OFF, including a
                // Connection error that survived the retry, missing Play Services, a failed token
                // registration or an illegal configuration. Unregister errors never reach here
                // because onErrorComplete swallows them.
                when (e) {
                    is PushServerApiError.Timeout,
                    is PushServerApiError.HttpError -> onFinished(PushStatus.UNKNOWN)
                    else -> onFinished(PushStatus.OFF)
                }
            })
    }

    /**
     * Fire and forget: any error is dropped and nobody is told the outcome.
     */
    private fun unregisterIfNeeded() {
        ManagedLog.dTagged(
            LOG_TAG,
            "PUSH_NOTIFICATION",
            "unregisterIfNeeded()"
        )

        unregisterFromPushProviderIfNeeded()
            .onErrorComplete()
            .subscribeOn(singleThreadScheduler)
            .subscribe()
    }

    /**
     * Reuses a saved non-blank token. Otherwise it needs Play Services, registers the device, and
     * saves the new token only if it is not blank; each failure errors the chain.
     */
    private fun updateDeviceTokenIfNeeded(): Completable {
        return Completable.create { emitter ->
            val deviceToken = GooglePushUtils.loadRegistrationId(settingsAccessor)
            if (deviceToken.isNotBlank()) {
                ManagedLog.dTagged(
                    LOG_TAG,
                    "PUSH_NOTIFICATION",
                    "updateDeviceTokenIfNeeded() Already saved device token(%s)",
                    deviceToken
                )
                emitter.onComplete()
            } else {
                if (!GooglePushUtils.checkPlayServices()) {
                    emitter.onError(Exception("Play Services is not available"))
                    return@create
                }

                val registeredDeviceToken = GooglePushUtils.registerDevice()
                if (registeredDeviceToken.isBlank()) {
                    emitter.onError(Exception("Failed to register"))
                    return@create
                }

                GooglePushUtils.saveRegistrationId(settingsAccessor, registeredDeviceToken)
                emitter.onComplete()
            }
        }
    }

    /**
     * Completes on the first Single that succeeds; the others are not cancelled and keep running.
     * It errors only when every source fails: with several failures, mergeDelayError delivers a
     * CompositeException whose first cause is reported and the rest are logged. Example: servers
     * A, B and C, where A fails and B succeeds, completes at B.
     */
    private fun <T> successAny(singleIterable: Iterable<Single<T>>): Completable {
        // Singleの中で最初に正常終了するものが来た時点でそれを返す
        // そうでないものの失敗は無視

        return Completable.create { subscriber ->
            Single.mergeDelayError(singleIterable)
                .subscribe({
                    // 正常終了したのでこれを返す
                    ManagedLog.dTagged(
                        LOG_TAG,
                        "PUSH_NOTIFICATION",
                        "successAny() successful ($it)"
                    )
                    // After the first success or disposal the emitter is disposed, so later
                    // successes and a late error do nothing here.
                    if (subscriber.isDisposed.not()) {
                        subscriber.onComplete()
                    }
                }, { e ->
                    // 全てが異常終了しやっぱ全体も失敗だったってことなのでそれを返す
                    if (e is CompositeException) {
                        if (subscriber.isDisposed.not()) {
                            subscriber.onError(e.exceptions.first())
                            e.exceptions.drop(1).forEach {
                                ManagedLog.wTagged(
                                    LOG_TAG,
                                    "PUSH_NOTIFICATION",
                                    "successAny() ignore error ($it)"
                                )
                            }
                        } else {
                            e.exceptions.forEach {
                                ManagedLog.wTagged(
                                    LOG_TAG,
                                    "PUSH_NOTIFICATION",
                                    "successAny() ignore error ($it)"
                                )
                            }
                        }
                    } else {
                        if (subscriber.isDisposed.not()) {
                            subscriber.onError(e)
                        } else {
                            ManagedLog.wTagged(
                                LOG_TAG,
                                "PUSH_NOTIFICATION",
                                "successAny() ignore error ($e)"
                            )
                        }
                    }
                })
        }
    }

    private fun registerToPushProvider(): Completable {
        return Completable.create { emitter ->
            ManagedLog.dTagged(
                LOG_TAG,
                "PUSH_NOTIFICATION",
                "registerToPushProvider()"
            )

            // Every server in the current profile is tried in parallel, each on its own new
            // thread, and mapped to a Single so successAny can merge them.
            val registrationData =
                RegistrationData.loadFromCurrentProfile(settingsAccessor)
            // blockingGet holds the single-thread scheduler until successAny ends, so no other
            // register or unregister run starts meanwhile; it returns null on completion or the
            // Throwable.
            val rxErr = successAny(
                registrationData.map { data ->
                    registerToPushProviderFor(data)
                        .andThen(Single.just(data))
                        .subscribeOn(Schedulers.newThread())
                }
            ).blockingGet()

            if (rxErr == null) {
                emitter.onComplete()
            } else {
                emitter.onError(rxErr)
            }
        }
    }

    private fun registerToPushProviderFor(registrationData: RegistrationData): Completable {
        // Used for both register and unregister, so the same device identity is sent to every
        // server.
        val deviceId = DeviceID.getOrGenerateDeviceId()

        ManagedLog.vTagged(
            LOG_TAG,
            "PUSH_NOTIFICATION",
            "registerToPushProviderFor() registrationData = $registrationData, deviceId = $deviceId"
        )

        val client = PushServerApi.getClient(configurationFor(registrationData))

        return when (client) {
            is PushServerApi.IllegalConfiguration -> {
                ManagedLog.wTagged(
                    LOG_TAG,
                    "PUSH_NOTIFICATION",
                    "registerToPushProvider() Skipping register because of illegal configuration"
                )

                // A bad configuration fails this server without any network call; successAny still
                // lets other servers succeed.
                Completable.error(client.error)
            }

            else -> {
                // The network call uses the profile's device token, the device id, the domain and
                // the SIP credentials.
                client.register(
                    registrationData.deviceToken,
                    deviceId,
                    registrationData.domain,
                    SipInfo(
                        userId = registrationData.userId,
                        password = registrationData.password
                    )
                )
                    .doOnSubscribe {
                        ManagedLog.dTagged(
                            LOG_TAG,
                            "PUSH_NOTIFICATION",
                            "registerToPushProviderFor() registering..."
                        )
                    }
                    .doOnError {
                        ManagedLog.wTagged(
                            LOG_TAG,
                            "PUSH_NOTIFICATION",
                            "registerToPushProviderFor() register failed: $it"
                        )
                    }
                    .doOnComplete {
                        ManagedLog.dTagged(
                            LOG_TAG,
                            "PUSH_NOTIFICATION",
                            "registerToPushProviderFor() register successful"
                        )
                    }
                    .andThen(CompletableSource {
                        // 登録済みとして保存しておく
                        RegistrationData.saveRegisteredData(
                            settingsAccessor,
                            registeredData.filterNot { data ->
                                data.registrationData == registrationData
                            }.toSet().plus(registrationData.registered())
                        )

                        it.onComplete()
                    })
            }
        }
    }

    /**
     * defer loads the data at subscription time, so a retry sees what was saved since. Example:
     * saved {A, B}, profile {B, C} gives only A.
     */
    private fun loadDataForUnregister(): Observable<RegistrationData.Registered> {
        return Observable.defer {
            val currentProfilePushServers =
                RegistrationData.loadFromCurrentProfile(settingsAccessor)

            // 登録済み の中の 現在のプロファイルに含まれないもの は 登録解除 対象とする
            Observable.fromIterable(registeredData.filterNot { registered ->
                currentProfilePushServers.contains(registered.registrationData)
            })
        }
    }

    /**
     * Unregisters each stale entry. Success removes it from the saved set; failure keeps it with
     * an unregister-failed flag so a later run tries again.
     */
    private fun unregisterFromPushProviderIfNeeded(): Completable {
        return loadDataForUnregister().flatMapCompletable { dataForUnregister ->
            val registrationData = dataForUnregister.registrationData
            val client = PushServerApi.getClient(configurationFor(registrationData))

            client
                .unregister(
                    registrationData.deviceToken,
                    DeviceID.getOrGenerateDeviceId(),
                    registrationData.domain,
                    SipInfo(
                        userId = registrationData.userId,
                        password = registrationData.password
                    )
                )
                .doOnSubscribe {
                    ManagedLog.dTagged(
                        LOG_TAG,
                        "PUSH_NOTIFICATION",
                        "unregisterFromPushProviderIfNeeded() unregister for ${registrationData.userId}"
                    )
                }
                .doOnError { e ->
                    ManagedLog.wTagged(
                        LOG_TAG,
                        "PUSH_NOTIFICATION",
                        "unregisterFromPushProviderIfNeeded() Failed unregister: ${Log.getStackTraceString(
                            e
                        )}"
                    )

                    // なんらかの理由で解除出来なかった場合、解除出来なかったというフラグを立てておく。

                    val currentRegisteredData = registeredData
                    // Rewrites only when the entry is not already flagged, so repeated failures do
                    // not save the same data again.
                    currentRegisteredData
                        .find { registered -> registered.registrationData == registrationData }
                        ?.let { failedData ->
                            if (!failedData.isUnregisterFailed) {
                                RegistrationData.saveRegisteredData(
                                    settingsAccessor,
                                    currentRegisteredData
                                        .filterNot { registered -> registered.registrationData == registrationData }
                                        .toSet()
                                        .plus(failedData.unregisterFailed())
                                )
                            }
                        }
                }
                .doOnComplete {
                    ManagedLog.dTagged(
                        LOG_TAG,
                        "PUSH_NOTIFICATION",
                        "unregisterFromPushProviderIfNeeded() unregister successful"
                    )

                    // 解除出来たので、これで解除は完了とする

                    RegistrationData.saveRegisteredData(
                        settingsAccessor,
                        registeredData.minus(dataForUnregister)
                    )
                }
                .onErrorComplete()
        }
    }
}
