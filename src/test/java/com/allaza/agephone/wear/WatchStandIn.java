/*
 * Host-side stand-in for the Wear OS data layer of Google Play services and one watch paired with the phone. The real
 * play-services-wearable reaches the data layer only through the Google Play services app (com.google.android.gms,
 * signed by Google, over its private binder), which no Robolectric device has: its GoogleApiClient fails to connect
 * (GoogleApiAvailability answers SERVICE_INVALID) and every send is dropped. These shadows take its place where the
 * library would cross to that app: the client built for Wearable.API connects to the watch, the node API lists the
 * watch, the message API delivers to it and the data API keeps the data items put. What the watch received is kept
 * here. A test uses them with @Config(shadows = {the four}, instrumentedPackages = {GoogleApiClient's class name,
 * com.google.android.gms.wearable.internal}): Robolectric shadows only the classes it instruments.
 */
package com.allaza.agephone.wear;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class WatchStandIn {

    private static final Node WATCH = new Node() {
        public String getId() { return "watch"; }
        public String getDisplayName() { return "Watch"; }
        public boolean isNearby() { return true; }
    };

    /** Messages the watch received, in order; and the data items put, by path. */
    public static final List<DataMap> messages = new CopyOnWriteArrayList<>();
    public static final Map<String, DataMap> dataItems = new ConcurrentHashMap<>();

    private WatchStandIn() {
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowClientBuilder {
        @RealObject private GoogleApiClient.Builder builder;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            callbacks.add(connectionCallbacks);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            return new WatchConnection(callbacks);
        }
    }

    /** The phone's connection to the data layer, which reaches the watch. */
    static final class WatchConnection extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private volatile boolean connected;

        WatchConnection(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override public void connect() {
            connected = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ConnectionCallbacks callback : callbacks)
                    callback.onConnected(null);
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void reconnect() { connect(); }
        @Override public ConnectionResult blockingConnect() { connect(); return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long timeout, TimeUnit unit) { return blockingConnect(); }
        @Override public boolean hasConnectedApi(Api<?> api) { return connected; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS); }
        @Override public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) { }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks listener) { callbacks.add(listener); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) { return callbacks.contains(listener); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks listener) { callbacks.remove(listener); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }

    private static boolean reaches(GoogleApiClient client) {
        return client instanceof WatchConnection && client.isConnected();
    }

    /** Wearable.NodeApi (its class in play-services-wearable 17.1.0; likewise MessageApi and DataApi below). */
    @Implements(className = "com.google.android.gms.wearable.internal.zzfp")
    public static class ShadowNodeApi {
        @Implementation
        protected PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            List<Node> nodes = reaches(client) ? List.of(WATCH) : Collections.emptyList();
            return PendingResults.immediatePendingResult(new NodeApi.GetConnectedNodesResult() {
                public List<Node> getNodes() { return nodes; }
                public Status getStatus() { return Status.RESULT_SUCCESS; }
            });
        }
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzfc")
    public static class ShadowMessageApi {
        @Implementation
        protected PendingResult<MessageApi.SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            boolean delivered = reaches(client) && WATCH.getId().equals(nodeId) && WearManager.WEAR_EVENT_PATH.equals(path);
            if (delivered)
                messages.add(DataMap.fromByteArray(data));
            Status status = delivered ? Status.RESULT_SUCCESS : new Status(MessageApi.UNKNOWN_REQUEST_ID);
            return PendingResults.immediatePendingResult(new MessageApi.SendMessageResult() {
                public int getRequestId() { return delivered ? messages.size() : MessageApi.UNKNOWN_REQUEST_ID; }
                public Status getStatus() { return status; }
            });
        }
    }

    @Implements(className = "com.google.android.gms.wearable.internal.zzcj")
    public static class ShadowDataApi {
        @Implementation
        protected PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            Uri uri = request.getUri();
            if (reaches(client))
                dataItems.put(uri.getPath(), DataMap.fromByteArray(request.getData()));
            return PendingResults.immediatePendingResult(new DataApi.DataItemResult() {
                public DataItem getDataItem() { return null; }
                public Status getStatus() { return reaches(client) ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR; }
            });
        }
    }
}
