/*
 * Implements a client for version 7 of the CRM HTTP API on Retrofit, OkHttp, Gson and RxJava 2,
 * and turns its responses into the library's shared model types. A typical call goes through four
 * steps: it converts its arguments with the V7ApiData from helpers, calls the Retrofit interface,
 * maps the reply with toBase, and wraps the resulting Single in a V7ApiRequest. V7ClientImpl holds
 * session and authentication. The interceptor reads them on every HTTP request, and login and
 * logout replace them. Most calls go through requestWithinSession, which logs in first when needed
 * and, after an Unauthorized error, logs in again and retries once; login and logout skip that
 * path.
 */
package com.allaza.agephonecrmapi.api.v7

import android.graphics.Bitmap

import com.allaza.agephonecrmapi.AGEphoneCrmApi
import com.allaza.agephonecrmapi.AGEphoneCrmApi.ApiRequest
import com.allaza.agephonecrmapi.AGEphoneCrmApiError
import com.allaza.agephonecrmapi.AddressBook
import com.allaza.agephonecrmapi.AddressBookLetterResult
import com.allaza.agephonecrmapi.AddressBookOverviewEntry
import com.allaza.agephonecrmapi.AddressBookOverviewResult
import com.allaza.agephonecrmapi.AddressBookUploadResult
import com.allaza.agephonecrmapi.Authentication
import com.allaza.agephonecrmapi.BlacklistData
import com.allaza.agephonecrmapi.BlacklistEntry
import com.allaza.agephonecrmapi.BlacklistResult
import com.allaza.agephonecrmapi.CallHistoryEntry
import com.allaza.agephonecrmapi.CallType
import com.allaza.agephonecrmapi.CallTypeFilter
import com.allaza.agephonecrmapi.Contact
import com.allaza.agephonecrmapi.ContactFormData
import com.allaza.agephonecrmapi.ContactType
import com.allaza.agephonecrmapi.Direction
import com.allaza.agephonecrmapi.DirectionFilter
import com.allaza.agephonecrmapi.FavoriteContactData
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
import com.allaza.agephonecrmapi.PredictiveDialingContact
import com.allaza.agephonecrmapi.QuickDialSlot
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

/** A top-level object that serves as a namespace for the API */
object AGEphoneCrmApiClient {

    /**
     * Tag used for every message written through logInfo, including the HTTP log lines from the
     * logging interceptor.
     */
    private const val LOG_TAG = "AGEphoneCrmApiV7"

    /**
     * Shared logger: it is passed as a function reference to HttpLoggingInterceptor, so request
     * and response logs end up under the same tag as the session messages.
     */
    private fun logInfo(message: String) {
        Timber.tag(LOG_TAG).i(message)
    }

    /** An [AGEphoneCrmApi.ApiRequest] that converts errors with [AGEphoneCrmApiErrorConverter] */
    private class V7ApiRequest<T : Any>(single: Single<T>, scheduler: Scheduler = Schedulers.io()) : AGEphoneCrmApi.ApiRequest<T>(single, scheduler) {

        /**
         * Turns any Throwable from the chain into an AGEphoneCrmApiError with the same converter
         * that retryIfSessionInvalid uses to detect Unauthorized errors.
         */
        override fun convertError(t: Throwable): AGEphoneCrmApiError {
            return AGEphoneCrmApiErrorConverter.from(t)
        }
    }

    /**
     * A custom [Interceptor] implementation, adding required HTTP headers for API calls
     *
     * @property client the [AGEphoneCrmApi.Client] to access config and session data from
     */
    private class AGEphoneCrmInterceptor(val client: AGEphoneCrmApi.Client) : Interceptor {

        /** @suppress Exclude this member from documentation */
        override fun intercept(chain: Interceptor.Chain): Response {
            // header replaces any existing value, so every request carries exactly one
            // Accept-Version of v7 and the configured user agent, whatever the Retrofit interface
            // set.
            val builder = chain.request().newBuilder()
                    .header("Accept-Version", V7ClientImpl.HEADER_ACCEPT_VERSION_VALUE)
                    .header("X-Ageet-User-Agent", client.config.userAgent)

            // The session is read when each request is sent, not when the interceptor is built, so
            // a token stored by a later login is picked up at once; without an available session
            // the request goes out with no token header, as login itself must.
            if (client.session.isAvailable) {
                builder.addHeader("X-Ageet-Access-Token", client.session.accessToken)
            }

            // The rebuilt request is passed on down the chain, so interceptors added after this
            // one, such as the logger, see the added headers.
            return chain.proceed(builder.build())
        }
    }

    /**
     * An implementation of [AGEphoneCrmApi.Client] for API version 7
     *
     * @property config public configuration holding some standard values
     * @property session API session state, containing the current access token
     * @property authentication contains the current authentication, if valid
     * @property gson internally used for serializing and deserializing API data
     * @property okHttpClient internally used for executing API calls
     * @property adapter reference to the [AGEphoneCrmApiInterface] running the adapter/retrofit code
     */
    class V7ClientImpl(override val config: AGEphoneCrmApi.Configuration) : AGEphoneCrmApi.Client {

        /**
         * Holds the version string that the interceptor sends as Accept-Version.
         */
        companion object {

            const val HEADER_ACCEPT_VERSION_VALUE = "v7"
        }

        /**
         * Current token state; login clears it when the login call is subscribed and replaces it
         * on success, logout resets it, and the interceptor reads it on each request.
         */
        override var session = Session()

        /**
         * Credentials kept so that loginIfNeeded and retryIfSessionInvalid can log in again
         * without the caller; login stores them when subscribed, and logout resets them.
         */
        override var authentication = Authentication()

        /**
         * Built lazily on first use of adapter; the naming policy maps a field such as accessToken
         * to the JSON key access_token, and Contact gets its own deserializer.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapterFactory(ISO8601DateTypeAdapter.FACTORY)
                    .registerTypeAdapter(Contact::class.java, ContactDeserializer())
                    .create()
        }

        /**
         * The header interceptor is added before the logger, so the logged request already shows
         * the version, user agent and token headers; this client and its logger are created only
         * when adapter is first needed.
         */
        private val okHttpClient: OkHttpClient by lazy {
            val builder = OkHttpClient.Builder()
                    .addInterceptor(AGEphoneCrmInterceptor(this))

            // HTTP logging, including bodies in debug mode
            HttpLoggingInterceptor(AGEphoneCrmApiClient::logInfo).apply {
                // BODY logs full request and response bodies, while BASIC logs only the request
                // and response lines.
                level = if (config.isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC
            }.also {
                builder.addInterceptor(it)
            }

            builder.build()
        }

        /**
         * Retrofit rejects a base URL without a trailing slash, so one is appended when missing: a
         * root ending in api becomes api/ and one already ending in a slash is kept. Built from
         * the lazy gson and okHttpClient on first access.
         */
        private val adapter: AGEphoneCrmApiInterface by lazy {
            Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addConverterFactory(EnumConverterFactory())
                    .baseUrl(if (config.apiRoot.endsWith("/")) config.apiRoot else "${config.apiRoot}/")
                    .client(okHttpClient)
                    .build()
                    .create(AGEphoneCrmApiInterface::class.java)
        }

        /**
         * One thread over one executor, so work subscribed on it runs strictly one task at a time;
         * session checks and re-logins are queued here so that concurrent requests do not start
         * several logins together.
         */
        private val singleThreadScheduler: Scheduler by lazy {
            Schedulers.from(Executors.newSingleThreadExecutor())
        }

        /**
         * Used for login and logout, which run on the shared single thread instead of the default
         * io scheduler of V7ApiRequest.
         */
        private fun <T : Any> singleThreadRequest(single: Single<T>): V7ApiRequest<T> {
            return V7ApiRequest(single, singleThreadScheduler)
        }

        /**
         * The login check is subscribed on the single thread. Because
         * RxJava2CallAdapterFactory.create() makes synchronous calls, a login it starts blocks
         * that thread until it finishes, so a queued request then sees the new session. The actual
         * request then runs on the io scheduler.
         */
        @Suppress("UnstableApiUsage")
        private fun <T : Any> withSession(single: Single<T>): Single<T> {
            return loginIfNeeded()
                    .subscribeOn(singleThreadScheduler)
                    .flatMap { single.subscribeOn(Schedulers.io()) }
        }

        /**
         * Re-subscribes the given Single on the io scheduler and logs the attempt; it adds no
         * further error handling, so a failure of the retry reaches the caller.
         */
        private fun <T : Any> retry(single: Single<T>): Single<T> {
            return single.doOnSubscribe { logInfo("retryIfSessionInvalid() retry") }.subscribeOn(Schedulers.io())
        }

        // On an unauthorized error, logs in again unless the session changed meanwhile, then retries
        @Suppress("UnstableApiUsage", "UNCHECKED_CAST")
        private fun <T : Any> retryIfSessionInvalid(single: Single<T>): Single<T> {
            // Captured again on each subscription and compared after an error, to tell whether
            // another request already replaced the session while this one was running.
            var previousSession = Session()
            return single
                    .doOnSubscribe { previousSession = session }
                    .onErrorResumeNext { err ->
                        return@onErrorResumeNext when (AGEphoneCrmApiErrorConverter.from(err)) {
                            is AGEphoneCrmApiError.Unauthorized -> Single.defer {
                                // Compared with != on Session. If it differs, the failure came
                                // from a token that has since been replaced, so a plain retry is
                                // enough; if it is the same, this request must log in itself
                                // first.
                                val sessionChanged = previousSession != session
                                logInfo("retryIfSessionInvalid() sessionChanged = $sessionChanged")
                                // Both branches retry the inner Single, which is not wrapped in
                                // this error handler again, so at most one retry happens; a second
                                // Unauthorized error goes to the caller.
                                if (sessionChanged) {
                                    retry(single)
                                } else {
                                    // This runs inside a defer that is already subscribed on the
                                    // single thread, and trampoline keeps the login on that same
                                    // thread, so re-logins stay serialized with loginIfNeeded.
                                    login(authentication).subscribeOn(Schedulers.trampoline()).flatMap {
                                        retry(single)
                                    }
                                }
                            }.subscribeOn(singleThreadScheduler)
                            else -> return@onErrorResumeNext Single.error<T>(err).also { logInfo("retryIfSessionInvalid() no retry") }
                        }
                    }
        }

        /**
         * Defer makes isLoggedIn be checked when subscribed, not when the chain is built; when
         * logged in it emits the current session without a network call.
         */
        @Suppress("UnstableApiUsage")
        private fun loginIfNeeded(): Single<Session> {
            return Single.defer {
                logInfo("loginIfNeeded() isLoggedIn = ${isLoggedIn}")
                if (isLoggedIn) {
                    Single.just(session)
                } else {
                    login(authentication)
                }
            }
        }

        /**
         * Order matters: withSession makes sure a session exists before the call, and
         * retryIfSessionInvalid wraps that whole chain, so its retry also passes the login check
         * again; the result runs on the default io scheduler.
         */
        private fun <T : Any> requestWithinSession(single: Single<T>): ApiRequest<T> {
            return V7ApiRequest(retryIfSessionInvalid(withSession(single)))
        }

        /**
         * Logs in again with the credentials kept from the last login attempt.
         */
        fun login(): Single<Session> {
            return login(authentication)
        }

        /**
         * An invalid authentication fails at once with InvalidAuthentication and makes no network
         * call, leaving the stored authentication and session unchanged.
         */
        fun login(authentication: Authentication): Single<Session> {
            return when (authentication.isValid) {
                // On subscribe the new credentials are stored and the session is emptied before
                // the call, so a failed login leaves no session and requests sent meanwhile carry
                // no old token.
                true -> adapter.login(V7ApiData.Authentication.from(authentication)).doOnSubscribe {
                    this.authentication = authentication
                    this.session = Session()
                }.map {
                    Session(it.accessToken, it.expiresAt)
                }.doOnSuccess { session ->
                    logInfo("login() success")
                    // Storing the session here is what makes isLoggedIn and the interceptor use
                    // the new token for later requests.
                    this.session = session
                }.doOnError {
                    logInfo("login() error")
                }
                else -> Single.error(AGEphoneCrmApiError.InvalidAuthentication)
            }
        }

        /**
         * Public entry point: it builds the credentials from the three values and runs the login
         * on the single thread, without the auto-login and retry path.
         */
        override fun login(tenantId: String, user: String, password: String): ApiRequest<Session> {
            return singleThreadRequest(login(Authentication(tenantId, user, password)))
        }

        /**
         * Not wrapped in requestWithinSession, so it never triggers a login; the token is sent
         * only if a session is present.
         */
        override fun logout(): ApiRequest<LogoutResult> {
            return singleThreadRequest(adapter.logout()
                    .map { LogoutResult(it.loggedOutAt) }
                    .doOnSuccess {
                        // Credentials and session are reset on success and on error alike, so
                        // after any logout attempt the client no longer logs in automatically.
                        this.authentication = Authentication()
                        this.session = Session()
                    }
                    .doOnError {
                        this.authentication = Authentication()
                        this.session = Session()
                    })
        }

        /**
         * Null filters are passed through the V7ApiData converters and on to the request; the
         * paging meta and each contact are turned into base types.
         */
        override fun getContacts(searchString: String?, searchMode: SearchMode?, contactType: ContactType?, page: Int?, perPage: Int?): ApiRequest<LookupContactsResult> {
            return requestWithinSession(adapter.getContacts(
                    searchString,
                    V7ApiData.SearchMode.from(searchMode),
                    V7ApiData.ContactType.from(contactType),
                    page,
                    perPage
            ).map {
                LookupContactsResult(
                        it.meta.toBase(),
                        it.contacts.map { contact -> contact.toBase() }
                )
            })
        }

        /**
         * Returns a count per letter for the given filters, mapped into AddressBookOverviewEntry
         * values.
         */
        override fun addressBookOverviewLookup(searchString: String?, phoneticFilter: PhoneticFilter?, contactType: ContactType?, groupName: String?, organizationName: String?): ApiRequest<AddressBookOverviewResult> {
            return requestWithinSession(adapter.addressBookOverviewLookup(
                    searchString,
                    V7ApiData.PhoneticFilter.from(phoneticFilter),
                    V7ApiData.ContactType.from(contactType),
                    groupName,
                    organizationName
            ).map {
                AddressBookOverviewResult(
                        it.overview.map { entry -> AddressBookOverviewEntry(entry.letter, entry.count) }
                )
            })
        }

        /**
         * Like the overview lookup, but limited to contacts under one letter, and it returns the
         * contacts themselves.
         */
        override fun addressBookLetterLookup(letter: Char, searchString: String?, phoneticFilter: PhoneticFilter?, contactType: ContactType?, groupName: String?, organizationName: String?): ApiRequest<AddressBookLetterResult> {
            return requestWithinSession(adapter.addressBookLetterLookup(
                    letter,
                    searchString,
                    V7ApiData.PhoneticFilter.from(phoneticFilter),
                    V7ApiData.ContactType.from(contactType),
                    groupName,
                    organizationName
            ).map {
                AddressBookLetterResult(
                        it.contacts.map { contact -> contact.toBase() }
                )
            })
        }

        /**
         * The list of organization names is returned as received, with no mapping.
         */
        override fun addressBookOrganizationsLookup(): ApiRequest<List<String>> {
            return requestWithinSession(adapter.addressBookOrganizationsLookup())
        }

        override fun addressBookUpload(contacts: List<ContactFormData>, append: Boolean): ApiRequest<AddressBookUploadResult> {
            // The source name is fixed here, and append is sent as true or null, never false. The
            // result carries the server response and an empty second list.
            return requestWithinSession(adapter.addressBookUpload(V7ApiData.AddressBook.from(AddressBook(contacts, "PLUS_PHONEBOOK_CLOUD", if (append) true else null))).map {
                AddressBookUploadResult(it, listOf())
            })
        }

        /**
         * Each predicted contact keeps its call history count next to the converted contact.
         */
        override fun getPredictiveDialingContacts(number: String, limit: Int?): ApiRequest<LookupPredictiveDialingContactsResult> {
            return requestWithinSession(adapter.getPredictiveDialingContacts(number, limit).map {
                LookupPredictiveDialingContactsResult(
                        it.meta.toBase(),
                        it.predictedContacts.map { predictiveDialingContact -> PredictiveDialingContact(predictiveDialingContact.callHistoryCount, predictiveDialingContact.contact.toBase()) }
                )
            })
        }

        /**
         * Pages by offset and limit, not by page number; each entry carries the favorited phone
         * number and its type along with the contact.
         */
        override fun getFavoriteContacts(offset: Int?, limit: Int?): ApiRequest<LookupFavoriteContactsResult> {
            return requestWithinSession(adapter.getFavoriteContacts(offset, limit).map {
                LookupFavoriteContactsResult(
                        it.meta.toBase(),
                        it.favoriteContacts.map { favoriteContact -> FavoriteContactData(favoriteContact.phoneNumber, favoriteContact.phoneNumberType.toBase(), favoriteContact.contact.toBase()) }
                )
            })
        }

        /**
         * The phone number type is optional and is converted with V7ApiData.PhoneNumberType.from
         * before sending; the updated contact is returned.
         */
        override fun favoriteContact(contactIdentifier: String, phoneNumberType: PhoneNumberType?): ApiRequest<Contact> {
            return requestWithinSession(adapter.favoriteContact(
                    contactIdentifier,
                    V7ApiData.PhoneNumberType.from(phoneNumberType)
            ).map {
                it.toBase()
            })
        }

        /**
         * Mirrors favoriteContact with the same argument conversion and returns the contact after
         * the change.
         */
        override fun unfavoriteContact(contactIdentifier: String, phoneNumberType: PhoneNumberType?): ApiRequest<Contact> {
            return requestWithinSession(adapter.unfavoriteContact(
                    contactIdentifier,
                    V7ApiData.PhoneNumberType.from(phoneNumberType)
            ).map {
                it.toBase()
            })
        }

        /**
         * A slot's contact may be null, and the safe call keeps it null, so empty slots still
         * appear in the result with their position and update time.
         */
        override fun getQuickDialSlots(page: Int?, perPage: Int?): ApiRequest<LookupQuickDialSlotsResult> {
            return requestWithinSession(adapter.getQuickDialSlots(page, perPage).map {
                LookupQuickDialSlotsResult(
                        it.meta.toBase(),
                        it.quickDialSlots.map { quickDialSlot -> QuickDialSlot(quickDialSlot.position, quickDialSlot.contact?.toBase(), quickDialSlot.updatedAt) }
                )
            })
        }

        /**
         * triggeredAt is sent as an ISO 8601 string made by Gson's ISO8601Utils, not as a Date
         * object.
         */
        override fun setQuickDialSlot(position: Int, contactIdentifier: String, triggeredAt: Date): ApiRequest<Contact> {
            return requestWithinSession(adapter.setQuickDialSlot(position, contactIdentifier, ISO8601Utils.format(triggeredAt)).map {
                it.toBase()
            })
        }

        override fun clearQuickDialSlot(position: Int, triggeredAt: Date): ApiRequest<Unit> {
            // The adapter returns a Completable; toSingleDefault(Unit) turns completion into one
            // Unit value so it fits ApiRequest, whose type must be non-null.
            return requestWithinSession(adapter.clearQuickDialSlot(position, ISO8601Utils.format(triggeredAt)).toSingleDefault(Unit))
        }

        /**
         * Looks up one contact by identifier and converts it.
         */
        override fun getContactById(id: String): ApiRequest<Contact> {
            return requestWithinSession(adapter.getContactById(id).map {
                it.toBase()
            })
        }

        /**
         * Looks up the contact that has the given number.
         */
        override fun getContactByNumber(number: String): ApiRequest<Contact> {
            return requestWithinSession(adapter.getContactByNumber(number).map {
                it.toBase()
            })
        }

        /**
         * The form data is converted to the V7 request type; the created contact returned by the
         * server is mapped back.
         */
        override fun createContact(contactFormData: ContactFormData): ApiRequest<Contact> {
            return requestWithinSession(adapter.createContact(V7ApiData.ContactFormData.from(contactFormData)).map {
                it.toBase()
            })
        }

        /**
         * Sends the whole converted form for the given identifier and returns the updated contact.
         */
        override fun updateContact(id: String, contactFormData: ContactFormData): ApiRequest<Contact> {
            return requestWithinSession(adapter.updateContact(id, V7ApiData.ContactFormData.from(contactFormData)).map {
                it.toBase()
            })
        }

        /**
         * Completion becomes a Unit result, as in the other delete calls.
         */
        override fun deleteContact(id: String): ApiRequest<Unit> {
            return requestWithinSession(adapter.deleteContact(id).toSingleDefault(Unit))
        }

        /**
         * The bitmap is encoded when this method is called, not when the request is subscribed, so
         * the encoding cost is paid on the calling thread.
         */
        override fun updateContactPicture(id: String, bitmap: Bitmap): ApiRequest<Unit> {
            Timber.i("Uploading picture for contact: $id")

            // Returning from inside use closes the stream on both paths; the bytes are copied out
            // with toByteArray before that.
            ByteArrayOutputStream().use { byteStream ->
                try {
                    // Encodes as PNG, which is lossless, so the quality value has no effect on the
                    // output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream)
                } catch (e: IOException) {
                    Timber.e("Could not fill output stream to store bitmap")
                    // The error path goes straight into a V7ApiRequest without session handling,
                    // so the caller gets the IOException converted like any other error.
                    return V7ApiRequest(Single.error<Unit>(e))
                }

                // Sent as a multipart part named picture with file name id.png and media type
                // image/png.
                return requestWithinSession(adapter.updateContactPicture(
                        id, MultipartBody.Part.createFormData(
                        "picture",
                        "$id.png",
                        RequestBody.create("image/png".toMediaTypeOrNull(), byteStream.toByteArray())
                )
                ).toSingleDefault(Unit))
            }
        }

        /**
         * Removes the contact's picture; completion maps to Unit.
         */
        override fun deleteContactPicture(id: String): ApiRequest<Unit> {
            return requestWithinSession(adapter.deleteContactPicture(id).toSingleDefault(Unit))
        }

        /**
         * Calls the adapter's variant with no arguments: no count, search or paging options are
         * sent.
         */
        override fun getGroups(): ApiRequest<LookupGroupsResult> {
            return requestWithinSession(adapter.getGroups().map {
                LookupGroupsResult(
                        it.meta.toBase(),
                        it.groups.map { group -> group.toBase() }
                )
            })
        }

        /**
         * Optional flags and contact search options are forwarded; the search mode is converted
         * with the same helper used by getContacts.
         */
        override fun getGroups(includeContactsCount: Boolean?, contactsSearchString: String?, contactsSearchMode: SearchMode?, page: Int?, perPage: Int?): ApiRequest<LookupGroupsResult> {
            return requestWithinSession(adapter.getGroups(
                    includeContactsCount,
                    contactsSearchString,
                    V7ApiData.SearchMode.from(contactsSearchMode),
                    page,
                    perPage
            ).map {
                LookupGroupsResult(
                        it.meta.toBase(),
                        it.groups.map { group -> group.toBase() }
                )
            })
        }

        /**
         * Looks up one group and converts it.
         */
        override fun getGroupById(id: String): ApiRequest<Group> {
            return requestWithinSession(adapter.getGroupById(id).map {
                it.toBase()
            })
        }

        /**
         * Lists contacts of one group with the same search and paging options as getGroups.
         */
        override fun getContactsInGroup(id: String, contactsSearchString: String?, contactsSearchMode: SearchMode?, page: Int?, perPage: Int?): ApiRequest<LookupContactsResult> {
            return requestWithinSession(adapter.getContactsInGroup(
                    id,
                    contactsSearchString,
                    V7ApiData.SearchMode.from(contactsSearchMode),
                    page,
                    perPage
            ).map {
                LookupContactsResult(
                        it.meta.toBase(),
                        it.contacts.map { contact -> contact.toBase() }
                )
            })
        }

        /**
         * page is required here while perPage is optional; all four filter and sort enums go
         * through their V7ApiData converters, which receive null when a filter is not set.
         */
        override fun getCallHistoryEntries(page: Int, perPage: Int?, sortOrder: SortOrder?, filterCallType: CallTypeFilter?, filterDirection: DirectionFilter?, filterMissed: MissedFilter?): ApiRequest<LookupCallHistoryResult> {
            return requestWithinSession(adapter.getCallHistoryEntries(
                    page,
                    perPage,
                    V7ApiData.SortOrder.from(sortOrder),
                    V7ApiData.CallTypeFilter.from(filterCallType),
                    V7ApiData.DirectionFilter.from(filterDirection),
                    V7ApiData.MissedFilter.from(filterMissed)
            ).map {
                // The contacts map keeps its keys, and only the values are turned into base
                // contacts.
                LookupCallHistoryResult(
                        it.meta.toBase(),
                        it.callHistoryEntries.map { callHistoryEntry -> callHistoryEntry.toBase() },
                        it.contacts.mapValues { contactEntry -> contactEntry.value.toBase() }
                )
            })
        }

        /**
         * Same filters and result mapping as getCallHistoryEntries, but paged by offset and limit.
         */
        override fun getCallHistoryEntriesByOffset(offset: Int, limit: Int?, sortOrder: SortOrder?, filterCallType: CallTypeFilter?, filterDirection: DirectionFilter?, filterMissed: MissedFilter?): ApiRequest<LookupCallHistoryResult> {
            return requestWithinSession(adapter.getCallHistoryEntriesByOffset(
                    offset,
                    limit,
                    V7ApiData.SortOrder.from(sortOrder),
                    V7ApiData.CallTypeFilter.from(filterCallType),
                    V7ApiData.DirectionFilter.from(filterDirection),
                    V7ApiData.MissedFilter.from(filterMissed)
            ).map {
                LookupCallHistoryResult(
                        it.meta.toBase(),
                        it.callHistoryEntries.map { callHistoryEntry -> callHistoryEntry.toBase() },
                        it.contacts.mapValues { contactEntry -> contactEntry.value.toBase() }
                )
            })
        }

        /**
         * Call type and direction are converted. The dates, coordinates and SIP URI fields go to
         * the adapter unchanged, and nullable values stay null.
         */
        override fun postCallHistoryEntry(sipCallId: String, callType: CallType, direction: Direction, didConnect: Boolean, startedAt: Date, finishedAt: Date?, locationLatitude: Float?, locationLongitude: Float?, customData: String?, localInfoUri: String?, localInfoUriParsedUserId: String?, localInfoUriParsedDisplayName: String?, localInfoUriParsedDomain: String?, localContactUri: String?, localPPreferredIdentityUri: String?, localPAssociatedUri: String?, localPCalledPartyIdUri: String?, remoteInfoUri: String?, remoteInfoUriParsedUserId: String?, remoteInfoUriParsedDisplayName: String?, remoteInfoUriParsedDomain: String?, remotePAssertedIdentityUri: String?, remotePAssertedIdentityUriParsedUserId: String?, remotePAssertedIdentityUriParsedDisplayName: String?, remotePAssertedIdentityUriParsedDomain: String?, remoteContactUri: String?, remoteDialedNumber: String?, remoteDialedName: String?, filteredRemoteUserIdForLookup: String?, filteredRemoteUserIdForScreen: String?, denyDisplayUserId: String?, denyDisplayDomain: String?): ApiRequest<CallHistoryEntry> {
            return requestWithinSession(adapter.postCallHistoryEntry(
                    sipCallId,
                    V7ApiData.CallType.from(callType),
                    V7ApiData.Direction.from(direction),
                    didConnect,
                    startedAt,
                    finishedAt,
                    locationLatitude,
                    locationLongitude,
                    customData,
                    localInfoUri,
                    localInfoUriParsedUserId,
                    localInfoUriParsedDisplayName,
                    localInfoUriParsedDomain,
                    localContactUri,
                    localPPreferredIdentityUri,
                    localPAssociatedUri,
                    localPCalledPartyIdUri,
                    remoteInfoUri,
                    remoteInfoUriParsedUserId,
                    remoteInfoUriParsedDisplayName,
                    remoteInfoUriParsedDomain,
                    remotePAssertedIdentityUri,
                    remotePAssertedIdentityUriParsedUserId,
                    remotePAssertedIdentityUriParsedDisplayName,
                    remotePAssertedIdentityUriParsedDomain,
                    remoteContactUri,
                    remoteDialedNumber,
                    remoteDialedName,
                    filteredRemoteUserIdForLookup,
                    filteredRemoteUserIdForScreen,
                    denyDisplayUserId,
                    denyDisplayDomain
            ).map {
                it.toBase()
            })
        }

        /**
         * Deletes every call history entry; completion maps to Unit.
         */
        override fun deleteCallHistoryEntriesAll(): ApiRequest<Unit> {
            return requestWithinSession(adapter.deleteCallHistoryEntriesAll().toSingleDefault(Unit))
        }

        /**
         * Deletes one entry and returns the deleted entry as reported by the server.
         */
        override fun deleteCallHistoryEntryById(id: String): ApiRequest<CallHistoryEntry> {
            return requestWithinSession(adapter.deleteCallHistoryEntryById(id).map {
                it.toBase()
            })
        }

        /**
         * currentRevisionId is optional and forwarded as is; each entry becomes a BlacklistEntry,
         * and the revision, default warning and update time form the BlacklistData.
         */
        override fun getBlacklist(currentRevisionId: Int?): ApiRequest<BlacklistResult> {
            return requestWithinSession(adapter.getBlacklist(currentRevisionId).map {
                BlacklistResult(
                        it.blacklistEntries.map { blacklistEntry -> BlacklistEntry(blacklistEntry.phoneNumber, blacklistEntry.severityType, blacklistEntry.warningMessage) },
                        BlacklistData(it.blacklist.revisionId, it.blacklist.defaultWarningMessage, it.blacklist.updatedAt)
                )
            })
        }
    }
}
