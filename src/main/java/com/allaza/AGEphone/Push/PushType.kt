/*
 * Maps a string id stored in the current profile's settings to a push type, and each type supplies
 * a registrar, a message handler and a flag for push status support. Lookups search the profile's
 * list of available types, except the NONE id, which always resolves. The find and readCurrent
 * variants catch any exception, report it as a warning and fall back to NONE. The OrThrow variants
 * pass NotFound and settings errors on to the caller.
 */
package com.allaza.AGEphone.Push

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Push.AGEphonePushV2.AgephonePushV2PushMessageHandler
import com.allaza.AGEphone.Push.AGEphonePushV2.AgephonePushV2Registrar
import com.allaza.AGEphone.Push.B5000.B5000PushMessageHandler
import com.allaza.AGEphone.Push.B5000.B5000PushRegistrar
import com.allaza.AGEphone.Push.B5000.B5000PushRegistrarExperimental
import com.allaza.AGEphone.Push.Brekeke.BrekekePushMessageHandler
import com.allaza.AGEphone.Push.Brekeke.BrekekePushRegistrar
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier

abstract class PushType(val id: String) {
    companion object {
        private const val LOG_TAG = "PushType"

        @JvmStatic
        val available: List<PushType>
            get() = AGEphoneProfile.availablePushTypes().toList()

        @JvmStatic
        fun find(id: String): PushType {
            // For example, an unknown id "X" makes findOrThrow throw NotFound, so this returns
            // NONE.
            return try {
                findOrThrow(id)
            } catch (e: Exception) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e)
                NONE
            }
        }

        @JvmStatic
        @Throws(NotFound::class)
        fun findOrThrow(id: String): PushType {
            // NONE is checked before the list, so it resolves even when the profile's available
            // types leave it out.
            if (id == PushType.NONE.id) {
                return PushType.NONE
            }

            // If two types share an id, the first one in the list wins.
            return (AGEphoneProfile.availablePushTypes().firstOrNull { it.id == id } ?: throw NotFound(id))
        }

        @JvmStatic
        fun readCurrent(): PushType {
            // This catch also takes settings exceptions raised while reading the profile id or the
            // PUSH_TYPE value.
            return try {
                if (ApplicationBase.getSettingsAccessor().readCurrentProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                    // プロファイルがない状態で呼ばれた場合はNONE扱い
                    NONE
                } else {
                    readCurrentOrThrow()
                }
            } catch (e: Exception) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e)
                NONE
            }
        }

        @JvmStatic
        @Throws(NotFound::class, Exceptions.SettingBaseException::class)
        fun readCurrentOrThrow(): PushType {
            // The stored string must match a type id exactly, or findOrThrow throws NotFound.
            val id = ApplicationBase.getSettingsAccessor().readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.PUSH_TYPE)
            return findOrThrow(id)
        }

        @JvmField
        val NONE: PushType = object : PushType("NONE") {
            override val registrar by lazy { PushRegistrar.NONE }
            override val messageHandler by lazy { PushMessageHandler.NONE }
            override val supportsPushStatus = false
        }
    }

    class NotFound(id: String) : Exception("Not found push type(id = $id)")

    object Builtin {
        @JvmField
        val AGEPHONE_PUSH_V2: PushType = object : PushType("AGEPHONE_PUSH_V2") {
            override val registrar by lazy { AgephonePushV2Registrar() }
            override val messageHandler by lazy { AgephonePushV2PushMessageHandler() }
            override val supportsPushStatus = true
        }
        @JvmField
        val BREKEKE: PushType = object : PushType("BREKEKE") {
            override val registrar by lazy { BrekekePushRegistrar() }
            override val messageHandler by lazy { BrekekePushMessageHandler() }
            override val supportsPushStatus = false
        }
        @JvmField
        val B5000: PushType = object : PushType("B5000") {
            // The choice between the experimental and the standard registrar is made on first
            // access and then kept, so a later change to the profile flag does not affect this
            // object.
            override val registrar: PushRegistrar by lazy {
                if (AGEphoneProfile.useB5000PushRegistrarExperimental()) {
                    B5000PushRegistrarExperimental()
                } else {
                    B5000PushRegistrar()
                }
            }
            override val messageHandler by lazy { B5000PushMessageHandler() }
            override val supportsPushStatus = true
        }
    }

    abstract val registrar: PushRegistrar
    abstract val messageHandler: PushMessageHandler
    abstract val supportsPushStatus: Boolean
    /**
     * The available list is read again on each call, and NONE counts as available only if the
     * profile lists it, unlike findOrThrow, which always accepts it.
     */
    fun isAvailable(): Boolean = available.any { it.id == id }
}
