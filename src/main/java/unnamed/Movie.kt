package unnamed

/** A movie of the other version's API. */
class Movie {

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
