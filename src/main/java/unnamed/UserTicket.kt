package unnamed

/** One of the signed-in user's tickets as the content API gives it; active until its show (local ISO date-time) starts. */
data class UserTicket(
    val id: String = "",
    val transactionId: String? = null,
    val secretToken: String? = null,
    val movieName: String? = null,
    val theaterName: String? = null,
    val theaterAddress: String? = null,
    val showTime: String = "",
    val seats: List<String> = emptyList(),
    val isActive: Boolean = false,
)
