package unnamed

/** A movie of the other version's API: its id, its name, ISO release dates and its release status. */
data class Movie(
    val id: String = "",
    val name: String? = null,
    val releaseDate: String? = null,
    val dvdReleaseDate: String? = null,
    val status: String? = null,
) {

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
