// Stand-in for Conviva LivePass 2.x's monitor notifier: receives a streamer's state changes
// (see com.conviva.StreamerStateManager, which calls it).
package com.conviva.monitor;

import com.conviva.StreamInfo;
import com.conviva.StreamerError;

import java.util.Map;

public interface IMonitorNotifier {
    /** newState is a value of PlayerStates.stateToInt. */
    void SetPlayingState(int newState);

    void SetStream(StreamInfo stream);

    void OnError(StreamerError error);

    void OnMetadata(Map<String, String> metadata);

    void Log(String message);
}
