package net.elrorix.android.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.DateTimeHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.FlixUtils;
import net.elrorix.android.R;
import net.elrorix.android.data.ProfileDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A movie as a bag of string and int properties plus typed getters over them. One shared
 * instance per id (MovieCache); every parse adds to what is already known.
 *
 * String properties: "title", "mpaa", "advisory", "runningTime", "synopsis", "releaseType",
 * the links "elrorix", "imdb", "rottentomatoes", "netflix", the retailer links "availVuduBuy",
 * "availVuduRent", "availAmazonBuy", "availAmazonRent", the posters "thumbnail", "profile",
 * "detailed", "original", "hero" (from the "poster" object), the trailer "high" and "hd" (from
 * the "trailer" object), the dates "theaterReleaseDate", "theaterRereleaseDate",
 * "dvdReleaseDate" (JSON {year, month, day}, kept as display text), the list labels named in
 * "labels" (e.g. "Top Box Office"), and the derived "genre", "directors", "MOVIE_ACTORS",
 * "MOVIE_ACTORS_SHORT" and "meta" (mpaa and running time).
 * Int properties: "rottenTomatoes", "popcornScore", "boxOffice" (dollars), "featuredId", and
 * the derived "FRIENDS_RATED_COUNT" and "FRIENDS_WTS_COUNT".
 */
public class Movie {

    /** Poster sizes, smallest first. */
    public enum PosterSize {
        p61x91, p120x180, p180x270, p320x480, p500x750, p800x1200, Hero
    }

    private static final String[] STRING_KEYS = {
            "title", "mpaa", "advisory", "runningTime", "synopsis", "releaseType",
            "availVuduBuy", "availVuduRent", "availAmazonBuy", "availAmazonRent"
    };
    private static final String[] INT_KEYS = {
            "rottenTomatoes", "popcornScore", "boxOffice", "featuredId"
    };
    private static final String[] LINK_KEYS = {
            "elrorix", "imdb", "rottentomatoes", "netflix"
    };
    private static final String[] POSTER_KEYS = {
            "thumbnail", "profile", "detailed", "original", "hero"
    };
    private static final String[] DATE_KEYS = {
            "theaterReleaseDate", "theaterRereleaseDate", "dvdReleaseDate", "upcomingShowtimeDate"
    };
    /** Number of cast names in MOVIE_ACTORS_SHORT. */
    private static final int SHORT_CAST_SIZE = 3;
    /** Scores from this value up are fresh (critics) or upright popcorn (audience). */
    private static final int FRESH_SCORE = 60;

    private final long id;
    private final HashMap<String, String> mPropertyMap = new HashMap<>();
    private final HashMap<String, Integer> mIntPropertyMap = new HashMap<>();
    private final HashMap<String, Date> mDates = new HashMap<>();

    /** In theaters now (set by the box office lists). */
    public boolean isMIT;
    public boolean isUpcoming;
    /** Whether retail products may be offered; the lists set it to !isUpcoming. */
    public boolean showProducts = true;
    /** False for titles the service has withdrawn; their rows cannot be opened. */
    public boolean isLive = true;
    /** Empty until a parse names it: a page opened from an id alone reads it before the details arrive. */
    public String releaseType = "";
    /** On an actor's filmography: the character(s) that actor plays here. */
    public String mActorPageChars;
    public ArrayList<Actor> mActors;
    public ArrayList<Actor> mDirectors;
    public ArrayList<Photo> mPhotos;
    public int photoCount;
    public ArrayList<MovieVideoClip> mVideoClips;
    public SoftReference<Bitmap> thumbnailSoftBitmap = new SoftReference<Bitmap>(null);

    private String[] mGenres;
    private boolean mCertifiedFresh;
    private String mTrailerThumb;
    private String mConsensus;
    private int mNumCriticReviews;
    private int mNumRecentReviews;
    private int mNumUserRatings;
    private final ArrayList<CriticReview> mCriticReviews = new ArrayList<>();
    private final ArrayList<UserReview> mUserReviews = new ArrayList<>();
    private final ArrayList<UserReview> mFriendRatedReviews = new ArrayList<>();
    private final ArrayList<UserReview> mFriendWantToSee = new ArrayList<>();
    private SelfReview mSelfReview;
    private boolean mDetailsApiParsed;
    private long mThumbOrderStamp;

    public Movie(long id) {
        this.id = id;
        mSelfReview = new SelfReview(id);
    }

    public long getId() {
        return id;
    }

    public String getProperty(String key) {
        return mPropertyMap.get(key);
    }

    public boolean checkProperty(String key) {
        return mPropertyMap.containsKey(key);
    }

    public void setProperty(String key, String value) {
        mPropertyMap.put(key, value);
    }

    /**
     * 0 when the property is missing; use checkIntProperty to tell a missing value from 0.
     */
    public int getIntProperty(String key) {
        Integer value = mIntPropertyMap.get(key);
        return value == null ? 0 : value;
    }

    public boolean checkIntProperty(String key) {
        return mIntPropertyMap.containsKey(key);
    }

    public void setIntProperty(String key, int value) {
        mIntPropertyMap.put(key, value);
    }

    /**
     * Sets the title only while none is known, so a list entry never overwrites a full parse.
     */
    public void hintTitle(String title) {
        if (!checkProperty("title")) {
            setProperty("title", FlixUtils.copyString(title));
        }
    }

    /**
     * Adds the keys present in json to this movie. Keys that are absent keep their values.
     */
    public void parseFromJSON(JSONObject json) throws JSONException {
        for (String key : STRING_KEYS) {
            putString(json, key, key);
        }
        for (String key : INT_KEYS) {
            if (json.has(key)) {
                setIntProperty(key, json.getInt(key));
            }
        }
        putStrings(json.optJSONObject("links"), LINK_KEYS);
        putStrings(json.optJSONObject("poster"), POSTER_KEYS);
        for (String key : DATE_KEYS) {
            JSONObject date = json.optJSONObject(key);
            if (date != null) {
                Date day = new GregorianCalendar(date.getInt("year"), date.getInt("month") - 1,
                        date.getInt("day")).getTime();
                mDates.put(key, day);
                setProperty(key, DateTimeHelper.mediumDateFormatter().format(day));
            }
        }
        if (json.has("releaseType")) {
            releaseType = getProperty("releaseType");
        }
        if (json.has("isLive")) {
            isLive = json.getBoolean("isLive");
        }
        if (json.has("certifiedFresh")) {
            mCertifiedFresh = json.getBoolean("certifiedFresh");
        }
        if (json.has("chars")) {
            mActorPageChars = FlixUtils.copyString(json.getString("chars"));
        }
        JSONArray labels = json.optJSONArray("labels");
        if (labels != null) {
            for (int i = 0; i < labels.length(); i++) {
                setProperty(labels.getString(i), labels.getString(i));
            }
        }
        JSONArray genres = json.optJSONArray("genres");
        if (genres != null) {
            mGenres = new String[genres.length()];
            for (int i = 0; i < mGenres.length; i++) {
                mGenres[i] = FlixUtils.copyString(genres.getString(i));
            }
            setProperty("genre", join(mGenres, mGenres.length));
        }
        JSONObject trailer = json.optJSONObject("trailer");
        if (trailer != null) {
            putString(trailer, "high", "high");
            putString(trailer, "hd", "hd");
            if (trailer.has("thumbnail")) {
                mTrailerThumb = FlixUtils.copyString(trailer.getString("thumbnail"));
            }
        }
        if (json.has("cast")) {
            mActors = parseActors(json.getJSONArray("cast"));
            String[] names = names(mActors);
            setProperty("MOVIE_ACTORS", join(names, names.length));
            setProperty("MOVIE_ACTORS_SHORT", join(names, SHORT_CAST_SIZE));
        }
        if (json.has("directors")) {
            mDirectors = parseActors(json.getJSONArray("directors"));
            String[] names = names(mDirectors);
            setProperty("directors", join(names, names.length));
        }
        if (json.has("mpaa") || json.has("runningTime")) {
            setProperty("meta", getMpaaRuntime());
        }
        if (json.has("photoCount")) {
            photoCount = json.getInt("photoCount");
        }
        if (json.has("photos")) {
            mPhotos = parsePhotos(json.getJSONArray("photos"));
        }
        JSONArray clips = json.optJSONArray("videoClips");
        if (clips != null) {
            ArrayList<MovieVideoClip> list = new ArrayList<>();
            for (int i = 0; i < clips.length(); i++) {
                list.add(new MovieVideoClip(this, clips.getJSONObject(i)));
            }
            mVideoClips = list;
        }
        JSONObject reviews = json.optJSONObject("reviews");
        if (reviews != null) {
            // A full review set replaces the lists; later pages come through parseReviews.
            mCriticReviews.clear();
            mUserReviews.clear();
            mFriendRatedReviews.clear();
            mFriendWantToSee.clear();
            parseReviews(reviews);
        }
    }

    /**
     * Reads a review object: "consensus", the counts "criticsTotal", "recentTotal" and
     * "ratingsTotal", and the arrays "critics" (CriticReview), "recent" and "friends" (user
     * reviews as the profile API sends them). Reviews are appended, so a later page extends the
     * lists; friends' reviews are split into want to see and rated.
     */
    public void parseReviews(JSONObject json) throws JSONException {
        if (json.has("consensus")) {
            mConsensus = FlixUtils.copyString(json.getString("consensus"));
        }
        mNumCriticReviews = json.optInt("criticsTotal", mNumCriticReviews);
        mNumRecentReviews = json.optInt("recentTotal", mNumRecentReviews);
        mNumUserRatings = json.optInt("ratingsTotal", mNumUserRatings);
        JSONArray critics = json.optJSONArray("critics");
        if (critics != null) {
            for (int i = 0; i < critics.length(); i++) {
                mCriticReviews.add(new CriticReview(id, critics.getJSONObject(i)));
            }
        }
        JSONArray recent = json.optJSONArray("recent");
        if (recent != null) {
            for (int i = 0; i < recent.length(); i++) {
                mUserReviews.add(parseUserReview(recent.getJSONObject(i), 1));
            }
        }
        JSONArray friends = json.optJSONArray("friends");
        if (friends != null) {
            for (int i = 0; i < friends.length(); i++) {
                UserReview review = parseUserReview(friends.getJSONObject(i), 2);
                if (review.isWantToSee()) {
                    mFriendWantToSee.add(review);
                } else if (!review.isNotInterested()) {
                    mFriendRatedReviews.add(review);
                }
            }
            setIntProperty("FRIENDS_RATED_COUNT", mFriendRatedReviews.size());
            setIntProperty("FRIENDS_WTS_COUNT", mFriendWantToSee.size());
        }
    }

    /**
     * Fills in from other what this movie lacks: properties, dates, lists and the own review.
     */
    public void merge(Movie other) {
        if (other == null || other == this) {
            return;
        }
        for (Map.Entry<String, String> entry : other.mPropertyMap.entrySet()) {
            if (!mPropertyMap.containsKey(entry.getKey())) {
                mPropertyMap.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Integer> entry : other.mIntPropertyMap.entrySet()) {
            if (!mIntPropertyMap.containsKey(entry.getKey())) {
                mIntPropertyMap.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Date> entry : other.mDates.entrySet()) {
            if (!mDates.containsKey(entry.getKey())) {
                mDates.put(entry.getKey(), entry.getValue());
            }
        }
        if (releaseType == null || releaseType.isEmpty()) {
            releaseType = other.releaseType;
        }
        if (mActors == null) {
            mActors = other.mActors;
        }
        if (mDirectors == null) {
            mDirectors = other.mDirectors;
        }
        if (mPhotos == null) {
            mPhotos = other.mPhotos;
        }
        if (mVideoClips == null) {
            mVideoClips = other.mVideoClips;
        }
        if (mCriticReviews.isEmpty()) {
            mCriticReviews.addAll(other.mCriticReviews);
        }
        if (mUserReviews.isEmpty()) {
            mUserReviews.addAll(other.mUserReviews);
        }
        if (mFriendRatedReviews.isEmpty()) {
            mFriendRatedReviews.addAll(other.mFriendRatedReviews);
        }
        if (mFriendWantToSee.isEmpty()) {
            mFriendWantToSee.addAll(other.mFriendWantToSee);
        }
        if (mSelfReview.stars == 0 && other.mSelfReview.stars != 0) {
            mSelfReview = other.mSelfReview;
        }
        if (thumbnailSoftBitmap.get() == null) {
            thumbnailSoftBitmap = other.thumbnailSoftBitmap;
        }
    }

    public boolean isDetailsApiParsed() {
        return mDetailsApiParsed;
    }

    public void setDetailsApiParsed() {
        mDetailsApiParsed = true;
    }

    public String getTitle() {
        return getProperty("title");
    }

    public String getSynopsis() {
        return getProperty("synopsis");
    }

    public String getMpaa() {
        return getProperty("mpaa");
    }

    public String[] getGenres() {
        return mGenres;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public String getConsensus() {
        return mConsensus;
    }

    /**
     * The first few cast names, e.g. "Actor One, Actor Two, Actor Three".
     */
    public String getCastShort() {
        return getProperty("MOVIE_ACTORS_SHORT");
    }

    /**
     * Rating and running time joined by ", ", leaving out the missing one; "" when both are.
     */
    public String getMpaaRuntime() {
        String mpaa = getProperty("mpaa");
        String runtime = getProperty("runningTime");
        boolean hasMpaa = mpaa != null && mpaa.length() > 0;
        boolean hasRuntime = runtime != null && runtime.length() > 0;
        if (hasMpaa && hasRuntime) {
            return mpaa + ", " + runtime;
        }
        return hasMpaa ? mpaa : hasRuntime ? runtime : "";
    }

    /**
     * The gross in millions, e.g. 12345678 gives "$12.3M".
     */
    public String getBoxOfficeGross() {
        return String.format(Locale.US, "$%.1fM", getIntProperty("boxOffice") / 1000000.0);
    }

    public boolean isFeatured() {
        return checkIntProperty("featuredId");
    }

    public int getFeaturedId() {
        return getIntProperty("featuredId");
    }

    /**
     * The id at the end of the "netflix" title link, or null without one.
     */
    public String getNetflixId() {
        String url = getProperty("netflix");
        return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
    }

    public Date getTheaterReleaseDate() {
        return mDates.get("theaterReleaseDate");
    }

    public Date getDvdReleaseDate() {
        return mDates.get("dvdReleaseDate");
    }

    public Date getUpcomingShowtimeDate() {
        return mDates.get("upcomingShowtimeDate");
    }

    /**
     * True when the movie is back in theaters, i.e. it has a re-release date.
     */
    public boolean useReReleaseDate() {
        return mDates.containsKey("theaterRereleaseDate");
    }

    /**
     * The re-release date when there is one, else the first theater release date.
     */
    public Date getLatestTheaterReleaseDate() {
        return useReReleaseDate() ? mDates.get("theaterRereleaseDate") : getTheaterReleaseDate();
    }

    /**
     * The year of the theater release, e.g. "2012"; null without a release date.
     */
    public String getReleaseYear() {
        Date date = getTheaterReleaseDate();
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return String.valueOf(cal.get(Calendar.YEAR));
    }

    /**
     * Released when there is no theater release date or today is after it.
     */
    public boolean isReleased() {
        Date release = getTheaterReleaseDate();
        return release == null || ElrorixApplication.getToday().after(release);
    }

    public int getTomatometer() {
        return getIntProperty("rottenTomatoes");
    }

    public int getAudienceScore() {
        return getIntProperty("popcornScore");
    }

    public boolean isFresh() {
        return getTomatometer() >= FRESH_SCORE;
    }

    public boolean isCertifiedFresh() {
        return mCertifiedFresh;
    }

    /**
     * True when the audience score is below the upright-popcorn level.
     */
    public boolean isSpilled() {
        return getAudienceScore() < FRESH_SCORE;
    }

    public int getTomatometerIconId() {
        return isFresh() ? R.drawable.icon_fresh_sm : R.drawable.icon_rotten_sm;
    }

    public int getTomatometerMedIconId() {
        return isFresh() ? R.drawable.fresh : R.drawable.rotten;
    }

    /**
     * Popcorn or spilled popcorn; a ticket stub before release, when the score is a want-to-see
     * share.
     */
    public int getAudienceScoreIconId() {
        if (!isReleased()) {
            return R.drawable.mini_want_to_see;
        }
        return isSpilled() ? R.drawable.icon_spilled_sm : R.drawable.icon_popcorn_sm;
    }

    public int getAudienceScoreMedIconId() {
        if (!isReleased()) {
            return R.drawable.ticket_stub;
        }
        return isSpilled() ? R.drawable.spilled : R.drawable.popcorn;
    }

    /**
     * "N friend ratings" when friends rated it, else "N friends want to see", else null.
     */
    public String getFriendStat(Resources res) {
        int rated = getIntProperty("FRIENDS_RATED_COUNT");
        if (rated > 0) {
            return rated + " " + res.getString(rated > 1 ? R.string.friend_ratings : R.string.friend_rating);
        }
        int wts = getIntProperty("FRIENDS_WTS_COUNT");
        if (wts > 0) {
            return String.format(res.getString(wts > 1 ? R.string.num_friends_wts : R.string.num_friend_wts), wts);
        }
        return null;
    }

    public boolean hasTrailer() {
        return getTrailerHigh() != null;
    }

    public String getTrailerHigh() {
        return getProperty("high");
    }

    public String getTrailerHd() {
        return getProperty("hd");
    }

    public String getTrailerThumb() {
        return mTrailerThumb;
    }

    public String getThumbnailPoster() {
        return getProperty("thumbnail");
    }

    public String getProfilePoster() {
        return getProperty("profile");
    }

    public String getDetailPoster() {
        return getProperty("detailed");
    }

    /**
     * The poster URL for a size: thumbnail for 61x91, profile for 120x180, detailed for 180x270,
     * original for the larger ones and hero for Hero. A missing one falls back to the next
     * smaller poster.
     */
    public String getPoster(PosterSize size) {
        // PosterSize and POSTER_KEYS share their order up to p180x270; the three larger sizes
        // all read "original".
        int index = size == PosterSize.Hero ? 4 : Math.min(size.ordinal(), 3);
        for (int i = index; i >= 0; i--) {
            String url = getProperty(POSTER_KEYS[i]);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * As getPoster(size), one size larger on screens of 2x density or more.
     */
    public String getPoster(PosterSize size, Resources res) {
        PosterSize[] sizes = PosterSize.values();
        if (res.getDisplayMetrics().density >= 2 && size.ordinal() + 1 < PosterSize.Hero.ordinal()) {
            size = sizes[size.ordinal() + 1];
        }
        return getPoster(size);
    }

    /**
     * Starts loading the profile poster into view and returns null; the image arrives
     * asynchronously.
     */
    public Bitmap getProfileBitmap(ImageView view) {
        loadInto(getProfilePoster(), view);
        return null;
    }

    /**
     * Loads the profile poster into view, showing the loaded thumbnail until it arrives. Without
     * a profile poster, returns the thumbnail bitmap (null when none is loaded).
     */
    public Bitmap getThumbnailBackedProfileBitmap(ImageView view) {
        Bitmap thumbnail = thumbnailSoftBitmap.get();
        String url = getProfilePoster();
        if (url == null || view == null) {
            return thumbnail;
        }
        if (thumbnail == null) {
            loadInto(url, view);
        } else {
            DiWrap.elrorixComponent(view.getContext()).imageWrapper().picasso().load(url)
                    .placeholder(new BitmapDrawable(view.getResources(), thumbnail)).into(view);
        }
        return null;
    }

    /**
     * Starts fetching the detail poster; handler gets a message with the bitmap (or null) as obj.
     * Returns null, as the bitmap always arrives through the handler.
     */
    public Bitmap getDetailBitmap(Handler handler) {
        String url = getDetailPoster();
        if (url != null) {
            DiWrap.elrorixComponentStaticDontUseThis().imageWrapper().getBitmap(url, handler);
        }
        return null;
    }

    public long getThumbOrderStamp() {
        return mThumbOrderStamp;
    }

    public void setThumbOrderStamp(long stamp) {
        mThumbOrderStamp = stamp;
    }

    /**
     * The signed-in user's review; never null, with 0 stars when there is none.
     */
    public SelfReview getSelfReview() {
        return mSelfReview;
    }

    /**
     * Replaces the user's own review. A review from the server (fromServer) only updates the
     * movie; a local change also moves the user's rating counts.
     */
    public void updateSelfReview(SelfNewReview review, boolean fromServer) {
        SelfReview old = mSelfReview;
        SelfReview updated = new SelfReview(id);
        updated.stars = review.stars;
        updated.comment = review.comment;
        mSelfReview = updated;
        if (!fromServer) {
            ProfileDao.updateLocalReviewCounts(old, updated);
        }
    }

    public ArrayList<CriticReview> getCriticReviewsList() {
        return mCriticReviews;
    }

    public int getCriticReviewsListSize() {
        return mCriticReviews.size();
    }

    /** The number of critic reviews the server has, which may exceed the list. */
    public int getNumCriticReviews() {
        return mNumCriticReviews;
    }

    public ArrayList<UserReview> getUserReviewsList() {
        return mUserReviews;
    }

    public int getUserReviewsListSize() {
        return mUserReviews.size();
    }

    /** The number of recent user reviews the server has, which may exceed the list. */
    public int getNumRecentReviews() {
        return mNumRecentReviews;
    }

    public int getNumUserRatings() {
        return mNumUserRatings;
    }

    public ArrayList<UserReview> getFriendRatedReviewsList() {
        return mFriendRatedReviews;
    }

    public int getFriendRatedReviewsListSize() {
        return mFriendRatedReviews.size();
    }

    public ArrayList<UserReview> getFriendWantToSeeList() {
        return mFriendWantToSee;
    }

    public int getFriendWantToSeeListSize() {
        return mFriendWantToSee.size();
    }

    private void putString(JSONObject json, String jsonKey, String propertyKey) throws JSONException {
        if (json.has(jsonKey) && !json.isNull(jsonKey)) {
            setProperty(propertyKey, FlixUtils.copyString(json.getString(jsonKey)));
        }
    }

    private void putStrings(JSONObject json, String[] keys) throws JSONException {
        if (json != null) {
            for (String key : keys) {
                putString(json, key, key);
            }
        }
    }

    private static void loadInto(String url, ImageView view) {
        if (url != null && view != null) {
            DiWrap.elrorixComponent(view.getContext()).imageWrapper().loadInto(url, view);
        }
    }

    /**
     * Reads a user review as the profile API sends it: "user" {"id", "firstName", "lastName",
     * "images" {"thumbnail"}}, "review" and "score" ("+" want to see, "-" not interested, else
     * stars).
     */
    private UserReview parseUserReview(JSONObject json, int type) throws JSONException {
        UserReview review = new UserReview(id, type);
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            review.userId = user.optLong("id");
            review.userName = FlixUtils.copyString(user.optString("userName", null));
            review.name = FlixUtils.copyString((user.optString("firstName") + " " + user.optString("lastName")).trim());
            JSONObject images = user.optJSONObject("images");
            if (images != null) {
                review.mugUrl = FlixUtils.copyString(images.optString("thumbnail", null));
            }
        }
        review.comment = FlixUtils.copyString(json.optString("review", null));
        String score = json.optString("score");
        if ("+".equals(score)) {
            review.stars = Review.WANT_TO_SEE;
        } else if ("-".equals(score)) {
            review.stars = Review.NOT_INTERESTED;
        } else if (score.length() > 0) {
            review.stars = Double.parseDouble(score);
        }
        return review;
    }

    /**
     * Cast or crew entries: "id", "name", "chars" and "photo" {"thumbnail", "lthumbnail"}, as ActorDao
     * reads an actor's photo.
     */
    private static ArrayList<Actor> parseActors(JSONArray array) throws JSONException {
        ArrayList<Actor> actors = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Actor actor = new Actor();
            actor.id = json.optLong("id");
            actor.name = FlixUtils.copyString(json.getString("name"));
            actor.chars = json.isNull("chars") ? null : FlixUtils.copyString(json.optString("chars"));
            JSONObject photo = json.optJSONObject("photo");
            if (photo != null) {
                actor.thumbnailUrl = FlixUtils.copyString(photo.optString("thumbnail", null));
                actor.largeUrl = FlixUtils.copyString(photo.optString("lthumbnail", null));
            }
            actors.add(actor);
        }
        return actors;
    }

    /**
     * Photo entries as the photos API sends them: "id", "caption", "images" {"thumbnail" {"url"},
     * "gallery" {"url"}}.
     */
    private static ArrayList<Photo> parsePhotos(JSONArray array) throws JSONException {
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Photo photo = new Photo();
            photo.id = json.optLong("id");
            photo.caption = FlixUtils.copyString(json.optString("caption", null));
            JSONObject images = json.optJSONObject("images");
            if (images != null) {
                photo.thumbnailUrl = url(images, "thumbnail");
                photo.galleryUrl = url(images, "gallery");
            }
            photos.add(photo);
        }
        return photos;
    }

    private static String url(JSONObject images, String key) {
        JSONObject image = images.optJSONObject(key);
        return image == null ? null : FlixUtils.copyString(image.optString("url", null));
    }

    private static String[] names(ArrayList<Actor> actors) {
        String[] names = new String[actors.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = actors.get(i).name;
        }
        return names;
    }

    private static String join(String[] parts, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length && i < max; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
