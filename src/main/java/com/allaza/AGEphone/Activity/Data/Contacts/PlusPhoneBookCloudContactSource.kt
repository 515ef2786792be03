/*
 * Serves as a contact source that hands contact viewing and picking to an external app, identified
 * by PLUS_PHONE_BOOK_CLOUD_PACKAGE_NAME, and reads single contacts from that app's content
 * provider. Most ContactSourceInterface calls only report an error through ErrorManager and return
 * an already finished, empty result. specificContactLookup and loadContactInfoByPhoneNumber are
 * the only calls that reach the provider. They go through runSpecificContactLookup or
 * runPhoneNumberLookup, which start a GlobalScope coroutine, query a URI built by the companion
 * helpers, and map the first row with readSingleContactDataFromCursor into the returned
 * PendingOperation. Switches to the history or contacts tab of the main activity are sent to the
 * external app, or to its store page when it is not installed. onStartBeingUsed and
 * onStopBeingUsed change the call history mode only in the activity process, and the class keeps
 * no state of its own.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.util.Pair
import android.widget.Toast

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.BuiltinContactSource
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.ContactLookupResult
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.ContactsChangeListener
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.ContactsInGroupLookupResult
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.GroupLookupResult
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.PictureLookupResult
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.SpecificContactLookupResult
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.SpecificGroupLookupResult
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.LookupMetaData
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.ContactUniqueIdentifier
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.PendingContactData
import com.allaza.AGEphone.Activity.Data.Contacts.GroupData.GroupUniqueIdentifier
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.checkInstalled
import com.allaza.AGEphone.Helper.createStoreIntent
import com.allaza.AGEphone.Helper.PendingOperation
import com.allaza.agephonelibrary.R

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * This source allows the user to access the +PhoneBook Cloud contacts.
 *
 * Implementation details:
 *  This source uses the +PhoneBook Cloud app's contact interface.
 */
@SuppressLint("PrivateResource")
class PlusPhoneBookCloudContactSource : ContactSourceInterface {

    /**
     * Returning true goes together with handleMainActivityTabChangeOverride below, which does the
     * actual redirection of tab switches to the external app.
     */
    override fun overridesMainActivityTabChange(): Boolean {
        return true
    }

    override fun supportsViewingContacts(): Boolean {
        return true
    }

    override fun supportsPickingContacts(): Boolean {
        return true
    }

    override fun supportsCreatingContacts(): Boolean {
        return false
    }

    override fun supportsAddingNumberToContacts(): Boolean {
        return false
    }

    override fun supportsEditingContacts(): Boolean {
        return false
    }

    /**
     * Availability depends only on the project profile flag; it does not check whether the
     * external app is installed (see isPlusPhoneBookCloudInstalled for that).
     */
    override fun isAvailableForThisProject(): Boolean {
        return AGEphoneProfile.usePlusPhoneBookCloudContactSource()
    }

    /**
     * Only the PLUS_PHONE_BOOK_CLOUD mode is accepted; null and every other mode return false.
     */
    override fun isCallHistoryModeAvailable(callHistoryMode: SipGeneralSettings.CallHistoryMode?): Boolean {
        return callHistoryMode == SipGeneralSettings.CallHistoryMode.PLUS_PHONE_BOOK_CLOUD
    }

    /**
     * isStartupOrShutdown is ignored here, so in the activity process the mode is set on every
     * start, while other process types leave it unchanged.
     */
    override fun onStartBeingUsed(context: Context, isStartupOrShutdown: Boolean) {
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY) {
            CallHistoryAccessor.setCallHistoryMode(SipGeneralSettings.CallHistoryMode.PLUS_PHONE_BOOK_CLOUD)
        }
    }

    override fun onStopBeingUsed(isStartupOrShutdown: Boolean) {
        // In case we are shutting down, we will keep the current call history source, if we are only stopping this call history source,
        // switch back to the default value.
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY && !isStartupOrShutdown) {
            // Reset and deleteAll run only on this path, so local call history data is kept across
            // shutdown and is cleared only when this source is replaced at runtime.
            CallHistoryAccessor.setCallHistoryMode(SipGeneralSettings.CallHistoryMode.DEFAULT_VALUE)
            CallHistoryLocalData.deleteAll()
        }
    }

    override fun onSettingsBeingUpdated(updatedSettingPaths: Set<String>?) {
        // do nothing, this source does currently not require any settings
    }

    /**
     * No provider query is made; the caller still gets a completed operation holding an empty
     * contact array and fresh metadata, so it never waits on a pending result.
     */
    override fun contactLookup(searchString: String?, pageIndex: Int, additionalParameters: AdditionalLookupParameters?): PendingOperation<ContactLookupResult> {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")
        return PendingOperation.FinishedOperation(ContactLookupResult(arrayOfNulls(0), LookupMetaData(), additionalParameters))
    }

    /**
     * An invalid identifier gives an immediately finished success with an empty ContactData, not a
     * failure; a valid one is resolved asynchronously through the content provider.
     */
    override fun specificContactLookup(uniqueContactIdentifier: ContactUniqueIdentifier, additionalParameters: AdditionalLookupParameters?): PendingOperation<SpecificContactLookupResult?> {
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP, "Loading specific contact info (" + uniqueContactIdentifier + ")")
        val operation: PendingOperation<SpecificContactLookupResult?>

        if (!uniqueContactIdentifier.isValid()) {
            ManagedLog.iTagged(LOG_TAG, LOG_GROUP, "No valid contact identifier was passed, request will be ignored")
            operation = PendingOperation.FinishedOperation<SpecificContactLookupResult?>(SpecificContactLookupResult.succeeded(ContactData()))
        } else {
            operation = runSpecificContactLookup(uniqueContactIdentifier)
        }

        return operation
    }

    /**
     * A null or empty number gives a finished success with an empty ContactData, the same shape as
     * "not found" in runPhoneNumberLookup, so callers see no difference between the two.
     */
    override fun loadContactInfoByPhoneNumber(phoneNumber: String?, additionalParameters: AdditionalLookupParameters?): PendingOperation<SpecificContactLookupResult?> {
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP, "Loading contact info by phone number(" + phoneNumber + ")")
        val operation: PendingOperation<SpecificContactLookupResult?>

        if (phoneNumber == null || phoneNumber.isEmpty()) {
            ManagedLog.iTagged(LOG_TAG, LOG_GROUP, "No number was passed, request will be ignored")

            operation = PendingOperation.FinishedOperation<SpecificContactLookupResult?>(SpecificContactLookupResult.succeeded(ContactData()))
        } else {
            operation = runPhoneNumberLookup(phoneNumber)
        }

        return operation
    }

    /**
     * Group and picture lookups follow the same pattern as contactLookup: an error is reported,
     * then a finished result with an empty array, empty GroupData or no picture is returned.
     */
    override fun groupLookup(pageIndex: Int, additionalParameters: AdditionalLookupParameters?): PendingOperation<GroupLookupResult> {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")

        return PendingOperation.FinishedOperation(GroupLookupResult(true, arrayOfNulls(0), LookupMetaData(), additionalParameters, null))
    }

    override fun specificGroupLookup(groupIdentifier: GroupUniqueIdentifier?, additionalParameters: AdditionalLookupParameters?): PendingOperation<SpecificGroupLookupResult?> {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")

        return PendingOperation.FinishedOperation(SpecificGroupLookupResult(true, GroupData(), additionalParameters, null))
    }

    override fun contactsInGroupLookup(groupIdentifier: GroupUniqueIdentifier?, pageIndex: Int, additionalParameters: AdditionalLookupParameters?): PendingOperation<ContactsInGroupLookupResult?> {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")

        return PendingOperation.FinishedOperation(ContactsInGroupLookupResult(true, groupIdentifier, arrayOfNulls(0), LookupMetaData(), additionalParameters, null))
    }

    override fun contactPictureLookup(contactPictureUri: Uri?): PendingOperation<PictureLookupResult> {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")

        return PendingOperation.FinishedOperation(PictureLookupResult(true, contactPictureUri, null, null))
    }

    /**
     * Always an empty array, which matches saveQuickDialContacts accepting only empty arrays
     * without error.
     */
    override fun loadQuickDialContacts(): Array<PendingContactData?> {
        return arrayOfNulls<PendingContactData?>(0)
    }

    /**
     * An empty array is accepted silently, so a caller that persists an empty quick dial list
     * triggers no error report; any non-empty array is reported and not stored.
     */
    override fun saveQuickDialContacts(contacts: Array<PendingContactData?>) {
        // Saving quick dial contacts is not supported by this source
        if (contacts.isNotEmpty()) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")
        }
    }

    /**
     * The error is reported, yet true is returned to the caller.
     */
    override fun updateQuickDialContact(index: Int, contact: PendingContactData?): Boolean {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")

        return true
    }

    /**
     * With nothing cached there is nothing to invalidate, and clearing has no effect on later
     * lookups.
     */
    override fun clearCache() {
        // there is nothing to do here, as we do not cache anything on our side
    }

    /**
     * Listeners are not stored, so anything registered here is never notified by this source;
     * removal is likewise a no-op.
     */
    override fun addContactsChangeListener(listener: ContactsChangeListener?) {
        // Do Nothing
    }

    override fun removeContactsChangeListener(listener: ContactsChangeListener?) {
        // Do Nothing
    }

    /**
     * None of the four open*Activity methods start an activity; each only reports the unsupported
     * call.
     */
    override fun openViewContactActivity(context: Context?, uniqueContactIdentifier: ContactUniqueIdentifier?) {
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")
    }

    override fun openCreateContactActivity(context: Context?, presetPhoneNumber: String?) {
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")
    }

    override fun openAddNumberToContactActivity(context: Context?, presetPhoneNumber: String?) {
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")
    }

    override fun openEditContactActivity(context: Context?, uniqueContactIdentifier: ContactUniqueIdentifier?) {
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")
    }

    /**
     * Returns null when the package manager has no launch intent for the package, for example when
     * the app is not installed; callers must handle that null.
     */
    override fun getContactPickerIntent(): Intent? {
        val launchIntent = ApplicationBase.getContext().getPackageManager().getLaunchIntentForPackage(PLUS_PHONE_BOOK_CLOUD_PACKAGE_NAME)

        if (launchIntent != null) {
            // The "tabToShow" extra selects which tab the external app opens; here it is the
            // contacts tab, while the tab-change override uses FAVORITES or HISTORY.
            launchIntent.putExtra("tabToShow", "CONTACTS")

            // Together, CLEAR_TOP and SINGLE_TOP make Android reuse a running instance of the
            // target activity and deliver the intent to it, instead of stacking a new copy.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        return launchIntent
    }

    /**
     * The returned operation carries no picked contact: it finishes with null whether or not the
     * app opened, and the user continues inside the external app.
     */
    override fun pickContact(sourceActivity: Activity): PendingOperation<ContactData?> {
        val operationBuilder = PendingOperation.Builder<ContactData?>()

        val manager = sourceActivity.getPackageManager()
        val pickContactIntent = this.contactPickerIntent


        // A null picker intent is replaced by an empty Intent so resolveActivity can still be
        // called; a null resolution shows the not-installed toast instead of starting anything.
        if (manager.resolveActivity(pickContactIntent ?: Intent(), 0) == null) {
            ManagedLog.i(LOG_TAG, "plus phone book cloud app apparently is not installed")

            Toast.makeText(sourceActivity, R.string.contact_source_plus_phone_book_cloud_error_app_not_installed, Toast.LENGTH_SHORT).show()
        } else {
            val options = ActivityOptions.makeCustomAnimation(sourceActivity, R.anim.move_in_from_left, R.anim.move_out_to_right)
            // The property getter runs again here, building a new intent rather than reusing
            // pickContactIntent; the custom animation slides the new screen in from the left.
            sourceActivity.startActivity(this.contactPickerIntent, options.toBundle())
        }

        // The result is set before build(), so the operation handed back is already finished.
        operationBuilder.handleOperationFinished(null)

        return operationBuilder.build()
    }

    override fun getContactNumberPickerIntent(): Intent? {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")

        return null
    }

    override fun pickContactNumber(sourceActivity: Activity?): PendingOperation<Pair<ContactData?, String?>> {
        // This should never be called
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unsupported method called")

        return PendingOperation.FinishedOperation<Pair<ContactData?, String?>>(Pair<ContactData?, String?>(ContactData(), ""))
    }

    /**
     * Only HISTORY and CONTACTS are intercepted; every other tab type, a missing foreground
     * activity, and a failed start all return false.
     */
    override fun handleMainActivityTabChangeOverride(oldTabTye: CustomTabHost.TabType?, newTabType: CustomTabHost.TabType?): Boolean {
        if (newTabType == CustomTabHost.TabType.HISTORY || newTabType == CustomTabHost.TabType.CONTACTS) {
            val currentActivity = ApplicationBase.getCurrentActivity()
            val foregroundActivity = currentActivity?.activity

            if (foregroundActivity == null) {
                return false
            }

            var plusPhoneBookCloudIntent = foregroundActivity.getPackageManager().getLaunchIntentForPackage(PLUS_PHONE_BOOK_CLOUD_PACKAGE_NAME)
            var options: ActivityOptions? = null
            // With no launch intent the store intent from createStoreIntent is used as is: no tab
            // extra, no flags, and options stays null, so startActivity gets a null bundle and the
            // default animation.
            if (plusPhoneBookCloudIntent == null) {
                ManagedLog.d(LOG_TAG, "+PhoneBook Cloud is not available, directing to store page")
                plusPhoneBookCloudIntent = foregroundActivity.createStoreIntent(PLUS_PHONE_BOOK_CLOUD_PACKAGE_NAME)
            } else {
                ManagedLog.d(LOG_TAG, "+PhoneBook Cloud is available")

                // The contacts tab opens the favorites, every other tab opens the history.
                plusPhoneBookCloudIntent.putExtra("tabToShow", if (newTabType == CustomTabHost.TabType.CONTACTS) "FAVORITES" else "HISTORY")

                plusPhoneBookCloudIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                plusPhoneBookCloudIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

                // A null old tab counts as ordinal 0. If the old tab's ordinal is below CONTACTS's
                // ordinal, the screen slides in from the right; if it is equal or higher, it
                // slides in from the left. For example, null gives 0, which is below
                // CONTACTS.ordinal unless CONTACTS is the first enum constant.
                if ((if (oldTabTye == null) 0 else oldTabTye.ordinal) < CustomTabHost.TabType.CONTACTS.ordinal) {
                    options = ActivityOptions.makeCustomAnimation(foregroundActivity, R.anim.move_in_from_right, R.anim.move_out_to_left)
                } else {
                    options = ActivityOptions.makeCustomAnimation(foregroundActivity, R.anim.move_in_from_left, R.anim.move_out_to_right)
                }
            }

            // ActivityNotFoundException covers both targets, such as a store intent with no
            // handler; it is reported and the method falls through to return false.
            try {
                foregroundActivity.startActivity(plusPhoneBookCloudIntent, options?.toBundle())
                return true
            } catch (e: ActivityNotFoundException) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e, "Could not start favorites activity or direct to store page")
            }
        }

        return false
    }

    /**
     * The identifier is the enum constant's name, so it stays stable as long as
     * BuiltinContactSource.PLUS_PHONE_BOOK_CLOUD keeps its name.
     */
    override fun getSettingIdentifier(): String {
        return BuiltinContactSource.PLUS_PHONE_BOOK_CLOUD.name
    }

    /**
     * Reads the row the cursor currently points at, so callers must position it first; both lookup
     * runners call moveToFirst before this.
     */
    fun readSingleContactDataFromCursor(cursor: Cursor): ContactData {
        val contactDataBuilder = ContactData.Builder()

        contactDataBuilder.setUniqueContactIdentifier(ContactUniqueIdentifier(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_IDENTIFIER))))
        contactDataBuilder.setFirstName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_FIRST_NAME)))
        contactDataBuilder.setLastName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_LAST_NAME)))
        contactDataBuilder.setPhoneticFirstName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_PHONETIC_FIRST_NAME)))
        contactDataBuilder.setPhoneticLastName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_PHONETIC_LAST_NAME)))
        contactDataBuilder.setJobTitle(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_JOB_TITLE)))
        contactDataBuilder.setOrganization(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ORGANIZATION)))
        contactDataBuilder.setDepartment(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_DEPARTMENT)))
        contactDataBuilder.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_GROUP_NAME)))
        // The picture column is optional: it is read only when getColumnIndex finds it (not
        // INVALID_COLUMN_INDEX), and a null or empty value leaves no picture set.
        if (cursor.getColumnIndex(COLUMN_CONTACT_PICTURE_URI) != INVALID_COLUMN_INDEX) {
            val pictureUri = cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_PICTURE_URI))

            if (!pictureUri.isNullOrEmpty()) {
                contactDataBuilder.setPictureUri(Uri.parse(pictureUri))
            }
        }

        // The six address columns map in order to street, street suffix, city, state, zip code and
        // country; the address is set even when every part is null.
        val postalAddress = ContactData.PostalAddress(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ADDRESS_STREET)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ADDRESS_STREET_SUFFIX)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ADDRESS_CITY)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ADDRESS_STATE)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ADDRESS_ZIPCODE)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ADDRESS_COUNTRY)))

        contactDataBuilder.setPostalAddress(postalAddress)

        // Phone numbers come as a count column plus indexed columns. A count of 2 reads
        // contactPhoneNumber0Number and contactPhoneNumber1Number through the format string, and a
        // count of 0 or less reads none.
        var phoneNumberCount = cursor.getInt(cursor.getColumnIndex(COLUMN_CONTACT_PHONE_NUMBER_COUNT))

        if (phoneNumberCount > 0) {
            for (phoneNumberIndex in 0..<phoneNumberCount) {
                val phoneNumberNumberColumn = String.format(COLUMN_CONTACT_PHONE_NUMBER_ENTRY_NUMBER_FORMAT, phoneNumberIndex)
                contactDataBuilder.addPhoneNumber(cursor.getString(cursor.getColumnIndex(phoneNumberNumberColumn)))
            }
        }

        // Emails use the same scheme: a count of 3 reads contactEmail0, contactEmail1 and
        // contactEmail2.
        var emailCount = cursor.getInt(cursor.getColumnIndex(COLUMN_CONTACT_EMAIL_COUNT))

        if (emailCount > 0) {
            for (emailIndex in 0..<emailCount) {
                val emailAddressColumn = String.format(COLUMN_CONTACT_EMAIL_ENTRY_FORMAT, emailIndex)
                contactDataBuilder.addEmailAddress(cursor.getString(cursor.getColumnIndex(emailAddressColumn)))
            }
        }

        // Marking the result valid sets a found contact apart from the plain ContactData() used
        // for ignored or not-found requests.
        contactDataBuilder.setIsValid(true)

        return contactDataBuilder.build()
    }

    /**
     * Returns the operation at once; the coroutine finishes it later. A null cursor and a cursor
     * with no rows both count as failures with CrmUnknownError.
     */
    private fun runSpecificContactLookup(contactIdentifier: ContactUniqueIdentifier): PendingOperation<SpecificContactLookupResult?> {
        val operationBuilder = PendingOperation.Builder<SpecificContactLookupResult?>()

        GlobalScope.launch() {
            val uri = contactUriByContactIdentifier(contactIdentifier)

            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Contacting content provider")

            // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, keeping the
            // provider query off the main thread; use closes the cursor after the block, including
            // when it is null.
            ApplicationBase.getContext().getContentResolver().query(uri, null, null, null, null).use { cursor ->
                ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Received content provider reply")
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Reply contains data")
                        operationBuilder.handleOperationFinished(SpecificContactLookupResult.succeeded(readSingleContactDataFromCursor(cursor)))
                    } else {
                        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Lookup failed")
                        operationBuilder.handleOperationFinished(SpecificContactLookupResult.failed(CrmErrors.CrmUnknownError("+PhoneBook Cloud lookup failed")))
                    }
                } else {
                    ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Lookup failed")
                    operationBuilder.handleOperationFinished(SpecificContactLookupResult.failed(CrmErrors.CrmUnknownError("+PhoneBook Cloud lookup failed")))
                }
            }
        }

        return operationBuilder.build()
    }

    /**
     * Unlike runSpecificContactLookup, an empty reply is a success with an empty ContactData
     * (number not known); only a null cursor is reported as a failure.
     */
    private fun runPhoneNumberLookup(phoneNumber: String): PendingOperation<SpecificContactLookupResult?> {
        val operationBuilder = PendingOperation.Builder<SpecificContactLookupResult?>()

        GlobalScope.launch() {
            val uri = contactUriByPhoneNumber(phoneNumber)

            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Contacting content provider")

            ApplicationBase.getContext().getContentResolver().query(uri, null, null, null, null).use { cursor ->
                ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Received content provider reply")

                if (cursor != null) {
                    val returnValue: ContactData
                    if (cursor.moveToFirst()) {
                        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Reply contains data")
                        returnValue = readSingleContactDataFromCursor(cursor)
                    } else {
                        ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Reply did not contain data")
                        returnValue = ContactData()
                    }
                    operationBuilder.handleOperationFinished(SpecificContactLookupResult.succeeded(returnValue))
                } else {
                    ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Lookup failed")
                    operationBuilder.handleOperationFinished(SpecificContactLookupResult.failed(CrmErrors.CrmUnknownError("+PhoneBook Cloud lookup failed")))
                }
            }
        }

        return operationBuilder.build()
    }

    companion object {
        private const val LOG_TAG: String = "PlusPhoneBookCloudContactSource"
        /**
         * Shared by every tagged log call in this class, so provider traffic can be filtered as
         * one group.
         */
        const val LOG_GROUP: String = "CRM_CONTENT_PROVIDER"

        /**
         * The extension checks installation for any context, and the no-argument variant below
         * applies it to the application context.
         */
        fun Context.isPlusPhoneBookCloudInstalled(): Boolean {
            return checkInstalled(PLUS_PHONE_BOOK_CLOUD_PACKAGE_NAME)
        }

        fun isPlusPhoneBookCloudInstalled(): Boolean {
            return ApplicationBase.getContext().isPlusPhoneBookCloudInstalled()
        }

        const val PLUS_PHONE_BOOK_CLOUD_PACKAGE_NAME: String = "com.allaza.plusphonebookcloud"

        /**
         * Base of every provider URI built by contactUriByPhoneNumber and
         * contactUriByContactIdentifier.
         */
        private const val CONTENT_PROVIDER_BASE_URI: String = "content://com.allaza.plusphonebookcloud.provider"

        private const val COLUMN_CONTACT_IDENTIFIER: String = "contactIdentifier"
        private const val COLUMN_CONTACT_FIRST_NAME: String = "contactFirstName"
        private const val COLUMN_CONTACT_LAST_NAME: String = "contactLastName"
        private const val COLUMN_CONTACT_PHONETIC_FIRST_NAME: String = "contactPhoneticFirstName"
        private const val COLUMN_CONTACT_PHONETIC_LAST_NAME: String = "contactPhoneticLastName"
        private const val COLUMN_CONTACT_JOB_TITLE: String = "contactJobTitle"
        private const val COLUMN_CONTACT_ORGANIZATION: String = "contactOrganization"
        private const val COLUMN_CONTACT_DEPARTMENT: String = "contactDepartment"
        private const val COLUMN_CONTACT_GROUP_NAME: String = "contactGroupName"
        private const val COLUMN_CONTACT_PICTURE_URI: String = "contactPictureUri"
        private const val COLUMN_CONTACT_ADDRESS_STREET: String = "contactAddressStreet"
        private const val COLUMN_CONTACT_ADDRESS_STREET_SUFFIX: String = "contactAddressStreetSuffix"
        private const val COLUMN_CONTACT_ADDRESS_CITY: String = "contactAddressCity"
        private const val COLUMN_CONTACT_ADDRESS_STATE: String = "contactAddressState"
        private const val COLUMN_CONTACT_ADDRESS_ZIPCODE: String = "contactAddressZipCode"
        private const val COLUMN_CONTACT_ADDRESS_COUNTRY: String = "contactAddressCountry"
        private const val COLUMN_CONTACT_PHONE_NUMBER_COUNT: String = "contactPhoneNumberCount"
        /**
         * %d takes the zero-based entry index, filled by String.format in
         * readSingleContactDataFromCursor.
         */
        private const val COLUMN_CONTACT_PHONE_NUMBER_ENTRY_NUMBER_FORMAT: String = "contactPhoneNumber%dNumber"
        private const val COLUMN_CONTACT_PHONE_NUMBER_ENTRY_TYPE_FORMAT: String = "contactPhoneNumber%dType"
        private const val COLUMN_CONTACT_PHONE_NUMBER_ENTRY_IS_FAVORITE_FORMAT: String = "contactPhoneNumber%dIsFavorite"
        private const val COLUMN_CONTACT_EMAIL_COUNT: String = "contactEmailCount"
        private const val COLUMN_CONTACT_EMAIL_ENTRY_FORMAT: String = "contactEmail%d"

        /**
         * The value getColumnIndex returns when a column is not in the cursor.
         */
        private const val INVALID_COLUMN_INDEX: Int = -1

        /**
         * Uri.encode percent-escapes the number so reserved characters stay inside one path
         * segment. For example, "+1 555" becomes "%2B1%20555", giving a path ending in
         * /contacts/number/%2B1%20555.
         */
        internal fun contactUriByPhoneNumber(phoneNumber: String): Uri {
            return Uri.parse(CONTENT_PROVIDER_BASE_URI + "/contacts/number/" + Uri.encode(phoneNumber))
        }

        /**
         * Inserts the identifier's toString() form directly as the last path segment, which
         * contactIdentifierByContactUri reads back.
         */
        internal fun contactUriByContactIdentifier(contactIdentifier: ContactUniqueIdentifier): Uri {
            return Uri.parse(CONTENT_PROVIDER_BASE_URI + "/contacts/" + contactIdentifier)
        }

        /**
         * Returns null when the URI has no path segment; otherwise the last segment is wrapped as
         * the identifier.
         */
        private fun contactIdentifierByContactUri(contactUri: Uri): ContactUniqueIdentifier? {
            val identifier = contactUri.lastPathSegment
            return if (identifier == null) null else ContactUniqueIdentifier(identifier)
        }
    }
}
