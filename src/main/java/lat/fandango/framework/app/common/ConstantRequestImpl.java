/*
 * Supplies the fixed endpoints, the app code and the per-request HTTP headers for network calls,
 * with the API key and the authorization value computed by native methods from the loaded library.
 * getRequestHeaders gathers the device model, OS release, locale, package version, device id and
 * client IP into a header map. getConstants and getAppScheme hand back this same instance and the
 * app code.
 */
package lat.fandango.framework.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

import unnamed.ActivityNavigator;
import net.elrorix.android.R;
import unnamed.Injection;
import unnamed.Logger;
import unnamed.RequestConfig;

public class ConstantRequestImpl implements RequestConfig {

    static {
        // Loads the native library once, when the class is initialised; the two native key methods
        // below cannot be called until it has loaded.
        System.loadLibrary( "native-lib" );
    }

    @Override
    public String getBaseUrl() {
        return "https://api.movies.example/" ;
    }

    public String getAppCode() {
        return "movieapp" ;
    }

    /** The request constants a location lookup is made with. */
    public RequestConfig getConstants() {
        return this;
    }

    /** The scheme of the app's own links (movieapp://...): its app code. */
    public String getAppScheme() {
        return getAppCode();
    }

    @Override
    public String getMpsUrl() {
        return "https://mps.media.example" ;
    }

    @Override
    public HashMap<String, String> getRequestHeaders(Context context) {

        String clientePlatform = Build.MODEL + " - " +  Build.VERSION.RELEASE ;
        String langLocale;
        // If a package-info lookup fails, appName keeps this model-and-release text, for example
        // "Pixel 7 - 14", and appVersion keeps "111".
        String appName = clientePlatform;
        String appVersion = "111";
        String DeviceId = Injection.provideDeviceInfo(context).getDeviceId();
        String clientIp = ActivityNavigator.getClientIp();

        try {
            appName = context.getString(R.string.appName) + " - " +
                    "Android" + " - " +
                    android.os.Build.MODEL + " - " +
                    android.os.Build.VERSION.RELEASE  + " - " +
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e, e.getMessage());
        }

        // Builds a tag such as "es-MX" from the default locale's language and country codes.
        langLocale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();


        try {
            appVersion = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e, e.getMessage());
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-api-key", keyEMS(false));
        headers.put("User-Agent", appName);
        headers.put("Accept-Language", langLocale == null ? "es" : langLocale);
        headers.put("app-version", appVersion);
        headers.put("Fingerprint", appName);
        headers.put("App-Id", "YOUR_APP_ID");
        // When no client IP is known, this header falls back to the appName text.
        headers.put("Client-Ip", clientIp != null ? clientIp: appName);
        headers.put("Device-Id", DeviceId);
        return headers;
    }

    @Override
    public String getAccessToken() {
        return "";
    }

    @Override
    public String getAuthorizationKey(long timestamp) {
        // Delegates to native code, passing the caller's timestamp through unchanged.
        return keyAuthorizationParams(timestamp) ;
    }

    @Override
    public String getContentUrl(){
        return "https://content.movies.example/prd/v2/content";
    }

    public native String keyAuthorizationParams(long timestamp);
    public native String keyEMS(boolean isBeta);

}
