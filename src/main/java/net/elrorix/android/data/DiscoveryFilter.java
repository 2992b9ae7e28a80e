/*
 * Holds movie discovery criteria (paging, sort, service availability, Tomatometer range, DVD
 * release window, genres and a popular-only flag) and turns them into the parameter map that
 * getApiParams returns. The keys of that map match placeholders in the movies URL template.
 * Setters return this so calls can be chained, and several of them clamp their input. The filter
 * can travel between Android components as a Parcelable, so writeToParcel and CREATOR must read
 * and write fields in the same order, because the parcel carries no field names.
 */
package net.elrorix.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrorix.android.utils.DateTimeHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class DiscoveryFilter implements Parcelable {
    /**
     * Service ids sent to the API. "**dvd**" is a marker, not a service, and when it is the first
     * selected entry getApiParams sends no services parameter at all.
     */
    public static final String[] AVAIL_API = new String[] { "**dvd**", "amazon", "vudu", "netflix_iw" };
    /**
     * Disc-based subset of AVAIL_API.
     */
    public static final String[] AVAIL_API_DISC = new String[] { "**dvd**", "amazon", "vudu"};
    /**
     * Streaming subset; setAvailabilityGroup(Streaming) installs a copy of it.
     */
    public static final String[] AVAIL_API_STREAM = new String[] { "netflix_iw" };
    // string resource ids, one per AVAIL_API entry
    public static final int[] AVAIL_RES = new int[] { 2131231069,
            2131231067,
            2131231077,
            2131231071 };
    /**
     * Maps each AVAIL_API id to the resource at the same index of AVAIL_RES, so the two arrays
     * must keep the same length and order. The static block fills it once when the class loads.
     */
    public static final HashMap<String, Integer> AVAIL_RES_MAP = new HashMap<String, Integer>();
    static {
        for (int i = 0; i < AVAIL_API.length; i++) {
            AVAIL_RES_MAP.put(AVAIL_API[i], AVAIL_RES[i]);
        }
    };
    /**
     * Genre labels supplied by the caller. They are only stored and carried through the parcel and
     * are never used to build request parameters.
     */
    private String[] GENRE_STR = null;
    /**
     * Genre ids the API accepts. The array's length, 21, caps how many genres getApiParams will
     * send.
     */
    public static final String[] GENRE_API = new String[] { "action-adventure",
                    "animation",
                    "anime-manga",
                    "art-house-international",
                    "classics",
                    "comedy",
                    "cult",
                    "documentary",
                    "drama",
                    "faith-spirituality",
                    "gay-lesbian",
                    "horror",
                    "kids-family",
                    "musicals-performing-arts",
                    "mystery-suspense",
                    "romance",
                    "science-fiction-fantasy",
                    "special-interest",
                    "sports-fitness",
                    "television",
                    "western" };


    public enum SortOrder {Ascending, Descending}
    public enum SortBy {Date, Tomatometer, Alphabetical}
    public enum AvailabilityGroup {All, Disc, Streaming}

    private int offset = 0;
    private int limit = 25;
    private SortOrder sortOrder = SortOrder.Descending;
    private SortBy sortBy = SortBy.Date;
    private AvailabilityGroup availabilityGroup = AvailabilityGroup.All;
    private String[] availability = null;
    private int tomatometerMin = 0;
    private int tomatometerMax = 100;
    /**
     * GregorianCalendar months are zero-based, so 11 is December. The defaults therefore span the
     * widest window, ending on December 31, 9999.
     */
    private Calendar dvdReleaseDateMin = new GregorianCalendar(0, 0, 1);
    private Calendar dvdReleaseDateMax = new GregorianCalendar(9999, 11, 31);
    private String[] genre = null;
    private boolean popularOnly = false;

    public DiscoveryFilter(String[] genres) {
        GENRE_STR = genres;
    }

    /**
     * Sets the number to skip before fetching a block of results
     * @param offset number of results to skip
     * @return this
     */
    public DiscoveryFilter setOffset(int offset) {
        // Negative offsets are clamped to 0.
        this.offset = Math.max(0, offset);
        return this;
    }

    /**
     * Increases offset by limit
     * @return this
     */
    public DiscoveryFilter incrementOffset() {
        // Advances one page. With limit 25, offset 0 becomes 25, then 50.
        this.offset += limit;
        return this;
    }

    /**
     * @return the number to skip before fetching a block of results
     */
    public int getOffset() {
        return this.offset;
    }

    /**
     * Sets the max number of results to include (min: 1)
     */
    public DiscoveryFilter setLimit(int limit) {
        this.limit = Math.max(1, limit);
        return this;
    }

    /**
     * @return the max number of results to include (min: 1)
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * Sets the result order
     * @param order
     * @return this
     */
    public DiscoveryFilter setSortOrder(SortOrder order) {
        this.sortOrder = order;
        return this;
    }

    private String getSortOrderApi() {
        // Any value other than Ascending, null included, sends "desc".
        return this.sortOrder == SortOrder.Ascending ? "asc" : "desc";
    }

    public DiscoveryFilter setSortBy(SortBy order) {
        this.sortBy = order;
        return this;
    }

    public SortBy getSortBy() {
        return this.sortBy;
    }

    private String getSortByApi() {
        String s;
        // Date and any other unmatched value map to the DVD release date sort key.
        switch (this.sortBy) {
        case Tomatometer:
            s = "tomatometer";
            break;
        case Alphabetical:
            s = "title";
            break;
        case Date:
        default:
            s = "dvdReleaseDate";
        }
        return s;
    }

    /** Set the AvailabilityGroup and optionally the list of services on AvailabilityGroup.Streaming.
     */

    public DiscoveryFilter setAvailabilityGroup(AvailabilityGroup group) {
        this.availabilityGroup = group;
        // Choosing Streaming preselects a copy of the streaming list, so later edits to that array
        // leave the shared constant unchanged. All and Disc clear any earlier service selection.
        if (group == AvailabilityGroup.Streaming) {
            this.availability = AVAIL_API_STREAM.clone();
        } else {
            this.availability = null;
        }
        return this;
    }

    public AvailabilityGroup getAvailabilityGroup() {
        return this.availabilityGroup;
    }


    /** Set optional list of services to filter on. If provided, should contain some subset of AVAIL_API array
     */
    public DiscoveryFilter setAvailability(String[] avail) {
        // Stores the caller's array as is, without checking its entries against AVAIL_API.
        this.availability = avail;
        return this;
    }

    /** Returns optional list of services to filter on. If provided, will contain some subset of AVAIL_API array
     */
    public String[] getAvailability() {
        return this.availability;
    }


    private String getAvailabilityApi() {
        // When no services are selected and the group is Streaming, the streaming list is used
        // instead. Entries are joined with semicolons, e.g. {"amazon","vudu"} becomes
        // "amazon;vudu".
        String[] avr = availability;
        if (avr.length == 0) {
            if (availabilityGroup == AvailabilityGroup.Streaming) {
                avr = AVAIL_API_STREAM;
            }
        }
        return joinArray(avr, ";");
    }

    public DiscoveryFilter setTomatometer(int min, int max) {
        // Each bound is clamped into 0..100 on its own, e.g. setTomatometer(-5, 130) stores 0 and
        // 100. min is not compared with max.
        this.tomatometerMin = Math.max(0, Math.min(min, 100));
        this.tomatometerMax = Math.min(100, Math.max(max, 0));
        return this;
    }

    public int getTomatometerMin() {
        return tomatometerMin;
    }

    public int getTomatometerMax() {
        return tomatometerMax;
    }


    public DiscoveryFilter setDvdReleaseDate(Calendar min, Calendar max) {
        // Both Calendars are kept by reference, so later changes to them show up in the next
        // getApiParams call.
        this.dvdReleaseDateMin = min;
        this.dvdReleaseDateMax = max;
        return this;
    }

    private String getDvdReleaseDateMinApi() {
        return DateTimeHelper.YEAR_MONTH_DAY_FORMATTER.format(dvdReleaseDateMin.getTime());
    }

    private String getDvdReleaseDateMaxApi() {
        return DateTimeHelper.YEAR_MONTH_DAY_FORMATTER.format(dvdReleaseDateMax.getTime());
    }

    public String[] getGenres() {
        return genre;
    }

    public DiscoveryFilter setGenre(String genre) {
        // A null genre clears the selection instead of storing a one-element array that holds
        // null.
        if (genre == null) {
            setGenres(null);
        } else {
            setGenres(new String[] {genre});
        }
        return this;
    }

    public DiscoveryFilter setGenres(String[] genres) {
        this.genre = genres;
        return this;
    }

    private String getGenreApi() {
        return joinArray(genre, ";");
    }

    public DiscoveryFilter setPopularOnly(boolean popularOnly) {
        this.popularOnly = popularOnly;
        return this;
    }

    private int getPopularOnlyApi() {
        return popularOnly ? 1 : 0;
    }

    /**
     * Paging, sort, Tomatometer, date and popular keys are always present; services and genres are
     * added only under the conditions below. A new map is built on every call.
     */
    public Map<String, Object> getApiParams() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("order", getSortOrderApi());
        map.put("sort", getSortByApi());
        if ((availability != null) && (availability.length>0) && (!availability[0].equals("**dvd**")) ) // "**dvd**" is not a real service and is not sent to the API
            map.put("services", getAvailabilityApi());
        map.put("tomatoMeterMin", tomatometerMin);
        map.put("tomatoMeterMax", tomatometerMax);
        map.put("dvdReleaseDateMin", getDvdReleaseDateMinApi());
        map.put("dvdReleaseDateMax", getDvdReleaseDateMaxApi());
        // Genres are sent only when between 1 and GENRE_API.length (21) entries are selected. An
        // empty selection, or more entries than known genres, leaves the parameter out.
        if ((genre != null) && (genre.length>0) && (genre.length <= GENRE_API.length) )
            map.put("genres", getGenreApi());
        map.put("onlyPopular", getPopularOnlyApi());
        return map;
    }

    /**
     * The separator goes only between entries, so {"a","b","c"} with ";" gives "a;b;c" and an
     * empty array gives an empty string.
     */
    public static String joinArray(String[] array, String seperator) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<array.length; i++) {
            sb.append(array[i]);
            if (i < array.length-1)
                sb.append(seperator);
        }
        return sb.toString();
    }


    /**
     * Parcelable implementation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write below must line up with the read at the same position in createFromParcel.
        dest.writeStringArray(GENRE_STR);

        dest.writeInt(this.limit);
        dest.writeInt(this.sortOrder.ordinal());
        dest.writeInt(this.sortBy.ordinal());
        dest.writeInt(this.availabilityGroup.ordinal());
        dest.writeStringArray(this.availability);
        dest.writeInt(this.tomatometerMin);
        dest.writeInt(this.tomatometerMax);
        dest.writeLong(this.dvdReleaseDateMin.getTimeInMillis());
        dest.writeLong(this.dvdReleaseDateMax.getTimeInMillis());
        dest.writeStringArray(this.genre);
        // The flag is written as a one-element boolean array, and the reader takes element 0 of
        // it.
        dest.writeBooleanArray(new boolean[]{popularOnly});
    }

    public static final Parcelable.Creator<DiscoveryFilter> CREATOR = new Parcelable.Creator<DiscoveryFilter>() {
        @Override
        public DiscoveryFilter createFromParcel(Parcel source) {
            String[] genres = source.createStringArray();
            DiscoveryFilter df = new DiscoveryFilter(genres);
            df.limit = source.readInt();
            // Enums travel as ordinals, so reordering or inserting constants in SortOrder, SortBy
            // or AvailabilityGroup would misread filters parceled under the earlier ordering.
            df.sortOrder = SortOrder.values()[source.readInt()];
            df.sortBy = SortBy.values()[source.readInt()];
            df.availabilityGroup = AvailabilityGroup.values()[source.readInt()];
            df.availability = source.createStringArray();
            df.tomatometerMin = source.readInt();
            df.tomatometerMax = source.readInt();
            // Dates are rebuilt from epoch milliseconds into Calendar.getInstance() objects, which
            // use the default time zone and locale, not the settings of the Calendars that were
            // written.
            df.dvdReleaseDateMin = Calendar.getInstance();
            df.dvdReleaseDateMin.setTimeInMillis(source.readLong());
            df.dvdReleaseDateMax = Calendar.getInstance();
            df.dvdReleaseDateMax.setTimeInMillis(source.readLong());

            df.genre = source.createStringArray();
            boolean[] boolArr = source.createBooleanArray();
            int cntr = -1;
            df.popularOnly = boolArr[++cntr];
            return df;
        }

        @Override
        public DiscoveryFilter[] newArray(int size) {
            return new DiscoveryFilter[size];
        }
    };
}
