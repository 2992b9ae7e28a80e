package com.elrorix.android.mobilepush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.mobilepush.model.PushCheckRequest;
import com.elrorix.android.mobilepush.model.PushCheckResponse;
import com.elrorix.android.mobilepush.model.PushRegisterRequest;
import com.elrorix.android.mobilepush.model.PushRequest;
import com.elrorix.android.mobilepush.model.PushResponse;
import com.elrorix.android.mobilepush.model.PushUpdateRequest;
import com.elrorix.android.mobilepush.model.PushValues;
import com.elrorix.android.net.RestClientInternal;
import com.elrorix.android.utils.Logger;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ApiBuilder;

/**
 * Registers the device's push token with the push server and keeps the server's values current:
 * the opt-outs and tag manager channels kept in {@link PushPrefs}, the locale and the device facts.
 * The values are sent in four groups (main, location, targeting, state); an update carries only the
 * groups whose hash differs from the one stored at the last successful request.
 */
public class MobilePushManager {

    /** The sender whose tokens are asked for; PushListener accepts messages from it alone. */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context mContext;
    private final RestClientInternal mRestClient;
    private final KruxCustomTracker mKrux;
    private PushPrefs mPrefs;

    public MobilePushManager(Context context, RestClientInternal restClient, KruxCustomTracker krux) {
        mContext = context;
        mRestClient = restClient;
        mKrux = krux;
    }

    private PushPrefs prefs() {
        if (mPrefs == null) {
            mPrefs = new PushPrefs(mContext);
        }
        return mPrefs;
    }

    public void init() {
        prefs();
    }

    /**
     * Registers when no registration succeeded yet; otherwise checks the device with the server and
     * sends the values that changed since the last request. A failed request is tried again at the
     * next start.
     */
    public synchronized void standardUpdateHandler(Context context) {
        if (!prefs().getHasRegistered()) {
            getTokenAndRegister(context, false);
            return;
        }
        String deviceId = ElrorixApplication.getDeviceHash();
        PushCheckResponse check = send(new PushCheckRequest(deviceId), PushCheckResponse.class);
        if (check == null) {
            return;
        }
        if (!check.exists || !check.registered) {
            getTokenAndRegister(context, true);
            return;
        }
        String token = prefs().getCurrentToken();
        int[] hashes = putValues(new PushValues(deviceId), context, token);
        int[] stored = {prefs().getMainValuesHash(), prefs().getLocationValuesHash(),
                prefs().getTargetingValuesHash(), prefs().getStateValuesHash()};
        PushUpdateRequest update = new PushUpdateRequest(deviceId);
        boolean changed = false;
        for (int group = 0; group < hashes.length; group++) {
            if (!check.populated || hashes[group] != stored[group]) {
                putGroup(group, update.values, context, token);
                changed = true;
            }
        }
        if (!changed) {
            Logger.d("FlxPush", "MobilePushManager.standardUpdateHandler nothing changed");
            return;
        }
        if (send(update, PushResponse.class) != null) {
            storeHashes(hashes);
        }
    }

    /**
     * Gets the push token and registers it with all the values. Unless forced, a token that is
     * already registered is not sent again.
     */
    public synchronized void getTokenAndRegister(Context context, boolean force) {
        String token;
        try {
            token = InstanceID.getInstance(context).getToken(SENDER_ID, "GCM");
        } catch (IOException e) {
            Logger.w("FlxPush", "MobilePushManager.getTokenAndRegister no token", e);
            return;
        }
        if (!force && prefs().getHasRegistered() && token.equals(prefs().getCurrentToken())) {
            return;
        }
        PushRegisterRequest request = new PushRegisterRequest(ElrorixApplication.getDeviceHash());
        int[] hashes = putValues(request.values, context, token);
        if (send(request, PushResponse.class) != null) {
            prefs().setCurrentToken(token);
            prefs().setHasRegistered();
            storeHashes(hashes);
        }
    }

    private void storeHashes(int[] hashes) {
        prefs().setMainValuesHash(hashes[0]);
        prefs().setLocationValuesHash(hashes[1]);
        prefs().setTargetingValuesHash(hashes[2]);
        prefs().setStateValuesHash(hashes[3]);
        prefs().setLastUpdate(System.currentTimeMillis());
    }

    /** Puts every group into the values; returns the groups' hashes. */
    private int[] putValues(PushValues values, Context context, String token) {
        int[] hashes = new int[4];
        for (int group = 0; group < hashes.length; group++) {
            hashes[group] = putGroup(group, values, context, token);
        }
        return hashes;
    }

    /** Puts one group (0 main, 1 location, 2 targeting, 3 state) into the values; returns its hash. */
    private int putGroup(int group, PushValues v, Context context, String token) {
        switch (group) {
            case 0:
                v.token = token;
                v.token_platform = "gcm";
                v.locale = Objects.toString(ElrorixApplication.getLocale(), null);
                boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                v.build_type = debuggable ? "debug" : "release";
                v.package_name = context.getPackageName();
                v.device_type = ApiBuilder.getDeviceType();
                v.device_model = Build.MODEL;
                v.device_make = Build.MANUFACTURER;
                v.version_code = ElrorixApplication.getVersionCode();
                v.version_name = ElrorixApplication.getVersionName();
                v.platform_version = Build.VERSION.SDK_INT;
                return Objects.hash(v.token, v.token_platform, v.locale, v.build_type, v.package_name, v.device_type,
                        v.device_model, v.device_make, v.version_code, v.version_name, v.platform_version);
            case 1:
                v.country = ElrorixApplication.getCountryCode();
                v.timezone = TimeZone.getDefault().getID();
                return Objects.hash(v.country, v.timezone);
            case 2:
                v.krux_segments = sorted(mKrux.getKruxSegments());
                v.gtm_channels = sorted(prefs().getGtmChannels());
                return Objects.hash(v.krux_segments, v.gtm_channels);
            default:
                v.opt_outs = sorted(prefs().getOptOuts());
                return Objects.hash(v.opt_outs);
        }
    }

    private static ArrayList<String> sorted(Collection<String> items) {
        ArrayList<String> list = new ArrayList<>();
        if (items != null) {
            list.addAll(items);
            Collections.sort(list);
        }
        return list;
    }

    /**
     * Posts the request as JSON to the push server; the answer, or null when there is no server,
     * the request failed or the server did not report success.
     */
    private <T extends PushResponse> T send(PushRequest request, Class<T> type) {
        String url = ApiBuilder.getMobilePushUrl();
        if (url == null) {
            Logger.d("FlxPush", "MobilePushManager.send no push server for " + request.operation);
            return null;
        }
        Gson gson = new Gson();
        Request post = new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(request))).build();
        try {
            Response response = mRestClient.getClient().newCall(post).execute();
            T answer = gson.fromJson(response.body().string(), type);
            if (answer == null || !answer.success) {
                Logger.w("FlxPush", "MobilePushManager.send " + request.operation + " failed: "
                        + (answer == null ? response.code() : answer.errorMessage));
                return null;
            }
            return answer;
        } catch (IOException | JsonParseException e) {
            Logger.w("FlxPush", "MobilePushManager.send " + request.operation + " failed", e);
            return null;
        }
    }

    /**
     * True when the user has opted out of pushes of this type.
     */
    public boolean getOptStatus(String pushType) {
        return prefs().getOptOuts().contains(pushType);
    }

    /** The change is sent with the next update. */
    public void setOptStatus(String pushType, boolean optOut) {
        Set<String> optOuts = new HashSet<>(prefs().getOptOuts());
        if (optOut) {
            optOuts.add(pushType);
        } else {
            optOuts.remove(pushType);
        }
        prefs().setOptOuts(optOuts);
    }

    public void updateGtmAdd(String channel) {
        Set<String> channels = new HashSet<>(prefs().getGtmChannels());
        channels.add(channel);
        prefs().setGtmChannels(channels);
    }

    public void updateGtmRemove(String channel) {
        Set<String> channels = new HashSet<>(prefs().getGtmChannels());
        channels.remove(channel);
        prefs().setGtmChannels(channels);
    }
}
