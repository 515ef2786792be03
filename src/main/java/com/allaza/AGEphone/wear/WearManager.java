package com.allaza.agephone.wear;

import android.content.Context;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * This class provides a singleton service for
 * handling the interaction with Android wear devices
 * which could be connected to the phone.
 */
public class WearManager {
    /**
     * Path for every message that sendDataMap sends. Settings use a separate data item path.
     */
    public static final String WEAR_EVENT_PATH = "/agephone/ageet/com/agephonewear/event";
    public static final String LOG_FUNCTIONALITY_TAG = "WEAR";

    private static final WearManager instance = new WearManager();
    private static final String LOG_TAG = "WearManager";

    // will be a WearConnectionImpl or NullWearConnection object
    private WearConnection connection = new NullWearConnection();

    private WearManager() {
        // private constructor
    }

    public static WearManager getInstance() {
        return instance;
    }

    /**
     * Connects the app with the wear device, if one is
     * connected to the app.
     */
    public void startConnectionIfApplicable(Context context) {
        // Processes other than the service never create a connection, so calls made there do
        // nothing.
        if (ApplicationBase.getProcessType() != ApplicationBase.ProcessType.SERVICE) {
            //Only handle service process (not ui)
            return;
        }

        // A repeated start while a connection exists only logs a warning. It does not create a
        // second connection or register a second receiver.
        if (connection instanceof NullWearConnection) {
            ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Starting wear connection");
            connection = new WearConnectionImpl(context);
            connection.connect();
            ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Start connection");
        } else {
            ManagedLog.wTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Wear connection already set up");
        }
    }

    /**
     * Disconnects from the wear device.
     */
    public void stopConnectionIfConnected() {
        if (ApplicationBase.getProcessType() != ApplicationBase.ProcessType.SERVICE) {
            //Only handle service process (not ui)
            return;
        }

        if (!(connection instanceof NullWearConnection)) {
            ManagedLog.iTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Stopping wear connection");
            connection.disconnect();
            // Reset to the placeholder so that a later start builds a fresh WearConnectionImpl.
            connection = new NullWearConnection();
        } else {
            ManagedLog.dTagged(LOG_TAG, WearManager.LOG_FUNCTIONALITY_TAG, "Wear was not enabled");
        }
    }
}
