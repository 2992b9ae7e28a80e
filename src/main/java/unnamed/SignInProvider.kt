package unnamed

/** A way to sign in with another account (Google). */
interface SignInProvider {
    fun signIn(callback: SignInCallback)

    interface SignInCallback {
        fun onSuccess(credentials: AuthCredentials)

        fun onError(message: String)
    }
}
