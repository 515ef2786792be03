/*
 * Defines the user-facing CRM error types and the mapping from API errors to them. CrmError.from
 * picks a subclass according to the kind of API error, and any unmatched kind falls back to
 * CrmUnknownError carrying the API message. Each subclass supplies a title, ticker text and
 * description from string resources, which are looked up on every read, together with a list of
 * actions. Several of these types offer a shared action that opens the contact management
 * settings. The CrmGenericError subclasses share the same title and ticker and differ only by
 * class and by the reason placed into their description.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

import com.allaza.AGEphone.Activity.SettingsActivity
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.AGEphone.Helper.Tasks.TaskError
import com.allaza.agephonecrmapi.AGEphoneCrmApiError
import com.allaza.agephonelibrary.R

object CrmErrors {
    private val LOG_TAG: String = CrmErrors::class.java.simpleName

    abstract class CrmError : TaskError.BaseTaskError() {
        companion object {
            @JvmStatic
            fun from(t: AGEphoneCrmApiError): CrmError {
                // Timeout and connection errors become one type, as do unauthorized and invalid
                // authentication. Forbidden maps to the maintenance account error, while
                // CrmMaintenanceError is not produced here. For example, a BadRequest with message
                // m becomes CrmInvalidParameterError(m), and its description is formatted with m.
                return when (t) {
                    is AGEphoneCrmApiError.Timeout,
                    is AGEphoneCrmApiError.Connection -> CrmConnectionError()
                    is AGEphoneCrmApiError.Unauthorized,
                    is AGEphoneCrmApiError.InvalidAuthentication -> CrmAuthenticationError()
                    is AGEphoneCrmApiError.Forbidden -> CrmMaintenanceAccountError()
                    is AGEphoneCrmApiError.NotInitialized -> CrmSetupError()
                    is AGEphoneCrmApiError.BadRequest -> CrmInvalidParameterError(t.message)
                    is AGEphoneCrmApiError.NotFound -> CrmNotFoundError(t.message)
                    else -> CrmUnknownError(t.message)
                }
            }
        }
    }

    object CommonActions {
        /**
         * A single instance is shared by every error that offers it, and its text is looked up on
         * each read rather than stored.
         */
        val openSettingsAction: TaskError.ErrorAction = object : TaskError.ErrorAction {
            override val text: String
                get() = StringFormatter.getString(R.string.agephone_crm_error_action_open_settings)

            override fun handleAction() {
                ManagedLog.d(LOG_TAG, "Showing settings activity")
                // Opens the settings screen at the contact management layout, using whichever
                // context is best available at the time.
                SettingsActivity.show(
                    ApplicationBase.getBestAvailableContext(),
                    R.layout.view_settings_contact_management
                )
            }

        }
    }

    class CrmConnectionError : CrmError() {
        override val title: String
            get() = StringFormatter.getString(R.string.agephone_crm_connection_error_title)

        override val tickerText: String
            get() = StringFormatter.getString(R.string.agephone_crm_connection_error_ticker_text)

        override val description: String
            get() = StringFormatter.getString(R.string.agephone_crm_connection_error_description)

        override val actions: List<TaskError.ErrorAction>
            get() = listOf(CommonActions.openSettingsAction)
    }

    class CrmSetupError : CrmError() {
        override val title: String
            get() = StringFormatter.getString(R.string.agephone_crm_setup_error_title)

        override val tickerText: String
            get() = StringFormatter.getString(R.string.agephone_crm_setup_error_ticker_text)

        override val description: String
            get() = StringFormatter.getString(R.string.agephone_crm_setup_error_description)

        override val actions: List<TaskError.ErrorAction>
            get() = listOf(CommonActions.openSettingsAction)
    }

    class CrmAuthenticationError() : CrmError() {
        override val title: String
            get() = StringFormatter.getString(R.string.agephone_crm_authentication_error_title)

        override val tickerText: String
            get() = StringFormatter.getString(R.string.agephone_crm_authentication_error_ticker_text)

        override val description: String
            get() = StringFormatter.getString(R.string.agephone_crm_authentication_error_description)

        override val actions: List<TaskError.ErrorAction>
            get() = listOf(CommonActions.openSettingsAction)
    }

    /**
     * This type has no actions, so the user is offered no way to open settings from it.
     */
    class CrmMaintenanceError : CrmError() {
        override val title: String
            get() = StringFormatter.getString(R.string.agephone_crm_maintenance_error_title)

        override val tickerText: String
            get() = StringFormatter.getString(R.string.agephone_crm_maintenance_error_ticker_text)

        override val description: String
            get() = StringFormatter.getString(R.string.agephone_crm_maintenance_error_description)

        override val actions: List<TaskError.ErrorAction>
            get() = listOf()
    }

    class CrmMaintenanceAccountError : CrmError() {
        override val title: String
            get() = StringFormatter.getString(R.string.agephone_crm_maintenance_account_error_title)

        override val tickerText: String
            get() = StringFormatter.getString(R.string.agephone_crm_maintenance_account_error_ticker_text)

        override val description: String
            get() = StringFormatter.getString(R.string.agephone_crm_maintenance_account_error_description)

        override val actions: List<TaskError.ErrorAction>
            get() = listOf(CommonActions.openSettingsAction)
    }

    /**
     * The reason is kept as a public property and inserted into a format string. Because the title
     * and ticker are the same for every subclass, the concrete class is what separates these
     * errors in a receiver's handled set.
     */
    abstract class CrmGenericError(val reason: String) : CrmError() {
        override val title: String
            get() = StringFormatter.getString(R.string.agephone_crm_generic_error_title)

        override val tickerText: String
            get() = StringFormatter.getString(R.string.agephone_crm_generic_error_ticker_text)

        override val description: String
            get() = StringFormatter.getString(
                R.string.agephone_crm_generic_error_description_format_string,
                this.reason
            )

        override val actions: List<TaskError.ErrorAction>
            get() = listOf()
    }

    /**
     * This type is still produced by from, but handleError never broadcasts it.
     */
    class CrmNotFoundError(reason: String) : CrmGenericError(reason)
    class CrmInvalidParameterError(reason: String) : CrmGenericError(reason)
    class CrmUnknownError(reason: String) : CrmGenericError(reason)
}
