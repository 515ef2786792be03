/*
 * Holds the settings needed to register this device's push token with a B5000 push endpoint, and
 * stores the set of registrations already made. loadFromCurrentProfile builds one or two
 * RegistrationData values, one per configured endpoint, from global push settings and the current
 * profile's account. Registered pairs a value with the time its first unregister attempt failed.
 * saveRegisteredData writes such sets into indexed global settings, and loadRegisteredData reads
 * them back, using getRegisteredDataSettingsQuery to fetch every needed path in one query.
 * Equality covers all twelve fields, so sets built here collapse identical registrations.
 */
package com.allaza.AGEphone.Push.B5000

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsQueryForValueCollection
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsUpdateCollection
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath
import com.allaza.AGEphone.Settings.ProfileSettings
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.allaza.b5000pushapi.PKCS12
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

/**
 * Every field defaults to an empty string or false. RegistrationData() is therefore the value the
 * loader returns when there is nothing to register or loading fails, and all such default
 * instances are equal to each other.
 */
class RegistrationData(
    val appId: String = "",
    val encryptionKey: String = "",
    val encryptionIv: String = "",
    val deviceToken: String = "",
    val endpoint: String = "",
    val verifyCertificate: Boolean = false,
    val useClientCertificate: Boolean = false,
    val clientCertificateP12Data: String = "",
    val clientCertificateP12Password: String = "",
    val domain: String = "",
    val userId: String = "",
    val password: String = ""
) {
    /**
     * Wraps this value as a registration with no recorded unregister failure.
     */
    fun registered() = Registered(this)

    /**
     * Compares all twelve fields, the secrets included, and requires exactly the same class. Two
     * values that differ only in password or endpoint are therefore distinct members of a Set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RegistrationData

        if (appId != other.appId) return false
        if (encryptionKey != other.encryptionKey) return false
        if (encryptionIv != other.encryptionIv) return false
        if (deviceToken != other.deviceToken) return false
        if (endpoint != other.endpoint) return false
        if (verifyCertificate != other.verifyCertificate) return false
        if (useClientCertificate != other.useClientCertificate) return false
        if (clientCertificateP12Data != other.clientCertificateP12Data) return false
        if (clientCertificateP12Password != other.clientCertificateP12Password) return false
        if (domain != other.domain) return false
        if (userId != other.userId) return false
        if (password != other.password) return false

        return true
    }

    /**
     * Combines the same twelve fields as equals with the usual multiply-by-31 scheme, so equal
     * instances get equal hashes, as HashSet and setOf rely on.
     */
    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + encryptionKey.hashCode()
        result = 31 * result + encryptionIv.hashCode()
        result = 31 * result + deviceToken.hashCode()
        result = 31 * result + endpoint.hashCode()
        result = 31 * result + verifyCertificate.hashCode()
        result = 31 * result + useClientCertificate.hashCode()
        result = 31 * result + clientCertificateP12Data.hashCode()
        result = 31 * result + clientCertificateP12Password.hashCode()
        result = 31 * result + domain.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + password.hashCode()
        return result
    }

    /**
     * Prints only appId, deviceToken, endpoint, both certificate flags, domain and userId. The
     * encryption key and IV, the certificate data and both passwords are left out, so logging an
     * instance does not show them.
     */
    override fun toString(): String {
        return "RegistrationData(" +
                "appId='$appId', " +
                "deviceToken='$deviceToken', " +
                "endpoint='$endpoint', " +
                "verifyCertificate=$verifyCertificate, " +
                "useClientCertificate = $useClientCertificate, " +
                "domain='$domain', " +
                "userId='$userId')"
    }

    /**
     * Because this is a data class, its equality includes the failure time. The same
     * RegistrationData with and without a failure time are two different elements of a
     * Set<Registered>.
     */
    data class Registered(
        val registrationData: RegistrationData,
        val firstUnregisterFailedDateTimeOrNull: ZonedDateTime? = null
    ) {
        /**
         * Builds from stored epoch milliseconds. A null time stays null, while a value such as 0
         * becomes the epoch instant in the device's default zone.
         */
        constructor(
            registrationData: RegistrationData,
            firstUnregisterFailedTimeOrNull: Long?
        ) : this(
            registrationData,
            firstUnregisterFailedTimeOrNull?.toZonedDateTime()
        )

        /**
         * Returns a copy stamped with the current time and replaces any earlier failure time. The
         * grace period counts from the stored time, so calling this on an already failed entry
         * restarts it; check isUnregisterFailed first to keep the first failure.
         */
        fun unregisterFailed(): Registered {
            return Registered(registrationData, ZonedDateTime.now())
        }

        /**
         * Computed once at construction, which stays correct because the class is immutable. Since
         * it is declared in the body, it takes no part in equals, hashCode or copy.
         */
        val isUnregisterFailed = firstUnregisterFailedDateTimeOrNull != null

        /**
         * True only when a failure time exists and at least EXPIRE_FOR_UNREGISTER_IN_DAYS whole
         * days have passed since it. DAYS.between truncates, so a failure at 10:00 on day 0 is not
         * expired at 09:59 on day 10 (9 days) but is expired at 10:00 (10 days). Without a failure
         * time the result is false.
         */
        fun isUnregisterExpired(): Boolean {
            return firstUnregisterFailedDateTimeOrNull?.let {
                ChronoUnit.DAYS.between(
                    it,
                    ZonedDateTime.now()
                ) >= EXPIRE_FOR_UNREGISTER_IN_DAYS
            } ?: false
        }

        companion object {
            // 未登録扱いにするまでの猶予期間(日)
            private const val EXPIRE_FOR_UNREGISTER_IN_DAYS = 10L

            /**
             * Reads the Long as epoch milliseconds, the same unit saveRegisteredData writes, and
             * places it in the system default zone. ZonedDateTime.now in isUnregisterExpired uses
             * that same zone.
             */
            private fun Long.toZonedDateTime(): ZonedDateTime {
                return Instant
                    .ofEpochMilli(this)
                    .atZone(ZoneId.systemDefault())
            }
        }
    }

    companion object {
        private const val LOG_TAG = "RegistrationData"

        /**
         * Returns the registrations the current settings call for: the primary endpoint, plus the
         * secondary one when it is set. It returns a single default RegistrationData instead when
         * the profile is disabled, built-in B5000 push is not selected, there is no current
         * profile, or a settings read throws a SettingBaseException.
         */
        fun loadFromCurrentProfile(
            settingsAccessor: SettingsAccessor
        ): Set<RegistrationData> {
            // Both branches of the conditional return directly, so the final return after the
            // catch blocks is reached only through an exception.
            try {
                // プロファイルがオンになっているかの判断
                val enabled = settingsAccessor
                    .readCurrentProfileBooleanValue(ProfileSettingPath.ACCOUNT_IS_ENABLE)

                // 組み込みB5000が選択されているかの判断
                val pushType = PushType.readCurrent()

                // Both conditions must hold; for example, an enabled profile with another push
                // type still yields the single default value.
                return if (enabled && pushType == PushType.Builtin.B5000) {
                    // Read first but used only later, to decide whether a second entry is built; a
                    // blank value means there is no secondary endpoint.
                    val secondaryEndpoint = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_B5000_ENDPOINT_SECONDARY)
                    val appId = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_B5000_APP_ID)
                    val encryptionKey = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_B5000_ENCRYPTION_KEY)
                    val encryptionIv = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_B5000_ENCRYPTION_IV)
                    // The device token is taken from the stored Google registration id setting,
                    // not from the B5000 settings.
                    val deviceToken = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID)
                    val endpoint = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_B5000_ENDPOINT)
                    val verifyCertificate = settingsAccessor
                        .readGlobalBooleanValue(GlobalSettingPath.PUSH_B5000_VERIFY_CERTIFICATE)
                    val useClientCertificate = settingsAccessor
                        .readGlobalBooleanValue(GlobalSettingPath.PUSH_B5000_USE_CLIENT_CERTIFICATE)
                    // This is a file path; the certificate itself is loaded below, and the path is
                    // not kept in the result.
                    val clientCertificateP12Path = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_B5000_CLIENT_CERTIFICATE_P12)
                    val clientCertificateP12Password = settingsAccessor
                        .readGlobalStringValue(GlobalSettingPath.PUSH_B5000_CLIENT_CERTIFICATE_P12_PASSWORD)
                    // p12ファイルのパスから文字列を取得
                    val clientCertificateP12Data = try {
                        // Yields the PKCS12 content as base64 only when the path is non-blank and
                        // the file exists. A blank path or a missing file gives null, and orEmpty
                        // turns that, like a failed read, into an empty string, so loading carries
                        // on without client certificate data instead of failing.
                        clientCertificateP12Path
                            .takeIf { it.isNotBlank() }
                            ?.let { File(it) }
                            ?.takeIf { it.exists() }
                            ?.let { PKCS12(it, clientCertificateP12Password).base64String }
                    } catch (ex: IOException) {
                        // An IOException while reading the file is logged and treated like an
                        // absent file; other exceptions are not caught here.
                        ManagedLog.w("RegistrationData", "Could not read p12 file (${ex.message})")
                        null
                    }.orEmpty()

                    // The account fields come from the current profile, unlike the push settings
                    // above, which are global.
                    val domain = settingsAccessor
                        .readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_DOMAIN)
                    val userId = settingsAccessor
                        .readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_USER_ID)
                    val password = settingsAccessor
                        .readCurrentProfileStringValue(ProfileSettingPath.ACCOUNT_PASSWORD)

                    // Arguments are positional and follow the constructor order exactly. Most are
                    // Strings, so swapping two of them would still compile.
                    val primary = RegistrationData(
                        appId,
                        encryptionKey,
                        encryptionIv,
                        deviceToken,
                        endpoint,
                        verifyCertificate,
                        useClientCertificate,
                        clientCertificateP12Data,
                        clientCertificateP12Password,
                        domain,
                        userId,
                        password
                    )
                    // Uses the same values as primary except for the endpoint.
                    val secondary: RegistrationData? = if (secondaryEndpoint.isNotBlank()) {
                        RegistrationData(
                            appId,
                            encryptionKey,
                            encryptionIv,
                            deviceToken,
                            secondaryEndpoint,
                            verifyCertificate,
                            useClientCertificate,
                            clientCertificateP12Data,
                            clientCertificateP12Password,
                            domain,
                            userId,
                            password
                        )
                    } else null

                    // setOfNotNull drops a null secondary. Because equals covers all fields, a
                    // secondary endpoint equal to the primary one collapses to one element: both
                    // set to the same string gives a set of size 1.
                    setOfNotNull(primary, secondary)
                } else setOf(RegistrationData())
            } catch (e: SettingsAccessor.NoCurrentProfileException) {
                // A missing current profile is an expected state and is logged only at debug
                // level.
                ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "No current profile")
            } catch (e: Exceptions.SettingBaseException) {
                // Other settings failures are logged as warnings; both cases fall through to the
                // default result.
                ManagedLog.wTagged(LOG_TAG, "PUSH_NOTIFICATION", "Failed load PushRegistrationData(${e.message})")
            }
            return setOf(RegistrationData())
        }

        /**
         * Reads back what saveRegisteredData stored: the query fetches the count and every indexed
         * field in one call, then entry i is rebuilt from the values at index i. Any
         * SettingBaseException yields an empty set instead of propagating.
         */
        fun loadRegisteredData(settingsAccessor: SettingsAccessor): Set<Registered> {
            return try {
                // The count is read twice, once while building the query and once from its result.
                // The map runs from 0 up to but not including that count, so a count of 0 gives an
                // empty set.
                settingsAccessor
                    .readGlobalSettingRegularValues(getRegisteredDataSettingsQuery(settingsAccessor))
                    .let { collection ->
                        val dataCount =
                            collection.getIntValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_COUNT.getIndexedPath())
                        (0..<dataCount).map {
                            val appId =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_APP_ID.getIndexedPath(it))
                            val encryptionKey =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENCRYPTION_KEY.getIndexedPath(it))
                            val encryptionIv =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENCRYPTION_IV.getIndexedPath(it))
                            val deviceToken =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_DEVICE_TOKEN.getIndexedPath(it))
                            val endpoint =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENDPOINT.getIndexedPath(it))
                            val verifyCertificate =
                                collection.getBooleanValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_VERIFY_CERTIFICATE.getIndexedPath(it))
                            val useClientCertificate =
                                collection.getBooleanValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_USE_CLIENT_CERTIFICATE.getIndexedPath(it))
                            val clientCertificateP12Data =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_DATA.getIndexedPath(it))
                            val clientCertificateP12Password =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_PASSWORD.getIndexedPath(it))
                            val domain =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_DOMAIN.getIndexedPath(it))
                            val userId =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_USER_ID.getIndexedPath(it))
                            val password =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_PASSWORD.getIndexedPath(it))

                            // Stored as text. The empty string written when there is no failure,
                            // or any non-numeric text, becomes null through toLongOrNull; a number
                            // is read as epoch milliseconds.
                            val firstUnregisterFailedTimeOrNull =
                                collection.getStringValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_FIRST_UNREGISTER_FAILED_TIME.getIndexedPath(it))
                                    .toLongOrNull()
                            // Rebuilt entries that match in all fields and in failure time
                            // collapse in toSet, so the result can hold fewer elements than the
                            // stored count.
                            Registered(
                                RegistrationData(
                                    appId,
                                    encryptionKey,
                                    encryptionIv,
                                    deviceToken,
                                    endpoint,
                                    verifyCertificate,
                                    useClientCertificate,
                                    clientCertificateP12Data,
                                    clientCertificateP12Password,
                                    domain,
                                    userId,
                                    password
                                ),
                                firstUnregisterFailedTimeOrNull
                            )
                        }.toSet()
                    }
            } catch (e: Exceptions.SettingBaseException) {
                ManagedLog.wTagged(LOG_TAG, "PUSH_NOTIFICATION", "Failed load RegisteredData(${e.message})")
                emptySet()
            }
        }

        /**
         * Same as loadRegisteredData, but drops entries whose unregister has been failing for at
         * least the grace period. Entries that never failed, or failed more recently, are kept.
         */
        fun loadAvailableRegisteredData(settingsAccessor: SettingsAccessor): Set<Registered> {
            return loadRegisteredData(settingsAccessor).filterNot { it.isUnregisterExpired() }
                .toSet()
        }

        /**
         * Writes the whole set as indexed global settings: the count, then thirteen values per
         * entry at indexes 0 to size minus 1, in the set's iteration order. Everything goes into
         * one collection that is written at once. Only indexes below the new count are written
         * here, and loadRegisteredData never reads past the count.
         */
        fun saveRegisteredData(settingsAccessor: SettingsAccessor, dataSet: Set<Registered>) {
            try {
                // The count path comes from settingsAccessor.getIndexedPath here, while the
                // per-entry paths call getIndexedPath on the path itself.
                val collection = GlobalSettingsUpdateCollection().apply {
                    addOrReplaceGlobalSettingUpdate(
                        settingsAccessor.getIndexedPath(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_COUNT),
                        dataSet.size
                    )
                }
                dataSet.forEachIndexed { index, info ->
                    val data = info.registrationData
                    val firstUnregisterFailedTimeOrNull = info.firstUnregisterFailedDateTimeOrNull
                    collection.apply {
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_APP_ID.getIndexedPath(
                                index
                            ), data.appId
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENCRYPTION_KEY.getIndexedPath(
                                index
                            ), data.encryptionKey
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENCRYPTION_IV.getIndexedPath(
                                index
                            ), data.encryptionIv
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_DEVICE_TOKEN.getIndexedPath(
                                index
                            ), data.deviceToken
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENDPOINT.getIndexedPath(
                                index
                            ), data.endpoint
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_VERIFY_CERTIFICATE.getIndexedPath(
                                index
                            ), data.verifyCertificate
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_USE_CLIENT_CERTIFICATE.getIndexedPath(
                                index
                            ), data.useClientCertificate
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_DATA.getIndexedPath(
                                index
                            ), data.clientCertificateP12Data
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_PASSWORD.getIndexedPath(
                                index
                            ), data.clientCertificateP12Password
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_DOMAIN.getIndexedPath(index),
                            data.domain
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_USER_ID.getIndexedPath(index),
                            data.userId
                        )
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_PASSWORD.getIndexedPath(
                                index
                            ), data.password
                        )
                        // Null becomes an empty string, and a time becomes its epoch milliseconds
                        // as text; for example, 1000 ms after the epoch is stored as "1000".
                        // loadRegisteredData parses it back, so any sub-millisecond part is lost.
                        addOrReplaceGlobalSettingUpdate(
                            GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_FIRST_UNREGISTER_FAILED_TIME.getIndexedPath(
                                index
                            ), firstUnregisterFailedTimeOrNull?.toEpochMilli()?.toString().orEmpty()
                        )
                    }
                }

                // The write always runs on the main thread, directly when the caller is already
                // there. Otherwise runBlocking on Dispatchers.Main blocks the calling thread until
                // the write finishes, so this method returns only after the write call has
                // completed.
                if (ApplicationBase.isOnMainThread()) {
                    settingsAccessor.writeSettingRegularValuesSynchronous(collection)
                } else {
                    runBlocking(Dispatchers.Main) {
                        settingsAccessor.writeSettingRegularValuesSynchronous(collection)
                    }
                }
            } catch (e: Exceptions.SettingBaseException) {
                // A failed save is logged and not rethrown, so callers cannot tell from this
                // method that saving failed.
                ManagedLog.wTagged(LOG_TAG, "PUSH_NOTIFICATION", "Failed save PushRegistrationData(${e.message})")
                RegistrationData()
            }
        }

        /**
         * Converts to epoch milliseconds, the unit that the Long constructor of Registered reads
         * back.
         */
        private fun ZonedDateTime.toEpochMilli() = this.toInstant()?.toEpochMilli()

        @Throws(
            EntryNotFoundException::class,
            Exceptions.SettingConsistencyException::class,
            SettingPathInconsistencyException::class,
            ProfileSettings.InvalidConversionException::class
        )
        /**
         * Builds one query holding every path that getRegisteredDataSettingsPaths returns, so
         * loadRegisteredData fetches all stored values in a single read. Which paths are included
         * depends on the count stored at the moment of the call.
         */
        fun getRegisteredDataSettingsQuery(settingsAccessor: SettingsAccessor): GlobalSettingsQueryForValueCollection {
            return getRegisteredDataSettingsPaths(settingsAccessor).let { paths ->
                GlobalSettingsQueryForValueCollection().apply {
                    paths.forEach {
                        addGlobalSettingQueryForValue(it)
                    }
                }
            }
        }

        @Throws(
            EntryNotFoundException::class,
            SettingPathInconsistencyException::class,
            ProfileSettings.InvalidConversionException::class
        )
        /**
         * Reads the stored count directly and returns the count path plus thirteen paths per
         * index. A count of 2 gives 1 + 26 = 27 paths, and a count of 0 gives only the count path.
         * The thirteen per-index paths must stay in step with those saveRegisteredData writes and
         * loadRegisteredData reads.
         */
        fun getRegisteredDataSettingsPaths(settingsAccessor: SettingsAccessor): Set<IndexedPath> {
            val dataCount =
                settingsAccessor.readGlobalIntValue(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_COUNT)
            return mutableSetOf<IndexedPath>().apply {
                add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_COUNT.getIndexedPath())
                (0..<dataCount).forEach {
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_APP_ID.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENCRYPTION_KEY.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENCRYPTION_IV.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_DEVICE_TOKEN.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_ENDPOINT.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_VERIFY_CERTIFICATE.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_USE_CLIENT_CERTIFICATE.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_DATA.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_PASSWORD.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_DOMAIN.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_USER_ID.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_PASSWORD.getIndexedPath(it))
                    add(GlobalSettingPath.PUSH_B5000_REGISTERED_DATA_FIRST_UNREGISTER_FAILED_TIME.getIndexedPath(it))
                }
            }
        }
    }
}
