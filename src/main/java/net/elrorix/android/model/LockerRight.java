package net.elrorix.android.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.utils.DateTimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.elrorix.android.FlixUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A title in the user's locker: the right to stream or download one movie, season or episode,
 * bought, rented or earned as a reward.
 *
 * JSON: "id" (right id), "assetId", "type" (a RightType name), "purchaseType" (a PurchaseType
 * name), "rental", "streaming", "download", "downloadUri", "captionsUri", "downloadSize" (bytes),
 * "downloadsRemain", "runtime" (minutes), "rentalExpires" and "viewingExpires" (ISO date-times),
 * "children" [{"assetId", "rightId"}] for a season's episodes, and "asset" (the movie JSON; with
 * "alternateUrl" for unfulfillable titles).
 */
public class LockerRight {

    public enum RightType {
        MOVIE, SEASON, EPISODE, UNFULFILLABLE
    }

    /** How the right was obtained; all but PURCHASE are rewards. */
    public enum PurchaseType {
        PURCHASE, RATE, WTS, SMS, FB_INVITE, UV_CREATE, INSTALL_MOBILE
    }

    /** Used to estimate a download's size from the running time when none is known. */
    private static final int ESTIMATED_BYTES_PER_MINUTE = 12 * 1024 * 1024;

    public final long rightId;
    public final long assetId;
    public boolean isRental;
    public boolean isStreamingSupported;
    public boolean isDownloadSupported;
    public PurchaseType purchaseType = PurchaseType.PURCHASE;
    private final RightType mRightType;
    private String mTitle;
    private Movie mAsset;
    private String mDownloadUri;
    private String mCaptionsUri;
    private long mDownloadSize;
    private int mDownloadsRemain;
    private int mRuntimeMinutes;
    private Date mRentalExpires;
    private Date mViewingExpires;
    private boolean mSonicProxyMode;
    /** Episode asset id to the episode's right id, in episode order. */
    private final LinkedHashMap<Long, Long> mChildRights = new LinkedHashMap<>();

    private LockerRight(long rightId, long assetId, RightType rightType) {
        this.rightId = rightId;
        this.assetId = assetId;
        mRightType = rightType;
    }

    public LockerRight(JSONObject json) throws JSONException {
        this(json.getLong("id"), json.getLong("assetId"), RightType.valueOf(json.getString("type")));
        if (json.has("purchaseType")) {
            purchaseType = PurchaseType.valueOf(json.getString("purchaseType"));
        }
        isRental = json.optBoolean("rental");
        isStreamingSupported = json.optBoolean("streaming");
        isDownloadSupported = json.optBoolean("download");
        mDownloadUri = json.isNull("downloadUri") ? null : FlixUtils.copyString(json.optString("downloadUri"));
        mCaptionsUri = json.isNull("captionsUri") ? null : FlixUtils.copyString(json.optString("captionsUri"));
        mDownloadSize = json.optLong("downloadSize");
        mDownloadsRemain = json.optInt("downloadsRemain");
        mRuntimeMinutes = json.optInt("runtime");
        if (json.has("rentalExpires")) {
            mRentalExpires = DateTimeHelper.parseIsoDateTime(json.getString("rentalExpires"));
        }
        if (json.has("viewingExpires")) {
            mViewingExpires = DateTimeHelper.parseIsoDateTime(json.getString("viewingExpires"));
        }
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                mChildRights.put(child.getLong("assetId"), child.getLong("rightId"));
            }
        }
        JSONObject asset = json.optJSONObject("asset");
        if (asset != null) {
            switch (mRightType) {
                case SEASON:
                    mAsset = new Season(assetId);
                    break;
                case UNFULFILLABLE:
                    mAsset = new Unfulfillable(assetId);
                    break;
                default:
                    mAsset = new Movie(assetId);
                    break;
            }
            mAsset.parseFromJSON(asset);
        }
    }

    /**
     * A right rebuilt from what a download lock kept (title, type name and asset id), enough to
     * register a finished download.
     */
    public static LockerRight getMockInstance(long rightId, String title, String rightType, long assetId) {
        LockerRight right = new LockerRight(rightId, assetId, RightType.valueOf(rightType));
        right.mTitle = title;
        return right;
    }

    public RightType getRightType() {
        return mRightType;
    }

    public boolean isMovie() {
        return mRightType == RightType.MOVIE;
    }

    public boolean isSeason() {
        return mRightType == RightType.SEASON;
    }

    public boolean isEpisode() {
        return mRightType == RightType.EPISODE;
    }

    public boolean isUnfulfillable() {
        return mRightType == RightType.UNFULFILLABLE;
    }

    /**
     * The movie, season or unfulfillable title this right is for; null for a mock instance.
     */
    public Movie getAsset() {
        return mAsset;
    }

    public String getTitle() {
        return mAsset != null ? mAsset.getTitle() : mTitle;
    }

    public String getDetailPoster() {
        return mAsset == null ? null : mAsset.getDetailPoster();
    }

    public String getProfilePoster() {
        return mAsset == null ? null : mAsset.getProfilePoster();
    }

    public Bitmap getProfileBitmap(ImageView view) {
        return mAsset == null ? null : mAsset.getProfileBitmap(view);
    }

    public Bitmap getDetailBitmap(Handler handler) {
        return mAsset == null ? null : mAsset.getDetailBitmap(handler);
    }

    /**
     * The right id of a season's episode, 0 when the episode is not part of this right.
     */
    public long getChildRightId(long episodeId) {
        Long childRightId = mChildRights.get(episodeId);
        return childRightId == null ? 0 : childRightId;
    }

    public List<Long> getChildRightIds() {
        return new ArrayList<>(mChildRights.values());
    }

    public String getDownloadUri() {
        return mDownloadUri;
    }

    public String getDownloadCaptionsUri() {
        return mCaptionsUri;
    }

    public int getDownloadsRemain() {
        return mDownloadsRemain;
    }

    public long getDownloadAssetSizeRaw() {
        return mDownloadSize;
    }

    /**
     * The download size as text, e.g. "1.5 GB"; null while unknown.
     */
    public String getDownloadAssetSize() {
        return mDownloadSize > 0 ? readableSize(mDownloadSize) : null;
    }

    public void setDownloadAssetSize(int bytes) {
        mDownloadSize = bytes;
    }

    /**
     * The size of the downloaded file as text.
     */
    public String getDownloadedAssetSize() {
        return readableSize(DownloadHelper.findDownloadedMovieSize(rightId));
    }

    /**
     * An estimate in bytes from the running time, for rights without a download URI.
     */
    public int getEstimatedDownloadFileSize() {
        return (int) Math.min(Integer.MAX_VALUE, (long) mRuntimeMinutes * ESTIMATED_BYTES_PER_MINUTE);
    }

    /**
     * When the rental runs out, as "7:30 PM Friday, Dec 18" (withTime) or "December 18"; null when
     * there is no rental period or it has passed.
     */
    public String getRentalExpirationString(boolean withTime) {
        if (mRentalExpires == null || mRentalExpires.before(new Date())) {
            return null;
        }
        return withTime ? DateTimeHelper.formatTimeWeekMonthDay(mRentalExpires)
                : DateTimeHelper.formatMonthDay(mRentalExpires);
    }

    /**
     * When the viewing period that started with the first play runs out; null before the first
     * play or once it has passed.
     */
    public String getViewingExpirationString() {
        if (mViewingExpires == null || mViewingExpires.before(new Date())) {
            return null;
        }
        return DateTimeHelper.formatTimeWeekMonthDay(mViewingExpires);
    }

    /**
     * Whether licenses go through the download's license proxy instead of the default server.
     */
    public boolean isSonicProxyMode() {
        return mSonicProxyMode;
    }

    public void setSonicProxyMode() {
        mSonicProxyMode = true;
    }

    private static String readableSize(long bytes) {
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
        }
        return String.format(Locale.US, "%.0f MB", bytes / (1024.0 * 1024));
    }
}
