package com.allaza.AGEphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.allaza.AGEphone.host.ServiceProcess;
import com.android.vending.billing.InAppBillingService;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The application under Robolectric (which uses Test + the manifest's application class name): the host-side wiring
 * of the stand-ins for what this machine lacks. The Play Store's billing service, which PurchaseConnector binds, is
 * the stand-in store (stubs/libraries) that owns nothing. The process gets the name the manifest gives the application
 * (com.allaza.AGEphone.Activity), and the app's ".Service" process is started when one of its components is needed
 * (host.ServiceProcess). The normal permissions the manifest asks for are granted, as Android grants them at install
 * (Robolectric grants none); the runtime ones are the user's answer to the app's request (host.Launcher). The media
 * player plays any sound file it is given, as a device's does (Robolectric's knows no media unless it is told), and
 * a looping one plays on at no cost.
 */
public class TestApplication extends Application {
    private static final String[] NORMAL_PERMISSIONS = {
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE", "android.permission.WAKE_LOCK",
            "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.BLUETOOTH", "android.permission.VIBRATE",
            "android.permission.MANAGE_OWN_CALLS", "android.permission.FOREGROUND_SERVICE",
            "android.permission.USE_FULL_SCREEN_INTENT", "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
            "android.permission.RECEIVE_BOOT_COMPLETED"};

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(NORMAL_PERMISSIONS);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo();
            // a looping player starts over once a loop (Robolectric's schedules each new loop twice, so they double)
            info.scheduleEventAtOffset(info.duration, (player, shadow) -> {
                if (player.isLooping())
                    shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT);
            });
            return info;
        });
        ServiceProcess.activityProcessCreated(this, Application.class);
        super.onCreate();
    }
}
