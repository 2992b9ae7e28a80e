// Stand-in for Conviva LivePass 2.x's player states: the state names a streamer reports and their
// numbers.
package com.conviva.monitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PlayerStates {

    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int BUFFERING = 2;
    public static final int PAUSED = 3;
    public static final int NOT_MONITORED = 4;
    public static final int ERROR = 5;
    public static final int UNKNOWN = 6;

    public static final Map<String, Integer> stateToInt;

    static {
        Map<String, Integer> m = new HashMap<String, Integer>();
        m.put("STOPPED", STOPPED);
        m.put("PLAYING", PLAYING);
        m.put("BUFFERING", BUFFERING);
        m.put("PAUSED", PAUSED);
        m.put("NOT_MONITORED", NOT_MONITORED);
        m.put("ERROR", ERROR);
        m.put("UNKNOWN", UNKNOWN);
        stateToInt = Collections.unmodifiableMap(m);
    }

    private PlayerStates() {
    }
}
