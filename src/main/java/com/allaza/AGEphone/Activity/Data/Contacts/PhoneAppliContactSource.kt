/*
 * Connects the app's contact-source abstraction to an external contacts service reached over HTTP,
 * and to an external app opened through custom URIs. The source class answers capability queries
 * and keeps the last dialed number across restarts. It forwards quick-dial and specific lookups to
 * the Android address book source, and turns phone-number lookups into cached server requests. Its
 * nested ServerConnection singleton owns the Retrofit client, the shared login request and the
 * session token; session requests log in first when no token exists and retry once after an HTTP
 * 401. Start and stop hooks register listeners per process type, and a settings change must log
 * out, rebuild the client and log in again, in that order.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.util.Pair
import android.widget.Toast

import com.allaza.AGEphone.Activity.AGEphone
import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver
import com.allaza.AGEphone.Activity.CallManager
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrorHandling
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.NotInitializedException
import com.allaza.AGEphone.Helper.PendingOperation
import com.allaza.AGEphone.Messaging.MessagingSystem
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.agephonelibrary.R
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject

import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.HttpException
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

import timber.log.Timber

/**
 * Contact source whose hooks are called by the contact accessor, call manager, main activity and
 * SIP service; which of those registrations happen depends on whether it runs in the activity or
 * the service process.
 */
class PhoneAppliContactSource : ContactSourceInterface, CallManager.CallStateListener, AGEphone.LibraryRestartListener, AGEphone.StartupCompletedCallback, ActivityBroadcastReceiver.CustomServiceEventHandler {
    override fun isAvailableForThisProject(): Boolean {
        return AGEphoneProfile.usePhoneAppliContactSource()
    }

    override fun supportsViewingContacts(): Boolean {
        return SUPPORTS_VIEWING_CONTACTS
    }

    override fun supportsCreatingContacts(): Boolean {
        return false
    }

    override fun supportsEditingContacts(): Boolean {
        return false
    }

    override fun supportsPickingContacts(): Boolean {
        return true
    }

    override fun supportsAddingNumberToContacts(): Boolean {
        return false
    }

    /**
     * Last number dialed from an outgoing call; saved under IDENTIFIER_REDIAL_NUMBER on shutdown
     * and restored into the call manager on startup, and empty until one of those or an outgoing
     * call sets it.
     */
    private var redialNumber: String = ""

    /**
     * Private preference file holding only the redial number; the same name is used for reading in
     * onStartBeingUsed and for writing in onStopBeingUsed.
     */
    private fun sharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("PhoneAppli", Context.MODE_PRIVATE);
    }

    /**
     * Called both at app startup and when the user switches to this source; isStartupOrShutdown
     * tells the two apart and controls whether the redial number is restored and whether the
     * startup callback is registered.
     */
    override fun onStartBeingUsed(context: Context, isStartupOrShutdown: Boolean) {
        ManagedLog.d(LOG_TAG, "Start being used")

        // Skipped at startup, so a stored CRM mode is only reset when the user switches to this
        // source at runtime.
        if (!isStartupOrShutdown && CallHistoryAccessor.getCallHistoryMode() == SipGeneralSettings.CallHistoryMode.AGEPHONE_CRM) {
            // The CRM call history isn't available with this source, switch back to the default mode
            CallHistoryAccessor.setCallHistoryMode(SipGeneralSettings.CallHistoryMode.DEFAULT_VALUE)
        }

        // The activity process tracks dialed numbers and tab changes, while the service process
        // only uploads calls to the remote history, so each process registers a different set of
        // listeners.
        val processType = ApplicationBase.getProcessType()
        when(processType) {
            ApplicationBase.ProcessType.ACTIVITY -> {
                // Restored only at startup: a switch at runtime keeps whatever redialNumber
                // already holds, and a missing or null stored value becomes an empty string.
                if (isStartupOrShutdown) {
                    redialNumber = sharedPreferences(context).getString(IDENTIFIER_REDIAL_NUMBER, "") ?: ""
                    ManagedLog.d(LOG_TAG, "Loaded redial number (" + redialNumber + ")")
                    GlobalClassAccess.getCallManager().updateLastNumberDialed(redialNumber)
                }

                GlobalClassAccess.getCallManager().addCallStateListener(this)
                GlobalClassAccess.getMainActivity().addLibraryRestartListener(this)

                // At startup the listeners added above may not stay registered, so
                // onActivityStartupCompleted adds them again once the activity has finished
                // starting.
                if (isStartupOrShutdown) {
                    GlobalClassAccess.getMainActivity().addStartupCompletedCallback(this)
                }
            }
            ApplicationBase.ProcessType.SERVICE -> {
                if (AGEphoneProfile.useCallHistory()) {
                    GlobalClassAccess.getSipService().addCustomEventHandler(this)
                }
            }
            else -> {
                ManagedLog.w(LOG_TAG, "Unknown process(" + processType + ")")
            }
        }

        // Drops lookups cached by an earlier use before logging in; the login runs asynchronously
        // and reports failure through CrmErrorHandling.
        clearCache()

        ServerConnection.login()
    }

    override fun onStopBeingUsed(isStartupOrShutdown: Boolean) {
        ManagedLog.d(LOG_TAG, "Stop being used")

        // Logs out first so that no session token or pending login request outlives this source.
        ServerConnection.logout()

        val processType = ApplicationBase.getProcessType()
        when (processType) {
            ApplicationBase.ProcessType.ACTIVITY -> {
                val context = ApplicationBase.getContext()
                with (sharedPreferences(context).edit()) {
                    // On shutdown the current number is saved for the next start; when the user
                    // merely switches source, an empty string is written so a later start restores
                    // nothing. commit writes synchronously, so the value is stored before the
                    // listeners are removed.
                    val storedNumber = if (isStartupOrShutdown) {
                        ManagedLog.d(LOG_TAG, "Storing redial number (" + redialNumber + ")")
                        redialNumber
                    } else {
                        ""
                    }
                    putString(IDENTIFIER_REDIAL_NUMBER, storedNumber)
                    commit()
                }

                GlobalClassAccess.getCallManager().removeCallStateListener(this)
                GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this)
            }
            ApplicationBase.ProcessType.SERVICE -> {
                GlobalClassAccess.getSipService().removeCustomEventHandler(this)
            }
            else -> {
                ManagedLog.w(LOG_TAG, "Unknown process(" + processType + ")")
            }
        }
    }

    /**
     * The order matters: clearing the cache drops results fetched with the old settings, logout
     * fails any pending login, recreateClient reads the possibly changed domain, and only then
     * does login read the new credentials.
     */
    override fun onSettingsBeingUpdated(updatedSettingPaths: Set<String>) {
        ManagedLog.d(LOG_TAG, "Settings were updated")

        CrmErrorHandling.clearErrors()

        clearCache()
        ServerConnection.logout()
        ServerConnection.recreateClient()
        ServerConnection.login()
    }

    override fun onActivityStartupCompleted(agephone: AGEphone?) {
        // Re-add the listeners once the activity startup has completed
        GlobalClassAccess.getCallManager().addCallStateListener(this)
        GlobalClassAccess.getMainActivity().addLibraryRestartListener(this)
    }

    /**
     * Only OUTGOING_PLACED changes the redial number; for example, dialing 0312 and then receiving
     * a call leaves 0312 stored, since incoming calls and other changes are only logged.
     */
    override fun handleCallStateUpdate(callId: Int, callData: CallDataProvider, changeType: CallManager.CallStateChangeType) {
        ManagedLog.d(LOG_TAG, "handleCallStateUpdate (" + callId + ", " + changeType + ")")

        if (changeType == CallManager.CallStateChangeType.OUTGOING_PLACED) {
            redialNumber = callData.getDialedNumber()
            ManagedLog.d(LOG_TAG, "Updating redial number (" + redialNumber + ")")
        }
    }

    /**
     * Only the call state listener is re-added here; the library restart listener itself stays
     * registered.
     */
    override fun onLibraryRestarted(): Boolean {
        // Re-add the call state listener after a library restart
        ManagedLog.d(LOG_TAG, "Library restarted readding call state listener")
        GlobalClassAccess.getCallManager().addCallStateListener(this)
        return false
    }

    override fun onLibraryRestartCleanupOldState() {
        // The redial number is kept in the own shared preferences, nothing to clean up
    }

    override fun overridesMainActivityTabChange(): Boolean {
        return true
    }

    /**
     * Only the history tab is intercepted; the result is true only when openPhoneAppliCallHistory
     * actually launched the external app, and false for every other tab.
     */
    override fun handleMainActivityTabChangeOverride(oldTabTye: CustomTabHost.TabType?, newTabType: CustomTabHost.TabType?): Boolean {
        return when(newTabType) {
            CustomTabHost.TabType.HISTORY -> openPhoneAppliCallHistory()
            else -> false
        }
    }

    /**
     * Returns false in three cases: OPEN_EXTERNAL_APP_ON_HISTORY_TAB is off, there is no current
     * activity, or no app handles the URI, in which case a toast is shown. The catch around
     * startActivity detects the missing app instead of resolving the intent beforehand.
     */
    private fun openPhoneAppliCallHistory(): Boolean {
        if (!OPEN_EXTERNAL_APP_ON_HISTORY_TAB) {
            return false
        }

        val activity = ApplicationBase.getCurrentActivity()?.getActivity() ?: return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("pa-rtk://history")))
        } catch (activityNotFound: ActivityNotFoundException) {
            ManagedLog.i(LOG_TAG, "Phone appli app apparently is not installed")
            Toast.makeText(activity, R.string.contact_source_phone_appli_error_app_not_installed, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Registered only in the service process and only when the call history is used. Incoming and
     * placed outgoing calls are uploaded once their call data is valid; the method always returns
     * false.
     */
    override fun handleServiceEvent(eventIntent: ServiceEventIntent?): Boolean {
        val eventType = eventIntent?.getSerializableExtra("eventType") as? MessagingTypes.EventType
        ManagedLog.dTagged(LOG_TAG, "CRM", "handleServiceEvent: " + eventIntent + ", " + eventType)

        when(eventType) {
            MessagingTypes.EventType.EVENT_ON_CALL_INCOMING, MessagingTypes.EventType.EVENT_ON_CALL_OUTGOING_PLACED -> {
                val callId = MessagingSystem.getCallId(eventIntent)
                // A missing link anywhere in the chain of service, status and call data yields
                // null, which the isValid check below treats as not valid, so nothing is uploaded.
                val callData = GlobalClassAccess.getSipService().getCurrentSipStatus()?.getCallStatus()?.getData(callId)
                if (callData?.isValid == true && AGEphoneProfile.useCallHistory()) {
                    ManagedLog.d(LOG_TAG, "Uploading call to remote history")
                    uploadToCallHistory(callData)
                }
            }
            else -> {}
        }

        return false
    }

    /**
     * The when is exhaustive over the enum, so adding a mode forces a decision here; the CRM and
     * cloud phone book modes are refused, which matches the switch away from AGEPHONE_CRM in
     * onStartBeingUsed.
     */
    override fun isCallHistoryModeAvailable(callHistoryMode: SipGeneralSettings.CallHistoryMode): Boolean {
        return when(callHistoryMode) {
            SipGeneralSettings.CallHistoryMode.OWN, SipGeneralSettings.CallHistoryMode.BOTH, SipGeneralSettings.CallHistoryMode.NONE -> true
            SipGeneralSettings.CallHistoryMode.AGEPHONE_CRM, SipGeneralSettings.CallHistoryMode.PLUS_PHONE_BOOK_CLOUD -> false
        }
    }

    /**
     * No search is performed: every call finishes at once with an empty contact array and default
     * metadata, handing back the given parameters.
     */
    override fun contactLookup(searchString: String?, pageIndex: Int, additionalParameters: ContactAccessorNativeInterface.AdditionalLookupParameters?): PendingOperation<ContactAccessor.ContactLookupResult> {
        return PendingOperation.FinishedOperation(ContactAccessor.ContactLookupResult(
            arrayOf<ContactData>(),
            ContactAccessorNativeInterface.LookupMetaData(),
            additionalParameters))
    }

    /**
     * Specific contacts are resolved against the Android address book source, not the server.
     */
    override fun specificContactLookup(uniqueContactIdentifier: ContactData.ContactUniqueIdentifier?, additionalParameters: ContactAccessorNativeInterface.AdditionalLookupParameters?): PendingOperation<ContactAccessor.SpecificContactLookupResult> {
        return ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK.specificContactLookup(uniqueContactIdentifier, additionalParameters)
    }

    override fun openCreateContactActivity(context: Context?, presetPhoneNumber: String?) {
    }

    override fun openEditContactActivity(context: Context?, uniqueContactIdentifier: ContactData.ContactUniqueIdentifier?) {
    }

    override fun openViewContactActivity(context: Context?, uniqueContactIdentifier: ContactData.ContactUniqueIdentifier?) {
    }

    override fun openAddNumberToContactActivity(context: Context?, presetPhoneNumber: String?) {
    }

    override fun addContactsChangeListener(listener: ContactAccessor.ContactsChangeListener?) {
    }

    override fun removeContactsChangeListener(listener: ContactAccessor.ContactsChangeListener?) {
    }

    /**
     * Concurrent lookups of one number share a single pending operation. The map holds weak
     * references, so an entry lives only while some caller still holds the operation; a cleared
     * reference is removed and replaced by a new builder. The server request is started outside
     * the lock, so a slow network never blocks other lookups.
     */
    override fun loadContactInfoByPhoneNumber(phoneNumber: String, additionalParameters: ContactAccessorNativeInterface.AdditionalLookupParameters?): PendingOperation<ContactAccessor.SpecificContactLookupResult> {
        return synchronized(this) {
            // The return leaves the whole function with the cached operation, skipping the new
            // server request below.
            cachedContactInfoByPhoneNumber.get(phoneNumber)?.get()?.also {
                ManagedLog.vTagged(LOG_TAG, "CRM", "loadContactInfoByPhoneNumber() using cached contact info request ($phoneNumber)")
                return it
            }

            cachedContactInfoByPhoneNumber.remove(phoneNumber)

            ManagedLog.dTagged(LOG_TAG, "CRM", "loadContactInfoByPhoneNumber() no matching contact info found in the cache, making new query (" + phoneNumber + ") (cache size: " + cachedContactInfoByPhoneNumber.size + ")")

            // The builder is returned out of the synchronized block and handed to the success and
            // failure callbacks, which complete the operation when the server answers.
            PendingOperation.Builder<ContactAccessor.SpecificContactLookupResult>().also { builder ->
                cachedContactInfoByPhoneNumber.put(phoneNumber, WeakReference(builder.build()));
            }
        }.also {
            ServerConnection.lookupContact(
                phoneNumber,
                LoadContactInfoByPhoneNumberSuccess(it, phoneNumber),
                LoadContactInfoByPhoneNumberFailure(it)
            )
        }.build()
    }

    /**
     * Group lookups are not supported by this source; each one finishes immediately with a setup
     * error instead of an empty result.
     */
    override fun groupLookup(pageIndex: Int, additionalParameters: ContactAccessorNativeInterface.AdditionalLookupParameters?): PendingOperation<ContactAccessor.GroupLookupResult> {
        return PendingOperation.FinishedOperation(ContactAccessor.GroupLookupResult.failed(CrmErrors.CrmSetupError()))
    }

    override fun specificGroupLookup(groupIdentifier: GroupData.GroupUniqueIdentifier?, additionalParameters: ContactAccessorNativeInterface.AdditionalLookupParameters?): PendingOperation<ContactAccessor.SpecificGroupLookupResult> {
        return PendingOperation.FinishedOperation(ContactAccessor.SpecificGroupLookupResult.failed(CrmErrors.CrmSetupError()))
    }

    override fun contactsInGroupLookup(groupIdentifier: GroupData.GroupUniqueIdentifier?, pageIndex: Int, additionalParameters: ContactAccessorNativeInterface.AdditionalLookupParameters?): PendingOperation<ContactAccessor.ContactsInGroupLookupResult?> {
        return PendingOperation.FinishedOperation(ContactAccessor.ContactsInGroupLookupResult.failed(CrmErrors.CrmSetupError()))
    }

    /**
     * The picture URI string is used as the full request URL; the callbacks complete the returned
     * operation when the image request ends.
     */
    override fun contactPictureLookup(contactPictureUri: Uri): PendingOperation<ContactAccessor.PictureLookupResult> {
        val builder = PendingOperation.Builder<ContactAccessor.PictureLookupResult>()

        ServerConnection.lookupContactImage(
            contactPictureUri.toString(),
            ContactPictureLookupSuccess(builder, contactPictureUri),
            ContactPictureLookupFailure(builder, contactPictureUri),
        )

        return builder.build()
    }

    /**
     * Quick-dial entries live in the Android address book source; loading, saving and updating all
     * delegate there.
     */
    override fun loadQuickDialContacts(): Array<ContactData.PendingContactData> {
        return ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK.loadQuickDialContacts()
    }

    override fun saveQuickDialContacts(contacts: Array<ContactData.PendingContactData>?) {
        ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK.saveQuickDialContacts(contacts)
    }

    override fun updateQuickDialContact(index: Int, contact: ContactData.PendingContactData?): Boolean {
        return ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK.updateQuickDialContact(index, contact)
    }

    /**
     * Insertion-ordered map from phone number to the pending lookup for it; every access is
     * guarded by synchronized(this), and clearCache empties it.
     */
    private val cachedContactInfoByPhoneNumber: MutableMap<String, WeakReference<PendingOperation<ContactAccessor.SpecificContactLookupResult>>> = LinkedHashMap()

    override fun clearCache() {
        ManagedLog.dTagged(LOG_TAG, "CRM", "Clearing cache")

        synchronized(this) { cachedContactInfoByPhoneNumber.clear() }
    }

    /**
     * The same intent serves both picking contacts and picking numbers.
     */
    override fun getContactPickerIntent(): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse("pa-rtk://directory?type=users"))
    }

    /**
     * The chosen contact never comes back through this operation: it is finished with null right
     * away, whether the picker was started or the missing-app toast was shown. resolveActivity
     * checks for a handling app before starting, unlike the history tab, which catches the
     * exception.
     */
    override fun pickContact(sourceActivity: Activity): PendingOperation<ContactData> {
        val builder = PendingOperation.Builder<ContactData>()
        val pickerIntent = getContactPickerIntent()

        if (sourceActivity.packageManager.resolveActivity(pickerIntent, 0) == null) {
            ManagedLog.i(LOG_TAG, "Phone appli app apparently is not installed")
            Toast.makeText(sourceActivity, R.string.contact_source_phone_appli_error_app_not_installed, Toast.LENGTH_SHORT).show()
        } else {
            sourceActivity.startActivity(getContactPickerIntent())
        }

        builder.handleOperationFinished(null)

        return builder.build()
    }

    override fun getContactNumberPickerIntent(): Intent {
        return getContactPickerIntent()
    }

    /**
     * Behaves like pickContact, including finishing at once with null, so callers get no contact
     * and number pair from it.
     */
    override fun pickContactNumber(sourceActivity: Activity): PendingOperation<Pair<ContactData, String>> {
        val builder = PendingOperation.Builder<Pair<ContactData, String>>()
        val pickerIntent = getContactPickerIntent()

        if (sourceActivity.packageManager.resolveActivity(pickerIntent, 0) == null) {
            ManagedLog.i(LOG_TAG, "Phone appli app apparently is not installed")
            Toast.makeText(sourceActivity, R.string.contact_source_phone_appli_error_app_not_installed, Toast.LENGTH_SHORT).show()
        } else {
            sourceActivity.startActivity(getContactPickerIntent())
        }

        builder.handleOperationFinished(null)

        return builder.build()
    }

    /**
     * The enum name is the value that identifies this source in settings.
     */
    override fun getSettingIdentifier(): String {
        return ContactAccessor.BuiltinContactSource.PHONE_APPLI.name
    }

    fun uploadToCallHistory(callData: CallDataProvider) {
        ManagedLog.d(LOG_TAG, "Uploading call to history")

        // The upload runs in GlobalScope, so it is not tied to any screen or service lifecycle and
        // the caller returns immediately.
        GlobalScope.launch {
            // Worked example: an outgoing call from local 100 to remote 0312345678 uploads caller
            // 100 and callee 0312345678. An incoming call from that remote number uploads
            // 0312345678 as caller and 100 as callee: the source of a call is its caller.
            callData.uploadToCallHistory()
        }
    }


    /**
     * Process-wide singleton, so the client, token and pending login are shared by every instance
     * of the source. Requests are subscribed off the main thread and results are delivered on the
     * main thread.
     */
    object ServerConnection {
        /**
         * Pending login shared by every caller that needs a session; it is null whenever no login
         * is in flight.
         */
        private var loginRequest: SingleSubject<LoginResult>? = null
        /**
         * Api key from the last successful login, sent as the x-pa-api-key header; null means the
         * next session request logs in first.
         */
        private var sessionToken: String? = null

        /**
         * Built when the object is first used, from the stored domain; null when building failed,
         * which makes requests fail with NotInitializedException until recreateClient succeeds.
         */
        private var client: ServerConnectionInterface? = createClient()

        /**
         * Returns the login already in flight if there is one, so concurrent callers share a
         * single server request. A new subject subscribes to itself before the request starts, so
         * loginRequest is cleared on success or error even when the error below is emitted
         * synchronously.
         */
        private fun createLoginRequest(): Single<LoginResult> {
            ManagedLog.d(LOG_TAG, "Preparing login")

            return loginRequest ?: SingleSubject.create<LoginResult>().also {
                ManagedLog.d(LOG_TAG, "Creating new login request")
                loginRequest = it

                loginRequest?.subscribe { _, _ ->
                    ManagedLog.d(LOG_TAG, "Login finished, clearing login request")
                    loginRequest = null
                }

                val settingsAccessor = ApplicationBase.getSettingsAccessor()
                val accountId = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_PHONE_APPLI_ACCOUNT_ID)
                val deviceId = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_PHONE_APPLI_DEVICE_ID)
                val password = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_PHONE_APPLI_PASSWORD)

                // The device id may be empty; only a missing account id or password fails the
                // login without contacting the server.
                if (accountId.isEmpty() || password.isEmpty()) {
                    ManagedLog.d(LOG_TAG, "No login data")

                    loginRequest?.onError(Throwable("No login data"))
                } else {
                    // Results go to whatever loginRequest holds when they arrive; once it has been
                    // cleared, a late answer is dropped. A null client produces the
                    // NotInitializedException instead.
                    client?.login(
                        LoginBody(
                            accountId,
                            deviceId,
                            password
                        )
                    )
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(
                            { apiKeyResponse ->
                                loginRequest?.run { onSuccess(apiKeyResponse) }
                            },
                            { error ->
                                loginRequest?.run {onError(error) }
                            }
                        )
                        ?: loginRequest?.onError(NotInitializedException())
                }
            }
        }

        /**
         * Validates credentials against the given domain with a throwaway client, leaving the
         * shared client, session token and pending login untouched. If Retrofit rejects the base
         * URL, the exception is reported through onError and no request is made.
         */
        fun checkLogin(domain: String, accountId: String, password: String, deviceId: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
            ManagedLog.d(LOG_TAG, "Check login")

            val checkClient = try {
                createClient(getBaseUri(domain))
            } catch (e: Exception) {
                ManagedLog.d(LOG_TAG, "Login failed")
                onError(e)
                return
            }

            checkClient.login(
                LoginBody(
                    accountId,
                    deviceId,
                    password
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        ManagedLog.d(LOG_TAG, "Login succeeded")
                        onSuccess()
                    },
                    {
                        ManagedLog.d(LOG_TAG, "Login failed")
                        onError(it)
                    }
                )
        }

        /**
         * Joins a pending login if one exists. Success stores the api key as the session token,
         * and any failure, including missing credentials or a logout, raises the CRM login error.
         */
        fun login() {
            ManagedLog.d(LOG_TAG, "Logging in")

            createLoginRequest()
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(
                   { result ->
                       ManagedLog.d(LOG_TAG, "Login succeeded")
                       sessionToken = result.apiKey
                   },
                   {
                       ManagedLog.d(LOG_TAG, "Login failed")
                       showLoginError()
                   }
               )
        }

        private fun showLoginError() {
            CrmErrorHandling.handleError(ServerConnectionLoginError())
        }

        /**
         * Failing the pending login passes an error to its subscribers, such as login and
         * runWithinSession; nothing is sent to the server.
         */
        fun logout() {
            ManagedLog.d(LOG_TAG, "Logging out, clearing session")
            sessionToken = null
            loginRequest?.onError(Throwable("No login data"))
        }

        /**
         * The request goes through runWithinSession, so it may log in first and is repeated once
         * after an HTTP 401; results and errors arrive on the main thread.
         */
        fun lookupContact(phoneNumber: String, onSuccess: (LookupResult) -> Unit, onError: (Throwable) -> Unit) {
            client?.let { serverClient ->
                ServerConnectionLookupContactLambda(serverClient, phoneNumber)
                    .runWithinSession()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        onSuccess,
                        onError
                    )
            } ?: onError(NotInitializedException())
        }

        /**
         * Unlike the other requests, this one neither logs in nor retries; it uses whatever token
         * is current, and the callback object receives the raw response.
         */
        fun lookupContactImage(url: String, onSuccess: (Bitmap) -> Unit, onError: (Throwable) -> Unit) {
            client?.let {
                it.lookupContactImage(
                    apiKey = sessionToken ?: "",
                    url = url
                ).enqueue(ServerConnectionLookupContactImageCallback(onError, onSuccess))
            } ?: onError(NotInitializedException())
        }

        /**
         * isOutgoing is handed to the lambda object together with both numbers, and the request
         * runs within the session like lookupContact.
         */
        fun uploadToCallHistory(isOutgoing: Boolean, callerNumber: String, calleeNumber: String, onSuccess: (ResponseBody) -> Unit, onError: (Throwable) -> Unit) {
            client?.let { serverClient ->
                ServerConnectionUploadToCallHistoryLambda(isOutgoing, serverClient, callerNumber, calleeNumber)
                    .runWithinSession()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        onSuccess,
                        onError
                    )
            } ?: onError(NotInitializedException())
        }

        /**
         * Replaces the shared client using the domain currently stored in settings; on failure the
         * client becomes null and the login error is shown.
         */
        internal fun recreateClient() {
            client = createClient()
        }

        private fun getBaseUri(domain: String): String {
            val storedValue = domain.takeIf { it.isNotBlank() }?.let {
                if (!it.endsWith("/")) {
                    "$it/"
                } else {
                    it
                }
            }?.let { it + SERVER_URL_BASE_PATH }

            return storedValue ?: run {
                ManagedLog.i(LOG_TAG, "Using default base server url as stored value is empty")
                "$DEFAULT_SERVER_DOMAIN/$SERVER_URL_BASE_PATH"
            }
        }

        /**
         * Any exception, such as Retrofit rejecting a malformed stored domain, is logged and shown
         * as a login error, and null is returned instead of the exception propagating.
         */
        private fun createClient(): ServerConnectionInterface? {
            try {
                val domain = ApplicationBase.getSettingsAccessor()
                    .readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_PHONE_APPLI_DOMAIN)
                return createClient(getBaseUri(domain))
            } catch (e: Exception) {
                ManagedLog.w(LOG_TAG, "Creating client failed (${e.message})")
                showLoginError()
                return null
            }
        }

        /**
         * Debug builds log full request and response bodies through Timber, and other builds log
         * only request and response lines. The call adapter subscribes each request on a new
         * thread.
         */
        private fun createClient(baseUrl: String): ServerConnectionInterface {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
                .client(OkHttpClient.Builder().also { builder ->
                    builder.addInterceptor(HttpLoggingInterceptor { message -> Timber.tag(LOG_TAG).d(message) }
                        .apply { level = if (AGEphoneProfile.isDebug()) {
                            HttpLoggingInterceptor.Level.BODY
                        } else {
                            HttpLoggingInterceptor.Level.BASIC
                        } }
                    )
                }.build())
                .build()
                .create(ServerConnectionInterface::class.java)
        }

        // Runs the request with the current session, logging in first when there is none
        private fun <T> ((String) -> Single<T>).runWithinSession(): Single<T> {
            // The token is read when this Single is built, not when it is subscribed, so a token
            // set in between is not used.
            ManagedLog.d(LOG_TAG, "Preparing session request")

            return sessionToken?.let {
                ManagedLog.d(LOG_TAG, "Current login exists, running actual request")
                this.runSessionRequestWithRetry(it)
            } ?: run {
                ManagedLog.d(LOG_TAG, "No current login exists, trying to login")
                createLoginRequest().flatMap { result ->
                    ManagedLog.d(LOG_TAG, "Login succeeded, running actual request")
                    val updatedToken = result.apiKey
                    sessionToken = updatedToken
                    this.runSessionRequestWithRetry(updatedToken)
                }
            }
        }

        // Logs in again and repeats the request once when the session was rejected
        private fun <T> ((String) -> Single<T>).runSessionRequestWithRetry(token: String): Single<T> {
            // Only HTTP 401 triggers a new login. The repeated request is not wrapped again, so a
            // second 401 or any other error reaches the subscriber unchanged.
            return invoke(token)
                .onErrorResumeNext { throwable ->
                    if (throwable is HttpException && throwable.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        ManagedLog.d(LOG_TAG, "Request failed because of invalid authorization, trying to refresh the login")
                        return@onErrorResumeNext createLoginRequest().flatMap { result ->
                            ManagedLog.d(LOG_TAG, "Login succeeded, running actual request again")
                            val updatedToken = result.apiKey
                            sessionToken = updatedToken
                            invoke(updatedToken)
                        }
                    } else {
                        Single.error(throwable)
                    }
                }
        }

        /**
         * Endpoint paths are relative to the base URL from getBaseUri; every call except login
         * carries the session api key in the x-pa-api-key header.
         */
        interface ServerConnectionInterface {
            @POST("login")
            fun login(@Body loginBody: LoginBody): Single<LoginResult>

            @POST("called/search")
            fun lookupContact(@Header("x-pa-api-key") apiKey: String, @Query("fromNum") number: String): Single<LookupResult>

            /**
             * An absolute URL passed here replaces the base URL entirely.
             */
            @GET
            fun lookupContactImage(@Header("x-pa-api-key") apiKey: String, @Url url: String): Call<ResponseBody>

            @POST("called")
            fun callHistoryUploadIncomingCall(@Header("x-pa-api-key") apiKey: String, @Query("from") callerNumber: String, @Query("to") calleeNumber: String): Single<ResponseBody>

            @POST("calling")
            fun callHistoryUploadOutgoingCall(@Header("x-pa-api-key") apiKey: String, @Query("from") callerNumber: String, @Query("to") calleeNumber: String): Single<ResponseBody>
        }

        /**
         * Serialized by Gson as the JSON body of the login POST, with the property names as keys.
         */
        data class LoginBody(
            val accountId: String,
            val deviceId: String,
            val password: String
        )

        /**
         * The apiKey becomes the session token sent with later requests.
         */
        data class LoginResult(
            val apiKey: String
        )

        /**
         * Gson maps the server's JSON keys onto these properties; label and imageUrl may be
         * absent, while the others are expected in every result.
         */
        data class LookupResult(
            @SerializedName("fromNum")
            val phoneNumber: String,
            @SerializedName("fullname")
            val fullName: String,
            @SerializedName("label")
            val label: List<String>? = null,
            @SerializedName("imageUrl")
            val imageUrl: String? = null,
            @SerializedName("contactType")
            val contactTypeValue: Int
        )
    }

    companion object {
        private const val LOG_TAG: String = "PhoneAppliContactSource"

        /**
         * Mutable at runtime; when false, openPhoneAppliCallHistory returns false without
         * launching anything.
         */
        var OPEN_EXTERNAL_APP_ON_HISTORY_TAB: Boolean = true

        /**
         * Returned by supportsViewingContacts; false unless changed at runtime.
         */
        var SUPPORTS_VIEWING_CONTACTS: Boolean = false

        private const val IDENTIFIER_REDIAL_NUMBER = "redialNumber"

        /**
         * Used by getBaseUri when the stored domain is blank.
         */
        private const val DEFAULT_SERVER_DOMAIN = "https://contacts-server.example"
        private const val SERVER_URL_BASE_PATH = "api/sp/v1/"

        /**
         * True only when the accessor's current source is this one.
         */
        @JvmStatic
        fun isInUse(): Boolean {
            return ContactAccessor.getCurrentContactSource() == ContactAccessor.BuiltinContactSource.PHONE_APPLI
        }

        /**
         * When this source is current, the given lambda never runs and a pending contact wrapping
         * an empty ContactData is returned instead.
         */
        @JvmStatic
        fun runContactLookupIfNotInUse(contactLookup: () -> PendingOperation<ContactData>): PendingOperation<ContactData> {
            return if (!isInUse()) {
                    contactLookup()
                } else {
                    ManagedLog.d(LOG_TAG, "Skipping contact lookup")
                    ContactData.PendingContactData(ContactData())
                }
        }

        /**
         * Static entry point to ServerConnection.checkLogin, with the same arguments and
         * callbacks.
         */
        fun checkLogin(domain: String, accountId: String, password: String, deviceId: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
            ServerConnection.checkLogin(domain, accountId, password, deviceId, onSuccess, onError)
        }
    }
}
