package com.allaza.AGEphone.Push.AGEphonePushV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaza.AGEphone.AGEphoneAppliedProfile;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Push.FirebaseTokenServiceStandIn;
import com.allaza.AGEphone.Push.PushStatus;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.servers.push.AgephonePushV2Server;

@RunWith(RobolectricTestRunner.class)
public class AgephonePushV2RegistrarTest {
    private AgephonePushV2Server server;
    private SettingsAccessor settings;

    @Before
    public void startServiceSideWithPushV2() throws Exception {
        server = new AgephonePushV2Server(0, "api-key-1");
        ShadowApplication.setProcessName("com.allaza.AGEphone.Service");
        RuntimeEnvironment.getApplication().onCreate();
        AGEphoneProfile.loadProfile(new AGEphoneAppliedProfile() {
            @Override
            protected Map<ProfileType, Object> getProfileData() {
                Map<ProfileType, Object> data = super.getProfileData();
                data.put(ProfileType.AVAILABLE_PUSH_TYPES, new PushType[] {PushType.Builtin.AGEPHONE_PUSH_V2});
                data.put(ProfileType.AGEPHONE_PUSH_V2_APP_API_KEY, "api-key-1");
                return data;
            }
        });
        settings = ApplicationBase.getSettingsAccessor();

        GlobalSettings.GlobalSettingsUpdateCollection global = new GlobalSettings.GlobalSettingsUpdateCollection();
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_SERVER_URL), server.serverUrl());
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_TENANT_ID), "tenant-1");
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_APP_ARN), "arn:app-1");
        settings.writeSettingRegularValuesSynchronous(global);
        FirebaseTokenServiceStandIn.handOutToken("fcm-token-2");

        writeProfile(ProfileSettingPath.ACCOUNT_USER_ID, "bob");
        writeProfile(ProfileSettingPath.ACCOUNT_DOMAIN, "sip.example");
        writeProfile(ProfileSettingPath.ACCOUNT_DISPLAY_NAME, "Bob 202");
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void writeProfile(ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings, path, value);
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
    public void enablingPushV2RegistersTheUserAndDisablingResetsItsToken() throws Exception {
        writeProfile(ProfileSettingPath.PUSH_TYPE, "AGEPHONE_PUSH_V2");

        waitFor(() -> PushType.Builtin.AGEPHONE_PUSH_V2.getRegistrar().getPushStatus() == PushStatus.ON);
        assertEquals(1, server.users().size());
        AgephonePushV2Server.User user = server.users().get(0);
        assertEquals("sip:bob@sip.example", user.sipUri);
        assertEquals("tenant-1", user.tenantId);
        assertEquals("Bob 202", user.deviceName);
        assertEquals("arn:app-1", user.pushAppArn);
        assertEquals("fcm-token-2", user.pushToken);

        writeProfile(ProfileSettingPath.PUSH_TYPE, "NONE");
        waitFor(() -> "".equals(server.users().get(0).pushToken));
        assertEquals(1, server.users().size());
    }
}
