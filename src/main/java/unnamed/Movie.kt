package unnamed

import com.google.gson.annotations.SerializedName

/** A movie of the other version, as its content API gives it (running time in minutes, ISO dates). */
data class Movie(
    val id: String = "",
    val name: String? = null,
    val synopsis: String? = null,
    val runningTime: Int? = null,
    val releaseDate: String? = null,
    val dvdReleaseDate: String? = null,
    val ovdReleaseDate: String? = null,
    val totalGross: Double? = null,
    val directedBy: String? = null,
    val mpaaRating: MpaaRating? = null,
    @SerializedName("genres") val genreList: List<String>? = null,
    val tomatoRatings: TomatoRatings? = null,
    val userRatings: UserRatings? = null,
    val ovds: List<Ovd>? = null,
    val status: String? = null,
) {
    /** The genres joined for display, or null when there are none. */
    fun genres(): String? = genreList?.takeIf { it.isNotEmpty() }?.joinToString(", ")

    /** A copy to hand to another screen as Gson JSON. */
    fun serializableCopy(): Movie = copy()

    /** The release statuses the API gives a movie, as StatusMovieLayout shows them. */
    object MovieStatusValues {
        @JvmStatic
        val newRelease = "NEW_RELEASE"

        @JvmStatic
        val preSale = "PRE_SALE"

        @JvmStatic
        val preRelease = "PRE_RELEASE"
    }
}

data class MpaaRating(val text: String? = null)

/** An image by its URL (also read as url(), as the ratings' generated types have it). */
data class Image(val url: String? = null) {
    fun url(): String? = url
}

/** The critics' score (percent) and its icon. */
class TomatoRatings(private val score: Int? = null, private val image: Image? = null) {
    fun score(): Int? = score
    fun image(): Image? = image
}

/** The audience's score (percent) and its icon. */
class UserRatings(private val score: Int? = null, private val image: Image? = null) {
    fun score(): Int? = score
    fun image(): Image? = image
}

/** Where a movie is watched at home (a streaming service). */
data class Ovd(val host: Host = Host()) {
    data class Host(val name: String? = null, val imageUrl: String? = null)
}
