// Stand-in for the old Optimizely Android SDK's asset manager (see com.optimizely.Build): keeps the
// assets (images) the editor names, by name. The HTTP client is kept but not used, as nothing is
// downloaded here.
package com.optimizely.Assets;

import com.optimizely.Optimizely;
import com.squareup.okhttp.OkHttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptimizelyAssets {

    private final Optimizely optimizely;
    private final OkHttpClient httpClient;
    private final Map<String, String> urlsByName = new LinkedHashMap<String, String>();

    public OptimizelyAssets(Optimizely optimizely, OkHttpClient httpClient) {
        this.optimizely = optimizely;
        this.httpClient = httpClient;
    }

    public synchronized void putAsset(String name, String url) {
        urlsByName.put(name, url);
        optimizely.verboseLog("OptimizelyAssets", "Asset %s kept", name);
    }
}
