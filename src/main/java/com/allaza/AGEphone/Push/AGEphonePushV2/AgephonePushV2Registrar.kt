/*
 * Keeps this device registered with a push server while the registrar is in active use, and
 * unregisters it by sending an empty token when usage stops. Setting changes, the
 * SIP-service-created intent and a regained connection all lead to triggerRegister, which runs one
 * reactive chain: make sure a Google device token is stored, load the current profile's
 * registration data, then call the push server's register. The chain's result becomes the
 * inherited pushStatus: PENDING while it runs, then ON, UNKNOWN or OFF. Chains run on one private
 * worker thread and report on the main thread. currentRegistrationData carries the data of the
 * last successful register over to the later reset.
 */
package com.allaza.AGEphone.Push.AGEphonePushV2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent
import com.allaza.AGEphone.Push.GooglePushUtils
import com.allaza.AGEphone.Push.PushRegistrar
import com.allaza.AGEphone.Push.PushStatus
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Service.ServiceConnectivityManager
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.allaza.b5000pushapi.PushServerApiError

import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Subclass of PushRegistrar for the AGEPHONE_PUSH_V2 push type; the base class calls the
 * overridden lifecycle and trigger hooks below.
 */
class AgephonePushV2Registrar : PushRegistrar(PushType.Builtin.AGEPHONE_PUSH_V2) {
    companion object {
        private const val LOG_TAG = "AgephonePushV2Registrar"
        private const val PUSH_NOTIFICATION = "PUSH_NOTIFICATION"
    }

    /**
     * The push server URL, tenant id and Google registration id listed here feed the configuration
     * and token that register sends; CURRENT_PROFILE selects which profile's account values are
     * loaded.
     */
    override val registerTriggerGlobalSettingsPaths: List<IndexedPath> = listOf(
            SettingPaths.GlobalSettingPath.CURRENT_PROFILE,
            SettingPaths.GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_SERVER_URL,
            SettingPaths.GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_TENANT_ID,
            SettingPaths.GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID
    ).map { it.indexedPath }

    override val registerTriggerProfileSettingsPaths: List<IndexedPath> = listOf(
            SettingPaths.ProfileSettingPath.PUSH_TYPE,
            SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN,
            SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID,
            SettingPaths.ProfileSettingPath.ACCOUNT_DISPLAY_NAME,
            SettingPaths.ProfileSettingPath.ACCOUNT_IS_ENABLE
    ).map { it.indexedPath }

    /**
     * Only the SIP-service-created action is listened for; onReceivedTriggerIntent logs and
     * ignores anything else.
     */
    override val registerTriggerIntentFilter = IntentFilter().apply {
        addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SIP_SERVICE_CREATED))
    }

    /**
     * Set only when a server register completes, and set back to null by the reset; while non-null
     * and pushStatus is ON or PENDING, registerPushIfNeeded skips registering.
     */
    private var currentRegistrationData: RegistrationData? = null
    /**
     * Built on first use; its single thread runs register and reset chains one at a time, and it
     * keeps the blocking device-token request off the main thread.
     */
    private val singleThreadScheduler: Scheduler by lazy {
        Schedulers.from(Executors.newSingleThreadExecutor())
    }

    /**
     * A lost connection only marks the status OFF without contacting the server; on reconnect that
     * OFF status makes registerPushIfNeeded register again.
     */
    private val connectivityChangeListener =
            ServiceConnectivityManager.ConnectivityChangeListener { connectivityStatus ->
                when (connectivityStatus) {
                    ServiceConnectivityManager.ConnectivityStatus.CONNECTED -> registerPushIfNeeded()
                    else -> updatePushStatus(PushStatus.OFF)
                }
            }

    override fun initialize() {
        ManagedLog.d(LOG_TAG, "Initializing registrar")
        super.initialize()
    }

    override fun dispose() {
        ManagedLog.d(LOG_TAG, "Disposing registrar")
        super.dispose()
    }

    /**
     * Registers unconditionally, without the registerPushIfNeeded check, then starts listening for
     * connectivity changes.
     */
    override fun startActiveUsage(isInitializing: Boolean) {
        ManagedLog.d(LOG_TAG, "Registrar usage is started (isInitializing: $isInitializing)")
        triggerRegister()
        GlobalClassAccess.getSipService().addConnectivityChangeListener(connectivityChangeListener)
        super.startActiveUsage(isInitializing)
    }

    override fun stopActiveUsage(isDisposing: Boolean) {
        ManagedLog.d(LOG_TAG, "Registrar usage is stopped (isDisposing: $isDisposing)")
        // The reset runs only when isDisposing is false; its outcome is only logged and does not
        // change pushStatus.
        if (!isDisposing) {
            ManagedLog.d(LOG_TAG, "Last usage stopped, resetting registration")
            resetTokenOnPushProviderTask()
                    .subscribeOn(singleThreadScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION, "reset() succeeded") },
                            { throwable: Throwable ->
                                ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION, "reset() failed (${throwable.message})")
                            })
        }
        GlobalClassAccess.getSipService().removeConnectivityChangeListener(connectivityChangeListener)
        super.stopActiveUsage(isDisposing)
    }

    /**
     * Every change to a trigger setting re-registers, even if a registration is already ON.
     */
    override fun onChangedTriggerSettings() {
        triggerRegister()
    }

    /**
     * Intents that are not service event intents are logged and otherwise dropped.
     */
    override fun onReceivedTriggerIntent(context: Context, intent: Intent) {
        when {
            ServiceEventIntent.isServiceEventIntent(intent) -> onServiceEvent(ServiceEventIntent(intent))
            else -> ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION, "Received unknown intent")
        }
    }

    private fun onServiceEvent(intent: ServiceEventIntent) {
        ManagedLog.vTagged(LOG_TAG, PUSH_NOTIFICATION, "Received service event intent(${intent.eventType})")

        when (intent.eventType) {
            // The connectivity listener can be attached only once the SIP service exists: here, or
            // in startActiveUsage when the service already runs (a second add is ignored).
            // Registration is attempted straight away because no connectivity change may follow.
            MessagingTypes.EventType.EVENT_SIP_SERVICE_CREATED -> {
                GlobalClassAccess.getSipService().addConnectivityChangeListener(connectivityChangeListener)
                registerPushIfNeeded()
            }
            else -> {
                ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION, "Unhandled event type")
            }
        }
    }

    /**
     * Writes the inherited pushStatus; all callers here run on the main thread, either from the
     * chain callbacks or from the listener and hooks.
     */
    private fun updatePushStatus(pushStatus: PushStatus) {
        this.pushStatus = pushStatus
    }

    /**
     * Registers when no successful registration is stored, or when the last attempt ended OFF or
     * UNKNOWN. A chain still PENDING, or an ON status with stored data, is left alone, so a
     * reconnect during a running attempt does not start a second one.
     */
    private fun registerPushIfNeeded() {
        if (currentRegistrationData == null ||
                (pushStatus == PushStatus.OFF) ||
                (pushStatus == PushStatus.UNKNOWN)) {
            ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                    "registerPushIfNeeded() pushStatus = $pushStatus")
            triggerRegister()
        } else {
            ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                    "registerPushIfNeeded() Does not register because not needed")
        }
    }

    /**
     * onStarted sets PENDING when the chain is subscribed; onFinished writes the final status
     * passed in by register.
     */
    override fun triggerRegister() {
        ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION, "triggerRegister()")
        this.register(
                onStarted = {
                    ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION, "triggerRegister() register onStarted")
                    updatePushStatus(PushStatus.PENDING)
                },
                onFinished = { pushStatus ->
                    ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION, "triggerRegister() register onFinished(pushStatus = $pushStatus)")
                    updatePushStatus(pushStatus)
                })
    }

    private val settingsAccessor: SettingsAccessor
        get() = ApplicationBase.getSettingsAccessor()

    /**
     * Register and reset both build their client from this, so a reset reaches the same server,
     * app and key that the stored registration used.
     */
    private fun configurationFor(registrationData: RegistrationData): PushServerApi.Configuration {
        return PushServerApi.Configuration(
                serverBaseUrl = registrationData.serverUrl,
                pushAppArn = registrationData.appArn,
                apiKey = registrationData.appApiKey,
                isDebug = AGEphoneProfile.isDebug())
    }

    /**
     * The token step must finish before the server step is subscribed, because andThen subscribes
     * registerToPushProvider only on completion. The retry wraps both steps, so a retry re-runs
     * the token check, which then completes at once because the token is already stored. Timeout
     * and HTTP errors give UNKNOWN; every other error gives OFF, including missing Play Services,
     * missing profile data, a rejected configuration and a connection error that persists after
     * the single retry. Both UNKNOWN and OFF let registerPushIfNeeded try again later.
     */
    private fun register(onStarted: () -> Unit, onFinished: (pushStatus: PushStatus) -> Unit) {
        ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION, "register()")

        // registerToPushProvider() is called while the chain is built, but its profile read is
        // deferred until subscription, so it sees the token saved by the first step.
        updateDeviceTokenIfNeeded()
                .andThen(registerToPushProvider())
                .compose(retryForConnectionError)
                .subscribeOn(singleThreadScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onStarted() }
                .subscribe(
                        { onFinished(PushStatus.ON) },
                        { throwable: Throwable ->
                            ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION, "register() failed (${throwable.message})")
                            when (throwable) {
                                is PushServerApiError.Timeout -> {
                                    onFinished(PushStatus.UNKNOWN)
                                }
                                is PushServerApiError.HttpError -> {
                                    onFinished(PushStatus.UNKNOWN)
                                }
                                else -> {
                                    onFinished(PushStatus.OFF)
                                }
                            }
                        })
    }

    /**
     * Runs on the worker thread because of subscribeOn in register.
     */
    private fun updateDeviceTokenIfNeeded(): Completable = Completable.create { emitter ->

        val deviceToken = GooglePushUtils.loadRegistrationId(settingsAccessor)

        when {
            // A stored non-blank token completes without contacting Google at all.
            deviceToken.isNotBlank() -> {
                ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                        "updateDeviceTokenIfNeeded() Already saved device token(%s)", deviceToken)
                emitter.onComplete()
            }
            !GooglePushUtils.checkPlayServices() -> {
                emitter.onError(Exception("Play Services is not available"))
            }
            else -> {
                // The token is requested synchronously; a blank result counts as failure and
                // nothing is saved.
                val token = GooglePushUtils.registerDevice()
                if (token.isBlank()) {
                    emitter.onError(Exception("Failed to register"))
                } else {
                    GooglePushUtils.saveRegistrationId(settingsAccessor, token)
                    emitter.onComplete()
                }
            }
        }
    }

    // Retries once, after 3 seconds, when the push server could not be reached
    private val retryForConnectionError: CompletableTransformer =
        CompletableTransformer { completable ->
            completable.retryWhen { flowable ->
                flowable.flatMap(object : Function<Throwable, io.reactivex.Flowable<Long>> {
                    // The retryWhen handler runs once per subscription, so this flag starts false
                    // for each register call and caps it at one retry. For example, a Connection
                    // error waits 3 seconds and resubscribes; a second Connection error, or any
                    // other error, is passed through and ends the chain.
                    private var alreadyRetry = false
                    override fun apply(it: Throwable): io.reactivex.Flowable<Long> = when {
                        it is PushServerApiError.Connection && !alreadyRetry -> {
                            ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION, "retry after 3 seconds for connection error")
                            alreadyRetry = true
                            // On the trampoline scheduler the timer waits on the current thread,
                            // here the single worker thread, so any queued reset waits those 3
                            // seconds as well.
                            Flowable.timer(3L, TimeUnit.SECONDS, Schedulers.trampoline())
                        }
                        else -> Flowable.error<Long>(it)
                    }
                })
            }
        }

    /**
     * Deferred so the profile is read again at each subscription, including the retry; missing
     * data ends the chain with IllegalArgumentException, which register maps to OFF.
     */
    private fun loadDataForRegister() : Single<RegistrationData> = Single.defer {
        val registrationData = RegistrationData.loadFromCurrentProfile(settingsAccessor)
        if (registrationData == null) {
            Single.error { IllegalArgumentException() }
        } else {
            Single.just(registrationData)
        }
    }

    private fun registerToPushProvider() : Completable =
            loadDataForRegister().flatMapCompletable { registrationData ->
                ManagedLog.vTagged(LOG_TAG, PUSH_NOTIFICATION,
                        "registrationData = $registrationData")

                val pushServerConfig = configurationFor(registrationData)
                val pushServerApi = PushServerApi.getClient(pushServerConfig)
                // getClient returning null means the configuration was rejected; the error ends
                // the chain and register reports OFF.
                if (pushServerApi == null) {
                    ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION,
                            "registerToPushProvider() Skipping register because of illegal configuration")
                    Completable.error(IllegalArgumentException())
                } else {
                    // The device token comes from the loaded profile data rather than from the
                    // token step's result.
                    val pushToken = registrationData.deviceToken
                    val tenantId = registrationData.tenantId
                    val sipUrl = registrationData.sipUri.toString()
                    val userId = registrationData.userId
                    val displayName = registrationData.displayName

                    pushServerApi.register(
                            pushToken = pushToken,
                            tenantId = tenantId,
                            sipUri = sipUrl,
                            userName = userId,
                            deviceName = displayName)
                            .doOnSubscribe {
                                ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                                        "registerToPushProvider() register for $userId")
                            }
                            .doOnError { throwable ->
                                ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION,
                                        "registerToPushProvider() Failed register: ${Log.getStackTraceString(throwable)}")
                            }
                            .doOnComplete {
                                ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                                        "registerToPushProvider() register successful")
                                // Recorded only after the server confirmed, so a failed or
                                // timed-out register leaves the previous value in place.
                                currentRegistrationData = registrationData
                            }
                }
            }

    /**
     * Deferred so currentRegistrationData is read at subscription time on the worker thread, after
     * any register queued earlier on that thread has finished.
     */
    private fun resetTokenOnPushProviderTask(): Completable = Completable.defer {
        val data = currentRegistrationData
        ManagedLog.vTagged(LOG_TAG, PUSH_NOTIFICATION,
                "currentRegistrationData = $data")

        // With nothing registered there is nothing to reset, and the chain simply completes.
        if (data == null) {
            ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                    "resetTokenOnPushProviderTask() No registration data")
            Completable.complete()
        } else {
            // Cleared before the server call, so a failed reset is not repeated, and the next
            // registerPushIfNeeded registers again because no data is stored.
            currentRegistrationData = null

            val pushServerConfig = configurationFor(data)
            val pushServerApi = PushServerApi.getClient(pushServerConfig)
            if (pushServerApi == null) {
                ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION,
                        "resetTokenOnPushProviderTask() Skipping reset because of illegal configuration")
                // This error reaches stopActiveUsage, which only logs it.
                Completable.error(IllegalArgumentException())
            } else {
                val pushToken = ""
                val tenantId = data.tenantId
                val sipUrl = data.sipUri.toString()
                val userId = data.userId
                val displayName = data.displayName

                // This is the same server call as registration, using the stored data of the last
                // successful register, but with pushToken left empty.
                pushServerApi.register(
                        pushToken = pushToken,
                        tenantId = tenantId,
                        sipUri = sipUrl,
                        userName = userId,
                        deviceName = displayName)
                        .doOnSubscribe {
                            ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                                    "resetTokenOnPushProviderTask() reset for $userId")
                        }
                        .doOnError { throwable ->
                            ManagedLog.wTagged(LOG_TAG, PUSH_NOTIFICATION,
                                    "resetTokenOnPushProviderTask() Failed reset: ${Log.getStackTraceString(throwable)}")
                        }
                        .doOnComplete {
                            ManagedLog.dTagged(LOG_TAG, PUSH_NOTIFICATION,
                                    "resetTokenOnPushProviderTask() reset successful")
                        }
            }
        }
    }
}
