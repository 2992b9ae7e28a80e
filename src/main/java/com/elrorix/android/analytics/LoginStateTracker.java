package com.elrorix.android.analytics;

import android.app.Activity;

import com.elrorix.android.utils.Logger;

/**
 * Login user-flow tracker
 * <p/>
 * Will track events per case statement, using given GA tag.
 * <p/>
 * Since we can enter a login flow from the MSK flow, or from startup, a LoginState can be set by
 * an action or non-action param.
 */
public class LoginStateTracker {

    /**
     * ENTER_MSK_FLOW and ENTER_FIRST_LAUNCH only record the entry flow. The other actions, except
     * NONE, fire a screen track.
     */
    public enum LoginAction {
        ENTER_MSK_FLOW,
        ENTER_FIRST_LAUNCH,
        FLX_LOGIN_ATTEMPT,
        FLX_LOGIN_SUCCESS,
        FBK_LOGIN_ATTEMPT,
        FBK_LOGIN_SUCCESS,
        GGL_LOGIN_ATTEMPT,
        GGL_LOGIN_SUCCESS,
        GGL_LOGIN_REFRESH,
        NONE
    }

    private Tracker mTracker;

    /**
     * These fields are never null, because the constructor calls resetState. The switch in
     * getTagPrefix would throw on a null. The entry state stays until resetState is called.
     */
    private LoginAction lastAction;
    private String lastActionParam;

    public LoginStateTracker(Tracker tracker) {
        mTracker = tracker;
        resetState();
    }

    public void onAction(LoginAction action, Activity act) {
        // An empty param makes the MSK prefix plain "/msk/var".
        onAction(action, "", act);
    }

    //Records the entry flow, or fires the tag for the given login action.
    public void onAction(LoginAction action, String param, Activity act) {
        Logger.d("FlxMain", "LoginStateTracker.onAction " + action + " " + param);
        // NONE does nothing here. A null action throws on the switch.
        switch (action) {
            case ENTER_FIRST_LAUNCH:
            case ENTER_MSK_FLOW:
                lastAction = action;
                lastActionParam = param;
                break;
            case FLX_LOGIN_ATTEMPT:
                mTracker.track(getTagPrefix() + "/elrorix/login/attempt", null);
                break;
            case FLX_LOGIN_SUCCESS:
                mTracker.track(getTagPrefix() + "/elrorix/login/success", null);
                break;
            case FBK_LOGIN_ATTEMPT:
                mTracker.track(getTagPrefix() + "/facebook/login/attempt", null);
                break;
            case FBK_LOGIN_SUCCESS:
                mTracker.track(getTagPrefix() + "/facebook/login/success", null);
                break;
            case GGL_LOGIN_ATTEMPT:
                mTracker.track(getTagPrefix() + "/google/login/attempt", null);
                break;
            case GGL_LOGIN_SUCCESS:
                mTracker.track(getTagPrefix() + "/google/login/success", null);
                break;
            case GGL_LOGIN_REFRESH:
                mTracker.track(getTagPrefix() + "/google/login/refresh", null);
                break;
        }
    }

    //Returns a path prefix, depending on the LoginState, for each event's tag.
    private String getTagPrefix() {
        String prefix = "";
        // For NONE, or any action that is not an entry flow, the prefix is empty. For example, the
        // tag is then just "/google/login/success".
        switch (lastAction) {
            case ENTER_MSK_FLOW:
                // The param is appended directly. For example, param "2" gives
                // "/msk/var2/elrorix/login/attempt".
                prefix += "/msk/var" + lastActionParam;
                break;
            case ENTER_FIRST_LAUNCH:
                prefix += "/msk/startup";
                break;
        }
        return prefix;
    }

    public void resetState() {
        lastAction = LoginAction.NONE;
        lastActionParam = "";
    }

}
