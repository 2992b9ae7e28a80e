package unnamed

import android.content.Context
import android.location.Location
import lat.fandango.framework.app.common.util.GPSTracker
import org.json.JSONObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class GeoPoint(val latitude: Double, val longitude: Double)

class GeoException(message: String) : Exception(message)

enum class DistanceUnit(val metres: Double) { KILOMETERS(1000.0), MILES(1609.344) }

/** A place a geocoder found: its city, full address and centre. */
class GeocodeResult(val city: String?, val address: String, val point: GeoPoint)

/** Turns names into places and places into names, and tells distances and where the device is. */
interface Geocoder {
    fun geocode(name: String, callback: (List<GeocodeResult>) -> Unit)
    fun geocode(latitude: Double, longitude: Double, callback: (List<GeocodeResult>) -> Unit)
    fun distance(pointA: GeoPoint, pointB: GeoPoint, units: DistanceUnit): Double
    fun locate(callback: (latitude: Double, longitude: Double) -> Unit, error: (GeoException) -> Unit)
}

/** Reads a Geocoding API answer; any status but OK gives no results. */
class GeocodeResultParser {
    fun parse(json: JSONObject): List<GeocodeResult> {
        if (json.optString("status") != "OK") return listOf()
        val results = json.getJSONArray("results")
        return (0 until results.length()).map { i ->
            val r = results.getJSONObject(i)
            val components = r.optJSONArray("address_components")
            val city = (0 until (components?.length() ?: 0)).map { components!!.getJSONObject(it) }
                .firstOrNull { it.getJSONArray("types").toString().contains("\"locality\"") }?.getString("long_name")
            val location = r.getJSONObject("geometry").getJSONObject("location")
            GeocodeResult(city, r.getString("formatted_address"), GeoPoint(location.getDouble("lat"), location.getDouble("lng")))
        }
    }
}

/** Great-circle distances, and the device's location from GPSTracker. */
class DistanceCalculator(private val context: Context) {

    fun distance(pointA: GeoPoint, pointB: GeoPoint, units: DistanceUnit): Double {
        val rad = Math.PI / 180
        val h = sin((pointB.latitude - pointA.latitude) * rad / 2).pow(2) +
            cos(pointA.latitude * rad) * cos(pointB.latitude * rad) * sin((pointB.longitude - pointA.longitude) * rad / 2).pow(2)
        return 2 * 6371008.8 * asin(sqrt(h)) / units.metres
    }

    /** The cached fix at once, else the next one; an error without permission or an enabled provider. */
    fun locate(callback: (latitude: Double, longitude: Double) -> Unit, error: (GeoException) -> Unit) {
        var tracker: GPSTracker? = null
        tracker = GPSTracker(context) { location: Location ->
            tracker?.stopListening()
            callback(location.latitude, location.longitude)
        }
        val last = tracker.lastLocation
        when {
            last != null -> {
                tracker.stopListening()
                callback(last.latitude, last.longitude)
            }
            !tracker.hasLocationPermission() -> error(GeoException("location permission not granted"))
            !tracker.canGetLocation -> error(GeoException("location is off"))
        }
    }
}
