/*
 * Holds a user account parsed from JSON, plus public fields for friends and reviews, and a locker
 * of rights. parseFromJSON copies base properties into a private map where the first value wins,
 * then sets the public fields, deriving displayName from the names. The locker list is paired with
 * a fetched flag: setLockerRights sets it, resetLockerRights clears it, and the lookup and count
 * methods scan the current list. Profile and thumbnail images are handed to an injected image
 * loader and arrive in the view later.
 */
package net.elrorix.android.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.FlixUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Keys copied into the property map by arrayParseJSONObject; a key already stored keeps its
     * first value.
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

    /** The movie-sharing promo and the single rewards still open to this user. */
    public boolean isMskEligible;
    public boolean isMskRateEligible;
    public boolean isMskWtsEligible;
    public boolean isMskSmsEligible;
    public boolean isMskFbInviteEligible;
    public boolean isMskUvCreateEligible;
    public boolean isMskInstallMobileEligible;
    /** Set when the user's data changed elsewhere, so pages showing it reload. */
    public boolean refreshRequired;

    public List<User> friends;
    public List<Review> friendsActivity;
    /** The parts of the friends' activity: want-to-see marks, star ratings and written reviews. */
    public List<Review> friendWantToSeeReviews;
    public List<Review> friendRatedReviews;
    public List<Review> friendReviews;
    public Object[] friendsIds;
    private List<LockerRight> mLockerRights = new ArrayList<LockerRight>();
    /**
     * Set by setLockerRights, even for null, and cleared by resetLockerRights.
     */
    private boolean mLockerRightsFetched;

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

    public List<LockerRight> getLockerRights() {
        return mLockerRights;
    }

    public void setLockerRights(List<LockerRight> rights) {
        // Null becomes an empty list, yet still counts as fetched.
        mLockerRights = rights == null ? new ArrayList<LockerRight>() : rights;
        mLockerRightsFetched = true;
    }

    /** Whether the locker has been loaded since the user was made or its locker was reset. */
    public boolean isLockerRightsFetched() {
        return mLockerRightsFetched;
    }

    /** Empties the locker, so it is loaded again. */
    public void resetLockerRights() {
        mLockerRights = new ArrayList<LockerRight>();
        mLockerRightsFetched = false;
    }

    /** The locker right with this right id; null when the locker has none. */
    public LockerRight getLockerRightFromRightId(long rightId) {
        // Linear scan; the first right with this id is returned.
        for (LockerRight right : mLockerRights) {
            if (right.rightId == rightId) {
                return right;
            }
        }
        return null;
    }

    /** The right id of the locker title with this asset id; 0 when the locker has none. */
    public long getLockerRightId(long assetId) {
        for (LockerRight right : mLockerRights) {
            if (right.assetId == assetId) {
                return right.rightId;
            }
        }
        return 0;
    }

    public void removeLockerRight(LockerRight right) {
        // Uses the list's equality test and leaves the fetched flag unchanged.
        mLockerRights.remove(right);
    }

    /** The number of movies and seasons in the locker (episodes are counted with their season). */
    public int getLockerNonEpisodesCount() {
        int count = 0;
        for (LockerRight right : mLockerRights) {
            if (!right.isEpisode()) {
                count++;
            }
        }
        return count;
    }

    /** The number of locker titles earned as rewards rather than bought. */
    public int getGiftMoviesEarnedCount() {
        int count = 0;
        for (LockerRight right : mLockerRights) {
            // Every purchase type other than PURCHASE counts, a null type included.
            if (right.purchaseType != LockerRight.PurchaseType.PURCHASE) {
                count++;
            }
        }
        return count;
    }

    /** The number of rewards the user can still earn. */
    public int getRewardsEligibleCount() {
        // isMskEligible is not among the six flags; e.g. with only the rate and SMS flags set the
        // count is 2.
        boolean[] eligible = { isMskRateEligible, isMskWtsEligible, isMskSmsEligible, isMskFbInviteEligible,
                isMskUvCreateEligible, isMskInstallMobileEligible };
        int count = 0;
        for (boolean e : eligible) {
            count += e ? 1 : 0;
        }
        return count;
    }

    public boolean isRewardsEligible() {
        return getRewardsEligibleCount() > 0;
    }

    public boolean isProfileUrlAvailable() {
        return profileImage != null && profileImage.length() > 0;
    }

    public boolean isThumbnailUrlAvailable() {
        return thumbnailImage != null && thumbnailImage.length() > 0;
    }

    /** Starts loading the profile image into view; returns null, as the image arrives later. */
    public Bitmap getProfileBitmap(ImageView view) {
        loadInto(profileImage, view);
        return null;
    }

    /** Starts loading the thumbnail image into view; returns null, as the image arrives later. */
    public Bitmap getThumbnailBitmap(ImageView view) {
        loadInto(thumbnailImage, view);
        return null;
    }

    private static void loadInto(String url, ImageView view) {
        // Does nothing for a null or empty url or a null view; the loader is taken from the view's
        // context.
        if (url != null && url.length() > 0 && view != null) {
            DiWrap.elrorixComponent(view.getContext()).imageWrapper().loadInto(url, view);
        }
    }

    private void arrayParseJSONObject(JSONObject jsonObj, String[] stringArray) {
        try {
            for (String key : stringArray) {
                // A JSONException is logged, and keys stored before it stay.
                if (!mPropertyMap.containsKey(key) && jsonObj.has(key)) {
                    mPropertyMap.put(key, jsonObj.getString(key));
                }
            }
        } catch (JSONException e) {
            Logger.e("FlxMain", "User.arrayParse error ", e);
        }
    }

    /**
     * Each field is overwritten only when its key is present, except displayName and
     * isNewRegistration, which are set on every call. A JSONException, such as "images" not being
     * an object, is logged and ends parsing, keeping the fields set so far.
     */
    public void parseFromJSON(JSONObject jsonUser) {
        try {
            arrayParseJSONObject(jsonUser, BASE_PROPERTY_ARRAY);

            if (jsonUser.has("id")) {
                // String.valueOf keeps a numeric id as text, e.g. 42 becomes "42".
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

            // displayName is derived, not read: with first name "Ann" and no last name it is
            // "Ann"; with neither it falls back to userName, then "". Names kept from earlier
            // calls count too.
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
                // A value that is not a number gives -1; without the key, age keeps its previous
                // value.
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
                // Absent sub-keys give "", which the availability checks treat as no image.
                profileImage = FlixUtils.copyString(imagesObject.optString("profile"));
                thumbnailImage = FlixUtils.copyString(imagesObject.optString("thumbnail"));
                smallImage = FlixUtils.copyString(imagesObject.optString("small"));
            }

            if (jsonUser.has("stats")) {
                JSONObject statsObject = jsonUser.getJSONObject("stats");
                // Missing counts become 0.
                wtsCount = statsObject.optInt("wts");
                ratingCount = statsObject.optInt("ratings");
                reviewCount = statsObject.optInt("reviews");
                friendCount = statsObject.optInt("friends");
                collectionsCount = statsObject.optInt("collected");
            }

            // Absent, 0 or non-numeric gives false; any other integer gives true.
            isNewRegistration = jsonUser.optInt("isNewRegistration") != 0;
        } catch (JSONException e) {
            Logger.e("FlxMain", "User object parse error ", e);
        }

    }
}
