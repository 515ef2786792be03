package com.allaza.AGEphone.Push.B5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.allaza.AGEphone.AGEphoneAppliedProfile;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.PushStatusView;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Push.FirebaseTokenServiceStandIn;
import com.allaza.AGEphone.Push.PushStatus;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.servers.push.B5000PushServer;

@RunWith(RobolectricTestRunner.class)
public class B5000PushRegistrarTest {
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";
    private static final String IV = "0F0E0D0C0B0A09080706050403020100";

    private B5000PushServer server;
    private SettingsAccessor settings;
    private ProfileUniqueIdentifier profile;

    @Before
    public void startServiceSideWithB5000() throws Exception {
        server = new B5000PushServer(0, KEY, IV);
        ShadowApplication.setProcessName("com.allaza.AGEphone.Service");
        RuntimeEnvironment.getApplication().onCreate();
        AGEphoneProfile.loadProfile(new AGEphoneAppliedProfile() {
            @Override
            protected Map<ProfileType, Object> getProfileData() {
                Map<ProfileType, Object> data = super.getProfileData();
                data.put(ProfileType.AVAILABLE_PUSH_TYPES, new PushType[] {PushType.Builtin.B5000});
                return data;
            }
        });
        settings = ApplicationBase.getSettingsAccessor();

        GlobalSettings.GlobalSettingsUpdateCollection global = new GlobalSettings.GlobalSettingsUpdateCollection();
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENDPOINT), server.endpoint());
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_APP_ID), "app1");
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENCRYPTION_KEY), KEY);
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_B5000_ENCRYPTION_IV), IV);
        settings.writeSettingRegularValuesSynchronous(global);
        FirebaseTokenServiceStandIn.handOutToken("fcm-token-1");

        profile = settings.readCurrentProfileUniqueId();
        writeProfile(ProfileSettingPath.ACCOUNT_USER_ID, "alice");
        writeProfile(ProfileSettingPath.ACCOUNT_PASSWORD, "secret");
        writeProfile(ProfileSettingPath.ACCOUNT_DOMAIN, "sip.example");
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void writeProfile(ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(profile, settings, path, value);
        settings.writeSettingRegularValuesSynchronous(update);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void enablingB5000PushRegistersTheDeviceAndDisablingUnregistersIt() throws Exception {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PushStatusView statusView = new PushStatusView(screen, Robolectric.buildAttributeSet().build());
        screen.setContentView(statusView);

        writeProfile(ProfileSettingPath.PUSH_TYPE, "B5000");

        waitFor(() -> server.registrations().size() == 1);
        B5000PushServer.Registration registration = server.registrations().get(0);
        assertEquals("fcm-token-1", registration.pushId);
        assertEquals("alice", registration.userId);
        assertEquals("sip.example", registration.fqdn);
        waitFor(() -> PushType.Builtin.B5000.getRegistrar().getPushStatus() == PushStatus.ON
                && shadowOf(statusView.getDrawable()).getCreatedFromResId() == R.drawable.ic_push_on);

        writeProfile(ProfileSettingPath.PUSH_TYPE, "NONE");
        waitFor(() -> PushType.Builtin.B5000.getRegistrar().getPushStatus() == PushStatus.OFF);
        assertTrue(server.registrations().isEmpty());
    }

    @Test
    public void aB5000PushStartsTheServiceForTheServerItNames() throws Exception {
        writeProfile(ProfileSettingPath.PUSH_TYPE, "B5000");
        for (String serverIndex : new String[] {"1", "7"}) {
            Bundle push = new Bundle();
            push.putString("server_index", serverIndex);
            FirebaseTokenServiceStandIn.deliverMessage(push);

            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(SipService.class.getName(), start.getComponent().getClassName());
            assertTrue(start.getBooleanExtra("serviceWasStartedByPush", false));
            Bundle additionalParams = start.getBundleExtra("additionalParams");
            assertEquals(serverIndex.equals("1") ? 1 : -1, additionalParams.getInt("serverIndex", -1));
        }
    }
}
