package net.elrorix.android.content.movie.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import lat.fandango.framework.app.common.view.activity.FandangoActivity
import lat.fandango.framework.content.movie.view.detail.MovieInfoView
import lat.fandango.framework.content.movie.view.detail.MovieOvdsCardView
import lat.fandango.framework.content.movie.view.detail.MovieRatingStatusView
import lat.fandango.framework.content.movie.view.detail.MovieRatingsView
import lat.fandango.framework.content.movie.view.reviews.audience.AudienceReviewsCardView
import lat.fandango.framework.content.movie.view.reviews.critics.CriticReviewsCardView
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.AudienceReviewsPage
import unnamed.ContentRepository
import unnamed.CriticReviewsPage
import unnamed.HttpRequest
import unnamed.Movie
import unnamed.RequestError
import unnamed.UnratedStatus
import unnamed.ViewUtils

/**
 * The movie screen: the movie's scores, the user's status, its info and where to watch it, and the first critic
 * and user reviews, which open their full lists and each review's details. The movie it is started with names the one
 * that the content API gives in full.
 */
class MovieActivity : FandangoActivity() {

    lateinit var movie: Movie

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStyler.apply(this, false)
        setContentView(R.layout.activity_movie)
        movie = Gson().fromJson(intent.getStringExtra(PARAM_MOVIE), Movie::class.java)
            ?: throw IllegalStateException("MovieActivity requires a movie")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = movie.name

        // Nobody is signed in to the other version here: the user's status is "not rated yet".
        findViewById<MovieRatingStatusView>(R.id.movieRatingStatusView).setStatus(UnratedStatus)
        val critics = findViewById<CriticReviewsCardView>(R.id.movieCriticReviewsView)
        critics.setShowMoreListener { CriticReviewsActivity.start(this, movie) }
        critics.itemListener = {
            CriticReviewDetailsActivity.start(this, movie.name, it.criticName, it.publicationName, it.body, it.icon, it.url)
        }
        val audience = findViewById<AudienceReviewsCardView>(R.id.movieAudienceReviewsView)
        audience.setShowMoreListener { AudienceReviewsActivity.start(this, movie) }
        audience.itemListener = { AudienceReviewDetailsActivity.start(this, movie.name, it) }

        load()
    }

    private fun load() {
        val repository = ContentRepository(this)
        repository.get("content/movies/${movie.id}", Movie::class.java, object : HttpRequest.Callback<Movie> {
            override fun onSuccess(result: Movie) {
                movie = result
                supportActionBar?.title = result.name
                show(result)
            }

            override fun onError(error: RequestError) {
                Toast.makeText(this@MovieActivity, error.message, Toast.LENGTH_SHORT).show()
            }
        })
        // One more than the cards show, so that they know whether there are more.
        repository.get("content/movies/${movie.id}/critic-reviews?limit=${REVIEWS_SHOWN + 1}", CriticReviewsPage::class.java,
            object : HttpRequest.Callback<CriticReviewsPage> {
                override fun onSuccess(result: CriticReviewsPage) =
                    findViewById<CriticReviewsCardView>(R.id.movieCriticReviewsView).set(result.summary, result.reviews)

                override fun onError(error: RequestError) = Unit
            })
        repository.get("content/movies/${movie.id}/audience-reviews?limit=${REVIEWS_SHOWN + 1}", AudienceReviewsPage::class.java,
            object : HttpRequest.Callback<AudienceReviewsPage> {
                override fun onSuccess(result: AudienceReviewsPage) =
                    findViewById<AudienceReviewsCardView>(R.id.movieAudienceReviewsView).set(result.score, result)

                override fun onError(error: RequestError) = Unit
            })
    }

    private fun show(movie: Movie) {
        findViewById<MovieInfoView>(R.id.movieInfoView).set(movie)
        val ratings = findViewById<MovieRatingsView>(R.id.movieRatingsView)
        ViewUtils.show(ratings, ratings.bindRatings(movie.tomatoRatings, movie.userRatings))
        val ovds = findViewById<MovieOvdsCardView>(R.id.movieOvdsView)
        ovds.setOvds(movie.ovds.orEmpty())
        ViewUtils.show(ovds, !movie.ovds.isNullOrEmpty())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val PARAM_MOVIE = "param_movie"
        const val PARAM_IS_TICKETING = "param_is_ticketing"
        const val PARAM_WITH_EXTRA = "param_with_extra"
        private const val REVIEWS_SHOWN = 1

        @JvmStatic
        fun startMovie(activity: Activity, movie: Movie) = startMovie(activity, movie, false, false)

        /** isTicketing and withExtra are what the movie lists know of the movie; they travel with it. */
        @JvmStatic
        fun startMovie(activity: Activity, movie: Movie, isTicketing: Boolean, withExtra: Boolean) {
            activity.startActivity(Intent(activity, MovieActivity::class.java)
                .putExtra(PARAM_MOVIE, Gson().toJson(movie.serializableCopy()))
                .putExtra(PARAM_IS_TICKETING, isTicketing)
                .putExtra(PARAM_WITH_EXTRA, withExtra))
        }
    }
}
