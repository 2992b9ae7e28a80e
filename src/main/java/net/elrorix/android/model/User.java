package net.elrorix.android.model;

import com.elrorix.android.utils.Logger;

import java.util.HashMap;
import java.util.List;

import net.elrorix.android.FlixUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * These keys are copied into the property map as well as into fields.
     */
    private static final String[] BASE_PROPERTY_ARRAY = {
            "platform", "userName", "displayName", "firstName", "lastName", "gender"
    };

    public String id;
    public String token;
    public String platform;
    public String userName;
    public String displayName;
    public String firstName;
    public String lastName;
    public String gender;
    public int age;
    public String email;
    public String uvEmail;

    public String profileImage;
    public String thumbnailImage;
    public String smallImage;

    public int wtsCount;
    public int ratingCount;
    public int reviewCount;
    public int friendCount;
    public int collectionsCount;

    public boolean isNewRegistration;

    public List<UserReview> ratedReviews;
    public List<UserReview> wantToSeeReviews;
    public List<UserReview> reviews;
    private HashMap<String, String> mPropertyMap;

    public User() {
        mPropertyMap = new HashMap<String, String>();
    }

    public String getProperty(String propkey) {
        return mPropertyMap.get(propkey);
    }

    public String getId() {
        return this.id;
    }

    private void arrayParseJSONObject(JSONObject jsonObj, String[] stringArray) {
        try {
            for (String key : stringArray) {
                // The first value wins for each key. A JSONException stops the remaining keys and
                // is only logged, so parseFromJSON carries on.
                if (!mPropertyMap.containsKey(key) && jsonObj.has(key)) {
                    mPropertyMap.put(key, jsonObj.getString(key));
                }
            }
        } catch (JSONException e) {
            Logger.e("FlxMain", "User.arrayParse error ", e);
        }
    }

    public void parseFromJSON(JSONObject jsonUser) {
        try {
            arrayParseJSONObject(jsonUser, BASE_PROPERTY_ARRAY);

            if (jsonUser.has("id")) {
                // String.valueOf accepts both numeric and string ids.
                this.id = String.valueOf(jsonUser.get("id"));
            }

            if (jsonUser.has("token")) {
                this.token = FlixUtils.copyString(jsonUser.optString("token"));
            }

            if (jsonUser.has("platform")) {
                this.platform = FlixUtils.copyString(jsonUser.optString("platform"));
            }

            if (jsonUser.has("userName")) {
                this.userName = FlixUtils.copyString(jsonUser.optString("userName"));
            }

            if (jsonUser.has("firstName")) {
                this.firstName = FlixUtils.copyString(jsonUser.optString("firstName"));
            }

            if (jsonUser.has("lastName")) {
                this.lastName = FlixUtils.copyString(jsonUser.optString("lastName"));
            }

            // displayName is always derived here and overwrites the JSON "displayName", which goes
            // only into the property map. Names kept from earlier parses also count.
            if (firstName != null && lastName != null) {
                this.displayName = firstName + " " + lastName;
            } else if (firstName != null) {
                this.displayName = firstName;
            } else if (lastName != null) {
                this.displayName = lastName;
            } else if (userName != null) {
                this.displayName = userName;
            } else {
                this.displayName = "";
            }

            if (jsonUser.has("gender")) {
                this.gender = FlixUtils.copyString(jsonUser.optString("gender"));
            }

            if (jsonUser.has("age")) {
                // A present but non-numeric age becomes -1. A missing age keeps the previous
                // value, which starts at 0.
                this.age = jsonUser.optInt("age", -1);
            }

            if (jsonUser.has("email")) {
                this.email = FlixUtils.copyString(jsonUser.optString("email"));
            }

            if (jsonUser.has("uvEmail")) {
                this.uvEmail = FlixUtils.copyString(jsonUser.optString("uvEmail"));
            }

            if (jsonUser.has("images")) {
                JSONObject imagesObject = jsonUser.getJSONObject("images");
                // optString gives "" for a missing image key, so these fields are reset even when
                // the key is absent.
                profileImage = FlixUtils.copyString(imagesObject.optString("profile"));
                thumbnailImage = FlixUtils.copyString(imagesObject.optString("thumbnail"));
                smallImage = FlixUtils.copyString(imagesObject.optString("small"));
            }

            if (jsonUser.has("stats")) {
                JSONObject statsObject = jsonUser.getJSONObject("stats");
                wtsCount = statsObject.optInt("wts");
                ratingCount = statsObject.optInt("ratings");
                reviewCount = statsObject.optInt("reviews");
                friendCount = statsObject.optInt("friends");
                collectionsCount = statsObject.optInt("collected");
            }

            // Missing or 0 gives false. Any other integer gives true.
            isNewRegistration = jsonUser.optInt("isNewRegistration") != 0;
        } catch (JSONException e) {
            // A failure stops the remaining fields. Fields already set keep their new values.
            Logger.e("FlxMain", "User object parse error ", e);
        }

    }
}
