package com.allaza.agephone.wear;

import android.graphics.Bitmap;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;

/**
 * This class implements a placeholder WearConnection,
 * which does nothing on any operation.
 * It is used so that the user of WearConnection does not
 * have to perform null checks.
 */
class NullWearConnection implements WearConnection {

    /**
     * Every method is deliberately empty. WearManager uses instanceof on this class to tell
     * whether a real connection has been started.
     */
    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void onCallDisconnected(int callId) {

    }

    @Override
    public void onCallEstablished(String remoteName, int callId, Bitmap contactPicture) {

    }

    @Override
    public void updateSettingsData() {

    }

    @Override
    public void updateSettingsData(SipTypes.AutoAnswerMode mode, int waitTime) {

    }
}
