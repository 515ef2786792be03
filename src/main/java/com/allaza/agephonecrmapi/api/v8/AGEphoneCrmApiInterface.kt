/*
 * Declares the Retrofit description of the CRM REST API: each method maps to one HTTP verb and
 * relative path, and its arguments become path segments, query parameters, a request body or a
 * multipart part. Retrofit builds the implementation at runtime from these annotations, and the
 * relative paths resolve against the base URL of the Retrofit instance. Results come back as an
 * RxJava Single carrying the decoded body, or as a Completable that only signals success or
 * failure. Nullable query arguments passed as null are left out of the URL, which is how optional
 * filters and paging work here. The interface holds no state of its own.
 */
package com.allaza.agephonecrmapi.api.v8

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

import io.reactivex.Completable
import io.reactivex.Single

import java.util.Date

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Turns off the line-length check for this interface, since several wire names below, such as the
 * remote_p_asserted_identity ones, run long.
 */
@Suppress("MaxLineLength")
interface AGEphoneCrmApiInterface {
    /**
     * Every argument defaults to null, so a bare getGroups() sends no query string at all and the
     * server's defaults apply; each of include_contacts_count, the contacts_search pair and
     * page/per_page is sent only when given.
     */
    @GET("groups")
    fun getGroups(
        @Query("include_contacts_count") includeContactsCount: Boolean? = null,
        @Query("contacts_search_string") contactsSearchString: String? = null,
        @Query("contacts_search_mode") contactsSearchMode: SearchMode? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): Single<LookupGroupsResult>

    /**
     * The id is required and is substituted into the {id} path segment.
     */
    @GET("groups/{id}")
    fun getGroupById(@Path("id") id: String): Single<Group>

    /**
     * Takes the same search and page/per_page parameters as getGroups, but applies them to the
     * contacts of the group named in the path and returns contacts rather than groups.
     */
    @GET("groups/{id}/contacts")
    fun getContactsInGroup(
        @Path("id") id: String,
        @Query("contacts_search_string") contactsSearchString: String? = null,
        @Query("contacts_search_mode") contactsSearchMode: SearchMode? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): Single<LookupContactsResult>

    /**
     * The number goes into the URL path, not a query parameter.
     */
    @GET("contacts/phone/{number}")
    fun getContactByNumber(@Path("number") number: String): Single<Contact>

    /**
     * General contact search with page/per_page paging; all arguments default to null, so omitting
     * them lists contacts with the server's defaults.
     */
    @GET("contacts")
    fun getContacts(
        @Query("search_string") searchString: String? = null,
        @Query("search_mode") searchMode: SearchMode? = null,
        @Query("contact_type") contactType: ContactType? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): Single<LookupContactsResult>

    @GET("contacts/{id}")
    fun getContactById(@Path("id") id: String): Single<Contact>

    /**
     * current_revision has no default value, so every caller must pass it explicitly; passing null
     * leaves it out of the request.
     */
    @GET("blacklist")
    fun getBlacklist(@Query("current_revision") currentRevisionId: Int?): Single<BlacklistResult>

    /**
     * page is non-nullable and always sent, while per_page, sort order and the three filters are
     * dropped when null.
     */
    @GET("call_history")
    fun getCallHistoryEntries(
        @Query("page") page: Int,
        @Query("per_page") perPage: Int?,
        @Query("sort_order") sortOrder: SortOrder?,
        @Query("filter_call_type") filterCallType: CallTypeFilter?,
        @Query("filter_direction") filterDirection: DirectionFilter?,
        @Query("filter_missed") filterMissed: MissedFilter?
    ): Single<LookupCallHistoryResult>

    /**
     * Hits the same call_history path as getCallHistoryEntries but pages by offset/limit; offset
     * is always sent and a null limit is omitted.
     */
    @GET("call_history")
    fun getCallHistoryEntriesByOffset(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int?,
        @Query("sort_order") sortOrder: SortOrder?,
        @Query("filter_call_type") filterCallType: CallTypeFilter?,
        @Query("filter_direction") filterDirection: DirectionFilter?,
        @Query("filter_missed") filterMissed: MissedFilter?
    ): Single<LookupCallHistoryResult>

    /**
     * api endpoint: DELETE call_history/{id}
     * @param id id of the call history entry
     * @return deleted call history entry
     */
    @DELETE("call_history/{id}")
    fun deleteCallHistoryEntryById(@Path("id") id: String): Single<CallHistoryEntry>

    /**
     * api endpoint: DELETE call_history
     */
    @DELETE("call_history")
    fun deleteCallHistoryEntriesAll(): Completable

    /**
     * Records a call entirely through query parameters, with no request body. Every argument
     * except didConnect is nullable and dropped when null, so callers supply only the values they
     * have. The Date arguments become query text through the Retrofit string converter in use.
     */
    @POST("call_history")
    @Suppress("LongParameterList")
    fun postCallHistoryEntry(
        @Query("sip_call_id") sipCallId: String?,
        @Query("call_type") callType: CallType?,
        @Query("direction") direction: Direction?,
        @Query("did_connect") didConnect: Boolean,
        @Query("started_at") startedAt: Date?,
        @Query("finished_at") finishedAt: Date?,
        @Query("location_latitude") locationLatitude: Float?,
        @Query("location_longitude") locationLongitude: Float?,
        @Query("custom_data") customData: String?,
        @Query("local_info_uri") localInfoUri: String?,
        @Query("local_info_uri_parsed_user_id") localInfoUriParsedUserId: String?,
        @Query("local_info_uri_parsed_display_name") localInfoUriParsedDisplayName: String?,
        @Query("local_info_uri_parsed_domain") localInfoUriParsedDomain: String?,
        @Query("local_contact_uri") localContactUri: String?,
        @Query("local_p_preferred_identity_uri") localPPreferredIdentityUri: String?,
        @Query("local_p_associated_uri") localPAssociatedUri: String?,
        @Query("local_p_called_party_id_uri") localPCalledPartyIdUri: String?,
        @Query("remote_info_uri") remoteInfoUri: String?,
        @Query("remote_info_uri_parsed_user_id") remoteInfoUriParsedUserId: String?,
        @Query("remote_info_uri_parsed_display_name") remoteInfoUriParsedDisplayName: String?,
        @Query("remote_info_uri_parsed_domain") remoteInfoUriParsedDomain: String?,
        @Query("remote_p_asserted_identity_uri") remotePAssertedIdentityUri: String?,
        @Query("remote_p_asserted_identity_uri_parsed_user_id") remotePAssertedIdentityUriParsedUserId: String?,
        @Query("remote_p_asserted_identity_uri_parsed_display_name") remotePAssertedIdentityUriParsedDisplayName: String?,
        @Query("remote_p_asserted_identity_uri_parsed_domain") remotePAssertedIdentityUriParsedDomain: String?,
        @Query("remote_contact_uri") remoteContactUri: String?,
        @Query("remote_dialed_number") remoteDialedNumber: String?,
        @Query("remote_dialed_name") remoteDialedName: String?,
        @Query("filtered_remote_user_id_for_lookup") filteredRemoteUserIdForLookup: String?,
        @Query("filtered_remote_user_id_for_screen") filteredRemoteUserIdForScreen: String?,
        @Query("deny_display_user_id") denyDisplayUserId: String?,
        @Query("deny_display_domain") denyDisplayDomain: String?
    ): Single<CallHistoryEntry>

    /**
     * Favorites page by offset/limit rather than page/per_page; both default to null and are then
     * not sent.
     */
    @GET("contacts/favorites")
    fun getFavoriteContacts(
        @Query("offset") offset: Int? = null,
        @Query("limit") limit: Int? = null
    ): Single<LookupFavoriteContactsResult>

    /**
     * Uses PUT on a dedicated favorite path and returns the contact; phone_number_type is sent
     * only when non-null.
     */
    @PUT("contacts/favorites/{contact_id}/favorite")
    fun favoriteContact(
        @Path("contact_id") contactIdentifier: String,
        @Query("phone_number_type") phoneNumberType: PhoneNumberType?
    ): Single<Contact>

    /**
     * Mirrors favoriteContact with the same path parameter and query, on the unfavorite path.
     */
    @PUT("contacts/favorites/{contact_id}/unfavorite")
    fun unfavoriteContact(
        @Path("contact_id") contactIdentifier: String,
        @Query("phone_number_type") phoneNumberType: PhoneNumberType?
    ): Single<Contact>

    /**
     * Both arguments default to null and are then left out of the query.
     */
    @GET("contacts/predict")
    @Suppress("LongParameterList")
    fun getPredictiveDialingContacts(
        @Query("number") number: String? = null,
        @Query("limit") limit: Int? = null
    ): Single<LookupPredictiveDialingContactsResult>

    @GET("quick_dial_slots")
    fun getQuickDialSlots(
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): Single<LookupQuickDialSlotsResult>

    /**
     * The slot position goes in the path, while contact_id and triggered_at are plain query
     * strings, each dropped when null. triggered_at is a String, so callers must format the time
     * themselves.
     */
    @PUT("quick_dial_slots/{position}")
    @Suppress("LongParameterList")
    fun setQuickDialSlot(
        @Path("position") position: Int,
        @Query("contact_id") contactIdentifier: String?,
        @Query("triggered_at") triggeredAt: String?
    ): Single<Contact>

    /**
     * Completable here means no response body is read; only success or failure is reported.
     */
    @DELETE("quick_dial_slots/{position}")
    @Suppress("LongParameterList")
    fun clearQuickDialSlot(
        @Path("position") position: Int,
        @Query("triggered_at") triggeredAt: String?
    ): Completable

    /**
     * The form data is sent as the request body, encoded by the configured converter.
     */
    @POST("contacts")
    fun createContact(@Body contactFormData: ContactFormData): Single<Contact>

    /**
     * PATCH with the same ContactFormData type that createContact uses, with the contact id in the
     * path.
     */
    @PATCH("contacts/{id}")
    fun updateContact(@Path("id") id: String, @Body contactFormData: ContactFormData): Single<Contact>

    @Multipart
    @POST("contacts/{id}/picture")
    fun updateContactPicture(@Path("id") id: String, @Part filePart: MultipartBody.Part): Completable

    @DELETE("contacts/{id}/picture")
    fun deleteContactPicture(@Path("id") id: String): Completable

    /**
     * Returns a Completable, so no deleted contact comes back, unlike deleteCallHistoryEntryById.
     */
    @DELETE("contacts/{id}")
    fun deleteContact(@Path("id") id: String): Completable

    /**
     * All five filters are required arguments but may be null, in which case they are not sent.
     * Several Kotlin names differ from the wire names; for example, groupName travels as
     * group_filter.
     */
    @GET("address_book/overview")
    @Suppress("LongParameterList")
    fun addressBookOverviewLookup(
            @Query("search_string") searchString: String?,
            @Query("phonetic_filter") phoneticFilter: PhoneticFilter?,
            @Query("contact_type_filter") contactType: ContactType?,
            @Query("group_filter") groupName: String?,
            @Query("organization_filter") organizationName: String?
    ): Single<AddressBookOverviewResult>

    /**
     * Takes the overview's filters plus a required letter sent as one character.
     * return_full_contacts defaults to true, so it is sent as true unless a caller passes false,
     * or passes null to leave it out.
     */
    @GET("address_book/by_letter")
    @Suppress("LongParameterList")
    fun addressBookLetterLookup(
            @Query("letter") letter: Char,
            @Query("search_string") searchString: String?,
            @Query("phonetic_filter") phoneticFilter: PhoneticFilter?,
            @Query("contact_type_filter") contactType: ContactType?,
            @Query("group_filter") groupName: String?,
            @Query("organization_filter") organizationName: String?,
            @Query("return_full_contacts") returnFullContacts: Boolean? = true
    ): Single<AddressBookLetterResult>

    /**
     * The whole AddressBook is posted as a single request body.
     */
    @POST("address_book")
    fun addressBookUpload(@Body addressBook: AddressBook): Single<AddressBookUploadResult>

    /**
     * Decodes the response directly as a list of strings, with no wrapper result type.
     */
    @GET("address_book/organizations")
    fun addressBookOrganizationsLookup(): Single<List<String>>

    /**
     * The credentials are posted as the request body and the response is decoded as a Session.
     */
    @POST("login")
    fun login(@Body data: Authentication): Single<Session>

    /**
     * Logout is a DELETE with no arguments that still returns a decoded LogoutResult.
     */
    @DELETE("logout")
    fun logout(): Single<LogoutResult>
}
