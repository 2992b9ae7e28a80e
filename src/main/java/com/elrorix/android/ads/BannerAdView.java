/*
 * A RelativeLayout that shows one Google Mobile Ads PublisherAdView banner for a placement string,
 * sizes itself as the ad loads, and collapses when loading fails. refresh() builds a new ad view
 * and starts its request, wrapping it in a padded container when the placement ends in
 * "StickyBottom". The inner DfpAdListener then walks the loaded view tree for Amazon or Facebook
 * ad views, stores the served height in AdsArbiter and adds a close button to sticky ads. A failed
 * load calls prepareHide(), whose background loop pings hideHandler every 100 ms until the view
 * has scrolled above the top of the screen, then hides it either at once or through a collapse
 * animation.
 */
package com.elrorix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.facebook.ads.AdView;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import net.elrorix.android.R;

public class BannerAdView extends RelativeLayout {

    /**
     * Layout params for the ad view, shared by every instance; onAdLoaded copies them before
     * changing the height so other banners keep WRAP_CONTENT.
     */
    final private static LayoutParams LAYOUT = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    static {
        LAYOUT.addRule(CENTER_HORIZONTAL);
    }

    /**
     * Kept because createAdView needs an Activity context and refresh reads the display metrics
     * from it.
     */
    private final Context context;

    /**
     * Built by prepareHide only for non-LVI views and started by hideHandler once the view is off
     * screen.
     */
    private Animation closeAnimation;

    private RelativeLayout adViewContainer;
    /**
     * External view supplied through setAdPadding; it is shown when a sticky ad loads and hidden
     * when the close button is tapped.
     */
    private View stickyBottomAdPadding;
    /**
     * The current ad view; null means none was created or it was hidden or destroyed, which
     * isRefreshed relies on.
     */
    private PublisherAdView adView;
    /**
     * Reset to null by refresh so the posted runnable in onAdLoaded adds at most one close button
     * per refresh.
     */
    private ImageView hideButton;
    /**
     * Read when each request is built; setBannerAdPosition fills it in, or creates it, for
     * A/B-tested placements.
     */
    public DfpAdHelper.DfpCustomTarget dfpCustomTarget;
    private AdListener dfpAdListener;

    private String placement;
    /**
     * Cached by setPlacement; it selects the extra 320x150 ad size and the height dimension that
     * AdsArbiter tracks.
     */
    private boolean isTabPlacement;
    private ElrorixComponent mElrorixComponent;

    /**
     * Set by checkChildrenAdViews when an ad loads and cleared at each refresh; isLviAd is fixed
     * at construction and picks an immediate hide over the animated collapse.
     */
    private boolean isFacebookAd;
    private boolean isAmazonAd;
    private boolean isLviAd;

    /**
     * Edit mode skips the component lookup so layout previews can render; a null placement makes
     * refresh only hide the view.
     */
    public BannerAdView(final Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            mElrorixComponent = DiWrap.elrorixComponent(context);
        }
        setPlacement(null);
    }
    
    /**
     * The placement comes from the first attribute of the BannerAdView styleable, and the array is
     * recycled once it has been read.
     */
    public BannerAdView(final Context context, final AttributeSet attr) {
        super(context, attr);
        this.context = context;
        if (!isInEditMode()) {
            mElrorixComponent = DiWrap.elrorixComponent(context);
        }
        final TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.BannerAdView);
        final String placementTemp = typedArray.getString(0);
        setPlacement(placementTemp);
        typedArray.recycle();
    }

    public BannerAdView(Context context, String placementId, boolean isLviad) {
        super(context);
        LAYOUT.addRule(CENTER_HORIZONTAL);
        this.context = context;
        if (!isInEditMode()) {
            mElrorixComponent = DiWrap.elrorixComponent(context);
        }
        isLviAd = isLviad;
        setPlacement(placementId);
    }

    public BannerAdView(Context context, String placementId) {
        this(context, placementId, false);
    }

    /**
     * Only stores the placement and its tab status; nothing is reloaded until refresh is called.
     */
    public void setPlacement(String placement) {
        Logger.v("FlxAd", "BannerAdView.setPlacement " + placement);
        this.placement = placement;
        isTabPlacement = LegacyAdHelper.isTabPlacement(placement);
    }

    /**
     * Does nothing but hide the view while banners are disabled or no placement is set; otherwise
     * it replaces the children with a freshly requested ad view and reserves height before the ad
     * arrives. When createAdView returns null, the old children stay, but the height and
     * visibility are still reset.
     */
    public void refresh() {
        Logger.d("FlxAd", "BannerAdView.refresh");
        if (AdsArbiter.banner().isEnabled() && placement != null) {
            hideButton = null;
            isFacebookAd = false;
            isAmazonAd = false;
            adView = createAdView();
            if (adView != null) {
                removeAllViews();
                if (isStickyBottomAd()) {
                    adViewContainer = new RelativeLayout(getContext());
                    // Side padding is added only on screens wider than 320dp, e.g. 1080 px at
                    // density 3.0 is 360dp, so left, top and right padding are applied.
                    int offset = getResources().getDimensionPixelOffset(2131492960);
                    adViewContainer.setBackgroundColor(getResources().getColor(2131623943));
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    float widthDp = metrics.widthPixels / metrics.density;
                    if (widthDp <= 320F) {
                        adViewContainer.setPadding(0, offset, 0, 0);
                    } else {
                        adViewContainer.setPadding(offset, offset, offset, 0);
                    }
                    LayoutParams adViewContainerlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    adViewContainerlayoutParams.addRule(CENTER_HORIZONTAL);
                    adViewContainerlayoutParams.setMargins(0, getResources().getDimensionPixelOffset(2131492961), 0, 0);
                    addView(adViewContainer, adViewContainerlayoutParams);
                    adViewContainer.addView(adView, BannerAdView.LAYOUT);
                } else {
                    addView(adView, BannerAdView.LAYOUT);
                }
                invalidate();
            }
            if (isTabPlacement) {
                // Tab placements reserve whichever height AdsArbiter last recorded from a served
                // ad; every other placement uses a fixed dimension.
                setMinimumHeight(getResources().getDimensionPixelOffset(AdsArbiter.banner().getBannerHeightDimen()));
            } else {
                setMinimumHeight(getResources().getDimensionPixelOffset(2131492963));
            }
            // A sticky ad starts out transparent and GONE, and onAdLoaded makes it visible only
            // once an ad actually arrives.
            if (isStickyBottomAd()) {
                setBackgroundColor(getResources().getColor(android.R.color.transparent));
                setVisibility(GONE);
            } else {
                setBackgroundColor(getResources().getColor(2131623943));
                setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }
        // Clearing the flag ends any polling loop left over from an earlier failed load.
        shouldHide = false;
    }

    /**
     * Reserves the banner height and shows the view.
     */
    public void allocateSpace() {
        // Does nothing but warn when called off the main thread, since it changes the view
        // hierarchy.
        if (mElrorixComponent.threadHelper().isNotMainThread()) {
            Logger.w("FlxAd", "BannerAdView.allocateSpace must be called from main thread");
        } else if (AdsArbiter.banner().isEnabled()) {
            Logger.v("FlxAd", "BannerAdView.allocateSpace");

            setMinimumHeight(getResources().getDimensionPixelOffset(AdsArbiter.banner().getBannerHeightDimen()));
            setBackgroundColor(getResources().getColor(2131623943));
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike destroy, this also removes the children, drops the minimum height to zero and sets
     * the view GONE; it runs after the collapse animation and on a close-button tap.
     */
    public void hide() {
        if (mElrorixComponent.threadHelper().isNotMainThread()) {
            Logger.w("FlxAd", "BannerAdView.hide must be called from main thread");
        } else {
            Logger.v("FlxAd", "BannerAdView.hide");
            if (adView != null) {
                adView.destroy();
            }
            adView = null; // allows for an "is loaded" check
            removeAllViews();
            setMinimumHeight(0);
            setVisibility(View.GONE);
        }
    }

    /**
     * Destroys the ad view, drops the reference and stops polling; child views stay attached.
     */
    public void destroy() {
        Logger.v("FlxAd", "BannerAdView.destroy");
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        shouldHide = false;
    }

    /**
     * True from a refresh that created an ad view until hide or destroy; it says nothing about
     * whether the ad has finished loading.
     */
    public boolean isRefreshed() {
        return adView != null;
    }

    public void setAdPadding(View stickyBottomAdPadding) {
        this.stickyBottomAdPadding = stickyBottomAdPadding;
    }

    /**
     * Returns null unless the context is an Activity; otherwise it returns a view whose request
     * has already been sent, with location, position, custom targeting and content URL added in
     * that order.
     */
    private PublisherAdView createAdView() {
        Logger.d("FlxAd", "BannerAdView.createAdView");
        PublisherAdView adView = null;
        if (context instanceof Activity) {
            adView = new PublisherAdView(context);
            adView.setAdUnitId(DfpAdHelper.buildAdUnitId(placement));

            if (isTabPlacement) {
                // Tab placements let the server choose between the standard banner and a 320x150
                // size; onAdLoaded reads back which one was served.
                adView.setAdSizes(AdSize.BANNER, new AdSize(320, 150));
            } else {
                adView.setAdSizes(AdSize.BANNER);
            }

            adView.setAdListener(getDfpAdListener());
            // load the targeting and make the DFP request
            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            DfpAdHelper.setLocation(mElrorixComponent.locationControl().getCurrentRealThenUserLocation(), adRequestBuilder);

            // Banner Ad Experiment
            setBannerAdPosition();

            // custom targeting
            DfpAdHelper.DfpCustomTarget.addCustomTargetPairTo(adRequestBuilder, dfpCustomTarget, mElrorixComponent.kruxTracker(), context);
            // content url
            DfpAdHelper.setContentUrl(dfpCustomTarget, adRequestBuilder);

            adView.loadAd(adRequestBuilder.build());
        } else {
            Logger.e("FlxAd", "BannerAdView.createAdView Activity context needed for DFP: " + context);
        }
        return adView;
    }

    /**
     * Created lazily and then reused by every ad view this banner builds.
     */
    private AdListener getDfpAdListener() {
        if (dfpAdListener == null) {
            dfpAdListener = new DfpAdListener();
        }
        return dfpAdListener;
    }

    private class DfpAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            Logger.d("FlxAd", "BannerAdView.DfpAdListener.onAdLoaded");
            // Sets isAmazonAd or isFacebookAd from the views the SDK placed inside the ad view.
            checkChildrenAdViews(adView);
            if (isFacebookAd) {
                // Facebook ads get a fixed height, the same dimension refresh reserves for non-tab
                // placements.
                adView.setLayoutParams(
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                getResources().getDimensionPixelOffset(2131492963)));
            }

            // Banner Ad Experiment
            if (AdsArbiter.banner().isBannerAdStickyBottomAbTested(placement)) {
                DiWrap.elrorixComponent(getContext()).bannerAdTracker().onBannerAdImpression();
            }
            if (isStickyBottomAd()) {
                if (isAmazonAd) {
                    if (adViewContainer != null) {
                        // Amazon ads inside a sticky container drop the container padding.
                        adViewContainer.setPadding(0, 0, 0, 0);
                    }
                }
                if (adView != null) {
                    if (stickyBottomAdPadding != null) {
                        stickyBottomAdPadding.setVisibility(VISIBLE);
                    }
                    setVisibility(View.VISIBLE);
                    // Posted so createHideButton runs after layout, when the widths it compares
                    // are known; the null checks skip the button if the ad was hidden meanwhile or
                    // a button already exists.
                    adView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adView != null && hideButton == null) {
                                hideButton = createHideButton();
                                addView(hideButton);
                            }
                        }
                    });
                }
            }

            if (adView != null) {
                // The served size is stored globally so that later refreshes of tab placements and
                // allocateSpace reserve it; the layout is resized only when the stored dimension
                // changes.
                int oldAdDimen = AdsArbiter.banner().getBannerHeightDimen();
                if (adView.getAdSize().equals(new AdSize(320, 150))) {
                    AdsArbiter.banner().setBannerHeightDimen(2131492964);
                } else {
                    AdsArbiter.banner().setBannerHeightDimen(2131492963);
                }
                int newAdDimen = AdsArbiter.banner().getBannerHeightDimen();
                if (oldAdDimen != newAdDimen) {
                    setMinimumHeight(getResources().getDimensionPixelOffset(newAdDimen));
                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    // Copying the shared LAYOUT keeps its centering rule while leaving the static
                    // instance unchanged for other banners.
                    if (params == LAYOUT) {
                        LayoutParams copy = new LayoutParams(LAYOUT.width, LAYOUT.height);
                        copy.addRule(CENTER_HORIZONTAL);
                        params = copy;
                    }
                    params.height =
                            getResources().getDimensionPixelOffset(newAdDimen);
                    adView.setLayoutParams(params);
                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.sw("FlxAd", "BannerAdView.DfpAdListener.onAdFailedToLoad " + getDfpErrorMsg(errorCode));
            // Starts watching the view so it is removed once the user scrolls it off the top of
            // the screen.
            prepareHide();
        }

        @Override
        public void onAdOpened() {
            Logger.d("FlxAd", "BannerAdView.DfpAdListener.onAdOpened");
            if (AdsArbiter.banner().isBannerAdStickyBottomAbTested(placement)) {
                DiWrap.elrorixComponent(getContext()).bannerAdTracker().onBannerAdTap();
            }
            // Runs on every ad open, whether or not the placement is A/B-tested.
            AdsArbiter.launch().delay();
        }

        @Override
        public void onAdClosed() {
            Logger.d("FlxAd", "BannerAdView.DfpAdListener.onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {
            Logger.d("FlxAd", "BannerAdView.DfpAdListener.onAdLeftApplication");
        }
    }

    /**
     * Maps the four known request error codes to their names; any other code is logged as its
     * number, e.g. 7 becomes "7".
     */
    private static String getDfpErrorMsg(final int errorCode) {
        if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
            return "ERROR_CODE_NO_FILL";
        } else if (AdRequest.ERROR_CODE_INTERNAL_ERROR == errorCode) {
            return "ERROR_CODE_INTERNAL_ERROR";
        } else if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode) {
            return "ERROR_CODE_NETWORK_ERROR";
        } else if (AdRequest.ERROR_CODE_INVALID_REQUEST == errorCode) {
            return "ERROR_CODE_INVALID_REQUEST";
        }
        return String.valueOf(errorCode);
    }

    /**
     * Arms shouldHide and starts a background poll; the collapse animation is prepared first for
     * non-LVI views and shrinks the height linearly from the hit-rect bottom captured here.
     */
    protected void prepareHide() {
        shouldHide = true;
        final int[] xy = new int[2];
        final Rect hitRect = new Rect();
        getHitRect(hitRect);
        getLocationOnScreen(xy);
        if (!isLviAd) {
            closeAnimation = new Animation() {
                @Override
                protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
                    final ViewGroup.LayoutParams lp = getLayoutParams();
                    // With a captured bottom of 150 px, halfway through the animation the height
                    // is 75 px, and it reaches 0 at the end.
                    lp.height = (int) (hitRect.bottom * (1 - interpolatedTime));
                    requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            closeAnimation.setFillEnabled(true);
            // The collapse lasts 600 ms, after which the listener calls hide() to remove the
            // children and set the view GONE.
            closeAnimation.setDuration(600);
            closeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    hide();
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
        }

        // Each message is checked on the handler's thread; the loop ends only when shouldHide is
        // cleared by the handler, refresh or destroy, and an interrupt does not stop it.
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                while (shouldHide) {
                    hideHandler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                    }
                }
            }
        });
    }

    /** Monitors visibility of ad to close when off screen. */
    private boolean shouldHide = false;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view. It hides
     * the view only when the hit-rect bottom plus the on-screen y is at most zero, e.g. a view 150
     * px tall at the top of its parent, scrolled to a screen y of -150, gives 0 and is hidden.
     */
    private final Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (shouldHide) {
                int[] xy = new int[2];
                Rect hitRect = new Rect();
                getHitRect(hitRect);
                getLocationOnScreen(xy);
                if (hitRect.bottom + xy[1] <= 0) {
                    if (isLviAd) {
                        hide();
                        shouldHide = false;
                    } else {
                        startAnimation(closeAnimation);
                        shouldHide = false;
                    }
                }
            }
        }
    };

    /**
     * A null placement is never sticky; otherwise only the suffix is checked.
     */
    private boolean isStickyBottomAd() {
        return placement != null && placement.endsWith("StickyBottom");
    }

    /**
     * Only A/B-tested placements get a position, "bottom" for sticky placements and "top" for the
     * rest, written into the existing target or a new one.
     */
    private void setBannerAdPosition() {
        if (!AdsArbiter.banner().isBannerAdStickyBottomAbTested(placement)) {
            return;
        }
        String pos = "top";
        if (isStickyBottomAd()) {
            pos = "bottom";
        }
        if (dfpCustomTarget != null) {
            this.dfpCustomTarget.bannerAdPosition = pos;
        } else {
            this.dfpCustomTarget = new DfpAdHelper.DfpCustomTarget(pos);
        }
    }

    /**
     * Builds a square close button at the top-right of this view, moved left to line up with the
     * ad's right edge when the ad is narrower than the banner.
     */
    private ImageView createHideButton() {
        Logger.d("FlxAd", "BannerAdView.createHideButton");
        ImageView hideButton = new ImageView(context);

        int close_btn_size = getResources().getDimensionPixelOffset(2131492959);

        LayoutParams params = new LayoutParams(close_btn_size, close_btn_size);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);

        if (adView != null) {
            int bannerAdWidth = getWidth();
            int contentWidth = adView.getWidth();
            if (contentWidth > 0 && contentWidth < bannerAdWidth) {
                // E.g. a banner 1080 px wide holding a 960 px ad gets a 60 px right margin, half
                // of the leftover width.
                int right = (bannerAdWidth - contentWidth) / 2;
                params.setMargins(0, 0, right, 0);
            }
        }

        hideButton.setLayoutParams(params);
        hideButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        hideButton.setImageResource(2130837625);
        hideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button also hides the external padding view so that no empty gap
                // remains.
                if (stickyBottomAdPadding != null) {
                    stickyBottomAdPadding.setVisibility(GONE);
                }
                hide();
            }
        });

        return hideButton;
    }

    /**
     * Walks the tree depth first, setting a flag when it finds an Amazon AdLayout or a Facebook
     * AdView and not descending into that match; it never clears the flags itself.
     */
    private void checkChildrenAdViews(View view){
        if (view != null) {
            if (view instanceof AdLayout) {
                Logger.i("FlxAd", "BannerAdView.checkChildrenAdViews Amazon ad view");
                isAmazonAd = true;
            } else if (view instanceof AdView) {
                Logger.i("FlxAd", "BannerAdView.checkChildrenAdViews Facebook ad view");
                isFacebookAd = true;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                int count = viewGroup.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        view = viewGroup.getChildAt(i);
                        Logger.v("FlxAd", "BannerAdView.checkChildrenAdViews child: " + view.getClass());
                        checkChildrenAdViews(view);
                    }
                }
            }
        }
    }
}
