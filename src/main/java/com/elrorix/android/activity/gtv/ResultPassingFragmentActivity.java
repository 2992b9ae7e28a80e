/*
 * Holds at most one pending fragment result, keyed by the sending fragment's class name, for
 * ResultPassingFragment to pick up in onResume.
 */
package com.elrorix.android.activity.gtv;

import com.elrorix.android.activity.common.DecoratedActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that centralizes simple passing of results between fragments
 */
public class ResultPassingFragmentActivity extends DecoratedActivity {

    /**
     * Never holds more than one entry, because setFragmentResult clears the map before each put.
     */
    private final HashMap<String, Integer> fragmentResultMap;

    public ResultPassingFragmentActivity() {
        fragmentResultMap = new HashMap<String, Integer>();
    }

    public boolean hasFragmentResult() {
        return fragmentResultMap.size() > 0;
    }

    /**
     * Returns the single pending entry and empties the map, or returns null when nothing is
     * pending, so each result is delivered once.
     */
    public Map.Entry<String, Integer> getAndClearFragmentResult() {
        synchronized (fragmentResultMap) {
            Map.Entry<String, Integer> fragmentResult = null;
            if (hasFragmentResult()) {
                fragmentResult = fragmentResultMap.entrySet().iterator().next();
                fragmentResultMap.clear();
            }
            return fragmentResult;
        }
    }

    public void setFragmentResult(String requestClass, int resultCode) {
        synchronized (fragmentResultMap) {
            fragmentResultMap.clear();
            fragmentResultMap.put(requestClass, resultCode);
        }
    }
}
