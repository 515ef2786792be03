/*
 * Builds a dial menu from per-profile settings lists, keeps the entries whose call state and
 * optional conversation sub-condition match, and shows them as a dialog or adds them to an Android
 * ContextMenu. The state used for matching is the caller's, or otherwise the active conversation's
 * state. Entries come from seven parallel string lists, where index i of each list describes entry
 * i, and park or unpark entries are dropped unless park functionality is enabled. When the user
 * picks an entry, activate() places a call or hands a park or unpark request to the park manager.
 * The stored name and number lists are also reused as a number-to-name table for contact display.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.ContextMenu

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState
import com.allaza.AGEphone.Activity.UserInterface.Dial.ActionButtonSubConditions.ConversationStateSubConditionSet
import com.allaza.AGEphone.Activity.UserInterface.Dial.ActionButtonSubConditions.SubConditionConversationStateType
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.MockCallDataProvider
import com.allaza.AGEphone.Activity.UserInterface.Various.ContextMenuDialog
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.DialogManager
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.InteractionMonitoring
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier
import com.allaza.AGEphone.Settings.ProfileSettings
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.allaza.agephonelibrary.R

import java.util.Locale

import kotlin.jvm.JvmStatic

object CustomizableDialMenu {

    private const val LOG_TAG = "CustomizableDialMenu"

    const val DEFAULT_TRANSLATION_ID_PREFIX = "dial_menu_entry_"

    /**
     * One menu entry. callState and conversationStateSubCondition decide when the entry is
     * offered, slot is only passed on for PARK and UNPARK, and nameTranslationIdString optionally
     * names a string resource used as the label.
     */
    data class CustomizableDialMenuEntry(
        val behaviorType: DialMenuBehaviorType,
        val callState: CallState,
        val conversationStateSubCondition: SubConditionConversationStateType?,
        val name: String,
        val nameTranslationIdString: String?,
        val numberToDial: String,
        val slot: String,

    ) {
        enum class DialMenuBehaviorType {
            DIAL,
            PARK,
            UNPARK,
        }

        companion object {
            /**
             * Builds an entry outside the settings lists. A null behaviour string means DIAL, and
             * matching ignores case, so "park" gives PARK. An unknown string logs a warning and
             * yields null. The result always has callState IDLE, no sub-condition, the enum name
             * as its label (for example "UNPARK") and an empty slot when slot is null.
             */
            @JvmStatic
            fun from(numberToDial: String, behaviorTypeString: String?, slot: String?): CustomizableDialMenuEntry? {
                val behaviorType = try {
                    when (behaviorTypeString) {
                        // Locale.US keeps the uppercasing independent of the device language,
                        // since some locales map letters such as "i" differently.
                        null -> DialMenuBehaviorType.DIAL
                        else -> DialMenuBehaviorType.valueOf(behaviorTypeString.uppercase(Locale.US))
                    }
                } catch (exception: IllegalArgumentException) {
                    ManagedLog.w(LOG_TAG, "$behaviorTypeString is not a valid value.")
                    return null
                }
                return CustomizableDialMenuEntry(
                    behaviorType = behaviorType,
                    callState = CallState.IDLE,
                    conversationStateSubCondition = null,
                    name = behaviorType.name,
                    nameTranslationIdString = null,
                    numberToDial = numberToDial,
                    slot = slot ?: ""
                )
            }
        }

        /**
         * Resolves the label by looking up a string resource whose name is nameTranslationIdString
         * in the application package, and falls back to name if that id is null, empty or
         * unresolvable.
         */
        fun getTranslatedName(): String {

            // Only use the defined name if no translation id is defined
            if(nameTranslationIdString.isNullOrEmpty()) {
                return name
            }

            val resources = ApplicationBase.getContext().resources
            // Check if the specified translation id exists
            val translationIdResourceId = resources.getIdentifier(
                nameTranslationIdString,
                "string",
                ApplicationBase.getApplicationPackageName()
            )

            // Use the translation if it exists
            val translatedLabel: String? = try {
                // getIdentifier returns 0 for an unknown name, and getString(0) throws
                // NotFoundException, so a missing resource ends up in the catch branch and then in
                // the fallback to name.
                resources.getString(translationIdResourceId)
            }
            catch (exception: Resources.NotFoundException) {
                ErrorManager.handleError(
                    ErrorManager.ErrorEventType.WARNING,
                    LOG_TAG,
                    "Could not find mentioned translation ($nameTranslationIdString)"
                )
                null
            }

            // Use default label if the translation id could not be used
            return translatedLabel ?: name
        }

        /**
         * Dispatches on behaviorType. DIAL calls numberToDial, PARK needs a valid active call, and
         * UNPARK only needs the slot and number.
         */
        fun activate() {

            when (behaviorType) {
                DialMenuBehaviorType.DIAL -> {
                    ManagedLog.i(LOG_TAG, "Dial menu activated, calling number ($numberToDial)")
                    GlobalClassAccess.getCallManager().call(numberToDial)
                }

                DialMenuBehaviorType.PARK -> {
                    ManagedLog.i(
                        LOG_TAG,
                        "Dial menu activated, parking call (slot: $slot), $numberToDial"
                    )

                    // Only call data at index 0 of a valid active conversation is used. Otherwise
                    // the MockCallDataProvider gives the isValid check below a non-null object to
                    // test.
                    var activeCallData = GlobalClassAccess.getConversationManager().activeConversation?.takeIf { it.isValid() }
                        ?.getCallData(0) ?: MockCallDataProvider()

                    if(!activeCallData.isValid) {
                        ManagedLog.i(LOG_TAG, "No valid call data available to park call")
                    }
                    else {
                        // The park request carries the call id together with this entry's slot and
                        // number.
                        GlobalClassAccess.getParkManager().parkCall(activeCallData.callId, slot, numberToDial)
                    }
                }

                DialMenuBehaviorType.UNPARK -> {
                    ManagedLog.i(
                        LOG_TAG,
                        "Dial menu activated, unparking slot ($slot, $numberToDial)"
                    )
                    // Unparking does not look at the active conversation at all.
                    GlobalClassAccess.getParkManager().unparkSlot(slot, numberToDial)
                }
            }
        }
    }

    /**
     * Dialog listing the given entries in list order. Constructing it builds and shows it at once,
     * so callers do not have to keep the instance.
     */
    class CustomizableDialMenuDialog
        @JvmOverloads
        constructor(context: Context, private val menuEntries: List<CustomizableDialMenuEntry> = emptyList()) :
        ContextMenuDialog(context)
    {
        init {
            // menuEntries is a constructor property, so it is already assigned when this init
            // block runs.
            buildAndShow(context, true)
        }

        override fun fillMessageBoxData(messageBoxData: DialogManager.MessageBoxData) {
            messageBoxData.titleResourceId = R.string.dial_menu_title
        }

        override fun fillDialog() {
            // Adds one button per entry. Each handler wraps the activation in an interaction
            // entry/exit pair so the selection is recorded as a user interaction.
            for (dialMenuEntry in menuEntries) {
                addContextMenuButton(dialMenuEntry.getTranslatedName()) {
                    InteractionMonitoring.interactionEntry(
                        LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "Dial menu entry selected (${dialMenuEntry.name})"
                    )

                    dialMenuEntry.activate()
                    // The dialog is hidden only after activate() returns, which means a call or
                    // park request has already been issued by then.
                    hideDialog()

                    InteractionMonitoring.interactionExit(
                        LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER
                    )
                }

            }
        }

        override fun onHide() {}
        override fun onShow() {}
    }

    /**
     * Returns false and shows nothing when no entry matches the resolved state. Returns true after
     * the dialog has been constructed, and with it shown.
     */
    @JvmStatic
    fun show(context: Context, callState: CallState? = null): Boolean {
        val stateForRules = callState ?: getCurrentCallState()
        val dialMenuEntries = loadMenuEntries(stateForRules)

        if (dialMenuEntries.isEmpty()) {
            ManagedLog.i(LOG_TAG, "No dial menu entries for the current call state ($stateForRules)")
            return false
        }

        // The instance is discarded on purpose, because the constructor itself shows the dialog.
        CustomizableDialMenuDialog(context, dialMenuEntries);
        return true
    }

    /**
     * Fills an existing ContextMenu using the same matching as show(). It returns false, leaving
     * the menu untouched (no title, no cancel entry), when nothing matches.
     */
    fun fillContextMenu(menu: ContextMenu, callState: CallState? = null, setTitle: Boolean = true, addCancelEntry: Boolean = true) : Boolean {

        val stateForRules = callState ?: getCurrentCallState()
        val dialMenuEntries = loadMenuEntries(stateForRules)

        if(dialMenuEntries.isEmpty()) {
            ManagedLog.i(LOG_TAG, "No dial menu entries for the current call state ($stateForRules)")
            return false
        }

        if(setTitle) {
            menu.setHeaderTitle(R.string.dial_menu_title)
        }

        for(dialMenuEntry in dialMenuEntries) {
            val menuItem = menu.add(dialMenuEntry.getTranslatedName())
            // Unlike the dialog path, this path does not hide anything itself. The listener
            // returns true to mark the click as handled.
            menuItem.setOnMenuItemClickListener { _ ->
                InteractionMonitoring.interactionEntry(
                    LOG_TAG,
                    InteractionMonitoring.InteractionSource.USER,
                    "Dial menu entry selected (${dialMenuEntry.name})"
                )

                dialMenuEntry.activate()

                InteractionMonitoring.interactionExit(
                    LOG_TAG,
                    InteractionMonitoring.InteractionSource.USER
                )
                true
            }
        }

        if(addCancelEntry) {
            // The cancel entry gets no click listener, so picking it only triggers the menu's own
            // default handling.
            menu.add(R.string.cancel)
        }

        return true
    }

    /**
     * Without an active conversation the state is IDLE, so entries configured for IDLE form the
     * menu shown outside calls.
     */
    private fun getCurrentCallState(): CallState {
        return GlobalClassAccess.getConversationManager().activeConversation?.callState ?: CallState.IDLE
    }

    /**
     * Returns every configured entry, unfiltered by call state, or an empty list when no profile
     * exists yet. The enum valueOf conversions throw IllegalArgumentException for unknown stored
     * values, and nothing here catches it, so it reaches the caller.
     */
    fun loadMenuEntries(): List<CustomizableDialMenuEntry> {
        // Return an empty list if no profile is set up yet
        if (SettingsProfileRepository.getCurrentProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            return listOf()
        }

        val behaviorTypeList = ApplicationBase.getSettingsAccessor().readCurrentProfileStringList(
            ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_TYPE
        ).map { CustomizableDialMenuEntry.DialMenuBehaviorType.valueOf(it) }

        val callStateList = ApplicationBase.getSettingsAccessor().readCurrentProfileStringList(
            ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_CALL_STATE
        ).map { CallDataProvider.CallState.valueOf(it) }

        // An empty stored value means that entry has no sub-condition. A non-empty value must name
        // a SubConditionConversationStateType.
        val conversationStateSubConditionList = ApplicationBase.getSettingsAccessor()
            .readCurrentProfileStringList(ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_CONVERSATION_STATE_SUB_CONDITION)
            .map { value ->
                if(TextUtils.isEmpty(value)) {
                    null
                } else {
                    SubConditionConversationStateType.valueOf(value)
                }
            }

        val nameList = ApplicationBase.getSettingsAccessor()
            .readCurrentProfileStringList(ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NAME)
        val nameTranslationIdList =
            ApplicationBase.getSettingsAccessor().readCurrentProfileStringList(ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NAME_TRANSLATION_ID)
        val numberToDialList = ApplicationBase.getSettingsAccessor().readCurrentProfileStringList(
            ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NUMBER_TO_DIAL
        )
        val slotList = ApplicationBase.getSettingsAccessor()
            .readCurrentProfileStringList(ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_SLOT)

        // All seven lists are compared, since each of them is indexed up to the same count below.
        val sizes = listOf(
            behaviorTypeList.size,
            conversationStateSubConditionList.size,
            callStateList.size,
            nameList.size,
            nameTranslationIdList.size,
            numberToDialList.size,
            slotList.size
        )
        val listSizes = sizes.distinct()

        // Mismatched list lengths are reported only as a warning, and building continues with the
        // shortest length.
        if (listSizes.size > 1) {
            ErrorManager.handleError(
                ErrorManager.ErrorEventType.WARNING,
                LOG_TAG,
                "Invalid list states"
            )
        }

        // For example, if six lists hold 3 items and one holds 2, only entries 0 and 1 are built
        // and the third items are ignored. sizes always has seven elements, so minOrNull is never
        // null here. The filter keeps PARK and UNPARK entries only when park functionality is
        // enabled.
        val filteredEntries = (0 until (listSizes.minOrNull() ?: 0)).map {index ->
            CustomizableDialMenuEntry(
                behaviorType = behaviorTypeList[index],
                callState = callStateList[index],
                conversationStateSubCondition = conversationStateSubConditionList[index],
                name = nameList[index],
                nameTranslationIdString = nameTranslationIdList[index],
                numberToDial = numberToDialList[index],
                slot = slotList[index]
            )
        }.filter {
            (
                    it.behaviorType != CustomizableDialMenuEntry.DialMenuBehaviorType.PARK
                    && it.behaviorType != CustomizableDialMenuEntry.DialMenuBehaviorType.UNPARK
            ) || AGEphoneProfile.useParkFunctionality()
        }


        return filteredEntries;
    }

    // Look for a (phone) number to display specifically, replacing the default contact lookup result, based on a settings table
    // defining name and number pairs (to look for) as well as the name to display in-case the number to look for is found.
    @Throws(
        EntryNotFoundException::class,
        SettingPathInconsistencyException::class,
        ProfileSettings.InvalidConversionException::class,
        SettingsAccessor.NoCurrentProfileException::class
    )
    /**
     * zip pairs numbers with names up to the shorter list, and toMap lets a later duplicate number
     * replace an earlier one. With numbers ["100","200","100"] and names ["A","B","C"], "100"
     * gives "C", "200" gives "B" and "300" gives "". Unlike loadMenuEntries, there is no profile
     * check before reading.
     */
    fun specificContactLookupByPhoneNumberOrDefault(number: String): String {
        val nameList = ApplicationBase.getSettingsAccessor().readCurrentProfileStringList(ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NAME);
        val lookupNumberList = ApplicationBase.getSettingsAccessor().readCurrentProfileStringList(ProfileSettingPath.GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NUMBER_TO_DIAL);

        val mapNumberToName = lookupNumberList.zip(nameList).toMap();
        val contactLookupResult = mapNumberToName.get(number) ?: "";

        // Every number-to-name pair is logged at debug level before the result.
        for(contactEntry in mapNumberToName) {
            ManagedLog.d(LOG_TAG, "specificContactLookupByPhoneNumberOrDefault() [ENTRY] ${contactEntry.key} = ${contactEntry.value}")
        }
        ManagedLog.d(LOG_TAG, "specificContactLookupByPhoneNumberOrDefault() [RESULT] lookup number = $number, lookup result = $contactLookupResult")


        return contactLookupResult;
    }
    /**
     * Keeps the entries configured for exactly this call state. Entries without a sub-condition
     * always pass, and the rest are evaluated when this method runs.
     */
    fun loadMenuEntries(callState: CallState): List<CustomizableDialMenuEntry> {
        val allMenuEntries = loadMenuEntries()

        val filteredEntries =
            allMenuEntries.filter {
                // A fresh condition set holding only this entry's sub-condition is evaluated, so
                // the result reflects conversation state at load time, not at click time.
                when {
                    it.callState != callState -> false
                    it.conversationStateSubCondition == null -> true
                    else -> ConversationStateSubConditionSet().apply { addSubCondition(it.conversationStateSubCondition!!) }.areConditionsMet()
                }
            }

        return filteredEntries;
    }
}
