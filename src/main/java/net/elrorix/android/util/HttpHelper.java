/*
 * Performs HTTP requests and turns their responses into bytes or strings. GET requests go through
 * fetchUrlBytes, which may first look in the application-wide cache keyed by the URL's hash code.
 * On a miss it opens an HttpURLConnection, sets the user agent and timeouts, unwraps gzip and
 * reads the whole body with streamToByteArray. fetchUrl decodes that result as windows-1252. POST
 * and DELETE each build a fresh Apache HttpClient, using the secure client for URLs that
 * ApiBuilder flags as secure, read the body line by line and shut the client down when done.
 */
package net.elrorix.android.util;

import com.elrorix.android.net.HttpUnauthorizedException;
import com.elrorix.android.net.ssl.SecureFlxHttpClient;
import com.elrorix.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ApiBuilder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {
    /**
     * Timeouts are in milliseconds; these two apply only to the HttpURLConnection paths.
     */
    private static final int TIMEOUT_CONNECTION = 4000; // 4s
    private static final int TIMEOUT_READ = 60000; // 60s
    private static final int BUFFERSIZE = 1024; // 1KB
    /**
     * 8192 bytes, so one chunk holds eight full reads of the 1024-byte buffer.
     */
    private static final int CHUNKSIZE = BUFFERSIZE * 8; // 8KB
	/**
	 * Used as both the connect and the socket timeout for POST and DELETE.
	 */
	private static final int TIMEOUT_HTTP_POST = 120000; // 2 minutes

	/**
	 * Returns a String decoded as windows-1252 from the passed-in URL
	 * 
	 * @param url
	 */
	public static String fetchUrl(URL url, final boolean checkCache,
			final boolean shouldCache) throws IOException {
		// Passes false, so the user agent gets no prefix.
		final byte[] responseBody = fetchUrlBytes(url, checkCache, shouldCache,
				false);
		// An unsupported charset name would surface as UnsupportedEncodingException, which is an
		// IOException.
		String responseString = new String(responseBody, "windows-1252");
		return responseString;
	}

	/**
	 * 
	 * @param url
	 * @param checkCache
	 * @param shouldCache
	 * @param isSignedRequest
	 *            prefix the user agent with "Elrorix"
	 */
    protected static byte[] fetchUrlBytes(URL url, final boolean checkCache,
            final boolean shouldCache, final boolean isSignedRequest) throws IOException {
        Logger.d("FlxApi", "HttpHelper.fetchUrlBytes "
                + (checkCache ? "checkCache " : "")
                + (shouldCache ? "shouldCache " : "") + url);
        // The same hash is the key for both the cache lookup and the later put, so the same URL
        // maps to the same entry.
        int urlHash = url.hashCode();
        byte[] responseBody = null;

        if (checkCache) {
            responseBody = ElrorixApplication.sElrorixCacheManager
                    .get(urlHash);
            // Only a non-empty array counts as a hit; an empty cached array is logged and then
            // fetched again like a miss.
            if (responseBody != null && responseBody.length > 0) {
                Logger.v("FlxApi", "HttpHelper.fetchUrlBytes cache hit");
                return responseBody;
            } else if (responseBody != null && responseBody.length == 0) {
                Logger.w("FlxApi", "HttpHelper.fetchUrlBytes cache empty");
            } else {
                Logger.v("FlxApi", "HttpHelper.fetchUrlBytes cache miss");
            }
        }

        // It was either not in the cache or a cache miss, so we need to fetch
        // it.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Disconnecting in finally releases the connection even when reading throws.
        try {
            responseBody = fetchUrlBytes(connection, isSignedRequest);
        } finally {
            connection.disconnect();
        }

        // Null or empty bodies are never stored, so a later cache check can't return them as hits.
        if (shouldCache && responseBody != null && responseBody.length > 0) {
            Logger.d("FlxApi", "HttpHelper.fetchUrlBytes caching response");
            ElrorixApplication.sElrorixCacheManager.put(urlHash,
                    responseBody);
        }
        return responseBody;
    }

    public static byte[] fetchUrlBytes(HttpURLConnection connection)
            throws IOException {
        // Public entry for callers with their own connection; it always sends the unprefixed user
        // agent.
        return fetchUrlBytes(connection, false);
    }

    /**
     * @param isSignedRequest
     *            prefix the user agent with "Elrorix"
     */
    private static byte[] fetchUrlBytes(HttpURLConnection connection,
            boolean isSignedRequest) throws IOException {
        InputStream tempStream;
        byte[] responseBody = null;

        String userAgent = ElrorixApplication.getUserAgent();
        if (isSignedRequest) {
            // The prefix is joined with no separator, so an agent of "X/1" is sent as
            // "ElrorixX/1".
            userAgent = "Elrorix" + userAgent;
        }
        connection.setRequestProperty("User-Agent", userAgent);

        // Timeouts must be set before the connection opens, and getContentEncoding on the next
        // line opens it, so this order matters.
        connection.setConnectTimeout(TIMEOUT_CONNECTION);
        connection.setReadTimeout(TIMEOUT_READ);
        // Read before the body stream is taken; it is null when the response has no
        // Content-Encoding header.
        String streamType = connection.getContentEncoding();

        try {
            tempStream = connection.getInputStream();
        } catch (IOException ioe) {
            // On failure the status code decides the exception: 401 becomes
            // HttpUnauthorizedException carrying the original as cause, and any other failure is
            // rethrown unchanged.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new HttpUnauthorizedException(
                        connection.getResponseMessage(), ioe);
            } else {
                throw ioe;
            }
        } catch (IllegalStateException ise) {
            // report an IllegalStateException from the connection as an IOException
            throw new IOException(ise.getMessage());
        }

        if (tempStream == null) {
            throw new IOException(
                    "HttpHelper.fetchUrlBytes connection stream null");
        }
        // Only gzip is unwrapped; any other encoding is returned as the raw bytes received.
        if ("gzip".equalsIgnoreCase(streamType)) {
            tempStream = new GZIPInputStream(tempStream);
        }

        // streamToByteArray also closes the stream.
        responseBody = streamToByteArray(tempStream);

        return responseBody;
    }

    /**
     * Returns the trimmed body text whatever the status code, which is only logged. It returns an
     * empty string when the response has no entity.
     */
    public static String postToUrl(String url,
            ArrayList<NameValuePair> postValues) throws IOException {
        InputStream is = null;
        HttpResponse response = null;
        HttpClient httpClient = null;
        HttpPost httpPost = null;
        HttpEntity entity = null;
        String data = "";
	    // secure urls go through the secure debug log
	    boolean isSecureLogin = ApiBuilder.isSecureFlxUrl(url);
	    // The same check picks both the debug log and, below, the HTTP client class.
	    if (isSecureLogin) {
            Logger.sd("FlxApi", "HttpHelper.postToUrl url:"
                    + url + " postValues:" + postValues);
	    } else {
            Logger.d("FlxApi", "HttpHelper.postToUrl url:"
                    + url + " postValues:" + postValues);
	    }
	    try {
	        // handle secure urls
	        if (isSecureLogin) {
	            // A new client is built on every call and shut down in finally, so no connections
	            // are reused across calls.
	            httpClient = new SecureFlxHttpClient();
	        } else {
	            httpClient = new DefaultHttpClient();
	        }
	        // set a long connection and socket timeout
	        HttpParams params = httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(params,
	                TIMEOUT_HTTP_POST);
	        HttpConnectionParams.setSoTimeout(params, TIMEOUT_HTTP_POST);
	        httpPost = new HttpPost(url);
			// The name/value pairs are sent as a URL-encoded form body.
			httpPost.setEntity(new UrlEncodedFormEntity(postValues));
			response = httpClient.execute(httpPost);

			StringBuilder contentBuilder = new StringBuilder();
			entity = response.getEntity();
			if (entity != null) {
					is = entity.getContent();
					// readLine strips line terminators, so "\n" is appended after each line; CRLF
					// bodies come back with LF only. The reader uses the platform default charset.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String line = null;
					while ((line = reader.readLine()) != null) {
						contentBuilder.append(line).append("\n");
					}

			}
	        Logger.d("FlxApi",
                    "HttpHelper.postToUrl response code:"
                            + response.getStatusLine().getStatusCode());
			// trim drops the "\n" appended after the last line, plus any whitespace at either end
			// of the body.
			data = contentBuilder.toString().trim();
	    } finally {
	        if (is != null) {
	            try {
	                // Close errors are swallowed so they can't replace an exception from the try
	                // or lose a body already read.
	                is.close();
	            } catch (IOException ex) {
	            }
	        }
	        if (httpClient != null) {
	            // Shutting down the connection manager releases whatever this per-call client
	            // opened.
	            httpClient.getConnectionManager().shutdown();
	        }
	    }
	    return data;
	}

    /**
     * Works like postToUrl but sends a DELETE with no body and always logs through the plain debug
     * log.
     */
    public static String deleteFromUrl(String url) throws IOException {
        InputStream is = null;
        HttpResponse response = null;
        HttpClient httpClient = null;
        HttpDelete httpDelete = null;
        HttpEntity entity = null;
        String data = "";
        Logger.d("FlxApi", "HttpHelper.deleteFromUrl url:" + url);
        try {
            // handle secure urls
            if (ApiBuilder.isSecureFlxUrl(url)) {
                httpClient = new SecureFlxHttpClient();
            } else {
                httpClient = new DefaultHttpClient();
            }
            // set a long connection and socket timeout
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params,
                    TIMEOUT_HTTP_POST);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_HTTP_POST);
            httpDelete = new HttpDelete(url);
            response = httpClient.execute(httpDelete);

            StringBuilder contentBuilder = new StringBuilder();
            entity = response.getEntity();
            if (entity != null) {
                is = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    contentBuilder.append(line).append("\n");
                }

            }
            Logger.d("FlxApi",
                    "HttpHelper.deleteFromUrl response code:"
                            + response.getStatusLine().getStatusCode());
            data = contentBuilder.toString().trim();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return data;
    }

    /**
     * Connects only to read the length from the response headers; URLConnection reports -1 when
     * the length is unknown.
     */
    public static int getRemoteFileSize(URL url) throws IOException {
        URLConnection urlConnection = url.openConnection();
        try {
            urlConnection.connect();
            return urlConnection.getContentLength();
        } finally {
            // Only HTTP connections can be disconnected; for other URL schemes nothing is released
            // here.
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }
    }

    /**
     * Unlike fetchUrlBytes, this sets no user agent, skips the cache and leaves gzip undecoded. It
     * returns null when opening or connecting fails, so callers must check for null and must close
     * the stream they get.
     */
    public static InputStream fetchUrlStream(URL url) {
        InputStream tempStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setConnectTimeout(TIMEOUT_CONNECTION);
            connection.setReadTimeout(TIMEOUT_READ);

            connection.connect();
            tempStream = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempStream;
    }

    /**
     * Reads the whole stream into a byte array and closes the stream.
     * 
     * @param is
     */
    public static byte[] streamToByteArray(InputStream is) throws IOException {
        final byte[] buffer = new byte[BUFFERSIZE];
        byte[] ba = new byte[CHUNKSIZE];
        // Every chunk in this list is exactly CHUNKSIZE bytes full, while ba is the current
        // partial chunk, holding inCount valid bytes.
        ArrayList<byte[]> BufferChunkList = new ArrayList<byte[]>();
        int inNum = 0;
        int inCount = 0;
        int inStart = 0;

        while ((inNum = is.read(buffer)) != -1) {
            // This read overflows the current chunk. For example, with inCount 8000 and inNum
            // 1024, 192 bytes fill the chunk, inStart becomes 192 and the remaining 832 bytes
            // start the new chunk.
            if (inNum > CHUNKSIZE - inCount) {
                // if there is not enough room for the bytes we need to write...
                // first copy just enough to fill the current chunk
                System.arraycopy(buffer, 0, ba, inCount, CHUNKSIZE - inCount);
                // add the filled chunk to the list
                BufferChunkList.add(ba);
                // then create a new chunk to hold the next bytes
                ba = new byte[CHUNKSIZE];
                // and finally copy any remaining bytes to our new chunk
                inStart += (CHUNKSIZE - inCount);
                // Computed from the old inCount before it is overwritten, giving the bytes left
                // over from this read.
                inCount = inNum - (CHUNKSIZE - inCount);
                System.arraycopy(buffer, inStart, ba, 0, inCount);
            } else {
                // simply copy the bytes to our current chunk
                System.arraycopy(buffer, 0, ba, inCount, inNum);
                inCount += inNum;
            }
            // The offset only applies within a read that was split, so it resets before the next
            // read.
            inStart = 0;
        }

        is.close();

        // Full chunks plus the partial one. A 20000-byte stream gives two chunks (16384 bytes) and
        // inCount 3616.
        byte[] response = new byte[(BufferChunkList.size() * CHUNKSIZE)
                + inCount];
        int cursor = 0;

        // copy all the filled chunk bytes
        for (byte[] b : BufferChunkList) {
            System.arraycopy(b, 0, response, cursor, CHUNKSIZE);
            cursor += CHUNKSIZE;
        }

        // Copies only the valid part of the last chunk; an empty stream yields a zero-length
        // array.
        System.arraycopy(ba, 0, response, cursor, inCount);

        return response;
    }
}
