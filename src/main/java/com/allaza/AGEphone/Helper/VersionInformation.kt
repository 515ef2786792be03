/*
 * Collects the app's version name and code from its package info, fixed library version values,
 * and the SIP manager and engine versions, then formats them into one display string. The
 * constructor reads the package info and resource titles from the Context straight away. The SIP
 * manager and engine values are fetched only on first use. toString picks one of four layouts. The
 * companion functions format the instance returned by ApplicationBase, using the profile's layout
 * when no layout is given.
 */
package com.allaza.AGEphone.Helper

import android.content.Context
import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.ApplicationBase
import com.allaza.agephonelibrary.R
import com.allaza.sipmanager.SipManagerVersions

/**
 * Class around the basic version information of the library and the app
 */
class VersionInformation(context: Context)
{
    enum class VersionNameDisplayType
    {
        APPLICATION_VERSION,
        APPLICATION_VERSION_AND_VERSION_CODE,
        APPLICATION_AND_LIBRARY_VERSION,
        ALL_VERSIONS
    }

    /**
     * Titles are resolved at construction so that the ALL_VERSIONS layout can label each value in
     * the device's language.
     */
    private val titleAppVersionCode: String = context.getString(R.string.version_code_string_title)
    private val titleLibraryVersionName: String = context.getString(R.string.library_version_string_title)
    private val titleSipManagerVersionName: String = context.getString(R.string.sip_manager_version_string_title)
    private val titleEngineVersionName: String = context.getString(R.string.engine_version_string_title)

    val libraryVersionName = "1.11.14"
    val libraryVersionCode = 1011014

    /**
     * Computed once, on first access; a null from SipManagerVersions becomes an empty string.
     */
    val sipManagerVersionName: String by lazy {
        SipManagerVersions.SIP_MANAGER_VERSION ?: ""
    }

    val engineVersionName: String by lazy {
        SipManagerVersions.ENGINE_REVISION.toString()
    }

    val appVersionName: String
    val appVersionCode: Int

    val localizedAppVersionName: String

    init
    {
        val packageInfo = context.getOwnPackageInfo()

        // A missing versionName also falls back to an empty string, so it is not formatted as
        // null.
        appVersionName = packageInfo.versionName ?: ""
        appVersionCode = packageInfo.versionCode

        // The version resource is a format string that receives the version name as its argument.
        localizedAppVersionName = context.getString(R.string.version, appVersionName)
    }

    fun toString(displayType: VersionNameDisplayType): String
    {
        return when (displayType)
        {
            VersionNameDisplayType.APPLICATION_VERSION ->
            {
                localizedAppVersionName
            }
            VersionNameDisplayType.APPLICATION_VERSION_AND_VERSION_CODE ->
            {
                "$localizedAppVersionName ($appVersionCode)"
            }
            VersionNameDisplayType.APPLICATION_AND_LIBRARY_VERSION ->
            {
                "$localizedAppVersionName ($libraryVersionName)"
            }
            VersionNameDisplayType.ALL_VERSIONS ->
            {
                // mapOf keeps insertion order, so the values print as code, library, SIP manager,
                // engine. If two titles resolve to the same text, the later entry replaces the
                // earlier one.
                val versionItems = mapOf(titleAppVersionCode to appVersionCode,
                    titleLibraryVersionName to libraryVersionName,
                    titleSipManagerVersionName to sipManagerVersionName,
                    titleEngineVersionName to engineVersionName)

                // With version code 42 the result is the localized name followed by "(<code
                // title>: 42, <library title>: 1.11.14, ...)", with entries joined by the default
                // comma and space.
                val infoText = versionItems.entries.joinToString(
                    prefix = "(",
                    postfix = ")",
                ) { (category, version) ->
                    "$category: $version"
                }

                "$localizedAppVersionName $infoText"
            }
        }
    }

    override fun toString(): String
    {
        return toString(VersionNameDisplayType.ALL_VERSIONS)
    }

    companion object
    {
        /**
         * Obtain detailed information about the app version in the display type
         * configured in the profile
         *
         * @return The version information string
         */
        @JvmStatic
        fun getVersionInformation(): String
        {
            val displayType = AGEphoneProfile.getVersionNameDisplayType()

            return getVersionInformation(displayType)
        }

        /**
         * Obtain detailed information about the app version and return it as a string
         *
         * @param displayType The display type to use
         * @return The version information string
         */
        @JvmStatic
        fun getVersionInformation(displayType: VersionNameDisplayType): String
        {
            val versionInfo = ApplicationBase.getVersionInfo()

            // When ApplicationBase returns no instance, an empty string is returned instead of
            // throwing.
            return versionInfo?.toString(displayType) ?: ""
        }
    }
}
