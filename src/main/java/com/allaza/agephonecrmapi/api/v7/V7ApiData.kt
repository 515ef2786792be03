/*
 * Holds the data shapes for version 7 of the CRM API and converts them to and from the same-named
 * types in the parent package. Request-side types (credentials, address book uploads, contact
 * forms and the search, sort and filter enums) are built from base values through companion from
 * functions. Response-side types (contacts, groups, addresses, call history and paging metadata)
 * turn into base values through toBase, and nested values convert along the way, so a Contact
 * converts its Group and Address. Gson SerializedName annotations fix the JSON keys wherever the
 * wire name differs from the Kotlin name.
 */
package com.allaza.agephonecrmapi.api.v7

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Used only as a namespace for the nested types; it holds no state of its own.
 */
object V7ApiData {
    /**
     * Login credentials for one tenant; every field defaults to an empty string, so a default
     * instance is never valid.
     */
    data class Authentication(
        val tenantIdentifier: String = "",
        val username: String = "",
        val password: String = ""
    ) {
        companion object {
            /**
             * Arguments are positional and all three are Strings, so the order must match the
             * constructor exactly; a swap would still compile and would silently mix up fields.
             */
            fun from(base: com.allaza.agephonecrmapi.Authentication): Authentication {
                return with(base) {
                    Authentication(
                        tenantIdentifier,
                        username,
                        password
                    )
                }
            }
        }

        /**
         * True only when all three fields have non-whitespace content, so a username of "  " makes
         * the whole object invalid because isNotBlank treats whitespace-only text as blank.
         */
        val isValid: Boolean
            get() = tenantIdentifier.isNotBlank() &&
                    username.isNotBlank() &&
                    password.isNotBlank()

        /**
         * Replaces the data-class toString so the password is printed as *** and never appears in
         * log output; the computed isValid is added so a log line also shows whether the
         * credentials were complete.
         */
        override fun toString(): String {
            return "Authentication(" +
                    "tenantIdentifier = $tenantIdentifier, " +
                    "username = $username, " +
                    "password = ***, " +
                    "isValid = $isValid" +
                    ")"
        }
    }

    /**
     * Upload payload for a list of contacts; contentSourceTag and append are nullable, and a
     * default Gson instance leaves null fields out of the JSON it writes.
     */
    data class AddressBook(
        val contacts: List<ContactFormData> = emptyList(),
        val contentSourceTag: String? = null,
        val append: Boolean? = null
    ) {
        companion object {
            /**
             * Converts each contact in order. An empty base list gives an empty list, and
             * contentSourceTag and append are copied as is, including null.
             */
            fun from(base: com.allaza.agephonecrmapi.AddressBook): AddressBook {
                return with(base) {
                    AddressBook(
                        contacts.map { ContactFormData.from(it) },
                        contentSourceTag,
                        append
                    )
                }
            }
        }
    }

    /**
     * Has no default value, so every instance must be given a logout time.
     */
    data class LogoutResult(
        val loggedOutAt: Date
    )

    /**
     * Page-based paging data; the page numbers are kept private and exposed as zero-based indices,
     * while the total counts are public.
     */
    data class LookupMetaData(
        @SerializedName("total_entries")
        val totalEntryCount: Int = 0,
        @SerializedName("total_pages")
        val totalPageCount: Int = 0,
        @SerializedName("per_page")
        val entriesPerPage: Int = 0,
        private val currentPage: Int = 0,
        private val nextPage: Int = 0
    ) {
        /**
         * Subtracts one from the stored page number, so currentPage 3 gives index 2 and the
         * default 0 gives -1.
         */
        val currentPageIndex: Int
            get() = currentPage - 1

        /**
         * Same shift as currentPageIndex: nextPage 5 gives 4, and a nextPage of 0 gives -1.
         */
        val nextPageIndex: Int
            get() = nextPage - 1

        /**
         * Passes the raw page numbers, not the shifted indices, so the base object receives the
         * values exactly as read; the five Int arguments are positional and must stay in
         * constructor order.
         */
        fun toBase(): com.allaza.agephonecrmapi.LookupMetaData {
            return com.allaza.agephonecrmapi.LookupMetaData(
                totalEntryCount,
                totalPageCount,
                entriesPerPage,
                currentPage,
                nextPage
            )
        }
    }

    /**
     * Offset-based paging data used by the predictive-dialing and favorites lookups.
     */
    data class OffsetBasedLookupMetaData(
        @SerializedName("total_entries")
        val totalEntryCount: Int = 0,
        val currentOffset: Int = 0,
        val currentLimit: Int = 0,
        val hasMore: Boolean = false,
        val nextOffset: Int = 0
    ) {
        /**
         * Uses named arguments, so a change in the base constructor's parameter order cannot swap
         * these Int values.
         */
        fun toBase(): com.allaza.agephonecrmapi.OffsetBasedLookupMetaData {
            return com.allaza.agephonecrmapi.OffsetBasedLookupMetaData(
                totalEntryCount = totalEntryCount,
                currentOffset = currentOffset,
                currentLimit = currentLimit,
                hasMore = hasMore,
                nextOffset = nextOffset
            )
        }
    }

    /**
     * Call-history paging carries both page-based and offset-based fields; the offset fields are
     * private and reach callers only through toBase.
     */
    data class LookupCallHistoryMetaData(
        @SerializedName("total_entries")
        val totalEntryCount: Int = 0,
        @SerializedName("total_pages")
        val totalPageCount: Int = 0,
        @SerializedName("per_page")
        val entriesPerPage: Int = 0,
        private val currentPage: Int = 0,
        private val nextPage: Int = 0,
        private val currentOffset: Int = 0,
        private val currentLimit: Int = 0,
        private val hasMore: Boolean = false,
        private val nextOffset: Int = 0
    ) {
        /**
         * Same one-off shift as LookupMetaData: currentPage 1 gives index 0.
         */
        val currentPageIndex: Int
            get() = currentPage - 1

        /**
         * A nextPage of 0 gives -1.
         */
        val nextPageIndex: Int
            get() = nextPage - 1

        /**
         * Nine positional arguments, eight of them Int; the order must match the base constructor,
         * because a swapped pair would compile without complaint.
         */
        fun toBase(): com.allaza.agephonecrmapi.LookupCallHistoryMetaData {
            return com.allaza.agephonecrmapi.LookupCallHistoryMetaData(
                totalEntryCount,
                totalPageCount,
                entriesPerPage,
                currentPage,
                nextPage,
                currentOffset,
                currentLimit,
                hasMore,
                nextOffset
            )
        }
    }

    /**
     * One page of contacts together with its paging metadata; both default to empty.
     */
    data class LookupContactsResult(
        val meta: LookupMetaData = LookupMetaData(),
        val contacts: List<Contact> = emptyList()
    )

    /**
     * Pairs offset-based metadata with the predicted contacts.
     */
    data class LookupPredictiveDialingContactsResult(
        val meta: OffsetBasedLookupMetaData = OffsetBasedLookupMetaData(),
        val predictedContacts: List<PredictiveDialingContact> = emptyList()
    )

    /**
     * callHistoryCount has no default, so it must always be supplied.
     */
    data class PredictiveDialingContact(
        val callHistoryCount: Int,
        val contact: Contact = Contact()
    )

    /**
     * One page of favorite numbers with offset-based metadata.
     */
    data class LookupFavoriteContactsResult(
        val meta: OffsetBasedLookupMetaData = OffsetBasedLookupMetaData(),
        val favoriteContacts: List<FavoriteContactData> = emptyList()
    )

    /**
     * phoneNumberType uses the V7 enum, which has only the PHONE, MOBILE and FAX constants.
     */
    data class FavoriteContactData(
        val phoneNumber: String,
        val phoneNumberType: PhoneNumberType,
        val contact: Contact = Contact()
    )

    /**
     * One page of quick-dial slots with page-based metadata.
     */
    data class LookupQuickDialSlotsResult(
        val meta: LookupMetaData = LookupMetaData(),
        val quickDialSlots: List<QuickDialSlot> = emptyList()
    )

    /**
     * contact is nullable here, unlike in the other wrappers, where it defaults to an empty
     * Contact.
     */
    data class QuickDialSlot(
        val position: Int,
        val contact: Contact? = null,
        val updatedAt: Date
    )

    /**
     * Per-letter contact counts for the address book index.
     */
    data class AddressBookOverviewResult(
        val overview: List<AddressBookOverviewEntry> = emptyList()
    )

    /**
     * One index entry: a single Char and the number of contacts counted under it.
     */
    data class AddressBookOverviewEntry(
        val letter: Char,
        val count: Int
    )

    /**
     * Contacts returned for one letter of the address book overview.
     */
    data class AddressBookLetterResult(
        val contacts: List<Contact> = emptyList()
    )

    data class LookupGroupsResult(
        val meta: LookupMetaData = LookupMetaData(),
        val groups: List<Group> = emptyList()
    )

    /**
     * Contacts sit in a map keyed by Int next to the entry list instead of inside each entry.
     */
    data class LookupCallHistoryResult(
        val meta: LookupCallHistoryMetaData = LookupCallHistoryMetaData(),
        val callHistoryEntries: List<CallHistoryEntry> = emptyList(),
        val contacts: Map<Int, Contact> = emptyMap()
    )

    /**
     * Access token with its expiry; the defaults are an empty token and the epoch time Date(0).
     */
    data class Session(
        val accessToken: String = "",
        val expiresAt: Date = Date(0)
    ) {
        // Checks only that the token has content and never looks at expiresAt, so a session past
        // its expiry time still reports true while a token is present.
        val isAvailable: Boolean
            get() = accessToken.isNotBlank()
    }

    /**
     * Contact form sent to the API with snake_case JSON keys; firstName and lastName are the only
     * non-null fields. The Kotlin names linkedIn and zipCode map to the keys linkedin and zipcode.
     */
    data class ContactFormData(
        @SerializedName("first_name")
        val firstName: String,
        @SerializedName("last_name")
        val lastName: String,
        @SerializedName("phonetic_first_name")
        val phoneticFirstName: String?,
        @SerializedName("phonetic_last_name")
        val phoneticLastName: String?,
        @SerializedName("access")
        val access: String?,
        @SerializedName("group_id")
        val groupId: Int?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("department")
        val department: String?,
        @SerializedName("source")
        val source: String?,
        @SerializedName("email")
        val email: String?,
        @SerializedName("alt_email")
        val altEmail: String?,
        @SerializedName("phone")
        val phone: String?,
        @SerializedName("mobile")
        val mobile: String?,
        @SerializedName("fax")
        val fax: String?,
        @SerializedName("blog")
        val blog: String?,
        @SerializedName("linkedin")
        val linkedIn: String?,
        @SerializedName("facebook")
        val facebook: String?,
        @SerializedName("twitter")
        val twitter: String?,
        @SerializedName("born_on")
        val bornOn: String?,
        @SerializedName("do_not_call")
        val doNotCall: Boolean?,
        @SerializedName("background_info")
        val backgroundInfo: String?,
        @SerializedName("skype")
        val skype: String?,
        @SerializedName("organization")
        val organization: String?,
        @SerializedName("street1")
        val street1: String?,
        @SerializedName("street2")
        val street2: String?,
        @SerializedName("city")
        val city: String?,
        @SerializedName("state")
        val state: String?,
        @SerializedName("zipcode")
        val zipCode: String?,
        @SerializedName("country")
        val country: String?
    ) {
        companion object {
            /**
             * Copies all 29 fields positionally from the base form; most are String?, so the
             * argument order must match the constructor or values would land in the wrong fields
             * without a compile error.
             */
            fun from(base: com.allaza.agephonecrmapi.ContactFormData): ContactFormData {
                return with(base) {
                    ContactFormData(
                        firstName,
                        lastName,
                        phoneticFirstName,
                        phoneticLastName,
                        access,
                        groupId,
                        title,
                        department,
                        source,
                        email,
                        altEmail,
                        phone,
                        mobile,
                        fax,
                        blog,
                        linkedIn,
                        facebook,
                        twitter,
                        bornOn,
                        doNotCall,
                        backgroundInfo,
                        skype,
                        organization,
                        street1,
                        street2,
                        city,
                        state,
                        zipCode,
                        country
                    )
                }
            }
        }
    }

    /**
     * Contact as read from the API; it has no SerializedName annotations, so its JSON keys follow
     * the property names unless the Gson instance sets a naming policy. Ids default to -1 and the
     * update time to Date(0).
     */
    data class Contact(
        val id: Int = -1,
        val firstName: String = "",
        val lastName: String = "",
        val phoneticFirstName: String = "",
        val phoneticLastName: String = "",
        val organization: String = "",
        val phone: String = "",
        val phoneIsFavorite: Boolean = false,
        val mobile: String = "",
        val mobileIsFavorite: Boolean = false,
        val fax: String = "",
        val picturePath: String = "",
        val access: String = "",
        val jobTitle: String = "",
        val department: String = "",
        val group: Group = Group(),
        val email: String = "",
        val altEmail: String = "",
        val address: Address = Address(),
        val updatedAt: Date = Date(0)
    ) {
        // Fields the base contact has but this API version lacks keep their defaults
        fun toBase(): com.allaza.agephonecrmapi.Contact {
            // The first ten arguments are positional and the rest are named; jobTitle is passed to
            // the base parameter title, and the nested group and address are converted too.
            return com.allaza.agephonecrmapi.Contact(
                id,
                firstName,
                lastName,
                phoneticFirstName,
                phoneticLastName,
                organization,
                phone,
                phoneIsFavorite,
                mobile,
                mobileIsFavorite,
                fax = fax,
                picturePath = picturePath,
                access = access,
                title = jobTitle,
                department = department,
                group = group.toBase(),
                email = email,
                altEmail = altEmail,
                address = address.toBase(),
                updatedAt = updatedAt
            )
        }
    }

    /**
     * Postal address; the field here is zipcode in lower case, while ContactFormData uses zipCode
     * with the JSON key zipcode.
     */
    data class Address(
        val street1: String = "",
        val street2: String = "",
        val city: String = "",
        val state: String = "",
        val zipcode: String = "",
        val country: String = ""
    ) {
        /**
         * Six positional String arguments in constructor order.
         */
        fun toBase(): com.allaza.agephonecrmapi.Address {
            return com.allaza.agephonecrmapi.Address(
                street1,
                street2,
                city,
                state,
                zipcode,
                country
            )
        }
    }

    /**
     * Both id and contactsCount default to -1, which is what an empty Group() inside a default
     * Contact carries.
     */
    data class Group(
        val id: Int = -1,
        val name: String = "",
        val contactsCount: Int = -1
    ) {
        /**
         * Three positional arguments; id and contactsCount are both Int, so their order matters.
         */
        fun toBase(): com.allaza.agephonecrmapi.Group {
            return com.allaza.agephonecrmapi.Group(
                id,
                name,
                contactsCount
            )
        }
    }

    /**
     * One call record; finishedAt is the only nullable date, and the enums default to UNKNOWN.
     */
    data class CallHistoryEntry(
        val id: Int = -1,
        val sipCallId: String = "",
        val callType: CallType = CallType.UNKNOWN,
        val direction: Direction = Direction.UNKNOWN,
        val startedAt: Date = Date(0),
        val finishedAt: Date? = null,
        val didConnect: Boolean = false,
        val remoteHistoryScreenInfo: String = "",
        val numberToDialFromHistory: String = "",
        val locationLatitude: Float = 0.0f,
        val locationLongitude: Float = 0.0f,
        val associatedContacts: List<Contact> = emptyList(),
        val associatedContactIds: List<Int> = emptyList(),
        val userComment: String = "",
        val customData: String = "",
        val updatedAt: Date = Date(0)
    ) {
        /**
         * Converts callType, direction and each associated contact to base form, keeping the list
         * order; associatedContactIds is handed over as is.
         */
        fun toBase(): com.allaza.agephonecrmapi.CallHistoryEntry {
            return com.allaza.agephonecrmapi.CallHistoryEntry(
                id,
                sipCallId,
                callType.toBase(),
                direction.toBase(),
                startedAt,
                finishedAt,
                didConnect,
                remoteHistoryScreenInfo,
                numberToDialFromHistory,
                locationLatitude,
                locationLongitude,
                associatedContacts.map { contact -> contact.toBase() },
                associatedContactIds,
                userComment,
                customData,
                updatedAt
            )
        }
    }

    /**
     * from and toBase map the constants one to one in both directions. Both when expressions have
     * no else branch, so adding a constant to either enum stops compilation until it is mapped.
     */
    enum class CallType() {
        UNKNOWN,
        SIP,
        PSTN;

        companion object {
            fun from(base: com.allaza.agephonecrmapi.CallType): CallType {
                return when (base) {
                    com.allaza.agephonecrmapi.CallType.UNKNOWN -> UNKNOWN
                    com.allaza.agephonecrmapi.CallType.SIP -> SIP
                    com.allaza.agephonecrmapi.CallType.PSTN -> PSTN
                }
            }
        }

        fun toBase(): com.allaza.agephonecrmapi.CallType {
            return when (this) {
                UNKNOWN -> com.allaza.agephonecrmapi.CallType.UNKNOWN
                SIP -> com.allaza.agephonecrmapi.CallType.SIP
                PSTN -> com.allaza.agephonecrmapi.CallType.PSTN
            }
        }
    }

    /**
     * Same one-to-one, exhaustive mapping as CallType, between UNKNOWN, INCOMING and OUTGOING.
     */
    enum class Direction() {
        UNKNOWN,
        INCOMING,
        OUTGOING;

        companion object {
            fun from(base: com.allaza.agephonecrmapi.Direction): Direction {
                return when (base) {
                    com.allaza.agephonecrmapi.Direction.UNKNOWN -> UNKNOWN
                    com.allaza.agephonecrmapi.Direction.INCOMING -> INCOMING
                    com.allaza.agephonecrmapi.Direction.OUTGOING -> OUTGOING
                }
            }
        }

        fun toBase(): com.allaza.agephonecrmapi.Direction {
            return when (this) {
                UNKNOWN -> com.allaza.agephonecrmapi.Direction.UNKNOWN
                INCOMING -> com.allaza.agephonecrmapi.Direction.INCOMING
                OUTGOING -> com.allaza.agephonecrmapi.Direction.OUTGOING
            }
        }
    }

    /**
     * The SerializedName values are what Gson writes and reads for these constants instead of the
     * constant names.
     */
    enum class SearchMode() {
        @SerializedName("begins_with")
        BEGINS_WITH,

        @SerializedName("contains")
        CONTAINS;

        companion object {
            /**
             * A null base mode gives null, so callers can pass an optional mode straight through.
             */
            fun from(base: com.allaza.agephonecrmapi.SearchMode?): SearchMode? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.SearchMode.BEGINS_WITH -> BEGINS_WITH
                    com.allaza.agephonecrmapi.SearchMode.CONTAINS -> CONTAINS
                }
            }
        }
    }

    /**
     * Serialized through the lower-case SerializedName values; from maps the four base constants
     * one to one.
     */
    enum class ContactType() {
        @SerializedName("all")
        ALL,

        @SerializedName("personal")
        PERSONAL,

        @SerializedName("company")
        COMPANY,

        @SerializedName("group")
        GROUP;

        companion object {
            /**
             * A null input gives null; each other branch keeps the constant of the same name.
             */
            fun from(base: com.allaza.agephonecrmapi.ContactType?): ContactType? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.ContactType.ALL -> ALL
                    com.allaza.agephonecrmapi.ContactType.PERSONAL -> PERSONAL
                    com.allaza.agephonecrmapi.ContactType.COMPANY -> COMPANY
                    com.allaza.agephonecrmapi.ContactType.GROUP -> GROUP
                }
            }
        }
    }

    /**
     * Has no SerializedName annotations, so Gson uses the constant names; its thirteen constants
     * match the base enum one to one.
     */
    enum class PhoneticFilter() {
        KANA_A_DAN,
        KANA_KA_DAN,
        KANA_SA_DAN,
        KANA_TA_DAN,
        KANA_NA_DAN,
        KANA_HA_DAN,
        KANA_MA_DAN,
        KANA_YA_DAN,
        KANA_RA_DAN,
        KANA_WA_DAN,
        KANA_YA_RA_WA_DAN,
        OTHER,
        LATIN;

        companion object {
            /**
             * A null input gives null, and each base constant maps to the constant of the same
             * name.
             */
            fun from(base: com.allaza.agephonecrmapi.PhoneticFilter?): PhoneticFilter? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_A_DAN -> KANA_A_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_KA_DAN -> KANA_KA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_SA_DAN -> KANA_SA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_TA_DAN -> KANA_TA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_NA_DAN -> KANA_NA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_HA_DAN -> KANA_HA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_MA_DAN -> KANA_MA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_YA_DAN -> KANA_YA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_RA_DAN -> KANA_RA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_WA_DAN -> KANA_WA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.KANA_YA_RA_WA_DAN -> KANA_YA_RA_WA_DAN
                    com.allaza.agephonecrmapi.PhoneticFilter.OTHER -> OTHER
                    com.allaza.agephonecrmapi.PhoneticFilter.LATIN -> LATIN
                }
            }
        }
    }

    /**
     * Has no EXTENSION constant, so it covers only three of the base enum's number types.
     */
    enum class PhoneNumberType() {
        PHONE,
        MOBILE,
        FAX;

        /**
         * Maps each of the three constants to the base constant of the same name.
         */
        fun toBase(): com.allaza.agephonecrmapi.PhoneNumberType {
            return when (this) {
                PHONE -> com.allaza.agephonecrmapi.PhoneNumberType.PHONE
                MOBILE -> com.allaza.agephonecrmapi.PhoneNumberType.MOBILE
                FAX -> com.allaza.agephonecrmapi.PhoneNumberType.FAX
            }
        }

        companion object {
            /**
             * A null input gives null; every other base type maps to a V7 constant.
             */
            fun from(base: com.allaza.agephonecrmapi.PhoneNumberType?): PhoneNumberType? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.PhoneNumberType.PHONE -> PHONE
                    // EXTENSION has no V7 constant and is sent as PHONE, so a round trip through
                    // from and toBase turns EXTENSION into PHONE.
                    com.allaza.agephonecrmapi.PhoneNumberType.EXTENSION -> PHONE
                    com.allaza.agephonecrmapi.PhoneNumberType.MOBILE -> MOBILE
                    com.allaza.agephonecrmapi.PhoneNumberType.FAX -> FAX
                }
            }
        }
    }

    /**
     * Sort direction by date; from passes null through and maps the two constants by name.
     */
    enum class SortOrder {
        DATE_ASC,
        DATE_DESC;

        companion object {
            fun from(base: com.allaza.agephonecrmapi.SortOrder?): SortOrder? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.SortOrder.DATE_ASC -> DATE_ASC
                    com.allaza.agephonecrmapi.SortOrder.DATE_DESC -> DATE_DESC
                }
            }
        }
    }

    /**
     * Kept separate from CallType because it offers ALL in place of UNKNOWN; null passes through
     * from unchanged.
     */
    enum class CallTypeFilter() {
        ALL,
        SIP,
        PSTN;

        companion object {
            fun from(base: com.allaza.agephonecrmapi.CallTypeFilter?): CallTypeFilter? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.CallTypeFilter.ALL -> ALL
                    com.allaza.agephonecrmapi.CallTypeFilter.SIP -> SIP
                    com.allaza.agephonecrmapi.CallTypeFilter.PSTN -> PSTN
                }
            }
        }
    }

    /**
     * Direction filter with ALL in place of UNKNOWN; from maps by name and passes null through.
     */
    enum class DirectionFilter() {
        ALL,
        INCOMING,
        OUTGOING;

        companion object {
            fun from(base: com.allaza.agephonecrmapi.DirectionFilter?): DirectionFilter? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.DirectionFilter.ALL -> ALL
                    com.allaza.agephonecrmapi.DirectionFilter.INCOMING -> INCOMING
                    com.allaza.agephonecrmapi.DirectionFilter.OUTGOING -> OUTGOING
                }
            }
        }
    }

    /**
     * Three-way filter on missed calls; from maps by name and passes null through.
     */
    enum class MissedFilter() {
        ALL,
        ONLY_MISSED_CALLS,
        NO_MISSED_CALLS;

        companion object {
            fun from(base: com.allaza.agephonecrmapi.MissedFilter?): MissedFilter? {
                return when (base) {
                    null -> null
                    com.allaza.agephonecrmapi.MissedFilter.ALL -> ALL
                    com.allaza.agephonecrmapi.MissedFilter.ONLY_MISSED_CALLS -> ONLY_MISSED_CALLS
                    com.allaza.agephonecrmapi.MissedFilter.NO_MISSED_CALLS -> NO_MISSED_CALLS
                }
            }
        }
    }

    /**
     * blacklist has no default, so every result must be built with its metadata, while the entry
     * list defaults to empty.
     */
    data class BlacklistResult(
        val blacklistEntries: List<BlacklistEntry> = emptyList(),
        val blacklist: BlacklistData
    )

    /**
     * One blocked number; warningMessage is nullable, unlike BlacklistData.defaultWarningMessage.
     */
    data class BlacklistEntry(
        val phoneNumber: String,
        val severityType: String,
        val warningMessage: String?
    )

    /**
     * Revision data for the whole blacklist; none of its fields has a default.
     */
    data class BlacklistData(
        val revisionId: Int,
        val defaultWarningMessage: String,
        val updatedAt: Date
    )
}
