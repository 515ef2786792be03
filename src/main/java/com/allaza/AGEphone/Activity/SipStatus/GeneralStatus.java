/*
 * Serializable status object whose constructor sets two integer fields to 10 and 20. reset,
 * updateStatus and update leave it unchanged.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.Serializable;

public class GeneralStatus implements Serializable {

    private static final String LOG_TAG = "GeneralStatus";

    private static final long serialVersionUID = -9096446727656612040L;

    protected int test1;
    protected int test2;


    /** Constructor. */
    public GeneralStatus()
    {
        // initialize test data
        test1 = 10;
        test2 = 20;
    }


    public void reset()
    {
    }


    public void updateStatus()
    {
    }


    public void update(GeneralStatus other)
    {

    }


    /**
     * Always logs the same two lines, whatever the field values are.
     */
    public void PrintToLog()
    {
        ManagedLog.d(LOG_TAG, "Printing general status : ");
        ManagedLog.d(LOG_TAG, "  " + "no data present");
    }

}
