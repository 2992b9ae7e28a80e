/*
 * The fragment takes the theater id, name and starting tab from its arguments, puts the name in
 * the toolbar at once and fetches the theater from the content repository. When the theater
 * arrives, show fills the header, puts one tab per day on the host's tab layout and shows the
 * chosen day. From then on the tab listener calls showDay, which rebuilds the container for that
 * day. The activity must implement TheaterDetailView, since every call to the host goes through
 * view.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import lat.fandango.framework.content.showtime.view.AmenityGroupView
import lat.fandango.framework.content.showtime.view.ShowtimesView
import lat.fandango.framework.content.theater.view.TheaterDetailHeaderView
import net.elrorix.android.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** What the theater screen does for its fragment. */
interface TheaterDetailView {
    fun callPhone(phone: String)
    fun navigateTo(lat: Double?, longi: Double?, name: String)
    fun startPurchase(baseUrl: String, movieId: String, showtimeId: String, showtimeDate: String)
    fun showNotAvailable()
    fun setToolbarTitle(actionBarTitle: String?)
    fun showAd(data: AdData)
    fun openMovie(movie: Movie)
    fun getTabLayout(): TabLayout
}

/**
 * One theater: its header with the call and directions actions, a tab per day on the screen's tab layout, and that
 * day's movies with their showtimes grouped by amenities. An available showtime starts the purchase (the purchase
 * site, the movie, the showtime and its date); a movie's title opens the movie.
 */
class TheaterDetailFragment : Fragment() {

    private lateinit var container: LinearLayout
    private var theater: TheaterDetail? = null

    /**
     * This is cast again on each use, so here view means the host activity and not the fragment's
     * root view.
     */
    private val view get() = activity as TheaterDetailView

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_theater_detail, parent, false)
        container = root.findViewById(R.id.theaterShowtimesLayout)
        val args = requireArguments()
        view.setToolbarTitle(args.getString(ARG_NAME))
        // The theater field is null until the fetch succeeds, so this tap does nothing before
        // then; it also does nothing for a theater without a phone.
        root.findViewById<View>(R.id.theaterCallButton).setOnClickListener { theater?.phone?.let { view.callPhone(it) } }
        root.findViewById<View>(R.id.theaterDirectionsButton).setOnClickListener {
            theater?.let { view.navigateTo(it.latitude, it.longitude, it.name.orEmpty()) }
        }
        ContentRepository(requireContext()).get("content/theaters/" + args.getString(ARG_ID), TheaterDetail::class.java,
            object : HttpRequest.Callback<TheaterDetail> {
                override fun onSuccess(result: TheaterDetail) {
                    // The reply can come after the fragment has left its activity, and then the
                    // cast in view would fail; the isAdded check skips it in that case.
                    if (isAdded) show(root, result, args.getInt(ARG_TAB))
                }

                override fun onError(error: RequestError) {
                    if (isAdded) view.showNotAvailable()
                }
            })
        return root
    }

    private fun show(root: View, theater: TheaterDetail, tabAt: Int) {
        this.theater = theater
        view.setToolbarTitle(theater.name)
        root.findViewById<TheaterDetailHeaderView>(R.id.theaterHeaderView).setTitle(theater.name.orEmpty(), theater.logo)
        // Returning here also keeps coerceIn below from getting the empty range 0 to -1, which
        // would throw.
        if (theater.days.isEmpty()) return view.showNotAvailable()
        val tabs = view.getTabLayout()
        // The tab layout belongs to the activity, so its earlier tabs and listeners go first. The
        // listener below looks up days by tab position, which only works while the tabs are
        // exactly these days in this order.
        tabs.removeAllTabs()
        tabs.clearOnTabSelectedListeners()
        val dayFormat = DateTimeFormatter.ofPattern("EEE d")
        // LocalDate.parse needs each date as ISO year-month-day text; the tab shows it as the
        // short weekday and day of month in the default locale.
        theater.days.forEach { tabs.addTab(tabs.newTab().setText(LocalDate.parse(it.date).format(dayFormat))) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showDay(theater, theater.days[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        // For example, tabAt 5 with three days gives 2, and -1 gives 0.
        val selected = tabAt.coerceIn(0, theater.days.size - 1)
        // The first tab was selected when it was added, before the listener existed. Selecting it
        // again only reaches onTabReselected, which does nothing, so the next line shows the day
        // directly.
        tabs.getTabAt(selected)?.select()
        showDay(theater, theater.days[selected])
    }

    private fun showDay(theater: TheaterDetail, day: TheaterDay) {
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (item in day.movies) {
            val title = inflater.inflate(R.layout.item_theater_movie, container, false) as TextView
            title.text = item.movie.name
            title.setOnClickListener { view.openMovie(item.movie) }
            container.addView(title)
            for (group in item.amenityGroups) {
                val groupView = AmenityGroupView(context)
                groupView.set(group, theater.ticketing, object : ShowtimesView.ShowtimeListener {
                    // A missing purchase URL is passed as empty text, and the showtime's ISO
                    // date-time is passed as the showtime date.
                    override fun onShowtimeSelected(showtime: Showtime) =
                        view.startPurchase(theater.purchaseUrl.orEmpty(), item.movie.id, showtime.id, showtime.time)
                })
                container.addView(groupView)
            }
        }
    }

    companion object {
        private const val ARG_ID = "theaterId"
        private const val ARG_NAME = "theaterName"
        private const val ARG_TAB = "tabAt"

        /** isFavorite: whether the user keeps the theater among their favourites (the screen shows nothing of it). */
        fun newInstance(theaterId: String, theaterName: String?, tabAt: Int, @Suppress("UNUSED_PARAMETER") isFavorite: Boolean) = TheaterDetailFragment().apply {
            // Only the id, the name and the tab are kept; the bundle comes back with the fragment
            // when it is re-created.
            arguments = Bundle().apply {
                putString(ARG_ID, theaterId)
                putString(ARG_NAME, theaterName)
                putInt(ARG_TAB, tabAt)
            }
        }
    }
}
