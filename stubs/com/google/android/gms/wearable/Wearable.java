// Stand-in for Play Services Wearable's entry point (served, but its clients need Google Play services,
// which Robolectric lacks): in-process message and node clients. A run or test adds a watch node
// (addNode), reads what the app sent it (sentMessages) and delivers the watch's messages to the
// registered listeners (deliverMessage). The served MessageClient and NodeClient read API (built
// with the served client builder zzs) and WearableOptions.zza.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wearable {
    public static final Api<WearableOptions> API = new Api<>("Wearable.API", new zzs(), new Api.ClientKey<>());

    public static final class WearableOptions implements Api.ApiOptions.Optional {
        public static final WearableOptions zza = new WearableOptions();
    }

    public static final List<Node> nodes = new CopyOnWriteArrayList<>();
    public static final List<WearableMessage> sentMessages = new CopyOnWriteArrayList<>();
    private static final List<MessageClient.OnMessageReceivedListener> listeners = new CopyOnWriteArrayList<>();

    public static final class WearableMessage implements MessageEvent {
        private final String nodeId;
        private final String path;
        private final byte[] data;

        WearableMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }

        public int getRequestId() { return 0; }
        public String getPath() { return path; }
        public byte[] getData() { return data; }
        // The watch the message came from or, in sentMessages, went to.
        public String getSourceNodeId() { return nodeId; }
    }

    public static Node addNode(String id, String displayName) {
        Node node = new Node() {
            public String getId() { return id; }
            public String getDisplayName() { return displayName; }
            // Every added node reports nearby here, where Play Services reports whether the watch
            // is directly connected.
            public boolean isNearby() { return true; }
        };
        nodes.add(node);
        return node;
    }

    public static void deliverMessage(String sourceNodeId, String path, byte[] data) {
        WearableMessage event = new WearableMessage(sourceNodeId, path, data);
        for (MessageClient.OnMessageReceivedListener listener : listeners) listener.onMessageReceived(event);
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
            public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
                for (Node node : nodes) {
                    if (node.getId().equals(nodeId)) {
                        sentMessages.add(new WearableMessage(nodeId, path, data));
                        // The task's value here is the count of messages sent so far, 3 for the
                        // third, where Play Services returns its own request id.
                        return Tasks.forResult(sentMessages.size());
                    }
                }
                return Tasks.forException(new ApiException(new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED)));
            }
            public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) {
                // Always fails here, where Play Services sends the request and completes with the
                // watch's reply.
                return Tasks.forException(new UnsupportedOperationException());
            }
            public Task<Void> addListener(OnMessageReceivedListener listener) {
                listeners.add(listener);
                return Tasks.forResult(null);
            }
            public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filterType) {
                // The uri and filter are ignored, so this listener gets every delivered message,
                // where Play Services passes on only messages whose path matches.
                return addListener(listener);
            }
            public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
                return Tasks.forResult(listeners.remove(listener));
            }
            public Task<Void> addRpcService(RpcService service, String pathPrefix) {
                return Tasks.forException(new UnsupportedOperationException());
            }
            public Task<Void> addRpcService(RpcService service, String pathPrefix, String nodeId) {
                return Tasks.forException(new UnsupportedOperationException());
            }
            public Task<Boolean> removeRpcService(RpcService service) {
                return Tasks.forResult(false);
            }
        };
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
            public Task<Node> getLocalNode() {
                // Fails here, where Play Services gives the phone's own node.
                return Tasks.forException(new UnsupportedOperationException());
            }
            public Task<List<Node>> getConnectedNodes() {
                return Tasks.forResult(new ArrayList<>(nodes));
            }
            public Task<String> getCompanionPackageForNode(String nodeId) {
                return Tasks.forException(new UnsupportedOperationException());
            }
            public Task<String> getNodeId(String nodeId) {
                return Tasks.forResult(nodeId);
            }
        };
    }
}
