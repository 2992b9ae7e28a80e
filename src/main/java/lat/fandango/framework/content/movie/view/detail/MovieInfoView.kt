/*
 * Shows a movie's synopsis and a block of labelled details inside a titled card. Each constructor
 * calls init, which inflates the layout and fixes the synopsis line count; set then fills both
 * parts from a Movie. buildMetadata turns each detail into a coloured "Title: value" line through
 * append, skipping absent values. set hides any section that ends up empty and re-shows it
 * otherwise, so the view can be bound again with another movie.
 */
package lat.fandango.framework.content.movie.view.detail

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import lat.fandango.framework.app.common.view.component.layout.FandangoCardView
import lat.fandango.framework.app.common.view.ui.FandangoExpandableTextView
import lat.fandango.framework.app.common.view.ui.FandangoTextView
import net.elrorix.android.R
import unnamed.ActivityNavigator
import unnamed.ActivityStyler
import unnamed.Movie
import android.text.TextUtils
import unnamed.hide
import unnamed.setVisible

class MovieInfoView : FandangoCardView {
    /**
     * Resolved lazily on first use in append, by which time the view's context is set; labels and
     * values get separate colours.
     */
    private val hintColor by lazy { ActivityStyler.getColor(context, R.color.text_secondary) }
    private val contentColor by lazy { ActivityStyler.getColor(context, R.color.text_main) }

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    /**
     * Adds one "Title: value" line only when content is non-null and non-empty, with a newline
     * before it unless it is the first line, so there is no leading or trailing break. With one
     * line already present and content "Drama" under a genre label, the builder gains "\n", the
     * coloured label with ": ", then the coloured value.
     */
    private fun append(builder: SpannableStringBuilder, titleId: Int, content: String?) {
        if (null != content && !TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(builder))
                builder.append("\n")
            val title = context.getString(titleId)
            val hint = SpannableString("$title: ")
            hint.setSpan(ForegroundColorSpan(hintColor), 0, hint.length, 0)
            builder.append(hint)
            val contentSpannable = SpannableString(content)
            contentSpannable.setSpan(
                ForegroundColorSpan(contentColor),
                0,
                contentSpannable.length,
                0
            )
            builder.append(contentSpannable)
        }
    }

    private fun buildMetadata(movie: Movie): SpannableStringBuilder {
        val runningTime = ActivityNavigator.formatRunningTime(movie.runningTime)
        val releaseDate = ActivityNavigator.formatDate(movie.releaseDate)
        val dvdReleaseDate = ActivityNavigator.formatDate(movie.dvdReleaseDate)
        val ovdReleaseDate = ActivityNavigator.formatDate(movie.ovdReleaseDate)
        // A null gross becomes 0, and toInt drops any fraction; 0 yields an empty string, which
        // append then skips. Otherwise the amount goes to the format string in millions: 123400000
        // becomes 123.4.
        val totalGrossAmount = movie.totalGross?.toInt() ?: 0
        val totalGross = if (0 != totalGrossAmount)
            context.getString(R.string.movie_info_total_gross_format, (totalGrossAmount / 1e6f))
        else
            ""
        // The order of these calls is the order of the lines on screen.
        val builder = SpannableStringBuilder()
        append(builder, R.string.movie_info_directed_by, movie.directedBy)
        append(builder, R.string.movie_info_rated, movie.mpaaRating?.text)
        append(builder, R.string.movie_info_running_time, runningTime)
        append(builder, R.string.movie_info_genre, movie.genres())
        append(builder, R.string.movie_info_release_date, releaseDate)
        append(builder, R.string.movie_info_ovd_release_date, ovdReleaseDate)
        append(builder, R.string.movie_info_dvd_release_date, dvdReleaseDate)
        append(builder, R.string.movie_info_total_gross, totalGross)
        return builder
    }

    private fun init() {
        setTitle(R.string.movie_info)
        // Inflated with no parent and then added, so the card holds the inflated layout as its
        // child.
        addView(LayoutInflater.from(context).inflate(R.layout.view_movie_info, null))
        val synopsisTextView = findViewById<FandangoExpandableTextView>(R.id.synopsisTextView)
        synopsisTextView.minLines = 5
    }

    fun set(movie: Movie) {
        val synopsis = movie.synopsis
        if (null == synopsis || TextUtils.isEmpty(synopsis)) {
            hide(findViewById<FandangoExpandableTextView>(R.id.synopsisTextView))
            hide(findViewById<android.view.View>(R.id.movieInfoInnerSeparatorView))
        } else {
            setVisible(findViewById<FandangoExpandableTextView>(R.id.synopsisTextView), true)
            setVisible(findViewById<android.view.View>(R.id.movieInfoInnerSeparatorView), true)
            findViewById<FandangoExpandableTextView>(R.id.synopsisTextView).text = movie.synopsis
        }
        val metadata = buildMetadata(movie)
        // Empty only when append skipped every field.
        if (TextUtils.isEmpty(metadata)) {
            hide(findViewById<FandangoTextView>(R.id.metadataTextView))
        } else {
            setVisible(findViewById<FandangoTextView>(R.id.metadataTextView), true)
            // SPANNABLE keeps the colour spans set in append on the shown text.
            findViewById<FandangoTextView>(R.id.metadataTextView).setText(metadata, TextView.BufferType.SPANNABLE)
        }
    }
}
