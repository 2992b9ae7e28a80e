package unnamed;

/** How a sign-in ended. */
public class AuthResult {

    public final AuthType type;

    public AuthResult(AuthType type) {
        this.type = type;
    }
}
