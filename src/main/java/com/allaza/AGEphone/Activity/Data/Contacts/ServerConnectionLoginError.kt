package com.allaza.AGEphone.Activity.Data.Contacts

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.AGEphone.Helper.Tasks
import com.allaza.agephonelibrary.R

/**
 * Login failure shown to the user: title, ticker text and description all come from string
 * resources, and no recovery actions are offered.
 */
class ServerConnectionLoginError : CrmErrors.CrmError()
{
    override fun getTitle(): String
    {
        return StringFormatter.getString(R.string.contact_source_phone_appli_error_login_failed_title)
    }

    override fun getTickerText(): String
    {
        return StringFormatter.getString(R.string.contact_source_phone_appli_error_login_failed_ticker_text)
    }

    override fun getDescription(): String
    {
        return StringFormatter.getString(R.string.contact_source_phone_appli_error_login_failed_description)
    }

    override fun getActions(): List<Tasks.TaskError.ErrorAction>
    {
        return emptyList()
    }
}
