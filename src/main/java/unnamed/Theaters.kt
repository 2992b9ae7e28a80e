package unnamed

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/** A theater with its next days of showtimes, as the content API gives it. */
data class TheaterDetail(
    val id: String = "",
    val name: String? = null,
    val phone: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val ticketing: Boolean = false,
    val logo: String? = null,
    val purchaseUrl: String? = null,
    val days: List<TheaterDay> = emptyList(),
)

/** One day (ISO date) of a theater: its movies with their showtimes. */
data class TheaterDay(val date: String = "", val movies: List<TheaterMovie> = emptyList())

data class TheaterMovie(val movie: Movie = Movie(), val amenityGroups: List<AmenityGroup> = emptyList())

/** Showtimes that share a format and features (the amenities). */
data class AmenityGroup(val amenities: List<Amenity> = emptyList(), val showtimes: List<Showtime> = emptyList())

data class Amenity(val name: String = "", val description: String? = null, val code: String? = null)

/** One showtime: its id, local date and time (ISO) and whether tickets can be bought for it. */
data class Showtime(val id: String = "", val time: String = "", val isAvailable: Boolean = false)

object DateFormatter {
    /** A local ISO date-time in the given pattern; the text as it is when it doesn't parse. */
    @JvmStatic
    fun format(time: String, pattern: String): String = try {
        LocalDateTime.parse(time).format(DateTimeFormatter.ofPattern(pattern))
    } catch (e: DateTimeParseException) {
        time
    }
}
