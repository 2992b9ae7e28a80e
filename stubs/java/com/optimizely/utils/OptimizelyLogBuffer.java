// Stand-in for the old Optimizely Android SDK's preview log buffer (see com.optimizely.Build): the
// latest goals and errors, shown by the preview button.
package com.optimizely.utils;

import java.util.ArrayList;
import java.util.List;

public class OptimizelyLogBuffer {

    /** Lines kept at most; the oldest are dropped first. */
    static final int MAX_LINES = 200;

    private final List<String> lines = new ArrayList<String>();

    public void goal(String message) {
        add("GOAL " + message);
    }

    public void error(String message) {
        add("ERROR " + message);
    }

    public synchronized List<String> getLines() {
        return new ArrayList<String>(lines);
    }

    private synchronized void add(String line) {
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(line);
    }
}
