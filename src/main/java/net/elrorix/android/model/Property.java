/*
 * Turns the properties JSON into one object whose fields are all read once in the constructor:
 * booleans and ints through optBoolean and optInt defaults, text through string() and int lists
 * through intArray(). The JSON itself is kept so optString can serve keys that have no field.
 * getMskEntry picks between two stored entries each time it is called, so its answer follows the
 * current session while the fields stay fixed.
 */
package net.elrorix.android.model;

import com.elrorix.android.data.AccountManager;

import net.elrorix.android.FlixUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app settings served by the properties API. Each field is read from the JSON key of the
 * same name; a missing key leaves the field at null, 0 or false (prerollProvider: DFP).
 */
public class Property {

    /** Who serves the video ad before a trailer. */
    public enum PrerollProvider {
        DFP, ADC
    }

    public final boolean isClientCapped;
    public final boolean isGetGlueEnabled;
    public final boolean isGplusEnabled;
    public final boolean is7ElevenEnabled;
    public final String elevenCreativeUrl;
    public final PrerollProvider prerollProvider;

    public final boolean isQuickRateRewardEnabled;
    public final boolean isQuickWtsRewardEnabled;
    public final boolean isSmsRewardEnabled;
    public final boolean isFbInviteRewardEnabled;
    public final int rewardsQuickRate;
    public final int rewardsQuickWts;
    public final int[] rewardsSmsArray;
    public final String rewardsSmsBody;
    public final int[] rewardsFbInviteArray;

    public final String mskVariation;
    public final String mskFirstLaunchEntry;
    public final String mskAnonEntry;
    /**
     * Private unlike its siblings; callers reach it only through getMskEntry, which falls back to
     * mskAnonEntry without a user session.
     */
    private final String mskUserEntry;
    public final String mskFbLoginExit;
    public final String mskFlxLoginExit;
    public final String mskFbRequestExit;
    public final String mskFbRequestBody;
    public final String mskTextRequestExit;
    public final String mskTextRequestBody;
    public final String mskTextRequestRewards;
    public final int[] mskTextRequestRewardsArray;

    public final boolean isNearbyShopEnabled;
    public final String nearbyShopIcon;
    public final String nearbyShopLabel;
    public final String nearbyShopInterstitial;
    public final String nearbyShopSearchTerm;
    public final String nearbyShopBrand;
    public final String nearbyShopTrackButtonImpression;
    public final String nearbyShopTrackButtonClick;
    public final String nearbyShopTrackInterstitialClick;

    public final String uvMigrationLogoUrl;

    /**
     * The full served object, kept for optString lookups of keys without a field.
     */
    private final JSONObject mJson;

    public Property(JSONObject json) throws JSONException {
        mJson = json;
        isClientCapped = json.optBoolean("isClientCapped");
        isGetGlueEnabled = json.optBoolean("isGetGlueEnabled");
        isGplusEnabled = json.optBoolean("isGplusEnabled");
        is7ElevenEnabled = json.optBoolean("is7ElevenEnabled");
        elevenCreativeUrl = string(json, "elevenCreativeUrl");
        // Only the exact text "ADC" selects ADC; "adc", any other value or a missing key all give
        // DFP.
        prerollProvider = "ADC".equals(json.optString("prerollProvider")) ? PrerollProvider.ADC : PrerollProvider.DFP;

        isQuickRateRewardEnabled = json.optBoolean("isQuickRateRewardEnabled");
        isQuickWtsRewardEnabled = json.optBoolean("isQuickWtsRewardEnabled");
        isSmsRewardEnabled = json.optBoolean("isSmsRewardEnabled");
        isFbInviteRewardEnabled = json.optBoolean("isFbInviteRewardEnabled");
        // optInt gives 0 for a missing key, so a reward count of 0 cannot be told apart from an
        // unset one.
        rewardsQuickRate = json.optInt("rewardsQuickRate");
        rewardsQuickWts = json.optInt("rewardsQuickWts");
        rewardsSmsArray = intArray(json, "rewardsSmsArray");
        rewardsSmsBody = string(json, "rewardsSmsBody");
        rewardsFbInviteArray = intArray(json, "rewardsFbInviteArray");

        mskVariation = string(json, "mskVariation");
        mskFirstLaunchEntry = string(json, "mskFirstLaunchEntry");
        mskAnonEntry = string(json, "mskAnonEntry");
        mskUserEntry = string(json, "mskUserEntry");
        mskFbLoginExit = string(json, "mskFbLoginExit");
        mskFlxLoginExit = string(json, "mskFlxLoginExit");
        mskFbRequestExit = string(json, "mskFbRequestExit");
        mskFbRequestBody = string(json, "mskFbRequestBody");
        mskTextRequestExit = string(json, "mskTextRequestExit");
        mskTextRequestBody = string(json, "mskTextRequestBody");
        mskTextRequestRewards = string(json, "mskTextRequestRewards");
        mskTextRequestRewardsArray = intArray(json, "mskTextRequestRewardsArray");

        isNearbyShopEnabled = json.optBoolean("isNearbyShopEnabled");
        nearbyShopIcon = string(json, "nearbyShopIcon");
        nearbyShopLabel = string(json, "nearbyShopLabel");
        nearbyShopInterstitial = string(json, "nearbyShopInterstitial");
        nearbyShopSearchTerm = string(json, "nearbyShopSearchTerm");
        nearbyShopBrand = string(json, "nearbyShopBrand");
        nearbyShopTrackButtonImpression = string(json, "nearbyShopTrackButtonImpression");
        nearbyShopTrackButtonClick = string(json, "nearbyShopTrackButtonClick");
        nearbyShopTrackInterstitialClick = string(json, "nearbyShopTrackInterstitialClick");

        uvMigrationLogoUrl = string(json, "uvMigrationLogoUrl");
    }

    /**
     * The entry URL of the flow: the signed-in one with a user session, otherwise the anonymous
     * one.
     */
    public String getMskEntry() {
        // The session is checked on every call, so the same Property returns the anonymous entry
        // before sign-in and the user entry after it.
        return AccountManager.instance().hasUserSession() ? mskUserEntry : mskAnonEntry;
    }

    /**
     * Any served property by name, "" when it is missing.
     */
    public String optString(String name) {
        // Unlike the fields, a missing key yields "" here rather than null.
        return mJson.optString(name);
    }

    private static String string(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so both become null; any
        // other value is turned into text by optString, e.g. a number 3 becomes "3".
        return json.isNull(key) ? null : FlixUtils.copyString(json.optString(key));
    }

    /**
     * A JSON array of ints, or null when the key is missing. A non-numeric entry throws.
     */
    private static int[] intArray(JSONObject json, String key) throws JSONException {
        // optJSONArray also returns null when the value is not an array, e.g. "rewardsSmsArray":
        // "5" gives null, not a one-entry array.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        // An empty JSON array gives an int array of length 0, not null, so callers can tell a
        // served empty list from a missing one. For example, [10, 20, 50] becomes {10, 20, 50}.
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }
}
