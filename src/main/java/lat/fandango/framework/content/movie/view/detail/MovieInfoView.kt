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
import unnamed.ActivityNavigator
import unnamed.ActivityStyler
import unnamed.AppStrings
import unnamed.ColorResources
import unnamed.IdResources
import unnamed.LayoutIds
import unnamed.Movie
import unnamed.TextChecks
import unnamed.hide
import unnamed.setVisible

class MovieInfoView : FandangoCardView {
    /**
     * Lazy, so the theme colour is looked up on the first append rather than during construction.
     */
    private val hintColor by lazy { ActivityStyler.getThemeColor(context, ColorResources.text_secondary) }
    private val contentColor by lazy { ActivityStyler.getThemeColor(context, ColorResources.text_main) }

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
     * Null or empty content adds nothing, not even its label. The newline goes only between
     * entries, so there is never a leading or trailing line break.
     */
    private fun append(builder: SpannableStringBuilder, titleId: Int, content: String?) {
        if (null != content && !TextChecks.isEmpty(content)) {
            if (!TextChecks.isEmpty(builder))
                builder.append("\n")
            val title = context.getString(titleId)
            val hint = SpannableString("$title: ")
            // The hint colour covers the whole label, including the ": " separator.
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
        // Null or zero gross gives "", which append skips. Otherwise it is passed in millions,
        // e.g. 123456789 gives about 123.46f.
        val totalGrossAmount = movie.totalGross?.toInt() ?: 0
        val totalGross = if (0 != totalGrossAmount)
            context.getString(AppStrings.movie_info_total_gross_format, (totalGrossAmount / 1e6f))
        else
            ""
        val builder = SpannableStringBuilder()
        // The order of these calls sets the display order of the lines.
        append(builder, AppStrings.movie_info_directed_by, movie.directedBy)
        append(builder, AppStrings.movie_info_rated, movie.mpaaRating?.text)
        append(builder, AppStrings.movie_info_running_time, runningTime)
        append(builder, AppStrings.movie_info_genre, movie.genres())
        append(builder, AppStrings.movie_info_release_date, releaseDate)
        append(builder, AppStrings.movie_info_ovd_release_date, ovdReleaseDate)
        append(builder, AppStrings.movie_info_dvd_release_date, dvdReleaseDate)
        append(builder, AppStrings.movie_info_total_gross, totalGross)
        return builder
    }

    private fun init() {
        setTitle(AppStrings.movie_info)
        // Inflated with no parent, so layout params on the layout's root are not applied before
        // addView.
        addView(LayoutInflater.from(context).inflate(LayoutIds.view_movie_info, null))
        val synopsisTextView = findViewById<FandangoExpandableTextView>(IdResources.synopsisTextView)
        synopsisTextView.minLines = 5
    }

    fun set(movie: Movie) {
        val synopsis = movie.synopsis
        // The separator is hidden with the synopsis so no divider is left above the metadata.
        if (null == synopsis || TextChecks.isEmpty(synopsis)) {
            hide(findViewById<FandangoExpandableTextView>(IdResources.synopsisTextView))
            hide(findViewById<android.view.View>(IdResources.movieInfoInnerSeparatorView))
        } else {
            findViewById<FandangoExpandableTextView>(IdResources.synopsisTextView).text = movie.synopsis
        }
        val metadata = buildMetadata(movie)
        if (TextChecks.isEmpty(metadata)) {
            hide(findViewById<FandangoTextView>(IdResources.metadataTextView))
        } else {
            // Made visible again explicitly because an earlier set() call may have hidden it.
            setVisible(findViewById<FandangoTextView>(IdResources.metadataTextView), true)
            // SPANNABLE keeps the colour spans built in append.
            findViewById<FandangoTextView>(IdResources.metadataTextView).setText(metadata, TextView.BufferType.SPANNABLE)
        }
    }
}
