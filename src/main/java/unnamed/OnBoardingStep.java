package unnamed;

/** A step of the onboarding (intro, location, login). */
public final class OnBoardingStep {

    public static final int INTRO = 0;
    public static final int LOCATION = 1;
    public static final int LOGIN = 2;

    private OnBoardingStep() {
    }

    /** Told how the onboarding's steps go: a step's result or location error (by request code), the furthest step. */
    public interface OnBoardingStepListener {
        void onStepResult(int code);

        void onLocationError(String errorMsg, int code);

        void onMaxStepChanged(int currentMaxStep, int newMaxStep);
    }
}
