/*
 * Keeps a player's last known playing state, stream, error and metadata, and forwards changes to
 * an IMonitorNotifier once startMonitoring supplies one. Before that call, setters only update the
 * stored values, and the notifier is not sent those earlier values when it is attached. Getters
 * read the stored copies, with bitrate, CDN name and resource taken from the current StreamInfo.
 */
package com.conviva;

import com.conviva.monitor.IMonitorNotifier;
import com.conviva.monitor.PlayerStates;

import java.util.Map;

public class StreamerStateManager {

    private String _playingState = "UNKNOWN";
    private Map<String, String> _lastMetadata = null;
    private StreamerError _lastError = null;
    private IMonitorNotifier _notifier = null;
    private StreamInfo _stream = new StreamInfo(-1, "OTHER", null);

    public void SetPlayingState(String stateName)
    {
        // Names missing from PlayerStates.stateToInt are ignored entirely, so the stored state
        // keeps its old value.
        if (PlayerStates.stateToInt.get(stateName) != null)
        {
            // The notifier hears only real transitions; repeating the current state, including
            // setting UNKNOWN first, sends nothing.
            if (!stateName.equals(_playingState))
            {
                if (_notifier != null)
                {
                    _notifier.SetPlayingState(PlayerStates.stateToInt.get(stateName).intValue());
                }
            }
            _playingState = stateName;
        }
    }

    public void SetStream(StreamInfo updatedStream)
    {
        if (_notifier != null)
        {
            // A change is judged by StreamInfo.equals against the previous stream, which starts as
            // the default built in the field initializer.
            if (_stream.equals(updatedStream) == false)
            {
                 _notifier.SetStream(updatedStream);
            }
        }
        _stream = updatedStream;
    }

    public void OnError(StreamerError streamerError)
    {
        // Errors and metadata are forwarded on every call, even when identical to the last one.
        if (_notifier != null)
            _notifier.OnError(streamerError);
        _lastError = streamerError;
    }

    public void OnMetadata(Map<String, String> metadata)
    {
        if (_notifier != null)
            _notifier.OnMetadata(metadata);
        _lastMetadata = metadata;
    }
    public void Log(String message)
    {
        if (_notifier != null)
        {
            _notifier.Log(message);
        }
    }

    public void LogError(String message) {
        if (_notifier != null)
            _notifier.Log("ERROR:" + message);
    }

    public String GetPlayingState()
    {
        return _playingState;
    }

    public void startMonitoring(IMonitorNotifier notifier) {
        _notifier = notifier;
    }

// Use GetBitrateKbps GetCdnName, GetResource, GetLastError and GetLastMetadata to return the current values for these
// properties

    public int GetBitrateKbps() {
        return _stream.getBitrateKbps();
    }

    public String GetCdnName() {
        return _stream.getCdnName();
    }

    public String GetResource() {
        return _stream.getResource();
    }

    public StreamerError GetLastError() {
        return _lastError;
    }

    public Map<String, String> GetLastMetadata() {
        return _lastMetadata;
    }

    public StreamInfo GetStream() {
        return _stream;
    }
}
