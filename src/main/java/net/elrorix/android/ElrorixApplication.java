/*
 * Serves as the app's Android Application object and as a static store for settings and session
 * values that code all over the app reads. At process start, onCreate builds the Dagger component,
 * injects this object, and hands three hooks to a TaskRunner: initTasks sets up crash reporting
 * and system services, uiTasks detects locale and version, and nonBlockingBackgroundTasks opens
 * the "ElrorixPrefs" SharedPreferences and copies stored values into static fields. After that,
 * getters return the cached fields, and most setters change a field and commit the same key
 * through the one shared sEditor, so nothing may call them before isSharedPrefInitialized returns
 * true. Sign-in state is a platform code plus per-platform ids and tokens, which helpers add to
 * form bodies or URL queries. Location setters push coordinates into LocationControl and also
 * store them as strings; the current-location helpers query LocationControl and the platform
 * Geocoder.
 */
package net.elrorix.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.ConditionVariable;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.elrorix.android.activity.common.FacebookLogin;
import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.bootstrap.Startup;
import com.elrorix.android.bootstrap.TaskRunner;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DaggerElrorixComponent;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ExperimentsComponent;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.di.ElrorixModule;
import com.elrorix.android.net.RestClient;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.Experiments;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.ImageWrapper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.OsInfo;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.VersionedUidHelper;
import com.elrorix.android.utils.location.LocationControl;
import com.elrorix.android.widget.ShowtimesWidgetProvider;
import com.elrorix.android.widget.ShowtimesWidgetRemoteViewsService;
import com.elrorix.android.widget.WidgetConfigChangeService;
import com.elrorix.android.widget.WidgetProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.okhttp.FormEncodingBuilder;

import dagger.Lazy;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.elrorix.android.util.ErrorHandler;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Android creates one Application object per process, so the instance fields belong to that object
 * while the static fields are shared by the whole process and are filled step by step as start-up
 * runs.
 */
public class ElrorixApplication extends Application {
    /**
     * Only getTheaterDistance and setTheaterDistance use this key, and getTheaterDistance falls
     * back to 25 when it was never written.
     */
    private static final String PREFERENCE_THEATER_DISTANCE = "PREFERENCE_THEATER_DISTANCE";

    /**
     * These strings are the keys under which values already sit in "ElrorixPrefs". Renaming one
     * leaves the stored value orphaned.
     */
    private static final String PREFS_ELRORIX_ID = "PREFS_ELRORIX_ID";
    private static final String PREFS_ELRORIX_SESSION_KEY = "PREFS_ELRORIX_SESSION_KEY";
    private static final String PREFS_FACEBOOK_USER_ID = "PREFS_FB_USERID";
    private static final String PREFS_FACEBOOK_USER_GENDER = "PREFS_FB_GENDER";
    private static final String PREFS_FB_USERNAME = "PREFS_FB_USERNAME";
    private static final String PREFS_FB_SESSIONKEY = "PREFS_FB_SESSIONKEY";
    private static final String PREFS_ELRORIX_USERNAME = "PREFS_ELRORIX_USERNAME";
    private static final String PREFS_PLATFORM = "PREFS_PLATFORM";
    private static final String PREFERENCE_USE_AUTO_LOCATE = "PREFS_USEAUTOLOCATE";
    private static final String PREFS_FAVORITE_THEATERS = "PREFS_FAVORITETHEATERS";
    private static final String PREFS_POSTER_TOASTSHOWN = "PREFS_POSTER_TOASTSHOWN";
    private static final String PREFS_INSTALL_MS_TIME = "PREFS_INSTALLMSPOSIXTIME";
    private static final String PREFS_FLX_HASH = "PREFS_FLX_HASH";
    private static final String PREFS_FLX_HASH_512 = "PREFS_FLX_HASH_512";
    private static final String PREFS_RETAIL_USER_ID = "PREFS_RETAIL_USER_ID";
    private static final String PREFS_REFERRER = "PREFS_REFERRER";
    private static final String PREFS_EXPERIMENTS = "PREFS_EXPERIMENTS_PERSIST";

    /**
     * The suffix is part of the stored key, so a new suffix would find no saved value and fall
     * back to the default worked out in nonBlockingBackgroundTasks.
     */
    private static final String PREFS_TOS_ACCEPT = "PREFS_TOS_ACCEPT_3.7.2";
    private static final String PREFS_LATITUDE = "PREFS_LATITUDE";
    private static final String PREFS_LONGITUDE = "PREFS_LONGITUDE";
    private static final String PREFS_MANUAL_ZIPCODE = "PREFS_MANUALZIPCODE";
    private static final String PREFS_MOVIE_RATING_OPTION = "PREFS_MOVIERATINGOPTION";
    private static final String PREFS_LAST_TAB = "PREFS_LAST_TAB";
    private static final String PREFS_NETFLIX_OAUTH_TOKEN = "PREFS_NETFLIX_OAUTH_TOKEN";
    private static final String PREFS_NETFLIX_OAUTH_TOKEN_SECRET = "PREFS_NETFLIX_OAUTH_TOKEN_SECRET";
    private static final String PREFS_NETFLIX_USER_ID = "PREFS_NETFLIX_USER_ID";
    private static final String PREFERENCE_LAST_VERSION = "PREFS_LASTVERSION";
    private static final String PREFERENCE_ADMIN_ENABLE = "PREFS_ADMIN_STATE";
    private static final String PREFERENCE_ADMIN_API_SOURCE = "PREFS_ADMIN_APISOURCE";
    private static final String PREFERENCE_ADMIN_DFP_SOURCE = "PREFS_ADMIN_DFPSOURCE";
    private static final String PREFERENCE_ADMIN_AMAZONMOBILE_SOURCE = "PREFS_ADMIN_AMAZONMOBILE_SOURCE";
    private static final String PREFERENCE_ADMIN_SHARETHROUGH_SOURCE = "PREFS_ADMIN_SHARETHROUGH_SOURCE";
    private static final String PREFERENCE_ADMIN_DOUBLECLICK_TEST = "PREFS_ADADMIN_DOUBLECLICK_TEST";
    private static final String PREFERENCE_ADMIN_DISABLE_ADS = "PREFS_ADADMIN_DISABLE_LAUNCH_CAP";
    private static final String PREFERENCE_ADMIN_DISABLE_PREROLL = "PREFS_ADADMIN_DISABLE_PREROLL_CAP";
    private static final String PREFERENCE_ADMIN_DISABLE_POSTITIAL = "PREFS_ADADMIN_DISABLE_POSTITIAL_CAP";
    private static final String PREFERENCE_DIAGNOSTIC_MODE = "PREFS_DIAGNOSTIC_MODE";
    private static final String PREFERENCE_OPTIMIZELY_EDITOR = "PREFS_OPTIMIZELY_EDITOR";
    private static final String PREFS_CUSTOM_HEADERS = "PREFS_CUSTOM_HEADERS";
    private static final String PREFS_AUTHENTICATION_CREDENTIAL = "PREFS_AUTHENTICATION_CREDENTIAL";
    private static final String PREFS_AUTHENTICATION_PASSWORD = "PREFS_AUTHENTICATION_PASSWORD";
    private static final String PREFS_USER_CITY = "PREFS_USER_CITY";
    private static final String PREFS_USER_LOCATION = "PREFS_USER_LOCATION";
    private static final String PREFS_MSK_PROMPT_SHOWN = "PREFS_MSK_PROMPT_SHOWN";
    private static final String PREFS_MIGRATED_TO_RIGHTS = "PREFS_MIGRATED_TO_RIGHTS";

    /**
     * These codes are stored under PREFS_PLATFORM and compared with equals; they pick which id and
     * token the user helpers send.
     */
    private static final String PLATFORM_FACEBOOK = "FBK";
    private static final String PLATFORM_GOOGLE = "GGL";
    private static final String PLATFORM_ELRORIX = "FLX";

    /**
     * Milliseconds since the epoch, read from preferences at start-up; 0 means no install time was
     * stored, which marks a first start.
     */
    public static long sInstallMsPosixTime = 0;

    private static Date sShowtimesDate;

    private static Context sApplicationContext;

    /**
     * DISTANCE_MILE is also the field default, so getDistanceType returns miles until uiTasks has
     * looked at the locale.
     */
    private static final int DISTANCE_MILE = 0;
    private static final int DISTANCE_KM = 1;


    /**
     * Builds a new Date on each call; it supplies the install time on a first start.
     */
    public static final Date getToday() {
        return new Date();
    }

    /**
     * The result of hoursToZero is both the date that is returned and, through addHours(…, 0), the
     * cutoff. If hoursToZero gives today's midnight, then 14:30 on the 5th is after the cutoff and
     * the 5th is returned. Exactly 00:00:00.000 is not after it, so minusOneDay gives the 4th.
     * Calendar.getInstance uses the default time zone.
     */
    public static final Date getTodaysShowtimesDate() {
        Date localCalendarDate;
        Calendar calendar = Calendar.getInstance();
        Date localtime = calendar.getTime();
        localCalendarDate = DateTimeHelper.hoursToZero(localtime);
        final Date nextShowtimedate = DateTimeHelper.addHours(localCalendarDate, 0);
        if (!localtime.after(nextShowtimedate)) {
            //  showtimes not ready; use previous day
            localCalendarDate = DateTimeHelper.minusOneDay(localCalendarDate);
        }
        return localCalendarDate;
    }

    /**
     * Day of year, from 1 to 366. It is appended to the diagnostic-mode key so that the flag lasts
     * a single day.
     */
    public static final int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    private static PackageInfo sElrorixInfo = null;
    private static String sVersionName = null;
    /**
     * Stays 0 and null until uiTasks reads the package info. getVersionCode and getUserAgent
     * return these values, so a call made earlier sees 0 or "null".
     */
    private static int sVersionCode = 0;
    private static String sCountryCode = null;
    private static Locale sLocale;
    private static int sDistanceType = DISTANCE_MILE;
    private static String elrorixId;
    private static String sPlatform;
    private static String elrorixSessionKey;
    private static String elrorixUsername;
    private static String sFacebookUsername;
    private static String sFacebookId;
    private static String sFacebookGender;
    /**
     * Reads default to 2 when PREFS_MOVIERATINGOPTION was never written.
     */
    public static int sMovieRatingType;
    private static int sLastTab;
    /**
     * udt and deviceHash are computed once and stored. On later starts they are read back, not
     * computed again.
     */
    private static String udt;
    private static String deviceHash;
    private static String sRetailUserId;
    public static boolean sUseLocationServiceFlag;
    private static boolean hasAcceptedTos;
    private static String sNetflixOAuthToken = null;
    private static String sNetflixOAuthTokenSecret = null;
    private static String sNetflixUserId = null;
    private static String sNetflixEtag = null;
    private static String sCustomHeaders;
    private static String sServerAuthenticationCredential;
    private static String sServerAuthenticationPassword;
    public static boolean sNetflixStartupValidate = false;
    public static boolean[] sNetflixListIsDirty = {true, true, true, true, true};
    public static String[] sNetworkName = {"Unknown", "GPRS", "Edge", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT",
            "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP"};
    /**
     * Both are null until nonBlockingBackgroundTasks runs. Every setter shares the single editor,
     * so puts left pending on it by one caller are written by the next commit or apply that any
     * caller makes.
     */
    private static SharedPreferences sSettings;
    private static SharedPreferences.Editor sEditor;
    public static boolean sSideMenuFirstShow;
    /**
     * Set by the top-level page when it starts.
     */
    public static Date sToday = new Date();
    /**
     * Screen density: pixels per density-independent pixel.
     */
    public static float sRelativePixel = 1;
    public static Facebook sFacebook;
    /**
     * Response bodies by url hash, for HttpHelper; the 64 most recently used are kept.
     */
    public static LruCache<Integer, byte[]> sElrorixCacheManager = new LruCache<Integer, byte[]>(64);
    private static int sAdminState;
    private static int sAdminApiSource;
    private static int sAdminDfpSource;
    private static int sAdminAmazonMobileSource;
    private static int sAdminSharethroughSource;
    private static String sAdAdminDoubleclickTest;
    private static boolean sAdAdminDisableLaunchCap;
    private static boolean sAdAdminDisablePrerollCap;
    private static boolean sAdAdminDisablePostitialCap;
    private static boolean isDiagnosticMode;
    private static boolean isOptimizelyEditorMode;
    /**
     * Assigned in initTasks. isWifi, isConnected and getConnectionType dereference
     * connectivityManager, so they throw NullPointerException before that point.
     */
    private static TelephonyManager telephonyManager;
    private static ConnectivityManager connectivityManager;
    /**
     * Copy of PREFS_POSTER_TOASTSHOWN in memory, loaded at start-up and set by triggerPosterToast.
     */
    private static boolean sPosterToastShown;

    //A/B testing buckets
    public static int sDartAdTest = 0;

    /**
     * Current display dimensions and rotation; ex: "1232x800__0"
     */
    private static String sCurrentDimensions = "unknown";

    /**
     * check if Network is WiFi
     */
    public static boolean isWifi() {
        boolean isWifi = false;
        // getActiveNetworkInfo returns null when no network is active, so offline reports false
        // and not an error.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if ((null != activeNetwork) && (ConnectivityManager.TYPE_WIFI == activeNetwork.getType())) {
            isWifi = true;
        }
        Logger.d("FlxMain", "ElrorixApplication.isWifi:" + isWifi);
        return isWifi;
    }

    /**
     * The active network's type name (WIFI, MOBILE, ETHERNET, WIMAX...), or NONE when offline.
     */
    public static String getConnectionType() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null) ? activeNetwork.getTypeName() : "NONE";
    }

    /**
     * Whether captions are turned on in the device's accessibility settings.
     */
    public static boolean getCaptionsEnabled() {
        // getSystemService may return null, and the null check turns that case into false.
        CaptioningManager captioning = (CaptioningManager) sApplicationContext.getSystemService(Context.CAPTIONING_SERVICE);
        return captioning != null && captioning.isEnabled();
    }

    /**
     * An instance field that is never persisted, so it resets whenever the process starts again.
     */
    private boolean isBlockMessageShown;

    /**
     * Stays closed until restoreUserCredential opens it after loading every stored credential
     * field. Threads that call block() wait until then, and once opened it remains open because
     * nothing here closes it.
     */
    public static ConditionVariable sCredentialsReady = new ConditionVariable();

    private ElrorixComponent mElrorixComponent;
    @Inject protected GaTagManager mTagManager;
    @Inject protected Lazy<KruxCustomTracker> mKruxTracker;
    @Inject protected Lazy<LocationControl> mLocationControl;
    @Inject protected Lazy<ImageWrapper> mImageWrapper;
    @Inject protected SharedPrefs mSharedPrefs;
    @Inject protected ExperimentsComponent mExperiments;


    /**
     * Returns null until onCreate has built the component.
     */
    public ElrorixComponent component() {
        return mElrorixComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d("FlxMain", "ElrorixApplication.onCreate");
        // Set first because setCurrentDimensions, getCaptionsEnabled, getCurrentAddress and
        // getContext all read this static context.
        sApplicationContext = getApplicationContext();
        // Density maps dp to pixels; a density of 2.0 turns 48dp into 96 pixels.
        sRelativePixel = getResources().getDisplayMetrics().density;

        // The component has to be built and injected before the TaskRunner starts, because every
        // task hook uses injected fields such as mLocationControl, mSharedPrefs, mExperiments and
        // mKruxTracker.
        mElrorixComponent = DaggerElrorixComponent.builder()
                .elrorixModule(new ElrorixModule(this))
                .build();

        mElrorixComponent.inject(this);

        // Each hook of the anonymous TaskRunner forwards to one private method of this class. It
        // reports no blocking background tasks, so runBlockingBgTasks is empty.
        new TaskRunner() {
            @Override
            protected boolean hasBlockingBgTasks() {
                return false;
            }

            @Override
            public void init() {
                initTasks();
            }

            @Override
            public void runUiTasks() {
                uiTasks();
            }

            @Override
            public void runBlockingBgTasks() {

            }

            @Override
            public void runNonBlockingBgTasks() {
                nonBlockingBackgroundTasks();
            }
        }.setName("ElrorixApplication")
                .run();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so that classes in
        // secondary dex files can load before any start-up code touches them.
        MultiDex.install(this);
    }

    private void initTasks() {
        ErrorHandler.setDefaultUncaughtExceptionHandler(this.getApplicationContext());

        final String id = "YOUR_HOCKEYAPP_APP_ID";
        if (null != id) {
            // The listener takes the user id for crash reports from getUserID. Returning true from
            // shouldAutoUploadCrashes lets the crash manager send stored reports without asking
            // the user.
            CrashManager.register(this, id, new CrashManagerListener() {
                @Override
                public String getUserID() {
                    // The Elrorix id is reported only when a user credential is persisted.
                    // Otherwise the listener's default id is used.
                    String userID;
                    if (AccountManager.hasPersistedUserCredential()) {
                        userID = ElrorixApplication.getElrorixId();
                    } else {
                        userID = super.getUserID();
                    }
                    return userID;
                }

                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }
            });
        }

        // Calling get on each Lazy creates the LocationControl and ImageWrapper now, not on first
        // use.
        mLocationControl.get();
        // The two managers are also passed to OsInfo.initialize in nonBlockingBackgroundTasks,
        // which expects them to be set already.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mImageWrapper.get();
    }

    /**
     * Any initializations that need to occur on the main UI Thread.
     */
    private void uiTasks() {
        Properties.instance().identifyDevice(this);

        sLocale = getResources().getConfiguration().locale;
        // The country is lowercased with Locale.US so that the result does not depend on the
        // device locale's case rules. For en_GB, "GB" becomes "gb" and then "uk".
        sCountryCode = sLocale.getCountry().toLowerCase(Locale.US);
        sCountryCode = "gb".equals(sCountryCode) ? "uk" : sCountryCode;

        // Only us, uk and ie use miles. de_DE gives "de" and kilometres, and a locale with no
        // country gives "" and also kilometres.
        if ("us".equals(sCountryCode) || "uk".equals(sCountryCode) || "ie".equals(sCountryCode)) {
            sDistanceType = DISTANCE_MILE;
        } else {
            sDistanceType = DISTANCE_KM;
        }

        try {
            // Flag 0 asks for no extra package details. On NameNotFoundException the name stays
            // null and the code stays 0, and the error is logged.
            sElrorixInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            sVersionName = sElrorixInfo.versionName;
            sVersionCode = sElrorixInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("FlxMain", "ElrorixApplication.onCreate", e);
        }
    }

    private void nonBlockingBackgroundTasks() {
        // Depends on sApplicationContext, which onCreate set.
        ElrorixApplication.setCurrentDimensions();

        // Mode 0 is MODE_PRIVATE. The static getters and setters all go through this one
        // preferences file and the editor taken from it.
        sSettings = getSharedPreferences("ElrorixPrefs", 0);
        sEditor = sSettings.edit();
        // Restores the string that saveExperiments wrote, or passes null when none is stored.
        Experiments.restoreOverrides(mExperiments, sSettings.getString(PREFS_EXPERIMENTS, null));
        // first launch vs upgrade
        sInstallMsPosixTime = sSettings.getLong(PREFS_INSTALL_MS_TIME, 0);
        // When no last version was stored, the running version is used. A start that has an
        // install time but no stored version therefore compares equal and counts as SESSION.
        int lastVersionCode = sSettings.getInt(PREFERENCE_LAST_VERSION,
                getVersionCode());// if it's not set yet assume it's current
        // version
        if (sInstallMsPosixTime == 0) {
            ObjectHolder.instance().put(Properties.VisitType.class.getName(), Properties.VisitType.INSTALL);
            sInstallMsPosixTime = getToday().getTime();
            // These puts are only queued on sEditor. They reach disk at the apply below, or
            // earlier if restoreUserCredential commits a legacy token.
            sEditor.putLong(PREFS_INSTALL_MS_TIME, sInstallMsPosixTime);
            sEditor.putInt(PREFERENCE_LAST_VERSION, getVersionCode());
        } else if (getVersionCode() > lastVersionCode) {// apk upgrade
            ObjectHolder.instance().put(Properties.VisitType.class.getName(), Properties.VisitType.UPGRADE);
            // update last version
            sEditor.putInt(PREFERENCE_LAST_VERSION, getVersionCode());
        } else if (getVersionCode() < lastVersionCode) {
            sEditor.putInt(PREFERENCE_LAST_VERSION, getVersionCode());
        } else {// session
            ObjectHolder.instance().put(Properties.VisitType.class.getName(), Properties.VisitType.SESSION);
        }

        // Defaults to true, so the device location is used until the user turns it off.
        sUseLocationServiceFlag = sSettings.getBoolean(PREFERENCE_USE_AUTO_LOCATE, true);
        sMovieRatingType = sSettings.getInt(PREFS_MOVIE_RATING_OPTION, 2);
        sAdminState = sSettings.getInt(PREFERENCE_ADMIN_ENABLE, 0);
        sAdminApiSource = sSettings.getInt(PREFERENCE_ADMIN_API_SOURCE, 0);
        sAdminDfpSource = sSettings.getInt(PREFERENCE_ADMIN_DFP_SOURCE, 0);
        sAdminAmazonMobileSource = sSettings.getInt(PREFERENCE_ADMIN_AMAZONMOBILE_SOURCE, 0);
        sAdminSharethroughSource = sSettings.getInt(PREFERENCE_ADMIN_SHARETHROUGH_SOURCE, 0);
        sAdAdminDoubleclickTest = sSettings.getString(PREFERENCE_ADMIN_DOUBLECLICK_TEST, null);
        sAdAdminDisableLaunchCap = sSettings.getBoolean(PREFERENCE_ADMIN_DISABLE_ADS, false);
        sAdAdminDisablePrerollCap = sSettings.getBoolean(PREFERENCE_ADMIN_DISABLE_PREROLL, false);
        sAdAdminDisablePostitialCap = sSettings.getBoolean(PREFERENCE_ADMIN_DISABLE_POSTITIAL, false);
        // The key ends in today's day of year. A flag set on day 45 is stored as
        // "PREFS_DIAGNOSTIC_MODE45", the next day reads "…46" and gets false, and the flag comes
        // back on day 45 of a later year.
        isDiagnosticMode = sSettings.getBoolean(PREFERENCE_DIAGNOSTIC_MODE + getDay(), false);
        isOptimizelyEditorMode = sSettings.getBoolean(PREFERENCE_OPTIMIZELY_EDITOR, false);

        // ClassCastException is thrown when the stored value under this key is not an int. The
        // catch falls back to tab 0 instead of failing start-up.
        try {
            sLastTab = sSettings.getInt(PREFS_LAST_TAB, 0);
        } catch (ClassCastException cce) {
            sLastTab = 0;
        }
        // Coordinates are stored as strings and default to "0". A stored value that is not a
        // number throws NumberFormatException here, and nothing catches it.
        double latitude = Double.parseDouble(sSettings.getString(PREFS_LATITUDE, "0"));
        double longitude = Double.parseDouble(sSettings.getString(PREFS_LONGITUDE, "0"));
        String postalCode = sSettings.getString(PREFS_MANUAL_ZIPCODE, null);
        // Passes the saved location to LocationControl; with nothing stored it receives 0, 0 and a
        // null postal code.
        mLocationControl.get().setUserLocation(latitude, longitude, postalCode);

        // Only the comma-separated string is loaded here. The map is built the first time a
        // favorites method calls loadFavoriteTheaterHash.
        sFavoriteTheaterString = sSettings.getString(PREFS_FAVORITE_THEATERS, "");

        // Runs before the TOS and later reads, and opens sCredentialsReady when it finishes.
        restoreUserCredential();
        // The default applies only when the key is absent. With lastVersionCode 379 the user has
        // not accepted; with 380 or more they count as accepted. On a first start lastVersionCode
        // falls back to the running version, so a build of 380 or more also starts out accepted.
        hasAcceptedTos = sSettings.getBoolean(PREFS_TOS_ACCEPT,
                lastVersionCode >= 380);// true if already downloading from older version
        //Netflix Credentials
        sNetflixOAuthToken = sSettings.getString(PREFS_NETFLIX_OAUTH_TOKEN, null);
        sNetflixUserId = sSettings.getString(PREFS_NETFLIX_USER_ID, null);
        sNetflixOAuthTokenSecret = sSettings.getString(PREFS_NETFLIX_OAUTH_TOKEN_SECRET, null);

        ContentResolver contentResolver = getContentResolver();
        // OsInfo gets the managers assigned in initTasks together with the content resolver used
        // for the hashes below.
        OsInfo.instance().initialize(connectivityManager, telephonyManager, contentResolver);
        // Each hash is computed only while its key is missing and is stored in the same pass, so
        // it stays the same across later starts.
        udt = sSettings.getString(PREFS_FLX_HASH, null);
        if (udt == null) {
            udt = VersionedUidHelper.getUdt(contentResolver);
            sEditor.putString(PREFS_FLX_HASH, udt);
        }
        deviceHash = sSettings.getString(PREFS_FLX_HASH_512, null);
        if (deviceHash == null) {
            deviceHash = VersionedUidHelper.getDeviceHash(contentResolver);
            sEditor.putString(PREFS_FLX_HASH_512, deviceHash);
        }
        // The install hash lives in the injected SharedPrefs and not in sSettings; getInstallHash
        // reads it back through the component.
        if (mSharedPrefs.getInstallHash() == null) {
            mSharedPrefs.setInstallHash(VersionedUidHelper.getInstallHash(contentResolver));
        }
        sRetailUserId = sSettings.getString(PREFS_RETAIL_USER_ID, null);
        // apply writes every put queued on sEditor since start-up in the background and does not
        // wait, unlike the commit calls the setters use.
        sEditor.apply();

        // This key is written as a literal here, not through a constant.
        sSideMenuFirstShow = sSettings.getBoolean("PREFS_SIDEMENU_FIRSTSHOW", false);
        sCustomHeaders = sSettings.getString(PREFS_CUSTOM_HEADERS, null);
        sServerAuthenticationCredential = sSettings.getString(PREFS_AUTHENTICATION_CREDENTIAL, null);
        sServerAuthenticationPassword = sSettings.getString(PREFS_AUTHENTICATION_PASSWORD, null);
        sPosterToastShown = sSettings.getBoolean(PREFS_POSTER_TOASTSHOWN, false);
        Logger.d("FlxMain", "Build.VERSION.SDK:" + ElrorixApplication.getAndroidBuildInt() + "  Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
        Logger.d("FlxMain", "ElrorixApplication.onCreate sCountryCode:" + sCountryCode);

        // Worked out once per start; setShowtimesDate can replace it later.
        sShowtimesDate = getTodaysShowtimesDate();

        // Runs on every start, so this state replaces any earlier one: the two widget components
        // listed first are enabled and the showtimes widget pair is disabled. DONT_KILL_APP stops
        // the system from killing the process when a component's state changes.
        getPackageManager().setComponentEnabledSetting(new ComponentName(this,
                WidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        getPackageManager().setComponentEnabledSetting(new ComponentName(this,
                WidgetConfigChangeService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        getPackageManager().setComponentEnabledSetting(new ComponentName(this,
                ShowtimesWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        getPackageManager().setComponentEnabledSetting(new ComponentName(this,
                ShowtimesWidgetRemoteViewsService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // Calling get creates the tracker now.
        mKruxTracker.get();
        Startup.getCachedProperties(this);

        Startup.setupComScore();
    }

    public void initGtmTask() {
        // The flag is set before the container loads, so a second call skips the whole block even
        // if the first is still loading.
        if (!mTagManager.isInitialized()) {
            mTagManager.setInitialized();
            // Asks for a load that may take up to 2 seconds, then waits at most 1000 ms. The
            // tracker is created with the container's tracker id whether or not loading has
            // finished.
            mTagManager.loadContainer(2, TimeUnit.SECONDS);

            //Block for up to 1 second.
            mTagManager.waitOnContainer(1000);

            //Setup GA
            GoogleAnalytics.getInstance(this).newTracker(mTagManager.getTrackerId());
        }
    }

    private void restoreUserCredential() {
        // Builds the legacy client from the fb_key string resource and keeps it in sFacebook for
        // other code.
        Facebook fb = new Facebook(getContext().getString(R.string.fb_key));
        sFacebook = fb;
        AccountManager.restoreFbSessionStore(fb, getContext());
        AccountManager.clearFbSessionStore(getContext()); //to transition from Facebook to Facebook SDK

        // The token is whatever restoreFbSessionStore put into fb. If it is null, the older
        // PREFS_FB_SESSIONKEY preference is tried next.
        String token = fb.getAccessToken();
        if (null == token) { //attempt to retrieve legacy fb access token
            token = sSettings.getString(PREFS_FB_SESSIONKEY, null);
            if (null != token) {
                fb.setAccessToken(token);
                // Writing null removes the legacy key, so the move happens only once. The commit
                // also writes any puts still queued on the shared editor, such as the install time
                // and last version.
                sEditor.putString(PREFS_FB_SESSIONKEY, null);
                sEditor.commit();
                Logger.i("FlxMain", "ElrorixApplication.restoreUserCredential legacy fb restored");
            }
        }

        //Facebook SDK init
        Session session = Session.getActiveSession();
        // A new session is created only when the SDK has no active one. An existing session is
        // just logged.
        if (null == session) {
            session = new Session(getContext());
            if (null != token) {
                Logger.d("FlxFb", "ElrorixApplication.restoreUserCredential Migrate Facebook token");
                // Wraps the token without expiry, last-refresh time, source or permissions, and
                // opens the new session with it. The callback only logs the resulting state.
                AccessToken accessToken = AccessToken.createFromExistingAccessToken(token, null, null, null, null);
                session.open(accessToken, new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState sessionState, Exception e) {
                        Logger.d("FlxFb", "ElrorixApplication.restoreUserCredential.StatusCallback Session state: " + sessionState);
                    }
                });

                Session.setActiveSession(session);
                // Records in SharedPrefs that a token was moved into an SDK session.
                mSharedPrefs.setFacebookMigration(true);
            } else {
                Logger.d("FlxFb", "ElrorixApplication.restoreUserCredential Create new Facebook Session");
                Session.setActiveSession(session);
                // With no token, the new session is made active and openActiveSessionFromCache
                // tries to open it from the SDK's own token cache.
                Session.openActiveSessionFromCache(getContext());
            }
        } else {
            Logger.i("FlxFb", "AccountManager.restoreFbSession Session state: " + session.getState());
        }


        // The profile fields are read after the session step. Any of them can be null when it was
        // never saved.
        sFacebookUsername = sSettings.getString(PREFS_FB_USERNAME, null);
        sFacebookId = sSettings.getString(PREFS_FACEBOOK_USER_ID, null);
        sFacebookGender = sSettings.getString(PREFS_FACEBOOK_USER_GENDER, null);
        elrorixUsername = sSettings.getString(PREFS_ELRORIX_USERNAME, null);
        sPlatform = sSettings.getString(PREFS_PLATFORM, null);
        elrorixId = sSettings.getString(PREFS_ELRORIX_ID, null);
        elrorixSessionKey = sSettings.getString(PREFS_ELRORIX_SESSION_KEY, null);
        if (AccountManager.instance().hasUserCredential()) {
            AccountManager.logUserCredential();
        } else {
            Logger.i("FlxMain", "ElrorixApplication.restoreUserCredential unavailable");
        }
        // Opened last, so a thread released from sCredentialsReady.block() sees every field read
        // above.
        sCredentialsReady.open();
    }

    /**
     * False while offline or while the active network is still connecting.
     */
    public static boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Adds nothing unless AccountManager reports a platform credential. An sPlatform other than
     * FBK, GGL or FLX adds only the "platform" pair. Facebook and Google send platform_user and
     * platform_session; Elrorix sends auth_user and auth_token.
     */
    public static void addCurrentUserPairs(FormEncodingBuilder pairs) {
        if (AccountManager.hasPlatformCredential()) {
            pairs.add("platform", sPlatform);
            if (PLATFORM_FACEBOOK.equals(sPlatform)) {
                pairs.add("platform_user", sFacebookId);
                pairs.add("platform_session", FacebookLogin.getFacebookToken());
            } else if (PLATFORM_GOOGLE.equals(sPlatform)) {
                SharedPrefs sharedPrefs = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs();
                pairs.add("platform_user", sharedPrefs.getGoogleId());
                pairs.add("platform_session", sharedPrefs.getGoogleToken());
            }else if (PLATFORM_ELRORIX.equals(sPlatform)) {
                pairs.add("auth_user", elrorixId);
                pairs.add("auth_token", elrorixSessionKey);
            }
        }
    }

    public static StringBuilder addCurrentUserParameters(
            StringBuilder urlBuilder) {
        if (AccountManager.hasPlatformCredential()) {
            // Adds "?" when the URL has no query yet and "&" otherwise. With PLATFORM_ELRORIX,
            // "/movies" becomes "/movies?platform=FLX&auth_user=<id>&auth_token=<key>" and
            // "/movies?page=2" becomes "/movies?page=2&platform=FLX&…". Any other platform value
            // adds only the platform pair.
            urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&");
            urlBuilder.append("platform").append("=").append(sPlatform);
            if (PLATFORM_FACEBOOK.equals(sPlatform)) {
                urlBuilder.append('&').append("platform_user").append("=").append(sFacebookId);
                urlBuilder.append('&').append("platform_session").append("=")
                        .append(FacebookLogin.getFacebookToken());
            } else if (PLATFORM_GOOGLE.equals(sPlatform)) {
                SharedPrefs sharedPrefs = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs();
                urlBuilder.append('&').append("platform_user").append("=").append(sharedPrefs.getGoogleId());
                urlBuilder.append('&').append("platform_session").append("=").append(sharedPrefs.getGoogleToken());
            }else if (PLATFORM_ELRORIX.equals(sPlatform)) {
                urlBuilder.append('&').append("auth_user").append("=").append(elrorixId);
                urlBuilder.append('&').append("auth_token").append("=").append(elrorixSessionKey);
            }
        }
        return urlBuilder;
    }

    /**
     * Convenience function to get the Current user's Platform ID.
     *
     * @return platform ID
     */
    public static String getCurrentUserPlatformId() {
        // Returns null when AccountManager reports no platform credential or when sPlatform is
        // none of FBK, GGL and FLX; getCurrentUserPlatformSession below follows the same rule.
        String currentPlatformId = null;
        if (AccountManager.hasPlatformCredential()) {
            if (PLATFORM_FACEBOOK.equals(sPlatform)) {
                currentPlatformId = sFacebookId;
            } else if (PLATFORM_GOOGLE.equals(sPlatform)) {
                currentPlatformId = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs().getGoogleId();
            } else if (PLATFORM_ELRORIX.equals(sPlatform)) {
                currentPlatformId = elrorixId;
            }
        }
        return currentPlatformId;
    }

    /**
     * Convenience function to get the Current user's Platform session.
     *
     * @return platform session
     */
    public static String getCurrentUserPlatformSession() {
        String currentSession = null;
        if (AccountManager.hasPlatformCredential()) {
            if (PLATFORM_FACEBOOK.equals(sPlatform)) {
                currentSession = FacebookLogin.getFacebookToken();
            } else if (PLATFORM_GOOGLE.equals(sPlatform)) {
                currentSession = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs().getGoogleToken();
            } else if (PLATFORM_ELRORIX.equals(sPlatform)) {
                currentSession = elrorixSessionKey;
            }
        }
        return currentSession;
    }

    /**
     * The string is the stored form and the map is a lookup built from it on demand. Every add and
     * remove changes the map first and then writes the string back.
     */
    private static HashMap<String, Boolean> sFavoriteTheaterHash;

    private static String sFavoriteTheaterString;

    /**
     * Returns the live map itself, so a caller's changes to it affect this class.
     */
    public static final HashMap<String, Boolean> getFavoriteTheatersList() {
        ElrorixApplication.loadFavoriteTheaterHash();
        return sFavoriteTheaterHash;
    }

    public static final boolean favoriteTheaterFlag(String theaterID) {
        ElrorixApplication.loadFavoriteTheaterHash();
        return sFavoriteTheaterHash.containsKey(theaterID);
    }

    public static final void addFavoriteTheater(String theaterId, Activity caller) {
        ElrorixApplication.loadFavoriteTheaterHash();
        // Add the items to the hash
        if (!sFavoriteTheaterHash.containsKey(theaterId) && !theaterId.equals("0")) {
            sFavoriteTheaterHash.put(theaterId, true);
            Set<String> theaterSet = sFavoriteTheaterHash.keySet();
            // Create comma separated list from Set
            String favString = TextUtils.join(",", theaterSet);
            ElrorixApplication.setFavoriteTheaterString(favString);
        }
    }

    public static final void addFavoriteTheater(String theaterId) {
        addFavoriteTheater(theaterId, null);
    }

    public static final void removeFavoriteTheater(String theaterId) {
        ElrorixApplication.loadFavoriteTheaterHash();
        if (sFavoriteTheaterHash.containsKey(theaterId)) {
            sFavoriteTheaterHash.remove(theaterId);
        }
        // The string is rebuilt and committed even when the id was not a favorite.
        Set<String> theaterSet = sFavoriteTheaterHash.keySet();
        String favString = TextUtils.join(",", theaterSet);
        Logger.d("FlxMain", "ElrorixApplication.removeFavoriteTheaterHash() favString:" + favString);
        setFavoriteTheaterString(favString);
    }

    public static final String getNetflixOAuthToken() {
        return sNetflixOAuthToken;
    }

    /**
     * Token, secret and user id are committed by separate calls, so each is stored on its own and
     * not as a set.
     */
    public static final void setNetflixOAuthToken(String netflixOAuthToken) {
        Logger.sd("FlxMain", "ElrorixApplication.setNetflixOAuthToken " + netflixOAuthToken);
        sNetflixOAuthToken = netflixOAuthToken;
        sEditor.putString(PREFS_NETFLIX_OAUTH_TOKEN, sNetflixOAuthToken);
        sEditor.commit();
    }

    public static final String getNetflixUserId() {
        return sNetflixUserId;
    }

    public static final void setNetflixUserId(String netflixUserId) {
        Logger.d("FlxMain", "ElrorixApplication.setNetflixUserId() sNetflixUserId:" + netflixUserId);
        sNetflixUserId = netflixUserId;
        sEditor.putString(PREFS_NETFLIX_USER_ID, sNetflixUserId);
        sEditor.commit();
    }

    /**
     * The next start compares the stored value with 0, so storing 0 makes that start count as a
     * first start.
     */
    public static final void setPosixInstallTime(long posixInstallTime) {
        Logger.d("FlxMain", "ElrorixApplication.setPosixInstallTime() posixInstallTime:" + posixInstallTime);
        sInstallMsPosixTime = posixInstallTime;
        sEditor.putLong(PREFS_INSTALL_MS_TIME, sInstallMsPosixTime);
        sEditor.commit();
    }

    /** False until the background start task has opened the preferences. */
    public static boolean isSharedPrefInitialized() {
        // Before this returns true, every setter that writes through sEditor and every getter that
        // reads sSettings throws NullPointerException.
        return sEditor != null;
    }

    /** The install referrer stored by InstallReferrerReceiver, or null. */
    public static String getReferrer() {
        // Reads the preference on every call instead of using a cached field.
        return sSettings.getString(PREFS_REFERRER, null);
    }

    public static void setReferrer(String referrer) {
        sEditor.putString(PREFS_REFERRER, referrer);
        sEditor.commit();
    }

    public static final String getNetflixOAuthTokenSecret() {
        return sNetflixOAuthTokenSecret;
    }

    public static final void setNetflixOAuthTokenSecret(
            String netflixOAuthTokenSecret) {
        Logger.sd("FlxMain", "ElrorixApplication.setNetflixOAuthTokenSecret " + netflixOAuthTokenSecret);
        sNetflixOAuthTokenSecret = netflixOAuthTokenSecret;
        sEditor.putString(PREFS_NETFLIX_OAUTH_TOKEN_SECRET,
                sNetflixOAuthTokenSecret);
        sEditor.commit();
    }

    public static final void setNetflixEtag(String netflixEtag) {
        sNetflixEtag = netflixEtag;
    }

    public static final String getRetailUserId() {
        return sRetailUserId;
    }

    public static final void setRetailUserId(String retailUserId) {
        Logger.sd("FlxMain", "ElrorixApplication.setRetailUserId " + retailUserId);
        sRetailUserId = retailUserId;
        sEditor.putString(PREFS_RETAIL_USER_ID, sRetailUserId);
        sEditor.commit();
    }

    private static final void loadFavoriteTheaterHash() {
        // Rebuilds when nothing is cached yet or when the map holds "0", which can only get in
        // through the live map returned by getFavoriteTheatersList.
        if (sFavoriteTheaterHash == null || sFavoriteTheaterHash.containsKey("0")) {
            sFavoriteTheaterHash = new HashMap<String, Boolean>();
            String favString = ElrorixApplication.getFavoriteTheaterString();
            // A null or empty string gives an empty map. "12,34,0" gives the keys 12 and 34,
            // because "0" is skipped.
            if (favString == null) {
                favString = new String();
            }
            if (favString.length() > 0) {
                String[] favoriteTheatersStringArray = favString.split(",");
                for (String s : favoriteTheatersStringArray) {
                    if (!s.equals("0")) {
                        sFavoriteTheaterHash.put(s, true);
                    }
                }
            }
        }
    }

    public static final int getAdminApiSource() {
        return sAdminApiSource;
    }

    public static final int getAdminDfpSource() {
        return sAdminDfpSource;
    }

    public static final int getAdminAmazonMobileSource() {
        return sAdminAmazonMobileSource;
    }

    public static final int getAdminSharethroughSource() {
        return sAdminSharethroughSource;
    }

    public static final String getAdAdminDoubleClickTest() {
        return sAdAdminDoubleclickTest;
    }

    public static final int getAdminState() {
        return sAdminState;
    }

    /**
     * @return whether "Show Elrorix Admin" is enabled in app settings
     */
    public static final boolean isAdminEnabled() {
        // Only the value 1 counts as enabled. enableAdminMode is the only public way to change the
        // state, and it sets 1.
        return sAdminState == 1;
    }

    public static final boolean isAdAdminLaunchCapDisabled() {
        return sAdAdminDisableLaunchCap;
    }

    public static final boolean isAdAdminPrerollCapDisabled() {
        return sAdAdminDisablePrerollCap;
    }

    public static final boolean isAdAdminPostitialCapDisabled() {
        return sAdAdminDisablePostitialCap;
    }

    public static final boolean isDiagnosticMode() {
        return isDiagnosticMode;
    }

    public static final boolean isOptimizelyEditorMode() {
        return isOptimizelyEditorMode;
    }

    public static final void setOptimizelyEditor(boolean state) {
        isOptimizelyEditorMode = state;
        sEditor.putBoolean(PREFERENCE_OPTIMIZELY_EDITOR, state);
        sEditor.commit();
    }

    public static final void enableDiagnosticMode() {
        isDiagnosticMode = true;
        // The key includes today's day of year, so the mode read at start-up is on only if it was
        // enabled on that same day number.
        sEditor.putBoolean(PREFERENCE_DIAGNOSTIC_MODE + ElrorixApplication.getDay(), true);
        sEditor.commit();
    }

    public static void setCurrentDimensions() {
        WindowManager wm = (WindowManager) sApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Rotation is the display's rotation constant from 0 to 3. A 1080 by 1920 display turned
        // 90 degrees can give "1920x1080__1", because width and height are read for the current
        // orientation.
        sCurrentDimensions = d.getWidth() + "x" + d.getHeight() + "__" + d.getRotation();
    }

    /**
     * Returns whether the display is wider than it is tall.
     */
    public static boolean isLandscape(Activity activity) {
        boolean isLandscape = true;
        Display d = activity.getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        // A square display, with equal width and height, counts as not landscape.
        if (height < width) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        return isLandscape;
    }


    public static String getPlatform() {
        return sPlatform;
    }

    /**
     * Any string is stored. Only FBK, GGL and FLX pick platform-specific fields in the user
     * helpers.
     */
    public static void setPlatform(String sPlatform) {
        ElrorixApplication.sPlatform = sPlatform;
        sEditor.putString(PREFS_PLATFORM, sPlatform);
        sEditor.commit();
    }

    public static String getFacebookId() {
        return sFacebookId;
    }

    public static String getElrorixId() {
        return elrorixId;
    }

    public static String getElrorixSessionKey() {
        return elrorixSessionKey;
    }

    public static String getFacebookUsername() {
        return sFacebookUsername;
    }

    public static String getElrorixUsername() {
        return elrorixUsername;
    }

    public static String getFacebookGender() {
        return sFacebookGender;
    }

    public static final String getFavoriteTheaterString() {
        Logger.d("FlxMain", "ElrorixMovieService.getFavoriteTheaterString() sFavoriteTheaterString:" + sFavoriteTheaterString);
        return sFavoriteTheaterString;
    }

    public static int getMovieRatingType() {
        return sMovieRatingType;
    }

    public static int getDistanceType() {
        return sDistanceType;
    }

    public static Date getShowtimesDate() {
        return sShowtimesDate;
    }

    public static int getLastTab() {
        return sLastTab;
    }

    public static String getUdt() {
        return udt;
    }

    public static String getDeviceHash() {
        return deviceHash;
    }

    public static String getInstallHash() {
        SharedPrefs sharedPrefs = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs();
        return sharedPrefs.getInstallHash();
    }

    public static boolean getUseLocationServiceFlag() {
        return sUseLocationServiceFlag;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static boolean hasAcceptedTos() {
        return hasAcceptedTos;
    }

    public static void setTosAccepted(boolean b) {
        hasAcceptedTos = b;
        sEditor.putBoolean(PREFS_TOS_ACCEPT, b);
        sEditor.commit();
    }

    public static void setDeviceHash(String newDeviceHash) {
        deviceHash = newDeviceHash;
        sEditor.putString(PREFS_FLX_HASH_512, newDeviceHash);
        sEditor.commit();
    }

    public static void setAdminApiSource(int apiSource) {
        sAdminApiSource = apiSource;
        sEditor.putInt(PREFERENCE_ADMIN_API_SOURCE, apiSource);
        sEditor.commit();
    }

    public static void setAdminDfpSource(int adSource) {
        sAdminDfpSource = adSource;
        sEditor.putInt(PREFERENCE_ADMIN_DFP_SOURCE, adSource);
        sEditor.commit();
    }

    public static void setAdminAmazonMobileSource(int source) {
        sAdminAmazonMobileSource = source;
        sEditor.putInt(PREFERENCE_ADMIN_AMAZONMOBILE_SOURCE, source);
        sEditor.commit();
    }

    public static void setAdminSharethroughSource(int source) {
        sAdminSharethroughSource = source;
        sEditor.putInt(PREFERENCE_ADMIN_SHARETHROUGH_SOURCE, source);
        sEditor.commit();
    }

    public static void setAdAdminDoubleclickTest(String field) {
        sAdAdminDoubleclickTest = field;
        sEditor.putString(PREFERENCE_ADMIN_DOUBLECLICK_TEST, field);
        sEditor.commit();
    }

    public static void enableAdminMode() {
        setAdminState(1);
    }

    private static void setAdminState(int adminState) {
        sAdminState = adminState;
        sEditor.putInt(PREFERENCE_ADMIN_ENABLE, adminState);
        sEditor.commit();
    }

    public static void setAdAdminDisableLaunchCap(boolean disable) {
        sAdAdminDisableLaunchCap = disable;
        sEditor.putBoolean(PREFERENCE_ADMIN_DISABLE_ADS, disable);
        sEditor.commit();
    }

    public static void setAdAdminDisablePrerollCap(boolean disable) {
        sAdAdminDisablePrerollCap = disable;
        sEditor.putBoolean(PREFERENCE_ADMIN_DISABLE_PREROLL, disable);
        sEditor.commit();
    }

    public static void setAdAdminDisablePostitialCap(boolean disable) {
        sAdAdminDisablePostitialCap = disable;
        sEditor.putBoolean(PREFERENCE_ADMIN_DISABLE_POSTITIAL, disable);
        sEditor.commit();
    }

    public static void setFacebookId(String facebookId) {
        sFacebookId = facebookId;
        sEditor.putString(PREFS_FACEBOOK_USER_ID, facebookId);
        sEditor.commit();
    }

    public static void setFacebookUsername(String facebookUsername) {
        sFacebookUsername = facebookUsername;
        sEditor.putString(PREFS_FB_USERNAME, facebookUsername);
        sEditor.commit();
    }

    public static void setFacebookGender(String facebookGender) {
        sFacebookGender = facebookGender;
        sEditor.putString(PREFS_FACEBOOK_USER_GENDER, facebookGender);
        sEditor.commit();
    }

    public static void setElrorixId(String elrorixId) {
        ElrorixApplication.elrorixId = elrorixId;
        sEditor.putString(PREFS_ELRORIX_ID, ElrorixApplication.elrorixId);
        sEditor.commit();
    }

    public static void setLastTab(int tag) {
        sLastTab = tag;
        // A negative tag changes the field only. The next start restores the last non-negative tag
        // that was saved, or 0.
        if (tag >= 0) {
            sEditor.putInt(PREFS_LAST_TAB, tag);
            sEditor.commit();
        }
    }

    public static void setElrorixSessionKey(String sessionKey) {
        ElrorixApplication.elrorixSessionKey = sessionKey;
        sEditor.putString(PREFS_ELRORIX_SESSION_KEY, elrorixSessionKey);
        sEditor.commit();
    }

    public static void setElrorixUsername(String elrorixUsername) {
        ElrorixApplication.elrorixUsername = elrorixUsername;
        sEditor.putString(PREFS_ELRORIX_USERNAME, elrorixUsername);
        sEditor.commit();
    }

    public static void setFavoriteTheaterString(String favoriteTheaterString) {
        Logger.d("FlxMain", "ElrorixApplication.setFavoriteTheaterString() :" + favoriteTheaterString);
        ElrorixApplication.sFavoriteTheaterString = favoriteTheaterString;
        sEditor.putString(PREFS_FAVORITE_THEATERS, ElrorixApplication.sFavoriteTheaterString);
        sEditor.commit();
    }

    /**
     * Updates LocationControl and stores the coordinates as strings through String.valueOf; 40.7
     * becomes "40.7", which the getters and the next start parse back.
     */
    public static void setUserLocation(LocationControl locationControl, double latitude, double longitude, String postalCode) {
        locationControl.setUserLocation(latitude, longitude, postalCode);
        sEditor.putString(PREFS_LATITUDE, String.valueOf(latitude));
        sEditor.putString(PREFS_LONGITUDE, String.valueOf(longitude));
        sEditor.putString(PREFS_MANUAL_ZIPCODE, postalCode);
        sEditor.commit();
    }

    private static LocationControl locationControl() {
        return DiWrap.elrorixComponentStaticDontUseThis().locationControl();
    }

    /**
     * Reads preferences and not LocationControl, so it returns the stored coordinate, or 0 when
     * none is stored.
     */
    public static double getUserLatitude() {
        return Double.parseDouble(sSettings.getString(PREFS_LATITUDE, "0"));
    }

    public static double getUserLongitude() {
        return Double.parseDouble(sSettings.getString(PREFS_LONGITUDE, "0"));
    }

    public static String getUserZip() {
        return sSettings.getString(PREFS_MANUAL_ZIPCODE, null);
    }

    public static String getUserCity() {
        return sSettings.getString(PREFS_USER_CITY, null);
    }

    /**
     * The setters below change one part of the user's location and keep the others.
     */
    public static void setUserLatitude(double latitude) {
        // Each partial setter reads the other two parts back from preferences, then writes all
        // three and updates LocationControl.
        setUserLocation(locationControl(), latitude, getUserLongitude(), getUserZip());
    }

    public static void setUserLongitude(double longitude) {
        setUserLocation(locationControl(), getUserLatitude(), longitude, getUserZip());
    }

    public static void setUserZip(String zip) {
        setUserLocation(locationControl(), getUserLatitude(), getUserLongitude(), zip);
    }

    /**
     * Stored in preferences only; the city is not passed to LocationControl.
     */
    public static void setUserCity(String city) {
        sEditor.putString(PREFS_USER_CITY, city);
        sEditor.commit();
    }

    /**
     * The user's chosen location as shown to them: a zip, or the place picked from a search.
     */
    public static void setUserLocation(String location) {
        // Kept under its own key, apart from the coordinates and zip, and not passed to
        // LocationControl.
        sEditor.putString(PREFS_USER_LOCATION, location);
        sEditor.commit();
    }

    public static String getUserLocation() {
        return sSettings.getString(PREFS_USER_LOCATION, null);
    }

    /**
     * Policy 0 uses the location the user chose; any other policy uses the device location.
     */
    public static void setLocationPolicy(int policy) {
        setUseLocationServiceFlag(policy != 0);
    }

    public static void stopLocationRequest() {
        locationControl().stopLocation();
    }

    /**
     * The postal code of the device's current location, looked up with the platform geocoder;
     * null when there is no location or no match. May block on the network.
     */
    public static String getCurrentZip() {
        final Address address = getCurrentAddress();
        return address == null ? null : address.getPostalCode();
    }

    public static String getCurrentCity() {
        final Address address = getCurrentAddress();
        return address == null ? null : address.getLocality();
    }

    /**
     * The device's current coordinates; 0 when there is no fix.
     */
    public static double getCurrentLatitude() {
        final android.location.Location location = locationControl().getCurrentRealLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public static double getCurrentLongitude() {
        final android.location.Location location = locationControl().getCurrentRealLocation();
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * The device's current place as shown to the user; "" when it can't be looked up.
     */
    public static String getCurrentLocationDisplay() {
        return LocationControl.getLocationDisplay(getCurrentAddress());
    }

    /** Whether the device's location is in use and known. */
    public static boolean isCurrentLocationAvailable() {
        return getUseLocationServiceFlag() && locationControl().getCurrentRealLocation() != null;
    }

    /** Whether the user has stored a location of their own. */
    public static boolean isUserLocationAvailable() {
        // Both coordinates have to be non-zero, so a stored point exactly on the equator or the
        // prime meridian counts as unavailable.
        return getUserLatitude() != 0 && getUserLongitude() != 0;
    }

    private static Address getCurrentAddress() {
        final android.location.Location location = locationControl().getCurrentRealLocation();
        // Geocoder.isPresent is false on devices without a geocoding backend, and then there is
        // nothing to look up.
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // Asks for at most one result in the default locale. An IOException, for example when
            // there is no network, is logged and gives null.
            final List<Address> addresses = new Geocoder(sApplicationContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            Logger.w("FlxMain", "ElrorixApplication.getCurrentAddress", e);
            return null;
        }
    }

    /**
     * The signed-in user's id on their platform, as getCurrentUserPlatformId.
     */
    public static String getPlatformId() {
        return getCurrentUserPlatformId();
    }

    /**
     * The signed-in user's name on their platform; null when no one is signed in.
     */
    public static String getPlatformUsername() {
        if (!AccountManager.hasPlatformCredential()) {
            return null;
        }
        // The Google branch returns the Google id as the name, because no separate Google name is
        // read here.
        if (PLATFORM_FACEBOOK.equals(sPlatform)) {
            return sFacebookUsername;
        } else if (PLATFORM_ELRORIX.equals(sPlatform)) {
            return elrorixUsername;
        } else if (PLATFORM_GOOGLE.equals(sPlatform)) {
            return DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs().getGoogleId();
        }
        return null;
    }

    /**
     * For example "Android/5.2.1 (Pixel 4; Android 11)".
     */
    public static String getUserAgent() {
        return "Android/" + sVersionName + " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * The flag is only ever set to true here; nothing in this class clears it.
     */
    public static boolean hasMskPromptShown() {
        return sSettings.getBoolean(PREFS_MSK_PROMPT_SHOWN, false);
    }

    public static void setMskPromptShown() {
        sEditor.putBoolean(PREFS_MSK_PROMPT_SHOWN, true);
        sEditor.commit();
    }

    /**
     * True once the user's collection has been loaded as locker rights, so it can be shown
     * offline.
     */
    public static boolean hasMigratedToRights() {
        return sSettings.getBoolean(PREFS_MIGRATED_TO_RIGHTS, false);
    }

    public static void setMigratedToRights() {
        sEditor.putBoolean(PREFS_MIGRATED_TO_RIGHTS, true);
        sEditor.commit();
    }

    /**
     * Promo images of the rewards (MSK) entry on My Movies. No promo image is configured, so the
     * page keeps its bundled image.
     */
    public static String getMskUserPromoUrl() {
        return null;
    }

    public static String getMskAnonPromoUrl() {
        return null;
    }

    public static void setMovieRatingType(int movieRatingType) {
        sMovieRatingType = movieRatingType;
        sEditor.putInt(PREFS_MOVIE_RATING_OPTION, sMovieRatingType);
        sEditor.commit();
    }

    public static void setShowtimesDate(Date showtimesDate) {
        Logger.d("FlxMain", "ElrorixApplication.setShowtimesDate date:" + showtimesDate);
        ElrorixApplication.sShowtimesDate = showtimesDate;
    }

    public static void setUseLocationServiceFlag(boolean useLocationServiceFlag) {
        sUseLocationServiceFlag = useLocationServiceFlag;
        sEditor.putBoolean(PREFERENCE_USE_AUTO_LOCATE, useLocationServiceFlag);
        sEditor.commit();
    }

    /**
     * Gets the Country Code.
     *
     * @return the Country Code.
     */
    public static String getCountryCode() {
        return sCountryCode;
    }

    /**
     * @return Theater search distance
     */
    public static int getTheaterDistance() {
        // Returns 25 until setTheaterDistance has stored a value.
        return sSettings.getInt(PREFERENCE_THEATER_DISTANCE, 25);
    }

    /**
     * @param distance theater search distance
     */
    public static void setTheaterDistance(int distance) {
        sEditor.putInt(PREFERENCE_THEATER_DISTANCE, distance);
        sEditor.commit();
    }

    /**
     * Get the Android Build version. Review API Levels and android.os.Build.VERSION_CODES.
     *
     * @return the Android Build version.
     */
    public static int getAndroidBuildInt() {
        return F.API_LEVEL;
    }

    /**
     * Get the Locale of the Android Device.
     *
     * @return The Locale of the Android Device.
     */
    public static Locale getLocale() {
        return sLocale;
    }

    public static boolean isSideMenuEnabled() {
        return true;
    }

    public static void saveExperiments(String serializedOverrides) {
        // Null removes the key, so the next start restores no overrides. An empty string is stored
        // as it is.
        if (serializedOverrides == null) {
            sEditor.remove(PREFS_EXPERIMENTS);
        } else {
            sEditor.putString(PREFS_EXPERIMENTS, serializedOverrides);
        }
        sEditor.commit();
    }

    /**
     * Returns true once across all starts, then false from then on: the first call stores the flag
     * and reports true, and every later call finds it set.
     */
    public static boolean triggerPosterToast() {
        boolean showPosterFlag = true;
        if (sPosterToastShown) {
            showPosterFlag = false;
        } else {
            sPosterToastShown = true;
            sEditor.putBoolean(PREFS_POSTER_TOASTSHOWN, true);
            sEditor.commit();
        }
        return showPosterFlag;
    }

    /**
     * Works the other way from triggerPosterToast. The first call in this process returns false
     * and sets the flag, and later calls return true. The flag is not persisted.
     */
    public boolean triggerBlockMessage() {
        boolean showBlockMessageFlag = true;
        if (!isBlockMessageShown) {
            isBlockMessageShown = true;
            showBlockMessageFlag = false;
        }
        return showBlockMessageFlag;
    }

    public static String getCustomHeaders() {
        return sCustomHeaders;
    }

    public static void setCustomHeaders(String customHeaders) {
        // A value made only of whitespace, such as "  ", becomes null and so removes the key. The
        // two authentication setters below follow the same rule.
        if (customHeaders != null && customHeaders.trim().isEmpty()) {
            customHeaders = null;
        }
        sCustomHeaders = customHeaders;
        sEditor.putString(PREFS_CUSTOM_HEADERS, customHeaders);
        sEditor.commit();
        // RestClient.wipeCache is called on every call, even when the value has not changed.
        RestClient.wipeCache();
    }

    public static String getServerAuthenticationCredential() {
        return sServerAuthenticationCredential;
    }

    public static String getServerAuthenticationPassword() {
        return sServerAuthenticationPassword;
    }

    public static void setServerAuthenticationCredential(String serverAuth) {
        if (serverAuth != null && serverAuth.trim().isEmpty()) {
            serverAuth = null;
        }
        sServerAuthenticationCredential = serverAuth;
        sEditor.putString(PREFS_AUTHENTICATION_CREDENTIAL, serverAuth);
        sEditor.commit();
        RestClient.wipeCache();
    }

    public static void setServerAuthenticationPassword(String serverAuth) {
        if (serverAuth != null && serverAuth.trim().isEmpty()) {
            serverAuth = null;
        }
        sServerAuthenticationPassword = serverAuth;
        sEditor.putString(PREFS_AUTHENTICATION_PASSWORD, serverAuth);
        sEditor.commit();
        RestClient.wipeCache();
    }

    @Deprecated
    public static Context getContext() {
        // Null until onCreate sets it at the start of process start-up.
        return sApplicationContext;
    }
}
