/*
 * Checks that a B5000 push message carrying a server index starts SipService, and that the account
 * settings the service builds begin at the server set that index names. The test writes an
 * account, offers B5000 and selects it as push type, then delivers a data message with
 * server_index 1 through FirebaseTokenServiceStandIn. Once the service reports READY, it reads the
 * account settings by reflection through ServiceProcess.
 */
package com.allaza.AGEphone.Push.B5000;

import static org.junit.Assert.assertEquals;
import static com.allaza.AGEphone.host.Launcher.waitFor;

import android.app.Service;
import android.os.Bundle;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Push.FirebaseTokenServiceStandIn;
import com.allaza.AGEphone.Push.OfferedPushType;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A B5000 push (its own class: the SipService it starts lives on in the sandbox and would meet a following test's
 * registrar) starts the service, marked as started by push, which registers the account on the server set the push
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class B5000PushMessageTest {

    /**
     * Each write goes to whichever profile is current at the time of the call and completes before
     * the next step.
     */
    private static void writeProfile(SettingsAccessor settings, ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings, path, value);
        settings.writeSettingRegularValuesSynchronous(update);
    }

    /**
     * Null until the service exists, so the waitFor condition stays false instead of throwing.
     */
    private static Object readyState(Service sipService) {
        return sipService == null ? null
                : String.valueOf(ServiceProcess.invoke(ServiceProcess.invoke(sipService, "getSipServiceState"), "getReadyState"));
    }

    @Test
    public void aB5000PushStartsTheServiceWhichRegistersOnTheServerSetItNames() throws Exception {
        SettingsAccessor settings = ApplicationBase.getSettingsAccessor();
        writeProfile(settings, ProfileSettingPath.ACCOUNT_USER_ID, "alice");
        writeProfile(settings, ProfileSettingPath.ACCOUNT_DOMAIN, "sip.example");
        OfferedPushType.offer("B5000");
        writeProfile(settings, ProfileSettingPath.PUSH_TYPE, "B5000");

        Bundle push = new Bundle();
        // The index arrives as the string "1" and is expected back as the integer 1 from
        // getInitialServerSetIndex.
        push.putString("server_index", "1");
        FirebaseTokenServiceStandIn.deliverMessage(push);

        waitFor(() -> "READY".equals(readyState(ServiceProcess.get().getService(SipService.class.getName()))));
        Service sipService = ServiceProcess.get().getService(SipService.class.getName());
        // The ObjectMap argument is created through ServiceProcess, so it is an instance of the
        // service process's class, as the reflective call needs.
        Object accountSettings = ServiceProcess.invoke(sipService, "retrieveAccountSettings",
                ServiceProcess.get().newInstance(ObjectMap.class.getName()), ServiceProcess.invoke(sipService, "getCurrentAccountAdditionalParams"));
        assertEquals(1, ServiceProcess.invoke(accountSettings, "getInitialServerSetIndex"));
    }
}
