/*
 * Wraps Android MediaPlayer callbacks so playback events update a StreamerStateManager before
 * being passed on to listeners the app registered, which are kept in the *Orig fields. Error
 * callbacks turn the player's "what" code into a named error and set state ERROR. Buffering info
 * events switch the state between BUFFERING and PLAYING, and preparation sets PLAYING and marks
 * the proxy prepared. Cleanup drops the stored app listeners and clears the prepared flag. Most
 * metric getters return fixed values or -1/null markers.
 */
package com.conviva.streamerProxies;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;

import com.conviva.ConvivaStreamerProxy;
import com.conviva.StreamInfo;
import com.conviva.StreamerError;
import com.conviva.StreamerStateManager;
import com.conviva.utils.Utils;

public abstract class NativeStreamerProxy implements ConvivaStreamerProxy
{
	private final static String ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
	private final static String ERR_SERVERDIED = "MEDIA_ERROR_SERVER_DIED";
	private final static String ERR_UNKNOWN = "MEDIA_ERROR_UNKNOWN";
	
	protected Utils _utils = null;
	/**
	 * Holds the last state pushed by the info and prepared callbacks; Cleanup does not reset it.
	 */
	protected String _playingState = "UNINITIALIZED";
	
	/**
	 * Same values as the MediaPlayer constants of these names, which exist only from API level 9,
	 * hence the level check in _onInfo.
	 */
	private final int MEDIA_INFO_BUFFERING_START = 701;
	private final int MEDIA_INFO_BUFFERING_END = 702;
	
	/**
	 * The app's own listeners, called after the proxy updates state; null means there is no app
	 * listener to forward to.
	 */
	protected OnErrorListener _onErrorListenerOrig = null;
	protected OnPreparedListener _onPreparedListenerOrig = null;
	protected OnInfoListener _onInfoListenerOrig = null;
	
	private int _apiLevel = 0;
	
	protected StreamerStateManager _streamerStateManager = null;
	protected boolean _prepared = false;


	
	//Constructor
	public NativeStreamerProxy() throws Exception 
	{
		_utils = Utils.getInstance();
		_apiLevel = Build.VERSION.SDK_INT;
		_streamerStateManager = new StreamerStateManager();
	}
	
	@Override
	public void Cleanup()
	{
		_utils.log("NativeStreamerProxy: clean up callbacks");
		_onErrorListenerOrig = null;
		_onPreparedListenerOrig = null;
		_onInfoListenerOrig = null;
		_prepared = false;
	}
	
    public void start(){
    	
    }    
    
    public int getApiLevel() {
        return _apiLevel;
    }
    
    protected OnErrorListener _onError = new OnErrorListener() 
	{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) 
		{
			_utils.log("Proxy: onError (" + what + ", " + extra + ")");
						
			String errorCode;
			
			// MediaPlayer codes: 1 is MEDIA_ERROR_UNKNOWN, 100 is MEDIA_ERROR_SERVER_DIED and 200
			// is MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK; any other code falls back to
			// unknown, and extra is only logged.
			if (what == 1)
				errorCode = ERR_UNKNOWN;
			else if (what == 100)
				errorCode = ERR_SERVERDIED;
			else if (what == 200)
				errorCode = ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
			else 
				errorCode = ERR_UNKNOWN;

			StreamerError streamerError = StreamerError.makeUnscopedError(errorCode, 1);
			// The error is reported before the state changes to ERROR.
			_streamerStateManager.OnError(streamerError);
			_streamerStateManager.SetPlayingState("ERROR");
			
			// Returning true tells MediaPlayer the error was handled, so its completion callback
			// is skipped; when the app has a listener, its answer decides instead.
			return _onErrorListenerOrig != null ? _onErrorListenerOrig.onError(mp, what, extra) : true;
		}
	};
    
	protected OnInfoListener _onInfo = new OnInfoListener()
	{
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra)
		{
			_utils.log("Proxy: onInfo");
			boolean returnVal = false;
			
			// Below API 9 no state is pushed, but the app listener still receives the event.
			if (_apiLevel >= 9) //OSVERSION_GINGERBREAD
			{
				boolean doUpdate = true;
				
				if (what == MEDIA_INFO_BUFFERING_START)
				{
					_utils.log("Buffering start event");
					_playingState = "BUFFERING";
					returnVal = true;
				} 
				else if (what == MEDIA_INFO_BUFFERING_END)
				{
					_utils.log("Buffering end event");
					_playingState = "PLAYING";
					returnVal = true;
				} 
				else
				{
					_utils.log("other events: " + what + " : ignored");
					doUpdate = false;
					returnVal = false;
				}	
	
				// Only the two buffering events change the manager's state; any other code leaves
				// it unchanged and returns false.
				if (doUpdate)
					_streamerStateManager.SetPlayingState(_playingState);
			}

			//pass on event if there is a user callback
			if (_onInfoListenerOrig != null)
				returnVal = _onInfoListenerOrig.onInfo(mp, what, extra);
			return returnVal;
		}
	};

	protected OnPreparedListener _onPrepared = new OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			_utils.log("Proxy: onPrepared");
			_playingState = "PLAYING";
			_prepared = true;
			_streamerStateManager.SetPlayingState(_playingState);

			// The app's callback runs after the state is PLAYING and _prepared is true, so it can
			// read both.
			if (_onPreparedListenerOrig != null)
				_onPreparedListenerOrig.onPrepared(mp);
		}
	};

	/**
	 * Fixed figures, not measured from the player: 11000 ms is an 11 s starting buffer and 1500 ms
	 * a 1.5 s minimum.
	 */
	@Override
	public int GetStartingBufferLengthMs() {
		return 11000;
	}
	
	@Override
	public int GetMinBufferLengthMs() {
		return 1500; 
	}

	@Override
	public double GetRenderedFrameRate() {
		return -1; //Not Available
	}

	@Override
	public int GetDroppedFrames() {
		return -1; //Not Available
	}

	@Override
	public String GetServerAddress() {
		return null; 
	}

	@Override
	public int GetIsLive(){
		return 0; 
	}

	@Override
	public String GetStreamerType() {
		return null; 
	}

	@Override
	public int GetStreamerVersion() {
		return -1; //Not Available
	}

	@Override
	public double GetCPUPercent() {
		return -1;
	}

	@Override
	public double GetMemoryPercent() {
		return -1;
	}
	
	/**
	 * Returns the instance made in the constructor, so it is never null here.
	 */
	@Override
	public StreamerStateManager GetStreamerStateManager() {
		return _streamerStateManager;
	}

	@Override
	/*
	 * Capability flags reported for this streamer
	 */
	public int GetCapabilities() {
		return 3;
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
