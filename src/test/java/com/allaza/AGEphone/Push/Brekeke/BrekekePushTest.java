package com.allaza.AGEphone.Push.Brekeke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Push.FirebaseTokenServiceStandIn;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;


@RunWith(RobolectricTestRunner.class)
public class BrekekePushTest {
    private SettingsAccessor settings;

    private void writeProfile(ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings, path, value);
        settings.writeSettingRegularValuesSynchronous(update);
    }

    @Test
    public void aPushCallStartsTheServiceAndItsAccountCarriesTheTokenInTheContact() throws Exception {
        ShadowApplication.setProcessName("com.allaza.AGEphone.Service");
        RuntimeEnvironment.getApplication().onCreate();
        settings = ApplicationBase.getSettingsAccessor();
        GlobalSettings.GlobalSettingsUpdateCollection global = new GlobalSettings.GlobalSettingsUpdateCollection();
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_BREKEKE_APP_ID), "brekeke-app");
        settings.writeSettingRegularValuesSynchronous(global);
        FirebaseTokenServiceStandIn.handOutToken("fcm-token-3");
        writeProfile(ProfileSettingPath.ACCOUNT_USER_ID, "carol");
        writeProfile(ProfileSettingPath.ACCOUNT_PASSWORD, "secret");
        writeProfile(ProfileSettingPath.ACCOUNT_DOMAIN, "pbx.example");
        writeProfile(ProfileSettingPath.PUSH_TYPE, "BREKEKE");

        Bundle push = new Bundle();
        push.putString("push_data", "{\"message_type\":\"push_call\",\"behavior_type\":\"register\"}");
        FirebaseTokenServiceStandIn.deliverMessage(push);

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(start);
        assertEquals(SipService.class.getName(), start.getComponent().getClassName());

        // the account settings the started service hands the engine when it registers
        SipService service = Robolectric.buildService(SipService.class, start).create().get();
        assertEquals(";app-id=brekeke-app;pn-type=google;pn-tok=fcm-token-3",
                service.retrieveAccountSettings(new ObjectMap<>(), new Bundle()).getContactUriParams());
    }
}
