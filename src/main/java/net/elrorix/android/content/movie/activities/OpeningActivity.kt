/*
 * A screen listing this week's opening movies under a toolbar titled Opening This Week. The list
 * fragment supplies its request path, turns the response body into rows with movieRows, and opens
 * MovieActivity for the tapped movie. The activity only frames the fragment and closes on the up
 * arrow.
 */
package net.elrorix.android.content.movie.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import lat.fandango.framework.app.common.view.activity.FandangoActivity
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.Movie
import unnamed.ScreenListFragment
import unnamed.movieRows

/** This week's openings, from the movie list the Movies tab reads; a movie opens the movie screen. */
class OpeningActivity : FandangoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStyler.apply(this, false)
        setContentView(R.layout.activity_simple_content_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.Opening_This_Week)
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // only on first creation avoids stacking a second list in contentLayout.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.contentLayout, OpeningFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This is the up arrow enabled above; finishing the activity is the whole response to it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** The list of the screen. */
    class OpeningFragment : ScreenListFragment() {

        override fun url() = "movies.json?filter=opening"

        override fun rows(body: String) = movieRows(body, false)

        /**
         * The cast requires every row item to be a Movie; any other row type would throw
         * ClassCastException here.
         */
        override fun open(item: Any) = MovieActivity.startMovie(requireActivity(), item as Movie)
    }
}
