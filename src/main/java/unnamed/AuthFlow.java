package unnamed;

/** A sign-in the onboarding starts. */
public final class AuthFlow {

    private AuthFlow() {
    }

    public interface AuthCallback {
        void onAuthComplete(AuthResult authResult);
    }
}
