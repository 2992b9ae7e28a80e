package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import lat.fandango.framework.content.theater.view.TheatersMapBottomView
import net.elrorix.android.R

/** Which markers the map's legend explains: ticketing alone, or ticketing and reserved seating (two icon sets). */
enum class TheaterExperience { OnlyTicketing, TicketingAndReservedSeating, TicketingAndReservedSeatingModified }

/** The map's bottom view: the legend, "search this area" once the user has moved the map, or that search running. */
enum class TheatersMapState { Normal, SearchThisArea, LoadingSearch }

/** The theaters of the content API's theater search, as the map shows them. */
class MapTheaters(val theaters: List<MapTheater> = emptyList())

class MapTheater(val name: String? = null, val tickets: Boolean = false, val address: MapAddress = MapAddress())

class MapAddress(val street: String? = null, val latitude: Double = 0.0, val longitude: Double = 0.0)

/**
 * The theaters around the stored city on a map, one marker each (the ticket icon where it sells tickets); a tapped
 * marker shows the theater's name and street. Once the user moves the map, the bottom view offers to search this
 * area, and that search puts the theaters around the map's centre in place of the markers.
 */
class TheatersMapFragment : Fragment() {

    /** The map's host; the map asks it nothing. */
    interface TheatersMapListener

    private lateinit var mapView: MapView
    private lateinit var bottomView: TheatersMapBottomView
    private var map: GoogleMap? = null
    private var state = TheatersMapState.Normal

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_theaters_map, container, false)
        mapView = root.findViewById(R.id.theatersMapView)
        bottomView = root.findViewById(R.id.theatersMapBottomView)
        mapView.onCreate(savedInstanceState)
        bottomView.setSearchThisAreaListener { searchThisArea() }
        mapView.getMapAsync { onMapReady(it) }
        return root
    }

    private fun onMapReady(map: GoogleMap) {
        this.map = map
        map.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && state == TheatersMapState.Normal) {
                setState(TheatersMapState.SearchThisArea)
            }
        }
        val city = UserPreferencesProvider.getInstance().getUserPreferencesDAO(requireContext()).selectedCity ?: return
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(city.latitude, city.longitude), CITY_ZOOM))
        search(city.latitude, city.longitude, true)
    }

    private fun searchThisArea() {
        val target = map?.cameraPosition?.target ?: return
        if (state != TheatersMapState.SearchThisArea) return
        setState(TheatersMapState.LoadingSearch)
        search(target.latitude, target.longitude, false)
    }

    /** The theaters around the point; fit: the camera then shows them all. A failed search can be tried again. */
    private fun search(latitude: Double, longitude: Double, fit: Boolean) {
        ContentRepository(requireContext()).get("ticketing/theaters.json?latitude=$latitude&longitude=$longitude",
            MapTheaters::class.java, object : HttpRequest.Callback<MapTheaters> {
                override fun onSuccess(result: MapTheaters) {
                    if (isAdded) show(result.theaters, fit)
                }

                override fun onError(error: RequestError) {
                    if (isAdded && state == TheatersMapState.LoadingSearch) setState(TheatersMapState.SearchThisArea)
                }
            })
    }

    private fun show(theaters: List<MapTheater>, fit: Boolean) {
        val map = map ?: return
        map.clear()
        val bounds = LatLngBounds.Builder()
        for (theater in theaters) {
            val position = LatLng(theater.address.latitude, theater.address.longitude)
            val marker = MarkerOptions().position(position).title(theater.name).snippet(theater.address.street)
            if (theater.tickets) marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_legend_ticket))
            map.addMarker(marker)
            bounds.include(position)
        }
        if (fit && theaters.isNotEmpty()) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), ViewUtils.dpToPx(requireContext(), 48f).toInt()))
        }
        setState(TheatersMapState.Normal)
    }

    private fun setState(state: TheatersMapState) {
        this.state = state
        bottomView.setState(state)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    private companion object {
        const val CITY_ZOOM = 11f
    }
}
