/*
 * Shows review lists in a RecyclerView grid where each review card takes one cell and every other
 * row spans the full width. The generic base works out each position's row type from the optional
 * header, the review list and the single footer row. That footer is either the not-found notice or
 * the show-more row. Subclasses supply the card layout and how one review fills it, and they
 * expose the base's protected setters under their own names. Every setter calls
 * notifyDataSetChanged, so any change rebinds the whole list.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lat.fandango.framework.app.common.view.component.RatingView
import lat.fandango.framework.app.common.view.component.layout.GridAutofitLayoutManager
import net.elrorix.android.R

/**
 * Reviews in a grid, then one full-width row: "show more" (with its label, or a progress bar while the next
 * page loads) or, with no reviews, the empty notice. An optional full-width header row comes first.
 */
abstract class ReviewListAdapter<T>(
    private val layoutManager: GridAutofitLayoutManager,
    private var showMore: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var reviews: List<T> = emptyList()
    /**
     * Stays null until showMore is given a text, and a later null text keeps the last label; the
     * button falls back to the more_info string only while none has been set.
     */
    private var showMoreText: String? = null
    /**
     * While true, the show-more row hides its button and shows its progress bar instead.
     */
    private var loading = false
    protected var headerText: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * When set, held reviews are left out of the count and the footer shows the not-found notice
     * instead of show more.
     */
    protected var emptyState = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var itemListener: ((T) -> Unit)? = null
    private var showMoreListener: (() -> Unit)? = null

    init {
        // Each review card gets one span and the header, empty and show-more rows get the whole
        // width; with spanCount 3, a header takes 3 spans and each card takes 1.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                if (getItemViewType(position) == ITEM) 1 else layoutManager.spanCount
        }
    }

    fun setItemListener(listener: (T) -> Unit) {
        itemListener = listener
    }

    fun setReviews(reviews: List<T>) {
        this.reviews = reviews
        notifyDataSetChanged()
    }

    protected fun setShowMoreClick(listener: () -> Unit) {
        showMoreListener = listener
    }

    /**
     * visible decides whether the footer shows when the list is not empty, and a null text leaves
     * the previous label in place.
     */
    protected fun showMore(visible: Boolean, text: String?, loading: Boolean) {
        showMore = visible
        if (text != null) showMoreText = text
        this.loading = loading
        notifyDataSetChanged()
    }

    abstract val itemLayout: Int

    abstract fun bind(itemView: View, review: T)

    /**
     * A null or empty header text means no header row, so review positions are not shifted.
     */
    private val headerRows get() = if (headerText.isNullOrEmpty()) 0 else 1
    private val footer get() = emptyState || showMore

    /**
     * Example: a header, 4 reviews and showMore true give 1 + 4 + 1 = 6 rows; with emptyState true
     * they give 1 + 0 + 1 = 2.
     */
    override fun getItemCount() = headerRows + (if (emptyState) 0 else reviews.size) + (if (footer) 1 else 0)

    /**
     * Positions are tested in row order: the header, then the reviews offset by the header, then
     * the one footer row, which is EMPTY whenever emptyState holds. With a header and 4 reviews,
     * position 0 is HEADER, positions 1 to 4 are ITEM and position 5 is SHOW_MORE.
     */
    override fun getItemViewType(position: Int) = when {
        position < headerRows -> HEADER
        position - headerRows < (if (emptyState) 0 else reviews.size) -> ITEM
        emptyState -> EMPTY
        else -> SHOW_MORE
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The adapter's own grid manager is attached only when the RecyclerView has none, so a
        // manager set beforehand is kept without the span lookup above.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = layoutManager
    }

    /**
     * Header and empty rows share the text layout; binding tells them apart by view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        inflate(parent, when (viewType) {
            ITEM -> itemLayout
            SHOW_MORE -> R.layout.item_reviews_show_more
            else -> R.layout.item_reviews_text
        })
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            // These casts need item_reviews_text to have a TextView as its root.
            HEADER -> (view as TextView).text = headerText
            EMPTY -> (view as TextView).setText(R.string.txt_not_found)
            SHOW_MORE -> {
                val button = view.findViewById<Button>(R.id.showMoreButton)
                button.text = showMoreText ?: view.context.getString(R.string.more_info)
                // The listener field is read at click time, so a show-more listener set after
                // binding still takes effect.
                button.setOnClickListener { showMoreListener?.invoke() }
                ViewUtils.show(button, !loading)
                ViewUtils.show(view.findViewById(R.id.showMoreProgressBar), loading)
            }
            else -> {
                // Subtracting the header rows turns the adapter position into the review's index.
                val review = reviews[position - headerRows]
                bind(view, review)
                // The click hands over the review captured when the row was bound.
                view.setOnClickListener { itemListener?.invoke(review) }
            }
        }
    }

    companion object {
        const val HEADER = 0
        const val ITEM = 1
        const val SHOW_MORE = 2
        const val EMPTY = 3
    }
}

/** The user reviews of a movie: name, stars and comment. */
class ReviewsAdapter(layoutManager: GridAutofitLayoutManager, showMore: Boolean) :
    ReviewListAdapter<AudienceReview>(layoutManager, showMore) {

    override val itemLayout = R.layout.item_audience_review

    fun setShowMoreClickListener(listener: () -> Unit) = setShowMoreClick(listener)

    /**
     * With the defaults, the row shows with its last label and no progress bar.
     */
    fun updateShowMore(visible: Boolean, text: String? = null, loading: Boolean = false) = showMore(visible, text, loading)

    fun setEmpty(isEmpty: Boolean) {
        emptyState = isEmpty
    }

    override fun bind(itemView: View, review: AudienceReview) {
        itemView.findViewById<TextView>(R.id.reviewAuthorTextView).text = review.userName
        itemView.findViewById<RatingView>(R.id.reviewRatingView).setProgress(review.rating)
        itemView.findViewById<TextView>(R.id.reviewBodyTextView).text = review.comment
    }
}

/** The critics' reviews of a movie: critic, publication and quote, under the critics' header line. */
class CriticReviewsAdapter(layoutManager: GridAutofitLayoutManager, showMore: Boolean) :
    ReviewListAdapter<CriticReview>(layoutManager, showMore) {

    override val itemLayout = R.layout.item_critic_review

    fun setOnShowMoreClick(listener: () -> Unit) = setShowMoreClick(listener)

    fun setShowMore(visible: Boolean, text: String? = null, isLoading: Boolean = false) = showMore(visible, text, isLoading)

    var isEmpty
        get() = emptyState
        set(value) {
            emptyState = value
        }

    fun setHeader(text: String?) {
        headerText = text
    }

    override fun bind(itemView: View, review: CriticReview) {
        // listOfNotNull drops a missing name, so a critic with no publication shows just the
        // critic's name, with no dash.
        itemView.findViewById<TextView>(R.id.reviewAuthorTextView).text =
            listOfNotNull(review.criticName, review.publicationName).joinToString(" - ")
        itemView.findViewById<TextView>(R.id.reviewBodyTextView).text = review.body
    }
}
