package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** What the onboarding presenter works with. */
public final class OnBoardingDependencies {

    private OnBoardingDependencies() {
    }

    /** Step listeners besides the screen: none. */
    public static List<OnBoardingStep.OnBoardingStepListener> getStepListeners() {
        return new ArrayList<>();
    }

    public static UserService getUserService(Context context, RequestConfig config) {
        return new UserService(context, config);
    }
}
