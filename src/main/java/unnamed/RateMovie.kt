package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import lat.fandango.framework.app.common.view.component.RatingView
import lat.fandango.framework.user.login.data.dao.AuthSharedPrefDaoImpl
import net.elrorix.android.R

/** The signed-in user's rating of a movie, as the content API keeps it, and what it says of the user. */
data class MovieRating(val movieName: String? = null, val rating: Double = 0.0, val status: String? = null) {
    fun summary(): MovieSummary = when (status) {
        "rated" -> RatedStatus(rating)
        "wantToSee" -> WantToSeeStatus
        "notInterested" -> NotInterestedStatus
        else -> UnratedStatus
    }
}

/** The signed-in user's access token, or null when nobody is signed in. */
fun accessToken(context: android.content.Context) = AuthSharedPrefDaoImpl(LocalStorage(context)).loadSession()?.accessToken

/**
 * Rating a movie: without a signed-in user the screen is told so (it asks to log in); with one, the movie's name and
 * the user's stars are shown, and each change of the stars goes to the screen, which submits it on leaving.
 */
class RateMovieFragment : Fragment() {

    interface RateMovieListener {
        fun onUserChecked(exists: Boolean)
        fun setRating(rating: String)
        fun setMovieName(movieName: String)
        fun share(movieName: String)
    }

    private val listener get() = activity as RateMovieListener
    private var movieName = ""

    fun newInstance(movieId: String?) = RateMovieFragment().apply { arguments = Bundle().apply { putString(ARG_MOVIE_ID, movieId) } }

    private fun token() = accessToken(requireContext())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_rate_movie, container, false)
        val stars = view.findViewById<RatingView>(R.id.rateMovieRatingView)
        stars.setOnRatingChangedListener { listener.setRating(format(it)) }
        view.findViewById<View>(R.id.rateMovieShareButton).setOnClickListener { listener.share(movieName) }
        val token = token()
        listener.onUserChecked(token != null)
        if (token != null) {
            ContentRepository(requireContext()).get(path(requireArguments().getString(ARG_MOVIE_ID)) + "?access_token=" + Uri.encode(token),
                MovieRating::class.java, object : HttpRequest.Callback<MovieRating> {
                    override fun onSuccess(result: MovieRating) {
                        if (!isAdded) return
                        movieName = result.movieName.orEmpty()
                        listener.setMovieName(movieName)
                        view.findViewById<TextView>(R.id.rateMovieNameTextView).text = movieName
                        stars.setProgress(result.rating)
                    }

                    override fun onError(error: RequestError) {
                        Logger.log("rating not loaded: " + error.message)
                        if (!isAdded) return
                        view.findViewById<View>(R.id.rateMovieShareButton).isEnabled = false
                        Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show()
                    }
                })
        }
        return view
    }

    /** Sends the user's stars ("0.5" to "5") for the movie. */
    fun submitRating(movieId: String?, rating: String) {
        val token = token() ?: return
        ContentRepository(requireContext()).post(path(movieId), "access_token=" + Uri.encode(token) + "&rating=" + Uri.encode(rating),
            MovieRating::class.java, object : HttpRequest.Callback<MovieRating> {
                override fun onSuccess(result: MovieRating) = Unit
                override fun onError(error: RequestError) = Logger.log("rating not sent: " + error.message)
            })
    }

    private fun path(movieId: String?) = "content/movies/$movieId/rating"

    private fun format(stars: Double) = if (stars % 1.0 == 0.0) stars.toInt().toString() else stars.toString()

    companion object {
        private const val ARG_MOVIE_ID = "movieId"
    }
}
