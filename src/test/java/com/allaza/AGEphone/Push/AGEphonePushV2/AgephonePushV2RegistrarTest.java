/*
 * Exercises the AGEphone Push V2 registrar against an AgephonePushV2Server set up for each test.
 * Setup writes the server URL, tenant id and app ARN globally and the account's user id, domain
 * and display name into the current profile. It offers the push type, sets the API key static in
 * the service process, and waits until the FCM token handed out through
 * FirebaseTokenServiceStandIn is stored. The first test turns the push type to V2 and back to
 * NONE, checking the registered user and then its emptied token. The second also starts SipService
 * with a push call and, after disabling, toggles the network and expects no new V2 status
 * broadcasts.
 */
package com.allaza.AGEphone.Push.AGEphonePushV2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.allaza.AGEphone.host.Launcher.waitFor;

import android.app.Service;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Push.FirebaseTokenServiceStandIn;
import com.allaza.AGEphone.Push.OfferedPushType;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.ServiceProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;


import stubs.servers.push.AgephonePushV2Server;

@RunWith(DeviceTestRunner.class)
public class AgephonePushV2RegistrarTest {
    private AgephonePushV2Server server;
    private SettingsAccessor settings;

    @Before
    public void configurePushV2() throws Exception {
        // serverUrl() gives the address written into settings below; api-key-1 is the key the
        // server is built with, matched by the key set on AGEphoneProfile below.
        server = new AgephonePushV2Server(0, "api-key-1");
        settings = ApplicationBase.getSettingsAccessor();
        GlobalSettings.GlobalSettingsUpdateCollection global = new GlobalSettings.GlobalSettingsUpdateCollection();
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_SERVER_URL), server.serverUrl());
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_TENANT_ID), "tenant-1");
        global.addOrReplaceGlobalSettingUpdate(settings.getIndexedPath(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_APP_ARN), "arn:app-1");
        // A single synchronous write stores all three global values before any profile write.
        settings.writeSettingRegularValuesSynchronous(global);
        writeProfile(ProfileSettingPath.ACCOUNT_USER_ID, "bob");
        writeProfile(ProfileSettingPath.ACCOUNT_DOMAIN, "sip.example");
        writeProfile(ProfileSettingPath.ACCOUNT_DISPLAY_NAME, "Bob 202");

        // this build's profile gives the V2 API key
        OfferedPushType.offer("AGEPHONE_PUSH_V2");
        // Set through ServiceProcess, so the value lands in the service process's copy of the
        // class.
        ServiceProcess.get().setStatic(AGEphoneProfile.class.getName(), "agephonePushV2AppApiKey", "api-key-1");
        FirebaseTokenServiceStandIn.handOutToken("fcm-token-2");
        // Registration sends this token, so the tests start only once it is stored.
        waitFor(() -> "fcm-token-2".equals(readToken()));
    }

    /**
     * Turns a read failure into an AssertionError, so it can be used inside waitFor lambdas, which
     * cannot throw checked exceptions.
     */
    private String readToken() {
        try {
            return settings.readGlobalStringValue(GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        // Closes the server after each test, so the next test gets a fresh one.
        server.close();
    }

    private void writeProfile(ProfileSettingPath path, String value) throws Exception {
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        // Each write goes to whichever profile is current at the time of the call.
        update.addOrReplaceProfileSettingUpdate(settings.readCurrentProfileUniqueId(), settings, path, value);
        settings.writeSettingRegularValuesSynchronous(update);
    }

    @Test
    public void enablingPushV2RegistersTheUserAndDisablingResetsItsToken() throws Exception {
        writeProfile(ProfileSettingPath.PUSH_TYPE, "AGEPHONE_PUSH_V2");

        // The registrar talks to the server asynchronously, so the test waits for exactly one
        // user.
        waitFor(() -> server.users().size() == 1);
        AgephonePushV2Server.User user = server.users().get(0);
        // The URI joins user id bob with domain sip.example; the device name is the profile's
        // display name.
        assertEquals("sip:bob@sip.example", user.sipUri);
        assertEquals("tenant-1", user.tenantId);
        assertEquals("Bob 202", user.deviceName);
        assertEquals("arn:app-1", user.pushAppArn);
        assertEquals("fcm-token-2", user.pushToken);

        writeProfile(ProfileSettingPath.PUSH_TYPE, "NONE");
        // Disabling keeps the user entry on the server and only empties its push token, so the
        // count stays 1.
        waitFor(() -> "".equals(server.users().get(0).pushToken));
        assertEquals(1, server.users().size());
    }

    private static Service sipService() {
        return ServiceProcess.get().getService(SipService.class.getName());
    }

    /**
     * Gives null while SipService is not running, otherwise the string form of its ready state,
     * such as "READY", read through two reflective calls.
     */
    private static Object readyState() {
        return sipService() == null ? null
                : String.valueOf(ServiceProcess.invoke(ServiceProcess.invoke(sipService(), "getSipServiceState"), "getReadyState"));
    }

    private static String connectivityOfSipService() {
        // Reads the connectivity status the running SipService holds in its private
        // serviceConnectivityManager field.
        return String.valueOf(ServiceProcess.invoke(ReflectionHelpers.getField(sipService(), "serviceConnectivityManager"), "getCurrentConnectivityStatus"));
    }

    /**
     * Counts the recorded push-status broadcasts whose pushTypeId extra is AGEPHONE_PUSH_V2.
     */
    private static long pushV2StatusBroadcasts() {
        String action = MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_PUSH_STATUS_CHANGED);
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction()) && "AGEPHONE_PUSH_V2".equals(intent.getStringExtra("pushTypeId")))
                .count();
    }

    /** The device loses its network (connected: false) or gets it back, as ConnectivityManager reports it. */
    private static void setNetwork(Network network, boolean connected) {
        ConnectivityManager connectivityManager = ApplicationBase.getContext().getSystemService(ConnectivityManager.class);
        // Sets the default-network flag to the same state the callbacks report below.
        shadowOf(connectivityManager).setDefaultNetworkActive(connected);
        // The callback list is copied first, so callbacks that register or unregister while being
        // called do not change the list being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivityManager).getNetworkCallbacks())) {
            if (connected)
                callback.onAvailable(network);
            else
                callback.onLost(network);
        }
    }

    @Test
    public void onceDisabledPushV2NoLongerFollowsTheNetwork() throws Exception {
        writeProfile(ProfileSettingPath.PUSH_TYPE, "AGEPHONE_PUSH_V2");
        waitFor(() -> server.users().size() == 1);
        // a push call starts SipService, whose connectivity the registrar in use follows
        Bundle push = new Bundle();
        // A push_call message makes the app start SipService, which then follows connectivity.
        push.putString("push_data", "{\"message_type\":\"push_call\"}");
        FirebaseTokenServiceStandIn.deliverMessage(push);
        waitFor(() -> "READY".equals(readyState()));

        writeProfile(ProfileSettingPath.PUSH_TYPE, "NONE");
        waitFor(() -> "".equals(server.users().get(0).pushToken));
        // The baseline is taken after disabling, so only broadcasts caused by the network changes
        // below would count.
        long broadcastsBefore = pushV2StatusBroadcasts();

        Network network = ApplicationBase.getContext().getSystemService(ConnectivityManager.class).getActiveNetwork();
        setNetwork(network, false);
        // Waiting for SipService to see the loss shows the callbacks reached it, so an unchanged
        // count is not just because nothing happened.
        waitFor(() -> "NOT_CONNECTED".equals(connectivityOfSipService()));
        setNetwork(network, true);
        waitFor(() -> "CONNECTED".equals(connectivityOfSipService()));
        // An equal count means the disabled V2 registrar sent no status broadcast for the loss or
        // for the return.
        assertEquals(broadcastsBefore, pushV2StatusBroadcasts());
    }
}
