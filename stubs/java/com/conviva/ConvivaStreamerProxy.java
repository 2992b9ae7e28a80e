// Stand-in for the Conviva LivePass 2.x streamer proxy interface (the served Conviva SDK has another
// API). Written from the project's proxies in com.conviva.streamerProxies, which implement it.
package com.conviva;

public interface ConvivaStreamerProxy {
    void Cleanup();

    int GetBufferLengthMs();

    double GetRenderedFrameRate();

    int GetDroppedFrames();

    String GetServerAddress();

    int GetIsLive();

    int GetPlayheadTimeMs();

    int GetStartingBufferLengthMs();

    int GetMinBufferLengthMs();

    String GetStreamerType();

    int GetStreamerVersion();

    StreamerStateManager GetStreamerStateManager();

    double GetCPUPercent();

    double GetMemoryPercent();

    /** Bit flags saying which of the getters above give real values. */
    int GetCapabilities();

    int GetCapacityKbps(StreamInfo streamInfo);

    double GetTotalLoadedBytes(StreamInfo streamInfo);
}
