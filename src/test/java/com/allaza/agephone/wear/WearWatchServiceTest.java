/*
 * Exercises the wear listener service from two sides: watch messages must become call commands
 * broadcast by the phone, and a changed data item must end up in the global settings. The message
 * test reaches the service running in the separate service process by reflection, so its message
 * events are proxies of that process's own MessageEvent type. The data test instead builds the
 * service in this process with Robolectric and hands it a buffer made without a constructor. Each
 * test then reads the outcome afterwards, either as the last broadcast intent or as settings
 * polled until a background write lands.
 */
package com.allaza.agephone.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.allaza.AGEphone.host.Launcher.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.host.ServiceProcess;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WearWatchServiceTest {

    /** What the watch sends, as the wearable data layer of the service process hands it to the listener service. */
    private static Object message(String action, int callId) {
        // The watch's payload is a DataMap holding ACTION and CALL_ID, serialized to bytes that
        // the proxy returns from getData.
        DataMap data = new DataMap();
        data.putString("ACTION", action);
        data.putInt("CALL_ID", callId);
        byte[] bytes = data.toByteArray();
        // The interface is resolved by name inside the service process. A proxy of this test's own
        // MessageEvent would not be the type that the service's class loader expects.
        Class<?> messageEvent = ServiceProcess.get().type(MessageEvent.class.getName());
        return Proxy.newProxyInstance(messageEvent.getClassLoader(), new Class<?>[] {messageEvent}, (proxy, method, args) -> {
            switch (method.getName()) {
                // The path is the one WearManager uses for its events, and the source node id
                // matches the id the watch uses.
                case "getPath": return WearManager.WEAR_EVENT_PATH;
                case "getData": return bytes;
                case "getSourceNodeId": return "watch";
                case "getRequestId": return 1;
                default: return method.invoke(bytes, args);
            }
        });
    }

    /**
     * Wraps one map as a single TYPE_CHANGED event whose item carries the serialized bytes under a
     * fixed wear URI.
     */
    private static DataEventBuffer changedItem(DataMap data) {
        byte[] bytes = data.toByteArray();
        DataItem item = new DataItem() {
            public Uri getUri() { return Uri.parse("wear://watch/SyncDataMapPath"); }
            public byte[] getData() { return bytes; }
            public DataItem setData(byte[] data) { return this; }
            public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        DataEvent event = new DataEvent() {
            public DataItem getDataItem() { return item; }
            public int getType() { return DataEvent.TYPE_CHANGED; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        // The buffer's constructor never runs, so its events field is null until it is set on the
        // next line.
        ChangedItems buffer = newWithoutConstructor(ChangedItems.class);
        buffer.events = List.of(event);
        return buffer;
    }

    /** The buffer the data layer hands over, holding the given events (its data holder is never read). */
    static class ChangedItems extends DataEventBuffer {
        List<DataEvent> events;

        ChangedItems() {
            // The null data holder is only passed if this constructor runs, and
            // newWithoutConstructor skips it.
            super(null);
        }

        @Override
        public Iterator<DataEvent> iterator() {
            // Iteration goes straight to the list set by changedItem, so the data holder is never
            // consulted.
            return events.iterator();
        }
    }

    /** Play services' DataHolder does not pass the JVM's verifier, so the buffer is made without running its constructor. */
    private static <T> T newWithoutConstructor(Class<T> type) {
        try {
            // The Unsafe singleton is fetched reflectively. Its allocateInstance creates an object
            // with every field at its default value and runs no constructor of the class or its
            // superclasses.
            java.lang.reflect.Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of returning a half-made buffer.
            throw new AssertionError(e);
        }
    }

    /**
     * The service instance in the service process. It is typed Object because its class belongs to
     * that process's class loader, so calls on it go through ServiceProcess.invoke.
     */
    private Object watchService;

    /** The data layer starts the listener service in the process the manifest gives it (.Service). */
    @Before
    public void startListenerService() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, WearWatchService.class));
        // The service starts in another process without blocking here, so the test polls until
        // that process reports an instance.
        waitFor(() -> ServiceProcess.get().getService(WearWatchService.class.getName()) != null);
        watchService = ServiceProcess.get().getService(WearWatchService.class.getName());
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Returns the most recent broadcast. With no broadcast sent, size minus one is -1 and get
        // throws.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void acceptAndDenyOnTheWatchBecomeAnswerAndHangUpOfThatCall() {
        // A CALL_ACCEPT for call 4 must produce the accept command's action carrying callId 4. The
        // default of -1 in the check below exposes a missing extra.
        ServiceProcess.invoke(watchService, "onMessageReceived", message("CALL_ACCEPT", 4));
        Intent accept = lastBroadcast();
        assertEquals(MessagingTypes.commandTypeToActionString(
                MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK), accept.getAction());
        assertEquals(4, accept.getIntExtra("callId", -1));

        // A DENIAL for call 5 must produce the hangup command carrying callId 5.
        ServiceProcess.invoke(watchService, "onMessageReceived", message("DENIAL", 5));
        Intent deny = lastBroadcast();
        assertEquals(MessagingTypes.commandTypeToActionString(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP),
                deny.getAction());
        assertEquals(5, deny.getIntExtra("callId", -1));
    }

    @Test
    public void aReadyModeSetOnTheWatchIsStoredInTheSettings() throws Exception {
        // A data event buffer holds a play-services DataHolder, which the JVM's verifier rejects; the one made here
        // belongs to this test's copy of the classes, so the service is the one Robolectric makes in this process.
        WearWatchService service = Robolectric.buildService(WearWatchService.class).create().get();
        DataMap settings = new DataMap();
        settings.putString("MODE", "ANSWERING_MACHINE");
        // With these two values the settings must read back as "ANSWERING_MACHINE 25": the mode as
        // the ready mode, and WAIT_TIME as the ringing timeout in seconds.
        settings.putInt("WAIT_TIME", 25);
        service.onDataChanged(changedItem(settings));

        // the settings are written by an AsyncTask, on a background thread
        waitFor(() -> readyModeAndRingingTimeout().equals("ANSWERING_MACHINE 25"));
    }

    private static String readyModeAndRingingTimeout() {
        try {
            // Both values are joined with one space, so the string can be compared to the expected
            // pair in a single check.
            return ApplicationBase.getSettingsAccessor().readGlobalStringValue(SettingPaths.GlobalSettingPath.READY_MODE)
                    + " " + ApplicationBase.getSettingsAccessor()
                    .readGlobalIntValue(SettingPaths.GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS);
        } catch (Exception e) {
            // A read failure becomes an AssertionError rather than a false result from this poll.
            throw new AssertionError(e);
        }
    }
}
