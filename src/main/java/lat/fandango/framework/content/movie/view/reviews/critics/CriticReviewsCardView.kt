/*
 * A collapsible card that lists critic reviews in a grid through a review adapter, optionally
 * heading the card with a rating percentage and image. Every constructor runs init, which inflates
 * the layout, attaches the adapter and reads XML attributes. Callers then pass data through set,
 * which chooses between the full and the trimmed list and sets the show-more row. The adapter is
 * shared state: the property observers and the show-more methods all write to it.
 */
package lat.fandango.framework.content.movie.view.reviews.critics

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import lat.fandango.framework.app.common.view.component.layout.FandangoCardView
import lat.fandango.framework.app.common.view.component.layout.GridAutofitLayoutManager

import net.elrorix.android.R
import unnamed.CriticReview
import unnamed.CriticReviewsAdapter
import unnamed.RatingSummary
import unnamed.loadImage

/**
 * Properties declared below are initialized after the super call and before each constructor body,
 * so init can already use the adapter.
 */
class CriticReviewsCardView : FandangoCardView {

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private var showMoreListener: (() -> Unit)? = null

    // -1 means no limit
    var limit: Int = -1

    /**
     * The adapter gets only listeners assigned after construction; the default no-op is never
     * passed to it.
     */
    var itemListener: (CriticReview) -> Unit by Delegates.observable<(CriticReview) -> Unit>({ _ -> }) { _, _, new ->
        adapter.setItemListener(new)
    }

    /**
     * Observable fires on every assignment, even when the value is unchanged. So a layout without
     * the show_card_title attribute sets false here and clears the title set in init.
     */
    var showTitle: Boolean by Delegates.observable(false) { _, _, new ->
        if (new) {
            setTitle(R.string.movie_critic_reviews)
        } else {
            setTitle(null)
        }
    }

    private var isShowMoreVisible: Boolean = true

    private val layoutManager = GridAutofitLayoutManager(context)

    /**
     * Receives the visibility flag's value at construction; later changes reach the adapter only
     * through setShowMore.
     */
    private val adapter = CriticReviewsAdapter(layoutManager, isShowMoreVisible)

    private fun init(attrs: AttributeSet?) {
        setTitle(R.string.movie_critic_reviews)

        isCollapsible = true

        LayoutInflater.from(context)
            .inflate(R.layout.view_critic_reviews_card, this, true)

        val recyclerView = findViewById<RecyclerView>(R.id.criticsCardRecyclerView)
        recyclerView.apply {
            adapter = this@CriticReviewsCardView.adapter
        }
        // The listener is read at click time, so setShowMoreListener may be called after init.
        adapter.setOnShowMoreClick {
            showMoreListener?.invoke()
        }

        setCustomAttributes(attrs)
    }

    private fun setCustomAttributes(attrs: AttributeSet?) {
        val customAttrs = context.obtainStyledAttributes(attrs, R.styleable.CriticReviewsCardView)

        customAttrs?.let { attr ->

            showTitle = attr.getBoolean(R.styleable.CriticReviewsCardView_show_card_title, false)

            limit = attr.getInt(R.styleable.AudienceReviewsCardView_reviews_limit, -1)

            val rv = findViewById<RecyclerView>(R.id.criticsCardRecyclerView)
            rv.isNestedScrollingEnabled = attr.getBoolean(R.styleable.CriticReviewsCardView_card_nested_scroll, true)
        }
        // Returns the TypedArray to its pool once all values are read.
        customAttrs?.recycle()
    }

    fun set(summary: RatingSummary?, reviews: List<CriticReview>) {
        // The header indicator appears only when a percentage exists and the title is shown.
        if (summary?.percent != null && showTitle) {

            val indicatorView =
                LayoutInflater.from(context).inflate(R.layout.view_reviews_indicator, null)

            val indicatorText =
                indicatorView.findViewById<TextView>(R.id.reviewIndicatorTextView)
            indicatorText.text = "${summary.percent}%"

            val indicatorImage =
                indicatorView.findViewById<ImageView>(R.id.reviewIndicatorImageView)

            indicatorImage.loadImage(summary.image.url)

            setHeaderIndicator(indicatorView)
        } else {
            setHeaderIndicator(-1)
        }

        adapter.setHeader(summary?.header)

        if (reviews.isNotEmpty()) {
            adapter.isEmpty = false

            if (limit == -1) {
                adapter.setReviews(reviews)
                // The show-more text counts the reviews not listed: a rating count of 120 with 20
                // reviews shown gives 100.
                val remainingReviews = (summary?.ratingCount ?: 0) - reviews.size
                val seeMoreText = context.getString(R.string.movie_reviews_show_more, remainingReviews)
                adapter.setShowMore(true, seeMoreText)
            }
            else {
                // With a limit of 5 and 8 reviews, the show-more row is enabled, its text uses the
                // total rating count, and only the first 5 reviews are passed on.
                if (reviews.size > limit) {
                    val seeMoreText = context.getString(R.string.movie_reviews_show_more, summary?.ratingCount)
                    adapter.setShowMore(true, seeMoreText)
                } else {
                    adapter.setShowMore(false)
                }
                // take rejects negative counts, so limit must be -1 or at least zero.
                val reviewsLimited = reviews.take(limit)
                adapter.setReviews(reviewsLimited)
            }
        } else {
            adapter.setShowMore(false)
            adapter.isEmpty = true
        }
    }

    fun setShowMoreListener(listener: () -> Unit) {
        showMoreListener = listener
    }

    fun setShowMoreVisibility(showMoreVisibility:Boolean) {
        isShowMoreVisible = showMoreVisibility
        // The stored flag is reused by setShowMoreLoading, so loading updates keep the last
        // visibility set here.
        adapter.setShowMore(isShowMoreVisible)
    }

    fun setShowMoreLoading(isLoading: Boolean) {
        adapter.setShowMore(isShowMoreVisible, isLoading = isLoading) }
}
