/*
 * Interface with a single no-argument refresh callback for implementers.
 */
package com.elrorix.android.activity.common;

public interface RefreshNotifiable {
    
    void onRefresh();

}
