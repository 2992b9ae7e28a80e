package com.elrorix.android.net;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.di.ExperimentsComponent;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.google.gson.Gson;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.elrorix.android.ElrorixApplication;

/**
 * The app's HTTP entry point: one request to one URL, sent through the shared OkHttpClient of
 * RestClientInternal (disk cache, Basic-auth retry). The status and body are kept for the
 * getters. A 401 that the authenticator could not answer is thrown as HttpUnauthorizedException.
 */
public class RestClient {

    public enum RequestMethod {
        GET, POST
    }

    private final String url;
    private boolean useCache = true;
    private FormEncodingBuilder params;
    private int responseCode;
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    /** GETs the URL and returns the client holding the response. */
    public static RestClient getAt(String url) throws IOException {
        return new RestClient(url).get();
    }

    /** Fire-and-forget GET (tracking URLs) on a background thread; failures are only logged. */
    public static void getAtSafe(final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    getAt(url);
                } catch (Exception e) {
                    Logger.w("FlxApi", "RestClient.getAtSafe " + url, e);
                }
            }
        });
    }

    public static RestClient postTo(String url) throws IOException {
        return new RestClient(url).post();
    }

    /** Empties the HTTP disk cache, e.g. after the server credentials or custom headers changed. */
    public static void wipeCache() {
        ElrorixComponent component = DiWrap.elrorixComponentStaticDontUseThis();
        Cache cache = component == null ? null : component.restClientInternal().getClient().getCache();
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (IOException e) {
                Logger.w("FlxApi", "RestClient.wipeCache", e);
            }
        }
    }

    public RestClient get() throws IOException {
        return get(true);
    }

    /** With cache false the response is fetched from the network, never from the cache. */
    public RestClient get(boolean cache) throws IOException {
        useCache = cache;
        execute(RequestMethod.GET);
        return this;
    }

    public RestClient post() throws IOException {
        return post(null);
    }

    /** POSTs the form fields (none for null). */
    public RestClient post(FormEncodingBuilder params) throws IOException {
        this.params = params;
        execute(RequestMethod.POST);
        return this;
    }

    public void execute(RequestMethod method) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == RequestMethod.POST) {
            RequestBody body = (params != null ? params : new FormEncodingBuilder()).build();
            builder.post(body);
        } else if (!useCache) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        Logger.d("FlxApi", "RestClient." + method + " " + url);
        Response r = getClient().newCall(builder.build()).execute();
        try {
            responseCode = r.code();
            response = r.body().string();
        } finally {
            r.body().close();
        }
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new HttpUnauthorizedException(r.message(), null);
        }
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isResponseCodeSuccess() {
        return responseCode >= 200 && responseCode < 300;
    }

    public <T> T getResponseGson(Class<T> type) {
        return new Gson().fromJson(response, type);
    }

    private static OkHttpClient getClient() throws IOException {
        ElrorixComponent component = DiWrap.elrorixComponentStaticDontUseThis();
        if (component == null) {
            throw new IOException("RestClient used before the application started");
        }
        return component.restClientInternal().getClient();
    }

    /**
     * Adds the headers set in the app's settings, one "Name: value" (or "Name=value") per line or
     * separated by ";".
     */
    public static class CustomHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String headers = ElrorixApplication.getCustomHeaders();
            if (headers == null) {
                return chain.proceed(chain.request());
            }
            Request.Builder builder = chain.request().newBuilder();
            for (String header : headers.split("[;\\n]")) {
                int sep = header.indexOf(':');
                if (sep < 0) {
                    sep = header.indexOf('=');
                }
                if (sep > 0) {
                    builder.header(header.substring(0, sep).trim(), header.substring(sep + 1).trim());
                }
            }
            return chain.proceed(builder.build());
        }
    }

    /** Sends the app's user agent. */
    public static class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", UserAgentHelper.getUserAgentForNetworkRequest())
                    .build());
        }
    }

    /**
     * While the "HTTP cache override" experiment is on, network responses are stored for the
     * experiment's duration (seconds) whatever the server's Cache-Control says.
     */
    public static class CacheHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            ElrorixComponent component = DiWrap.elrorixComponentStaticDontUseThis();
            if (component == null) {
                return response;
            }
            ExperimentsComponent experiments = component.experiments();
            Boolean enabled = experiments.clientHttpCacheEnabled().getValue();
            Long duration = experiments.clientHttpCacheDuration().getValue();
            if (enabled != null && enabled && duration != null && duration > 0) {
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + duration)
                        .build();
            }
            return response;
        }
    }
}
