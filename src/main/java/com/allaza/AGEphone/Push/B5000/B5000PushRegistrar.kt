/*
 * Keeps the device registered with the B5000 push server for every registration data set of the
 * current profile, and removes saved registrations the profile no longer has. Settings changes,
 * the foreground and call-disconnected intents, connectivity changes, start of active use and the
 * SIP restart pre-start command all end in triggerRegister. triggerRegister runs one chain on a
 * single-thread scheduler: unregister stale entries, make sure a Google device token exists, then
 * register every data set in parallel. The chain's outcome becomes a PushStatus. UNKNOWN starts or
 * resumes a retry timer, PENDING leaves it as it is, and any other status stops it. The set of
 * successful registrations is saved in settings through RegistrationData and read back on each
 * access.
 */
package com.allaza.AGEphone.Push.B5000

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.allaza.AGEphone.Activity.SipStatus.CallStatus
import com.allaza.AGEphone.Activity.SipStatus.SipTypes
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.DeviceID
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.HandlerBasedTimer
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.OnHandlerBasedTimerUpdatedListener
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent
import com.allaza.AGEphone.Push.GooglePushUtils
import com.allaza.AGEphone.Push.PushRegistrar
import com.allaza.AGEphone.Push.PushStatus
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Service.ServiceConnectivityManager
import com.allaza.AGEphone.Service.SipManagerRestartCommand
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.allaza.b5000pushapi.PKCS12
import com.allaza.b5000pushapi.PushServerApi
import com.allaza.b5000pushapi.PushServerApiError
import com.allaza.b5000pushapi.SipInfo

import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class B5000PushRegistrar : PushRegistrar(PushType.Builtin.B5000) {
    companion object {
        private const val LOG_TAG = "B5000PushRegistrar"
        private const val LOG_GROUP = "PUSH_NOTIFICATION"

        /**
         * Passed to HandlerBasedTimer as its interval; with the max count below, one series of
         * UNKNOWN results gets at most five timer-driven retries before the timer is stopped.
         */
        private const val PUSH_REGISTER_RETRY_INTERVAL = 10 * 1000
        private const val PUSH_REGISTER_RETRY_MAX_COUNT = 5
    }

    /**
     * The inputs of a registration: the selected profile, the server endpoint and app id, the
     * encryption and certificate options, and the Google registration id.
     */
    override val registerTriggerGlobalSettingsPaths: List<IndexedPath> = listOf(
            SettingPaths.GlobalSettingPath.CURRENT_PROFILE,
            SettingPaths.GlobalSettingPath.PUSH_B5000_APP_ID,
            SettingPaths.GlobalSettingPath.PUSH_B5000_ENCRYPTION_KEY,
            SettingPaths.GlobalSettingPath.PUSH_B5000_ENCRYPTION_IV,
            SettingPaths.GlobalSettingPath.PUSH_B5000_CALL_INFO_HEADER_VALUE,
            SettingPaths.GlobalSettingPath.PUSH_B5000_VERIFY_CERTIFICATE,
            SettingPaths.GlobalSettingPath.PUSH_B5000_USE_CLIENT_CERTIFICATE,
            SettingPaths.GlobalSettingPath.PUSH_B5000_CLIENT_CERTIFICATE_P12,
            SettingPaths.GlobalSettingPath.PUSH_B5000_CLIENT_CERTIFICATE_P12_PASSWORD,
            SettingPaths.GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID,
            SettingPaths.GlobalSettingPath.PUSH_B5000_ENDPOINT,
    ).map { it.indexedPath }

    override val registerTriggerProfileSettingsPaths: List<IndexedPath> = listOf(
            SettingPaths.ProfileSettingPath.PUSH_TYPE,
            SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN,
            SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID,
            SettingPaths.ProfileSettingPath.ACCOUNT_PASSWORD,
            SettingPaths.ProfileSettingPath.ACCOUNT_IS_ENABLE,
    ).map { it.indexedPath }

    /**
     * Only these two actions are subscribed; onServiceEvent handles each and logs anything else.
     */
    override val registerTriggerIntentFilter: IntentFilter = IntentFilter().apply {
        addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND))
        addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED))
    }

    /**
     * When B5000 is the current push type, the profile register type is overridden: ONE_SHOT for a
     * restart caused by a push call notification, NEVER for any other reason. A user-initiated
     * restart also starts a new push registration. The Single always succeeds with the result,
     * whether or not overrides were added.
     */
    private val preStartCommand = SipManagerRestartCommand.PreStartCommand { reason, _ ->
        Single.create { emitter ->
            val result = SipManagerRestartCommand.PreStartCommand.Result()

            if (PushType.readCurrent().id == PushType.Builtin.B5000.id) {
                result.profileSettingOverrides.put(
                        SettingPaths.ProfileSettingPath.ACCOUNT_REGISTER_TYPE,
                        if (reason == SipManagerRestartCommandQueue.RestartReason.ON_PUSH_CALL_NOTIFICATION)
                            SipTypes.RegisterType.ONE_SHOT.name
                        else
                            SipTypes.RegisterType.NEVER.name,
                )
                if (reason == SipManagerRestartCommandQueue.RestartReason.USER_OPERATION) {
                    triggerRegister()
                }
            } else {
                // With another push type active, saved B5000 registrations not in the current
                // profile are removed; this runs asynchronously, so the restart does not wait for
                // it.
                unregisterIfNeeded()
            }

            emitter.onSuccess(result)
        }
    }

    /**
     * isStarting marks a running retry series and retryCount counts the retries in it. start and
     * stop reset the count, while pause and resume only stop or start the timer and keep the
     * count. Because triggerRegister(true) pauses the timer, a retry cannot fire again until the
     * attempt it started reports a result.
     */
    private var pushRegisterRetryTimer = object : OnHandlerBasedTimerUpdatedListener {
        var isStarting = false
            private set

        private var retryCount = 0

        private val timer = HandlerBasedTimer(PUSH_REGISTER_RETRY_INTERVAL)

        init {
            timer.setOnHandlerBasedTimerListener(this)
        }

        // False once five retries have been made in the current series; stop resets this by
        // zeroing the count.
        val canRetry: Boolean
            get() = retryCount < PUSH_REGISTER_RETRY_MAX_COUNT

        fun start() {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "start()")
            isStarting = true
            retryCount = 0
            timer.start()
        }

        fun stop() {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "stop()")
            isStarting = false
            retryCount = 0
            timer.stop()
        }

        fun resume() {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "resume()")
            timer.start()
        }

        fun pause() {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "pause()")
            timer.stop()
        }

        override fun onHandlerBasedTimerUpdated(timer: HandlerBasedTimer) {
            if (canRetry) {
                // The count is incremented before it is logged, so the logged value is the number
                // of this retry, from 1 to 5.
                ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "onHandlerBasedTimerUpdated() Do retry. (retryCount = %d)", ++retryCount)
                triggerRegister(true)
            } else {
                ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "onHandlerBasedTimerUpdated() Does not retry, because over retry limit.")
                stop()
            }
        }
    }

    /**
     * A lost connection sets OFF, which through scheduleRetryTimerBy also stops any retry series.
     */
    private val connectivityChangeListener = ServiceConnectivityManager.ConnectivityChangeListener { status ->
        if (status == ServiceConnectivityManager.ConnectivityStatus.CONNECTED) {
            triggerRegister()
        } else {
            updatePushStatus(PushStatus.OFF)
        }
    }

    /**
     * The register and unregister chains are both subscribed on this one thread, so their
     * subscription work runs in order and does not overlap.
     */
    private val singleThreadScheduler: Scheduler by lazy {
        Schedulers.from(Executors.newSingleThreadExecutor())
    }

    // Retries once after a short delay when the push server could not be reached
    private val retryForConnectionError: CompletableTransformer = CompletableTransformer { upstream ->
        upstream.retryWhen { errors ->
            var alreadyRetry = false
            // alreadyRetry is created per subscription, so the first Connection error resubscribes
            // the whole upstream after 3 s, and a second Connection error or any other error is
            // passed on. In register this means the unregister, token and register steps all run
            // again. The trampoline scheduler makes the wait happen on the thread that received
            // the error.
            errors.flatMap { error ->
                when {
                    error is PushServerApiError.Connection && !alreadyRetry -> {
                        ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "retry after 3 seconds for connection error")
                        alreadyRetry = true
                        Flowable.timer(3, TimeUnit.SECONDS, Schedulers.trampoline())
                    }
                    else -> {
                        Flowable.error(error)
                    }
                }
            }
        }
    }

    override fun initialize() {
        super.initialize()
        // Paired with the removal in dispose, which runs before super.dispose, the reverse of this
        // order.
        SipManagerRestartCommand.addPreStartCommand(preStartCommand)
    }

    override fun dispose() {
        SipManagerRestartCommand.removePreStartCommand(preStartCommand)
        super.dispose()
    }

    override fun startActiveUsage(isInitializing: Boolean) {
        super.startActiveUsage(isInitializing)
        // Registers right away, then listens for connectivity so that later changes re-register or
        // set OFF.
        triggerRegister()
        GlobalClassAccess.getSipService().addConnectivityChangeListener(connectivityChangeListener)
    }

    override fun stopActiveUsage(isDisposing: Boolean) {
        GlobalClassAccess.getSipService().removeConnectivityChangeListener(connectivityChangeListener)
        super.stopActiveUsage(isDisposing)
    }

    override fun onChangedTriggerSettings() {
        triggerRegister()
    }

    override fun onReceivedTriggerIntent(context: Context, intent: Intent) {
        if (ServiceEventIntent.isServiceEventIntent(intent)) {
            // Intents that are not service events are only logged.
            onServiceEvent(ServiceEventIntent(intent))
        } else {
            ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "Received unknown intent")
        }
    }

    private fun onServiceEvent(intent: ServiceEventIntent) {
        ManagedLog.vTagged(LOG_TAG, LOG_GROUP, "Received service event intent(${intent.eventType})")

        when (intent.eventType) {
            MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND -> {
                // Registers only if the last attempt left the status OFF, or UNKNOWN with no retry
                // series running.
                registerPushIfNeeded()
            }
            MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED -> {
                val sipService = GlobalClassAccess.getSipService()
                // Registers again only when the SIP service is valid and no call is left, so
                // ending one of several calls does not trigger it.
                if (sipService.isValid && sipService.currentSipStatus.callStatus.overallCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
                    triggerRegister()
                }
            }
            else -> {
                ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "Unhandled event type")
            }
        }
    }

    /**
     * Every status change goes through here so the retry timer follows the status.
     */
    private fun updatePushStatus(pushStatus: PushStatus) {
        this.pushStatus = pushStatus

        scheduleRetryTimerBy(pushStatus = pushStatus)
    }

    /**
     * For example, the first UNKNOWN starts a series with the count at 0, and each later UNKNOWN
     * from a retry resumes it with the count kept. PENDING, set while an attempt runs, changes
     * nothing. ON, OFF, or UNKNOWN after the fifth retry stop and reset the timer.
     */
    private fun scheduleRetryTimerBy(pushStatus: PushStatus) {
        if (pushStatus == PushStatus.UNKNOWN && pushRegisterRetryTimer.canRetry) {
            if (!pushRegisterRetryTimer.isStarting) {
                pushRegisterRetryTimer.start()
            } else {
                pushRegisterRetryTimer.resume()
            }
        } else if (pushStatus != PushStatus.PENDING) {
            pushRegisterRetryTimer.stop()
        }
    }

    private fun registerPushIfNeeded() {
        // ON and PENDING are left alone, as is UNKNOWN while the timer is waiting, so coming to
        // the foreground does not start an attempt beside a pending retry.
        if (pushStatus == PushStatus.OFF || (pushStatus == PushStatus.UNKNOWN && !pushRegisterRetryTimer.isStarting)) {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "registerPushIfNeeded() pushStatus = $pushStatus")
            triggerRegister(false)
        } else {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "registerPushIfNeeded() Does not register because not needed")
        }
    }

    override fun triggerRegister() {
        triggerRegister(false)
    }

    /**
     * retry is false for outside triggers, which end any retry series; the timer passes true,
     * which only pauses it so the count survives. The attempt sets PENDING when it starts and its
     * final status when it ends.
     */
    fun triggerRegister(retry: Boolean) {
        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "triggerRegister() retry = $retry")

        if (!retry) {
            pushRegisterRetryTimer.stop()
        } else {
            pushRegisterRetryTimer.pause()
        }

        register(
                onStarted = {
                    ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "triggerRegister() register onStarted")
                    updatePushStatus(pushStatus = PushStatus.PENDING)
                },
                onFinished = { pushStatus ->
                    ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "triggerRegister() register onFinished(pushStatus = $pushStatus)")
                    updatePushStatus(pushStatus = pushStatus)
                }
        )
    }

    private val settingsAccessor: SettingsAccessor
        get() = ApplicationBase.getSettingsAccessor()

    /**
     * Read from settings on every access, so a save is seen by the next read.
     */
    private val registeredData: Set<RegistrationData.Registered>
        get() = RegistrationData.loadRegisteredData(settingsAccessor)

    /**
     * A client certificate is built only when useClientCertificate is set. The verify flag is
     * passed negated, so verifyCertificate = true passes false in that position.
     */
    private fun configurationFor(registrationData: RegistrationData): PushServerApi.Configuration {
        val clientCertificate = if (registrationData.useClientCertificate)
            PKCS12(registrationData.clientCertificateP12Data, registrationData.clientCertificateP12Password)
        else
            null
        return PushServerApi.Configuration(
                registrationData.endpoint,
                registrationData.appId,
                PushServerApi.EncryptionInfo(registrationData.encryptionKey, registrationData.encryptionIv),
                true,
                !registrationData.verifyCertificate,
                clientCertificate,
        )
    }

    /**
     * Merges the Singles with delayed errors and completes on the first success. Later successes
     * are ignored, and errors that arrive after completion are only logged, since the emitter is
     * then disposed. If none succeeds, the first collected error is emitted and the rest are
     * logged. For example, with sets A, B and C where only B succeeds, the result completes when B
     * succeeds, and the errors of A and C are logged once all three finish.
     */
    private fun Iterable<Single<*>>.successAny(): Completable {
        return Completable.create { emitter ->
            Single.mergeDelayError(this@successAny)
                    .subscribe({
                        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "successAny() successful ($it)")
                        if (!emitter.isDisposed) {
                            emitter.onComplete()
                        }
                    }, {
                        when (it) {
                            is CompositeException -> {
                                if (!emitter.isDisposed) {
                                    emitter.onError(it.exceptions.first())
                                    it.exceptions.drop(1).forEach { error ->
                                        ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "successAny() ignore error ($error)")
                                    }
                                } else {
                                    it.exceptions.forEach { error ->
                                        ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "successAny() ignore error ($error)")
                                    }
                                }
                            }
                            else -> {
                                if (!emitter.isDisposed) {
                                    emitter.onError(it)
                                } else {
                                    ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "successAny() ignore error ($it)")
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Each data set of the current profile is registered on its own new thread, all in parallel.
     * blockingGet holds the calling thread until successAny ends and returns null on completion or
     * the Throwable otherwise, so this succeeds when at least one set was registered.
     */
    private fun registerToPushProvider(): Completable {
        return Completable.create { emitter ->
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "registerToPushProvider()")

            RegistrationData.loadFromCurrentProfile(settingsAccessor)
                    .map { registrationData ->
                        registerToPushProviderFor(registrationData)
                                .andThen(Single.just(registrationData))
                                .subscribeOn(Schedulers.newThread())
                    }
                    .successAny()
                    .blockingGet().let {
                        if (it == null) {
                            emitter.onComplete()
                        } else {
                            emitter.onError(it)
                        }
                    }
        }
    }

    /**
     * An illegal configuration fails without contacting the server; its error is neither Timeout
     * nor HttpError, so register reports OFF unless another set succeeds.
     */
    private fun registerToPushProviderFor(registrationData: RegistrationData): Completable {
        val deviceId = DeviceID.getOrGenerateDeviceId()
        ManagedLog.vTagged(LOG_TAG, LOG_GROUP, "registerToPushProviderFor() registrationData = $registrationData, deviceId = $deviceId")

        val configuration = configurationFor(registrationData)
        val sipInfo = SipInfo(registrationData.userId, registrationData.password)

        return when (val result = PushServerApi.getClient(configuration)) {
            is PushServerApi.IllegalConfiguration -> {
                ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "registerToPushProvider() Skipping register because of illegal configuration")
                Completable.error(result.error)
            }
            else -> {
                result.register(
                                pushId = registrationData.deviceToken,
                                uuid = deviceId,
                                fqdn = registrationData.domain,
                                sipInfo = sipInfo,
                        )
                        .doOnSubscribe { ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "registerToPushProviderFor() registering...") }
                        .doOnError { error -> ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "registerToPushProviderFor() register failed: $error") }
                        .doOnComplete { ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "registerToPushProviderFor() register successful") }
                        .andThen {
                            // Replaces any saved entry with equal registrationData by the new one.
                            // For example, with saved {X, Y}, registering X again saves {Y,
                            // X.registered()}, so there is never more than one entry per data set.
                            registeredData
                                    .filter { it.registrationData != registrationData }
                                    .toSet()
                                    .let { RegistrationData.saveRegisteredData(settingsAccessor, it + registrationData.registered()) }
                            it.onComplete()
                        }
            }
        }
    }

    /**
     * Deferred so that settings are read at subscription time, including when a connection error
     * resubscribes the chain. It yields the saved registrations that match no data set of the
     * current profile.
     */
    private fun loadDataForUnregister(): Observable<RegistrationData.Registered> = Observable.defer {
        registeredData
                .filter { !RegistrationData.loadFromCurrentProfile(settingsAccessor).contains(it.registrationData) }
                .let { Observable.fromIterable(it) }
    }

    /**
     * flatMapCompletable subscribes to all stale entries at once. Each failure is swallowed per
     * entry, so one failure does not stop the others, and a failed entry stays saved to be tried
     * again by a later call.
     */
    private fun unregisterFromPushProviderIfNeeded(): Completable {
        return loadDataForUnregister().flatMapCompletable { dataForUnregister ->
            val registrationData = dataForUnregister.registrationData
            val configuration = configurationFor(registrationData)
            val sipInfo = SipInfo(registrationData.userId, registrationData.password)

            PushServerApi.getClient(configuration).unregister(
                            pushId = registrationData.deviceToken,
                            uuid = DeviceID.getOrGenerateDeviceId(),
                            fqdn = registrationData.domain,
                            sipInfo = sipInfo,
                    )
                    .doOnSubscribe { ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "unregisterFromPushProviderIfNeeded() unregister for ${registrationData.userId}") }
                    .doOnError { error -> ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "unregisterFromPushProviderIfNeeded() Failed unregister: ${Log.getStackTraceString(error)}") }
                    .doOnComplete { ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "unregisterFromPushProviderIfNeeded() unregister successful") }
                    .andThen {
                        // Saved registrations are re-read here, so removals finishing at different
                        // times each start from the set saved last.
                        RegistrationData.saveRegisteredData(settingsAccessor, registeredData - dataForUnregister)
                        it.onComplete()
                    }
                    .onErrorComplete()
        }
    }

    private fun unregisterIfNeeded() {
        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "unregisterIfNeeded()")

        // Errors are dropped and nothing observes completion; status and retry timer are not
        // changed by this call.
        unregisterFromPushProviderIfNeeded()
                .onErrorComplete()
                .subscribeOn(singleThreadScheduler)
                .subscribe()
    }

    /**
     * A saved non-blank Google registration id is reused without contacting Play Services.
     * Otherwise Play Services must be available and registration must return a non-blank id, which
     * is saved before completing. Both failure cases are plain Exceptions, so register maps them
     * to OFF.
     */
    private fun updateDeviceTokenIfNeeded(): Completable = Completable.create { emitter ->
        val savedRegistrationId = GooglePushUtils.loadRegistrationId(settingsAccessor)
        if (savedRegistrationId.isNotBlank()) {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "updateDeviceTokenIfNeeded() Already saved device token(%s)", savedRegistrationId)
            emitter.onComplete()
            return@create
        }

        if (!GooglePushUtils.checkPlayServices()) {
            emitter.onError(Exception("Play Services is not available"))
            return@create
        }

        val registrationId = GooglePushUtils.registerDevice()
        if (registrationId.isBlank()) {
            emitter.onError(Exception("Failed to register"))
            return@create
        }

        GooglePushUtils.saveRegistrationId(settingsAccessor, registrationId)

        emitter.onComplete()
    }

    private fun register(onStarted: () -> Unit, onFinished: (PushStatus) -> Unit) {
        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "register()")
        // doOnSubscribe sits below the retry, which resubscribes only upstream, so onStarted and
        // PENDING happen once per attempt even when the connection retry runs.
        unregisterFromPushProviderIfNeeded()
                .andThen(updateDeviceTokenIfNeeded())
                .andThen(registerToPushProvider())
                .compose(retryForConnectionError)
                .doOnSubscribe { onStarted() }
                .subscribeOn(singleThreadScheduler)
                .subscribe({
                    ManagedLog.vTagged(LOG_TAG, LOG_GROUP, "register() successful")
                    onFinished(PushStatus.ON)
                }, {
                    ManagedLog.wTagged(LOG_TAG, LOG_GROUP, "register() failed (${it.message})")
                    // Timeout and HttpError give UNKNOWN, which starts or resumes the retry timer.
                    // Any other error gives OFF, including a connection error that failed again
                    // after its one retry.
                    when (it) {
                        is PushServerApiError.Timeout, is PushServerApiError.HttpError -> {
                            onFinished(PushStatus.UNKNOWN)
                        }
                        else -> {
                            onFinished(PushStatus.OFF)
                        }
                    }
                })
    }
}
