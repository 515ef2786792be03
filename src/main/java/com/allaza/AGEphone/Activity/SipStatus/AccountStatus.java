package com.allaza.AGEphone.Activity.SipStatus;

import android.content.Intent;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * Holds the AccountData of all accounts. It travels as one Serializable Intent extra.
 */
public class AccountStatus extends GenericGroupStatus<AccountData> implements Serializable {


    private final static String LOG_TAG = "AccountStatus";

    private static final long serialVersionUID = -6911566649651257588L;


    /** Constructor. */
    public AccountStatus()
    {
        super();
    }

    /**
     * Keeps the given array itself, not a copy.
     */
    public AccountStatus(AccountData[] data)
    {
        super();
        super.updateStatus(data);
    }

    @Override
    AccountData[] createEmptyDataArray() {
        return new AccountData[0];
    }

    /** Delete all data and re-set the status to the defaults */
    @Override
    public void reset()
    {
        super.reset();
    }


    /** Update _all_ available information to the status of the provided 'other' object */
    public void update(AccountStatus other)
    {
        // After this call both objects share the same data array.
        super.updateStatus(other.data);
    }


    /** Update data structure, using the values from the intent. */
    public void updateStatus(Intent intent) throws InvalidParameterException
    {
        // Throws InvalidParameterException if the intent is null or lacks the extra. In that case
        // the current data stays untouched.
        AccountStatus other = AccountStatus.readFromIntent(intent);
        super.updateStatus(other.data);
    }



    // =====================================================================
    //
    //  S E R I A L I Z A T I O N
    //
    // =====================================================================

    private static final String IDENTIFIER_ACCOUNT_STATUS = "IDENTIFIER_ACCOUNT_STATUS";


    /** Write all account status information to the provided intent. */
    public void writeToIntent(Intent intent)
    {
        // Stored under a fixed key that readFromIntent reads back.
        intent.putExtra(IDENTIFIER_ACCOUNT_STATUS, this);
    }


    /** Read an account status from the provided intent. */
    private static AccountStatus readAccountStatusFromIntent(Intent intent, String identifier)
    {
        // The cast throws ClassCastException if a different Serializable sits under this key.
        AccountStatus statusFromIntent = (AccountStatus)intent.getSerializableExtra(identifier);
        if ( statusFromIntent == null )
        {
            throw new InvalidParameterException("Intent does not contain required data " + identifier);
        }

        return statusFromIntent;
    }

    public static AccountStatus readFromIntent(Intent intent) throws InvalidParameterException
    {

        if (intent == null)
        {
            throw new InvalidParameterException("Null pointer was passed");
        }

        return readAccountStatusFromIntent(intent, IDENTIFIER_ACCOUNT_STATUS);
    }



    // =====================================================================
    //
    //  H E L P E R   M E T H O D S
    //
    // =====================================================================


    /**
     * Checks if at least one account has a registration.
     */
    public boolean hasRegistration()
    {
        for (AccountData accountData : data)
        {
            // True for any account with a registration, whatever its status.
            if (accountData.hasRegistration) return true;
        }

        return false;
    }


    public boolean isRegistered()
    {
        for (AccountData accountData : data)
        {
            // Counts as registered only with a registration and status 200. Empty data returns
            // false.
            if (accountData.hasRegistration && accountData.status == SipTypes.ACCOUNT_STATE_REGISTERED) return true;
        }

        return false;
    }

    /** Print all known account information to the log. */
    public void PrintToLog()
    {
        ManagedLog.d(LOG_TAG, "Printing account status : ");

        // count equals data.length after every updateStatus.
        if (count == 0)
        {
            ManagedLog.d(LOG_TAG, "  " + "no accounts present");
        }
        else
        {

            for (int i = 0; i < data.length; i++)
            {
                ManagedLog.d(LOG_TAG, "  " + String.format("Printing %d. account : ", i+1));
                data[i].PrintToLog("  " + "  ");
            }
        }
    }

}
