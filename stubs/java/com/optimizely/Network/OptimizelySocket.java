// Stand-in for the old Optimizely Android SDK's editor socket (see com.optimizely.Build). No
// editor server is reached: messages sent are only logged, and messages handed to receive() are
// delivered on the main thread to the listeners registered for their "action".
package com.optimizely.Network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.optimizely.Optimizely;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The API token is not kept: with no server there is nothing to authenticate to. */
public class OptimizelySocket {

    /** Handles one kind of editor message. */
    public interface Listener {
        void onMessage(JsonObject message);
    }

    private final String deviceId;
    private final Optimizely optimizely;
    private final Gson gson = new Gson();
    private final Map<String, List<Listener>> listeners = new HashMap<String, List<Listener>>();
    private boolean open;
    private int batchDepth;
    private JsonArray batch;

    public OptimizelySocket(String apiToken, String deviceId, Optimizely optimizely) {
        this.deviceId = deviceId;
        this.optimizely = optimizely;
    }

    public synchronized void addListener(String action, Listener listener) {
        List<Listener> forAction = listeners.get(action);
        if (forAction == null) {
            forAction = new ArrayList<Listener>();
            listeners.put(action, forAction);
        }
        forAction.add(listener);
    }

    public synchronized void startSocket() {
        open = true;
        optimizely.verboseLog("OptimizelySocket", "Editor socket for device %s open locally, no server", deviceId);
    }

    /** Delivers an editor message to the listeners of its action; unknown actions are logged. */
    public void receive(final JsonObject message) {
        final List<Listener> targets;
        synchronized (this) {
            JsonElement action = message.get("action");
            List<Listener> found = action == null ? null : listeners.get(action.getAsString());
            targets = found == null ? null : new ArrayList<Listener>(found);
        }
        if (targets == null) {
            optimizely.verboseLog(true, "OptimizelySocket", "No listener for %s", message);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : targets) {
                    listener.onMessage(message);
                }
            }
        });
    }

    /** Batched while a batch is running. */
    public synchronized void sendMap(Map<String, Object> message) {
        JsonObject object = gson.toJsonTree(message).getAsJsonObject();
        if (batchDepth > 0) {
            batch.add(object);
        } else {
            write(object);
        }
    }

    public synchronized void sendObjectImmediate(JsonObject message) {
        write(message);
    }

    public synchronized void batchBegin() {
        if (batchDepth++ == 0) {
            batch = new JsonArray();
        }
    }

    /** Ending the outermost batch sends all its messages in one frame. */
    public synchronized void batchEnd() throws IOException {
        if (batchDepth == 0) {
            return;
        }
        if (--batchDepth == 0 && batch.size() > 0) {
            write(batch);
            batch = null;
        }
    }

    /** The string value of key in an editor message, or null. */
    public static String string(JsonObject message, String key) {
        JsonElement value = message.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    /** The object of key in an editor message as names to strings; empty when absent. */
    public static Map<String, String> strings(JsonObject message, String key) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        JsonElement value = message.get(key);
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    result.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return result;
    }

    private void write(JsonElement frame) {
        if (!open) {
            throw new IllegalStateException("Editor socket is not open");
        }
        optimizely.verboseLog("OptimizelySocket", "To editor: %s", frame.toString());
    }
}
