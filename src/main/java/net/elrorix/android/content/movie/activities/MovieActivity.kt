/*
 * The movie arrives as JSON in the PARAM_MOVIE extra. onCreate wires the views' listeners, then
 * load sends three independent requests: the full movie, the first critic reviews and the first
 * audience reviews. Each request fills its own view when it answers. The user's status is
 * requested on every onResume, so it is read on the first show and again after returning from the
 * rating screen. Reading and posting the status share statusCallback, and any error shows the
 * unrated status.
 */
package net.elrorix.android.content.movie.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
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
import net.elrorix.android.content.gonow.activities.RateMovieActivity
import unnamed.ActivityStyler
import unnamed.AudienceReviewsPage
import unnamed.ContentRepository
import unnamed.CriticReviewsPage
import unnamed.HttpRequest
import unnamed.Movie
import unnamed.RequestError
import unnamed.MovieRating
import unnamed.RatedStatus
import unnamed.UnratedStatus
import unnamed.accessToken
import unnamed.ViewUtils

/**
 * The movie screen: the movie's scores, the signed-in user's status (want to see, rate), its info and where to watch it, and the first critic
 * and user reviews, which open their full lists and each review's details. The movie it is started with names the one
 * that the content API gives in full.
 */
class MovieActivity : FandangoActivity() {

    /**
     * Starts as the copy from the intent and is replaced by the content API's full movie when that
     * arrives. Clicks read it at click time, so they pass on whichever copy is current.
     */
    lateinit var movie: Movie

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStyler.apply(this, false)
        setContentView(R.layout.activity_movie)
        // Gson gives null for a missing extra, which fails here rather than later at a lateinit
        // access.
        movie = Gson().fromJson(intent.getStringExtra(PARAM_MOVIE), Movie::class.java)
            ?: throw IllegalStateException("MovieActivity requires a movie")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = movie.name

        findViewById<MovieRatingStatusView>(R.id.movieRatingStatusView).listener = object : MovieRatingStatusView.Listener {
            // Want to see is posted as the rating "+"; the answer reaches the status view through
            // statusCallback.
            override fun onWantToSeeClicked() = sendStatus("+")
            override fun onAddRatingClicked() = rate()
            override fun onRatedClicked(status: RatedStatus) = rate()
        }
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
        // The review requests below go out at once with the intent movie's id; they do not wait
        // for this answer.
        repository.get("content/movies/${movie.id}", Movie::class.java, object : HttpRequest.Callback<Movie> {
            override fun onSuccess(result: Movie) {
                movie = result
                supportActionBar?.title = result.name
                show(result)
            }

            override fun onError(error: RequestError) {
                // On failure the intent's movie and title stay, and the info, ratings and watch
                // cards are not filled.
                Toast.makeText(this@MovieActivity, error.message, Toast.LENGTH_SHORT).show()
            }
        })
        // One more than the cards show, so that they know whether there are more.
        repository.get("content/movies/${movie.id}/critic-reviews?limit=${REVIEWS_SHOWN + 1}", CriticReviewsPage::class.java,
            object : HttpRequest.Callback<CriticReviewsPage> {
                override fun onSuccess(result: CriticReviewsPage) =
                    findViewById<CriticReviewsCardView>(R.id.movieCriticReviewsView).set(result.summary, result.reviews)

                // A failed review request is dropped; the card is not filled by it.
                override fun onError(error: RequestError) = Unit
            })
        repository.get("content/movies/${movie.id}/audience-reviews?limit=${REVIEWS_SHOWN + 1}", AudienceReviewsPage::class.java,
            object : HttpRequest.Callback<AudienceReviewsPage> {
                override fun onSuccess(result: AudienceReviewsPage) =
                    findViewById<AudienceReviewsCardView>(R.id.movieAudienceReviewsView).set(result.score, result)

                override fun onError(error: RequestError) = Unit
            })
    }

    /** The signed-in user's status for the movie; without a user, "not rated yet". */
    private fun loadStatus() {
        // With no token, the unrated status is set and no request is made; the token is
        // URL-encoded into the query.
        val token = accessToken(this) ?: return findViewById<MovieRatingStatusView>(R.id.movieRatingStatusView).setStatus(UnratedStatus)
        ContentRepository(this).get("content/movies/${movie.id}/rating?access_token=" + Uri.encode(token), MovieRating::class.java, statusCallback)
    }

    private fun sendStatus(rating: String) {
        // With no token, want to see falls back to the rating screen.
        val token = accessToken(this) ?: return rate()
        ContentRepository(this).post("content/movies/${movie.id}/rating", "access_token=" + Uri.encode(token) + "&rating=" + Uri.encode(rating),
            MovieRating::class.java, statusCallback)
    }

    /**
     * Shared by reading and posting: an error from either shows the unrated status, not the
     * previous one.
     */
    private val statusCallback = object : HttpRequest.Callback<MovieRating> {
        override fun onSuccess(result: MovieRating) = findViewById<MovieRatingStatusView>(R.id.movieRatingStatusView).setStatus(result.summary())
        override fun onError(error: RequestError) = findViewById<MovieRatingStatusView>(R.id.movieRatingStatusView).setStatus(UnratedStatus)
    }

    /** The rating screen (it asks to log in when nobody is signed in); the status is read again on return. */
    private fun rate() = startActivity(Intent(this, RateMovieActivity::class.java).putExtra("movieId", movie.id))

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on each return, for example from RateMovieActivity, so a new
        // rating shows without a result being passed back.
        loadStatus()
    }

    private fun show(movie: Movie) {
        findViewById<MovieInfoView>(R.id.movieInfoView).set(movie)
        val ratings = findViewById<MovieRatingsView>(R.id.movieRatingsView)
        // The result of bindRatings decides whether the ratings view is shown.
        ViewUtils.show(ratings, ratings.bindRatings(movie.tomatoRatings, movie.userRatings))
        val ovds = findViewById<MovieOvdsCardView>(R.id.movieOvdsView)
        // A null ovds list becomes empty, and the card is then hidden as it is for an empty list.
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
        /**
         * Each card shows one review, so each request asks for REVIEWS_SHOWN + 1 = 2.
         */
        private const val REVIEWS_SHOWN = 1

        @JvmStatic
        fun startMovie(activity: Activity, movie: Movie) = startMovie(activity, movie, false, false)

        /** isTicketing and withExtra are what the movie lists know of the movie; they travel with it. */
        @JvmStatic
        fun startMovie(activity: Activity, movie: Movie, isTicketing: Boolean, withExtra: Boolean) {
            // The movie goes as Gson JSON of serializableCopy, which onCreate reads back with
            // Gson.
            activity.startActivity(Intent(activity, MovieActivity::class.java)
                .putExtra(PARAM_MOVIE, Gson().toJson(movie.serializableCopy()))
                .putExtra(PARAM_IS_TICKETING, isTicketing)
                .putExtra(PARAM_WITH_EXTRA, withExtra))
        }
    }
}
