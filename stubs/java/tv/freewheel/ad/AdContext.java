/*
 * Listeners are kept per event type; a request only logs, then posts to the main looper a
 * requestComplete event with success "false" to a copy of that type's listeners. Other calls do
 * nothing, and slot lookups give an empty list or null.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in ad context: keeps its listeners; a submitted request completes with no ad. */
final class AdContext implements IAdContext {

    private final int network;
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();

    AdContext(int network) {
        this.network = network;
    }

    @Override
    public IConstants getConstants() {
        return Constants.INSTANCE;
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout display) {
    }

    @Override
    public void addEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration request, double timeoutSeconds) {
        Log.d("FreeWheel", "network " + network + ": no ad server, no ad for " + request.getServerUrl());
        final HashMap<String, Object> data = new HashMap<>();
        data.put(Constants.INSTANCE.INFO_KEY_SUCCESS(), "false");
        new Handler(Looper.getMainLooper()).post(() -> {
            List<IEventListener> list = listeners.get(Constants.INSTANCE.EVENT_REQUEST_COMPLETE());
            if (list != null) {
                for (IEventListener listener : new ArrayList<>(list)) {
                    listener.run(new Event(Constants.INSTANCE.EVENT_REQUEST_COMPLETE(), data));
                }
            }
        });
    }

    @Override
    public void setActivityState(String state) {
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(String timePositionClass) {
        return new ArrayList<>();
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        return null;
    }

    private static final class Event implements IEvent {
        private final String type;
        private final HashMap<String, Object> data;

        Event(String type, HashMap<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public HashMap<String, Object> getData() {
            return data;
        }
    }
}
