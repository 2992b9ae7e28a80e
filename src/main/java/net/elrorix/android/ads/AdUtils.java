/*
 * Turns a JSON array of ad descriptions into typed Ad objects. parseAds walks the array and hands
 * each element to parseAd, keeping only non-null results, so an entry that is filtered or
 * unsupported drops out of the list. parseAd first parses the ampersand-separated "other" string
 * into a map and returns null for every ad while the install grace period lasts. It then picks a
 * concrete Ad subclass from the "target" value and fills in the shared placement, cap, sticky and
 * contextId fields, which can rewrite the placement key. splitKeywords turns a comma list into a
 * trimmed set for ad requests.
 */
package net.elrorix.android.ads;

import com.elrorix.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.elrorix.android.FlixUtils;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.ads.model.Ad;
import net.elrorix.android.ads.model.AdMobAd;
import net.elrorix.android.ads.model.DfpAd;
import net.elrorix.android.ads.model.ElrorixAd;
import net.elrorix.android.ads.model.ElrorixAd.AdTarget;
import net.elrorix.android.ads.model.GoogleAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtils {
    /**
     * Fallback keyword list for AdSense entries that carry neither spelling of the keyword key.
     */
    private static final String DEFAULT_KEYWORDS = "movie,watch+movies,movie+releases,free+movies,buy+movies,dvd+releases,films";

    public static List<Ad> parseAds(JSONArray adsArray) {
        List<Ad> ads = new ArrayList<Ad>();
        final int numOfAds = adsArray.length();
        Logger.d("FlxAd", "AdUtils.parseAds size:" + numOfAds);
        for (int i = 0; i < numOfAds; i++) {
            Ad ad = parseAd(adsArray.optJSONObject(i));
            // Null means the entry is inside the install grace period or has an unsupported target
            // or placement; dropping it keeps the returned list free of nulls.
            if (ad != null)
                ads.add(ad);
        }
        return ads;
    }

    /**
     * Builds one Ad from its JSON, or returns null to skip it. Number parsing of installdelay,
     * tag, size and cap is not guarded, so a malformed value throws out through parseAds and ends
     * the whole call.
     */
    private static Ad parseAd(JSONObject adJson) {
        Ad ad;

        /**
         * Bucket: We hash the other params.
         *
         * A key of installdelay sets a grace period after install during which
         * no ads will be shown.
         */
        final HashMap<String, String> otherHash = new HashMap<String, String>();
        if (adJson.has("other")) {
            String other = FlixUtils.copyString(adJson.optString("other"));
            // Example: "installdelay=0&sticky=top&bcolor=%23FFFFFF" yields three entries. A piece
            // with no '=', more than one '=', or an empty value such as "a=" does not split into
            // two parts and is dropped, and a later duplicate key overwrites an earlier one.
            for (String param : other.split("&")) {
                String[] pair = param.split("=");
                if (pair.length == 2 && pair[0] != null && pair[1] != null) {
                    otherHash.put(pair[0], pair[1]);
                }
            }
        }

        // The default grace is 172,800,000 ms; an installdelay entry in the map replaces it and is
        // read as milliseconds.
        long installDelay = 1000L * 60L * 60L * 24L * 2L; // 48 hr
        if (otherHash.containsKey("installdelay")) {
            installDelay = Long.valueOf(otherHash.get("installdelay"));
        }

        // Example: installed 24 h before sToday with the default 48 h delay puts install plus
        // delay after today, so the ad is skipped; installdelay=0 turns the wait off.
        if (ElrorixApplication.sInstallMsPosixTime + installDelay > ElrorixApplication.sToday.getTime()) {
            return null;
        }

        // Generate the correct ad type, or skip it by returning null
        {
            // optString returns "" for a missing key, so placement and target are never null here,
            // and an entry with no target falls through to the last branch.
            final String placement = FlixUtils.copyString(adJson.optString("placement"));
            final String target = FlixUtils.copyString(adJson.optString("target"));

            // Targets are matched case-sensitively. A value such as "admob" matches no branch and
            // becomes a ElrorixAd.
            if (target.contentEquals("AdMob")) {
                AdMobAd admob = new AdMobAd();
                if (adJson.has("adSenseChannel")) {
                    admob.channelId = FlixUtils.copyString(adJson.optString("adSenseChannel"));
                }
                if (adJson.has("adSenseKeywords")) {
                    admob.keywords = FlixUtils.copyString(adJson.optString("adSenseKeywords"));
                }
                // An empty adSenseKeywords value also falls back to the default list here, whereas
                // the AdSense branch below keeps an empty value as given.
                if (admob.keywords == null || admob.keywords.length() <= 0) {
                    admob.keywords = "movie,watch+movies,movie+releases,free+movies,buy+movies,dvd+releases,films";
                }
                ad = admob;
            } else if (target.contentEquals("DART")) {
                // Only the DART target filters by placement; these placements return null before
                // any DfpAd is built.
                if (placement.contentEquals("Preroll")) {
                    return null; // pre-roll ads are not supported
                } else if (placement.contentEquals("LaunchAd") || placement.contentEquals("InterstitialTrailer")) {
                    return null; // interstitial ads are not supported
                }
                final DfpAd dfp = new DfpAd();
                final String tag = adJson.optString("tag", null);
                if (tag != null) {
                    // Integer.decode accepts decimal, 0x hex and leading-zero octal, so "010"
                    // becomes 8.
                    dfp.tag = Integer.decode(tag);
                }
                ad = dfp;
            } else if (target.contentEquals("AdSense")) {
                final GoogleAd googe = new GoogleAd();
                // Both capitalisations of the keyword key are accepted, with adSenseKeywords tried
                // first.
                if (adJson.has("adSenseKeywords")) {
                    googe.keywords = FlixUtils.copyString(adJson.optString("adSenseKeywords"));
                } else if (adJson.has("adsenseKeywords")) {
                    googe.keywords = FlixUtils.copyString(adJson.optString("adsenseKeywords"));
                } else {
                    googe.keywords = DEFAULT_KEYWORDS;
                }
                if (adJson.has("adSenseChannel")) {
                    googe.channelId = FlixUtils.copyString(adJson.optString("adSenseChannel"));
                } else {
                    googe.channelId = "ADSENSE_CHANNEL_ID";
                }
                // Colors come from the other map and are URL-decoded, so "%23FFFFFF" becomes
                // "#FFFFFF". The background defaults to a gray, and the text color stays unset
                // when fcolor is absent.
                try {
                    if (otherHash.containsKey("bcolor")) {
                        googe.bcolor = URLDecoder.decode(otherHash.get("bcolor"), "UTF-8");
                    } else {
                        googe.bcolor = "#525152";
                    }
                    if (otherHash.containsKey("fcolor")) {
                        googe.fcolor = URLDecoder.decode(otherHash.get("fcolor"), "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // With a null default, optString yields null for an absent key, so webUrl may be
                // null.
                googe.webUrl = FlixUtils.copyString(adJson.optString("adSenseWebURL", null));
                ad = googe;
            } else if (target.contentEquals("MobClix")) {
                return null;
            } else if (target.contentEquals("web")) {
                return null;
            } else if (target.contentEquals("Medialets")) {
                return null;
            } else if (target.contentEquals("transpera")) {
                return null;
            } else {
                final ElrorixAd elrorix = new ElrorixAd();
                // A target of the form "kind|url" sets the link and the target type. Any other
                // shape, including a plain word, leaves url and targetType unset, and a first part
                // matching none of the AdTarget literals sets url but no targetType.
                String[] attr = target.split("\\|");
                if (attr != null && attr.length == 2) {
                    elrorix.url = attr[1];
                    // Only a www prefix is turned into a full http address; other values without a
                    // scheme are kept as given.
                    if (elrorix.url.startsWith("www")) {
                        elrorix.url = "http://" + elrorix.url;
                    }
                    if (AdTarget.MOVIE.literal.equals(attr[0])) {
                        elrorix.targetType = AdTarget.MOVIE;
                    } else if (AdTarget.URL.literal.equals(attr[0])) {
                        elrorix.targetType = AdTarget.URL;
                    } else if (AdTarget.TRAILER.literal.equals(attr[0])) {
                        elrorix.targetType = AdTarget.TRAILER;
                    } else if (AdTarget.PRODUCT.literal.equals(attr[0])) {
                        elrorix.targetType = AdTarget.PRODUCT;
                    } else if (AdTarget.HTML.literal.equals(attr[0])) {
                        elrorix.targetType = AdTarget.HTML;
                        // Only HTML targets read a title.
                        elrorix.title = FlixUtils.copyString(adJson.optString("title", null));
                    }
                }

                // Tag defaults to "0" here, so every ElrorixAd gets a tag, decoded the same way as
                // the DART tag.
                elrorix.tag = Integer.decode(adJson.optString("tag", "0"));
                elrorix.imageUrl = FlixUtils.copyString(adJson.optString("image", null));
                final String size = adJson.optString("size", null);
                // Example: "320x50" gives width 320 and height 50. A value without 'x' leaves both
                // unset, and AdView then sets no explicit layout size on the image.
                if (size != null && size.contains("x")) {
                    final String[] dims = size.split("x");
                    elrorix.width = Integer.decode(dims[0]);
                    elrorix.height = Integer.decode(dims[1]);
                }
                elrorix.button1 = FlixUtils.copyString(adJson.optString("button1", null));
                elrorix.button2 = FlixUtils.copyString(adJson.optString("button2", null));

                ad = elrorix;
            }

            // Every branch that reaches this point has assigned ad, so it is non-null here.
            ad.target = target;
            ad.placement = placement;

            String cap = adJson.optString("cap", null);
            // LaunchAd placements never get a cap. Since parseInt is used, cap must be plain
            // decimal, unlike the tag fields.
            if (cap != null && !placement.contentEquals("LaunchAd")) {
                ad.cap = Integer.parseInt(cap);
            }

            // The raw sticky value is kept even when the placement rename below is skipped; AdView
            // reads it to choose the AdSense expand direction.
            String sticky = otherHash.get("sticky");
            ad.sticky = sticky;
            if (sticky != null
                    && !ad.placement.contentEquals("MoviePhotos") // stickiness is ignored for these placements
                    && !ad.placement.contentEquals("PhotoGallery")
                    && !ad.placement.contentEquals("TicketInfo")
                    && !ad.placement.contentEquals("ActorDetails")
                    && !ad.placement.contentEquals("ActorBio")
                    && !ad.placement.contentEquals("BuyTickets")
                    && !ad.placement.contentEquals("TopPhotos")
                    && !ad.placement.contentEquals("FriendRatings")
                    && !ad.placement.contentEquals("MoviesIveRated")
                    && !ad.placement.contentEquals("MyFriends")
                    && !ad.placement.contentEquals("FriendReview")
                    && !ad.placement.contentEquals("MyReview")
                    && !ad.placement.contentEquals("TrailerBG")) {
                // Example: placement "Home" with sticky=bottom becomes "HomeStickyBottom"; any
                // sticky value other than top or bottom leaves the placement unchanged.
                if (ad.sticky.contentEquals("top")) {
                    ad.placement = ad.placement + "StickyTop";
                } else if (ad.sticky.contentEquals("bottom")) {
                    ad.placement = ad.placement + "StickyBottom";
                }
            }
        }

        // Applied after the sticky suffix, so the example above with contextId 12 becomes
        // "HomeStickyBottom12".
        if (adJson.has("contextId")) {
            ad.contextId = adJson.optLong("contextId");
            ad.placement = ad.placement + ad.contextId.toString();
        }

        return ad;
    }

    /**
     * Example: "movie, films ,movie" gives {"movie", "films"}. Duplicates collapse, order is lost,
     * and an empty string yields a set holding one empty string.
     */
    public static Set<String> splitKeywords(String keywords) {
        Set<String> set = new HashSet<String>();
        for (final String temp : keywords.split(",")) {
            set.add(temp.trim());
        }
        return set;
    }

}
