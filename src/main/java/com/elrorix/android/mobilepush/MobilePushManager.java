package com.elrorix.android.mobilepush;

import android.content.Context;

import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.net.RestClientInternal;
import com.elrorix.android.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the push opt-outs and tag manager channels in {@link PushPrefs}. No push token service is
 * available in this build, so the device is never registered for push messages.
 */
public class MobilePushManager {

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
     * Registers when a token exists and none was registered yet, otherwise records the update time.
     */
    public void standardUpdateHandler(Context context) {
        if (!prefs().getHasRegistered()) {
            getTokenAndRegister(context, false);
        } else {
            prefs().setLastUpdate(System.currentTimeMillis());
        }
    }

    public void getTokenAndRegister(Context context, boolean force) {
        // No push token can be had here; the device stays unregistered.
        Logger.d("FlxPush", "MobilePushManager.getTokenAndRegister no push token service, force " + force);
    }

    /**
     * True when the user has opted out of pushes of this type.
     */
    public boolean getOptStatus(String pushType) {
        return prefs().getOptOuts().contains(pushType);
    }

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
