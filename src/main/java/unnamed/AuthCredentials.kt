package unnamed

/** What another account's sign-in hands back: its id token and the account id. */
data class AuthCredentials(val idToken: String, val id: String)
