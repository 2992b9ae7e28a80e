// Stand-in for the Krux Android SDK's segments callback (no registry serves that SDK).
package com.krux.androidsdk.aggregator;

/**
 * Receives the comma-separated audience segments of the current user.
 */
public interface KruxSegments {
    void getSegments(String segments);
}
