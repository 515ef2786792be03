package com.allaza.AGEphone.Push;

import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.host.ServiceProcess;

/**
 * Host-side stand-in for Firebase Cloud Messaging's side of the device (a sign-in and delivery service that cannot be
 * had here): it hands the app a registration token and push messages the way FCM's receiver does, by queueing them
 * with firebase-messaging's ServiceStarter in the app's service process, which starts the app's
 * FirebaseMessagingService; the real firebase-messaging then dispatches them to onNewToken / onMessageReceived.
 */
public final class FirebaseTokenServiceStandIn {
    private FirebaseTokenServiceStandIn() {
    }

    public static void handOutToken(String token) {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    public static void deliverMessage(Bundle data) {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
    }

    private static void deliver(Intent intent) {
        Object serviceStarter = ServiceProcess.invoke(ServiceProcess.get().type("com.google.firebase.messaging.ServiceStarter"), "getInstance");
        ServiceProcess.invoke(serviceStarter, "startMessagingService", ServiceProcess.get().getApplication(), intent);
    }
}
