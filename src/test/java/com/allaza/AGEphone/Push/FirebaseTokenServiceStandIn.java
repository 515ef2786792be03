package com.allaza.AGEphone.Push;

import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;

/**
 * Host-side stand-in for Firebase Cloud Messaging's side of the device (a sign-in and delivery service that cannot be
 * had here): it hands the app a registration token and push messages the way FCM does, as intents to the app's
 * FirebaseMessagingService, which the real firebase-messaging dispatches to onNewToken / onMessageReceived.
 */
public final class FirebaseTokenServiceStandIn {
    private FirebaseTokenServiceStandIn() {
    }

    private static GooglePushMessageListenerService service() {
        return Robolectric.buildService(GooglePushMessageListenerService.class).create().get();
    }

    public static void handOutToken(String token) {
        service().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    public static void deliverMessage(Bundle data) {
        service().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
    }
}
