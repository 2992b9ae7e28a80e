/*
 * Base proxy that answers every metric query with a placeholder: -1 for numbers, null for strings
 * and 0 for the live flag. Cleanup does nothing. The state manager is the one real value: it is
 * created on first request and then reused, so concrete subclasses only override the getters they
 * can actually measure.
 */
package com.conviva.streamerProxies;

import com.conviva.ConvivaStreamerProxy;
import com.conviva.StreamInfo;
import com.conviva.StreamerStateManager;

public abstract class AudienceInsightStreamerProxy implements ConvivaStreamerProxy
{
	/**
	 * Private and left null until GetStreamerStateManager first runs, so subclasses must use that
	 * getter to get the shared instance.
	 */
	private StreamerStateManager _streamerStateManager = null;

	@Override
	public void Cleanup() {

	}

	@Override
	public int GetBufferLengthMs() {
			return -1;
	}

	@Override
	public double GetRenderedFrameRate() {
		return -1;
	}

	@Override
	public int GetDroppedFrames() {
		return -1;
	}

	@Override
	public String GetServerAddress() {
		return null; //Not Available
	}

	@Override
	public int GetIsLive() {
		return 0;
	}

	@Override
	public int GetPlayheadTimeMs() {
		return -1; //Not Available
	}

	@Override
	public int GetStartingBufferLengthMs() {
		return -1; //Not Available
	}

	@Override
	public int GetMinBufferLengthMs() {
		return -1; //Not Available
	}

	@Override
	public String GetStreamerType() {
		return null;
	}

	@Override
	public int GetStreamerVersion() {
		return -1;
	}

	@Override
	public StreamerStateManager GetStreamerStateManager() {
		// Only the first call creates the manager; every later call returns that same object.
		if (_streamerStateManager == null)
			_streamerStateManager = new StreamerStateManager();
		return _streamerStateManager;
	}

	@Override
	public double GetCPUPercent() {
		return -1;
	}

	@Override
	public double GetMemoryPercent() {
		return -1;
	}

	@Override
	public int GetCapacityKbps(StreamInfo streamInfo) {
		return -1;
	}

	@Override
	public double GetTotalLoadedBytes(StreamInfo streamInfo) {
		return -1;
	}

}
