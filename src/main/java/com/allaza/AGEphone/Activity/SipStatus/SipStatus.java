/*
 * Aggregates four sub-statuses (general, account, call and park), created empty in the constructor
 * and kept for the object's life. reset, update and PrintToLog forward to all four in a fixed
 * order. The Intent-based update methods parse an incoming status Intent into one sub-status, then
 * log the whole state when AGEphoneProfile.isDebug() is true. Parcel support writes and reads the
 * whole object through Java serialization, so every sub-status must be Serializable.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.MockCallDataProvider;
import com.allaza.AGEphone.Helper.ErrorManager;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * Class providing SIP status information
 */
public class SipStatus implements Parcelable, Serializable {

    /**
     * Pairs with writeToParcel: the parcel carries one serialized SipStatus, which is read back
     * and cast.
     */
    public static final Creator<SipStatus> CREATOR =
            new Creator<SipStatus>() {
                @Override
                public SipStatus[] newArray(int size) {
                    return new SipStatus[size];
                }

                @Override
                public SipStatus createFromParcel(Parcel sourceParcel) {
                    return (SipStatus) sourceParcel.readSerializable();
                }
            };

    private static final long serialVersionUID = -7158588729066622810L;
    private static final String LOG_TAG = "SipStatus";
    protected GeneralStatus generalStatus;
    protected AccountStatus accountStatus;
    protected CallStatus callStatus;
    protected SipParkStatus parkStatus;

    public SipStatus() {
        generalStatus = new GeneralStatus();
        accountStatus = new AccountStatus();
        callStatus = new CallStatus();
        parkStatus = new SipParkStatus();
    }

    public void reset() {
        generalStatus.reset();
        accountStatus.reset();
        callStatus.reset();
        parkStatus.reset();
    }

    public void update(SipStatus otherSipStatus) {
        // A null source is reported to ErrorManager as a BUG and leaves every sub-status
        // unchanged.
        if (otherSipStatus == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Null pointer was passed in!");
            return;
        }

        generalStatus.update(otherSipStatus.generalStatus);
        accountStatus.update(otherSipStatus.accountStatus);
        callStatus.update(otherSipStatus.callStatus);
        parkStatus.update(otherSipStatus.parkStatus);
    }

    public void updateGeneralStatus() {
        generalStatus.updateStatus();
    }

    public void updateAccountStatus(Intent statusIntent) throws InvalidParameterException {
        // The Intent overload also logs the whole status when isDebug() is true; the array
        // overload below does not.
        accountStatus.updateStatus(statusIntent);
        if (AGEphoneProfile.isDebug())
            PrintToLog();
    }

    public void updateAccountStatus(AccountData[] newAccountData) {
        accountStatus.updateStatus(newAccountData);
    }

    public void updateCallStatus(Intent statusIntent) throws InvalidParameterException {
        callStatus.update(CallStatus.readFromIntent(statusIntent));
        if (AGEphoneProfile.isDebug())
            PrintToLog();
    }


    public void updateParkStatus(Intent statusIntent) throws InvalidParameterException {
        // readFromIntent finishes before update runs, so an Intent with missing extras or short
        // arrays throws and leaves the current park status untouched.
        parkStatus.update(SipParkStatus.readFromIntent(statusIntent));
        if (AGEphoneProfile.isDebug())
            PrintToLog();
    }


    public AccountData getAccountData(int accountId) {
        return accountStatus.getData(accountId);
    }


    public CallDataProvider getCallData(int callId) {
        CallDataProvider callData = callStatus.getData(callId);
        // An absent call yields a MockCallDataProvider instead of null, so callers never get null
        // here.
        if (callData == null) {
            return new MockCallDataProvider();
        }
        return callData;
    }


    public void PrintToLog() {
        generalStatus.PrintToLog();
        accountStatus.PrintToLog();
        callStatus.PrintToLog();
        parkStatus.PrintToLog();
    }


    /**
     * Returns the live object, not a copy, so changes made through it affect this status.
     */
    public AccountStatus getAccountStatus() {
        return accountStatus;
    }


    public CallStatus getCallStatus() {
        return callStatus;
    }


    public SipParkStatus getParkStatus() {
        return parkStatus;
    }


    // region Parcelable methods

    /**
     * @see Parcelable
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, since the parcel only holds serialized data.
        return 0;
    }


    /**
     * @see Parcelable
     */
    @Override
    public void writeToParcel(Parcel targetParcel, int flags) {
        targetParcel.writeSerializable(this);
    }

    // endregion
}
