/*
 * Reference-counted singleton holding settings and the platform API, offering logging, error
 * pings, timers, delayed actions, HTTP requests, JSON helpers and a persistent client id.
 * CreateUtils must run before getInstance, and each extra CreateUtils call needs a matching
 * cleanup. Timers, delayed actions and requests register as Cleanables in _cleanables, so the last
 * cleanup cancels whatever is still pending. Callbacks go through runProtected, which turns
 * exceptions into pings and can time them. The client id starts as "0" and is then loaded from
 * local storage under a timeout, or taken from the server and saved.
 */
package com.conviva.utils;

import com.conviva.platforms.AndroidApi;
import com.conviva.platforms.PlatformApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Utils
{
	private static Utils _instance = null;

	private int _referenceCount = 0;

	private Settings _settings = null;
	
	/**
	 * Singleton. The first call, or the first after the last cleanup(), builds the instance, and
	 * only that call uses context. Later calls
	 * merge settings into the existing instance and add a reference that cleanup() must release.
	 */
	public static Utils CreateUtils(Map<String, Object> settings, android.content.Context context) throws Exception
	{
		// The last cleanup() sets _settings to null, so this condition also rebuilds the instance
		// after a full release.
		if (_instance == null || _instance._settings == null)
		{
			Settings s = new Settings();
			s.changeSettings(settings);
			_instance = new Utils(s, context);
			_instance._start();
		}
		else
		{
			_instance.getSettings().changeSettings(settings);
			// Each extra caller shares the same instance, and cleanup() only releases resources
			// once the count falls back to zero.
			_instance._referenceCount ++;
		}
		
		return _instance;
	}

	public static Utils getInstance() throws Exception
	{
		if (_instance == null)
		{
			throw new Exception("CreateUtils module has not been called");
		}
		return _instance;
	}

	public PlatformApi getPlatformApi() {
		return _settings.platformApi;
	}
	
	public Settings getSettings() {
		return _settings;
	}

	private Utils(Settings settings, android.content.Context context) throws Exception
	{
		_settings = settings;
		// Counts the CreateUtils call that builds the instance.
		_referenceCount = 1;       

		// init fields
		_pingUrl = null;
		_isSendingPing = false;
		// pushMeasurement and popMeasurement check the same flag, so the stack is only used when
		// it exists.
		if(_settings.enablePerformanceMeasurements) {
			_measurementStack = new ArrayList<Measurement>();
		}
		
		protocolVersion = _settings.protocolVersion;

		_cleanables = new HashMap<Integer, Cleanable>();

        // A platform API given in settings takes precedence; otherwise the Android one is built
        // from the context.
        if (_settings.platformApi == null)
        {
            _settings.platformApi = new AndroidApi(context);
        }

        if (_settings.platformApi == null)
        {
            throw new Exception("PlatformApi is null");
        }

        // Device and OS details are read once here and kept in public fields.
        device = _settings.platformApi.getDevice();
        deviceVersion = _settings.platformApi.getDeviceVersion();
        deviceType = _settings.platformApi.getDeviceType();
        os = _settings.platformApi.getOS();
        osVersion = _settings.platformApi.getOSVersion();
        platform = _settings.platformApi.getPlatform();
        
	}

	private void _start() {}
	
	public void cleanup() {
		_referenceCount -- ;
		// At zero the settings are dropped, which makes the next CreateUtils build a new instance,
		// and every registered timer, delayed action and request is cleaned up.
		if(_referenceCount <= 0) {
			_settings = null;
			if(clientIdLoadingDone != null) {
				clientIdLoadingDone.Cleanup();
				clientIdLoadingDone = null;
			}
			
			if(_cleanables != null) {
				Cleanable.cleanupCollection(_cleanables);
				_cleanables = null;
			}
		}
	}
	
	// Logging' utils
	static private List<String> logBuffer = new LinkedList<String>();
	public final int MAX_SIZE_LOGBUFFER = 32;

	// Write message to the console and into the log
	public void log(String msg) {        
		// Seconds with three decimals, e.g. 1500123.4 ms gives "[1500.123] msg".
		String time = String.format("%.3f", epochTimeMs() / 1000.0);
		String s = "[" + time +"] " + msg;
		// Keeps at most 32 entries by dropping the oldest; messages are buffered even when console
		// logging is off.
		if(logBuffer.size() >= MAX_SIZE_LOGBUFFER) logBuffer.remove(0);
		logBuffer.add(s);

		// Any text containing "ERROR:", such as what err() produces, goes to the error console.
		boolean isError = s.contains("ERROR:");

		if(_settings.enableLogging) {
			if(isError)
				_settings.platformApi.consoleErr(s);
			else _settings.platformApi.consoleLog(s);
		}
	}
	// Write message to the console and into the session' log
	public void logSession(String msg, int sessionId) {
		// TODO: get session log by the session id       
		log("sid=" + sessionId + " " + msg) ;
	}

	// Write error message to the console and into the session' log
	public void err(String msg) {
		log("ERROR: " + msg);
	}

	// Pull the latest log messages for the session
	public List<String> getLogs(int sessionId) {
		// sessionId is not used: the whole buffer is handed over and replaced, so each message is
		// returned only once.
		List<String> res = logBuffer;
		logBuffer = new LinkedList<String>();
		return res;
	}

	// Throw an exception if the condition is not satisfied
	public void assertOnInput(Boolean condition, String msg) throws Exception {    
		if(!condition) {
			throw new Exception("Assertion failure: " + msg);
		}
	}

	// Perform an operation and catch unexpected exceptions.
	// Also catch exceptions here when the action is executed directly from a timer
	// or as a response to an async event (e.g. http request)
	public <V> void runProtected(Callable<V> func, String feature) {
		// Runs client action
		boolean perfMeasurements = _settings.enablePerformanceMeasurements;
		// The flag is read once so push and pop stay paired, and the pop also runs after an
		// exception because it is caught below.
		if(perfMeasurements) pushMeasurement(feature);

		try {
			func.call();
		} catch (Exception e) {
			// Exceptions are reported as pings instead of propagating into the timer or network
			// callback that called this.
			onUncaughtException(feature, e);
		}
		if(perfMeasurements) popMeasurement();
	}

	// Send a ping about the exception
	private void onUncaughtException(String feature, Exception e) {
		try {
			ping("Uncaught exception: " + e.toString());
		} catch (Exception ee) {
			err("Caught exception while sending ping: " + ee.toString());        
		}
	}

	// url of the ping service
	private String _pingUrl = null;
	private Boolean _isSendingPing = false;
	// send a ping report
	public void ping(String description) {      
		try {
			// A ping issued while another is being sent is dropped; the flag is reset on success
			// and on failure.
			if(!_isSendingPing) {
				_isSendingPing = true;

				// Prepare ping url
				initPing();
				// The description is URL-encoded with UTF-8, so "a b" becomes "a+b".
				String pingUrl = _pingUrl + "&d=" + urlEncodeString(description);
				err("Ping: " + pingUrl);
				httpRequest(false, pingUrl, null, null, null);

				_isSendingPing = false;  
			}
		} catch (Exception e) {
			_isSendingPing = false;
			err("Failed to send ping");
		}
	}

	// Initialize ping url
	private void initPing() {
		// The URL is built once and cached, so later client id changes do not alter it. For
		// clientId "12345.678" the uuid is "12345"; the default "0" has no period, so a random
		// number is used instead.
		if(_pingUrl == null) {
			// Get unique id of this user
			String pingId = null;
			if(clientId != null) {                
				int firstPeriod = clientId.indexOf('.');
				if(firstPeriod >= 0) {
					pingId = clientId.substring(0, firstPeriod);
				}
			}
			if(pingId == null) {                
				pingId = new Integer(randInt()).toString();
			}
			_pingUrl = _settings.pingUrl + "?uuid="
					+ pingId.toString() + "&comp=" + _settings.pingComponentName;
		}
	}

	private String urlEncodeString(String rawString) throws UnsupportedEncodingException {	

		String encodedString = URLEncoder.encode(rawString, "UTF-8");
		return encodedString;
	}

	public double epochTimeMs() { 
		return _settings.platformApi.epochTimeMs();
	}

	public Cleanable createTimer(
			Callable<Void> timerAction,
			int intervalMs,
			String description)
	{
		// Registering in _cleanables lets Utils.cleanup cancel the timer through the callable the
		// platform returns.
		Cleanable cleanable = new Cleanable(_cleanables);
		cleanable.setCleanupAction(_settings.platformApi.createTimer(timerAction, intervalMs, description));
		return cleanable;
	}

	public Cleanable scheduleAction(
			Callable<Void> action,
			int delayMs,
			String description)
	{
		Cleanable cleanable = new Cleanable(_cleanables);
		
		// The wrapper cleans up its own Cleanable before running the action, so the one-shot
		// action leaves _cleanables once it fires.
		class WrappedAction implements Callable<Void>
		{
			private Callable<Void> _realAction = null;
			private Cleanable _cleanable = null;
			public Boolean actionHappened = false;

			public WrappedAction(Callable<Void> realAction, Cleanable cleanable)
			{
				_realAction = realAction;
				_cleanable = cleanable;
			}
						
			@Override
			public Void call() throws Exception {
				if (_cleanable != null) _cleanable.cleanup();
				_realAction.call();
				actionHappened = true;
				return null;
			}
		};

		WrappedAction wrappedAction = new WrappedAction(action, cleanable);
		
		cleanable.setCleanupAction(_settings.platformApi.createTimer(wrappedAction, delayMs, description));

		// If the platform ran the action inside createTimer, the wrapper's cleanup ran before any
		// cleanup action was set. Calling cleanup again now runs the returned action; removing the
		// entry a second time has no effect.
		if (wrappedAction.actionHappened)
		{
			cleanable.cleanup();
		}
		
		return cleanable;
	}

	/**
	 * Any parse failure, including null input, yields the default: parseInt("12x", 5) returns 5.
	 */
	public int parseInt(String decimalInt, int defaultResult) {
		int result = defaultResult;
		try {
			result = Integer.parseInt(decimalInt);
		} catch (Exception e) {}

		return result;
	}

	public String clientId = "0";
	public Eventer clientIdLoadingDone = null;
	private final String DEFAULT_CLIENT_ID = "0";
	private Cleanable _loadClientIdTimeout = null;

	private final String _clientIdKey = "clId";

	// Try to read client Id from persistent store
	public void startFetchClientId() {
		// The Eventer is dispatched when loading finishes or the timeout fires, whichever comes
		// first.
		clientId = DEFAULT_CLIENT_ID;
		clientIdLoadingDone = new Eventer();

		// Start timeout for loading call ID, 
		// continue with default Id if loading is taking too long
		_loadClientIdTimeout = scheduleAction(
				new Callable<Void>() {
					public Void call() throws Exception {
						log("Timeout in reading clientId. Using " + DEFAULT_CLIENT_ID + ".");
						ping("Timeout in reading clientId. IGNORE waited " + _settings.loadDataTimeoutMs + "ms.");                
						if (clientIdLoadingDone != null) clientIdLoadingDone.DispatchEvent();
						_loadClientIdTimeout = null;
						return null;
					}
				},
				_settings.loadDataTimeoutMs,
				"utils.readClientId timeout callback");

		// Runs protected: it cancels the pending timeout, decodes the JSON and reads the "clId"
		// key.
		CallableWithParameters.With2<Boolean, String> onLoad = new CallableWithParameters.With2<Boolean, String>() {
			@Override
			public void exec(final Boolean fSuccess, final String loadedData) {
				runProtected(new Callable<Void>() {
					public Void call() {
						// No longer need to load the client ID
						if (_loadClientIdTimeout != null)
						{
							_loadClientIdTimeout.cleanup();
							_loadClientIdTimeout = null;
						}
						// Try to process loaded data
						String loadedClientId = null;

						Map<String, Object> result;
						result = jsonDecode(loadedData);

						if (fSuccess && result != null && result.containsKey(_clientIdKey)) {
							loadedClientId = result.get(_clientIdKey).toString();
						}

						// The values "0" and "null", an empty value, a failed load or a missing
						// key all keep the default id.
						if (loadedClientId == null || loadedClientId.equals(DEFAULT_CLIENT_ID) || loadedClientId.equals("null") || loadedClientId.length() <= 0) {                
							log("Failed to load the client id from local storage");
						} else {
							clientId = loadedClientId;
							log("Setting the client id to " + loadedClientId + " (from local storage)");
						}

						// Dispatches once and then drops the Eventer, so a later path does not
						// dispatch it again.
						if (clientIdLoadingDone != null) {
							clientIdLoadingDone.DispatchEvent();
							clientIdLoadingDone = null;
						}
						return null;
					}
				}, "utils.fetchClientId onLoad");
			}
		};

		_settings.platformApi.loadLocalData(onLoad);
	}

	// Set client ID assigned by server, if not set yet
	public void setClientIdFromServer(String newClientId, Boolean fromStorage) {
		// Server data overrides the pending load: the timeout is cancelled and the Eventer is
		// dropped without being dispatched.
		if (_loadClientIdTimeout != null)
		{
			_loadClientIdTimeout.cleanup();
			_loadClientIdTimeout = null;
		}
		
		clientIdLoadingDone = null;

		// This is a reference comparison. Both "0" values are interned literals, so it holds only
		// while clientId still has the default assigned here; any id set from storage or the
		// server makes it false.
		if (clientId == DEFAULT_CLIENT_ID) {
			clientId = newClientId;
			log("Setting the client id to " + newClientId + " (from server)" );
			writeClientId();
		}
	}

	// Write client ID to disk
	private void writeClientId() {

		// Saved as a JSON object under the same "clId" key that startFetchClientId reads back.
		final Map<String, String> dataToSave = new HashMap<String, String>();
		dataToSave.put(_clientIdKey, clientId);

		final CallableWithParameters.With1<Boolean> onSaved = new CallableWithParameters.With1<Boolean>() {
			@Override
			public void exec(final Boolean fSuccess) {
				runProtected(new Callable<Void>() {
					public Void call() throws Exception {
						if (!fSuccess) {
							err("An error occurred while saving the clientId.");
						}
						return null;
					}
				}, "utils.writeClientId onSaved");
			}
		};

		// Encoding is asynchronous through the platform; its result is then saved, and a failed
		// save is only logged.
		jsonEncode(dataToSave, new CallableWithParameters.With1<String>() {
			@Override
			public void exec(String dataStr) {
				_settings.platformApi.saveLocalData(dataStr, onSaved);
			}
		});
	}

	public int randInt() {    
		// Returns 0 to 63999, because Math.random() is below 1.
		return (int) Math.floor(Math.random() * 64000.0);
	}

	// Forward to platform api but keep track of active requests
	private Map<Integer, Cleanable> _cleanables = null;

	public Cleanable httpRequest(Boolean isPOST, String url,
			String data, 
			String contentType, 
			CallableWithParameters.With2<Boolean, String> callback) {

		// WrappedCallback unregisters the request before calling the caller's callback, so only
		// unfinished requests stay in _cleanables for Utils.cleanup to cancel.
		Cleanable cleanable = new Cleanable(_cleanables);
		
		class WrappedCallback implements CallableWithParameters.With2<Boolean, String> {
			private Cleanable _cleanable = null;
			private CallableWithParameters.With2<Boolean, String> _callback = null;
			
			public WrappedCallback(Cleanable cleanable, CallableWithParameters.With2<Boolean, String> callback) {
				_cleanable = cleanable;
				_callback = callback;
			}

			@Override
			public void exec( Boolean isSuccess, String response) {
				_cleanable.cleanup();
				
				// The callback may be null; ping passes null.
				if(_callback != null) { 
					_callback.exec(isSuccess, response);
				}
			}
		};

		cleanable.setCleanupAction(_settings.platformApi.httpRequest(isPOST, url, data, contentType, new WrappedCallback(cleanable, callback)));
		
		return cleanable;
	}

	public void jsonEncode( Object obj, final CallableWithParameters.With1<String> callback) {
		_settings.platformApi.jsonEncode(obj, callback);
	}

	/**
	 * May return null; onLoad checks for that before reading the key.
	 */
	public Map<String, Object> jsonDecode(String json) {
		return _settings.platformApi.jsonDecode(json);
	};

	// Stack of active time measurements
	private List<Measurement> _measurementStack = null;

	public String protocolVersion = null;

	public String device = null;
	public String os = null;
	public String osVersion = null;
	public String deviceVersion = null;
	public String deviceType = null;
	public String platform = null;

	/**
	 * Measurements nest as a stack, so each pop closes the most recent push.
	 */
	public void pushMeasurement(String name) {
		if(_settings.enablePerformanceMeasurements) {
			double now = epochTimeMs();
			_measurementStack.add(new Measurement(name, now));
		}
	}

	public void popMeasurement() {
		// A pop with no open measurement does nothing. For a push at 1000 ms and a pop at 1012.5
		// ms, it logs "name took 12.5ms."
		if(_settings.enablePerformanceMeasurements && _measurementStack.size() > 0) {
			int idx =_measurementStack.size() - 1 ;
			Measurement measurement = _measurementStack.get(idx);
			_measurementStack.remove(idx);
			double now = epochTimeMs();
			log(measurement.name + " took " + (now - measurement.startTimeMs) + "ms." ); 
		}
	}

}
