/*
 * Loads a Google Tag Manager container and connects its function-call tags and one macro to Adobe
 * Analytics, comScore streaming, Krux, Optimizely and the push manager. loadContainer requests a
 * fresh container with a bundled raw file as fallback; its result callback keeps the holder and
 * registers this object as the container-available listener. onContainerAvailable stores the
 * container, registers every callback by the name the container calls it with, opens the gate that
 * waitOnContainer blocks on, then checks whether the container is stale. The comScore callbacks
 * share one stopped flag, so each new playback first stops a running one. mIsRefreshing keeps
 * refreshOldContainer from requesting a second refresh while one is pending.
 */
package com.elrorix.android.analytics;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.ConditionVariable;

import com.adobe.mobile.Analytics;
import com.comscore.streaming.StreamingTag;
import com.elrorix.android.mobilepush.MobilePushManager;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.location.LocationControl;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.optimizely.Optimizely;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaTagManager implements ContainerHolder.ContainerAvailableListener {
    /**
     * Set only through setInitialized and never cleared here.
     */
    private boolean mIsInitialized = false;
    /**
     * True while no comScore playback is running; starting true means the first play call skips
     * the stop.
     */
    private boolean mIsComScoreStreamStopped = true;
    /**
     * Set when a stale-container refresh is requested; cleared when no refresh is needed or when a
     * container arrives.
     */
    private boolean mIsRefreshing;
    private TagManager mTagManager;
    private Container mContainer;
    private ContainerHolder mContainerHolder;
    /**
     * Closed until the first onContainerAvailable opens it; nothing here closes it again, so later
     * waits return at once.
     */
    private ConditionVariable mContainerWait;
    private LocationControl mLocationControl;
    private KruxCustomTracker mKruxTracker;
    private MobilePushManager mPushManager;
    private StreamingTag mComScoreStreamingTag;
    /**
     * Static, so the once-only location report covers every instance until
     * resetOmnitureLocationFlag clears it.
     */
    private static boolean hasUpdatedLocation;

    /**
     * Macro getUdtPool: buckets the UDT by its last two decimal digits, e.g. 12345 gives 45; a
     * negative number keeps its sign, so -12345 gives -45.
     */
    private Container.FunctionCallMacroCallback mUdtPoolCallback = new Container.FunctionCallMacroCallback() {
        
        public Object getValue(String name, Map<String, Object> parameters) {
            String udt = ElrorixApplication.getUdt();
            Long udtPool;
            try {
                udtPool = Long.parseLong(udt) % 100L;
            } catch (NumberFormatException nfe) {
                // Unparsable or null text lands in bucket 99.
                udtPool = 0L + 99L;
            }
            return udtPool % 100L;
        }
    };

    /**
     * Tag comscoreTrackVideo: stops any playback still running so the new part starts from a
     * stopped stream, copies the tag parameters into a raw map as metadata, starts content
     * playback and marks the stream running.
     */
    private Container.FunctionCallTagCallback mComScoreTrackVideo = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            if (!mIsComScoreStreamStopped) {
                mComScoreStreamingTag.stop();
                mIsComScoreStreamStopped = true;
            }
            HashMap metadata = new HashMap();
            Set<String> parameterKeys = parameters.keySet();

            for (String key : parameterKeys) {
                metadata.put(key, parameters.get(key));
            }
            Logger.d("FlxGa", "GaTagManager.mComScoreTrackVideo");
            mComScoreStreamingTag.playVideoContentPart(metadata);
            mIsComScoreStreamStopped = false;
        }
    };

    /**
     * Same sequence as the video tag, but starts an advertisement part.
     */
    private Container.FunctionCallTagCallback mComScoreTrackAdvertisement = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            if (!mIsComScoreStreamStopped) {
                mComScoreStreamingTag.stop();
                mIsComScoreStreamStopped = true;
            }
            HashMap metadata = new HashMap();
            Set<String> parameterKeys = parameters.keySet();

            for (String key : parameterKeys) {
                metadata.put(key, parameters.get(key));
            }
            Logger.d("FlxGa", "GaTagManager.mComScoreTrackAdvertisement");
            mComScoreStreamingTag.playVideoAdvertisement(metadata);
            mIsComScoreStreamStopped = false;
        }
    };

    /**
     * Stops even if already stopped, and marks the stream stopped so the next play call skips its
     * own stop.
     */
    private Container.FunctionCallTagCallback mComScoreStopVideo = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            Logger.d("FlxGa", "GaTagManager.mComScoreStopVideo");
            mComScoreStreamingTag.stop();
            mIsComScoreStreamStopped = true;
        }
    };
    
    /**
     * Tag omnitureTrackAction: the action parameter becomes the Adobe action name, every other
     * parameter goes into context data, and the container's experiment fields are added.
     */
    private Container.FunctionCallTagCallback mOmnitureActionCallback = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            // An absent action key leaves the action name as the empty string.
            String event = "";
            HashMap<String, Object> data = new HashMap<String, Object>();
            Set<String> parameterKeys = parameters.keySet();

            for (String key : parameterKeys) {
                if (key.equals("action")) {
                    event = parameters.get(key).toString();
                } else {
                    data.put(key, parameters.get(key));
                }
            }
            
            addExperimentData(data);
            Logger.d("FlxGa", "GaTagManager.mOmnitureActionCallback " + event);
            Analytics.trackAction(event, data);

        }
    };

    /**
     * Tag omnitureTrackPage: reports the current real location once until the static flag is
     * reset, then sends pageName as the state name with the other parameters and the experiment
     * fields as context data.
     */
    private Container.FunctionCallTagCallback mOmniturePageCallback = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            // report the current location to Analytics only once
            Location location = mLocationControl.getCurrentRealLocation();
            if (!hasUpdatedLocation && location != null) {
                hasUpdatedLocation = true;
                Analytics.trackLocation(location, null);
            }
            String page = "";
            HashMap<String, Object> data = new HashMap<String, Object>();
            Set<String> parameterKeys = parameters.keySet();
            for (String key : parameterKeys) {
                if (key.equals("pageName")) {
                    // String.valueOf turns a null pageName value into the text null instead of
                    // throwing.
                    page = String.valueOf(parameters.get(key));
                } else {
                    data.put(key, parameters.get(key));
                }
            }
            
            addExperimentData(data);
            Logger.d("FlxGa", "GaTagManager.mOmniturePageCallback " + page);
            Analytics.trackState(page, data);
        }
    };

    /**
     * Shared by pushRegister and pushUnregister, told apart by functionName; a missing or empty
     * channel does nothing, and any other function name is ignored.
     */
    private Container.FunctionCallTagCallback mPushActionCallback = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            String addrParam = (String) parameters.get("channel");
            if (addrParam == null || addrParam.isEmpty())
                return;

            if ("pushRegister".equals(functionName)) {
                mPushManager.updateGtmAdd(addrParam);
            } else if ("pushUnregister".equals(functionName)) {
                mPushManager.updateGtmRemove(addrParam);
            }
        }
    };

    /**
     * Tag kruxTrackPage: optional pageAttributes and userAttributes JSON strings become Bundles,
     * defaulting to empty ones; pageName and engagementType are passed on as given, possibly null.
     */
    private Container.FunctionCallTagCallback mKruxPageCallback = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            Bundle pageAtrs = new Bundle();
            Bundle userAtrs = new Bundle();
            String page = (String) parameters.get("pageName");
            if (parameters.containsKey("pageAttributes"))
                pageAtrs = paramToBundle((String) parameters.get("pageAttributes"));
            if (parameters.containsKey("userAttributes"))
                userAtrs = paramToBundle((String) parameters.get("userAttributes"));

            String engagement = (String) parameters.get("engagementType");
            Logger.d("FlxGa", "GaTagManager.mKruxPageCallback " + page);
            mKruxTracker.trackPageView(page, pageAtrs, engagement, userAtrs);
        }
    };

    /**
     * Tag kruxTrackEvent: a missing eventId is sent as the empty string, and optional
     * eventAttributes JSON becomes a Bundle.
     */
    private Container.FunctionCallTagCallback mKruxEventCallback = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
            String eventId = (String) parameters.get("eventId");
            Bundle eventAtrs = new Bundle();

            if (eventId == null)
                eventId = "";
            if (parameters.containsKey("eventAttributes"))
                eventAtrs = paramToBundle((String) parameters.get("eventAttributes"));

            Logger.d("FlxGa", "GaTagManager.mKruxEventCallback " + eventId);
            mKruxTracker.fireEvent(eventId, eventAtrs);
        }
    };
 
    /**
     * Tag optimizelyTrackEvent: passes the event parameter, possibly null, on as the Optimizely
     * event name.
     */
    private Container.FunctionCallTagCallback mOptimizelyEventCallback = new Container.FunctionCallTagCallback() {
        
        @Override
        public void execute(String functionName, Map<String, Object> parameters) {
        	String eventName = (String) parameters.get("event");
            Logger.d("FlxGa", "GaTagManager.mOptimizelyCallback");
            Optimizely.trackEvent(eventName);
        }
    };
    
    /**
     * Only wires collaborators and creates the closed wait gate and the streaming tag; no
     * container is requested until loadContainer runs.
     */
    public GaTagManager(Context context, LocationControl locationControl, KruxCustomTracker krux, MobilePushManager pushManager) {
        mTagManager = TagManager.getInstance(context);
        mTagManager.setVerboseLoggingEnabled(false);
        mContainerWait = new ConditionVariable();
        mLocationControl = locationControl;
        mKruxTracker = krux;
        mPushManager = pushManager;
        mComScoreStreamingTag = new StreamingTag();
    }

    public boolean isInitialized() {
        return this.mIsInitialized;
    }

    public void setInitialized() {
        this.mIsInitialized = true;
    }

    /**
     * Starts an asynchronous load that prefers a fresh container over the bundled raw one from
     * getContainerRaw; timeout and units bound the wait for the result callback.
     */
    public void loadContainer(int timeout, TimeUnit units) {
        PendingResult<ContainerHolder> pending = this.mTagManager.loadContainerPreferFresh(getContainerId(),
                getContainerRaw());
        // Executes asynchronously
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is kept even on failure, so refresh and refreshOldContainer can still
                // act on it.
                GaTagManager.this.mContainerHolder = containerHolder;
                if (!containerHolder.getStatus().isSuccess()) {
                    Logger.e("FlxGa", "GaTagManager.loadContainer pending.onResult failure loading container, code: "
                    		+ containerHolder.getStatus().getStatusCode());
                } else {
                    Logger.v("FlxGa", "GaTagManager.loadContainer pending.onResult loaded successfully");
                }
                // Callbacks are registered in onContainerAvailable, not here, so they are wired
                // whenever the holder reports a container through that listener.
                mContainerHolder.setContainerAvailableListener(GaTagManager.this);
            }
        }, timeout, units);
    }

    @Override
    public void onContainerAvailable(ContainerHolder containerHolder, String notUsedWhyString) {
        Logger.v("FlxGa", "GaTagManager.onContainerAvailable");
        this.mContainer = containerHolder.getContainer();
        // Waiters in waitOnContainer are released after the callbacks below are registered.
        // Now register our callbacks
        mContainer.registerFunctionCallMacroCallback("getUdtPool", mUdtPoolCallback);
        mContainer.registerFunctionCallTagCallback("omnitureTrackAction", mOmnitureActionCallback);
        mContainer.registerFunctionCallTagCallback("omnitureTrackPage", mOmniturePageCallback);
        mContainer.registerFunctionCallTagCallback("pushRegister", mPushActionCallback);
        mContainer.registerFunctionCallTagCallback("pushUnregister", mPushActionCallback);
        mContainer.registerFunctionCallTagCallback("kruxTrackEvent", mKruxEventCallback);
        mContainer.registerFunctionCallTagCallback("kruxTrackPage", mKruxPageCallback);
        mContainer.registerFunctionCallTagCallback("comscoreTrackVideo", mComScoreTrackVideo);
        mContainer.registerFunctionCallTagCallback("comscoreTrackAdvertisement", mComScoreTrackAdvertisement);
        mContainer.registerFunctionCallTagCallback("comscoreStopVideo", mComScoreStopVideo);
        mContainer.registerFunctionCallTagCallback("optimizelyTrackEvent", mOptimizelyEventCallback);
        mContainerWait.open();
        // If a refresh was already pending, this call returns early; otherwise it can request one
        // for a stale container.
        refreshOldContainer();
        // Whatever refreshOldContainer decided, the flag ends false here, so the next call checks
        // age again.
        mIsRefreshing = false;
    }
    
    //15 minutes past last refresh
    public void refreshOldContainer() {
    	if (mIsRefreshing) {
    		Logger.d("FlxGa", "GaTagManager.refreshOldContainer withheld");
    		return;
    	}
    	mIsRefreshing = true;
    	// 900000 ms is 15 minutes: a container last refreshed 16 minutes ago is refreshed, one
    	// refreshed 14 minutes ago is not.
    	long keepAliveMS = 900000L;
    	// Without a holder nothing can refresh; with a holder but no container yet, a refresh is
    	// requested right away.
    	if (mContainerHolder != null
    			&& (mContainer == null
    				|| mContainer.getLastRefreshTime() + keepAliveMS < Calendar.getInstance().getTimeInMillis())) {
    		Logger.d("FlxGa", "GaTagManager.refreshOldContainer refreshing stale container");
    		// The flag stays set until onContainerAvailable clears it, so calls in between are
    		// withheld.
    		mContainerHolder.refresh();
    	} else {
    		Logger.v("FlxGa", "GaTagManager.refreshOldContainer not needed");
    		mIsRefreshing = false;
    	}
    }

    /**
     * Blocks the caller up to timeoutMs until the first onContainerAvailable has opened the gate.
     */
    public void waitOnContainer(int timeoutMs) {
        mContainerWait.block(timeoutMs);
    }

    public DataLayer getDataLayer() {
        return mTagManager.getDataLayer();
    }
    
    /**
     * Returns null with a warning until both the holder and the container exist, so callers must
     * handle null.
     */
    public Container getContainer() {
    	Container c = null;
    	if (this.mContainerHolder == null) {
    		Logger.w("FlxGa", "GaTagManager.getContainer accessed while holder is null");
    	} else if (this.mContainer == null) {
    		Logger.w("FlxGa", "GaTagManager.getContainer accessed while container is null");
    	} else {
    		c = this.mContainer;
    	}
    	return c;
    }

    /**
     * Unlike refreshOldContainer, this ignores container age and the refresh flag; without a
     * holder it does nothing.
     */
    public void refresh() {
    	if (mContainerHolder != null) {
    		mContainerHolder.refresh();
    	}
    }
    
    /**
     * Picks the dev file when the admin API source is non-zero and the prod file otherwise, each
     * split by tablet or phone UI, mirroring getContainerId so the id and the bundled file stay
     * paired.
     */
    private int getContainerRaw() {
        boolean useTablet = Properties.instance().isTabletUi();
        if (ElrorixApplication.getAdminApiSource() != 0) {
            if (useTablet) {
                return R.raw.gtm_d_tablet;
            } else {
                return R.raw.gtm_d_phone;
            }
        } else {
            if (useTablet) {
                return R.raw.gtm_p_tablet;
            } else {
                return R.raw.gtm_p_phone;
            }
        }
    }

    public String getContainerId() {
        boolean useTablet = Properties.instance().isTabletUi();
        if (ElrorixApplication.getAdminApiSource() != 0) {
            if (useTablet) {
            	return "GTM-DEV-TABLET-PLACEHOLDER";
            } else {
                return "GTM-DEV-PHONE-PLACEHOLDER";
            }
        } else {
            if (useTablet) {
            	return "GTM-PROD-TABLET-PLACEHOLDER";
            } else {
                return "GTM-PROD-PHONE-PLACEHOLDER";
            }
        }
    }

    /**
     * Unlike the container choice, a non-zero source uses one tracker id for both tablet and
     * phone.
     */
    public String getTrackerId() {
        if (ElrorixApplication.getAdminApiSource() != 0) {
            return "UA-DEV-PLACEHOLDER";
        } else if (Properties.instance().isTabletUi()) {
            return "UA-PROD-TABLET-PLACEHOLDER";
        } else {
            return "UA-PROD-PHONE-PLACEHOLDER";
        }
    }

    public void dispatch() {
        mTagManager.dispatch();
    }

    /**
     * Lets the next omnitureTrackPage tag report location again.
     */
    public static void resetOmnitureLocationFlag() {
        GaTagManager.hasUpdatedLocation = false;
    }

    /**
     * Missing experiment values add no key, and a null container adds nothing.
     */
    private void addExperimentData(HashMap<String, Object> data) {
    	Container c = getContainer();
    	if (c != null) {
    		String exper = c.getString("content.experiment.name");
    		String var = c.getString("content.experiment.variation");
    		if (exper != null) {
    			data.put("contentExperimentName", exper);
    		}
    		if (var != null) {
    			data.put("contentExperimentVariation", var);
    		}
    	}
    }
    
    /**
     * Flattens a JSON object string into a Bundle of strings; invalid JSON gives an empty Bundle,
     * and a key whose value cannot be read as a string is skipped.
     */
    private static Bundle paramToBundle(String instr) {
        Bundle bundle = new Bundle();
        JSONObject json;
        try {
            json = new JSONObject(instr);

        } catch (JSONException e) {
            return bundle;
        }

        // names() returns null for an empty object, so this return also keeps the loop from using
        // it.
        if (json.length() == 0)
            return bundle;

        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            try {
                String current = names.getString(i);
                String value = json.getString(current);
                bundle.putString(current, value);

            } catch (JSONException e) {
            }
        }
        return bundle;
    }
}
