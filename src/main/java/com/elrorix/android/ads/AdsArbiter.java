/*
 * Decides whether each kind of ad may show: trailer preroll, sponsor and postitial ads, launch
 * ads, and banner settings. Three singleton arbiters are built when the class loads. Each one
 * extends BaseAdsArbiter, which snapshots isAdsEnabled at construction and refreshes it on
 * onAppStart. A client cap applies unless the ad admin disabled it or loaded server properties
 * turn isClientCapped off. The trailer arbiter keeps per-playback flags: callers mark how a
 * playback started and report shown ads, and the next call to a should-show method reads those
 * flags.
 */
package com.elrorix.android.ads;

import android.text.format.DateUtils;

import com.elrorix.android.ads.rule.AdRule;
import com.elrorix.android.ads.rule.IntervalCapRule;
import com.elrorix.android.ads.rule.LaunchRule;
import com.elrorix.android.ads.rule.TimeCapRule;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Property;

public class AdsArbiter {

  private static final TrailerAdsArbiter TRAILER = new TrailerAdsArbiter();
  private static final LaunchAdsArbiter LAUNCH = new LaunchAdsArbiter();
  private static final BannerAdsArbiter BANNER = new BannerAdsArbiter();

  public static TrailerAdsArbiter trailer() {
    return TRAILER;
  }
  
  public static LaunchAdsArbiter launch() {
    return LAUNCH;
  }
  
  public static BannerAdsArbiter banner() {
    return BANNER;
  }

  /**
   * Ads begin two days after install, or right away for Ireland and New Zealand locales. Example:
   * installed at time T, they turn on at T + 172,800,000 ms.
   */
  private static boolean isAdsEnabled() {
    long minDaysToShowAds = 2 * DateUtils.DAY_IN_MILLIS;
    if (LocationFacade.isIrelandLocale()
        || LocationFacade.isNewZealandLocale()) {
      minDaysToShowAds = 0;
    }

    long activationTime = ElrorixApplication.sInstallMsPosixTime + minDaysToShowAds;
    long presentTime = ElrorixApplication.getToday().getTime();
    return activationTime <= presentTime;
  }

  private static boolean isClientLaunchCapped() {
    if (ElrorixApplication.isAdAdminLaunchCapDisabled()) {
      // Ad admin disabled cap
      return false;
    }
    Property properties = Properties.instance().getProperties();
    // Properties that are not yet loaded (null) leave the cap on.
    if (properties != null && !properties.isClientCapped) {
      // Server disabled client cap
      return false;
    }
    return true;
  }

  private static boolean isClientPrerollCapped() {
    if (ElrorixApplication.isAdAdminPrerollCapDisabled()) {
      // Ad admin disabled cap
      return false;
    }
    Property properties = Properties.instance().getProperties();
    if (properties != null && !properties.isClientCapped) {
      // Server disabled client cap
      return false;
    }
    return true;
  }

  private static boolean isClientPostitialCapped() {
    if (ElrorixApplication.isAdAdminPostitialCapDisabled()) {
      // Ad admin disabled cap
      return false;
    }
    Property properties = Properties.instance().getProperties();
    if (properties != null && !properties.isClientCapped) {
      // Server disabled client cap
      return false;
    }
    return true;
  }

  public static class TrailerAdsArbiter extends BaseAdsArbiter {
    /**
     * The preroll cap is an interval of 3 app sessions, and the postitial cap is 30 minutes
     * between shows.
     */
    private final AdRule prerollIntervalCapRule = new IntervalCapRule(3 /*once per 3 app sessions*/);
    private final AdRule postitialTimeCapRule = new TimeCapRule(30 * DateUtils.MINUTE_IN_MILLIS);
    private boolean originatedFromAds;
    private boolean prerollShown;

    private TrailerAdsArbiter() {}
    
    public void originatedFromAds() {
      onNewTrailerPlayback();
      originatedFromAds = true;
    }
    
    public void originatedFromNonAds() {
      onNewTrailerPlayback();
    }
    
    public boolean shouldShowPreroll() {
      if (!isEnabled()) {
        return false;
      }
      if (isClientPrerollCapped()) {
        // When capped, a preroll needs the interval rule's approval and a playback not started
        // from an ad. When uncapped, any playback not started from an ad gets one.
        if (prerollIntervalCapRule.shouldShowAd() && originatedFromAds == false) {
          return true;
        } else {
          return false;
        }
      } else {
        if (originatedFromAds) {
          return false;
        } else {
          return true;
        }
      }
    }
    
    /**
     * The trailer's sponsor image is one more ad: it shows only where ads are on, and not after a
     * preroll of the same playback.
     */
    public boolean shouldShowSponsor() {
      return isEnabled() && !prerollShown;
    }

    public void prerollShown() {
      prerollShown = true;
    }
    
    public boolean shouldShowPostitial() {
      if (!isEnabled()) {
        return false;
      }
      if (isClientPostitialCapped()) {
        // A postitial never follows a preroll, nor a playback started from an ad. When capped, the
        // 30-minute rule must also allow it.
        if (originatedFromAds || prerollShown || !postitialTimeCapRule.shouldShowAd()) {
          return false;
        } else {
          return true;
        }
      } else {
        if (originatedFromAds || prerollShown) {
          return false;
        } else {
          return true;
        }
      }
    }
    
    public void postitialShown() {
      // Records the show time for the cap and clears the flags, so the next playback starts fresh.
      postitialTimeCapRule.adShown();
      onNewTrailerPlayback();
    }
    
    private void onNewTrailerPlayback() {
      originatedFromAds = false;
      prerollShown = false;
    }
    
    @Override
    public void onAppStart() {
      super.onAppStart();
      // The preroll interval count restarts with each app session, along with the enabled
      // re-check.
      prerollIntervalCapRule.reset();
    }
  }

  public static class LaunchAdsArbiter extends BaseAdsArbiter {
    private final AdRule timeCapRule = new TimeCapRule(30 * DateUtils.MINUTE_IN_MILLIS);
    private final AdRule launchRule = new LaunchRule();
    private boolean delay;

    private LaunchAdsArbiter() {}

    public boolean shouldShow() {
      // A requested delay suppresses exactly one check and then clears itself.
      if (delay) {
        // Skip this one check after delay() was requested
        delay = false;
        return false;
      }
      boolean shouldShow = false;
      if (isEnabled()) {
        if (isClientLaunchCapped()) {
          // Show only if enough time has passed since the last launch ad.
          shouldShow = timeCapRule.shouldShowAd();
        } else {
          shouldShow = launchRule.shouldShowAd();
        }
      }
      return shouldShow;
    }
    
    public void shown() {
      // Both rules record the show, so whichever cap mode applies on the next check has current
      // history.
      timeCapRule.adShown();
      launchRule.adShown();
    }
    
    public void delay() {
      delay = true;
    }
    
    @Override
    public void onAppStart() {
      super.onAppStart();
      launchRule.reset();
    }
  }
  
  
  public static class BannerAdsArbiter extends BaseAdsArbiter {
    private int bannerHeightDimen = R.dimen.banner_ad_height;

    private BannerAdsArbiter() {}

    /**
     * Whether banners for the given placement take part in the sticky-bottom
     * A/B test.
     */
    public boolean isBannerAdStickyBottomAbTested(String contentMarkupSnippetName) {
      if (contentMarkupSnippetName == null) {
        return false;
      }
      // Matching is by prefix, so a name such as "MovieShowtimesTop" counts as tested.
      if (contentMarkupSnippetName.startsWith("MovieDetailsInTheaters")
          || contentMarkupSnippetName.startsWith("MovieShowtimes")) {
        return true;
      }
      return false;
    }
    
    public void setBannerHeightDimen(int bannerHeightDimen) {
      this.bannerHeightDimen = bannerHeightDimen;
    }

    public int getBannerHeightDimen() {
      return bannerHeightDimen;
    }
  }
  
  protected static class BaseAdsArbiter {
    /**
     * Evaluated once per instance, when AdsArbiter creates the singletons. The install time must
     * already be set by then, or the result stays stale until onAppStart.
     */
    private boolean isEnabled = isAdsEnabled();
    
    public boolean isEnabled() {
      return isEnabled;
    }
    
    /**
     * Re-evaluates whether ads are enabled.
     */
    public void onAppStart() {
      isEnabled = isAdsEnabled();
    }
  }
  
}
