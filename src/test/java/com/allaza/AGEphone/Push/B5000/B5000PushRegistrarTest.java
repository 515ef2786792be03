/*
 * Runs a full app start through AppStart.startRegistered and drives the B5000 registrar only by
 * writing settings, polling both the push server and the main screen. The server is built with the
 * same key and IV that are written into the global settings, so both sides use the same values.
 * The status view is found once by walking the window's view tree. Each wait checks the server's
 * registration list together with the view's visibility and drawable, and fails after 10_000 ms.
 */
package com.allaza.AGEphone.Push.B5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.PushStatusView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Push.FirebaseTokenServiceStandIn;
import com.allaza.AGEphone.Push.OfferedPushType;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubs.servers.push.B5000PushServer;

/**
 * A build offering B5000 push, started with its account registered (1001@localhost, AppStart.SETUP_LINK): switching the
 * profile's push type to B5000 has the registrar in the .Service process register the device's FCM token with the push
 * server, and the PushStatusView of the main screen's status strip shows it ON; switching to NONE unregisters it and
 * the view hides.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class B5000PushRegistrarTest {
    /**
     * KEY and IV go both to B5000PushServer and to the global encryption settings; the two must
     * stay identical for the server and the app to agree.
     */
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";
    private static final String IV = "0F0E0D0C0B0A09080706050403020100";

    @Test
    public void enablingB5000PushRegistersTheDeviceAndDisablingUnregistersIt() throws Exception {
        OfferedPushType.offer("B5000");
        Launcher launcher = AppStart.startRegistered();
        // Found once and reused in every wait; a null result here would make the later checks
        // throw.
        PushStatusView statusView = find(launcher.currentActivity().getWindow().getDecorView());
        SettingsAccessor settings = ApplicationBase.getSettingsAccessor();
        try (B5000PushServer server = new B5000PushServer(0, KEY, IV)) {
            GlobalSettings.GlobalSettingsUpdateCollection global = new GlobalSettings.GlobalSettingsUpdateCollection();
            global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENDPOINT), server.endpoint());
            global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_APP_ID), "app1");
            global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENCRYPTION_KEY), KEY);
            global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENCRYPTION_IV), IV);
            settings.writeSettingRegularValuesSynchronous(global);
            FirebaseTokenServiceStandIn.handOutToken("fcm-token-1");
            // runUntil returns false when the condition is not met within 10_000 ms, and
            // assertTrue turns that into a failure; registration needs this token.
            assertTrue(launcher.runUntil(() -> "fcm-token-1".equals(readToken(settings)), 10_000));

            writePushType(settings, "B5000");
            // Both sides must show the change: one registration on the server, and the view shown
            // with the ic_push_on drawable, identified by the shadow's resource id.
            assertTrue(launcher.runUntil(() -> server.registrations().size() == 1 && statusView.isShown()
                    && statusView.getDrawable() != null
                    && shadowOf(statusView.getDrawable()).getCreatedFromResId() == R.drawable.ic_push_on, 10_000));
            B5000PushServer.Registration registration = server.registrations().get(0);
            assertEquals("fcm-token-1", registration.pushId);
            assertEquals("1001", registration.userId);
            // The user id and fqdn match the account registered at start, 1001@localhost.
            assertEquals("localhost", registration.fqdn);

            writePushType(settings, "NONE");
            // Disabling removes the registration entirely and hides the view.
            assertTrue(launcher.runUntil(() -> server.registrations().isEmpty() && statusView.getVisibility() == View.GONE, 10_000));
        }
    }

    /**
     * Depth-first search in child order; returns the first PushStatusView found, or null if there
     * is none.
     */
    private static PushStatusView find(View view) {
        if (view instanceof PushStatusView)
            return (PushStatusView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PushStatusView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Turns a read failure into an AssertionError, so it can be used in runUntil lambdas.
     */
    private static String readToken(SettingsAccessor settings) {
        try {
            return settings.readGlobalStringValue(GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void writePushType(SettingsAccessor settings, String pushType) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings, ProfileSettingPath.PUSH_TYPE, pushType);
        settings.writeSettingRegularValuesSynchronous(update);
    }
}
