package com.allaza.AGEphone.Service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Messaging.MessagingTypes.EventType;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The service side of the program as Android runs it for SipService, in one Robolectric sandbox: the app's
 * Application in the service process (host.ServiceProcessApplication, with the host's network and broadcast
 * delivery), SipService created and started, commands sent as the activity side sends them (ActivityCommandIntent
 * broadcasts), the SIP engine stand-in of stubs/sipengine below. Test classes use it with
 * {@code @Config(application = ServiceProcessApplication.class)}.
 * The app's statics live as long as the test JVM (one per test class), so a test class starts the service once.
 */
public final class ServiceSide implements AutoCloseable {

    private final ApplicationBase.ApplicationUserInterface user = new ApplicationBase.ApplicationUserInterface() {
    };
    public final SipService service;

    /**
     * Gives the current profile the account 201@pbx.test and the settings given as path, value pairs (a
     * ProfileSettingPath, a list entry as {ProfileSettingPath, index} or a GlobalSettingPath), starts SipService and
     * waits until it is ready.
     */
    public ServiceSide(Object... settings) throws Exception {
        ApplicationBase.applicationUserGotActivated(user);
        idle();
        SettingsAccessor accessor = ApplicationBase.getSettingsAccessor();
        ProfileSettings.ProfileSettingsUpdateCollection update = new ProfileSettings.ProfileSettingsUpdateCollection();
        Object[] all = new Object[settings.length + 4];
        System.arraycopy(new Object[]{ProfileSettingPath.ACCOUNT_USER_ID, "201", ProfileSettingPath.ACCOUNT_DOMAIN, "pbx.test"}, 0, all, 0, 4);
        System.arraycopy(settings, 0, all, 4, settings.length);
        for (int i = 0; i < all.length; i += 2) {
            if (all[i] instanceof GlobalSettingPath) {
                accessor.writeGlobalValue((GlobalSettingPath) all[i], (String) all[i + 1]);
                continue;
            }
            IndexedPath path = all[i] instanceof Object[]
                    ? accessor.getBasicPath((ProfileSettingPath) ((Object[]) all[i])[0]).createIndexedPath((Integer) ((Object[]) all[i])[1])
                    : accessor.getIndexedPath((ProfileSettingPath) all[i]);
            update.addOrReplaceProfileSettingUpdate(accessor.readCurrentProfileUniqueId(), path, (String) all[i + 1]);
        }
        accessor.writeSettingRegularValuesSynchronous(update);
        service = Robolectric.buildService(SipService.class).create().startCommand(0, 1).get();
        idleUntil(() -> service.getSipServiceState().getReadyState() == SipServiceState.ReadyState.READY);
    }

    /** Sends a command the way the activity side's ServiceConnector does; extras as name, value pairs. */
    public void command(CommandType type, Object... extras) throws InterruptedException {
        ActivityCommandIntent intent = new ActivityCommandIntent(type);
        intent.putExtra("referenceIdentifier", "");
        for (int i = 0; i < extras.length; i += 2) {
            String name = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Integer)
                intent.putExtra(name, (int) (Integer) value);
            else if (value instanceof Boolean)
                intent.putExtra(name, (boolean) (Boolean) value);
            else if (value instanceof Float)
                intent.putExtra(name, (float) (Float) value);
            else if (value instanceof String)
                intent.putExtra(name, (String) value);
            else
                intent.putExtra(name, (Serializable) value);
        }
        MessagingSystem.sendBroadcastWithReceiverPermission(intent);
        idle();
    }

    /** The status code of the last result event of that type the engine reported. */
    public int lastResult(EventType type) {
        int status = Integer.MIN_VALUE;
        for (Intent event : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (MessagingTypes.eventTypeToActionString(type).equals(event.getAction()))
                status = event.getIntExtra("statusCode", Integer.MIN_VALUE);
        return status;
    }

    public CallStatus calls() {
        return service.getCurrentSipStatus().getCallStatus();
    }

    public CallData call(int callId) {
        return calls().getData(callId);
    }

    /** Runs what the main looper holds, including short delays and work that background threads hand back. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (at most 10 s) for a condition that background work brings about. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
    }

    /** SipService's own teardown (what onDestroy runs before it ends the process), so the next test starts anew. */
    @Override
    public void close() throws InterruptedException {
        idle();
        service.destroy(true);
        ApplicationBase.applicationUserGotDeactivated(service, true);
        ApplicationBase.applicationUserGotDeactivated(user, true);
        idle();
    }
}
