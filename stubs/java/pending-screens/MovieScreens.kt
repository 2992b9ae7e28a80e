// Placeholder, not a stand-in for outside code: the screen HomeActivity opens, while issue 24 or 25 has not yet
// brought the real one into the build on this branch. Only what HomeActivity calls; it shows nothing. Delete this
// file when the real screen is in the build (the compiler then reports the class twice).
package net.elrorix.android.content.movie.activities

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import unnamed.Movie

class BillboardFilterActivity : AppCompatActivity() {
    enum class FilterType { BoxOfficeInTheaters, BoxOfficeComingSoon, AtHomeMovies, AtHomeComingSoon, Theaters }

    companion object {
        const val PARAM_TYPE = "param_type"

        @JvmStatic
        fun createIntent(activity: Activity, filterType: FilterType) =
            Intent(activity, BillboardFilterActivity::class.java).putExtra(PARAM_TYPE, filterType.name)
    }
}

class MovieActivity : AppCompatActivity() {
    companion object {
        const val PARAM_MOVIE = "param_movie"
        const val PARAM_IS_TICKETING = "param_is_ticketing"
        const val PARAM_WITH_EXTRA = "param_with_extra"

        @JvmStatic
        fun startMovie(activity: Activity, movie: Movie) = startMovie(activity, movie, false, false)

        @JvmStatic
        fun startMovie(activity: Activity, movie: Movie, isTicketing: Boolean, withExtra: Boolean) {
            activity.startActivity(Intent(activity, MovieActivity::class.java).putExtra(PARAM_MOVIE, Gson().toJson(movie))
                .putExtra(PARAM_IS_TICKETING, isTicketing).putExtra(PARAM_WITH_EXTRA, withExtra))
        }
    }
}

class OpeningActivity : AppCompatActivity()
