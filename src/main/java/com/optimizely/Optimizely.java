package com.optimizely;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.optimizely.Assets.OptimizelyAssets;
import com.optimizely.Audiences.DimensionsEvaluatorFactory;
import com.optimizely.Audiences.OptimizelyAudiencesManager;
import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Core.OptimizelyBucketing;
import com.optimizely.Core.OptimizelyData;
import com.optimizely.Core.OptimizelyStorage;
import com.optimizely.Core.OptimizelyStorageFactory;
import com.optimizely.Core.OptimizelyUtils;
import com.optimizely.Editor.OptimizelyClassLoaderTask;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.LogAndEvent.OptimizelyDataStore;
import com.optimizely.LogAndEvent.OptimizelyEventsManager;
import com.optimizely.LogAndEvent.OptimizelyLogManager;
import com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager;
import com.optimizely.Network.LoggingInterceptor;
import com.optimizely.Network.OptimizelyDownloader;
import com.optimizely.Network.OptimizelyNetworkResult;
import com.optimizely.Network.OptimizelyPreRunActions;
import com.optimizely.Network.OptimizelyScreenshot;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Network.Socket.Listeners.AssetListener;
import com.optimizely.Network.Socket.Listeners.ChangeVariationListener;
import com.optimizely.Network.Socket.Listeners.CodeBlockListener;
import com.optimizely.Network.Socket.Listeners.DeviceInfoListener;
import com.optimizely.Network.Socket.Listeners.EditorClearChangesListener;
import com.optimizely.Network.Socket.Listeners.FontsListener;
import com.optimizely.Network.Socket.Listeners.NoOpListener;
import com.optimizely.Network.Socket.Listeners.RegisterCodeBlockListener;
import com.optimizely.Network.Socket.Listeners.RegisterVariableListener;
import com.optimizely.Network.Socket.Listeners.ScreenshotListener;
import com.optimizely.Network.Socket.Listeners.StartPreviewListener;
import com.optimizely.Network.Socket.Listeners.VariableListener;
import com.optimizely.Network.Socket.Listeners.ViewListener;
import com.optimizely.Network.Socket.Listeners.ViewPropertyListener;
import com.optimizely.Network.Socket.Listeners.ViewsHierarchyListener;
import com.optimizely.Preview.OptimizelyPreview;
import com.optimizely.Preview.PreviewFloatingActionButton;
import com.optimizely.Variable.OptimizelyVariables;
import com.optimizely.View.ActiveChangesStack;
import com.optimizely.View.GoalHandler;
import com.optimizely.View.OptimizelyViews;
import com.optimizely.View.idmanager.OptimizelyIdManager;
import com.optimizely.crashreporting.OptimizelyUncaughtExceptionHandler;
import com.optimizely.fonts.OptimizelyFontAnalyzer;
import com.optimizely.fonts.OptimizelyFontsManager;
import com.optimizely.integration.IntegrationEventsDispatcher;
import com.optimizely.integration.OptimizelyEventListener;
import com.optimizely.integration.OptimizelyExperimentData;
import com.optimizely.integration.PluginRegistry;
import com.optimizely.utils.OptimizelyLogBuffer;
import com.optimizely.utils.OptimizelySDKVerifier;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;
import com.optimizely.utils.VersionResolver;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main SDK class using standard singleton pattern for initialization
 */
public class Optimizely {

    /**
     * Mirrors Android log output to java.util.logging, used only when running under Robolectric,
     * where android.util.Log output may not be visible.
     */
    private static Logger logger = Logger.getLogger("Optimizely Logging");

    /**
     * Cache for isRoboUnitTest(). Once checkedForRobo is true, the class lookup is never repeated
     * and isRoboTest is returned as is.
     */
    private static boolean checkedForRobo = false;
    private static boolean isRoboTest = false;

    /**
     * Enum for defining the running mode for Optimizely
     */
    public enum OptimizelyRunningMode {
        NORMAL("Normal"),
        EDIT("Edit"),
        PREVIEW("Preview");

        private final String runningModeName;

        OptimizelyRunningMode(String runningModeName) {
            this.runningModeName = runningModeName;
        }

        @Override
        public String toString() {
            return this.runningModeName;
        }
    }

    /**
     * Start flow: NOT_STARTED, then STARTING, then STARTED or STOPPED. Only the invalid token and
     * crash-disable paths in startOptimizelyInstance put the state back to NOT_STARTED, which
     * allows a later start.
     */
    public enum OptimizelyStartState {
        NOT_STARTED,
        STARTING,
        STARTED,
        STOPPED
    }

    /**
     * Shared instance
     */
    static Optimizely sharedInstance = null;

    // Managers
    OptimizelyData data;
    OptimizelyCodeBlocks codeBlocks;
    OptimizelyVariables variables;
    OptimizelyViews views;
    OptimizelyPreview previewManager;
    OptimizelyTimeSeriesEventsManager tsEventsManager;
    OptimizelyEventsManager eventsManager;
    OptimizelyFontsManager fontsManager;
    OptimizelyAssets assets;
    private OptimizelyAudiencesManager audiencesManager;
    OptimizelySocket socket;
    OptimizelyScreenshot screenshot;
    OptimizelyDataStore sharedDataStore;
    OptimizelyDownloader cdnDownloader;
    private OptimizelyLogManager logManager;
    private OptimizelyLogBuffer logBuffer;
    private LoggingInterceptor networkDebugger;
    String projectId;
    String userId;
    private String apiToken;
    SharedPreferences userDefaults;
    Context context;
    private OptimizelyStorage centralDictionary;
    public Application application;

    // Runtime stuff
    OptimizelyIdManager idManager;
    private Handler dataDownloadHandler;
    /**
     * Data file refresh period in milliseconds: 120000 ms is 2 minutes. A value of 0 or less
     * disables the timer in startNetworkTimer().
     */
    private long dataFileDownloadInterval = 120000;
    /**
     * Network timeout in milliseconds, 2000 ms being 2 seconds.
     */
    private int networkTimeout = 2000;
    private Handler dispatchHandler;
    boolean verboseLogging;
    boolean automaticEventSending = true;
    private boolean shouldReloadExperimentsOnForegrounding = true;
    private boolean appInForeground = false;
    private boolean editGestureEnabled = true;
    private boolean visualExperiments = true;
    private boolean eventRecordingEnabled = true;

    // OkHttpClient
    OkHttpClient httpClient;
    
    // Runner for dispatching events
    private final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            if (tsEventsManager != null) {
                tsEventsManager.flushEventsWithExponentialBackoff();
            }

            if (logManager != null) {
                logManager.flushLogs();
            }

            if (Optimizely.getRunningMode() == OptimizelyRunningMode.NORMAL) {
                if (eventsManager != null) {
                    eventsManager.flushEventsWithExponentialBackoff();
                }

                // While the app is in the background, each dispatch also reloads experiment data,
                // because the periodic download timer stops rescheduling itself there.
                if (!appInForeground && shouldReloadExperimentsOnForegrounding) {
                    Optimizely.refreshExperimentData();
                }
            }
        }
    };
    
    // Running mode
    OptimizelyRunningMode runningMode = OptimizelyRunningMode.NORMAL;
    OptimizelyStartState startState = OptimizelyStartState.NOT_STARTED;

    private PluginRegistry pluginRegistry;

    /**
     * Only these managers exist before start. The views, event, log and socket managers stay null
     * until initializeSubComponentsAndSetDefaults runs, which is why the static API checks them
     * for null.
     */
    private Optimizely() {
        data = new OptimizelyData(this, new OptimizelyBucketing(this));
        codeBlocks = new OptimizelyCodeBlocks(this);
        variables = new OptimizelyVariables(this);
        idManager = new OptimizelyIdManager(this);
        integrationEventsDispatcher = new IntegrationEventsDispatcher(this);
        pluginRegistry = new PluginRegistry(this);
    }

    /**
     * Sends data to Optimizely. By default, Optimizely batches data and automatically sends it when
     * bundled representation is large enough. Alternatively, you can send data explicitly.
     */
    public static void sendEvents() {
        // isActive() is also true while STARTING, so a flush can run before the data file has
        // arrived.
        Optimizely instance = Optimizely.sharedInstance();

        if (instance.isActive()) {
            if (instance.tsEventsManager != null) {
                instance.tsEventsManager.flushEvents();
            }

            if (instance.logManager != null) {
                instance.logManager.flushLogs();
            }

            if (Optimizely.getRunningMode() == OptimizelyRunningMode.NORMAL && instance.eventsManager != null) {
                instance.eventsManager.flushEvents();
            }
        }
    }

    IntegrationEventsDispatcher integrationEventsDispatcher;

    /**
     * Returns the {@link com.optimizely.Optimizely.OptimizelyRunningMode} Optimizely is running in
     */
    public static OptimizelyRunningMode getRunningMode() {
        return sharedInstance().runningMode;
    }

    public static OptimizelyStartState getStartState() {
        return sharedInstance().startState;
    }

    /**
     * Returns shared instance, creating it on first use. The instance is started with
     * {@link #startOptimizelyWithAPIToken(String, android.app.Application, OptimizelyEventListener)}
     */
    private synchronized static Optimizely sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Optimizely();
        }

        return sharedInstance;
    }

    /**
     * Starts Optimizely with the given API token. This allows preview and experiment
     * changes from the web client to be posted to the device.
     * 
     * @param apiToken your API token found in the Optimizely web application, in the form &lt;token&gt;~&lt;projectId&gt;
     * @param application your application object.
     * @param listener a listener to listen to optimizely events. Can be null.
     */
    public static void startOptimizelyWithAPIToken(String apiToken,
                                                   Application application,
                                                   OptimizelyEventListener listener) {
        // The public start path always asks for the data file download to run on the main thread.
        sharedInstance().startOptimizelyInstance(apiToken, application, true);
        addOptimizelyEventListener(listener);
    }

    /**
     * Call this before starting Optimizely for the first time to enable edit mode.
     */
    public static void enableEditor() {
        // Has no effect once start has begun. The persisted preview flag read during start can
        // still replace EDIT with PREVIEW.
        if (sharedInstance().startState == OptimizelyStartState.NOT_STARTED) {
            sharedInstance().runningMode = OptimizelyRunningMode.EDIT;
        }
    }

    /**
     * Use this method to toggle verbose logging for Optimizely.
     *
     * @param enableLogging True will log verbose information about Optimizely methods, false will
     *                      log only quite notifications and errors.
     */
    public static void setVerboseLogging(boolean enableLogging) {
        sharedInstance().verboseLogging = enableLogging;
    }

    /**
     * Returns a Map of the experiments the current user has visited. For each experiment a
     * {@link com.optimizely.integration.OptimizelyExperimentData} object is returned with information
     * about the experiment and the current user's visit to it.
     *
     * @return A dictionary of the experiments the current user has visited
     */
    public static Map<String, OptimizelyExperimentData> getVisitedExperiments() {
        // Never returns null. With no data or no visited experiments, the map is empty.
        Map<String, OptimizelyExperimentData> returnDictionary = new HashMap<String, OptimizelyExperimentData>();
        OptimizelyData data = Optimizely.sharedInstance().getOptimizelyData();

        if (data != null) {
            Map<String, OptimizelyExperiment> experiments = data.getExperimentsById();

            for(String experimentId : experiments.keySet()) {
                OptimizelyExperiment experiment = experiments.get(experimentId);

                if(experiment != null) {
                    OptimizelyExperimentData experimentData = IntegrationEventsDispatcher.getStateForExperiment(data, experiment);
                    // Keeps only experiments the user has ever visited whose state is not the
                    // disabled state string.
                    if (experimentData.visitedEver && !experimentData.state.equals("optimizelyExperimentDataStateDisabled")) {
                        returnDictionary.put(experimentId, experimentData);
                    }
                }
            }
        }

        return returnDictionary;
    }

    /**
     * Method to identify a user as having converted after tracking an experiment.
     *
     * @param eventDescription    Descriptive name for the event. This should match the event name in
     *                            the Optimizely web app exactly.
     */
    public static void trackEvent(final String eventDescription) {
        // A null description is ignored silently, with no log.
        if (eventDescription != null) {
            final Optimizely instance = sharedInstance();

            // In edit mode the event is mirrored to the editor socket whether or not Optimizely is
            // active.
            if (instance.isEditorEnabled()) {
                JsonObject message = new JsonObject();
                message.addProperty("action", "trackEvent");
                message.addProperty("description", eventDescription);

                instance.sendObjectImmediate(message);
            }

            if (instance.isActive() && instance.eventsManager != null) {
                OptimizelyEventsManager eventsManager = instance.getOptimizelyEventsManager();

                // Outside app store builds, each stored custom event triggers an immediate flush
                // instead of waiting for the batched dispatch.
                eventsManager.storeGoalDataForCustomEvent(eventDescription).then(new com.optimizely.LogAndEvent.Result.Handler<Long>() {
                    @Override
                    public void onResolve(boolean ok, Long rowId) {
                        if (!OptimizelyUtils.isAppStoreApp(instance.getCurrentContext())) {
                            Optimizely.sendEvents();
                        }
                    }
                });
            }
            else {
                instance.verboseLog(true, "Optimizely Logging", "Warning! Optimizely.trackEvent called before" +
                        "Optimizely.startOptimizely. This event will not be tracked.");
            }
        }
    }

    /**
     * Method to force Optimizely to refresh the experiment data.
     */
    public static void refreshExperiments() {
        Optimizely instance = Optimizely.sharedInstance();
        if (instance.data != null) {
            instance.data.reloadData();
        }
    }

    /**
     * Method to force Optimizely to refresh the experiment data.
     * Use {@link #refreshExperiments}
     */
    public static void refreshExperimentData() {
        Optimizely.refreshExperiments();
    }

    /**
     * To respond to experiment and events data changes, you can register {@link OptimizelyEventListener}.
     *
     * @param listener OptimizelyEventListener
     */
    public static void addOptimizelyEventListener(OptimizelyEventListener listener) {
        Optimizely optimizely = sharedInstance();
        optimizely.integrationEventsDispatcher.addListener(listener);
    }

    /**
     * Send a message to the web application. Don't use this unless you are really sure what you're
     * doing.
     *
     * @param message A message to send to the web application.
     */
    public boolean sendMap(Map<String, Object> message) {
        boolean successful = false;

        if (socket == null) {
            verboseLog(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        }
        else {
            // A NullPointerException from inside the socket is taken to mean the socket is not yet
            // connected, and false is returned.
            try {
                socket.sendMap(message);
            }
            catch (NullPointerException e) {
                verboseLog(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                return successful;
            }
            catch (IllegalStateException e) {
                verboseLog(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app and" +
                        "re-enter edit mode when you're ready to continue editing.");

                // Mode is set back to NORMAL before stopping, so isEditorEnabled() turns false and
                // edit-only paths stop sending.
                runningMode = OptimizelyRunningMode.NORMAL;
                stopOptimizely();
                return successful;
            }
            successful = true;
        }

        return successful;
    }

    /**
     * Send a message to the web application. Don't use this unless you are really sure what you're
     * doing.
     *
     * @param message A json object to send to the web appication
     */
    public boolean sendObjectImmediate(JsonObject message) {
        boolean success = false;

        if (socket == null) {
            verboseLog(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        }
        else {
            try {
                socket.sendObjectImmediate(message);
            }
            catch (NullPointerException e) {
                verboseLog(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
                return success;
            }
            catch (IllegalStateException e) {
                verboseLog(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app and" +
                        "re-enter edit mode when you're ready to continue editing.");

                runningMode = OptimizelyRunningMode.NORMAL;
                stopOptimizely();
                return success;
            }
            success = true;
        }

        return success;
    }

    /**
     * Begin a batch of socket messages. If a batch is running, messages will all be sent in a
     * single frame.
     */
    @SuppressWarnings("unused")
    public void socketBatchBegin() {
        if (socket == null) {
            verboseLog(true, "Optimizely Logging", "Tried to send message on null socket");
            return;
        }

        socket.batchBegin();
    }

    /**
     * End a batch of socket messages. If this ends the batch, all messages will be sent in a single
     * frame.
     */
    @SuppressWarnings("unused")
    public void socketBatchEnd() {
        if (socket == null) {
            verboseLog(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
            return;
        }

        try {
            socket.batchEnd();
        }
        catch (IOException e) {
            verboseLog(true, "Optimizely Logging", "Error sending messages " + e.getLocalizedMessage());
        }
        catch (NullPointerException e) {
            verboseLog(true, "Optimizely Logging", "Tried to send message when the socket is not ready. Check your network connection and try entering edit mode again.");
        }
        catch (IllegalStateException e) {
            verboseLog(true, "Optimizely Logging", "Socket closed due to inactivity. Restart your app and" +
                    "re-enter edit mode when you're ready to continue editing.");

            runningMode = OptimizelyRunningMode.NORMAL;
            stopOptimizely();
        }
    }

    /**
     * Returns the manager object for Code Blocks.
     *
     * @return The manager object of the CodeBlocks
     */
    public OptimizelyCodeBlocks getOptimizelyCodeBlocks() {
        return codeBlocks;
    }

    /**
     * Returns the manager object for Variables.
     *
     * @return The manager object of the Variables
     */
    public OptimizelyVariables getOptimizelyVariables() {
        return variables;
    }

    /**
     * Returns the manager object for the Preview Manager.
     *
     * @return The manager object of the Preview Manager
     */
    public OptimizelyPreview getPreviewManager() {
        return this.previewManager;
    }

    /**
     * Track errors in your app by turning on Optimizely's customized logging functionality. By
     * default these errors will be sent during each scheduled Track request.
     *
     * @param tag              Tag used for the error message
     * @param exceptionMessage Error message such as custom exception
     * @param contextString    Message string along with the args
     * @param args             Arguments for the contextString
     */
    public void errorInComponent(String tag, String exceptionMessage, String contextString, Object... args) {
        // Example: tag "Net", contextString "code %d", args 5 gives "[Net] code 5". A
        // contextString holding a literal "%" with no matching arg makes String.format throw.
        String errorFmt = String.format("[%1$s] %2$s", tag, String.format(contextString, args));

        assert (errorFmt != null);

        if (isActive()) {
            if (logManager != null) {
                logManager.log(exceptionMessage, errorFmt);
            }

            if (tsEventsManager != null) {
                tsEventsManager.trackEventWithMetric(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.ERROR_OCCURRED);
            }
        }

        // verboseLog formats contextString with args again on its own, so the raw format string is
        // passed here, not errorFmt.
        verboseLog(true, tag, "(ERROR) " + contextString, args);
    }

    /**
     * Keep track of a goal that happened in your app.
     *
     * @param tag           arbitrary string used to identify the goal. Usually the context where
     *                      the goal is happening.
     * @param contextString a format string for the goal.
     * @param args          the arguments to be substituted into the message string.
     */
    public void trackGoal(String tag, String contextString, Object... args) {
        // logBuffer is created only in preview mode, so goals are buffered only there. In other
        // modes they are only logged when verbose.
        String newMessage = String.format(contextString, args);

        if (logBuffer != null) {
            final String goalString = String.format("[%s] %s", tag, newMessage);
            logBuffer.goal(goalString);
        }

        verboseLog(tag, contextString, args);
    }

    /**
     * Logs a debug message if verbose logging is enabled or Optimizely is in preview mode.
     *
     * @param tag           arbitrary string to categorize your log messages around
     * @param contextString a format string for the message.
     * @param args          the arguments to be substituted into the message string.
     * @see #verboseLog(boolean, String, String, Object...)
     */
    public void verboseLog(String tag, String contextString, Object... args) {
        verboseLog(false, tag, contextString, args);
    }

    /**
     * Logs a message if verbose logging is enabled or Optimizely is in preview mode.
     *
     * @param error         whether to log as error or debug level. Errors are also added to the
     *                      log buffer, if there is one.
     * @param tag           arbitrary string to categorize your log messages around
     * @param contextString a format string for the message.
     * @param args          the arguments to be substituted into the message string.
     * @see #verboseLog(String, String, Object...)
     */
    public void verboseLog(boolean error, String tag, String contextString, Object... args) {
        // Preview mode always logs, whatever the verboseLogging setting is.
        if (verboseLogging || getRunningMode() == OptimizelyRunningMode.PREVIEW) {
            String formattedMessage = String.format(contextString, args);
            String finalMessage = String.format("[%1$s] %2$s", tag, formattedMessage);

            if (error) {
                logError(finalMessage);

                // Only errors reach the log buffer; debug lines do not.
                if (logBuffer != null) {
                    logBuffer.error(finalMessage);
                }
            }
            else {
                logDebug(finalMessage);
            }
        }
    }

    private static void logError(String message) {
        Log.e("Optimizely Logging", message);

        if (isRoboUnitTest()) {
            logger.log(Level.SEVERE, message);
        }
    }

    private static void logDebug(String message) {
        Log.d("Optimizely Logging", message);

        if (isRoboUnitTest()) {
            logger.log(Level.INFO, message);
        }
    }

    /**
     * Class.forName with initialize=false and the system class loader checks whether Robolectric
     * is present without running its static initializers.
     */
    private static boolean isRoboUnitTest() {
            if (checkedForRobo) {
            return isRoboTest;
        }

        try {
            // Class.forName can throw an exception but this assignment
            // can only occur if no exception is thrown.
            Class.forName("org.robolectric.Robolectric", false, ClassLoader.getSystemClassLoader());
            isRoboTest = true;
        }
        catch (ClassNotFoundException e) {
            isRoboTest = false;
        }

        checkedForRobo = true;
        return isRoboTest;
    }

    /**
     * Starts Optimizely scheduled data flushing.
     *
     * @param apiToken             the API token, in the form &lt;token&gt;~&lt;projectId&gt;
     * @param application          android.app.Application object to initialize Optimizely with.
     * @param downloadOnMainThread should the data download happen on the main thread?
     * @see #startOptimizelyWithAPIToken(String, android.app.Application, OptimizelyEventListener)
     */
    @TargetApi(11)
    protected boolean startOptimizelyInstance(
            final String apiToken,
            Application application,
            final boolean downloadOnMainThread) {
        // Application and context are stored before the support check, so getters return them even
        // when start is refused.
        this.application = application;
        this.context = application;

        if (!isAndroidSDKSupported()) {
            // Use the android Log directly here.
            Log.e("Optimizely Logging", "Not initializing OptimizelySDK as this Android API Version is not supported.");
            return false;
        }

        // If we are already starting, started or stopped, return.
        if (startState != OptimizelyStartState.NOT_STARTED) {
            return true;
        }

        // Set before token validation. A repeated call during validation or the download takes the
        // early return above.
        startState = OptimizelyStartState.STARTING;

        // Verify the API token is valid. Log and return false if not.
        String[] tokenComponents = apiToken.split("~");

        if (!validateOptimizelyInstall(tokenComponents)) {
            startState = OptimizelyStartState.NOT_STARTED;
            return false;
        }

        this.apiToken = apiToken;
        projectId = tokenComponents[1];

        // Continue with initialization in a single-threaded way.
        initializeSubComponentsAndSetDefaults(application);

        if (!OptimizelyUtils.isAppStoreApp(application)) {
            OptimizelySDKVerifier.verifySDKInstallation(getProjectId(), Build.sdkVersion(), this);
        }

        // Set up running mode settings and wait for them to complete before continuing.
        SetupModeFlagsTask modeFlagsTask = new SetupModeFlagsTask();
        // Blocks the calling thread until the persisted mode flags are read, because the branch on
        // runningMode just below depends on them.
        modeFlagsTask.executeOnExecutor(OptimizelyThreadPoolExecutor.instance());

        try {
            // Wait for mode flags to be set up to block the rest of startup.
            modeFlagsTask.get();
        }
        catch (Exception e) {
            verboseLog(true, "Optimizely Logging", "Error running async task setupModeFlags. This means we wont get into edit or preview mode. Error: " + e.getLocalizedMessage());
        }

        // Edit mode does not load the data file or call continueStart, so startState stays
        // STARTING for the session.
        if (runningMode == OptimizelyRunningMode.EDIT) {
            setupEditMode();
        } else {
            if (runningMode == OptimizelyRunningMode.PREVIEW) {
                setupPreviewMode();
            } else {
                // Do our best to load plugins that are found even in NORMAL mode.
                final OptimizelyClassLoaderTask task = new OptimizelyClassLoaderTask(this);
                task.loadPlugins(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());
            }

            // Forced bucketing drops both the in-memory and the persisted random user ID, so the
            // next user ID lookup takes the stored PPID or makes a new random ID.
            if (Optimizely.sharedInstance().data.isImplementorAttemptingToForceBucket()) {
                Optimizely.sharedInstance().userId = null;
                Optimizely.sharedInstance().getUserDefaults(context).edit().remove("OptimizelyUserId").commit();
            }

            // A local data file counts as a fallback if the remote download fails later.
            final boolean loadedLocalDataFile = getOptimizelyData().loadLocalDataFile();

            // If the local data file load is successful, probably don't need to load remote data file
            if (loadedLocalDataFile) {
                this.getOptimizelyData().setShouldLoadData(false);
            }

            // The timer is started before the kill switch check. stopOptimizely() on that path
            // clears its pending callbacks.
            this.startNetworkTimer();
            // Start time for the WAIT_FOR_DATA_FILE metric reported once the download finishes.
            final Long timeStarted = System.currentTimeMillis();

            if (!OptimizelyPreRunActions.checkIfOptimizelyShouldRun(this)) {
                verboseLog(false, "Optimizely Logging", "Start was cancelled by action endpoint check");
                stopOptimizely();
                integrationEventsDispatcher.sendOptimizelyFailedToStart("Optimizely start was cancelled by the kill switch");
                return false;
            }

            // Check if Optimizely is disabled for this version of the app due to a crash
            if (OptimizelyUtils.isDisabled(this, new VersionResolver(this))) {
                startState = OptimizelyStartState.NOT_STARTED;
                verboseLog(true, "Optimizely Logging", "Optimizely is disabled for this version on this device because of a crash.");
                return false;
            }

            getOptimizelyData().fetchRemoteDataFile(new OptimizelyNetworkResult<String>() {
                @Override
                public void onDownloadFinished(String result) {
                    getOptimizelyTimeSeriesEventManager().trackEventWithMetric(
                            OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.WAIT_FOR_DATA_FILE,

                            System.currentTimeMillis() - timeStarted);

                    continueStart(true);
                }

                @Override
                public void onDownloadError(int statusCode) {
                    // Start continues with data only if a local file was already loaded and the
                    // status is not 3585. Any other failure takes the failed-start path in
                    // continueStart.
                    continueStart(loadedLocalDataFile && statusCode != 3585); // Did we already load data?
                }
            }, downloadOnMainThread);
        }
        return true;
    }

    /**
     * Ends start. With data and at least one runnable experiment the state becomes STARTED; in
     * every other case Optimizely is stopped and listeners are told start failed.
     */
    private void continueStart(boolean dataFilePresent) {
        // Cleared on every path, whichever way the download went.
        this.getOptimizelyData().setShouldLoadData(false);

        if (dataFilePresent) {
            if (this.getOptimizelyData().hasRunnableExperiments()) {
                startState = OptimizelyStartState.STARTED;
                verboseLog("Optimizely Logging", "Optimizely SDK version " + Build.sdkVersion() + " started");
                verboseLog("Optimizely Logging", String.format("Running in %s mode.", runningMode));

                if (!verboseLogging) {
                    verboseLog("Optimizely Logging", "Set verboseLogging(true) to see debug output");
                }

                getOptimizelyTimeSeriesEventManager().trackEventWithMetric(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.START_SUCCESS);
                integrationEventsDispatcher.sendOptimizelyStarted();

                // Plugin configs are loaded only after a successful start, and delayed plugins
                // start after that.
                this.getPluginRegistry().loadPluginConfigs();
                this.getPluginRegistry().startDelayedPlugins();
            } else {
                getOptimizelyTimeSeriesEventManager().trackEventWithMetric(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.NO_RUNNING_EXP);

                String errMessage = "Optimizely shutdown because there are no running experiments.";
                verboseLog("Optimizely Logging", errMessage);
                integrationEventsDispatcher.sendOptimizelyFailedToStart(errMessage);

                if (!verboseLogging) {
                    logPrompt();
                }

                stopOptimizely();
            }
        } else {
            getOptimizelyTimeSeriesEventManager().trackEventWithMetric(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.START_FAILED);

            String errMessage = "Optimizely failed to start because it could not download the data file.";
            verboseLog(true, "Optimizely Logging", errMessage);
            integrationEventsDispatcher.sendOptimizelyFailedToStart(errMessage);

            if (!verboseLogging) {
                logPrompt();
            }

            // One more download is requested with no callback and off the main thread, and its
            // result is not awaited before stopping.
            getOptimizelyData().fetchRemoteDataFile(null, false);
            stopOptimizely();
        }
    }

    private void logPrompt() {
        verboseLog(true, "Optimizely Logging", "Set verboseLogging(true) to see debug output");
    }

    private boolean isAndroidSDKSupported() {
        // Only Android API Version 14+ is supported.
        try {
            // Only API 14 and above is supported. Any exception while reading the version is
            // treated as unsupported.
            return android.os.Build.VERSION.SDK_INT >= 14;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Stop all callbacks
     */
    public void stopOptimizely() {
        // Set first, so the dispatch and download timers, which check for STOPPED, do not post
        // again even if a step below throws.
        startState = OptimizelyStartState.STOPPED;

        // An exception in any step, for example a null views before initialization, skips the
        // steps after it. Those steps are then only logged.
        try {
            views.stop();
            sharedDataStore.getDatabaseRunner().quit();

            if (dispatchHandler != null) {
                dispatchHandler.removeCallbacksAndMessages(null);
            }

            dataDownloadHandler.removeCallbacksAndMessages(null);
        }
        catch (Exception e) {
            verboseLog(true, "Stop Optimizely", "Failed to stop with error %s", e.getLocalizedMessage());
        }
    }

    /**
     * Validate the settings for install
     *
     * @param tokenComponents The List tokenComponents contains (token, projectId)
     */
    private boolean validateOptimizelyInstall(String[] tokenComponents) {
        boolean validation = true;

        if (tokenComponents.length != 2) {
            verboseLog("Optimizely Logging", "Invalid Optimizely API Token");
            validation = false;
        }

        return validation;
    }

    /**
     * Initialize Optimizely HTTP client, data flushing handler and the shared managers
     *
     * @param application application context
     */
    private void initializeSubComponentsAndSetDefaults(Application application) {
        // Create the dispatching handler
        try {
            // new Handler() throws on a thread with no Looper. The catch prepares a Looper for the
            // current thread and tries again.
            dispatchHandler = new Handler();
        }
        catch (RuntimeException ex) {
            Looper.prepare();
            dispatchHandler = new Handler();
        }

        // A client that already exists is reused as is, and the debug interceptor is added only
        // when the client is created here.
        if (httpClient == null) {
            // Create the HTTP Client
            httpClient = new OkHttpClient();
            // Prefers HTTP/2 and falls back to HTTP/1.1. OkHttp requires HTTP/1.1 to be in this
            // list.
            httpClient.setProtocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));

            if (networkDebugger != null) {
                httpClient.networkInterceptors().add(networkDebugger);
            }
        }

        // Create shared instances of key entities
        sharedDataStore = new OptimizelyDataStore(this, true);
        cdnDownloader = new OptimizelyDownloader(this);
        tsEventsManager = new OptimizelyTimeSeriesEventsManager(this, sharedDataStore);
        eventsManager = new OptimizelyEventsManager(this, sharedDataStore, OptimizelyThreadPoolExecutor.instance());
        logManager = new OptimizelyLogManager(this, sharedDataStore, OptimizelyThreadPoolExecutor.instance());
        screenshot = new OptimizelyScreenshot(this);

        views = new OptimizelyViews(application, this,
                new GoalHandler(this), screenshot, new ActiveChangesStack(this));
        previewManager = new OptimizelyPreview(this);
        // Assets use their own OkHttpClient, so the protocols and interceptor set on httpClient do
        // not apply to them.
        assets = new OptimizelyAssets(this, new OkHttpClient());
        fontsManager = new OptimizelyFontsManager(this, new OptimizelyFontAnalyzer(this));
        audiencesManager = new OptimizelyAudiencesManager(this, new DimensionsEvaluatorFactory(this));
        centralDictionary = OptimizelyStorageFactory.getSharedPreferenceInstance(this);

        // Crash handling is started last, after every manager it may reach exists.
        OptimizelyUncaughtExceptionHandler.start(this);
    }

    /**
     * Prepare stuff for edit mode
     */
    @TargetApi(11)
    private void setupEditMode() {
        // Set up main view button in edit mode
        PreviewFloatingActionButton.start(this);

        // Create a socket connection
        socket = new OptimizelySocket(apiToken, OptimizelyUtils.deviceId(), this);

        // Add reply handlers
        socket.addListener("getAll", new DeviceInfoListener(this));

        // The view, screenshot, asset and font listeners are registered only when visual
        // experiments are enabled. Code block and variable listeners are always registered.
        if (isVisualExperimentsEnabled()) {
            socket.addListener("getAll", new EditorClearChangesListener(this));
            socket.addListener("getAll", new ViewsHierarchyListener(views, this));

            // The null check applies only to the "getAll" registration. "getScreenshot" below
            // registers a ScreenshotListener with screenshot as it is.
            if (screenshot != null) {
                socket.addListener("getAll", new ScreenshotListener(screenshot));
            }

            socket.addListener("getView", new ViewListener(views, this));
            socket.addListener("setViewProperty", new ViewPropertyListener(views, this));
            socket.addListener("getScreenshot", new ScreenshotListener(screenshot));
            socket.addListener("highlightView", new NoOpListener());
            socket.addListener("getAll", new AssetListener(assets));
            socket.addListener("getAll", new FontsListener(this));
        }

        socket.addListener("changeVariation", new ChangeVariationListener(views, codeBlocks, variables, this));
        socket.addListener("getAll", new CodeBlockListener(codeBlocks));
        socket.addListener("getAll", new VariableListener(variables));
        socket.addListener("setCodeTest", new RegisterCodeBlockListener(codeBlocks, this));
        socket.addListener("setVariable", new RegisterVariableListener(variables, this));
        socket.addListener("startPreview", new StartPreviewListener(this));

        // Started only after every listener is registered, so no incoming message arrives without
        // its handler.
        socket.startSocket();

        // Asynchronously load experiment class and field data.
        final OptimizelyClassLoaderTask task = new OptimizelyClassLoaderTask(this);
        task.loadFields(true).loadPlugins(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());

        // Let listeners know that the editor mode has started.
        integrationEventsDispatcher.sendOptimizelyEditorEnabled();
    }

    /**
     * Prepare stuff for preview mode
     */
    @TargetApi(11)
    private void setupPreviewMode() {
        // Preview always turns verbose logging on for the rest of the session.
        verboseLogging = true;
        boolean loadPreviewSuccess = getPreviewManager().loadPreviewData();

        // On failure the mode falls back to NORMAL, and start goes on with the normal data file
        // load in the caller.
        if (!loadPreviewSuccess) {
            runningMode = OptimizelyRunningMode.NORMAL;
            verboseLog(true, "Optimizely Logging", "Failed to load preview data");
        }
        else {
            // Asynchronously load class and field data.
            final OptimizelyClassLoaderTask task = new OptimizelyClassLoaderTask(this);
            task.loadPlugins(true).loadFields(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());

            // Set up main view button and log buffer in preview mode
            PreviewFloatingActionButton.start(this);
            // The only place logBuffer is created, so goal and error buffering exists only in
            // preview mode.
            logBuffer = new OptimizelyLogBuffer();

            Map<String, String> experimentsToVariationMap = getPreviewManager().getHumanReadableExperimentsToVariations();

            for (Map.Entry<String, String> pair : experimentsToVariationMap.entrySet()) {
                verboseLog("Optimizely Logging", "Previewing Experiment %s with Variation %s", pair.getKey(), pair.getValue());
            }
        }
    }

    /**
     * Reads the one-shot mode flags and clears each one, so a requested mode applies to a single
     * launch. Preview is checked second and wins if both flags are set.
     */
    private class SetupModeFlagsTask extends AsyncTask<Void, Void, Void> {
        @Override
        @TargetApi(9)
        protected Void doInBackground(Void... params) {
            SharedPreferences prefs = getUserDefaults(getCurrentContext());
            final boolean wantsEditMode = prefs.getBoolean("OptimizelyEditMode", false);

            if (wantsEditMode) {
                // apply() writes asynchronously, but the in-memory preference value is cleared at
                // once.
                prefs.edit().putBoolean("OptimizelyEditMode", false).apply();
                Optimizely.this.runningMode = OptimizelyRunningMode.EDIT;
            }

            final boolean wantsPreviewMode = prefs.getBoolean("OptimizelyPreviewMode", false);

            if (wantsPreviewMode) {
                prefs.edit().putBoolean("OptimizelyPreviewMode", false).apply();
                Optimizely.this.runningMode = OptimizelyRunningMode.PREVIEW;
            }

            return null;
        }
    }

    /**
     * Initialize scheduler to download data file for every 'dataFileDownloadInterval'
     */
    private void startNetworkTimer() {
        // The download chain reschedules itself only while in NORMAL mode and in the foreground.
        // Once it stops, setAppInForeground(true) starts it again.
        if (dataDownloadHandler == null) {
            dataDownloadHandler = new Handler();
        }

        // Nothing is scheduled if the interval is 0 or less, or once Optimizely is stopped.
        if (dataFileDownloadInterval > 0 && !getStartState().equals(OptimizelyStartState.STOPPED)) {
            dataDownloadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getRunningMode() == OptimizelyRunningMode.NORMAL) {
                        verboseLog(false, "Optimizely Network Timer", "Downloading data file from CDN");
                        getOptimizelyData().fetchRemoteDataFile(null, false);

                        if (getAppInForeground()) {
                            // Clears any other pending run first, so only one download chain stays
                            // scheduled.
                            dataDownloadHandler.removeCallbacksAndMessages(null);
                            dataDownloadHandler.postDelayed(this, dataFileDownloadInterval);
                        }
                    }
                }
            }, dataFileDownloadInterval);
        }
    }

    /**
     * Dispatch events with a delay. If automaticEventSending is set to false, this method won't send
     * events.
     */
    public void dispatchEvents() {
        // Debounced: each call cancels the pending flush and restarts the wait, so events are
        // flushed 5000 ms (5 seconds) after the last call.
        if (automaticEventSending && dispatchHandler != null && !getStartState().equals(OptimizelyStartState.STOPPED)) {
            dispatchHandler.removeCallbacks(dispatchRunnable);

            // Wait for 5 seconds before flushing
            dispatchHandler.postDelayed(dispatchRunnable, 5000);
        }
    }

    public static void setAppInForeground(boolean appInForeground) {
        Optimizely optimizely = sharedInstance();

        // The timer restarts only on a background-to-foreground change, not on repeated true
        // calls.
        if (!optimizely.appInForeground && appInForeground) {
            // we are coming back to the foreground and should reset the download timer
            optimizely.startNetworkTimer();
        }

        optimizely.appInForeground = appInForeground;
    }

    public static boolean getAppInForeground() {
        return sharedInstance().appInForeground;
    }

    public OptimizelyViews getViews() {
        return views;
    }

    public String getProjectId() {
        if (projectId == null) {
            verboseLog(true, "Optimizely Logging", "Tried to access project ID while Optimizely was not initialized. Returning dummy id");
            // Returns an empty string, not null, before start has set the project ID.
            return "";
        }

        return projectId;
    }

    public String getApiToken() {
        if (apiToken == null) {
            verboseLog(true, "Optimizely Logging", "Tried to access API token while Optimizely was not initialized. Returning dummy token");
            return "";
        }

        return apiToken;
    }

    public OptimizelyData getOptimizelyData() {
        return data;
    }

    public OptimizelyTimeSeriesEventsManager getOptimizelyTimeSeriesEventManager() {
        return tsEventsManager;
    }

    public OptimizelyEventsManager getOptimizelyEventsManager() {
        return eventsManager;
    }

    public IntegrationEventsDispatcher getIntegrationEventsDispatcher() {
        return integrationEventsDispatcher;
    }

    public OptimizelyDataStore getSharedDataStore() {
        return sharedDataStore;
    }

    /**
     * Return the user ID associated with the device. If we haven't assigned this device a user ID
     * yet, use the device's stored PPID. If the device still doesn't have a PPID, assign it a random ID
     * and persist the ID.
     *
     * @param context Android Context to get shared preferences
     * @return String UserId
     */
    public String instanceGetUserId(Context context) {
        // Order of lookup: the cached userId, then the stored PPID, then a persisted random UUID.
        // The result is cached, so a PPID stored later is not picked up until userId is cleared.
        String toReturn;

        if (context == null) {
            verboseLog(true, "User ID", "Context can't be null.");
            return null;
        }

        if (userId != null) {
            toReturn = userId;
        }
        else {
            toReturn = getPPID(context);

            if (toReturn == null) {
                toReturn = getRandomUserId(context);
            }

            userId = toReturn;
        }

        return toReturn;
    }

    /**
     * Check if stored PPID is present or not
     *
     * @param context Android Context to get shared preferences
     * @return stored PPID or null
     */
    public String getPPID(Context context) {
        if (context == null) {
            verboseLog(true, "PPID", "Context can't be null.");
            return null;
        }

        return getUserDefaults(context).getString("OptimizelyPPID", null);
    }

    /**
     * Return the stored random user ID, creating and persisting one if none is stored yet
     *
     * @param context Android Context to get shared preferences
     * @return stored or newly created UUID, or null if context is null
     */
    public String getRandomUserId(Context context) {
        String userId = null;

        if (context == null) {
            verboseLog(true, "User ID", "Context can't be null.");
            return null;
        }

        SharedPreferences prefs = getUserDefaults(context);
        userId = prefs.getString("OptimizelyUserId", null);

        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // commit() writes synchronously, so the new ID is on disk before it is returned.
            prefs.edit().putString("OptimizelyUserId", userId).commit();
        }

        return userId;
    }

    /**
     * Set User default preference for Shared Preferences
     *
     * @param context Application life cycle context
     * @return user default Shared Preferences for key "OptimizelyUserData"
     */
    public SharedPreferences getUserDefaults(Context context) {
        // The preferences are bound to the first context passed in. Later calls ignore their
        // context argument.
        if (userDefaults == null) {
            userDefaults = context.getSharedPreferences("OptimizelyUserData", Context.MODE_PRIVATE);
        }

        return userDefaults;
    }

    public Context getCurrentContext() {
        return context;
    }

    public Activity getForegroundActivity() {
        return getViews().getCurrentActivity();
    }

    /**
     * Returns a boxed Boolean that is never null.
     */
    public Boolean isEditorEnabled() {
        return runningMode == OptimizelyRunningMode.EDIT;
    }

    public boolean isEditGestureEnabled() {
        // Always false for app store builds, whatever editGestureEnabled is set to.
        return editGestureEnabled && !OptimizelyUtils.isAppStoreApp(getCurrentContext());
    }

    public boolean isVisualExperimentsEnabled() {
        return visualExperiments;
    }

    public static String getUserId(Context context) {
        return sharedInstance().instanceGetUserId(context);
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isActive() {
        // STARTING counts as active, so calls made while the data file is still downloading are
        // accepted.
        return startState != OptimizelyStartState.NOT_STARTED && startState != OptimizelyStartState.STOPPED;
    }

    public OptimizelyIdManager getIdManager() {
        return idManager;
    }

    public OptimizelyDownloader getDownloader() {
        return cdnDownloader;
    }

    public  OptimizelyAssets getAssets() { return assets; }

    public OptimizelyScreenshot getScreenshot() { return screenshot; }

    public OptimizelyFontsManager getFontsManager() {
        return fontsManager;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    public OptimizelyLogBuffer getLogBuffer() {
        return logBuffer;
    }

    public OptimizelyAudiencesManager getAudiencesManager() { return audiencesManager; }
}
