package unnamed

/** One user's review of a movie: stars (0-5), text and, when known, whether they want to see it. */
data class AudienceReview(
    val userName: String? = null,
    val rating: Double = 0.0,
    val comment: String? = null,
    val userImage: String? = null,
    @get:JvmName("getIsInterested") val isInterested: Boolean? = null,
    val icon: String? = null,
)

/** The audience score (percent) and its icon. */
data class ReviewScore(val percent: Int? = null, val image: Image = Image())

/** A page of user reviews and how many there are in all, with the audience score. */
data class AudienceReviewsPage(
    val reviews: List<AudienceReview> = emptyList(),
    val total: Int = 0,
    val score: ReviewScore? = null,
)

/** One critic's review: the critic, the publication, the quote, its icon and the full review's URL. */
data class CriticReview(
    val criticName: String? = null,
    val publicationName: String? = null,
    val body: String? = null,
    val score: Int? = null,
    val icon: String? = null,
    val url: String? = null,
)

/** The critics' summary: percent, its icon, a header line and the number of reviews. */
data class RatingSummary(
    val percent: Int? = null,
    val image: Image = Image(),
    val header: String? = null,
    val ratingCount: Int? = null,
)

/** A page of critic reviews with the critics' summary. */
data class CriticReviewsPage(val summary: RatingSummary? = null, val reviews: List<CriticReview> = emptyList())

/** What the user has said about a movie. */
sealed class MovieSummary

class RatedStatus(val rating: Double) : MovieSummary()

object WantToSeeStatus : MovieSummary()

object NotInterestedStatus : MovieSummary()

object UnratedStatus : MovieSummary()
