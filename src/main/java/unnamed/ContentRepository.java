package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lat.fandango.framework.app.common.ConstantRequestImpl;

/**
 * The other version's content API under RequestConfig's base URL (movies, reviews, search, theaters): each call
 * runs on a background thread and answers on the main thread with the Gson-parsed body, or with the error's
 * message. The elrorix.api.host setting (host[:port]) sends every call to that host over http.
 */
public class ContentRepository {

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(String message);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final String API_HOST = System.getProperty("elrorix.api.host");

    private final Context context;
    private final RequestConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ContentRepository(Context context, RequestConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public ContentRepository(Context context) {
        this(context, new ConstantRequestImpl());
    }

    public <T> void get(String path, Class<T> type, Callback<T> callback) {
        call("GET", path, null, type, callback);
    }

    /** POSTs the form body (URL-encoded by the caller). */
    public <T> void post(String path, String form, Class<T> type, Callback<T> callback) {
        call("POST", path, form, type, callback);
    }

    private <T> void call(String method, String path, String form, Class<T> type, Callback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                T result = new Gson().fromJson(fetch(method, path, form), type);
                main.post(() -> callback.onSuccess(result));
            } catch (IOException | RuntimeException e) {
                Logger.logException(e, method + " " + path);
                main.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        });
    }

    private String fetch(String method, String path, String form) throws IOException {
        String base = config.getBaseUrl();
        if (API_HOST != null) base = base.replaceFirst("^https?://[^/]+", "http://" + API_HOST);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : config.getRequestHeaders(context).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                String body = bytes.toString("UTF-8");
                if (code >= 400) throw new IOException("HTTP " + code + ": " + body);
                return body;
            }
        } finally {
            connection.disconnect();
        }
    }
}
