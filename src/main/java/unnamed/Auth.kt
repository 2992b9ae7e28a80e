package unnamed

/** A signed-in user's tokens and when they expire. */
data class AuthSession(
    val accessToken: String,
    val refreshToken: String,
    val expireTime: Int,
    val expireDate: String,
)

/** Keeps the signed-in user's session. */
interface AuthDao {
    fun saveSession(session: AuthSession)
    fun loadSession(): AuthSession?
    /** Forgets the session (a logout). */
    fun clearSession()
}
