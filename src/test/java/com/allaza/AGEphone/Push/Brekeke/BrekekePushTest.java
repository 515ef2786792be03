/*
 * Checks that a Brekeke push call starts SipService and that the account it registers carries the
 * Brekeke app id and the FCM token in its contact URI parameters. The test writes the app id
 * globally and the account and BREKEKE push type into the current profile, then waits for the
 * token from FirebaseTokenServiceStandIn to be stored. It then delivers a push_call message with
 * behavior_type register and, once the service is READY, reads getContactUriParams by reflection.
 */
package com.allaza.AGEphone.Push.Brekeke;

import static org.junit.Assert.assertEquals;
import static com.allaza.AGEphone.host.Launcher.waitFor;

import android.app.Service;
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
import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrekekePushTest {
    /**
     * Assigned at the start of the test; writeProfile and readToken both need it set first.
     */
    private SettingsAccessor settings;

    private void writeProfile(ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings, path, value);
        settings.writeSettingRegularValuesSynchronous(update);
    }

    private String readToken() {
        try {
            return settings.readGlobalStringValue(GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object readyState(Service sipService) {
        return sipService == null ? null
                : String.valueOf(ServiceProcess.invoke(ServiceProcess.invoke(sipService, "getSipServiceState"), "getReadyState"));
    }

    @Test
    public void aPushCallStartsTheServiceWhichRegistersWithTheTokenInItsContact() throws Exception {
        settings = ApplicationBase.getSettingsAccessor();
        GlobalSettings.GlobalSettingsUpdateCollection global = new GlobalSettings.GlobalSettingsUpdateCollection();
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_BREKEKE_APP_ID), "brekeke-app");
        settings.writeSettingRegularValuesSynchronous(global);
        writeProfile(ProfileSettingPath.ACCOUNT_USER_ID, "carol");
        writeProfile(ProfileSettingPath.ACCOUNT_PASSWORD, "secret");
        writeProfile(ProfileSettingPath.ACCOUNT_DOMAIN, "pbx.example");
        writeProfile(ProfileSettingPath.PUSH_TYPE, "BREKEKE");
        FirebaseTokenServiceStandIn.handOutToken("fcm-token-3");
        // The contact parameters include the token, so the push is sent only once the token is
        // stored.
        waitFor(() -> "fcm-token-3".equals(readToken()));

        Bundle push = new Bundle();
        push.putString("push_data", "{\"message_type\":\"push_call\",\"behavior_type\":\"register\"}");
        FirebaseTokenServiceStandIn.deliverMessage(push);

        waitFor(() -> "READY".equals(readyState(ServiceProcess.get().getService(SipService.class.getName()))));
        Service sipService = ServiceProcess.get().getService(SipService.class.getName());
        Object accountSettings = ServiceProcess.invoke(sipService, "retrieveAccountSettings",
                ServiceProcess.get().newInstance(ObjectMap.class.getName()), new Bundle());
        // app-id comes from the global setting, pn-type is google and pn-tok is the stored FCM
        // token.
        assertEquals(";app-id=brekeke-app;pn-type=google;pn-tok=fcm-token-3", ServiceProcess.invoke(accountSettings, "getContactUriParams"));
    }
}
