/*
 * Shows one amenity group by inflating view_amenity_group as a single full-width child. It then
 * passes the group's amenities, showtimes, ticketing flag and listener to the AmenitiesView and
 * ShowtimesView found inside it.
 */
package lat.fandango.framework.content.showtime.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import net.elrorix.android.R
import unnamed.AmenityGroup
import unnamed.Logger

class AmenityGroupView : LinearLayout {

    constructor(context: Context?) : super(context) {
        inflateLayout()
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }
    constructor(context: Context?, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout()
    }

    /**
     * Each constructor calls this, so the child exists before set looks up its views. Calling it
     * again would add a second copy.
     */
    fun inflateLayout() {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        addView(
                View.inflate(context, R.layout.view_amenity_group, null),
                params
        )
    }

    /**
     * Logs the amenity names joined by " - ", then assigns the fields on both children. Those
     * fields are only read on a later measure pass or tap.
     */
    fun set(amenityGroup: AmenityGroup, ticketingEnabled: Boolean, callback: ShowtimesView.ShowtimeListener) {
        Logger.log("Amenities: ${amenityGroup.amenities.map { it.name }.joinToString(" - ")}")
        findViewById<AmenitiesView>(R.id.amenitiesView).amenities = amenityGroup.amenities
        findViewById<ShowtimesView>(R.id.showtimesView).isTicketingEnabled = ticketingEnabled
        findViewById<ShowtimesView>(R.id.showtimesView).showtimes = amenityGroup.showtimes
        findViewById<ShowtimesView>(R.id.showtimesView).listener = callback
    }
}
