/*
 * Shows a movie's audience reviews as a grid of items in a collapsible card, with an optional
 * score header and a "show more" row. Construction inflates the layout, connects the layout
 * manager and adapter to the RecyclerView, then applies XML attributes. Callers then pass a score
 * and a page of reviews to `set`, which decides how many reviews appear and what the show-more
 * text says. Clicks on items and on show-more go from the adapter to listeners set on the card.
 */
package lat.fandango.framework.content.movie.view.reviews.audience

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import kotlin.properties.Delegates
import androidx.recyclerview.widget.RecyclerView
import lat.fandango.framework.app.common.view.component.layout.FandangoCardView
import lat.fandango.framework.app.common.view.component.layout.GridAutofitLayoutManager
import net.elrorix.android.R
import unnamed.AudienceReview
import unnamed.AudienceReviewsPage
import unnamed.ReviewScore
import unnamed.ReviewsAdapter
import unnamed.loadImage

class AudienceReviewsCardView : FandangoCardView {

    // -1 means no limit on the number of shown reviews
    var limit = -1
    /**
     * Given to the adapter when it is created, and reused by `updateShowMore`, so it should match
     * what the adapter last showed.
     */
    private var isShowMoreVisible = true

    /**
     * Each assignment is passed straight to the adapter; until then item clicks do nothing.
     */
    var itemListener: (AudienceReview) -> Unit by Delegates.observable({ _: AudienceReview -> }) { _, _, new ->
        adapter.setItemListener(new)
    }

    /**
     * The callback runs on every assignment, even with an unchanged value, so
     * `setCustomAttributes` clears the title set in `init` unless `show_card_title` is true.
     */
    var showTitle: Boolean by Delegates.observable(false) { _, _, value ->
        if (value) setTitle(R.string.movie_audience_reviews) else setTitle(null)
    }

    private val layoutManager = GridAutofitLayoutManager(context)
    /**
     * Must come after `layoutManager`, which it receives.
     */
    private val adapter = ReviewsAdapter(layoutManager, isShowMoreVisible)
    private var showMoreListener : (() -> Unit)? = null

    /**
     * Property initializers run after the super call and before these bodies, so `init` sees the
     * adapter and layout manager ready.
     */
    constructor(context: Context?) : super(context) {init(null)}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {init(attrs)}
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {init(attrs)}

    private fun init(attrs: AttributeSet?) {
        setTitle(R.string.movie_audience_reviews)
        isCollapsible = true
        LayoutInflater.from(context).inflate(R.layout.view_audience_reviews_card, this, true)
        findViewById<RecyclerView>(R.id.audienceReviewsRecyclerView).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.audienceReviewsRecyclerView).setAdapter(adapter)
        // The stored listener is read at click time, so one set after construction still takes
        // effect.
        adapter.setShowMoreClickListener {
            showMoreListener?.invoke()
        }
        setCustomAttributes(attrs)
    }

    private fun setCustomAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.AudienceReviewsCardView)?.apply {
            showTitle = getBoolean(R.styleable.AudienceReviewsCardView_show_card_title, false)
            limit = getInt(R.styleable.AudienceReviewsCardView_reviews_limit, -1)
            findViewById<RecyclerView>(R.id.audienceReviewsRecyclerView).setNestedScrollingEnabled(getBoolean(R.styleable.CriticReviewsCardView_card_nested_scroll, true))
        }?.recycle()
    }

    fun set(score: ReviewScore?, reviews: AudienceReviewsPage) {
        val percent = score?.percent
        // The header appears only with a known percent and a visible title; otherwise `-1` is
        // passed instead of a view.
        if (score != null && percent != null && showTitle) {
            val headerIndicator = LayoutInflater.from(context).inflate(R.layout.view_reviews_indicator, null)
            headerIndicator.findViewById<TextView>(R.id.reviewIndicatorTextView).text = "$percent%"
            headerIndicator.findViewById<ImageView>(R.id.reviewIndicatorImageView).loadImage(score.image.url)
            setHeaderIndicator(headerIndicator)
        } else {
            setHeaderIndicator(-1)
        }

        val list = reviews.reviews
        if (list.isEmpty()) {
            adapter.updateShowMore(false)
            adapter.setEmpty(true)
        } else {
            adapter.setEmpty(false)
            val total = reviews.total

            // With no limit, every loaded review is shown and the text counts the rest: total 25
            // with 10 loaded gives 15.
            if (limit == -1) {
                adapter.setReviews(list)
                val remaining = total - list.size
                adapter.updateShowMore(true, context.getString(R.string.movie_audience_reviews_show_more, remaining))
            } else {
                // With limit 3 and 10 loaded of 25, three are shown and the text carries 25;
                // exactly 3 loaded hides show-more even if more exist.
                if (list.size > limit) {
                    adapter.updateShowMore(true, context.getString(R.string.movie_audience_reviews_show_more, total))
                } else {
                    adapter.updateShowMore(false)
                }
                adapter.setReviews(list.take(limit))
            }
        }
    }

    fun setShowMoreListener(listener: () -> Unit) { showMoreListener = listener }

    fun setShowMoreVisibility(visible: Boolean) {
        isShowMoreVisible = visible
        adapter.updateShowMore(visible)
    }

    /**
     * Keeps the current visibility and only changes the loading state.
     */
    fun updateShowMore(loading : Boolean) { adapter.updateShowMore(isShowMoreVisible, loading = loading) }
}
