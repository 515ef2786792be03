/*
 * Receives audio stream lifecycle callbacks from native code and forwards them to
 * ServiceAudioManager. Each method brackets its work with InteractionMonitoring entry and exit
 * calls tagged NATIVE. The create callback first converts the native integer mode to
 * SipTypes.AudioManagerMode through fromInt.
 */
package com.allaza.AGEphone.JNI;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Service.ServiceAudioManager;

public class NativeAudioStreamListener {

    private static final String LOG_TAG = "NativeAudioStreamListener";

    public static void onAudioStreamCreate(int audioManagerModeInt) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onAudioStreamCreate()");
        // The conversion happens here, so ServiceAudioManager only ever receives the enum type.
        ServiceAudioManager.onAudioStreamCreate(SipTypes.AudioManagerMode.fromInt(audioManagerModeInt));
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }

    public static void onAudioStreamDestroy() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE, "onAudioStreamDestroy()");
        ServiceAudioManager.onAudioStreamDestroy();
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.NATIVE);
    }
}
