/*
 * Gets the device's coordinates from DistanceCalculator, asks the content API's cities.json for
 * cities near them and reports the first one in the answer as a CityLocation. A location failure,
 * an empty list or a failed request goes to error with a message instead.
 */
package unnamed

import android.content.Context
import android.net.Uri
import lat.fandango.framework.app.common.ConstantRequestImpl
import org.json.JSONArray

/** Finds the API's city nearest to the device. */
class InitRepository {

    fun locateCity(context: Context, callback: (CityLocation) -> Unit, error: (String) -> Unit) {
        DistanceCalculator(context).locate({ latitude, longitude ->
            val config = ConstantRequestImpl()
            val request = HttpRequest { JSONArray(it) }
            request.setUrl(config.baseUrl + "cities.json?latitude=" + Uri.encode(latitude.toString()) +
                "&longitude=" + Uri.encode(longitude.toString()))
            request.setHeaders(config.getRequestHeaders(context))
            request.setCallback(object : HttpRequest.Callback<JSONArray> {
                override fun onSuccess(result: JSONArray) {
                    // An empty array means no city near the point, and the message carries the
                    // coordinates, e.g. "no city near 1.5,2.5".
                    if (result.length() == 0) return error("no city near $latitude,$longitude")
                    callback(CityLocation.fromJson(result.getJSONObject(0)))
                }

                // A JSON parse failure also lands here, because HttpRequest parses inside its try
                // block and reports the exception's message with code 0.
                override fun onError(requestError: RequestError) = error(requestError.message ?: "no answer")
            })
        }, { error(it.message ?: "no location") })
    }
}
