/*
 * Retrofit turns each method into an HTTP request whose path is relative to the base URL, and the
 * response JSON is parsed by the converters configured on the Retrofit instance. Single results
 * carry the parsed body, and Completable results only report success or failure. With the RxJava
 * adapter, a non-2xx status arrives as an HttpException, which AGEphoneCrmApiErrorConverter maps
 * to AGEphoneCrmApiError. Retrofit leaves out any @Query parameter whose value is null, so the
 * Kotlin default of null for optional filters drops them from the URL. Enum, Date and Float query
 * values are rendered by the Retrofit instance's string converters, or by toString() when none
 * applies.
 */
package com.allaza.agephonecrmapi.api.v7

import com.allaza.agephonecrmapi.api.v7.V7ApiData.AddressBook
import com.allaza.agephonecrmapi.api.v7.V7ApiData.AddressBookLetterResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.AddressBookOverviewResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.Authentication
import com.allaza.agephonecrmapi.api.v7.V7ApiData.BlacklistResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.CallHistoryEntry
import com.allaza.agephonecrmapi.api.v7.V7ApiData.Contact
import com.allaza.agephonecrmapi.api.v7.V7ApiData.ContactFormData
import com.allaza.agephonecrmapi.api.v7.V7ApiData.Group
import com.allaza.agephonecrmapi.api.v7.V7ApiData.LookupCallHistoryResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.LookupContactsResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.LookupFavoriteContactsResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.LookupGroupsResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.LookupPredictiveDialingContactsResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.LookupQuickDialSlotsResult
import com.allaza.agephonecrmapi.api.v7.V7ApiData.Session
import io.reactivex.Completable
import io.reactivex.Single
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
import java.util.Date

/**
 * The actual interface of the v7 API in order to generate the
 * corresponding HTTP requests with a matching interface spec.
 */
interface AGEphoneCrmApiInterface {
    // /contacts

    @GET("contacts")
    fun getContacts(
            @Query("search_string") searchString: String? = null,
            @Query("search_mode") searchMode: V7ApiData.SearchMode? = null,
            @Query("contact_type") contactType: V7ApiData.ContactType? = null,
            @Query("page") page: Int? = null,
            @Query("per_page") perPage: Int? = null
    ): Single<LookupContactsResult>

    /**
     * Unlike getContacts, which pages with page and per_page, this endpoint pages with offset and
     * limit; either one can be left null to omit it.
     */
    @GET("contacts/favorites")
    fun getFavoriteContacts(
            @Query("offset") offset: Int? = null,
            @Query("limit") limit: Int? = null
    ): Single<LookupFavoriteContactsResult>

    /**
     * Both parameters default to null, so a bare call sends neither number nor limit.
     */
    @GET("contacts/predict")
    fun getPredictiveDialingContacts(
            @Query("number") number: String? = null,
            @Query("limit") limit: Int? = null
    ): Single<LookupPredictiveDialingContactsResult>

    /**
     * Retrofit percent-encodes the id before substituting it into the path segment, because the
     * annotation does not set encoded = true.
     */
    @GET("contacts/{id}")
    fun getContactById(
            @Path("id") id: String
    ): Single<Contact>

    /**
     * The phone number travels as a path segment, so characters not allowed there are
     * percent-encoded by Retrofit rather than sent as written.
     */
    @GET("contacts/phone/{number}")
    fun getContactByNumber(
            @Path("number") number: String
    ): Single<Contact>

    /**
     * The form data is serialized as the JSON request body, and the server answers with the
     * resulting contact.
     */
    @POST("contacts")
    fun createContact(
            @Body contactFormData: ContactFormData
    ): Single<Contact>

    /**
     * This uses the same ContactFormData type as createContact, but sends it as a PATCH against an
     * existing id and returns the updated contact.
     */
    @PATCH("contacts/{id}")
    fun updateContact(
            @Path("id") id: String,
            @Body contactFormData: ContactFormData
    ): Single<Contact>

    /**
     * The response body is ignored, and only the HTTP status decides between completion and an
     * error.
     */
    @DELETE("contacts/{id}")
    fun deleteContact(
            @Path("id") id: String
    ): Completable

    @POST("contacts/{id}/picture")
    @Multipart
    fun updateContactPicture(
            @Path("id") id: String,
            @Part filePart: MultipartBody.Part
    ): Completable

    /**
     * Completes without a body once the server accepts the deletion of the picture.
     */
    @DELETE("contacts/{id}/picture")
    fun deleteContactPicture(
            @Path("id") id: String
    ): Completable

    /**
     * phone_number_type has no default, so callers must pass it explicitly; passing null leaves it
     * out of the query.
     */
    @PUT("contacts/favorites/{contact_id}/favorite")
    fun favoriteContact(
            @Path("contact_id") contactIdentifier: String,
            @Query("phone_number_type") phoneNumberType: V7ApiData.PhoneNumberType?
    ): Single<Contact>

    /**
     * Takes the same path and query as favoriteContact and differs only in the final path segment;
     * it also returns the updated contact.
     */
    @PUT("contacts/favorites/{contact_id}/unfavorite")
    fun unfavoriteContact(
            @Path("contact_id") contactIdentifier: String,
            @Query("phone_number_type") phoneNumberType: V7ApiData.PhoneNumberType?
    ): Single<Contact>


    // /groups

    @GET("groups")
    fun getGroups(
            @Query("include_contacts_count") includeContactsCount: Boolean? = null,
            @Query("contacts_search_string") contactsSearchString: String? = null,
            @Query("contacts_search_mode") contactsSearchMode: V7ApiData.SearchMode? = null,
            @Query("page") page: Int? = null,
            @Query("per_page") perPage: Int? = null
    ): Single<LookupGroupsResult>

    /**
     * Fetches a single group; an unknown id surfaces as an HttpException carrying the server's
     * status.
     */
    @GET("groups/{id}")
    fun getGroupById(
            @Path("id") id: String
    ): Single<Group>

    /**
     * Uses the same contacts_search_* and paging parameter names as getGroups, but limits the
     * result to contacts of the group in the path.
     */
    @GET("groups/{id}/contacts")
    fun getContactsInGroup(
            @Path("id") id: String,
            @Query("contacts_search_string") contactsSearchString: String? = null,
            @Query("contacts_search_mode") contactsSearchMode: V7ApiData.SearchMode? = null,
            @Query("page") page: Int? = null,
            @Query("per_page") perPage: Int? = null
    ): Single<LookupContactsResult>


    // /call_history

    @GET("call_history")
    fun getCallHistoryEntries(
            @Query("page") page: Int,
            @Query("per_page") perPage: Int?,
            @Query("sort_order") sortOrder: V7ApiData.SortOrder?,
            @Query("filter_call_type") filterCallType: V7ApiData.CallTypeFilter?,
            @Query("filter_direction") filterDirection: V7ApiData.DirectionFilter?,
            @Query("filter_missed") filterMissed: V7ApiData.MissedFilter?
    ): Single<LookupCallHistoryResult>

    /**
     * Hits the same endpoint as getCallHistoryEntries but pages with offset and limit; offset is
     * non-nullable, so it is always sent, just as page is in the other variant.
     */
    @GET("call_history")
    fun getCallHistoryEntriesByOffset(
            @Query("offset") offset: Int,
            @Query("limit") limit: Int?,
            @Query("sort_order") sortOrder: V7ApiData.SortOrder?,
            @Query("filter_call_type") filterCallType: V7ApiData.CallTypeFilter?,
            @Query("filter_direction") filterDirection: V7ApiData.DirectionFilter?,
            @Query("filter_missed") filterMissed: V7ApiData.MissedFilter?
    ): Single<LookupCallHistoryResult>

    /**
     * Has no id or filters, so the request covers the whole call history.
     */
    @DELETE("call_history")
    fun deleteCallHistoryEntriesAll(): Completable

    /**
     * Unlike deleteContact, this expects a response body and parses it into a CallHistoryEntry.
     */
    @DELETE("call_history/{id}")
    fun deleteCallHistoryEntryById(
            @Path("id") id: String
    ): Single<CallHistoryEntry>

    /**
     * Every attribute is sent as a query parameter and no request body is used. did_connect is the
     * only non-nullable value, so it is always present; the nullable ones are dropped when null.
     * The Date values go through string converters rather than Gson type adapters, so
     * ISO8601DateTypeAdapter does not format them here.
     */
    @POST("call_history")
    fun postCallHistoryEntry(
            @Query("sip_call_id") sipCallId: String?,
            @Query("call_type") callType: V7ApiData.CallType?,
            @Query("direction") direction: V7ApiData.Direction?,
            @Query("did_connect") didConnect: Boolean,
            @Query("started_at") startedAt: Date?,
            @Query("finished_at") finishedAt: Date?,
            @Query("location_latitude") locationLatitude: Float?,
            @Query("location_longitude") locationLongitude: Float?,
            @Query("custom_data") customData: String?,
            @Query("local_info_uri") localInfoUri: String?,
            @Query("local_info_uri_parsed_user_id") localInfoUriParsedUserId: String?,
            @Query("local_info_uri_parsed_display_name")
                localInfoUriParsedDisplayName: String?,
            @Query("local_info_uri_parsed_domain") localInfoUriParsedDomain: String?,
            @Query("local_contact_uri") localContactUri: String?,
            @Query("local_p_preferred_identity_uri") localPPreferredIdentityUri: String?,
            @Query("local_p_associated_uri") localPAssociatedUri: String?,
            @Query("local_p_called_party_id_uri") localPCalledPartyIdUri: String?,
            @Query("remote_info_uri") remoteInfoUri: String?,
            @Query("remote_info_uri_parsed_user_id") remoteInfoUriParsedUserId: String?,
            @Query("remote_info_uri_parsed_display_name")
                remoteInfoUriParsedDisplayName: String?,
            @Query("remote_info_uri_parsed_domain") remoteInfoUriParsedDomain: String?,
            @Query("remote_p_asserted_identity_uri") remotePAssertedIdentityUri: String?,
            @Query("remote_p_asserted_identity_uri_parsed_user_id")
                remotePAssertedIdentityUriParsedUserId: String?,
            @Query("remote_p_asserted_identity_uri_parsed_display_name")
                remotePAssertedIdentityUriParsedDisplayName: String?,
            @Query("remote_p_asserted_identity_uri_parsed_domain")
                remotePAssertedIdentityUriParsedDomain: String?,
            @Query("remote_contact_uri") remoteContactUri: String?,
            @Query("remote_dialed_number") remoteDialedNumber: String?,
            @Query("remote_dialed_name") remoteDialedName: String?,
            @Query("filtered_remote_user_id_for_lookup")
                filteredRemoteUserIdForLookup: String?,
            @Query("filtered_remote_user_id_for_screen")
                filteredRemoteUserIdForScreen: String?,
            @Query("deny_display_user_id") denyDisplayUserId: String?,
            @Query("deny_display_domain") denyDisplayDomain: String?
    ): Single<CallHistoryEntry>


    // /blacklist

    @GET("blacklist")
    fun getBlacklist(
            @Query("current_revision") currentRevisionId: Int?
    ): Single<BlacklistResult>


    // /quick_dial_slots

    @GET("quick_dial_slots")
    fun getQuickDialSlots(
            @Query("page") page: Int? = null,
            @Query("per_page") perPage: Int? = null
    ): Single<LookupQuickDialSlotsResult>

    /**
     * position fills the path as a plain integer, for example 3 gives quick_dial_slots/3.
     * triggered_at is a String, not a Date, so the caller decides its format.
     */
    @PUT("quick_dial_slots/{position}")
    fun setQuickDialSlot(
            @Path("position") position: Int,
            @Query("contact_id") contactIdentifier: String?,
            @Query("triggered_at") triggeredAt: String?
    ): Single<Contact>

    /**
     * Clears the slot at the given position and completes without parsing a body.
     */
    @DELETE("quick_dial_slots/{position}")
    fun clearQuickDialSlot(
            @Path("position") position: Int,
            @Query("triggered_at") triggeredAt: String?
    ): Completable


    // /address_book

    @GET("address_book/by_letter")
    fun addressBookLetterLookup(
            @Query("letter") letter: Char,
            @Query("search_string") searchString: String?,
            @Query("phonetic_filter") phoneticFilter: V7ApiData.PhoneticFilter?,
            @Query("contact_type_filter") contactType: V7ApiData.ContactType?,
            @Query("group_filter") groupName: String?,
            @Query("organization_filter") organizationName: String?,
            @Query("return_full_contacts") returnFullContacts: Boolean? = true
    ): Single<AddressBookLetterResult>

    /**
     * Takes the same filters as addressBookLetterLookup, minus letter and return_full_contacts.
     */
    @GET("address_book/overview")
    fun addressBookOverviewLookup(
            @Query("search_string") searchString: String?,
            @Query("phonetic_filter") phoneticFilter: V7ApiData.PhoneticFilter?,
            @Query("contact_type_filter") contactType: V7ApiData.ContactType?,
            @Query("group_filter") groupName: String?,
            @Query("organization_filter") organizationName: String?
    ): Single<AddressBookOverviewResult>

    /**
     * The JSON array in the response is parsed straight into a list of strings, with no wrapper
     * type.
     */
    @GET("address_book/organizations")
    fun addressBookOrganizationsLookup(): Single<List<String>>

    /**
     * The whole AddressBook is serialized as one JSON request body, and the response is read as a
     * list of strings.
     */
    @POST("address_book")
    fun addressBookUpload(
            @Body addressBook: AddressBook
    ): Single<List<String>>


    // /sessions
    @POST("login")
    fun login(
            @Body data: Authentication
    ): Single<Session>

    /**
     * Logout is a DELETE with no parameters, and it parses a LogoutResult body instead of
     * completing empty.
     */
    @DELETE("logout")
    fun logout(): Single<V7ApiData.LogoutResult>
}
