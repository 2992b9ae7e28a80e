/*
 * Shows up to two movie scores, one from TomatoRatings and one from UserRatings, each as an icon
 * and a percentage inside its own container from the view_movie_rating layout. Every constructor
 * inflates that layout directly into this FrameLayout, so the child views exist before setSize or
 * bindRatings look them up. bindRatings decides which containers and the separator are visible and
 * tells the caller whether anything was shown.
 */
package lat.fandango.framework.content.movie.view.detail

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import lat.fandango.framework.app.common.view.ui.FandangoTextView

import net.elrorix.android.R
import unnamed.ImageLoader
import unnamed.TomatoRatings
import unnamed.UserRatings
import unnamed.ViewUtils

class MovieRatingsView : FrameLayout {

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private fun setImagesSize(dp: Float) {
        val pixels = ViewUtils.dpToPx(this, dp).toInt()

        findViewById<ImageView>(R.id.iviTomatoRating).apply {
            val params = layoutParams
            params.width = pixels
            params.height = pixels
            layoutParams = params
        }

        findViewById<ImageView>(R.id.iviUserRating).apply {
            val params = layoutParams
            params.width = pixels
            params.height = pixels
            layoutParams = params
        }
    }

    private fun setTextViewsSize(size: Float) {
        findViewById<FandangoTextView>(R.id.tviTomatoRating).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        findViewById<FandangoTextView>(R.id.tviUsersRating).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun inflateLayout() {
        // attachToRoot true adds the inflated views as children of this view, so calling this
        // again would add a second copy of the layout.
        LayoutInflater.from(context).inflate(R.layout.view_movie_rating, this, true)
    }

    /**
     * Changes only the two score text sizes, in scaled pixels: Small gives 10sp and Medium gives
     * 12sp. Icon sizes are not touched.
     */
    fun setSize(size: RatingSize) {
        when (size) {
            RatingSize.Small -> {
                setTextViewsSize(10f)
            }

            RatingSize.Medium -> {
                setTextViewsSize(12f)
            }
        }
    }

    /**
     * Returns true when at least one rating was displayed. For example, a tomato score of 87 with
     * an icon URL and a null user rating shows "87%", hides the user container and returns true.
     * With both arguments null it hides everything and returns false.
     */
    internal fun bindRatings(tomatoRatings: TomatoRatings?, usersRating: UserRatings?): Boolean {

        val tomatoIcon = tomatoRatings?.image()?.url()
        val tomatoScore = tomatoRatings?.score()

        val usersIcon = usersRating?.image()?.url()
        val usersScore = usersRating?.score()

        var gotMovieRating = false

        // A source is shown only when both its score and its icon URL are non-null; if either is
        // missing, its container is hidden.
        if (tomatoScore != null && tomatoIcon != null) {
            // The icon is resized to 600 and center-cropped before it is put into the image view.
            ImageLoader.with(context)
                .load(tomatoIcon)
                .apply {
                    resize(600)
                    centerCrop()
                }
                .into(findViewById<ImageView>(R.id.iviTomatoRating))

            findViewById<FandangoTextView>(R.id.tviTomatoRating)
                    .setText("$tomatoScore%")

            ViewUtils.setVisible(findViewById<LinearLayout>(R.id.containerTomatoRating), true)
            gotMovieRating = true
        } else {
            ViewUtils.hide(findViewById<LinearLayout>(R.id.containerTomatoRating))
        }

        if (usersScore != null && usersIcon != null) {
            ImageLoader.with(context)
                .load(usersIcon)
                .apply {
                    resize(600)
                    centerCrop()
                }
                .into(findViewById<ImageView>(R.id.iviUserRating))

            findViewById<FandangoTextView>(R.id.tviUsersRating)
                    .setText("$usersScore%")

            ViewUtils.setVisible(findViewById<LinearLayout>(R.id.containerUserRating), true)
            gotMovieRating = true
        } else {
            ViewUtils.hide(findViewById<LinearLayout>(R.id.containerUserRating))
        }

        // The separator depends only on both rating objects being non-null, not on whether their
        // containers were shown.
        if (tomatoRatings != null && usersRating != null) {
            ViewUtils.setVisible(findViewById<View>(R.id.ratingsSeparatorView), true)
        } else {
            ViewUtils.hide(findViewById<View>(R.id.ratingsSeparatorView))
        }

        return gotMovieRating
    }

    /**
     * Sizes accepted by setSize.
     */
    enum class RatingSize {
        Small,
        Medium
    }

}
