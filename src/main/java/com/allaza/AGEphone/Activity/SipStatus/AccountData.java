package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.Serializable;

/**
 * Snapshot of one account's state. The account id is the SipGroup id that GenericGroupStatus uses
 * for lookup.
 */
public class AccountData extends SipGroup implements Serializable {

    private static final String LOG_TAG = "AccountData";

    private static final long serialVersionUID = -7668259238878262313L;

    protected boolean isDefault;            // true if this is the default account
    protected String  accountUri;
    protected boolean hasRegistration;
    protected int     expires;
    protected int     status;
    protected int     registrationLastError;
    protected String  statusText;
    protected boolean onlineStatus;
    protected String  onlineStatusText;
    protected String  accountDomain;


    /**
     * CONSTRUCTOR.
     * Sets the parameters into the member variables and extracts the domain from the account uri.
     */
    public AccountData(int accountId,
                       boolean isDefault,
                       String accountUri,
                       boolean hasRegistration,
                       int expires,
                       int status,
                       int registrationLastError,
                       String statusText,
                       boolean onlineStatus,
                       String onlineStatusText)
    {
        // accountId becomes the group id, so it should be unique within one AccountStatus.
        super(accountId);

        this.isDefault = isDefault;
        // The field keeps the full URI. Only the parameter is trimmed below, so this assignment
        // has to come before the trimming. accountUri must be non-null, or indexOf below throws
        // NullPointerException.
        this.accountUri = accountUri;
        this.hasRegistration = hasRegistration;
        this.expires = expires;
        this.status = status;
        this.registrationLastError = registrationLastError;
        this.statusText = statusText;
        this.onlineStatus = onlineStatus;
        this.onlineStatusText = onlineStatusText;

        // -----------------------------------------------------------------
        // dissect the account uri

        // begin
        this.accountDomain = "";

        // cut away 'sip:'
        int i = accountUri.indexOf("sip:");
        if (i >= 0)
        {
            i = i + 4;
            // If "sip:" ends the string, nothing follows it and the string is left as is.
            if (i < accountUri.length()) { accountUri = accountUri.substring(i); }
        }

        // cut away front
        i = accountUri.indexOf('@');
        if (i >= 0)
        {
            i++;
            // A trailing '@' leaves the string unchanged.
            if (i < accountUri.length()) { accountUri = accountUri.substring(i); }
        }

        // cut away everything after ':'
        i = accountUri.indexOf(':');
        // The check uses i > 0, not >= 0, so a string starting with ':' is kept whole as the
        // domain.
        this.accountDomain = (i > 0)? accountUri.substring(0, i) : accountUri;
    }


    /**
     * Print the content of this object to the log.
     */
    public void PrintToLog(String indent)
    {
        ManagedLog.d(LOG_TAG, indent + String.format("accountId : %d", getId()));
        ManagedLog.d(LOG_TAG, indent + String.format("isDefault : %b", isDefault));
        ManagedLog.d(LOG_TAG, indent + String.format("accountUri : %s", accountUri));
        ManagedLog.d(LOG_TAG, indent + String.format("hasRegistration : %b", hasRegistration));
        ManagedLog.d(LOG_TAG, indent + String.format("expires : %d", expires));
        ManagedLog.d(LOG_TAG, indent + String.format("status : %d", status));
        ManagedLog.d(LOG_TAG, indent + String.format("registrationLastError : %d", registrationLastError));
        ManagedLog.d(LOG_TAG, indent + String.format("statusText : %s", statusText));
        ManagedLog.d(LOG_TAG, indent + String.format("onlineStatus : %b", onlineStatus));
        ManagedLog.d(LOG_TAG, indent + String.format("onlineStatusText : %s", onlineStatusText));
    }


    /** Return the account's id. */
    public int getAccountId() { return getId(); }

    /** Return true if this is the default account. */
    public boolean IsDefault() { return isDefault; }

    /** Return the account's URI as it was passed in (e.g. sip:2359@pbx.example). */
    public String getAccountUri() { return accountUri; }

    /** Return the domain part of the account's URI (i.e. pbx.example). */
    public String getAccountDomain() { return accountDomain; }

    /** Return true if this account has a registration. */
    public boolean hasRegistration() { return hasRegistration; }

    /** Return the account's registration expiry value. */
    public int getExpires() { return expires; }

    /** Return the account's current status. */
    public int getStatus() { return status; }

    /** Return the account's most recent registration error. */
    public int getRegistrationLastError() { return registrationLastError; }

    /** Return the account's current status text. */
    public String getStatusText() { return statusText; }

    /** Return the account's online status (for presence features). */
    public boolean getOnlineStatus() { return onlineStatus; }

    /** Return the account's current presence status (for presence features). */
    public String getOnlineStatusText() { return onlineStatusText; }

}
