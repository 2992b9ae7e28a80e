package unnamed;

/** The ways to sign in. */
public enum AuthType {
    TRADITIONAL
}
