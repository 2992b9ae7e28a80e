/*
 * Searches the content API and draws the results as plain text rows in a LinearLayout. The shared
 * results extension rebuilds the list for the kinds asked. Each kind gets a header row, one row
 * per result and, when a more callback is given and the total exceeds the rows shown, a "see all"
 * row. With nothing to show, it adds a single not-found row. SearchFragment shows all three kinds
 * and turns "see all" into a kind:query id for its host, and SearchDetailFragment splits that id
 * back and lists one kind with no "see all" row.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.elrorix.android.R

/** One kind of search result (movies, people or theaters) for a query: its id (kind:query), title and count. */
data class SearchResult(val id: String = "", val name: String = "", val count: Int = 0)

data class SearchPerson(val id: String = "", val name: String? = null, val image: String? = null)

data class SearchTheater(val id: String = "", val name: String? = null, val address: String? = null)

data class SearchTotals(val movies: Int = 0, val people: Int = 0, val theaters: Int = 0)

/** What the content API finds for a query (each list absent when another type was asked for). */
data class SearchResults(
    val movies: List<Movie>? = null,
    val people: List<SearchPerson>? = null,
    val theaters: List<SearchTheater>? = null,
    val totals: SearchTotals = SearchTotals(),
)

/** The kinds of result, their list titles and the kind of their ids. */
private val KINDS = listOf("movies" to R.string.txt_search_movies, "people" to R.string.txt_search_people, "theaters" to R.string.txt_search_theaters)

/** Adds a result row to the list; a tap runs the action. */
private fun LinearLayout.row(layout: Int, text: CharSequence?, action: (() -> Unit)?) {
    val view = LayoutInflater.from(context).inflate(layout, this, false) as TextView
    view.text = text
    if (action != null) view.setOnClickListener { action() }
    addView(view)
}

private fun LinearLayout.results(results: SearchResults, kinds: List<String>, onMovie: (Movie) -> Unit,
                                 onPerson: (SearchPerson) -> Unit, onTheater: (SearchTheater) -> Unit, more: ((String, Int) -> Unit)?) {
    removeAllViews()
    // Kinds are drawn in KINDS order, whatever order the kinds argument lists them in.
    for ((kind, title) in KINDS.filter { it.first in kinds }) {
        // Each entry pairs a name with its tap action; theaters are the fallback for any kind
        // other than movies and people.
        val names: List<Pair<String?, () -> Unit>> = when (kind) {
            "movies" -> results.movies.orEmpty().map { it.name to { onMovie(it) } }
            "people" -> results.people.orEmpty().map { it.name to { onPerson(it) } }
            else -> results.theaters.orEmpty().map { it.name to { onTheater(it) } }
        }
        // A kind with no results gets no header either.
        if (names.isEmpty()) continue
        row(R.layout.item_search_header, context.getString(title), null)
        names.forEach { (name, action) -> row(R.layout.item_search_result, name, action) }
        val total = when (kind) { "movies" -> results.totals.movies; "people" -> results.totals.people; else -> results.totals.theaters }
        // Example: 3 movies shown with totals.movies at 12 adds a see-all row carrying 12, whose
        // tap calls more("movies", 12).
        if (more != null && total > names.size) row(R.layout.item_search_header, context.getString(R.string.txt_search_see_all, total)) { more(kind, total) }
    }
    // childCount is zero only when every kind asked had no results, so one not-found row stands in
    // for them.
    if (childCount == 0) row(R.layout.item_search_result, context.getString(R.string.txt_not_found), null)
}

/**
 * The search screen's results: the first movies, people and theaters whose names match the query, each kind with
 * "see all" when there are more. An empty query clears the results.
 */
class SearchFragment : Fragment() {

    interface SearchFragmentListener {
        fun onSearchTypeSelected(search: String, item: SearchResult)
        fun onPersonSelected(personId: String, name: String)
        fun onTheaterSelected(theaterId: String, theaterName: String)
        fun onMovieSelected(movie: Movie)
        fun hideKeyboard()
        fun getSearchText(): String
        fun setSearchText(expression: String)
    }

    private lateinit var list: LinearLayout
    private var query = ""

    private val listener get() = activity as SearchFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        list = view.findViewById(R.id.searchResultsLayout)
        return view
    }

    fun search(text: String) {
        // The trimmed text is kept as the current query, so late answers can be checked against
        // it.
        query = text.trim()
        if (query.isEmpty()) return clearResults()
        // The query is captured for this call, so each answer can be matched to the search that
        // asked for it.
        val asked = query
        ContentRepository(requireContext()).get("content/search?q=" + Uri.encode(asked), SearchResults::class.java,
            object : HttpRequest.Callback<SearchResults> {
                override fun onSuccess(result: SearchResults) {
                    // The answer is dropped when the fragment is detached or a newer search or
                    // clearResults has changed query, so a slower, older request cannot overwrite
                    // newer results.
                    if (!isAdded || asked != query) return
                    list.results(result, KINDS.map { it.first }, { listener.onMovieSelected(it) },
                        { listener.onPersonSelected(it.id, it.name.orEmpty()) }, { listener.onTheaterSelected(it.id, it.name.orEmpty()) }) { kind, total ->
                        listener.hideKeyboard()
                        // The id is kind:query, for example "movies:alien", and the title is that
                        // kind's string from KINDS.
                        listener.onSearchTypeSelected(asked, SearchResult("$kind:$asked", getString(KINDS.first { it.first == kind }.second), total))
                    }
                }

                // Errors are ignored, which leaves any earlier results on screen.
                override fun onError(error: RequestError) = Unit
            })
    }

    fun clearResults() {
        // Emptying query also makes any pending answer be dropped.
        query = ""
        list.removeAllViews()
    }

    /** Searches the field's text again. */
    fun refresh() = search(listener.getSearchText())
}

interface SearchDetailListener {
    fun onTheaterClick(theaterId: String, theaterName: String)
    fun onMovieClick(movie: Movie, discountLabel: String?)
    fun setScreenTitle(actionBarTitle: String)
    fun onPersonClick(personId: String, name: String, mImage: String?)
}

/** All the results of one kind for a query (the search type is kind:query, as SearchFragment makes it). */
class SearchDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        val list = view.findViewById<LinearLayout>(R.id.searchResultsLayout)
        // Splitting with limit 2 keeps colons inside the query, so "movies:a:b" gives the kind
        // movies and the query a:b; a type without a colon gives an empty query.
        val (kind, query) = requireArguments().getString(ARG_TYPE).orEmpty().split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val listener = activity as SearchDetailListener
        // An unknown kind leaves the screen title unset.
        KINDS.firstOrNull { it.first == kind }?.let { listener.setScreenTitle(getString(it.second) + ": " + query) }
        // Unlike SearchFragment's request, this one names the kind with type and passes limit=0.
        ContentRepository(requireContext()).get("content/search?limit=0&type=" + kind + "&q=" + Uri.encode(query), SearchResults::class.java,
            object : HttpRequest.Callback<SearchResults> {
                override fun onSuccess(result: SearchResults) {
                    // Only the one kind is drawn and more is null, so no see-all row appears.
                    if (isAdded) list.results(result, listOf(kind), { listener.onMovieClick(it, null) },
                        { listener.onPersonClick(it.id, it.name.orEmpty(), it.image) }, { listener.onTheaterClick(it.id, it.name.orEmpty()) }, null)
                }

                override fun onError(error: RequestError) = Unit
            })
        return view
    }

    companion object {
        private const val ARG_TYPE = "search_type"

        @JvmStatic
        fun newInstance(searchType: String) = SearchDetailFragment().apply { arguments = Bundle().apply { putString(ARG_TYPE, searchType) } }
    }
}
