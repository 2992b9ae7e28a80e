package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import lat.fandango.framework.app.common.ConstantRequestImpl
import lat.fandango.framework.app.common.view.component.layout.StatusMovieLayout
import net.elrorix.android.R
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** A row of a home tab: what it shows (a movie's status badge too) and what a tap on it opens. */
class HomeRow(val title: String, val subtitle: String?, val status: String?, val item: Any)

private class HomeRowAdapter(private val onClick: (Any) -> Unit) : RecyclerView.Adapter<HomeRowAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var rows: List<HomeRow> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.homeRowTitle).text = row.title
        view.findViewById<TextView>(R.id.homeRowSubtitle).text = row.subtitle
        val badge = view.findViewById<ViewGroup>(R.id.homeRowBadge)
        badge.removeAllViews()
        row.status?.let { badge.addView(StatusMovieLayout(view.context, it)) }
        view.setOnClickListener { onClick(row.item) }
    }
}

/**
 * A home tab that lists what the content API answers for its selected tab (the tab row it adds its tabs to),
 * loaded when the tab is first displayed and again after refresh(); only the latest answer is shown, an empty
 * answer or an error shows the not-found view. Its bar above the bottom bar opens the filter of the selected tab.
 */
abstract class HomeTabFragment : Fragment() {

    private val adapter = HomeRowAdapter { open(it) }
    private var list: RecyclerView? = null
    private lateinit var notFound: View
    private lateinit var progress: View
    private var loaded = false
    private var loads = 0

    /** The tab row of this list and the titles of its tabs, or null. */
    protected open fun tabs(context: Context): TabLayout? = null

    protected open val tabTitles = intArrayOf()

    protected val selectedTab get() = context?.let { tabs(it)?.selectedTabPosition } ?: 0

    /** The request for the selected tab, or null when there is nothing to ask for. */
    protected abstract fun url(): String?

    protected abstract fun rows(body: String): List<HomeRow>

    protected abstract fun open(item: Any)

    protected open fun filterIntent(context: Context): Intent? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val tabs = tabs(context) ?: return
        if (tabs.tabCount == 0) tabTitles.forEach { tabs.addTab(tabs.newTab().setText(it)) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = refresh()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        list = view.findViewById<RecyclerView>(R.id.homeRecyclerView).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        notFound = view.findViewById(R.id.homeNotFoundView)
        progress = view.findViewById(R.id.homeProgressBar)
        return view
    }

    open fun createFixedBottomView(parent: ViewGroup): View? {
        val bar = LayoutInflater.from(parent.context).inflate(R.layout.view_home_bottom_bar, parent, false)
        bar.findViewById<View>(R.id.homeBarFilter).setOnClickListener {
            filterIntent(parent.context)?.let { parent.context.startActivity(it) }
        }
        return bar
    }

    fun onFragmentDisplayed() {
        if (!loaded) load()
    }

    open fun refresh() {
        loaded = false
        if (isVisible) load()
    }

    /** Before the view exists there is nothing to show into; the host displays the tab again once it does. */
    private fun load() {
        list ?: return
        loaded = true
        val load = ++loads
        val url = url() ?: return show(listOf())
        val config = ConstantRequestImpl()
        val request = HttpRequest { rows(it) }
        request.setUrl(config.baseUrl + url)
        request.setHeaders(config.getRequestHeaders(requireContext()))
        ViewUtils.show(progress, true)
        request.setCallback(object : HttpRequest.Callback<List<HomeRow>> {
            override fun onSuccess(result: List<HomeRow>) {
                if (load == loads && isAdded) show(result)
            }

            override fun onError(error: RequestError) {
                if (load == loads && isAdded) show(listOf())
                loaded = false
            }
        })
    }

    private fun show(rows: List<HomeRow>) {
        adapter.rows = rows
        ViewUtils.show(progress, false)
        ViewUtils.show(list!!, rows.isNotEmpty())
        ViewUtils.show(notFound, rows.isEmpty())
    }

    protected fun city() = UserPreferencesProvider.getInstance().getUserPreferencesDAO(requireContext()).selectedCity
}

private fun date(json: JSONObject?) = json?.let { LocalDate.of(it.getInt("year"), it.getInt("month"), it.getInt("day")) }

/** The API's movie list as movies: released in the last week is a new release, not yet released a pre-release. */
internal fun movieRows(body: String, dvd: Boolean): List<HomeRow> {
    val array = JSONArray(body)
    return (0 until array.length()).map { i ->
        val json = array.getJSONObject(i)
        val release = date(json.optJSONObject("theaterReleaseDate"))
        val dvdRelease = date(json.optJSONObject("dvdReleaseDate"))
        val days = release?.let { ChronoUnit.DAYS.between(LocalDate.now(), it) }
        val status = when {
            days == null -> null
            days > 0 -> Movie.MovieStatusValues.preRelease
            days > -7 -> Movie.MovieStatusValues.newRelease
            else -> null
        }
        val movie = Movie(id = json.get("id").toString(), name = json.optString("title"), releaseDate = release?.toString(),
            dvdReleaseDate = dvdRelease?.toString(), status = status)
        HomeRow(movie.name ?: "", if (dvd) movie.dvdReleaseDate else movie.releaseDate, status, movie)
    }
}

/** The billboard: in theaters (the box office) and coming soon; a movie opens the movie screen. */
class MoviesFragment : HomeTabFragment() {

    interface MoviesFragmentListener {
        fun getMoviesTabLayout(): TabLayout
        fun getInTheatersFilterIntent(): Intent
        fun getComingSoonFilterIntent(): Intent
        fun openMovieDetail(movie: Movie, isTicketing: Boolean)
        fun openMovieDetailWithExtra(movie: Movie, isTicketing: Boolean)
        fun requestLogin(callback: (Boolean) -> Unit)
        fun onCityPickerRequested()
        fun getBottomViewContainer(): ViewGroup
        fun updateFixedBottomView(view: View?)
    }

    override val tabTitles = intArrayOf(R.string.tab_in_theaters, R.string.tab_coming_soon)

    override fun tabs(context: Context) = (context as MoviesFragmentListener).getMoviesTabLayout()

    override fun url() = "movies.json?filter=" + if (selectedTab == 0) "popular" else "theater-upcoming"

    override fun rows(body: String) = movieRows(body, false)

    override fun open(item: Any) = (requireContext() as MoviesFragmentListener).openMovieDetail(item as Movie, selectedTab == 0)

    override fun filterIntent(context: Context) = (context as MoviesFragmentListener).let {
        if (selectedTab == 0) it.getInTheatersFilterIntent() else it.getComingSoonFilterIntent()
    }

    /** The filter bar with the stored city, which opens the city picker. */
    override fun createFixedBottomView(parent: ViewGroup): View? {
        val bar = super.createFixedBottomView(parent)!!
        val city = bar.findViewById<TextView>(R.id.homeBarCity)
        val stored = UserPreferencesProvider.getInstance().getUserPreferencesDAO(parent.context).selectedCity
        city.text = stored?.name ?: parent.context.getString(R.string.txt_choose_city)
        city.setOnClickListener { (parent.context as MoviesFragmentListener).onCityPickerRequested() }
        return bar
    }

    /** After a city change the bar shows the new city too, while this tab is shown. */
    override fun refresh() {
        super.refresh()
        val listener = requireContext() as MoviesFragmentListener
        if (isVisible) listener.updateFixedBottomView(createFixedBottomView(listener.getBottomViewContainer()))
    }

    companion object {
        @JvmStatic
        fun newInstance() = MoviesFragment()
    }
}

/** The stored city's theaters, nearest first or by name; a theater opens its screen. */
class TheatersFragment : HomeTabFragment() {

    interface TheatersFragmentListener {
        fun getTheatersTabLayout(): TabLayout
        fun getTheatersFilterIntent(): Intent
        fun openTheaterDetail(id: String, name: String)
    }

    override val tabTitles = intArrayOf(R.string.tab_nearby, R.string.tab_by_name)

    override fun tabs(context: Context) = (context as TheatersFragmentListener).getTheatersTabLayout()

    override fun url() = city()?.let { "ticketing/theaters.json?latitude=${it.latitude}&longitude=${it.longitude}" }

    override fun rows(body: String): List<HomeRow> {
        val array = JSONObject(body).getJSONArray("theaters")
        val rows = (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            val address = json.getJSONObject("address")
            val where = address.optString("street") + " · " +
                getString(R.string.txt_miles, address.optDouble("distance"))
            HomeRow(json.getString("name"), where, null, json)
        }
        return if (selectedTab == 0) rows else rows.sortedBy { it.title }
    }

    override fun open(item: Any) = (item as JSONObject).let {
        (requireContext() as TheatersFragmentListener).openTheaterDetail(it.get("id").toString(), it.getString("name"))
    }

    override fun filterIntent(context: Context) = (context as TheatersFragmentListener).getTheatersFilterIntent()

    companion object {
        @JvmStatic
        fun newInstance() = TheatersFragment()
    }
}

/** Movies to watch at home: out now on DVD and streaming, and coming soon; a movie opens the movie screen. */
class AtHomeFragment : HomeTabFragment() {

    override val tabTitles = intArrayOf(R.string.bottombar_movies, R.string.tab_coming_soon)

    override fun tabs(context: Context) = (context as HomeNavigationListener).getTabAtHome()

    override fun url() = "movies.json?filter=" + if (selectedTab == 0) "new-release-dvds" else "coming-soon-dvds"

    override fun rows(body: String) = movieRows(body, true)

    override fun open(item: Any) = (requireContext() as HomeNavigationListener).openMovie(item as Movie)

    override fun filterIntent(context: Context) = (context as HomeNavigationListener).let {
        if (selectedTab == 0) it.getAtHomeMoviesFilterIntent() else it.getAtHomeComingSoonFilterIntent()
    }

    companion object {
        @JvmStatic
        fun newInstance() = AtHomeFragment()
    }
}

/** The newest news articles; one opens the article screen. */
class NewsFragment : HomeTabFragment() {

    override fun url() = "wp-json/articles/?filter[posts_per_page]=20"

    override fun rows(body: String): List<HomeRow> {
        val array = JSONArray(body)
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            HomeRow(json.getString("title"), json.optString("author"), null, json)
        }
    }

    override fun open(item: Any) = (item as JSONObject).let {
        (requireContext() as HomeNavigationListener).openNewsArticle(it.get("ID").toString(), it.getString("link"))
    }

    companion object {
        @JvmStatic
        fun newInstance() = NewsFragment()
    }
}

/** The account tab: opens the account screen and the feedback page. */
class MyMoviesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_movies, container, false)
        val listener = requireContext() as HomeNavigationListener
        view.findViewById<View>(R.id.myMoviesAccount).setOnClickListener { listener.openMyAccount() }
        view.findViewById<View>(R.id.myMoviesFeedback).setOnClickListener { listener.openFeedback() }
        return view
    }

    /** Nothing here depends on when it is shown or on the city. */
    fun onFragmentDisplayed() {}

    fun refresh() {}

    companion object {
        @JvmStatic
        fun newInstance() = MyMoviesFragment()
    }
}
