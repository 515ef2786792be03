/*
 * Checks integer setting values against permitted ranges that are parsed from strings when the
 * object is built. The init block turns each string such as "0..1" or "5" into an IntRange, drops
 * exact duplicates and builds a display string from the result. Global and profile checks both go
 * through checkValidity and differ only in the key reported on failure. The display string also
 * appears in failure messages and in printToLog output.
 */
package com.allaza.AGEphone.Settings.Validity

import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey
import com.allaza.AGEphone.Settings.GlobalSettings
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier
import com.allaza.AGEphone.Settings.ProfileSettings
import com.allaza.agephonelibrary.R

class ValidIntegerRangesCheck constructor(ranges: Array<String>) : ValidityCheck() {
    /**
     * Only the value and the path are used here; the settings access and the value collection are
     * ignored.
     */
    override fun checkGlobalSettingValidity(indexedPath: IndexedPath, value: String, settingsAccess: ValidityCheckSettingsAccessInterface, globalSettings: GlobalSettings.GlobalSettingsValueCollection) {
        checkValidity(value, GlobalUniqueKey(indexedPath))
    }

    override fun checkProfileSettingValidity(profileUniqueId: ProfileUniqueIdentifier, indexedPath: IndexedPath, value: String, settingsAccess: ValidityCheckSettingsAccessInterface, profileSettings: ProfileSettings.ProfileSettingsValueCollection) {
        checkValidity(value, ProfileUniqueKey(profileUniqueId, indexedPath))
    }

    override fun printToLog(logLevel: ManagedLog.LogLevel, prefix: String?) {
        ManagedLog.println(logLevel, LOG_TAG, prefix + "value has to be element of {" + validRangesString + "}")
    }

    /** Validate a given value. Valid values are listed in [validIntegerRanges].
     * @throws ValidityCheckFailedException If the value was invalid.
     */
    @Throws(ValidityCheckFailedException::class)
    private fun checkValidity(value: String, uniqueKey: UniqueKey) {
        // A non-numeric value makes toInt throw NumberFormatException, not
        // ValidityCheckFailedException.
        val intValue = value.toInt()
        // A value passes if any range contains it. With ranges 0..1 and 5, the value 5 passes and
        // 3 fails. An empty range list rejects every value.
        if (validIntegerRanges.asSequence().none { intValue in it }) {
            throw ValidityCheckFailedException(
                this,
                uniqueKey,
                value,
                StringFormatter.getString(R.string.valid_integer_range_check_failed) + " (" + validRangesString + ")",
                "The value is not in the set of permitted values. ($value : $validRangesString)")
        }
    }

    /**
     * Assigned once in init and never reassigned afterwards.
     */
    private var validIntegerRanges: List<IntRange>

    /**
     * string representation of [validIntegerRanges] (e.g. "2..3, 6")
     */
    private val validRangesString: String

    companion object {
        private const val LOG_TAG = "ValidIntegerRangesCheck"
    }

    /** Parse the string representations of integer ranges.
     * @param ranges List of strings which depict permitted integer ranges. For example,
     * 0..1 and 5 depict that the value "0", "1" and "5" are valid.
     */
    init {
        // distinct removes only identical ranges, so overlapping ranges such as 0..2 and 1..3 both
        // stay.
        this.validIntegerRanges = ranges.map { rangeString ->
            val range = if (rangeString.contains("..")) {
                // "2..3" splits into [2, 3]. Parts after the second are ignored. If start is
                // greater than end, the range is empty and matches nothing.
                val split = rangeString.split("..").map { it.toInt() }
                val start = split[0]
                val endInclusive = split[1]
                (start..endInclusive)
            } else {
                // A single number becomes a one-element range, for example 5..5.
                val value = rangeString.toInt()
                (value .. value)
            }
            return@map range
        }.distinct()
        // One-element ranges print as a bare number, so the ranges 2..3 and 6..6 render as "2..3,
        // 6".
        this.validRangesString = validIntegerRanges.joinToString(transform = { range ->
            if (range.first == range.last) {
                "${range.first}"
            } else {
                "${range.first}..${range.last}"
            }
        })
    }
}
