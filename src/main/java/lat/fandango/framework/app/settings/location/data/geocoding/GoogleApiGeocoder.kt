/*
 * Turns place names or coordinates into results through Google's Geocoding web API, and passes
 * distance and current-location calls to a DistanceCalculator. urlWith builds each request with a
 * key from the native library, and execute sends it. Both success and failure reach the caller's
 * callback, with failure reported as an empty list.
 */
package lat.fandango.framework.app.settings.location.data.geocoding

import android.content.Context
import java.net.URLEncoder
import org.json.JSONObject
import unnamed.ConnectionTypeRequest
import unnamed.DistanceCalculator
import unnamed.DistanceUnit
import unnamed.GeoException
import unnamed.GeoPoint
import unnamed.GeocodeResult
import unnamed.GeocodeResultParser
import unnamed.Geocoder
import unnamed.HttpRequest
import unnamed.Logger
import unnamed.RequestError

class GoogleApiGeocoder(
	private val connectionTypeRequest: ConnectionTypeRequest,
	private val context: Context,
) : Geocoder {

	private val delegate = DistanceCalculator(context)

	/**
	 * Initializers run in order, so the library loads before any googleApiKey call.
	 */
	init { System.loadLibrary("native-lib") }

	private val BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json"

	private val parser = GeocodeResultParser()

	/**
	 * Form-encoded as UTF-8, so "Rome Italy" becomes "Rome+Italy" and reserved or non-ASCII
	 * characters are percent-encoded.
	 */
	private fun String.encoded(): String {
		return URLEncoder.encode(this, "UTF-8")
	}

	/**
	 * The default timeouts are 300000 ms (five minutes) to connect and 60000 ms (one minute) to
	 * read.
	 */
	private fun execute(
		url: String,
		callback: (List<GeocodeResult>) -> Unit,
		connectionTimeoutMillis: Int = 300000,
		readTimeoutMillis: Int = 60000,
	) {

		// The URL carries the API key, so it is masked before logging
		Logger.debug("Url google api: ${url.replace(Regex("key=[^&]*"), "key=***")}")

		connectionTypeRequest
			.create(context)
			.apply {
				setUrl(url)
				setConnectTimeout(connectionTimeoutMillis)
				setReadTimeout(readTimeoutMillis)
			}
			.setCallback(object : HttpRequest.Callback<JSONObject> {

				override fun onSuccess(result: JSONObject) {
					callback(parser.parse(result))
				}

				override fun onError(error: RequestError) {
					// Callers cannot tell a request error from a lookup with no matches.
					callback(listOf())
				}

			})

	}

	/**
	 * urlWith("latlng" to "1.5,2.0") yields BASE_URL?key=<key>&latlng=1.5,2.0. Values are not
	 * encoded here, so callers encode them first.
	 */
	private fun urlWith(vararg params: Pair<String, String>): String {
		return "$BASE_URL?key=${googleApiKey()}" + params
			.map { "&${it.first}=${it.second}" }
			.fold("") { acc, value -> acc + value }
	}

	override fun geocode(name: String, callback: (List<GeocodeResult>) -> Unit) {
		val url = urlWith("address" to name.encoded())
		execute(url, callback)
	}

	override fun geocode(latitude: Double, longitude: Double, callback: (List<GeocodeResult>) -> Unit) {
		// Coordinates are inserted as their default Double text, joined by a comma.
		val url = urlWith("latlng" to "$latitude,$longitude")
		execute(url, callback)
	}

	override fun distance(pointA: GeoPoint, pointB: GeoPoint, units: DistanceUnit): Double {
		return delegate.distance(pointA, pointB, units)
	}

	override fun locate(callback: (latitude: Double, longitude: Double) -> Unit, error: (GeoException) -> Unit) {
		delegate.locate(callback, error)
	}

	external fun googleApiKey(): String

}
