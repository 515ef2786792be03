/*
 * Builds push-server clients that register, unregister and query a SIP account's push registration
 * over HTTP using Retrofit, OkHttp and RxJava. A Configuration is turned into a Client by
 * getClient, which falls back to IllegalConfiguration when construction rejects the settings. In
 * DefaultClient, each request first validates the SipInfo, then AES-encrypts its credentials into
 * an uppercase hex string, sends it with the app id, push id, uuid and fqdn, and maps failures
 * through PushServerApiErrorMap. Register and unregister then re-query the status and succeed only
 * when it matches the expected value.
 */
package com.allaza.b5000pushapi

import com.allaza.agephonecrmapi.api.helper.EnumConverterFactory
import com.allaza.b5000pushapi.internal.GetRegisterStatusTransformer
import com.allaza.b5000pushapi.internal.PushServerApiErrorMap
import com.allaza.b5000pushapi.internal.PushServerApiInterface
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * API client for the push server.
 */
object PushServerApi {
    /**
     * isDebug switches HTTP logging from BASIC to BODY, and a custom TLS setup is installed only
     * when disableCertificateVerification is true or clientCertificateP12 is set.
     */
    data class Configuration(
        val apiUrl: String,
        val appId : String,
        val encryptionInfo: EncryptionInfo,
        val isDebug: Boolean = false,
        val disableCertificateVerification: Boolean = false,
        val clientCertificateP12: PKCS12? = null
    )

    data class EncryptionInfo(
      val keyHexString: String,
      val ivHexString : String
    ) {
        /**
         * Each byte becomes two uppercase hex digits, and negative bytes format as unsigned, so
         * bytes 10 and -1 give "0AFF".
         */
        constructor(
            key: ByteArray,
            iv : ByteArray
        ): this(
            keyHexString = key.toHexString(),
            ivHexString = iv.toHexString()
        )
    }

    /**
     * The adapter and its OkHttp client are built eagerly in DefaultClient's constructor, so an
     * invalid apiUrl that Retrofit rejects with IllegalArgumentException surfaces here. Any other
     * exception type propagates to the caller.
     */
    @JvmStatic
    fun getClient(config: Configuration): Client =
        try { DefaultClient(config) } catch (e: IllegalArgumentException) { IllegalConfiguration(config) }


    interface Client {
        fun register(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Completable
        fun unregister(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Completable
        fun getRegisterStatus(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Single<RegisterStatus>

        /**
         * This is false only for the IllegalConfiguration fallback.
         */
        fun isAvailable() = this !is IllegalConfiguration
    }

    class IllegalConfiguration(
        val config: Configuration
    ) : Client {
        /**
         * A new error instance is built on every access, and each call fails with it without doing
         * any network work.
         */
        val error: Exception
            get() = PushServerApiError.IllegalConfiguration(
                config
            )

        override fun register(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Completable =
            Completable.error(error)

        override fun unregister(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Completable =
            Completable.error(error)

        override fun getRegisterStatus(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Single<RegisterStatus> =
            Single.error(error)
    }

    class DefaultClient(
        val config: Configuration
    ): Client {
        private val gson by lazy { Gson() }

        // Accepts every certificate; only used when certificate verification is disabled.
        private val insecureX509TrustManager: X509TrustManager by lazy {
            object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
        }

        /**
         * Initialising with a null KeyStore loads the platform's default trust store; first()
         * throws if that store yields no X509TrustManager.
         */
        private val defaultX509TrustManager: X509TrustManager by lazy {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        private val x509TrustManager: X509TrustManager
            get() = if (config.disableCertificateVerification) insecureX509TrustManager else defaultX509TrustManager

        /**
         * When no PKCS12 is configured, null key managers leave the context without a client
         * certificate.
         */
        private fun getSSLSocketFactory(trustManager: X509TrustManager): SSLSocketFactory {
            val context = SSLContext.getInstance("TLS")
            context.init(config.clientCertificateP12?.keyManagers, arrayOf(trustManager), SecureRandom())
            return context.socketFactory
        }

        private val okHttpClient by lazy {
            val builder = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> println(message) })
                    .also {
                        it.level =
                                if (config.isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC
                    }
            builder.addInterceptor(loggingInterceptor)

            // Insecure is specified or ClientCertificate is specified.
            if (config.disableCertificateVerification || config.clientCertificateP12 != null) {
                val trustManager = x509TrustManager
                builder.sslSocketFactory(
                        getSSLSocketFactory(trustManager),
                        trustManager
                )
                if (config.disableCertificateVerification) {
                    builder.hostnameVerifier(HostnameVerifier { _, _ -> true })
                }
            }
            builder.build()
        }

        private val adapter = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(EnumConverterFactory())
            .baseUrl(config.apiUrl.let { if (it.endsWith("/")) it else "$it/" })
            .client(okHttpClient)
            .build()
            .create(PushServerApiInterface::class.java)

        override fun register(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Completable {
            // A blank userId or password fails before encryption or any request, and number is not
            // checked.
            if (sipInfo.userId.isBlank() || sipInfo.password.isBlank())
                return Completable.error(PushServerApiError.InvalidSipInfo(sipInfo))
            // The response body is discarded, and the follow-up status query is subscribed only
            // after the register call completes, so a failed register never queries the status.
            return getEncrypt(sipInfo).flatMap {
                adapter.register(config.apiUrl, RequestData.Register(config.appId, pushId, it, uuid, fqdn))
            }.lift(PushServerApiErrorMap)
            .ignoreElement()
            .andThen(getRegisterStatus(pushId, uuid, fqdn, sipInfo)).flatMapCompletable(successWhen(RegisterStatus.ON))
        }

        override fun unregister(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Completable {
            if (sipInfo.userId.isBlank() || sipInfo.password.isBlank())
                return Completable.error(PushServerApiError.InvalidSipInfo(sipInfo))
            return getEncrypt(sipInfo).flatMap {
                adapter.unregister(config.apiUrl, RequestData.Unregister(config.appId, pushId, it, uuid, fqdn))
            }.lift(PushServerApiErrorMap)
            .ignoreElement()
            .andThen(getRegisterStatus(pushId, uuid, fqdn, sipInfo)).flatMapCompletable(successWhen(RegisterStatus.OFF))
        }

        override fun getRegisterStatus(pushId: String, uuid: String, fqdn: String, sipInfo: SipInfo): Single<RegisterStatus> {
            if (sipInfo.userId.isBlank() || sipInfo.password.isBlank())
                return Single.error(PushServerApiError.InvalidSipInfo(sipInfo))
            return getEncrypt(sipInfo).flatMap {
                adapter.getRegisterStatus(config.apiUrl, RequestData.GetRegisterStatus(config.appId, pushId, it, uuid, fqdn))
            }.lift(PushServerApiErrorMap)
            .compose(GetRegisterStatusTransformer)
        }

        // Completes when the reported status equals the expected one, fails otherwise.
        private fun successWhen(expect: RegisterStatus): (RegisterStatus) -> Completable = {
            if (it == expect) Completable.complete()
            else Completable.error(IllegalStateException("Unexpected register status: $it"))
        }

        /**
         * Deferring runs encryption at subscription, so a bad key, bad IV or malformed hex string
         * becomes an error signal instead of a throw from register, unregister or
         * getRegisterStatus.
         */
        private fun getEncrypt(sipInfo: SipInfo) = Single.defer {
            Single.just(getEncrypted(sipInfo))
        }

        /**
         * Key and IV are decoded on every call. The key length selects AES-128, 192 or 256, and an
         * IV that is not 16 bytes makes init fail. The plaintext "userId,password,number" is UTF-8
         * encoded and PKCS5-padded to the next multiple of 16 bytes, so a 20-byte input gives 32
         * bytes, or 64 hex characters.
         */
        private fun getEncrypted(sipInfo: SipInfo): String {
            val key = SecretKeySpec(hexStringToByteArray(config.encryptionInfo.keyHexString), "AES")
            val iv = IvParameterSpec(hexStringToByteArray(config.encryptionInfo.ivHexString))
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key, iv)

            val original = "${sipInfo.userId},${sipInfo.password},${sipInfo.number}".toByteArray()
            val encrypted = cipher.doFinal(original)
            return encrypted.toHexString()
        }
    }

    private fun ByteArray.toHexString() =
        joinToString("") { String.format("%02X", it) }

    /**
     * Each pair of characters is parsed as base 16 and narrowed to a byte, so "0AFF" gives [10,
     * -1]. A non-hex pair throws NumberFormatException, and an odd length throws when the final
     * pair runs past the end.
     */
    private fun hexStringToByteArray(s: String): ByteArray =
        (0 until s.length step 2).map { s.substring(it..it + 1).toInt(16).toByte() }.toByteArray()
}
