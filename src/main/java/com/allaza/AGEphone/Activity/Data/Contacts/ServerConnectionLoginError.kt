/*
 * Describes a failed server login as a CRM error. Each property looks up its localized string
 * again on every access, and the error offers no recovery actions.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.AGEphone.Helper.Tasks
import com.allaza.agephonelibrary.R

class ServerConnectionLoginError : CrmErrors.CrmError()
{
    override val title: String
        get()
        {
            return StringFormatter.getString(R.string.contact_source_phone_appli_error_login_failed_title)
        }

    override val tickerText: String
        get()
        {
            return StringFormatter.getString(R.string.contact_source_phone_appli_error_login_failed_ticker_text)
        }

    override val description: String
        get()
        {
            return StringFormatter.getString(R.string.contact_source_phone_appli_error_login_failed_description)
        }

    /**
     * An empty list means no action is offered to the user for this error.
     */
    override val actions: List<Tasks.TaskError.ErrorAction>
        get()
        {
            return emptyList()
        }
}
