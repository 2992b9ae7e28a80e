/*
 * A vertical LinearLayout that shows the ad AdManager supplies for its placement slot. refreshAds
 * asks AdManager for an ad and passes onAdLoad, whose messages rerun refreshAds. It then builds
 * the matching child view in getAdView, or hides the whole view when no ad comes back. Image ads
 * load their bitmap through ImageManager and the static onImageLoad handler, which reaches its ad
 * through the ImageView tag; AdMob and DFP ads are SDK views whose events go to one shared
 * GoogleAdListener. mView holds the current child so destroy can release an SDK view before the
 * next build.
 */
package net.elrorix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrorix.android.ads.HtmlAdBannerView;
import com.elrorix.android.utils.Logger;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSenseSpec;
import com.google.ads.AdSize;
import com.google.ads.GoogleAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.ads.model.Ad;
import net.elrorix.android.ads.model.AdMobAd;
import net.elrorix.android.ads.model.DfpAd;
import net.elrorix.android.ads.model.ExtendedAdSenseSpec;
import net.elrorix.android.ads.model.ElrorixAd;
import net.elrorix.android.ads.model.GoogleAd;
import net.elrorix.android.model.ImageOrder;

public class AdView extends LinearLayout {
    /**
     * Shared by every child added in refreshAds: full width, height taken from the content.
     */
    private static final LayoutParams LAYOUT =
            new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private final Context mContext;
    private String placement;
    private boolean isTabPlacement;
    /**
     * Read by the GoogleAdListener callbacks to decide whether to track DFP events; replaced on
     * every refreshAds.
     */
    private volatile Ad ad;
    /**
     * context id passed to AdManager when requesting an ad
     */
    public Long mAdContextId = null;
    /**
     * Child built for the current ad, or null. getAdView sets it and destroy clears it, so it is
     * null whenever getAdView starts from refreshAds.
     */
    private View mView;
    /**
     * Set after a tall DFP tab ad fails, so the next build uses 320x50. Nothing here resets it, so
     * later refreshes keep the small size.
     */
    private boolean isDfpAdRetry;
    /**
     * Custom targeting that getAdView adds to each DFP request; callers may set it before
     * refreshAds.
     */
    public DfpAd.DfpCustomTarget dfpCustomTarget;

    private AdListener googleAdListener;


    public AdView(final Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        this.mContext = context;
        setSlot(null);
    }


    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        this.mContext = context;

        // The slot name is read from index 0 of the AdView styleable attributes.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        final String placement = a.getString(0);
        setSlot(placement);
    }


    public AdView(final Context context, final String placement) {
        super(context);
        this.setOrientation(VERTICAL);
        this.mContext = context;
        setSlot(placement);
    }


    /**
     * Ads in AdView objects are created on-demand by looking up the below slot.
     * The class field "isTabPlacement" is set based on the slot type.
     */
    public void setSlot(final String slot) {
        Logger.v("FlxAd", "AdView.setPlacement " + slot);
        this.placement = slot;
        // The tab flag decides the DFP ad size in getAdView and whether a failed DFP ad is retried
        // once.
        this.isTabPlacement = AdManager.instance().isTabPlacement(slot);
    }


    /**
     * Rebuilds the ad: it releases any current SDK view, fetches the ad for this slot and context
     * id, and shows or hides this container. onAdLoad is handed to AdManager so that a message to
     * it reruns this method.
     */
    public void refreshAds() {
        if (this.mView != null) {
            destroy();
        }
        this.ad = AdManager.instance().getAd(this.placement, this.onAdLoad, mAdContextId);
        Logger.v("FlxAd", "AdView.refreshAds slot:" + this.placement + " ad:" + this.ad);
        if (this.ad != null) {
            // If no child can be built, the old children are not removed, yet the container is
            // still made visible below.
            View additionalView = getAdView(this.ad);
            if (additionalView != null) {
                this.removeAllViews();
                this.addView(additionalView, LAYOUT);
                this.invalidate();
            }
            if (this.isTabPlacement) {
                this.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.ads_web_height));
            } else {
                this.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.ads_web_height));
            }
            this.setBackgroundColor(getResources().getColor(R.color.ad_background));
            this.setVisibility(View.VISIBLE);
        } else { // need to hide ad if ads from previous page is still here
            this.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * releases the current ad view
     */
    public void destroy() {
        // Only Google SDK views need destroy; image, HTML and AdSense views are released just by
        // clearing mView.
        if (mView instanceof com.google.ads.AdView) {
            Logger.v("FlxAd", "AdView.destroy AdMob");
            if (mView != null) {
                ((com.google.ads.AdView) mView).destroy();
            }
        } else {
            Logger.v("FlxAd", "AdView.destroy null/na");
        }
        mView = null;
    }


    /**
     * Builds the child for the ad's concrete type and stores it in mView. A branch that builds
     * nothing leaves mView null, so the method returns null and logs a warning.
     */
    private View getAdView(final Ad ad) {
        Logger.d("FlxAd", "AdView.getAdView ad:" + ad + " mView:" + mView);
        if (ad instanceof ElrorixAd) {
            ElrorixAd flxAd = (ElrorixAd) ad;
            if (flxAd.targetType == ElrorixAd.AdTarget.HTML) {
                Logger.d("FlxAd", "AdView.getAdView new HtmlAdBannerView");
                final HtmlAdBannerView elrorixAdView = new HtmlAdBannerView(mContext, flxAd);
                elrorixAdView.loadUrl(flxAd.url);
                mView = elrorixAdView;
            } else {
                final ImageView elrorixAdView = new ImageView(mContext);
                Logger.d("FlxAd", "AdView.getAdView new ImageView");
                // The tag carries the ad to the static onImageLoad handler and to the click
                // listener, which both cast it back to ElrorixAd.
                elrorixAdView.setTag(flxAd);
                elrorixAdView.setVisibility(View.VISIBLE);
                elrorixAdView.setAdjustViewBounds(false);
                elrorixAdView.setFocusable(true);
                if (flxAd.width != null) {
                    // Width and height come from the "size" field; parseAd sets both together, so
                    // height is present whenever width is.
                    elrorixAdView.setLayoutParams(new LayoutParams(flxAd.width, flxAd.height));
                }
                elrorixAdView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // This second call replaces the first, so FIT_CENTER is the scale type in effect.
                elrorixAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    
                // On first display the download is queued with onImageLoad as the callback. Once
                // the bitmap is cached on the ad, a refresh shows it at once and records the
                // impression here instead.
                if (flxAd.bitmap == null) {
                    ImageManager.getInstance().enqueImage(
                            new ImageOrder(0, flxAd, flxAd.imageUrl, elrorixAdView, onImageLoad));
                } else {
                    elrorixAdView.setImageBitmap(flxAd.bitmap);
    
                    // Example: a bitmap 50 pixels high with sRelativePixel 1.5 gives a minimum
                    // height of 75.
                    elrorixAdView.setMinimumHeight((int) (ElrorixApplication.sRelativePixel * flxAd.bitmap.getHeight()));
                    // Samples the bottom-center pixel, for example (160, 49) in a 320x50 bitmap,
                    // and uses it as this AdView's background.
                    final int bgColor = flxAd.bitmap.getPixel(flxAd.bitmap.getWidth() / 2, flxAd.bitmap.getHeight() - 1);
                    setBackgroundColor(bgColor);
                    // Analytics
                    AdManager.instance().trackEvent(flxAd, "Impression");
                }
                elrorixAdView.setOnClickListener(onClickListener);
                mView = elrorixAdView;
            }
            
        } else if (ad instanceof AdMobAd) {
            // SDK ads need API level 4 or later and an Activity context; otherwise no view is
            // built.
            if (ElrorixApplication.getAndroidBuildInt() >= 4) {
                if (mContext instanceof Activity) {
                    final AdMobAd admob = (AdMobAd) ad;
                    final String channelId = admob.channelId;
                    final String keywords = admob.keywords;
    
                    // The channel id serves as the publisher id, with a fixed fallback when
                    // parseAd stored none.
                    final com.google.ads.AdView gda =
                        new com.google.ads.AdView((Activity) mContext, AdSize.BANNER, channelId != null ? channelId
                            : "ADMOB_PUBLISHER_ID");
                    final AdRequest adRequest = new AdRequest();
                    if (keywords != null) {
                        // The comma list becomes a trimmed set, so "movie, films" becomes
                        // {"movie", "films"}.
                        final Set<String> set = AdUtils.splitKeywords(keywords);
                        adRequest.setKeywords(set);
                    }
                    gda.setAdListener(getGoogleAdListener());
                    gda.loadAd(adRequest);
    
                    mView = gda;
                } else {
                    Logger.e("FlxAd", "Activity context needed for AdMob: " + mContext);
                }
            }
    
        } else if (ad instanceof DfpAd) {
            if (ElrorixApplication.getAndroidBuildInt() >= 4) {
                if (mContext instanceof Activity) {
                    AdSize adSize;
                    if (isTabPlacement && !isDfpAdRetry) { // tab placements get a tall 320x150 ad unless retrying
                        adSize = new AdSize(320, 150);
                    } else {
                        adSize = new AdSize(320, 50);
                    }
                    
                    // The unit id is built from the ad's placement, which already carries any
                    // sticky suffix and context id added in parseAd.
                    final String adUnitId = DfpAd.buildAdUnitId(ad.placement);
                    final com.google.ads.AdView dfpAd = new com.google.ads.AdView((Activity) mContext, adSize, adUnitId);
                    dfpAd.setAdListener(getGoogleAdListener());
    
                    final AdRequest adRequest = new AdRequest();
                    DfpAd.setLocation(adRequest);
                    DfpAd.DfpCustomTarget.addCustomTargetPairTo(adRequest, this.dfpCustomTarget);
                    dfpAd.loadAd(adRequest);
    
                    mView = dfpAd;
                } else {
                    Logger.e("FlxAd", "Activity context needed for DFP: " + mContext);
                }
            }
    
        } else if (ad instanceof GoogleAd) {
            // Unlike the SDK branches, this branch returns null straight away on API levels below
            // 4.
            if (ElrorixApplication.getAndroidBuildInt() < 4) {
                return null;
            }
            final RelativeLayout relLay = new RelativeLayout(mContext);
            relLay.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            relLay.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            GoogleAd googleAd = (GoogleAd) ad;
            final GoogleAdView googleAdView = new GoogleAdView(mContext);
            Logger.d("FlxAd", "AdView.getAdView new GoogleAdView");
            final String country = getResources().getConfiguration().locale.getCountry();
            // city ends up as a zip code or a URL-encoded city name. Only the city fallback is
            // encoded, and if both are missing it stays null.
            String city = ElrorixApplication.getUserZip();
            try {
                // With location services on, the current zip and city are used; otherwise the
                // user's saved ones are used.
                if (ElrorixApplication.getUseLocationServiceFlag()) {
                    // first choice = zip, then city
                    city = ElrorixApplication.getCurrentZip();
                    if (city == null || city.length() == 0) {
                        city = ElrorixApplication.getCurrentCity();
                        if (city != null)
                            city = URLEncoder.encode(city, "UTF-8");
                    }
                } else {
                    // first choice = zip, then city
                    city = ElrorixApplication.getUserZip();
                    if (city == null || city.length() == 0) {
                        city = ElrorixApplication.getUserCity();
                        if (city != null)
                            city = URLEncoder.encode(city, "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Logger.d("FlxAd", "AdView.getAdView country:" + country + " city:" + city);
            final ExtendedAdSenseSpec adSpec = new ExtendedAdSenseSpec(
                    "ADSENSE_CLIENT_ID");
            adSpec.setUserCountry(country);
            adSpec.setUserCity(city);
            adSpec.setCompanyName("Sample Media Co.");
            adSpec.setAppName("Movies");
            adSpec.setAdType(AdSenseSpec.AdType.TEXT_IMAGE);
            adSpec.setKeywords(googleAd.keywords);
            adSpec.setChannel(googleAd.channelId);
            adSpec.setAdTestEnabled(false);

            // A bottom-sticky ad expands upward; every other ad expands downward.
            if (googleAd.sticky != null && googleAd.sticky.contentEquals("bottom")) {
                adSpec.setExpandDirection(AdSenseSpec.ExpandDirection.TOP);
            } else {
                adSpec.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);
            }
            
            if (googleAd.bcolor != null) {
                adSpec.setColorBackground(googleAd.bcolor);
            }
            if (googleAd.fcolor != null) {
                adSpec.setColorText(googleAd.fcolor);
            }
            googleAdView.showAds(adSpec);
            googleAdView.setFocusable(false);
            googleAdView.setFocusableInTouchMode(false);
            relLay.addView(googleAdView);
            relLay.setBackgroundColor(getResources().getColor(R.color.ad_background));
            mView = relLay;
        }
        // no view was created for this ad
        if (mView == null) {
            Logger.w("FlxAd", "AdView.getAdView unsupported ad type: " + ad);
        }
        return mView;
    }


    /**
     * Lazily creates one listener that every SDK view built by this AdView shares.
     */
    private AdListener getGoogleAdListener() {
        if (googleAdListener == null)
            googleAdListener = new GoogleAdListener();

        return googleAdListener;
    }

    private class GoogleAdListener implements AdListener {
        @Override
        public void onReceiveAd(final com.google.ads.Ad ad) {
            Logger.d("FlxAd", "AdView.GoogleAdListener.onReceiveAd");
            // Events are tracked only for DFP ads, by tag and current placement; for AdMob ads
            // these callbacks only log.
            if (AdView.this.ad != null && AdView.this.ad instanceof DfpAd) {
                AdManager.instance().trackEvent(((DfpAd) AdView.this.ad).tag, "Impression", AdView.this.ad.placement);
            }
        }


        @Override
        public void onPresentScreen(final com.google.ads.Ad ad) {
            Logger.d("FlxAd", "AdView.GoogleAdListener.onPresentScreen");
            if (AdView.this.ad != null && AdView.this.ad instanceof DfpAd) {
                // Opening a full screen and leaving the app are both recorded as a click.
                AdManager.instance().trackEvent(((DfpAd) AdView.this.ad).tag, "Click", AdView.this.ad.placement);
            }
            
        }

        @Override
        public void onLeaveApplication(final com.google.ads.Ad ad) {
            Logger.d("FlxAd", "AdView.GoogleAdListener.onLeaveApplication");
            if (AdView.this.ad != null && AdView.this.ad instanceof DfpAd) {
                AdManager.instance().trackEvent(((DfpAd) AdView.this.ad).tag, "Click", AdView.this.ad.placement);
            }
        }

        @Override
        public void onFailedToReceiveAd(final com.google.ads.Ad ad, final AdRequest.ErrorCode errorCode) {
            Logger.sw("FlxAd", "AdView.GoogleAdListener.onFailedToReceiveAd errorCode:" + errorCode);
            // The first failure of a tall DFP tab ad sets isDfpAdRetry and refreshes, so getAdView
            // retries at 320x50. Any later failure, or a failure of any other ad, collapses the
            // view to zero height and hides it.
            if (isTabPlacement && !isDfpAdRetry && AdView.this.ad instanceof DfpAd) {
                isDfpAdRetry = true;
                refreshAds();
            } else {
                AdView.this.setMinimumHeight(0);
                AdView.this.removeAllViews();
                AdView.this.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDismissScreen(final com.google.ads.Ad ad) {
            Logger.d("FlxAd", "AdView.GoogleAdListener.onDismissScreen");
        }

    }

    /**
     * Static handler. It reaches the ad only through the ImageView in msg.obj, whose tag must be a
     * ElrorixAd. Any failure is logged and not rethrown.
     */
    private static final Handler onImageLoad = new Handler() { //handler for Elrorix ImageView ad images
        
        @Override
        public void handleMessage(final Message msg) {
            try {
                // msg.obj is expected to be the ImageView given to the ImageOrder; a wrong type or
                // tag ends in the catch below.
                ImageView elrorixAdView = (ImageView) msg.obj;
                Logger.d("FlxAd", "AdView.onImageLoad called! adView:" + elrorixAdView);
                if (elrorixAdView != null) {
                    ElrorixAd ad = (ElrorixAd) elrorixAdView.getTag();
                    Logger.d("FlxAd", "AdView.onImageLoad adView.getTag():" + elrorixAdView.getTag());
                    // With no bitmap the image stays empty and no impression is tracked.
                    if (ad.bitmap != null) {
                        Logger.d("FlxAd", "AdView.onImageLoad ad.bitmap:" + ad.bitmap);
                        elrorixAdView.setImageBitmap(ad.bitmap);
    
                        // resize ImageView
                        elrorixAdView.setMinimumHeight((int) (ElrorixApplication.sRelativePixel * ad.bitmap.getHeight()));
                        final int bgColor = ad.bitmap.getPixel(ad.bitmap.getWidth() / 2, ad.bitmap.getHeight() - 1);
                        // Unlike the cached path in getAdView, the sampled color goes on the
                        // ImageView rather than on the AdView.
                        elrorixAdView.setBackgroundColor(bgColor);
                        elrorixAdView.invalidate();
                        AdManager.instance().trackEvent(ad, "Impression");
                    }
                }
            } catch (Exception e) {
                Logger.e("FlxAd", "Couldn't set image for ad.", e);
            }
        }
    };

    /**
     * Not static, so each AdView gets its own handler, bound to the thread that creates it; any
     * message it receives reruns refreshAds.
     */
    private final Handler onAdLoad = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxAd", "AdView.onAdLoad.handleMessage");
            refreshAds();
        }
    };

    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is always the ElrorixAd set when the image view was built.
            final ElrorixAd ad = (ElrorixAd) v.getTag();
            // The ad and this view's context go to AdManager.onElrorixAdClick, which handles the
            // click.
            AdManager.onElrorixAdClick(ad, mContext);
        }
    };

}
