package com.elrorix.android.net.signpost;

import com.squareup.okhttp.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import okio.Buffer;
import okio.BufferedSink;

/**
 * Adapts a OkHttp request based message to the more generic Signpost <code>HttpRequest</code>.
 */
public class HttpRequestAdapter implements HttpRequest {

    private Request request;
    private String contentType;

    /**
     * Wraps the OkHttp request.
     *
     * @param request The HTTP request
     */
    public HttpRequestAdapter(Request request) {
        // Falls back to application/json when the request has no Content-Type header.
        this(request, (request.header("Content-Type") != null ? request.header("Content-Type") : "application/json"));
    }

    /**
     * Wraps the OkHttp request
     */
    public HttpRequestAdapter(Request request, String contentType) {
        this.request = request;
        this.contentType = contentType;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHeader(String name) {
        return request.headers().get(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getMessagePayload() throws IOException {
        String contentType = getContentType();
        // Only form-encoded bodies are exposed for signing; any other content type throws.
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            BufferedSink bs = new Buffer();
            // Buffers the whole body in memory to hand Signpost a stream.
            request.body().writeTo(bs);
            return new ByteArrayInputStream(bs.buffer().readByteArray());
        }
        throw new UnsupportedOperationException("The content type"
                + (contentType != null ? " " + contentType : "") + " is not supported.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethod() {
        return request.method();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRequestUrl() {
        return request.urlString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestUrl(String url) {
        request = request.newBuilder().url(url).build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getAllHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        for (String name : request.headers().names()) {
            headers.put(name, request.header(name));
        }
        return headers;
    }

    /**
     * Remember to use this Request object afterwards
     */
    @Override
    public void setHeader(String name, String value) {
        // Requests are immutable, so this swaps in a rebuilt copy; callers must take it back
        // through unwrap(). header replaces any existing value of the same name.
        request = request.newBuilder()
                .header(name, value)
                .build();
    }

    /**
     * This method is used internally The OkHttp Request object is returned
     */
    @Override
    public Object unwrap() {
        return request;
    }
}
