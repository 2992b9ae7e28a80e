/*
 * Shows a user's rating state for a movie by switching among three child layouts inflated once at
 * construction: a spinner, a not-rated panel and a rated panel. Only the spinner is visible at
 * first. setStatus stores the status, hides the spinner, picks a panel by the status subtype and
 * re-enables the buttons. Clicks go to the Listener. Tapping want-to-see hides its icon and
 * disables both buttons until the next setStatus call. Tapping the rated panel reports only when
 * the stored status is a RatedStatus.
 */
package lat.fandango.framework.content.movie.view.detail

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import lat.fandango.framework.app.common.view.component.RatingView

import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.MovieSummary
import unnamed.NotInterestedStatus
import unnamed.RatedStatus
import unnamed.UnratedStatus
import unnamed.ViewUtils
import unnamed.WantToSeeStatus

/**
 * View to show how a user rated a movie.
 */
class MovieRatingStatusView : LinearLayout {

    lateinit var notRatedLayout: View
    lateinit var ratedLayout: View
    lateinit var progressLayout: View

    interface Listener {
        fun onWantToSeeClicked()
        fun onAddRatingClicked()
        fun onRatedClicked(status: RatedStatus)
    }

    var listener: Listener? = null

    /**
     * Last status passed to setStatus and read by the rated panel's click handler; it is null
     * until the first setStatus call, so such clicks report nothing before then.
     */
    private var currentStatus: MovieSummary? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs inside each secondary constructor after the superclass constructor, so all three
     * constructors build the same children.
     */
    init {
        init()
    }

    private fun init() {
        val layoutInflater = LayoutInflater.from(context)
        // Each layout is inflated with attachToRoot false so it can be added explicitly below, and
        // the order of the addView calls sets the order of the children.
        notRatedLayout = layoutInflater.inflate(R.layout.view_movie_not_rated, this, false)
        ratedLayout = layoutInflater.inflate(R.layout.view_movie_rated, this, false)
        progressLayout = layoutInflater.inflate(R.layout.progress_bar_circular_layout, this, false)
        progressLayout.findViewById<View>(R.id.progressView).setBackgroundColor(Color.TRANSPARENT)
        ViewUtils.setVisible(progressLayout, true)
        addView(notRatedLayout)
        addView(ratedLayout)
        // The spinner fills the width and has a fixed height of 70dp, converted to pixels for the
        // current screen density.
        addView(progressLayout, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewUtils.dpToPx(context, 70f).toInt()
        ))

        ViewUtils.hide(notRatedLayout)
        ViewUtils.hide(ratedLayout)

        // Must come after the addView calls, because the click targets are looked up with
        // findViewById, which only searches children already added.
        setupEvents()
    }

    private fun setButtonState(enable: Boolean) {
        // findViewById finds these views whatever their visibility, so the flags are set even
        // while their panel is hidden.
        val wantToSeeLayout = findViewById<ViewGroup>(R.id.wantToSeeLayout)
        wantToSeeLayout.isClickable = enable
        val addRatingLayout = findViewById<ViewGroup>(R.id.addRatingLayout)
        addRatingLayout.isClickable = enable
    }

    private fun setWantToSeeSelected(isWantToSeeSelected: Boolean) {
        val wantToSeeImageView = findViewById<ImageView>(R.id.wantToSeeImageView)
        wantToSeeImageView.setImageResource(
            if (isWantToSeeSelected)
                R.drawable.want_to_see_selected
            else
                R.drawable.want_to_see
        )
        // Unselected icons get the light card color behind them, while selected ones get a
        // transparent background.
        wantToSeeImageView.setBackgroundColor(
            if (isWantToSeeSelected)
                Color.TRANSPARENT
            else
                ActivityStyler.getColor(wantToSeeImageView.context, R.color.theater_card_light)
        )
        // Makes the icon visible again after the want-to-see click handler hid it.
        ViewUtils.setVisible(wantToSeeImageView, true)
    }

    private fun setupEvents() {
        ratedLayout.isClickable = true

        findViewById<ConstraintLayout>(R.id.wantToSeeLayout)
            .setOnClickListener { view ->
            ViewUtils.setVisible(findViewById<ImageView>(R.id.wantToSeeImageView), false)
            setButtonState(false)

            listener?.onWantToSeeClicked()
        }

        findViewById<ConstraintLayout>(R.id.addRatingLayout)
            .setOnClickListener {
            listener?.onAddRatingClicked()
        }

        ratedLayout.setOnClickListener {
            // Copying the property to a local value lets the smart cast to RatedStatus apply,
            // which a mutable property would not allow.
            val status = currentStatus
            if (status is RatedStatus) {
                listener?.onRatedClicked(status)
            }
        }
    }

    private fun showRated(show: Boolean) {
        if (show) {
            ViewUtils.setVisible(ratedLayout, true)
            ViewUtils.hide(notRatedLayout)
        } else {
            ViewUtils.setVisible(notRatedLayout, true)
            ViewUtils.hide(ratedLayout)
        }
    }

    fun setStatus(status: MovieSummary) {
        currentStatus = status
        ViewUtils.hide(progressLayout)

        // RatedStatus shows the rated panel with its rating. The other three subtypes all show the
        // not-rated panel, and only WantToSeeStatus marks the icon as selected.
        when (status) {
            is RatedStatus -> {
                showRated(true)
                findViewById<RatingView>(R.id.myRatingView).setProgress(status.rating)
            }
            is WantToSeeStatus -> {
                setWantToSeeSelected(true)
                showRated(false)
            }
            is NotInterestedStatus -> {
                setWantToSeeSelected(false)
                showRated(false)
            }
            is UnratedStatus -> {
                setWantToSeeSelected(false)
                showRated(false)
            }
        }

        // Undoes the disabling done by the want-to-see click, whichever status arrived.
        setButtonState(true)
    }
}
