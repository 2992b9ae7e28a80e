package unnamed

import android.content.Context
import com.google.gson.Gson
import lat.fandango.framework.app.common.ConstantRequestImpl

/** The other version's content API under RequestConfig's base URL (movies, reviews, search, theaters), read with Gson. */
class ContentRepository @JvmOverloads constructor(context: Context, private val config: RequestConfig = ConstantRequestImpl()) {

    private val context = context.applicationContext

    fun <T> get(path: String, type: Class<T>, callback: HttpRequest.Callback<T>) = send(path, null, type, callback)

    /** POSTs the URL-encoded form. */
    fun <T> post(path: String, form: String, type: Class<T>, callback: HttpRequest.Callback<T>) = send(path, form, type, callback)

    private fun <T> send(path: String, form: String?, type: Class<T>, callback: HttpRequest.Callback<T>) {
        val request = HttpRequest { Gson().fromJson(it, type) }
        request.setUrl(config.baseUrl + path)
        request.setHeaders(config.getRequestHeaders(context))
        form?.let { request.setForm(it) }
        request.setCallback(callback)
    }
}
