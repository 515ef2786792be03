/*
 * Holds one process-wide CRM client behind a single object, starting as a placeholder whose every
 * call fails and replaced by init with a versioned implementation chosen from the configuration's
 * apiVersion. Every client method returns an ApiRequest wrapping an RxJava Single, and the outcome
 * reaches callers only through async, which subscribes on the request's scheduler (IO by default)
 * and delivers on the Android main thread. Before any callback sees an error, the request's
 * convertError maps it to AGEphoneCrmApiError. One of the init overloads must run before use,
 * deinit puts the placeholder back, and isInitialized tells the two states apart by comparing
 * against that placeholder.
 */
package com.allaza.agephonecrmapi

import android.graphics.Bitmap
import com.allaza.agephonecrmapi.api.v7.AGEphoneCrmApiClient
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.security.InvalidParameterException
import java.util.Date
import java.util.Locale

object AGEphoneCrmApi {

    /**
     * Contract shared by the versioned implementations and the placeholder; every operation hands
     * back an ApiRequest rather than a result, so the caller chooses when to subscribe and where
     * callbacks run.
     */
    interface Client {
        /**
         * Mutable so the caller can swap credentials and session state; on the placeholder an
         * assignment is discarded and each read returns a fresh default object.
         */
        var authentication: Authentication
        var session: Session
        val config: Configuration

        fun login(
            tenantId: String,
            user: String,
            password: String
        ): ApiRequest<Session>

        fun logout(): ApiRequest<LogoutResult>

        /**
         * Derived on each read from session.isAvailable, so it changes whenever session is
         * reassigned; on the placeholder it always reflects a newly built default Session.
         */
        val isLoggedIn: Boolean
            get() = session.isAvailable

        /**
         * All filters and paging values default to null so Kotlin callers can pass only what they
         * need; how a null is sent is decided by the implementation.
         */
        fun getContacts(
            searchString: String? = null,
            searchMode: SearchMode? = null,
            contactType: ContactType? = null,
            page: Int? = null,
            perPage: Int? = null
        ): ApiRequest<LookupContactsResult>

        fun addressBookOverviewLookup(
            searchString: String?,
            phoneticFilter: PhoneticFilter?,
            contactType: ContactType?,
            groupName: String?,
            organizationName: String?
        ): ApiRequest<AddressBookOverviewResult>

        fun addressBookLetterLookup(
            letter: Char,
            searchString: String?,
            phoneticFilter: PhoneticFilter?,
            contactType: ContactType?,
            groupName: String?,
            organizationName: String?
        ): ApiRequest<AddressBookLetterResult>

        fun addressBookOrganizationsLookup(): ApiRequest<List<String>>

        /**
         * append defaults to false, so a call that passes only the contact list uses the
         * non-append form.
         */
        fun addressBookUpload(
            contacts: List<ContactFormData>,
            append: Boolean = false
        ): ApiRequest<AddressBookUploadResult>

        fun getPredictiveDialingContacts(
            number: String,
            limit: Int?
        ): ApiRequest<LookupPredictiveDialingContactsResult>

        fun getFavoriteContacts(
            offset: Int?,
            limit: Int?
        ): ApiRequest<LookupFavoriteContactsResult>

        fun favoriteContact(
            contactIdentifier: String,
            phoneNumberType: PhoneNumberType?
        ): ApiRequest<Contact>

        fun unfavoriteContact(
            contactIdentifier: String,
            phoneNumberType: PhoneNumberType?
        ): ApiRequest<Contact>

        fun getQuickDialSlots(
            page: Int? = null,
            perPage: Int? = null
        ): ApiRequest<LookupQuickDialSlotsResult>

        fun setQuickDialSlot(
            position: Int,
            contactIdentifier: String,
            triggeredAt: Date
        ): ApiRequest<Contact>

        fun clearQuickDialSlot(
            position: Int,
            triggeredAt: Date
        ): ApiRequest<Unit>

        fun getContactById(
            id: String
        ): ApiRequest<Contact>

        fun getContactByNumber(
            number: String
        ): ApiRequest<Contact>

        fun createContact(
            contactFormData: ContactFormData
        ): ApiRequest<Contact>

        fun updateContact(
            id: String,
            contactFormData: ContactFormData
        ): ApiRequest<Contact>

        fun updateContactPicture(
            id: String,
            bitmap: Bitmap
        ): ApiRequest<Unit>

        fun deleteContactPicture(
            id: String
        ): ApiRequest<Unit>

        fun deleteContact(
            id: String
        ): ApiRequest<Unit>

        /**
         * Kept beside the all-defaults overload below: a bare getGroups() call resolves to this
         * one because Kotlin prefers a candidate that needs no default arguments, so
         * implementations must provide both.
         */
        fun getGroups(): ApiRequest<LookupGroupsResult>

        fun getGroups(
            includeContactsCount: Boolean? = null,
            contactsSearchString: String? = null,
            contactsSearchMode: SearchMode? = null,
            page: Int? = null,
            perPage: Int? = null
        ): ApiRequest<LookupGroupsResult>

        fun getGroupById(
            id: String
        ): ApiRequest<Group>

        fun getContactsInGroup(
            id: String,
            contactsSearchString: String? = null,
            contactsSearchMode: SearchMode? = null,
            page: Int? = null,
            perPage: Int? = null
        ): ApiRequest<LookupContactsResult>

        /**
         * Chains down to the six-argument form: getCallHistoryEntries() becomes
         * getCallHistoryEntries(1), which becomes getCallHistoryEntries(1, null, null, null, null,
         * null), so an implementation only has to supply the full overload.
         */
        fun getCallHistoryEntries(): ApiRequest<LookupCallHistoryResult> = getCallHistoryEntries(1)

        fun getCallHistoryEntries(
            page: Int
        ): ApiRequest<LookupCallHistoryResult> = getCallHistoryEntries(page, null, null, null, null, null)

        /**
         * A call such as getCallHistoryEntries(2, 50) lands here rather than in the overload with
         * defaults, and forwards as (2, 50, null, null, null, null).
         */
        fun getCallHistoryEntries(
            page: Int,
            perPage: Int
        ): ApiRequest<LookupCallHistoryResult>  = getCallHistoryEntries(page, perPage, null, null, null, null)

        fun getCallHistoryEntries(
            page: Int,
            perPage: Int? = null,
            sortOrder: SortOrder? = null,
            filterCallType: CallTypeFilter? = null,
            filterDirection: DirectionFilter? = null,
            filterMissed: MissedFilter? = null
        ): ApiRequest<LookupCallHistoryResult>

        /**
         * Same filters as the page-based lookup, but positioned by offset and limit instead of
         * page and perPage.
         */
        fun getCallHistoryEntriesByOffset(
            offset: Int,
            limit: Int? = null,
            sortOrder: SortOrder? = null,
            filterCallType: CallTypeFilter? = null,
            filterDirection: DirectionFilter? = null,
            filterMissed: MissedFilter? = null
        ): ApiRequest<LookupCallHistoryResult>

        /**
         * Only the first five values are required; every SIP URI field and its parsed parts
         * default to null, so a caller can record a call from its id, type, direction, connect
         * flag and start time alone.
         */
        fun postCallHistoryEntry(
            sipCallId: String,
            callType: CallType,
            direction: Direction,
            didConnect: Boolean,
            startedAt: Date,
            finishedAt: Date? = null,
            locationLatitude: Float? = null,
            locationLongitude: Float? = null,
            customData: String? = null,
            localInfoUri: String? = null,
            localInfoUriParsedUserId: String? = null,
            localInfoUriParsedDisplayName: String? = null,
            localInfoUriParsedDomain: String? = null,
            localContactUri: String? = null,
            localPPreferredIdentityUri: String? = null,
            localPAssociatedUri: String? = null,
            localPCalledPartyIdUri: String? = null,
            remoteInfoUri: String? = null,
            remoteInfoUriParsedUserId: String? = null,
            remoteInfoUriParsedDisplayName: String? = null,
            remoteInfoUriParsedDomain: String? = null,
            remotePAssertedIdentityUri: String? = null,
            remotePAssertedIdentityUriParsedUserId: String? = null,
            remotePAssertedIdentityUriParsedDisplayName: String? = null,
            remotePAssertedIdentityUriParsedDomain: String? = null,
            remoteContactUri: String? = null,
            remoteDialedNumber: String? = null,
            remoteDialedName: String? = null,
            filteredRemoteUserIdForLookup: String? = null,
            filteredRemoteUserIdForScreen: String? = null,
            denyDisplayUserId: String? = null,
            denyDisplayDomain: String? = null
        ): ApiRequest<CallHistoryEntry>

        fun deleteCallHistoryEntriesAll(): ApiRequest<Unit>

        fun deleteCallHistoryEntryById(
            id: String
        ): ApiRequest<CallHistoryEntry>

        /**
         * currentRevisionId is nullable but has no default, so callers must pass it explicitly,
         * even as null.
         */
        fun getBlacklist(
            currentRevisionId: Int?
        ): ApiRequest<BlacklistResult>
    }

    private class NotInitializedClient : Client {

        /**
         * A new Authentication is built on each read and the setter ignores its value, so
         * client.authentication = x followed by a read never returns x.
         */
        override var authentication: Authentication
            get() = Authentication()
            set(value) {}
        override val config: Configuration
            get() = Configuration()
        override var session: Session
            get() = Session()
            set(value) {}

        /**
         * Single.error makes the failure surface only when async subscribes, where convertError
         * passes NotInitialized through AGEphoneCrmApiError.from before onError sees it.
         */
        private fun <T> notInitialized(): ApiRequest<T> = InvalidApiRequest<T>(Single.error(AGEphoneCrmApiError.NotInitialized))

        override fun login(
            tenantId: String,
            user: String,
            password: String
        ) = notInitialized<Session>()

        override fun logout() =
            notInitialized<LogoutResult>()

        override fun getContacts(
            searchString: String?, searchMode: SearchMode?, contactType: ContactType?, page: Int?, perPage: Int?
        ) = notInitialized<LookupContactsResult>()

        override fun addressBookOverviewLookup(
            searchString: String?,
            phoneticFilter: PhoneticFilter?,
            contactType: ContactType?,
            groupName: String?,
            organizationName: String?
        ) = notInitialized<AddressBookOverviewResult>()

        override fun addressBookLetterLookup(
            letter: Char,
            searchString: String?,
            phoneticFilter: PhoneticFilter?,
            contactType: ContactType?,
            groupName: String?,
            organizationName: String?
        ) = notInitialized<AddressBookLetterResult>()

        override fun addressBookOrganizationsLookup() =
            notInitialized<List<String>>()

        override fun addressBookUpload(
            contacts: List<ContactFormData>,
            append: Boolean
        ) = notInitialized<AddressBookUploadResult>()

        override fun getPredictiveDialingContacts(
            number: String, limit: Int?
        ) = notInitialized<LookupPredictiveDialingContactsResult>()

        override fun getFavoriteContacts(
            offset: Int?,
            limit: Int?
        ) = notInitialized<LookupFavoriteContactsResult>()

        override fun favoriteContact(
            contactIdentifier: String,
            phoneNumberType: PhoneNumberType?
        ) = notInitialized<Contact>()


        override fun unfavoriteContact(
            contactIdentifier: String,
            phoneNumberType: PhoneNumberType?
        ) = notInitialized<Contact>()

        override fun getQuickDialSlots(
            page: Int?,
            perPage: Int?
        ) = notInitialized<LookupQuickDialSlotsResult>()

        override fun setQuickDialSlot(
            position: Int,
            contactIdentifier: String,
            triggeredAt: Date
        ) = notInitialized<Contact>()

        override fun clearQuickDialSlot(
            position: Int,
            triggeredAt: Date
        ) = notInitialized<Unit>()

        override fun getContactById(
            id: String
        ) = notInitialized<Contact>()

        override fun getContactByNumber(
            number: String
        ) = notInitialized<Contact>()

        override fun createContact(
            contactFormData: ContactFormData
        ) = notInitialized<Contact>()

        override fun updateContact(
            id: String,
            contactFormData: ContactFormData
        ) = notInitialized<Contact>()

        override fun updateContactPicture(
            id: String,
            bitmap: Bitmap
        ) = notInitialized<Unit>()

        override fun deleteContactPicture(
            id: String
        ) = notInitialized<Unit>()

        override fun deleteContact(
            id: String
        ) = notInitialized<Unit>()

        override fun getGroups() = notInitialized<LookupGroupsResult>()

        override fun getGroups(
            includeContactsCount: Boolean?,
            contactsSearchString: String?,
            contactsSearchMode: SearchMode?,
            page: Int?,
            perPage: Int?
        ) = notInitialized<LookupGroupsResult>()

        override fun getGroupById(id: String) = notInitialized<Group>()

        override fun getContactsInGroup(
            id: String,
            contactsSearchString: String?,
            contactsSearchMode: SearchMode?,
            page: Int?,
            perPage: Int?
        ) = notInitialized<LookupContactsResult>()

        override fun getCallHistoryEntries(
            page: Int,
            perPage: Int?,
            sortOrder: SortOrder?,
            filterCallType: CallTypeFilter?,
            filterDirection: DirectionFilter?,
            filterMissed: MissedFilter?
        ) = notInitialized<LookupCallHistoryResult>()

        override fun getCallHistoryEntriesByOffset(
            offset: Int,
            limit: Int?,
            sortOrder: SortOrder?,
            filterCallType: CallTypeFilter?,
            filterDirection: DirectionFilter?,
            filterMissed: MissedFilter?
        ) = notInitialized<LookupCallHistoryResult>()

        override fun postCallHistoryEntry(
            sipCallId: String,
            callType: CallType,
            direction: Direction,
            didConnect: Boolean,
            startedAt: Date,
            finishedAt: Date?,
            locationLatitude: Float?,
            locationLongitude: Float?,
            customData: String?,
            localInfoUri: String?,
            localInfoUriParsedUserId: String?,
            localInfoUriParsedDisplayName: String?,
            localInfoUriParsedDomain: String?,
            localContactUri: String?,
            localPPreferredIdentityUri: String?,
            localPAssociatedUri: String?,
            localPCalledPartyIdUri: String?,
            remoteInfoUri: String?,
            remoteInfoUriParsedUserId: String?,
            remoteInfoUriParsedDisplayName: String?,
            remoteInfoUriParsedDomain: String?,
            remotePAssertedIdentityUri: String?,
            remotePAssertedIdentityUriParsedUserId: String?,
            remotePAssertedIdentityUriParsedDisplayName: String?,
            remotePAssertedIdentityUriParsedDomain: String?,
            remoteContactUri: String?,
            remoteDialedNumber: String?,
            remoteDialedName: String?,
            filteredRemoteUserIdForLookup: String?,
            filteredRemoteUserIdForScreen: String?,
            denyDisplayUserId: String?,
            denyDisplayDomain: String?
        ) = notInitialized<CallHistoryEntry>()

        override fun deleteCallHistoryEntriesAll() =
            notInitialized<Unit>()

        override fun deleteCallHistoryEntryById(id: String) = notInitialized<CallHistoryEntry>()

        override fun getBlacklist( currentRevisionId: Int?) = notInitialized<BlacklistResult>() // TODO: currentRevisionId optional?

        /**
         * Plain ApiRequest using the default IO scheduler; it exists only to give the
         * placeholder's failing Singles the shared error mapping.
         */
        class InvalidApiRequest<T>(single: Single<T>, scheduler: Scheduler = Schedulers.io()) : ApiRequest<T>(single, scheduler) {
            override fun convertError(t: Throwable): AGEphoneCrmApiError = AGEphoneCrmApiError.from(t)
        }
    }

    /**
     * Base wrapper that every client operation returns; subclasses supply convertError, and the
     * wrapped Single can be replaced only from inside this class.
     */
    abstract class ApiRequest<T>(single: Single<T>, private val scheduler: Scheduler = Schedulers.io()) {
        /**
         * Reassigned by addCallbackForBackground, so whichever Single is stored when async runs is
         * the one executed.
         */
        var single: Single<T> = single
            private set

        /**
         * subscribeOn moves the upstream work to the request's scheduler and observeOn moves the
         * emissions back, so callbacks run on the Android main thread while the request itself
         * runs off it.
         */
        private fun getAsync(): Single<T> {
            return single
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * The success callback gets the value on the main thread; every failure, whatever its
         * type, goes through convertError first, so onError always receives an
         * AGEphoneCrmApiError.
         */
        fun async(onSuccess: (T)->Unit, onError: (AGEphoneCrmApiError)->Unit) {
            getAsync().subscribe(onSuccess) { error: Throwable ->
                onError(convertError(error))
            }
        }

        /**
         * Overload for Java callers built on the two callback interfaces below; OnSuccess<in T>
         * also accepts a handler typed for a supertype of T.
         */
        fun async(onSuccess: OnSuccess<in T>, onError: OnError) {
            async({onSuccess.call(it)}, {onError.call(it)})
        }

        /**
         * Mapping hook used both by async and by the background error callback, so one failure is
         * converted once for each place it is observed.
         */
        abstract fun convertError(t: Throwable): AGEphoneCrmApiError

        // add callback to run before success. Can be used to add clean up code that are needed for subsequent requests
        // but still needs run on background thread
        fun addCallbackForBackground(onSuccess: ((T)->Unit)? = null, onError: ((AGEphoneCrmApiError)->Unit)? = null) : ApiRequest<T> {
            // Wraps the current Single in place and returns this same instance, so calls can be
            // chained before async; calling it twice stacks both sets of callbacks in call order,
            // and both run upstream of observeOn, on the request's scheduler rather than the main
            // thread.
            var tempSingle = single
            onSuccess?.let {
                tempSingle = tempSingle.doOnSuccess(it)
            }
            onError?.let {
                // doOnError only observes the failure, so the error still propagates and reaches
                // the onError given to async afterwards.
                tempSingle = tempSingle.doOnError { error: Throwable ->
                    onError(convertError(error))
                }
            }
            // Stored back so that a later async subscribes to the wrapped chain; hooks added after
            // async has already subscribed do not affect that subscription.
            single = tempSingle
            return this
        }
    }

    /**
     * Settings handed to the versioned clients; apiVersion alone selects the implementation in
     * init(config), and the empty-string defaults would fail that selection with an exception.
     */
    data class Configuration(
        val apiRoot: String = "",
        val apiVersion: String = "",
        val userAgent: String = "",
        val clientId: String = "",
        val locale: Locale = Locale.getDefault(),
        val isDebug: Boolean = false
    )

    /**
     * Single shared instance, so isInitialized can detect the placeholder by comparison and deinit
     * can restore exactly this object.
     */
    @JvmStatic
    private val NOT_INITIALIZED_CLIENT: Client = NotInitializedClient()

    /**
     * Only the init overloads can replace it; until then every call goes to the placeholder and
     * fails with NotInitialized.
     */
    @JvmStatic
    var client: Client = NOT_INITIALIZED_CLIENT
        private set

    /**
     * The placeholder does not override equals, so this is a reference comparison and is true
     * after init with any other client.
     */
    @JvmStatic
    val isInitialized: Boolean
        get() = client != NOT_INITIALIZED_CLIENT

    /**
     * contains is a case-sensitive substring test, so any apiRoot without that host resolves to
     * "v8", and the choice is then handed to the overload that takes an explicit version.
     */
    @JvmStatic
    @JvmOverloads
    fun init(apiRoot: String, userAgent: String, clientId: String, locale: Locale = Locale.getDefault(), isDebug: Boolean = false) {
        // this host is served with the v7 API, every other one with v8
        init(
            apiRoot,
            if (apiRoot.contains("crm.legacyhost.example")) "v7" else "v8",
            userAgent,
            clientId,
            locale,
            isDebug
        )
    }

    @JvmStatic
    @JvmOverloads
    fun init(apiRoot: String, apiVersion: String, userAgent: String, clientId: String, locale: Locale = Locale.getDefault(), isDebug: Boolean = false) {
        init(
            Configuration(
                apiRoot,
                apiVersion,
                userAgent,
                clientId,
                locale, isDebug
            )
        )
    }

    /**
     * Picks the implementation by exact string match: "v7" or "v8" build the matching client,
     * while anything else, including "V8" or an empty string, throws InvalidParameterException
     * before the current client is touched, so it stays as it was.
     */
    @JvmStatic
    fun init(config: Configuration) {
        val client: Client = when(config.apiVersion) {
            "v7" -> AGEphoneCrmApiClient.V7ClientImpl(config)
            "v8" -> com.allaza.agephonecrmapi.api.v8.AGEphoneCrmApiClient.V8ClientImpl(config)
            else -> throw InvalidParameterException("Unknown api version in use")
        }
        init(client)
    }

    /**
     * Accepts any Client implementation and replaces the current one outright; the previous client
     * is not logged out or otherwise notified.
     */
    @JvmStatic
    fun init(client: Client) {
        AGEphoneCrmApi.client = client
    }

    /**
     * Puts the shared placeholder back, so later calls fail with NotInitialized and isInitialized
     * returns false; the old client's session is left as it was.
     */
    @JvmStatic
    fun deinit() {
        AGEphoneCrmApi.init(NOT_INITIALIZED_CLIENT)
    }

    /**
     * Callback interfaces for Java callers of the async overload, which adapts them to Kotlin
     * lambdas.
     */
    interface OnSuccess<T> {
        fun call(data: T)
    }

    interface OnError {
        fun call(error: AGEphoneCrmApiError)
    }

    const val LOG_TAG = "AGEphoneCrmApi"

    const val HEADER_CLIENT_ID = "X-Client-Id"
    const val HEADER_ACCEPT_VERSION = "Accept-Version"
    /**
     * Same "v8" string that the first init overload picks for every host other than the one it
     * checks.
     */
    const val HEADER_ACCEPT_VERSION_VALUE_DEFAULT = "v8"
    const val HEADER_REQUEST_ID = "X-Request-Id"
    const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
    const val HEADER_AGEET_ACCESS_TOKEN = "X-Ageet-Access-Token"
    const val HEADER_AGEET_USER_AGENT = "X-Ageet-User-Agent"
}
