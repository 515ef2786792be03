package com.allaza.AGEphone.Push.AGEphonePushV2

import com.allaza.b5000pushapi.PushServerApiError
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import io.reactivex.Completable
import io.reactivex.Single
import java.net.SocketTimeoutException
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import timber.log.Timber
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Adapter for the special API on the B5000 push server
 */
object PushServerApi {
    /**
     * Configuration contains all data that configure the behaviour of the client
     *
     * @param serverBaseUrl base url of server the client connects to
     * @param pushAppArn ARN of the push application
     * @param apiKey for api access
     * @param isDebug True for developmental environment and false for productive environment
     */
    data class Configuration @JvmOverloads constructor(
        val serverBaseUrl: String,
        val pushAppArn: String,
        val apiKey: String,
        val isDebug: Boolean = false
    )


    /**
     * Client interface
     */
    interface Client {
        /**
         * Registers against B5000
         */
        fun register(pushToken: String, tenantId: String, sipUri: String, userName: String, deviceName: String): Completable
    }

    /**
     * Returns default client. Returns null in case an invalid object was passed
     *
     * @param config for the client
     */
    @JvmStatic
    fun getClient(config: Configuration): Client? {
        // Retrofit.Builder.baseUrl throws IllegalArgumentException for a URL it cannot parse, and
        // the adapter is built in the constructor, so a bad serverBaseUrl ends up here as null.
        return try {
            DefaultClient(config)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Active client.
     * Interface can be used to mock or stub object
     *
     * @param config obj for the client
     */
    class DefaultClient(val config: Configuration) : Client {

        /**
         * Retrofit interface used by DefaultClient to connect to the B5000 push server
         */
        interface PushServerApiInterface {
            /**
             * The prefix is "prod" or "dev", chosen by isDebug, so the request goes to
             * "<base>/prod/users" or "<base>/dev/users".
             */
            @POST("{environmentPrefix}/users")
            fun register(
                @Header("x-api-key") appApiKey: String, @Path("environmentPrefix") environmentPrefix: String,
                @Body pushRegisterBody: PushRegisterBody
            ): Single<ResponseBody>
        }

        /**
         * OkHttp client used by DefaultClient to connect to the B5000 push server
         */
        private val okHttpClient: OkHttpClient by lazy {
            // This property must stay declared above adapter. The adapter initializer reads it
            // during construction, and Kotlin sets up the lazy delegate only in declaration order.
            val client = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor { message -> Timber.i(message) }
            loggingInterceptor.level = (
                if (config.isDebug) {
                    // BODY logs headers and bodies, including the x-api-key header and the push
                    // token. BASIC logs only the request and response lines.
                    HttpLoggingInterceptor.Level.BODY
                } else {
                    HttpLoggingInterceptor.Level.BASIC
                }
            )
            client.addInterceptor(loggingInterceptor)
            return@lazy client.build()
        }

        /**
         * Retrofit adapter used by DefaultClient to connect to the B5000 push server.
         * Built eagerly so that an invalid base url fails in the constructor.
         */
        private val adapter: PushServerApiInterface = {
            var url = config.serverBaseUrl
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://$url"
            }
            if (!config.serverBaseUrl.endsWith("/")) {
                // Retrofit requires the base URL to end in "/". Without it, the relative path
                // "prod/users" would replace the last segment instead of being appended to it.
                url = "$url/"
            }

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .baseUrl(url)
                .client(okHttpClient)
                .build()

            retrofit.create(PushServerApiInterface::class.java)
        }()

        /**
         * Registers against B5000 push server
         */
        override fun register(
            pushToken: String,
            tenantId: String,
            sipUri: String,
            userName: String,
            deviceName: String
        ): Completable {
            // ignoreElement drops the response body, so any 2xx response completes the call
            // successfully.
            return this.adapter.register(
                this.config.apiKey,
                if (this.config.isDebug) REGISTER_PATH_PREFIX_DEVELOPMENT else REGISTER_PATH_PREFIX_PRODUCTION,
                PushRegisterBody.create(
                    this.config.pushAppArn,
                    pushToken,
                    tenantId,
                    sipUri,
                    userName,
                    deviceName
                )
            ).onErrorResumeNext {
                // The RxJava adapter reports a non-2xx response as HttpException. Timeouts and
                // HTTP failures get their own error types, and anything else is wrapped in
                // Unknown.
                val error = when (it) {
                    is SocketTimeoutException -> PushServerApiError.Timeout
                    is HttpException -> PushServerApiError.HttpError(it.code(), it.message())
                    else -> PushServerApiError.Unknown(it)
                }
                Single.error(error)
            }.ignoreElement()
        }
    }

    private const val REGISTER_PATH_PREFIX_PRODUCTION = "prod"
    private const val REGISTER_PATH_PREFIX_DEVELOPMENT = "dev"


    /**
     * Model for DefaultClient::register()
     */
    data class PushRegisterBody private constructor(
        @SerializedName("registration") private val registration: Registration,
        @SerializedName("user") private val user: User,
        @SerializedName("device") private val device: Device
    ) {

        /**
         * Registration is always sent with empty strings. Only user and device carry the caller's
         * values.
         */
        private data class Registration(
            @SerializedName("client_uri") private val clientUri: String = "",
            @SerializedName("contact") private val contact: String = "",
            @SerializedName("sip_uri") private val sipUri: String = "",
            @SerializedName("auth") private val auth: Auth = Auth()
        ) {
            private data class Auth(
                @SerializedName("realm") private val realm: String = "",
                @SerializedName("username") private val username: String = "",
                @SerializedName("password") private val password: String = ""
            )
        }

        private data class User(
            @SerializedName("sip_uri") private val sipUri: String,
            @SerializedName("tenant_id") private val tenantId: String,
            @SerializedName("name") private val name: String
        )

        private data class Device(
            @SerializedName("name") private val name: String,
            @SerializedName("push_app_arn") private val pushAppArn: String,
            @SerializedName("push_token") private val pushToken: String
        )

        companion object {
            fun create(
                pushAppArn: String,
                pushToken: String,
                tenantId: String,
                sipUri: String,
                userName: String,
                deviceName: String
            ): PushRegisterBody {
                // All of these fields are Strings passed by position, so swapping two arguments
                // would still compile but would send the values under the wrong JSON keys.
                return PushRegisterBody(
                    Registration(),
                    User(sipUri, tenantId, userName),
                    Device(deviceName, pushAppArn, pushToken)
                )
            }
        }

    }
}
