package com.allaza.agephone.wear;

import android.graphics.Bitmap;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;

/**
 * This interface describes a connection to the Wear platform.
 * It is used to exchange data between the app and a
 * connected wrist wearable device.
 */
public interface WearConnection {
    /**
     * Starts the connection and the data exchange.
     */
    void connect();

    /**
     * Disconnects the app from the remote device.
     */
    void disconnect();

    /**
     * Reads the current auto-answer settings of the app
     * and sends them to the remote device.
     */
    void updateSettingsData();

    /**
     * Sends the given auto-answer settings to the remote device.
     * @param mode The currently set auto-answer mode.
     * @param waitTime The ringing timeout in seconds.
     */
    void updateSettingsData(SipTypes.AutoAnswerMode mode, int waitTime);

    /**
     * Updates the wear service with the current information about
     * an incoming call.
     */
    void onCallEstablished(final String remoteName, final int callId, final Bitmap contactPicture);

    /**
     * Tells the wear service to hide the notification of a call.
     * @param callId The ID of the call which changed.
     */
    void onCallDisconnected(final int callId);
}
