/*
 * Holds one profile's account settings and converts them between three forms: stored profile
 * settings, an opaque URI, and an update collection. Adapter builds an instance either by reading
 * the profile's settings or by parsing a URI. toSettingsCollection turns an instance into updates
 * to apply, and toUri turns it back into a URI. The URI looks like
 * "agephonesetup:sip:user@domain?pw=..&id=..&pref=..". The password is included only when
 * AGEphoneProfile.isDebug() returns true.
 */
package com.allaza.AGEphone.SettingsUri

import android.net.Uri
import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException
import com.allaza.AGEphone.Settings.GlobalSettings
import com.allaza.AGEphone.Settings.Helper.GlobalAndProfileSettingsUpdateCollections
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier
import com.allaza.AGEphone.Settings.ProfileSettings
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.google.common.base.MoreObjects

class DefaultSettingsUri(
    val profileUniqueId: ProfileUniqueIdentifier,
    val domain: String,
    val userId: String,
    val password: String? = null,
    val authId: String? = null,
    val externalPrefix: String? = null
) : SettingsUri() {
    companion object {
        private const val SETTINGS_URI_SCHEME = "agephonesetup"
        private const val SIP_URI_PREFIX = "sip:"
    }

    class Adapter(
        val profileUniqueId: ProfileUniqueIdentifier
    ) : SettingsUriAdapter<DefaultSettingsUri>() {
        @Throws(EntryNotFoundException::class, SettingPathInconsistencyException::class)
        override fun createBySettings(settingsAccessor: SettingsAccessor): DefaultSettingsUri {
            val domain = settingsAccessor.readProfileStringValue(profileUniqueId, ProfileSettingPath.ACCOUNT_DOMAIN)
            val userId = settingsAccessor.readProfileStringValue(profileUniqueId, ProfileSettingPath.ACCOUNT_USER_ID)
            val password = settingsAccessor.readProfileStringValue(profileUniqueId, ProfileSettingPath.ACCOUNT_PASSWORD)
            val authId = settingsAccessor.readProfileStringValue(profileUniqueId, ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID)
            val externalPrefix = settingsAccessor.readProfileStringValue(profileUniqueId, ProfileSettingPath.ACCOUNT_EXTERNAL_ADDRESS_PREFIX)

            return DefaultSettingsUri(
                profileUniqueId = profileUniqueId,
                domain = domain,
                userId = userId,
                password = password,
                authId = authId,
                externalPrefix = externalPrefix
            )
        }

        override fun createByUri(uri: Uri): DefaultSettingsUri {
            // Any other scheme is rejected with IllegalArgumentException.
            if (uri.scheme != SETTINGS_URI_SCHEME) {
                throw IllegalArgumentException("Invalid URI format")
            }

            val opaquePart = uri.encodedSchemeSpecificPart
            // The string is split only at the first '?', so the query part may itself contain '?'.
            val splitUri = opaquePart.split("?", limit = 2)
            val sipUri = splitUri[0]
            val (userId, domain) = (if (sipUri.startsWith(SIP_URI_PREFIX)) sipUri.removePrefix(SIP_URI_PREFIX) else "")
                .split("@")
                .let { Uri.decode(it[0]) to Uri.decode(it.getOrEmpty(1)) }
            val query = splitUri.getOrEmpty(1)
            // Keys that fromKeyName does not recognise map to null and are never looked up. Values
            // are URI-decoded.
            val queryMap = query.toQueryMap()
                .mapKeys { UriQuery.fromKeyName(it.key) }
                .mapValues { Uri.decode(it.value) }

            return DefaultSettingsUri(
                profileUniqueId,
                domain,
                userId,
                queryMap[UriQuery.PASSWORD],
                queryMap[UriQuery.AUTH_ID],
                queryMap[UriQuery.EXTERNAL_PREFIX]
            )
        }
    }

    @Throws(EntryNotFoundException::class, SettingPathInconsistencyException::class)
    override fun toSettingsCollection(settingsAccessor: SettingsAccessor): GlobalAndProfileSettingsUpdateCollections {
        val globalAndProfileUpdateCollections = GlobalAndProfileSettingsUpdateCollections(
            GlobalSettings.GlobalSettingsUpdateCollection(),
            ProfileSettings.ProfileSettingsUpdateCollection()
        )
        val profileUpdateCollection = globalAndProfileUpdateCollections.profileSettingsCollections

        // A blank domain or userId is skipped, so the stored value stays. The password, authId and
        // prefix are skipped only when null, so an empty string overwrites the stored value.
        fun String?.ifNullOrBlank(): String? = this.takeIf { !it.isNullOrBlank() }

        domain.ifNullOrBlank()?.let {
            profileUpdateCollection.addOrReplaceProfileSettingUpdate(
                profileUniqueId,
                ProfileSettingPath.ACCOUNT_DOMAIN.indexedPath,
                it
            )
        }

        userId.ifNullOrBlank()?.let {
            profileUpdateCollection.addOrReplaceProfileSettingUpdate(
                profileUniqueId,
                ProfileSettingPath.ACCOUNT_USER_ID.indexedPath,
                it
            )
        }

        password?.let {
            profileUpdateCollection.addOrReplaceProfileSettingUpdate(
                profileUniqueId,
                ProfileSettingPath.ACCOUNT_PASSWORD.indexedPath,
                it
            )
        }

        authId?.let {
            profileUpdateCollection.addOrReplaceProfileSettingUpdate(
                profileUniqueId,
                ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID.indexedPath,
                it
            )
        }

        externalPrefix?.let {
            profileUpdateCollection.addOrReplaceProfileSettingUpdate(
                profileUniqueId,
                ProfileSettingPath.ACCOUNT_EXTERNAL_ADDRESS_PREFIX.indexedPath,
                it
            )
        }

        return globalAndProfileUpdateCollections
    }

    override fun toUri(): Uri {
        return Uri.Builder()
            .scheme(SETTINGS_URI_SCHEME)
            .encodedOpaquePart(generateUriOpaquePart())
            .build()
    }

    private fun generateUriOpaquePart(): String {
        val configQuery = generateUriQueryString()

        // The '?' is added only when at least one query parameter exists.
        return if (configQuery.isNotBlank())
            "${generateSipUriString()}?$configQuery"
        else
            generateSipUriString()
    }

    private fun generateSipUriString(): String {
        return when {
            // Only userId is encoded, and domain is inserted as it is. If userId is blank, no SIP
            // part is written even when a domain is set.
            userId.isNotBlank() && domain.isNotBlank() -> "$SIP_URI_PREFIX${Uri.encode(userId)}@$domain"
            userId.isNotBlank() -> "$SIP_URI_PREFIX${Uri.encode(userId)}"
            else -> ""
        }
    }

    private fun generateUriQueryString(): String {
        // Because this is a HashMap, the order of query parameters in the URI is unspecified.
        val queryMap: MutableMap<String, String> = HashMap()

        // Outside debug mode the password is left out, so a URI built here carries no password.
        if (AGEphoneProfile.isDebug()) {
            password?.let { queryMap[UriQuery.PASSWORD.keyName] = Uri.encode(it) }
        }
        authId?.let { queryMap[UriQuery.AUTH_ID.keyName] = Uri.encode(it) }
        externalPrefix?.let { queryMap[UriQuery.EXTERNAL_PREFIX.keyName] = Uri.encode(it) }

        // Map entries print as "key=value", so joining them gives a query such as "id=x&pref=0".
        return queryMap.entries.joinToString("&")
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("domain", domain)
            .add("userId", userId)
            .add("password", password?.let { "*" })
            .add("authId", authId)
            .add("externalPrefix", externalPrefix)
            .toString()
    }

    enum class UriQuery(val keyName: String) {
        PASSWORD("pw"),
        AUTH_ID("id"),
        EXTERNAL_PREFIX("pref");

        companion object {
            /**
             * @return null if [keyName] is unknown.
             */
            fun fromKeyName(keyName: String): UriQuery? {
                // Linear search over the three keys; an unknown key gives null.
                return values().firstOrNull { it.keyName == keyName }
            }
        }
    }
}
