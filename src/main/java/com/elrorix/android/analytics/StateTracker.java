package com.elrorix.android.analytics;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;

/**
 * Tracks signup attempts and successes, attributing them to the flow the user entered.
 */
public class StateTracker {

    /**
     * NONE exists only as the reset value of lastAction. Passing it to onAction tracks nothing.
     */
    public enum Action {
        ATTEMPT_FLX_REG,
        ENTER_MSK_FLOW, // user coming into MSK flow with a variant param
        ENTER_FIRST_LAUNCH, // user coming into MSK flow from first launch
        LASP_DEEP_LINK, // signup success via deep link, attributed to the entered flow
        FLX_LOGIN_DEEP_LINK, // deep link login action
        NONE
    }


    protected Tracker mTracker;
    /**
     * Only the ENTER_* actions set these fields. They stay NONE and "" until a flow is entered,
     * and LASP_DEEP_LINK sets them back to those values.
     */
    private Action lastAction;
    private String lastActionParam;

    /**
     * Every instance tracks flow state on its own, so an ENTER_* action and the LASP_DEEP_LINK
     * that follows it have to reach the same instance.
     */
    public StateTracker(Tracker tracker) {
        resetState();
        mTracker = tracker;
    }

    /**
     * The application's StateTracker, for code outside the DI system.
     */
    public static StateTracker instance() {
        return DiWrap.elrorixComponentStaticDontUseThis().stateTracker();
    }

    public void onAction(Action action) {
        // Without a parameter, an empty string is stored. Entering the MSK flow without a
        // parameter therefore produces the path "/msk/var/elrorix/signup/success".
        onAction(action, "");
    }

    public void onAction(Action action, String param) {
        Logger.d("FlxMain", "StateTracker.onAction " + action + " " + param);
        switch (action) {
            case ENTER_FIRST_LAUNCH:
            case ENTER_MSK_FLOW:
                // Note the entering of the relevant flow only.
                lastAction = action;
                lastActionParam = param;
                break;
            case ATTEMPT_FLX_REG:
                mTracker.track("/elrorix/signup/attempt",
                        "Elrorix Signup Attempt");
                break;
            case LASP_DEEP_LINK:
                // Grouping the LASP deep link into the relevant flows only.
                switch (lastAction) {
                    case ENTER_FIRST_LAUNCH:
                        mTracker.track(
                                "/msk/startup/elrorix/signup/success",
                                "MSK Startup Elrorix Signup Success");
                        break;
                    case ENTER_MSK_FLOW:
                        // When the param is "2", the path becomes
                        // "/msk/var2/elrorix/signup/success".
                        mTracker.track(
                                "/msk/var" + lastActionParam
                                        + "/elrorix/signup/success",
                                "MSK Elrorix Signup Success");
                        break;
                }
                resetState();
                break;
            // This case, like ATTEMPT_FLX_REG, does not read or clear the stored flow state.
            case FLX_LOGIN_DEEP_LINK:
                mTracker.track(
                        "/elrorix/signup/success",
                        "Elrorix Signup Success");
        }

    }

    private void resetState() {
        lastAction = Action.NONE;
        lastActionParam = "";
    }

}
