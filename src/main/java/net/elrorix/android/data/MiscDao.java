/*
 * Loads app-wide data outside the screen code: the remote properties document with an on-device
 * JSON copy, the name-to-URL map of API endpoints, TTML captions and vanity-name lookups. Most
 * features come in pairs. One method does the work and throws DaoException on the calling thread,
 * and a public wrapper runs it through ThreadHelper and reports to a DaoHandler or a pair of
 * Handlers. Both property paths end by installing the result in the Properties singleton, so the
 * stored copy can be loaded first and later replaced by a fresh fetch. The network wrappers for
 * properties and API URLs queue nothing when the application reports no connection.
 */
package net.elrorix.android.data;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.model.gson.VanityResponse;
import com.elrorix.android.net.RestClient;
import com.elrorix.android.net.TimedTextElement;
import com.elrorix.android.storage.ObjectCache;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.ThreadHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.Property;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MiscDao {

    /**
     * Sets Properties singleton with cached properties, runs on background
     * thread.
     */
    public static void getCachedProperties(final Context context,
            final Handler successHandler, final Handler errorHandler) {
        // Failures are only logged here. When no properties JSON is stored, or the stored text no
        // longer parses, the singleton keeps whatever it already held.
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                Logger.d("FlxMain", "MiscDao.getCachedProperties");
                try {
                    Property properties = getCachedProperties(context);
                    if (properties != null) {
                        Properties.instance().setProperties(properties);
                    }
                } catch (DaoException de) {
                    Logger.w("FlxMain", "MiscDao.getCachedProperties", de);
                }
            }
        }, "getCachedProperties");
    }

    /**
     * Fetch and set Properties singleton, returns on background thread.
     */
    public static void fetchProperties(final Context context,
            final DaoHandler handler) {
        // With no connection the runnable is never queued, and the handler receives neither a
        // success nor an exception message.
        if (ElrorixApplication.isConnected()) {
            ThreadHelper.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Logger.d("FlxMain", "MiscDao.fetchProperties");
                    try {
                        Property properties = fetchProperties(context);
                        // The properties go into the singleton before the handler hears of
                        // success, so code reacting to the success message already sees the new
                        // values.
                        Properties.instance().setProperties(properties);
                        if (handler != null) {
                            handler.sendSuccessMessage();
                        }
                    } catch (DaoException de) {
                        Logger.w("FlxMain", "MiscDao.fetchProperties", de);
                        if (handler != null) {
                            handler.sendExceptionMessage(de);
                        }
                    }
                }
            });
        }
    }

    
    /**
     * Returns null, not an exception, when nothing has been stored yet; a stored string that fails
     * to parse becomes a DaoException.
     */
    private static Property getCachedProperties(Context context) throws DaoException {
        String jsonString = new ObjectCache(context).getPropertiesJson();
        if (jsonString == null) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject(jsonString);
            final Property properties = new Property(json);
            return properties;
        } catch (JSONException je) {
            throw DaoException.create(je);
        }
    }

    private static Property fetchProperties(Context context) throws DaoException {
        final RestClient client = new RestClient(ApiBuilder.properties());
        final String response;
        try {
            // false is passed to get here, unlike the plain get() used elsewhere, and the status
            // code is not consulted; only a null body counts as a SERVER_DATA error.
            response = client.get(false).getResponse();
        } catch (final IOException ie) {
            throw DaoException.create(ie);
        }

        if (response == null) {
            throw DaoException.create(DaoException.Type.SERVER_DATA,
                    "No response");
        }

        final Property properties;
        try {
            final JSONObject json = new JSONObject(response);
            properties = new Property(json);
        } catch (JSONException je) {
            throw DaoException.create(je);
        }

        // Saving comes only after the parse succeeded, so a body that is not a valid properties
        // object never replaces the copy that getCachedProperties reads.
        new ObjectCache(context).savePropertiesJson(response);
        return properties;
    }

    /**
     * Fetches apiUrls() and passes the decoded name-to-url map to apiBuilder.
     */
    public static boolean fetchApiUrls(ApiBuilder2 apiBuilder)
            throws IOException, DaoException {
        // This either returns true or throws. An IOException from the request passes through
        // unwrapped, while JSON problems are logged and wrapped in DaoException.
        String url = ApiBuilder.apiUrls();
        RestClient restClient = RestClient.getAt(url);
        String response = restClient.getResponse();
        JSONObject obj;
        try {
            obj = new JSONObject(response);
        } catch (JSONException e) {
            Logger.w("FlxApi", "MiscDao.fetchApiUrls decode failed", e);
            throw DaoException.create(e);
        }
        // Every top-level name becomes a key, with its value read as a string: {"a": "u1", "b":
        // "u2"} gives the map a→u1, b→u2. An empty object yields an empty map, which is still
        // passed to setDiscoveredUrls.
        Map<String, String> discoveredUrls = new HashMap<String, String>(obj.length());
        for (int  i = 0; i < obj.length(); i++) {
            try {
                String key = obj.names().getString(i);
                discoveredUrls.put(key, obj.getString(key));
            } catch (JSONException e) {
                Logger.w("FlxApi", "MiscDao.fetchApiUrls put failed", e);
                throw DaoException.create(e);
            }
        }
        apiBuilder.setDiscoveredUrls(discoveredUrls);
        return true;
    }

    /**
     * Calls fetchApiUrls on worker thread and updates the component's apiBuilder
     */
    public static void fetchApiUrls(final Context context, final DaoHandler daoHandler) {
        if (ElrorixApplication.isConnected()) {
            ThreadHelper.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Logger.d("FlxApi", "MiscDao.fetchApiUrls");
                    try {
                        // The ApiBuilder2 is taken from the component reached through context
                        // rather than passed in by the caller.
                        fetchApiUrls(DiWrap.elrorixComponent(context).apiBuilder2());
                        if (daoHandler != null) {
                            daoHandler.sendSuccessMessage();
                        }
                    } catch (IOException e) {
                        Logger.w("FlxApi", "MiscDao.fetchApiUrls IOException", e);
                        if (daoHandler != null) {
                            daoHandler.sendExceptionMessage(DaoException.create(e));
                        }
                    } catch (DaoException e) {
                        if (daoHandler != null) {
                            daoHandler.sendExceptionMessage(e);
                        }
                    }
                }
            });
        }
    }
    

    /**
     * Loads the captions (TTML) at the uri, a web address or a downloaded file, in the background.
     * msg.obj of the success message is the List of TimedTextElement, of the error message the
     * DaoException.
     */
    public static void fetchCaptions(final Handler successHandler, final Handler errorHandler,
            final String captionsUri) {
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    final Reader ttml;
                    // Any string starting with "http", https included, is fetched over the
                    // network. Everything else is parsed as a URI, and its path is opened as a
                    // local file read as UTF-8.
                    if (captionsUri.startsWith("http")) {
                        final RestClient client = new RestClient(captionsUri).get();
                        if (!client.isResponseCodeSuccess()) {
                            throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response");
                        }
                        ttml = new StringReader(client.getResponse());
                    } else {
                        ttml = new InputStreamReader(new FileInputStream(Uri.parse(captionsUri).getPath()), "UTF-8");
                    }
                    // The reader is closed whether parsing succeeds or throws. successHandler and
                    // errorHandler are both used without null checks, so callers must supply both.
                    try {
                        successHandler.sendMessage(Message.obtain(null, 0, TimedTextElement.parse(ttml)));
                    } finally {
                        ttml.close();
                    }
                } catch (DaoException de) {
                    errorHandler.sendMessage(Message.obtain(null, 0, de));
                } catch (IOException | XmlPullParserException | NumberFormatException e) {
                    Logger.w("FlxDrm", "MiscDao.fetchCaptions " + captionsUri, e);
                    errorHandler.sendMessage(Message.obtain(null, 0, DaoException.create(e)));
                }
            }
        }, "fetchCaptions");
    }

    public static VanityResponse getVanityId(String vanityName) throws DaoException {
        final RestClient client = new RestClient(ApiBuilder.vanityLookup(vanityName));
        final VanityResponse vr;
        try {
            vr = client.get().getResponseGson(VanityResponse.class);
        } catch (final IOException ie) {
            throw DaoException.create(ie);
        }
        // A non-empty error field makes this an API failure even though the request itself
        // completed, and its text becomes the exception message. A null or empty error lets the
        // response through.
        if (vr.error != null && !vr.error.isEmpty()) {
            throw DaoException.create(DaoException.Type.SERVER_API, vr.error);
        }
        return vr;
    }

    public static void getVanityId(final String vanityName,
            final DaoHandler daoHandler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    VanityResponse vr = getVanityId(vanityName);
                    if (daoHandler != null) {
                        daoHandler.sendSuccessMessage(vr);
                    }
                } catch (final DaoException de) {
                    Logger.e("FlxApi", "MiscDao.getVanityId failed", de);
                    if (daoHandler != null) {
                        daoHandler.sendExceptionMessage(de);
                    }
                }
            }
        };
        // This variant hands the work to ThreadHelper.runOnNewThread rather than invokeLater. With
        // a null handler, success is dropped and a failure is only logged.
        ThreadHelper.runOnNewThread(runnable);
    }

}
