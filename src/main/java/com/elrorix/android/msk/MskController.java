/*
 * Runs a multi-step sign-up flow as a singleton controller for MskEntryActivity. Each step is
 * either a native screen, a mobile web page or the terminal LASP step. Each step is launched with
 * startActivityForResult under a request code derived from its Step, and MskEntryActivity passes
 * the result back to onActivityResult. That method picks the next URL from the configured Property
 * exits and sends it through handleStep again, until LASP is reached or a result is cancelled.
 * Pending URLs, steps and the activity are passed between calls through ObjectHolder under Step
 * names. The same class also builds the analytics paths for each stage.
 */
package com.elrorix.android.msk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.elrorix.android.activity.DeepLink;
import com.elrorix.android.analytics.StateTracker;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.Properties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.elrorix.android.FacebookAuth;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.ElrorixLoginPage;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.User;

public class MskController {

    /**
     * The ordinal of each constant is added to REQUEST_CODE_BASE to form its request code, so
     * reordering or inserting constants changes every code, and isRequestCodeValid accepts exactly
     * values().length consecutive codes.
     */
    public enum Step {
        NATIVE_FB_LOGIN,
        NATIVE_FLX_LOGIN,
        NATIVE_FB_REQUEST,
        NATIVE_TEXT_REQUEST,
        NATIVE_IMPLICIT_FB_LOGIN,
        NATIVE_IMPLICIT_FLX_LOGIN,
        MOBILE_WEB,
        NATIVE_LASP
    }

    /**
     * First request code; NATIVE_FB_LOGIN maps to this value and NATIVE_LASP, ordinal 7, to this
     * value plus 7.
     */
    private static final int REQUEST_CODE_BASE = 1000000145;
    /**
     * Static and shared by every use of the singleton; setFirstLaunchMode must run before
     * startFlow or isReady, because it selects mskFirstLaunchEntry instead of getMskEntry() and
     * the startup rather than variation tracking paths.
     */
    private static boolean firstLaunch;

    /**
     * Kept across web pages: onActivityResult only overwrites it with a non-zero id from an exit
     * URL, and clears it when the flow ends.
     */
    private long movieId;
    /**
     * Query fragment taken from the last web exit URL; the next web page appends it once and then
     * clears it.
     */
    private String extraMovies;
    /**
     * Loaded from mskTextRequestRewards at each startFlow and appended only to the first web page
     * that follows.
     */
    private String rewards;
    /**
     * Set from the text request result and read by finishLasp, which runs inside handleStep before
     * onActivityResult clears it at the end of the flow.
     */
    private int moviesEarned;
    private Property property;

    /**
     * Holder idiom: INSTANCE is built when instance() first loads this nested class, so the JVM's
     * class initialization provides lazy, one-time construction.
     */
    private static class MskControllerSingletonHolder {
        private static final MskController INSTANCE = new MskController();
    }

    private MskController() {
        // May be null if properties are not loaded yet; startFlow then falls back to isReady.
        property = Properties.instance().getProperties();
    }

    public static MskController instance() {
        return MskControllerSingletonHolder.INSTANCE;
    }

    public void setFirstLaunchMode(boolean isFirstLaunch) {
        firstLaunch = isFirstLaunch;
    }

    /**
     * Replaces the cached property only when the entry URL for the current launch mode is present,
     * so a partial load leaves the previous value in place.
     */
    public boolean isReady() {
        boolean ready = false;
        Property temp = Properties.instance().getProperties();
        if (temp != null && (firstLaunch ? temp.mskFirstLaunchEntry != null : temp.getMskEntry() != null)) {
            property = temp;
            ready = true;
        } else {
            Logger.w("FlxMain", "MskController.isReady properties null");
        }
        return ready;
    }

    /**
     * The entry URL is resolved only when property is null; a non-null cached property is used as
     * is, and a null entry URL makes handleStep do nothing, while the entry is still tracked.
     */
    protected void startFlow(MskEntryActivity activity) {
        if (property == null) {
            if (!isReady()) {
                return;
            }
        }
        rewards = property.mskTextRequestRewards;
        handleStep(activity, firstLaunch ? property.mskFirstLaunchEntry : property.getMskEntry());
        trackMskEntry();
    }

    /**
     * Dispatches one URL and returns true only when it reaches the terminal LASP step.
     * Login-required links are checked first and only when no session exists. The URL with its
     * login marker removed is stashed under the implicit login step's name, so onActivityResult
     * can resume it after login. Any URL that is not a valid deep link is opened as a web page. A
     * null URL does nothing and returns false.
     */
    private boolean handleStep(MskEntryActivity activity, String url) {
        boolean hasReachedEnd = false;
        if (url != null) {
            boolean hasAnyUserSession = AccountManager.instance().hasUserSession();
            if (DeepLink.isFacebookLoginRequired(url) && !hasAnyUserSession) {
                String s = DeepLink.removeLoginRequired(url);
                ObjectHolder.instance().put(Step.NATIVE_IMPLICIT_FB_LOGIN.name(), s);
                handleNativeStep(activity, Step.NATIVE_IMPLICIT_FB_LOGIN);
            } else if (DeepLink.isElrorixLoginRequired(url) && !hasAnyUserSession) {
                String s = DeepLink.removeLoginRequired(url);
                ObjectHolder.instance().put(Step.NATIVE_IMPLICIT_FLX_LOGIN.name(), s);
                handleNativeStep(activity, Step.NATIVE_IMPLICIT_FLX_LOGIN);
            } else if (DeepLink.isValid(url)) {
                Step nativeStep = DeepLink.convertToMskNativeStep(url);
                if (nativeStep == Step.NATIVE_LASP) {
                    handleLaspStep(activity);
                    hasReachedEnd = true; // Terminal step.
                } else {
                    // handleNativeStep reads this URL back out of ObjectHolder to decide between
                    // pick mode and fetching friends.
                    if (nativeStep == Step.NATIVE_FB_REQUEST) {
                        ObjectHolder.instance().put(Step.NATIVE_FB_REQUEST.name(), url);
                    }
                    handleNativeStep(activity, nativeStep);
                }
            } else {
                handleMobileWebStep(activity, Step.MOBILE_WEB, url);
            }
        }
        return hasReachedEnd;
    }

    /**
     * Login steps are skipped when any session exists. skipStep feeds a synthetic RESULT_OK
     * through onActivityResult, so the flow moves on to the step's exit as though the login screen
     * had returned.
     */
    private void handleNativeStep(MskEntryActivity activity, Step step) {
        boolean hasAnyUserSession = AccountManager.instance().hasUserSession();
        boolean hasFbUserSession = AccountManager.instance().hasFacebookUserSession();
        switch (step) {
            case NATIVE_FB_LOGIN:
            case NATIVE_IMPLICIT_FB_LOGIN:
                if (hasAnyUserSession) {
                    skipStep(activity, step);
                } else {
                    Intent intent = new Intent(activity, FacebookAuth.class);
                    intent.putExtra("KEY_SHOW_CONNECTED_DIALOG", false);
                    activity.startActivityForResult(intent, convertToRequestCode(step));
                }
                break;
            case NATIVE_TEXT_REQUEST:
                Intent textIntent = new Intent(activity, FriendSelectPage.class);
                textIntent.putExtra("KEY_IS_MSK", true);
                activity.startActivityForResult(textIntent, convertToRequestCode(step));
                trackTextRequest();
                break;
            case NATIVE_FLX_LOGIN:
            case NATIVE_IMPLICIT_FLX_LOGIN:
                if (hasAnyUserSession) {
                    skipStep(activity, step);
                } else {
                    Intent intent = new Intent(activity, ElrorixLoginPage.class);
                    activity.startActivityForResult(intent, convertToRequestCode(step));
                }
                break;
            case NATIVE_FB_REQUEST:
                // Removed before the session checks so the entry never lingers; each branch below
                // stores only what it needs under this key.
                String url = (String) ObjectHolder.instance().remove(Step.NATIVE_FB_REQUEST.name());
                if (hasFbUserSession) {
                    // The key is reused to hold the activity for FriendsIdsCallBack, which runs
                    // later when the friends list arrives.
                    ObjectHolder.instance().put(Step.NATIVE_FB_REQUEST.name(), activity);
                    Handler handler = new Handler(new FriendsIdsCallBack());
                    if (DeepLink.isMskRequestTypePick(url)) {
                        // Pick mode needs no friends list, so the stashed activity is dropped and
                        // the request starts at once with null ids.
                        ObjectHolder.instance().remove(Step.NATIVE_FB_REQUEST.name());
                        handleNativeFbRequestStep(activity, null);
                    } else {
                        ProfileDao.getFacebookFriends(handler, handler);
                    }
                } else if (hasAnyUserSession) {
                    // Logged in without Facebook: the request step is skipped.
                    skipStep(activity, Step.NATIVE_FB_REQUEST);
                } else {
                    // No session at all: the URL is stored again and the step itself is stored as
                    // the implicit login exit. After login, onActivityResult finds a Step, not a
                    // String, and re-enters this case, where the URL is found once more.
                    ObjectHolder.instance().put(Step.NATIVE_FB_REQUEST.name(), url);
                    ObjectHolder.instance().put(Step.NATIVE_IMPLICIT_FB_LOGIN.name(), Step.NATIVE_FB_REQUEST);
                    handleNativeStep(activity, Step.NATIVE_IMPLICIT_FB_LOGIN);
                }
                break;
            default:
                break;
        }
    }

    private void handleNativeFbRequestStep(MskEntryActivity activity, Object[] friendsIds) {
        new FacebookRequestController(activity, friendsIds).start();
    }

    /**
     * Feeds an OK result for NATIVE_FB_REQUEST into onActivityResult, so the flow continues with
     * mskFbRequestExit.
     */
    protected void handleNativeFbRequestStepCallback(MskEntryActivity activity) {
        onActivityResult(activity, convertToRequestCode(Step.NATIVE_FB_REQUEST), Activity.RESULT_OK, null);
    }

    /**
     * Appends flow parameters to the page URL, choosing "&" once a "?" appears after index 0. For
     * example, "/page" with movieId 42 and rewards "5" becomes
     * "/page?movie=42&rewards=5&purchaseType=MAN", before user parameters are added. extraMovies
     * and rewards are cleared after one use, while movieId is kept.
     */
    private void handleMobileWebStep(MskEntryActivity activity, Step step, String url) {
        switch (step) {
            case MOBILE_WEB:
                StringBuilder urlBuilder = new StringBuilder(url);
                if (movieId != 0) {
                    urlBuilder.append(urlBuilder.indexOf("?") > 0 ? "&" : "?").append("movie=").append(movieId);
                }
                if (extraMovies != null) {
                    urlBuilder.append(urlBuilder.indexOf("?") > 0 ? "&" : "?").append(extraMovies);
                    extraMovies = null;
                }
                if (rewards != null) {
                    urlBuilder.append(urlBuilder.indexOf("?") > 0 ? "&" : "?").append("rewards=").append(rewards);
                    rewards = null;
                }
                // Append purchase type for MSK
                urlBuilder.append(urlBuilder.indexOf("?") > 0 ? "&" : "?").
                        append("purchaseType=").append("MAN");
                // Called after every flow parameter, so user parameters come last in the query.
                ElrorixApplication.addCurrentUserParameters(urlBuilder);
                Starter.launchMskHtmlPageForResult(urlBuilder.toString(), firstLaunch, activity,
                                                   convertToRequestCode(Step.MOBILE_WEB));
                if (firstLaunch) {
                    StateTracker.instance().onAction(StateTracker.Action.ENTER_FIRST_LAUNCH);
                } else {
                    StateTracker.instance().onAction(StateTracker.Action.ENTER_MSK_FLOW, property.mskVariation);
                }
                break;
            default:
                break;
        }
    }

    private void handleLaspStep(MskEntryActivity activity) {
        finishLasp(activity);
    }

    /**
     * The end flag that onActivityResult returns is dropped here, and the caller continues as if
     * the step had just been launched.
     */
    private void skipStep(MskEntryActivity activity, Step step) {
        onActivityResult(activity, convertToRequestCode(step), Activity.RESULT_OK, null);
    }

    /**
     * An unknown request code or a non-OK result ends the flow. Otherwise the result only ends it
     * when an exit reaches LASP. The per-flow counters are cleared when it ends.
     */
    protected boolean onActivityResult(MskEntryActivity activity, int requestCode, int resultCode, Intent data) {
        boolean hasReachedEnd = false;
        if (!isRequestCodeValid(requestCode) || resultCode != Activity.RESULT_OK) {
            Logger.w("FlxMain", "MskController.onActivityResult not handled " + requestCode + " " + resultCode);
            hasReachedEnd = true;
        } else {
            Step lastStep = convertToStep(requestCode);
            Logger.d("FlxMain", "MskController.onActivityResult " + lastStep);
            switch (lastStep) {
                case NATIVE_FB_LOGIN:
                    // An ineligible user gets a dialog and hasReachedEnd stays false; the activity
                    // is only finished by that dialog's buttons.
                    if (AccountManager.instance().getUser().isMskEligible) {
                        hasReachedEnd = handleStep(activity, property.mskFbLoginExit);
                    } else {
                        activity.showMskIneligibleDialog();
                    }
                    break;
                case NATIVE_TEXT_REQUEST:
                    // Stored in the field so finishLasp can read it later. The separator check
                    // here uses "< 0", so an exit of "/done" with 2 movies becomes
                    // "/done?moviesEarned=2".
                    moviesEarned = data.getIntExtra("moviesEarned", 0);
                    StringBuilder urlBuilder = new StringBuilder(property.mskTextRequestExit);
                    urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&");
                    urlBuilder.append("moviesEarned=").append(moviesEarned);
                    hasReachedEnd = handleStep(activity, urlBuilder.toString());
                    break;
                case NATIVE_FLX_LOGIN:
                    if (AccountManager.instance().getUser().isMskEligible) {
                        hasReachedEnd = handleStep(activity, property.mskFlxLoginExit);
                    } else {
                        activity.showMskIneligibleDialog();
                    }
                    break;
                case NATIVE_IMPLICIT_FB_LOGIN:
                case NATIVE_IMPLICIT_FLX_LOGIN:
                    // The stashed exit is either a URL string from handleStep or a Step from the
                    // NATIVE_FB_REQUEST case; any other value, or none, leaves the flow waiting.
                    Object exit = ObjectHolder.instance().remove(lastStep.name());
                    if (AccountManager.instance().getUser().isMskEligible) {
                        if (exit instanceof Step) {
                            handleNativeStep(activity, (Step) exit);
                        } else if (exit instanceof String) {
                            hasReachedEnd = handleStep(activity, (String) exit);
                        }
                    } else {
                        activity.showMskIneligibleDialog();
                    }
                    break;
                case NATIVE_FB_REQUEST:
                    hasReachedEnd = handleStep(activity, property.mskFbRequestExit);
                    break;
                case MOBILE_WEB:
                    String exitUrl = data.getDataString();
                    // A page that returns no movie id leaves the earlier id in place, while
                    // extraMovies is replaced each time and may become null.
                    long tempId = DeepLink.getMovieId(exitUrl);
                    if (tempId != 0) {
                        movieId = tempId;
                    }
                    extraMovies = DeepLink.getExtraMovies(exitUrl);
                    // Check if the exit URL should be converted into a property name.
                    String propertyName = DeepLink.convertToPropertyName(exitUrl);
                    if (propertyName != null) {
                        // A recognised exit is swapped for the URL held in the property of that
                        // name, so pages can name their next step instead of giving a full
                        // address.
                        exitUrl = property.optString(propertyName);
                        trackMobileWebPageExit(propertyName);
                    }
                    Logger.d("FlxMain", "MskController.onActivityResult " + propertyName + " " + exitUrl + " " + movieId);
                    // The end flag from handleStep is passed on.
                    hasReachedEnd = handleStep(activity, exitUrl);
                    break;
                default:
                    break;
            }
        }
        // Only these two counters are reset; extraMovies and rewards are cleared when a web page
        // consumes them.
        if (hasReachedEnd) {
            movieId = 0;
            moviesEarned = 0;
        }
        return hasReachedEnd;
    }

    /**
     * With 8 steps, codes from REQUEST_CODE_BASE to REQUEST_CODE_BASE + 7 are valid;
     * MskEntryActivity relies on this to reject results that do not belong to the flow.
     */
    public static boolean isRequestCodeValid(int requestCode) {
        return requestCode >= REQUEST_CODE_BASE && requestCode < REQUEST_CODE_BASE + Step.values().length;
    }

    private static int convertToRequestCode(Step step) {
        return REQUEST_CODE_BASE + step.ordinal();
    }

    /**
     * Inverse of convertToRequestCode; it is only called after isRequestCodeValid, because an
     * out-of-range code would throw ArrayIndexOutOfBoundsException.
     */
    private static Step convertToStep(int requestCode) {
        return Step.values()[requestCode - REQUEST_CODE_BASE];
    }

    /**
     * Completion is tracked before the user check, so anonymous and social users are both counted.
     * For a social user the eligibility flags are cleared and collectionsCount goes up by one. SMS
     * eligibility is cleared only when a text request body is configured and moviesEarned is
     * positive. Deep link parameters are cleared in every case.
     */
    public void finishLasp(Context context) {
        // Track successful sign up.
        trackCompletion(context);
        //This user should be specific to social(Facebook or Elrorix), not anon
        User user = AccountFacade.getSocialUser();
        if (user == null) {
            Toast.makeText(context, R.string.msk_success_anon, Toast.LENGTH_LONG).show();
        } else {
            user.isMskEligible = false;
            property = Properties.instance().getProperties();
            if ((property != null) && (property.mskTextRequestBody != null)) {
                if (moviesEarned > 0) {
                    user.isMskSmsEligible = false;
                }
            }
            user.isMskUvCreateEligible = false;
            user.isMskInstallMobileEligible = false;
            user.collectionsCount++;
            user.resetLockerRights();
            // User initiated from ad so take user to My Movies tab
            // after sign up.
            Object lasp = ObjectHolder.instance().remove("lasp");
            if (lasp != null) {
                Starter.deepLinkMyMoviesTab(context);
            }
        }
        DeepLink.clearDeepLinkParams();

    }

    /**
     * Only the three selection exit names send events; every other property name is ignored.
     */
    private void trackMobileWebPageExit(String propertyName) {
        if (propertyName.startsWith("msk.selection.")) {
            if ("msk.selection.send.exit".equals(propertyName)) {
                trackSelectionPageEventAll();
            } else if ("msk.selection.pick.exit".equals(propertyName)) {
                trackSelectionPageEventPick();
            } else if ("msk.selection.skip.exit".equals(propertyName)) {
                trackSelectionPageEventSkip();
            }
        }
    }

    /**
     * The page path is "/msk", then "/startup" or "/var" plus the variation, then the action;
     * variation 3 gives "/msk/var3/facebook/login/attempt". Like most trackers here, it sends
     * nothing while property is null.
     */
    public void trackFbLoginAttempt() {
        if (property != null) {
            Trackers.instance().track(new StringBuilder()
                                      .append("/msk")
                                      .append(firstLaunch ? "/startup" : ("/var" + property.mskVariation))
                                      .append("/facebook/login/attempt").toString(), null);
        }
    }

    public void trackFbLoginSuccess() {
        if (property != null) {
            Trackers.instance().track(new StringBuilder()
                                      .append("/msk")
                                      .append(firstLaunch ? "/startup" : ("/var" + property.mskVariation))
                                      .append("/facebook/login/success").toString(), null);
        }
    }

    public void trackFlxLoginAttempt() {
        if (property != null) {
            Trackers.instance().track(new StringBuilder()
                                      .append("/msk")
                                      .append(firstLaunch ? "/startup" : ("/var" + property.mskVariation))
                                      .append("/elrorix/login/dialog").toString(), null);
        }
    }

    public void trackFlxLoginSuccess() {
        if (property != null) {
            Trackers.instance().track(new StringBuilder()
                                      .append("/msk")
                                      .append(firstLaunch ? "/startup" : ("/var" + property.mskVariation))
                                      .append("/elrorix/login/success").toString(), null);
        }
    }

    private void trackMskEntry() {
        if (firstLaunch) {
            Trackers.instance().trackEvent("/msk/startup/msk-entry",
                                           null, "StartUpMSK", "Impression", "Impression", 0);
        } else if (property != null) {
            boolean initiatedFromAd = (ObjectHolder.instance().get("lasp") != null);
            // The label is "msk" when the "lasp" marker shows the flow began from an ad; otherwise
            // it is the part of mskAnonEntry after the host name.
            String entry = initiatedFromAd ? "msk"
                           : property.mskAnonEntry.substring(property.mskAnonEntry.indexOf("elrorix.com")
                                   + "elrorix.com".length());
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/msk-entry",
                                           null, "MobileMSK", "MSKEntry", entry, 0);
        }
    }

    public void trackSkipFirstLaunchMsk() {
        Trackers.instance().trackEvent("/msk/startup/skip",
                                       null, "StartUpMSK", "Skip", "Skip", 0);
    }

    public void trackSelectionPage() {
        if (property != null) {
            Trackers.instance().track(new StringBuilder()
                                      .append("/msk")
                                      .append(firstLaunch ? "/startup" : ("/var" + property.mskVariation))
                                      .append("/accept-movie").toString(), null);
        }
    }

    private void trackSelectionPageEventAll() {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/accept-movie",
                                           null, "MobileMSK", "AcceptMovie", "AllFriends", 0);
        }
    }

    private void trackSelectionPageEventPick() {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/accept-movie",
                                           null, "MobileMSK", "AcceptMovie", "SelectFriends", 0);
        }
    }

    private void trackSelectionPageEventSkip() {
        if (property != null) {
            Trackers.instance().trackEvent(new StringBuilder()
                                           .append("/msk")
                                           .append(firstLaunch ? "/startup" : ("/var" + property.mskVariation))
                                           .append("/accept-movie").toString(),
                                           null, firstLaunch ? "StartUpMSK" : "MobileMSK", "AcceptMovie",
                                           "SkipInvites", 0);
        }
    }

    protected void trackFbRequestAll() {
        if (property != null) {
            Trackers.instance().track("/msk/var" + property.mskVariation + "/invite-all", null);
        }
    }

    protected void trackFbRequestPick() {
        if (property != null) {
            Trackers.instance().track("/msk/var" + property.mskVariation + "/invite-select", null);
        }
    }

    protected void trackFbRequestAllEventSent(int numOfRecipients) {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/invite-all",
                                           null, "MobileMSK", "AppRequest", "All", numOfRecipients);
        }
    }

    protected void trackFbRequestPickEventSent(int numOfRecipients) {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/invite-select",
                                           null, "MobileMSK", "AppRequest", "Select", numOfRecipients);
        }
    }

    /**
     * Sends the recipient count both as the event value and as a bucket label from getHistoLabel.
     */
    protected void trackFbRequestAllEventSentHisto(int numOfRecipients) {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/invite-all",
                                           null, "MobileMSK", "AppRequestAllHisto",
                                           getHistoLabel(numOfRecipients), numOfRecipients);
        }
    }

    protected void trackFbRequestPickEventSentHisto(int numOfRecipients) {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/invite-select",
                                           null, "MobileMSK", "AppRequestSelectHisto",
                                           getHistoLabel(numOfRecipients), numOfRecipients);
        }
    }

    protected void trackFbRequestInvitesRewardEvent(int numOfRecipients) {
        Trackers.instance().trackEvent("/rewards", null, "ElrorixRewards",
                                       "FBInvites", "All", numOfRecipients);
    }

    protected void trackTextRequest() {
        if (property != null) {
            Trackers.instance().track("/msk/var" + property.mskVariation + "/select-contacts", null);
        }
    }

    protected void trackTextRequestExceptionEvent() {
        if (property != null) {
            try {
                Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/text-request",
                                               null, "MobileMSK", "PermissionException",
                                               URLEncoder.encode(F.MANUFACTURER + "_"
                                                       + String.valueOf(F.API_LEVEL), "UTF-8"), 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    protected void trackTextRequestAttemptEvent(int moviesEarned, int numOfRecipients) {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/text-request",
                                           null, "MobileMSK", "SendTextInvites",
                                           Integer.toString(moviesEarned), numOfRecipients);
        }
    }

    protected void trackTextRequestSuccessEvent(int moviesEarned) {
        if (property != null) {
            Trackers.instance().trackEvent("/msk/var" + property.mskVariation + "/text-request",
                                           null, "MobileMSK", "AdditionalMovies", "AdditionalMovies", moviesEarned);
        }
    }

    public void trackRewardConfirmationPage() {
        if (property != null) {
            Trackers.instance().track("/msk/var" + property.mskVariation
                                      + "/reward-confirmation", null);
        }
    }

    /**
     * Static, so it reads Properties afresh rather than the cached field, and the purchase upload
     * runs even when no properties are loaded.
     */
    private static void trackCompletion(Context context) {
        Property property = Properties.instance().getProperties();
        if (property != null) {
            Trackers.instance().trackEvent(new StringBuilder()
                                           .append("/msk")
                                           .append(firstLaunch ? "/startup" : ("/var" + property.mskVariation))
                                           .append("/accept-movie").toString(),
                                           null, firstLaunch ? "StartUpMSK" : "MobileMSK",
                                           "SuccessfulRedemption", "SuccessfulRedemption", 0);
        }
        FiksuTrackingManager.uploadPurchaseEvent(context, "", 0.00, "USD");
    }

    /**
     * Maps a recipient count to a fixed bucket label by testing upper bounds in order, for example
     * 12 gives "11-15" and 250 gives "201-250". Zero and negative counts fall into "1-3".
     */
    private static String getHistoLabel(int recipients) {
        String label;
        if (recipients < 4) {
            label = "1-3";
        } else if (recipients < 7) {
            label = "4-6";
        } else if (recipients < 11) {
            label = "7-10";
        } else if (recipients < 16) {
            label = "11-15";
        } else if (recipients < 21) {
            label = "16-20";
        } else if (recipients < 51) {
            label = "21-50";
        } else if (recipients < 101) {
            label = "51-100";
        } else if (recipients < 151) {
            label = "101-150";
        } else if (recipients < 201) {
            label = "151-200";
        } else if (recipients < 251) {
            label = "201-250";
        } else if (recipients < 300) {
            label = "251-300";
        } else {
            label = "300+";
        }
        return label;
    }

    /**
     * Runs when ProfileDao delivers the friends list. It takes back the activity stashed by
     * handleNativeStep, removing it, and reads the friend ids from the current user, where the
     * fetch is expected to have stored them.
     */
    private class FriendsIdsCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            MskEntryActivity activity = (MskEntryActivity) ObjectHolder.instance()
                                        .remove(Step.NATIVE_FB_REQUEST.name());
            Object[] friendsIds = AccountManager.instance().getUser().friendsIds;
            handleNativeFbRequestStep(activity, friendsIds);
            return true;
        }
    }
}
