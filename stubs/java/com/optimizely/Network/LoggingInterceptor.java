// Stand-in for the old Optimizely Android SDK's network debugging interceptor (see
// com.optimizely.Build): logs each request and its response status.
package com.optimizely.Network;

import com.optimizely.Optimizely;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {

    private final Optimizely optimizely;

    public LoggingInterceptor(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long started = System.nanoTime();
        Response response = chain.proceed(request);
        optimizely.verboseLog("Network", "%s %s -> %d in %d ms", request.method(), request.urlString(),
                response.code(), (System.nanoTime() - started) / 1000000L);
        return response;
    }
}
