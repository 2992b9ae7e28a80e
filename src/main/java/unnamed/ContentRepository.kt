package unnamed

import android.content.Context
import com.google.gson.Gson
import lat.fandango.framework.app.common.ConstantRequestImpl

/** The other version's content API under RequestConfig's base URL (movies, reviews, search, theaters), read with Gson. */
class ContentRepository @JvmOverloads constructor(context: Context, private val config: RequestConfig = ConstantRequestImpl()) {

    private val context = context.applicationContext

    fun <T> get(path: String, type: Class<T>, callback: HttpRequest.Callback<T>) {
        val request = HttpRequest { Gson().fromJson(it, type) }
        request.setUrl(config.baseUrl + path)
        request.setHeaders(config.getRequestHeaders(context))
        request.setCallback(callback)
    }
}
