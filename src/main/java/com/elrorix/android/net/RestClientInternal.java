/*
 * Builds and owns one OkHttp client with a disk response cache, the three RestClient interceptors
 * and an HTTP Basic authenticator. All setup happens in the constructor, so getClient returns a
 * fully configured client, and each RestClientInternal carries its own client instance.
 */
package com.elrorix.android.net;

import android.content.Context;

import com.elrorix.android.utils.Logger;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;

import net.elrorix.android.ElrorixApplication;

public class RestClientInternal {
    private final OkHttpClient client = new OkHttpClient();

    public RestClientInternal(Context context) {
        File cacheDir = new File(context.getCacheDir(), "okhttp-cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, stored under okhttp-cache in
        // the app cache directory.
        client.setCache(new Cache(cacheDir, 2 * 1024 * 1024));
        // Application interceptors run once per call, even when the response is served from the
        // cache. The cache-header interceptor is added as a network interceptor below, so it only
        // sees requests that actually go over the network.
        client.interceptors().add(new RestClient.CustomHeaderInterceptor());
        client.interceptors().add(new RestClient.UserAgentInterceptor());
        client.networkInterceptors().add(new RestClient.CacheHeaderInterceptor());

        // OkHttp calls authenticate when the server answers 401. Returning a request retries the
        // call with it; returning null hands the 401 response back to the caller.
        client.setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Proxy proxy, Response response) throws IOException {
                Request newRequest = null;
                String user = ElrorixApplication.getServerAuthenticationCredential();
                String password = ElrorixApplication.getServerAuthenticationPassword();
                // Credentials are fetched on every challenge, so values changed at run time take
                // effect. When both the user and the password are null or empty, no retry is made.
                if ((user != null && !user.isEmpty()) || (password != null && !password.isEmpty())) {
                    String credential = Credentials.basic(user, password);
                    // If the failed request already carried this exact credential, retrying would
                    // only repeat the same 401, so it gives up by returning null.
                    if (credential.equals(response.request().header("Authorization"))) {
                        Logger.w("FlxApi", "RestClientInternal setAuthenticator.authenticate failed HTTP authentication");
                    } else {
                        Logger.sv("FlxApi", "RestClientInternal setAuthenticator.authenticate authenticating with credentials");
                        newRequest = response.request().newBuilder()
                                .header("Authorization", credential)
                                .build();
                    }
                }
                return newRequest;
            }

            @Override
            public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
                // Proxy challenges (407) are never answered, so they come back to the caller as
                // is.
                return null;
            }
        });
    }

    public OkHttpClient getClient() {
        return client;
    }
}
