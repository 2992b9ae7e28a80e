package lat.fandango.framework.app.filter.model.dto

import net.elrorix.android.R
import unnamed.FilterItem

/** One group of a list's filter (genre, rating, ...) with its choices; one of them is selected. */
data class FilterHeader(val type: FilterType = FilterType.genre, val items: List<FilterItem> = emptyList()) {

    enum class FilterType(val titleId: Int) {
        genre(R.string.movie_info_genre),
        rating(R.string.movie_info_rated),
        format(R.string.txt_filter_format),
        feature(R.string.txt_filter_feature),
    }
}
