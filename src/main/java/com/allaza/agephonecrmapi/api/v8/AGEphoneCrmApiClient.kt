/*
 * Builds a version-8 client for a CRM REST API on top of Retrofit, OkHttp, Gson and RxJava 2. The
 * Gson instance, OkHttp client, Retrofit interface and single-thread scheduler are created lazily
 * on first use. Every outgoing call passes through a header interceptor that reads the client's
 * current config and session. Most endpoint methods wrap the Retrofit Single so that it logs in
 * first if needed and retries once after an Unauthorized error. Login and logout write the shared
 * session and authentication fields, and the code serializes that work on one thread so it cannot
 * interleave with the session checks.
 */
package com.allaza.agephonecrmapi.api.v8

import android.graphics.Bitmap

import com.allaza.agephonecrmapi.AGEphoneCrmApi
import com.allaza.agephonecrmapi.AGEphoneCrmApiError
import com.allaza.agephonecrmapi.AddressBook
import com.allaza.agephonecrmapi.AddressBookLetterResult
import com.allaza.agephonecrmapi.AddressBookOverviewResult
import com.allaza.agephonecrmapi.AddressBookUploadResult
import com.allaza.agephonecrmapi.Authentication
import com.allaza.agephonecrmapi.BlacklistResult
import com.allaza.agephonecrmapi.CallHistoryEntry
import com.allaza.agephonecrmapi.CallType
import com.allaza.agephonecrmapi.CallTypeFilter
import com.allaza.agephonecrmapi.Contact
import com.allaza.agephonecrmapi.ContactFormData
import com.allaza.agephonecrmapi.ContactType
import com.allaza.agephonecrmapi.Direction
import com.allaza.agephonecrmapi.DirectionFilter
import com.allaza.agephonecrmapi.Group
import com.allaza.agephonecrmapi.LogoutResult
import com.allaza.agephonecrmapi.LookupCallHistoryResult
import com.allaza.agephonecrmapi.LookupContactsResult
import com.allaza.agephonecrmapi.LookupFavoriteContactsResult
import com.allaza.agephonecrmapi.LookupGroupsResult
import com.allaza.agephonecrmapi.LookupPredictiveDialingContactsResult
import com.allaza.agephonecrmapi.LookupQuickDialSlotsResult
import com.allaza.agephonecrmapi.MissedFilter
import com.allaza.agephonecrmapi.PhoneNumberType
import com.allaza.agephonecrmapi.PhoneticFilter
import com.allaza.agephonecrmapi.SearchMode
import com.allaza.agephonecrmapi.Session
import com.allaza.agephonecrmapi.SortOrder
import com.allaza.agephonecrmapi.api.helper.EnumConverterFactory
import com.allaza.agephonecrmapi.api.helper.ISO8601DateTypeAdapter
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.util.ISO8601Utils

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

/**
 * Holds the shared building blocks (Gson, scheduler, request wrapper, interceptor) and the client
 * class that uses them, so each V8ClientImpl only adds its own state and endpoints.
 */
object AGEphoneCrmApiClient {

    /**
     * Timber tag used by logInfo, so both the HTTP log lines and the session and retry messages
     * can be filtered together.
     */
    private const val LOG_TAG = "AGEphoneCrmApiV8"

    /**
     * Used both as the sink of the HTTP logging interceptor and by the login and retry logic
     * below.
     */
    private fun logInfo(message: String) = Timber.tag(LOG_TAG).i(message)

    // Same wire form as version 7: snake_case keys, ISO 8601 dates, Contact filled field by field
    private fun createGson(): Gson =
        GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapterFactory(ISO8601DateTypeAdapter.FACTORY)
            .registerTypeAdapter(Contact::class.java, ContactDeserializer())
            .create()

    /**
     * Backed by an executor with exactly one thread, so work scheduled on it runs strictly one
     * task at a time in submission order; each client creates its own through a lazy property.
     */
    private fun createSingleThreadScheduler(): Scheduler =
        Schedulers.from(Executors.newSingleThreadExecutor())

    // ApiRequest class that converts errors
    private class V8ApiRequest<T>(
        single: Single<T>,
        scheduler: Scheduler = Schedulers.io()
    ) : AGEphoneCrmApi.ApiRequest<T>(single, scheduler) {

        // Every failure that reaches the caller is mapped through AGEphoneCrmApiError.from, so
        // callers see only AGEphoneCrmApiError subtypes whatever the underlying Throwable was.
        override fun convertError(t: Throwable): AGEphoneCrmApiError =
            AGEphoneCrmApiError.from(t)

    }

    // Interceptor that adds the necessary headers for Version 8
    private class AGEphoneCrmInterceptor(
        val client: AGEphoneCrmApi.Client
    ) : Interceptor {

        /**
         * Runs for every call the Retrofit interface makes, including each re-subscription after a
         * retry, so every attempt gets a fresh X-Request-Id UUID and the config values as they are
         * at that moment.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val newRequest = chain.request()
                .newBuilder()
                .header("Accept-Version", V8ClientImpl.HEADER_ACCEPT_VERSION_VALUE)
                .header("Accept-Language", this.client.config.locale.language)
                .header("X-Ageet-User-Agent", this.client.config.userAgent)
                .header("X-Client-Id", this.client.config.clientId)
                .header("X-Request-Id", UUID.randomUUID().toString())
            // The session is read when the request is sent, not when the Single was built, so a
            // request retried after a new login carries the new token.
            if (this.client.session.isAvailable) {
                newRequest.addHeader("X-Ageet-Access-Token", this.client.session.accessToken)
            }
            // Hands the rebuilt request on to the next interceptor, which here is the logging
            // interceptor, so logged requests already show these headers.
            return chain.proceed(newRequest.build())
        }

    }

    /**
     * Implements the Client interface; the mutable session and authentication fields are shared by
     * the interceptor, the login and logout methods and the retry logic, and the interceptor holds
     * a reference to this instance to read them.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    class V8ClientImpl(override val config: AGEphoneCrmApi.Configuration) : AGEphoneCrmApi.Client {

        /**
         * Replaced as a whole by login and logout; an empty Session() serves as the cleared state,
         * and retryIfSessionInvalid compares instances of it with != to detect that another login
         * happened.
         */
        override var session: Session = Session()

        /**
         * Remembered by login(authentication) so that the argument-less login() used by automatic
         * re-login can reuse the last credentials.
         */
        override var authentication: Authentication = Authentication()

        /**
         * Built once per client on first access; the Retrofit adapter is its only user.
         */
        private val gson: Gson by lazy {
            createGson()
        }

        /**
         * OkHttp runs application interceptors in the order added, so the header interceptor runs
         * before the logging one. In debug the full bodies are logged; otherwise BASIC logs only
         * the request and response lines.
         */
        private val okHttpClient: OkHttpClient by lazy {
            val builder = OkHttpClient.Builder()
                .addInterceptor(AGEphoneCrmInterceptor(this))
            // Log output goes through logInfo, so it carries the same Timber tag as the session
            // messages.
            val logInterceptor = HttpLoggingInterceptor { message -> logInfo(message) }.apply {
                level = if (config.isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC
            }
            builder.addInterceptor(logInterceptor)

            builder.build()
        }

        /**
         * Retrofit needs a base URL that ends in "/" for relative paths to resolve under it, so an
         * apiRoot of "x/api" becomes "x/api/" while "x/api/" is kept as is. Retrofit asks
         * converter factories in order and takes the first that handles a type, so Gson is tried
         * before EnumConverterFactory.
         */
        private val adapter: AGEphoneCrmApiInterface by lazy {
            val server = if (config.apiRoot.endsWith("/")) config.apiRoot else "${config.apiRoot}/"
            Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(EnumConverterFactory())
                .baseUrl(server)
                .client(okHttpClient)
                .build()
                .create(AGEphoneCrmApiInterface::class.java)
        }

        /**
         * Lazy, so the thread only exists once something is scheduled on it.
         */
        private val singleThreadScheduler: Scheduler by lazy {
            createSingleThreadScheduler()
        }

        /********************************************************************
         * HELPERS
         ********************************************************************/

        private fun <T> singleThreadRequest(single: Single<T>): AGEphoneCrmApi.ApiRequest<T> =
            V8ApiRequest(
                single = single,
                scheduler = singleThreadScheduler
            )

        /**
         * The isLoggedIn check and any login it starts run on the single-thread scheduler, so they
         * queue behind a running login or logout instead of racing them. The session value that
         * comes back is ignored; it only gates the request. A login failure ends the chain before
         * the request is sent.
         */
        private fun <T> Single<T>.withSession(): Single<T> =
            loginIfNeeded()
                // Run next part on singleThreadScheduler to avoid race conditions with login() and logout()
                .subscribeOn(singleThreadScheduler)
                .flatMap {
                    // Inside the flatMap lambda this refers to the receiver Single, so here the
                    // original request is subscribed, and it runs on the io scheduler rather than
                    // blocking the single thread.
                    subscribeOn(Schedulers.io())
                }

        /**
         * Recovers from at most one Unauthorized error per call: retry() re-subscribes the
         * receiver Single, which is not itself wrapped in this error handler, so a second
         * Unauthorized reaches the caller.
         */
        private fun <T> Single<T>.retryIfSessionInvalid(): Single<T> {
            fun retry(): Single<T> =
                doOnSubscribe {
                    logInfo("retryIfSessionInvalid() retry")
                }.subscribeOn(Schedulers.io())

            // Snapshot of the session at subscription time, later compared with the current one to
            // tell whether another request logged in meanwhile.
            var session = Session()
            // Taken when the receiver is subscribed, i.e. before withSession's own login step can
            // replace the session.
            return doOnSubscribe {
                session = this@V8ClientImpl.session
            }.onErrorResumeNext { e ->
                val error = AGEphoneCrmApiError.from(e)
                if (error !is AGEphoneCrmApiError.Unauthorized) {
                    logInfo("retryIfSessionInvalid() no retry")
                    Single.error<T>(error)
                } else {
                    // Deferred and subscribed on the single-thread scheduler so the comparison
                    // only happens after any login or logout already queued there has finished.
                    // For example, two requests fail with Unauthorized together: the first to run
                    // finds the session unchanged and logs in, and the second then sees a changed
                    // session and only retries.
                    Single.defer {
                        // Relies on Session equality; an equal but new Session object counts as
                        // unchanged.
                        val sessionChanged = (session != this@V8ClientImpl.session)
                        logInfo("retryIfSessionInvalid() sessionChanged = $sessionChanged")
                        if (sessionChanged) {
                            /*
                             * The session changed since the request was started, so the
                             * request can be executed again right away.
                             */
                            retry()
                        } else {
                            /*
                             * The session is unchanged, so login again and on success run
                             * the request again.
                             */
                            login().subscribeOn(Schedulers.trampoline())
                                .flatMap {
                                    // The trampoline scheduler above keeps the login on the
                                    // current single thread instead of switching threads, so the
                                    // next queued comparison waits until this login has updated
                                    // the session. If the login fails, its error ends the request
                                    // without a retry.
                                    retry()
                                }
                        }
                    }.subscribeOn(singleThreadScheduler)
                }
            }
        }

        /**
         * Deferred so isLoggedIn is read at subscription time on the calling scheduler, not when
         * the request object is built.
         */
        private fun loginIfNeeded(): Single<Session> = Single.defer {
            logInfo("loginIfNeeded() isLoggedIn = $isLoggedIn")
            // When already logged in, no network call is made and the stored session is returned.
            if (isLoggedIn) {
                Single.just(session)
            } else {
                login()
            }
        }

        /**
         * Order matters: the retry wrapper sits outside withSession, so a retry also goes through
         * loginIfNeeded again. The outer ApiRequest keeps the default io scheduler.
         */
        private fun <T> requestWithinSession(single: Single<T>): AGEphoneCrmApi.ApiRequest<T> =
            V8ApiRequest(
                single = single
                    .withSession()
                    .retryIfSessionInvalid()
            )

        /********************************************************************
         * LOGIN & LOGOUT
         ********************************************************************/

        fun login(): Single<Session> = login(authentication)

        /**
         * Credentials are checked locally first; invalid ones fail with InvalidAuthentication and
         * no network call.
         */
        fun login(authentication: Authentication): Single<Session> =
            if (authentication.isValid) {
                adapter.login(authentication)
                    .doOnSubscribe {
                        // Stored before the response arrives, so a failed login still leaves these
                        // credentials in place for the next automatic login().
                        this.authentication = authentication
                        // Cleared on subscription so no stale session survives the attempt; if the
                        // login fails the client stays without a session.
                        this.session = Session()
                    }.doOnSuccess {
                        logInfo("login() success")
                        // Only a successful response installs a session, which the interceptor
                        // then sends as the access token.
                        this.session = it
                    }.doOnError {
                        logInfo("login() error")
                    }
            } else {
                // Returned as an already-failed Single; nothing is stored.
                Single.error(AGEphoneCrmApiError.InvalidAuthentication)
            }

        /**
         * Public entry point; runs on the single-thread scheduler so it is serialized with logout
         * and with the session checks of other requests.
         */
        override fun login(
            tenantId: String,
            user: String,
            password: String
        ): AGEphoneCrmApi.ApiRequest<Session> =
            singleThreadRequest(
                login(Authentication(tenantId, user, password))
            )

        /**
         * Not wrapped in requestWithinSession, so there is no automatic login or retry. Local
         * credentials and session are cleared both on success and on error, so the client ends up
         * logged out locally even if the server call fails.
         */
        override fun logout(): AGEphoneCrmApi.ApiRequest<LogoutResult> =
            singleThreadRequest(
                adapter.logout()
                    .doOnSuccess {
                        authentication = Authentication()
                        session = Session()
                    }.doOnError {
                        authentication = Authentication()
                        session = Session()
                    }
            )

        /********************************************************************
         * CONTACTS LOOKUP
         ********************************************************************/

        override fun getContacts(
            searchString: String?,
            searchMode: SearchMode?,
            contactType: ContactType?,
            page: Int?,
            perPage: Int?
        ): AGEphoneCrmApi.ApiRequest<LookupContactsResult> =
            requestWithinSession(
                adapter.getContacts(
                    searchString = searchString,
                    searchMode = searchMode,
                    contactType = contactType,
                    page = page,
                    perPage = perPage
                )
            )

        /**
         * Straight pass-through; null filters are handed to the Retrofit interface unchanged.
         */
        override fun addressBookOverviewLookup(
            searchString: String?,
            phoneticFilter: PhoneticFilter?,
            contactType: ContactType?,
            groupName: String?,
            organizationName: String?
        ): AGEphoneCrmApi.ApiRequest<AddressBookOverviewResult> =
            requestWithinSession(
                adapter.addressBookOverviewLookup(
                    searchString = searchString,
                    phoneticFilter = phoneticFilter,
                    contactType = contactType,
                    groupName = groupName,
                    organizationName = organizationName
                )
            )

        /**
         * Same as the overview lookup, restricted to the given letter.
         */
        override fun addressBookLetterLookup(
            letter: Char,
            searchString: String?,
            phoneticFilter: PhoneticFilter?,
            contactType: ContactType?,
            groupName: String?,
            organizationName: String?
        ): AGEphoneCrmApi.ApiRequest<AddressBookLetterResult> =
            requestWithinSession(
                adapter.addressBookLetterLookup(
                    letter = letter,
                    searchString = searchString,
                    phoneticFilter = phoneticFilter,
                    contactType = contactType,
                    groupName = groupName,
                    organizationName = organizationName
                )
            )

        /**
         * Takes no arguments; only the session handling is added.
         */
        override fun addressBookOrganizationsLookup(): AGEphoneCrmApi.ApiRequest<List<String>> =
            requestWithinSession(
                adapter.addressBookOrganizationsLookup()
            )

        /**
         * append=false is sent as null; Gson leaves null fields out by default, so the key is
         * omitted rather than sent as false. The content source tag is fixed for every upload.
         */
        override fun addressBookUpload(
            contacts: List<ContactFormData>,
            append: Boolean
        ): AGEphoneCrmApi.ApiRequest<AddressBookUploadResult> =
            requestWithinSession(
                adapter.addressBookUpload(
                    AddressBook(
                        contacts = contacts,
                        contentSourceTag = "PLUS_PHONEBOOK_CLOUD",
                        append = if (append) true else null
                    )
                )
            )

        /**
         * number is required while limit may be null and is passed on as is.
         */
        override fun getPredictiveDialingContacts(
            number: String,
            limit: Int?
        ): AGEphoneCrmApi.ApiRequest<LookupPredictiveDialingContactsResult> =
            requestWithinSession(
                adapter.getPredictiveDialingContacts(number, limit)
            )

        /**
         * Offset-based paging, unlike the page-based contact and group lookups.
         */
        override fun getFavoriteContacts(
            offset: Int?,
            limit: Int?
        ): AGEphoneCrmApi.ApiRequest<LookupFavoriteContactsResult> =
            requestWithinSession(
                adapter.getFavoriteContacts(offset, limit)
            )

        /**
         * Returns the updated contact; phoneNumberType may be null.
         */
        override fun favoriteContact(
            contactIdentifier: String,
            phoneNumberType: PhoneNumberType?
        ): AGEphoneCrmApi.ApiRequest<Contact> =
            requestWithinSession(
                adapter.favoriteContact(contactIdentifier, phoneNumberType)
            )

        /**
         * Mirror of favoriteContact with the same arguments and result type.
         */
        override fun unfavoriteContact(
            contactIdentifier: String,
            phoneNumberType: PhoneNumberType?
        ): AGEphoneCrmApi.ApiRequest<Contact> =
            requestWithinSession(
                adapter.unfavoriteContact(contactIdentifier, phoneNumberType)
            )

        /**
         * Page-based paging; null page values are passed to the adapter unchanged.
         */
        override fun getQuickDialSlots(
            page: Int?,
            perPage: Int?
        ): AGEphoneCrmApi.ApiRequest<LookupQuickDialSlotsResult> =
            requestWithinSession(
                adapter.getQuickDialSlots(page, perPage)
            )

        /**
         * The Date is formatted here with Gson's ISO8601Utils, which writes UTC without fractional
         * seconds, instead of being left to the adapter.
         */
        override fun setQuickDialSlot(
            position: Int,
            contactIdentifier: String,
            triggeredAt: Date
        ): AGEphoneCrmApi.ApiRequest<Contact> =
            requestWithinSession(
                adapter.setQuickDialSlot(
                    position = position,
                    contactIdentifier = contactIdentifier,
                    triggeredAt = ISO8601Utils.format(triggeredAt)
                )
            )

        /**
         * The Completable result is turned into Single<Unit> so it fits the common ApiRequest
         * wrapper; triggeredAt is formatted as in setQuickDialSlot.
         */
        override fun clearQuickDialSlot(
            position: Int,
            triggeredAt: Date
        ): AGEphoneCrmApi.ApiRequest<Unit> =
            requestWithinSession(
                adapter.clearQuickDialSlot(position, ISO8601Utils.format(triggeredAt)).toSingleDefault(Unit)
            )

        /********************************************************************
         * CONTACT CRUD
         ********************************************************************/

        override fun getContactById(id: String): AGEphoneCrmApi.ApiRequest<Contact> =
            requestWithinSession(adapter.getContactById(id))

        /**
         * Looks the contact up by phone number rather than by identifier.
         */
        override fun getContactByNumber(number: String): AGEphoneCrmApi.ApiRequest<Contact> =
            requestWithinSession(adapter.getContactByNumber(number))

        /**
         * Sends the form data as given and returns the contact from the response.
         */
        override fun createContact(contactFormData: ContactFormData): AGEphoneCrmApi.ApiRequest<Contact> =
            requestWithinSession(adapter.createContact(contactFormData))

        /**
         * Same form data type as createContact, addressed by id.
         */
        override fun updateContact(
            id: String,
            contactFormData: ContactFormData
        ): AGEphoneCrmApi.ApiRequest<Contact> =
            requestWithinSession(adapter.updateContact(id, contactFormData))

        /**
         * Completion is mapped to Unit like the other delete calls.
         */
        override fun deleteContact(id: String): AGEphoneCrmApi.ApiRequest<Unit> =
            requestWithinSession(adapter.deleteContact(id).toSingleDefault(Unit))

        /**
         * The bitmap is compressed when this method is called, not when the request is subscribed,
         * so later changes to the bitmap do not affect the upload.
         */
        override fun updateContactPicture(
            id: String,
            bitmap: Bitmap
        ): AGEphoneCrmApi.ApiRequest<Unit> {
            // Logs through Timber without the LOG_TAG tag used elsewhere.
            Timber.i("Uploading picture for contact: $id")
            return ByteArrayOutputStream().use { stream ->
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                } catch (e: IOException) {
                    Timber.e("Could not fill output stream to store bitmap")
                    // Non-local return from the inline use block: the method returns an
                    // already-failed request and no upload is built.
                    return V8ApiRequest(Single.error(e))
                }

                // toByteArray copies the buffer, so closing the stream when use ends does not
                // affect the request body.
                val bytes = stream.toByteArray()
                // Sent as multipart form field "picture" with file name "<id>.png" and type
                // image/png.
                val multipartBody = MultipartBody.Part.createFormData(
                    "picture",
                    "$id.png",
                    RequestBody.create("image/png".toMediaTypeOrNull(), bytes)
                )

                // The value of the use block, and so the method's result.
                requestWithinSession(adapter.updateContactPicture(id, multipartBody).toSingleDefault(Unit))
            }
        }

        /**
         * Completable mapped to Unit as in deleteContact.
         */
        override fun deleteContactPicture(id: String): AGEphoneCrmApi.ApiRequest<Unit> =
            requestWithinSession(adapter.deleteContactPicture(id).toSingleDefault(Unit))


        /********************************************************************
         * GROUPS LOOKUP
         ********************************************************************/

        override fun getGroups(): AGEphoneCrmApi.ApiRequest<LookupGroupsResult> =
            requestWithinSession(adapter.getGroups())

        /**
         * Full form of getGroups; every filter and paging argument is optional and passed through.
         */
        override fun getGroups(
            includeContactsCount: Boolean?,
            contactsSearchString: String?,
            contactsSearchMode: SearchMode?,
            page: Int?,
            perPage: Int?
        ): AGEphoneCrmApi.ApiRequest<LookupGroupsResult> =
            requestWithinSession(
                adapter.getGroups(
                    includeContactsCount = includeContactsCount,
                    contactsSearchString = contactsSearchString,
                    contactsSearchMode = contactsSearchMode,
                    page = page,
                    perPage = perPage
                )
            )

        /**
         * Single group by identifier.
         */
        override fun getGroupById(id: String): AGEphoneCrmApi.ApiRequest<Group> =
            requestWithinSession(adapter.getGroupById(id))

        /**
         * Contacts of one group, with the same search and paging options as getGroups.
         */
        override fun getContactsInGroup(
            id: String,
            contactsSearchString: String?,
            contactsSearchMode: SearchMode?,
            page: Int?,
            perPage: Int?
        ): AGEphoneCrmApi.ApiRequest<LookupContactsResult> =
            requestWithinSession(
                adapter.getContactsInGroup(
                    id = id,
                    contactsSearchString = contactsSearchString,
                    contactsSearchMode = contactsSearchMode,
                    page = page,
                    perPage = perPage
                )
            )

        /********************************************************************
         * CALL HISTORY
         ********************************************************************/

        override fun getCallHistoryEntries(
            page: Int,
            perPage: Int?,
            sortOrder: SortOrder?,
            filterCallType: CallTypeFilter?,
            filterDirection: DirectionFilter?,
            filterMissed: MissedFilter?
        ): AGEphoneCrmApi.ApiRequest<LookupCallHistoryResult> =
            requestWithinSession(
                adapter.getCallHistoryEntries(
                    page = page,
                    perPage = perPage,
                    sortOrder = sortOrder,
                    filterCallType = filterCallType,
                    filterDirection = filterDirection,
                    filterMissed = filterMissed
                )
            )

        /**
         * Same filters as getCallHistoryEntries, but paged by offset and limit instead of page and
         * perPage.
         */
        override fun getCallHistoryEntriesByOffset(
            offset: Int,
            limit: Int?,
            sortOrder: SortOrder?,
            filterCallType: CallTypeFilter?,
            filterDirection: DirectionFilter?,
            filterMissed: MissedFilter?
        ): AGEphoneCrmApi.ApiRequest<LookupCallHistoryResult> =
            requestWithinSession(
                adapter.getCallHistoryEntriesByOffset(
                    offset = offset,
                    limit = limit,
                    sortOrder = sortOrder,
                    filterCallType = filterCallType,
                    filterDirection = filterDirection,
                    filterMissed = filterMissed
                )
            )

        /**
         * Only sipCallId, callType, direction, didConnect and startedAt are required; every other
         * field may be null and is handed to the adapter unchanged.
         */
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
        ): AGEphoneCrmApi.ApiRequest<CallHistoryEntry> {
            // Unlike the quick-dial calls, startedAt and finishedAt go to the adapter as Date
            // values, so they are serialized by the adapter's own setup rather than formatted
            // here.
            return requestWithinSession(
                adapter.postCallHistoryEntry(
                    sipCallId = sipCallId,
                    callType = callType,
                    direction = direction,
                    didConnect = didConnect,
                    startedAt = startedAt,
                    finishedAt = finishedAt,
                    locationLatitude = locationLatitude,
                    locationLongitude = locationLongitude,
                    customData = customData,
                    localInfoUri = localInfoUri,
                    localInfoUriParsedUserId = localInfoUriParsedUserId,
                    localInfoUriParsedDisplayName = localInfoUriParsedDisplayName,
                    localInfoUriParsedDomain = localInfoUriParsedDomain,
                    localContactUri = localContactUri,
                    localPPreferredIdentityUri = localPPreferredIdentityUri,
                    localPAssociatedUri = localPAssociatedUri,
                    localPCalledPartyIdUri = localPCalledPartyIdUri,
                    remoteInfoUri = remoteInfoUri,
                    remoteInfoUriParsedUserId = remoteInfoUriParsedUserId,
                    remoteInfoUriParsedDisplayName = remoteInfoUriParsedDisplayName,
                    remoteInfoUriParsedDomain = remoteInfoUriParsedDomain,
                    remotePAssertedIdentityUri = remotePAssertedIdentityUri,
                    remotePAssertedIdentityUriParsedUserId = remotePAssertedIdentityUriParsedUserId,
                    remotePAssertedIdentityUriParsedDisplayName = remotePAssertedIdentityUriParsedDisplayName,
                    remotePAssertedIdentityUriParsedDomain = remotePAssertedIdentityUriParsedDomain,
                    remoteContactUri = remoteContactUri,
                    remoteDialedNumber = remoteDialedNumber,
                    remoteDialedName = remoteDialedName,
                    filteredRemoteUserIdForLookup = filteredRemoteUserIdForLookup,
                    filteredRemoteUserIdForScreen = filteredRemoteUserIdForScreen,
                    denyDisplayUserId = denyDisplayUserId,
                    denyDisplayDomain = denyDisplayDomain
                )
            )
        }

        /**
         * Completion of the delete-all call is mapped to Unit.
         */
        override fun deleteCallHistoryEntriesAll(): AGEphoneCrmApi.ApiRequest<Unit> =
            requestWithinSession(adapter.deleteCallHistoryEntriesAll().toSingleDefault(Unit))

        /**
         * Unlike the other deletes, this one returns the deleted entry from the response.
         */
        override fun deleteCallHistoryEntryById(id: String): AGEphoneCrmApi.ApiRequest<CallHistoryEntry> =
            requestWithinSession(adapter.deleteCallHistoryEntryById(id))

        /********************************************************************
         * BLACKLIST
         ********************************************************************/

        override fun getBlacklist(currentRevisionId: Int?): AGEphoneCrmApi.ApiRequest<BlacklistResult> =
            requestWithinSession(
                adapter.getBlacklist(
                    currentRevisionId = currentRevisionId
                )
            )

        /**
         * Holds the value the interceptor sends as Accept-Version.
         */
        companion object {
            // Sent in the Accept-Version header on every request of this client.
            const val HEADER_ACCEPT_VERSION_VALUE = "v8"
        }

    }

}
