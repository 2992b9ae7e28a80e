package unnamed;

/** The screens reported to the analytics providers. */
public enum Screen {
    SignInStart, SignUpStart, SignInEmail, FAQ, Purchase
}
