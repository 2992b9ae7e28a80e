package unnamed

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Why a request failed: the HTTP status (0 when there was no answer) and a message. */
class RequestError(val code: Int, val message: String?)

/**
 * One GET (or form POST) request of the other version for a JSON object. Setting the callback sends it on a background thread;
 * the answer or the error comes back on the main thread. With the setting elrorix.api.host (host[:port]) every
 * url goes to that host over http (the content API stand-in).
 */
class HttpRequest<T>(private val parse: (String) -> T) {

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: RequestError)
    }

    private var url: String = ""
    private var connectTimeout = 30000
    private var readTimeout = 30000
    private var headers: Map<String, String> = mapOf()
    private var form: String? = null

    fun setUrl(url: String) {
        this.url = url
    }

    fun setConnectTimeout(millis: Int) {
        connectTimeout = millis
    }

    fun setReadTimeout(millis: Int) {
        readTimeout = millis
    }

    fun setHeaders(headers: Map<String, String>) {
        this.headers = headers
    }

    /** Makes the request a POST of this URL-encoded form. */
    fun setForm(form: String) {
        this.form = form
    }

    fun setCallback(callback: Callback<T>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(target(url)).openConnection() as HttpURLConnection
                connection.connectTimeout = connectTimeout
                connection.readTimeout = readTimeout
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                form?.let { body ->
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val code = connection.responseCode
                if (code !in 200..299) {
                    val message = connection.responseMessage
                    main.post { callback.onError(RequestError(code, message)) }
                } else {
                    val result = parse(connection.inputStream.bufferedReader().use { it.readText() })
                    main.post { callback.onSuccess(result) }
                }
            } catch (e: Exception) {
                Logger.logException(e, "request failed: $url")
                main.post { callback.onError(RequestError(0, e.message)) }
            } finally {
                connection?.disconnect()
            }
        }.start()
    }

    companion object {
        fun target(url: String): String {
            val host = System.getProperty("elrorix.api.host") ?: return url
            return url.replaceFirst(Regex("^https?://[^/]+"), "http://$host")
        }
    }
}

/** Makes the requests for JSON objects. */
class ConnectionTypeRequest {
    fun create(context: android.content.Context): HttpRequest<JSONObject> = HttpRequest { JSONObject(it) }
}
