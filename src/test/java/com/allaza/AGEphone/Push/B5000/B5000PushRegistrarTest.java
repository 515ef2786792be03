package com.allaza.AGEphone.Push.B5000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.allaza.AGEphone.host.Launcher.waitFor;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.PushStatusView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Push.FirebaseTokenServiceStandIn;
import com.allaza.AGEphone.Push.OfferedPushType;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;
import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubs.servers.push.B5000PushServer;

@RunWith(RobolectricTestRunner.class)
public class B5000PushRegistrarTest {
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";
    private static final String IV = "0F0E0D0C0B0A09080706050403020100";

    private B5000PushServer server;
    private SettingsAccessor settings;

    @Before
    public void configureB5000Push() throws Exception {
        server = new B5000PushServer(0, KEY, IV);
        settings = ApplicationBase.getSettingsAccessor();
        GlobalSettings.GlobalSettingsUpdateCollection global = new GlobalSettings.GlobalSettingsUpdateCollection();
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENDPOINT), server.endpoint());
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_APP_ID), "app1");
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENCRYPTION_KEY), KEY);
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENCRYPTION_IV), IV);
        settings.writeSettingRegularValuesSynchronous(global);
        writeProfile(ProfileSettingPath.ACCOUNT_USER_ID, "alice");
        writeProfile(ProfileSettingPath.ACCOUNT_PASSWORD, "secret");
        writeProfile(ProfileSettingPath.ACCOUNT_DOMAIN, "sip.example");

        OfferedPushType.offer("B5000");
        FirebaseTokenServiceStandIn.handOutToken("fcm-token-1");
        waitFor(() -> readToken().equals("fcm-token-1"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    private String readToken() {
        try {
            return settings.readGlobalStringValue(GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void writeProfile(ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings, path, value);
        settings.writeSettingRegularValuesSynchronous(update);
    }

    @Test
    public void enablingB5000PushRegistersTheDeviceAndDisablingUnregistersIt() throws Exception {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PushStatusView statusView = new PushStatusView(screen, Robolectric.buildAttributeSet().build());
        screen.setContentView(statusView);

        writeProfile(ProfileSettingPath.PUSH_TYPE, "B5000");

        waitFor(() -> server.registrations().size() == 1 && statusView.getDrawable() != null
                && shadowOf(statusView.getDrawable()).getCreatedFromResId() == R.drawable.ic_push_on);
        B5000PushServer.Registration registration = server.registrations().get(0);
        assertEquals("fcm-token-1", registration.pushId);
        assertEquals("alice", registration.userId);
        assertEquals("sip.example", registration.fqdn);
        assertEquals(View.VISIBLE, statusView.getVisibility());

        writeProfile(ProfileSettingPath.PUSH_TYPE, "NONE");
        waitFor(() -> server.registrations().isEmpty() && statusView.getVisibility() == View.GONE);
    }
}
