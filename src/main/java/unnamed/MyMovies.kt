package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import net.elrorix.android.R
import org.json.JSONArray
import java.text.DecimalFormat

/** A movie list that a screen of its own shows: it loads as soon as its view is there. */
abstract class ScreenListFragment : HomeTabFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onFragmentDisplayed()
    }
}

/**
 * The signed-in user's movies of one status from the content API, newest first; with nobody signed in there are
 * none. The row shows what [subtitle] makes of the movie and the user's stars.
 */
abstract class UserMoviesFragment(private val status: String) : ScreenListFragment() {

    override fun url() = accessToken(requireContext())?.let { "content/user/ratings?status=$status&access_token=" + Uri.encode(it) }

    override fun rows(body: String): List<HomeRow> {
        val array = JSONArray(body)
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            val movie = Gson().fromJson(json.getJSONObject("movie").toString(), Movie::class.java)
            HomeRow(movie.name.orEmpty(), subtitle(movie, json.optDouble("rating")), null, movie)
        }
    }

    protected abstract fun subtitle(movie: Movie, rating: Double): String?
}

interface RatingsListener {
    fun openMovie(movie: Movie)
}

/** The movies the signed-in user rated, with their stars; a movie goes to the screen's [RatingsListener]. */
class AllRatingsFragment : UserMoviesFragment("rated") {

    override fun subtitle(movie: Movie, rating: Double): String = getString(R.string.my_movies_rating, DecimalFormat("0.#").format(rating))

    override fun open(item: Any) = (requireActivity() as RatingsListener).openMovie(item as Movie)
}

interface WantToSeeListener {
    fun openMovie(movie: Movie)
}

/** The movies the signed-in user wants to see, with their release dates; a movie goes to the screen's [WantToSeeListener]. */
class WantToSeeFragment : UserMoviesFragment("wantToSee") {

    override fun subtitle(movie: Movie, rating: Double) = movie.releaseDate

    override fun open(item: Any) = (requireActivity() as WantToSeeListener).openMovie(item as Movie)
}
