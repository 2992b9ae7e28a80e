// Stand-in for Conviva LivePass 2.x's entry point (the served Conviva SDK has another API). It
// records each viewing session's metadata and the state its streamer reports, and the insight
// events sent; nothing goes over the network.
package com.conviva;

import android.content.Context;

import com.conviva.monitor.IMonitorNotifier;
import com.conviva.monitor.PlayerStates;
import com.conviva.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LivePass {

    /** At most this many insight events are kept; the oldest are dropped first. */
    private static final int MAX_EVENTS = 100;

    private static Utils _utils = null;
    private static String _customerKey = null;
    private static boolean _traces = false;
    private static int _nextSessionId = 0;
    private static final Map<Integer, Session> _sessions = new HashMap<Integer, Session>();
    private static final List<String> _events = new ArrayList<String>();

    private LivePass() {
    }

    /** A second init only changes the customer key; the client id is fetched once. */
    public static synchronized void init(String customerKey, Context context) throws Exception {
        if (customerKey == null || customerKey.length() == 0) {
            throw new Exception("LivePass.init: customer key is missing");
        }
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("enableLogging", _traces);
        boolean first = _utils == null;
        _utils = Utils.CreateUtils(settings, context);
        _customerKey = customerKey;
        if (first) {
            _utils.startFetchClientId();
        }
    }

    /** Turns console logging on or off; kept for a later init when called before one. */
    public static synchronized void toggleTraces(boolean on) {
        _traces = on;
        if (_utils != null) {
            _utils.getSettings().enableLogging = on;
        }
    }

    public static synchronized void sendEvent(String eventName, Map<String, Object> attributes) {
        if (_events.size() >= MAX_EVENTS) {
            _events.remove(0);
        }
        String event = eventName + " " + attributes;
        _events.add(event);
        if (_utils != null) {
            _utils.log("event " + event);
        }
    }

    /**
     * Starts a session for the content. A streamer that is a ConvivaStreamerProxy is monitored;
     * any other player object leaves the session in the NOT_MONITORED state.
     */
    public static synchronized int createSession(Object streamer, ConvivaContentInfo contentInfo) throws Exception {
        if (_utils == null) {
            throw new Exception("LivePass.createSession: init has not been called");
        }
        if (contentInfo == null) {
            throw new Exception("LivePass.createSession: content info is missing");
        }
        int sessionId = _nextSessionId++;
        Session session = new Session(sessionId, contentInfo,
                streamer instanceof ConvivaStreamerProxy ? (ConvivaStreamerProxy) streamer : null);
        _sessions.put(sessionId, session);
        _utils.logSession("created for " + contentInfo.assetName + " with " + _customerKey, sessionId);
        return sessionId;
    }

    /** Ends the session; an unknown id is ignored. */
    public static synchronized void cleanupSession(int sessionId) {
        Session session = _sessions.remove(sessionId);
        if (session != null) {
            session.end();
            if (_utils != null) {
                _utils.logSession("ended in state " + session._playingState + ", errors " + session._errors, sessionId);
            }
        }
    }

    /** The recorded state of one session, fed by its streamer's state manager. */
    private static final class Session implements IMonitorNotifier {
        private final int _id;
        private final ConvivaContentInfo _contentInfo;
        private final ConvivaStreamerProxy _proxy;
        private int _playingState = PlayerStates.NOT_MONITORED;
        private StreamInfo _stream;
        private Map<String, String> _metadata;
        private final List<StreamerError> _errors = new ArrayList<StreamerError>();

        Session(int id, ConvivaContentInfo contentInfo, ConvivaStreamerProxy proxy) {
            _id = id;
            _contentInfo = contentInfo;
            _proxy = proxy;
            if (proxy != null) {
                StreamerStateManager manager = proxy.GetStreamerStateManager();
                Integer state = PlayerStates.stateToInt.get(manager.GetPlayingState());
                _playingState = state != null ? state : PlayerStates.UNKNOWN;
                _stream = manager.GetStream();
                manager.startMonitoring(this);
            }
        }

        void end() {
            if (_proxy != null) {
                _proxy.GetStreamerStateManager().startMonitoring(null);
            }
        }

        @Override
        public synchronized void SetPlayingState(int newState) {
            _playingState = newState;
        }

        @Override
        public synchronized void SetStream(StreamInfo stream) {
            _stream = stream;
        }

        @Override
        public synchronized void OnError(StreamerError error) {
            _errors.add(error);
        }

        @Override
        public synchronized void OnMetadata(Map<String, String> metadata) {
            _metadata = metadata;
        }

        @Override
        public void Log(String message) {
            if (_utils != null) {
                _utils.logSession(_contentInfo.assetName + ": " + message, _id);
            }
        }
    }
}
