/*
 * Plays a movie trailer full-screen in landscape, optionally preceded by a DFP or AdColony video
 * preroll. onCreate reads the stream URLs from the intent and either starts a preroll or loads the
 * trailer directly. The DFP ad SDK drives the same TrackingVideoView through the VideoAdPlayer
 * methods, and its pause and resume events hand the view back to loadContent; the AdColony finish
 * callback also calls loadContent. The isAdStarted flag tells onPrepared, onInfo, onCompletion and
 * the back key whether the view holds an ad or the trailer. While the trailer plays, buffering
 * events feed AdaptiveSwitchLogic, which can restart playback on the low bitrate stream.
 */
package net.elrorix.android;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.activity.common.DecoratedActivity;
import com.elrorix.android.activity.decorator.AdColonyDecorator;
import com.elrorix.android.activity.decorator.TimerDecorator;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.DfpVideoAdRunner;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.OsInfo;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.VersionedViewHelper;
import com.google.ads.interactivemedia.api.AdsManager;
import com.google.ads.interactivemedia.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.demoapp.player.TrackingVideoView;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import net.elrorix.android.ads.AdManager;
import net.elrorix.android.ads.ImageManager;
import net.elrorix.android.ads.model.ElrorixAd;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Property;

public class MovieTrailer extends DecoratedActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener, VideoAdPlayer,
        AdsManager.AdEventListener, AdColonyVideoListener {

    /**
     * Delay passed to TimerDecorator before the skip button is revealed; the remaining-time task
     * uses 1000 as its period in the same unit.
     */
    private static final int SKIP_BUTTON_DELAY = 3000;
    /**
     * A single view plays both the preroll ad and the trailer, so every callback checks
     * isAdStarted to tell which one it is handling.
     */
    private TrackingVideoView video;
    private MediaController controls;
    /**
     * Position saved by onPause while playing; onWindowFocusChanged restarts from it and resets it
     * to 0 once it has seeked there.
     */
    private int videoPosition;
    private long movieId;
    private String contentUrlHigh;
    private String contentUrlMed;
    private String contentUrlLow;
    /**
     * Set only when a DFP ad reaches onPrepared; it picks the TrailerWithPreroll or
     * TrailerWithoutPreroll analytics label, so AdColony prerolls count as without preroll.
     */
    private boolean isDfpVideoAvailable;
    private DfpVideoAdRunner dfpVideoAdRunner;
    private TextView adLabel;
    private TextView adSkipButton;
    private TextView adVisitButton;
    /**
     * Set by the back key so a later CONTENT_RESUME_REQUESTED event does not reload the trailer in
     * an activity that is finishing.
     */
    private boolean isBackPressed;
    /**
     * True from playAd until stopAd or CONTENT_RESUME_REQUESTED, so the view is holding ad media
     * in that span.
     */
    private boolean isAdStarted;
    private TimerDecorator timerDecorator;
    private AdaptiveSwitchLogic adaptiveSwitchLogic;
    private ProgressBar throbber;
    /**
     * Written by pauseContent when an ad interrupts the trailer; loadContent seeks to it when it
     * is above 0.
     */
    private int savedContentPosition;
    private ImageView backgroundImage;
    private ElrorixAd backgroundAd;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer decorator is registered before anything else because the skip-button and
        // remaining-time tasks, and their cancellation, go through it.
        addDecorator(timerDecorator = new TimerDecorator(this));
        timerDecorator.onCreate();
        Property.PrerollProvider prerollProvider;
        Property p = Properties.instance().getProperties();
        // If no properties are loaded, DFP is used as the preroll provider.
        prerollProvider = p == null ? Property.PrerollProvider.DFP : p.prerollProvider;
        boolean shouldShowPreroll = AdsArbiter.trailer().shouldShowPreroll();
        if (shouldShowPreroll) {
            // The AdColony decorator is added only when an AdColony preroll is actually going to
            // be shown.
            if (prerollProvider == Property.PrerollProvider.ADC) {
                AdColonyDecorator adcDecorator = new AdColonyDecorator(this);
                addDecorator(adcDecorator);
                adcDecorator.onCreate();
            }
        }
        
        // Below 9 a fixed landscape orientation is requested; otherwise sensor landscape, which
        // the platform offers from API level 9, lets the screen follow the device between both
        // landscape directions.
        if (F.API_LEVEL < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }
        VersionedViewHelper.dimSystemNavigation(this);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            title = extras.getString("title");
            contentUrlHigh = extras.getString("high");
            contentUrlMed = extras.getString("med");
            contentUrlLow = extras.getString("low");
            Logger.d("FlxMain", "MovieTrailer.onCreate high: " + contentUrlHigh);
            Logger.d("FlxMain", "MovieTrailer.onCreate med: " + contentUrlMed);
            Logger.d("FlxMain", "MovieTrailer.onCreate low: " + contentUrlLow);
            // The low URL falls back to medium, then high, and stays null only if all three extras
            // are missing. Example: only "high" given, so low becomes the high URL; together with
            // the fallbacks in getContentUrlMed and getContentUrlHigh, every branch of getVideoUrl
            // then yields that URL.
            if (contentUrlLow == null) {
                contentUrlLow = contentUrlMed != null ? contentUrlMed : contentUrlHigh != null ? contentUrlHigh : null;
                Logger.w("FlxMain", "MovieTrailer.onCreate substitue for null contentUrlLow");
                Logger.d("FlxMain", "MovieTrailer.onCreate high: " + contentUrlHigh);
                Logger.d("FlxMain", "MovieTrailer.onCreate med: " + contentUrlMed);
                Logger.d("FlxMain", "MovieTrailer.onCreate low: " + contentUrlLow);
            }
        }
        setContentView(R.layout.video_ad_player);
        backgroundImage = (ImageView) findViewById(R.id.trailer_backgroundad);
        throbber = (ProgressBar) findViewById(R.id.throbber);
        adLabel = (TextView) findViewById(R.id.ad_label);
        adSkipButton = (TextView) findViewById(R.id.ad_skip);
        adVisitButton = (TextView) findViewById(R.id.ad_visit);
        video = (TrackingVideoView) findViewById(R.id.surface_view);
        // No info listener is set here; onPrepared attaches it only for trailer playback, so
        // buffering during an ad never reaches the adaptive switch.
        video.setOnPreparedListener(this);
        video.setOnErrorListener(this);
        video.setOnCompletionListener(this);
        video.requestFocus();
        controls = new MediaController(this);
        // The switch logic keeps the resolved low URL so it can tell whether the stream being
        // loaded is already the low one.
        adaptiveSwitchLogic = new AdaptiveSwitchLogic(contentUrlLow);
        if (shouldShowPreroll) {
            // The throbber stays visible until onPrepared or onError removes it.
            showLoading();
            switch (prerollProvider) {
            case DFP:
                dfpVideoAdRunner = new DfpVideoAdRunner(this, this, this, MovieDao.getMovie(movieId));
                dfpVideoAdRunner.showAd();
                break;
            case ADC:
                AdColonyVideoAd adc = new AdColonyVideoAd();
                adc.show(this);
                break;
            }
        } else {
            // Without a preroll the trailer start is tracked immediately and content loads at
            // once.
            trackEventTrailerStart();
            loadContent();
        }
    }

    /**
     * Called by the ad SDK; isAdStarted is set before setVideoPath so the following onPrepared
     * takes the ad branch.
     */
    public void playAd(String url) {
        Logger.i("FlxAd", "MovieTrailer.playAd DFP");
        isAdStarted = true;
        video.enableTracking();
        video.setVideoPath(url);
    }

    /**
     * Clears the ad overlay and cancels both timer tasks but does not load the trailer; that
     * happens on CONTENT_RESUME_REQUESTED.
     */
    public void stopAd() {
        Logger.i("FlxAd", "MovieTrailer.stopAd DFP");
        video.stopPlayback();
        video.disableTracking();
        video.setVisibility(View.INVISIBLE);
        adLabel.setVisibility(View.GONE);
        adVisitButton.setVisibility(View.GONE);
        adSkipButton.setVisibility(View.GONE);
        timerDecorator.cancelTimer();
        isAdStarted = false;
    }

    /**
     * Ad SDK callbacks are registered on the view itself, which is what later receives
     * onCompletion and onClick during an ad.
     */
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        Logger.d("FlxAd", "MovieTrailer.addCallback DFP");
        video.addCallback(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        Logger.d("FlxAd", "MovieTrailer.removeCallback DFP");
        video.removeCallback(callback);
    }

    /**
     * Pause saves the trailer position for loadContent, resume tears down the ad overlay and
     * reloads the trailer, and a click on the ad unloads it.
     */
    public void onAdEvent(AdsManager.AdEvent event) {
        Logger.d("FlxAd", "MovieTrailer.onAdEvent DFP " + event.getEventType());
        switch (event.getEventType()) {
        case CONTENT_PAUSE_REQUESTED:
            if (video.isPlaying()) {
                pauseContent();
            }
            break;
        case CONTENT_RESUME_REQUESTED:
            if (!isBackPressed) {
                adLabel.setVisibility(View.GONE);
                adVisitButton.setVisibility(View.GONE);
                adSkipButton.setVisibility(View.GONE);
                timerDecorator.cancelTimer();
                isAdStarted = false;
                trackEventTrailerStart();
                resumeContent();
            }
            break;
        case CLICK:
            dfpVideoAdRunner.unloadAd();
            break;
        default:
            break;
        }
    }

    /**
     * One-shot task: the skip button appears only after SKIP_BUTTON_DELAY, not at ad start.
     */
    private void scheduleSkipButton() {
        timerDecorator.scheduleTask(new SkipButtonCallback(), SKIP_BUTTON_DELAY);
    }

    private final class SkipButtonCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Timer tasks may still fire after the back key has finished the activity, so the
            // views are touched only while it is not finishing.
            if (!isFinishing()) {
                adSkipButton.setVisibility(View.VISIBLE);
                adSkipButton.setOnClickListener(MovieTrailer.this);
                adSkipButton.startAnimation(AnimationUtils.loadAnimation(MovieTrailer.this, R.anim.slide_up_in));
            }
            return true;
        }
    };

    /**
     * Runs at once and then repeatedly, refreshing the countdown label for the whole ad.
     */
    private void scheduleRemainingTime() {
        timerDecorator.scheduleTask(new RemainingTimeCallback(), 0, 1000);
    }

    private class RemainingTimeCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinishing()) {
                adLabel.setText(getRemainingTimeAdLabel());
            }
            return true;
        }
    };

    private String getRemainingTimeAdLabel() {
        return getText(R.string.advertisement) + ": " + getRemainingTime();
    }

    /**
     * Whole seconds left, truncated: duration 30000 and position 12500 give 17500 / 1000 = 17.
     */
    private int getRemainingTime() {
        return (video.getDuration() - video.getCurrentPosition()) / 1000;
    }

    @Override
    public void onAdColonyVideoStarted() {
        Logger.d("FlxAd", "MovieTrailer.onAdColonyVideoStarted");
        // AdColony reports its preroll here; DFP prerolls are reported to the arbiter in
        // onPrepared instead.
        AdsArbiter.trailer().prerollShown();
    }

    @Override
    public void onAdColonyVideoFinished() {
        Logger.d("FlxAd", "MovieTrailer.onAdColonyVideoFinished");
        // After AdColony finishes, the trailer starts through the same loadContent path as a DFP
        // resume.
        trackEventTrailerStart();
        resumeContent();
    }
    
    /**
     * Loads the trailer into the shared view: queues a sponsor background image if one applies,
     * picks a URL, and resumes at savedContentPosition.
     */
    private void loadContent() {
        Logger.d("FlxMain", "MovieTrailer.loadContent");
        backgroundAd = (ElrorixAd) AdManager.instance().getAd("TrailerBG", null, Long.valueOf(movieId));
        if ((backgroundAd != null) && AdsArbiter.trailer().shouldShowSponsor() && backgroundAd.imageUrl != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The throbber is moved to the bottom centre with a 15 margin while a background
            // sponsor image is loading behind it.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, 15);
            throbber.setLayoutParams(layoutParams);
            ImageManager.getInstance().enqueImage(
                    new ImageOrder(0, backgroundAd, backgroundAd.imageUrl, backgroundImage, new Handler(new BackgroundAdImageCallback())));
        }
        if (!isAdStarted) {
            video.setMediaController(controls);
        }
        video.setVisibility(View.VISIBLE);
        String url = getVideoUrl();
        // The adaptive logic is told the URL before playback, so choosing the low stream here
        // disables any later switch.
        adaptiveSwitchLogic.videoUrlSet(url);
        video.setVideoPath(url);
        if (savedContentPosition > 0) {
            video.seekTo(savedContentPosition);
        }
        showLoading();
        Trackers.instance().track("/trailer", "Trailer - " + title);
    }

    /**
     * Branch order matters: a stored low-bitrate preference wins whenever a low URL exists, then
     * Google TV always takes high, then tablets and HDPI or large screens choose by network speed,
     * and anything else takes low. Example: an HDPI phone on BASIC_LIKE_3G gets the medium URL, or
     * the low one if medium is null; a Honeycomb tablet on FASTER_LIKE_WIFI takes medium unless
     * its screen is xlarge.
     */
    private String getVideoUrl() {
        OsInfo.NetworkSpeed speed = OsInfo.instance().getNetworkSpeed();
        String url;
        if (Properties.instance().shouldUseLowBitrateForTrailer() && contentUrlLow != null) {
            url = contentUrlLow;
        } else if (Properties.instance().isGoogleTvCodepath()) {
            url = getContentUrlHigh();
        } else if (Properties.instance().isHoneycombTabletCodepath()) {
            switch (speed) {
            case FASTER_LIKE_WIFI:
                url = Properties.instance().isScreenXlarge() ? getContentUrlHigh() : getContentUrlMed();
                break;
            case FAST_LIKE_4G:
                url = getContentUrlMed();
                break;
            default:
                url = contentUrlLow;
            }
        } else if (Properties.instance().isAtLeastHdpi() || Properties.instance().isScreenLarge()) {
            switch (speed) {
            case FASTER_LIKE_WIFI:
                url = (F.API_LEVEL >= 9) ? getContentUrlHigh() : getContentUrlMed();
                break;
            case FAST_LIKE_4G:
            case BASIC_LIKE_3G:
                url = getContentUrlMed();
                break;
            default:
                url = contentUrlLow;
                break;
            }
        } else {
            url = contentUrlLow;
        }
        return url;
    }

    /** Returns the high quality URL, falling back to the medium one. */
    private String getContentUrlHigh() {
        return (contentUrlHigh == null) ? getContentUrlMed() : contentUrlHigh;
    }

    /** Returns the medium quality URL, falling back to the low one. */
    private String getContentUrlMed() {
        return (contentUrlMed == null) ? contentUrlLow : contentUrlMed;
    }

    /**
     * Runs when ImageManager completes the queued ImageOrder; it shows backgroundAd.bitmap and
     * records the sponsor impression.
     */
    private final class BackgroundAdImageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            Logger.d("FlxMain", "MovieTrailer.BackgroundAdImageCallback");
            backgroundImage.setImageBitmap(backgroundAd.bitmap);
            AdManager.instance().trackEvent(backgroundAd, "Impression");
            return true;
        }
    }

    /**
     * Fires for both ads and the trailer. The ad branch records the preroll, shows the countdown
     * and buttons, and starts the timers; the trailer branch enables buffering monitoring and
     * resets the switch timing.
     */
    public void onPrepared(MediaPlayer mediaplayer) {
        Logger.d("FlxMain", "MovieTrailer.onPrepared");
        backgroundImage.setVisibility(View.GONE);
        removeLoading();
        if (isAdStarted) {
            isDfpVideoAvailable = true;
            AdsArbiter.trailer().prerollShown();
            Trackers.instance().trackEvent("/preroll/dfp", "Preroll - DFP", "Preroll", "Impression");
            trackEventPrerollStart();
            adLabel.setText(getRemainingTimeAdLabel());
            adLabel.setVisibility(View.VISIBLE);
            adVisitButton.setVisibility(View.VISIBLE);
            adVisitButton.setOnClickListener(this);
            scheduleSkipButton();
            scheduleRemainingTime();
            // Clearing the info listener keeps ad buffering from being counted by the adaptive
            // switch logic.
            mediaplayer.setOnInfoListener(null);
        } else {
            VersionedViewHelper.hideSystemNavigation(this);
            mediaplayer.setOnInfoListener(this);
            adaptiveSwitchLogic.videoPrepared();
        }
        video.start();
    }

    /**
     * Handles buffering events and switches to the low bitrate stream when buffering takes too long.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The switch decision uses the long-buffer flag left by the previous buffering episode, so
        // the stream changes at the next stall after a slow one. The restart keeps the position
        // and goes through onPrepared again.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            Logger.d("FlxMain", "MovieTrailer.onInfo buffering started");
            if (!isAdStarted && contentUrlLow != null) {
                if (adaptiveSwitchLogic.shouldSwitch()) {
                    Logger.i("FlxMain", "MovieTrailer.onInfo adaptive switching");
                    showLoading();
                    int pos = video.getCurrentPosition();
                    video.stopPlayback();
                    video.setVideoURI(null);
                    video.setVideoPath(contentUrlLow);
                    video.seekTo(pos);
                } else {
                    adaptiveSwitchLogic.bufferStarted(video.getCurrentPosition());
                }
            }
            return true;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            Logger.d("FlxMain", "MovieTrailer.onInfo buffering ended");
            // Ends are passed on even during ads, but the logic ignores them unless the preceding
            // start was counted.
            adaptiveSwitchLogic.bufferEnded();
            return true;
        default:
            return false;
        }
    }

    /**
     * The position is kept so loadContent can seek back to it after the ad.
     */
    private void pauseContent() {
        savedContentPosition = video.getCurrentPosition();
        video.stopPlayback();
    }

    /**
     * Resuming reloads the trailer from scratch, so the URL is chosen again from current
     * conditions.
     */
    private void resumeContent() {
        loadContent();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.d("FlxMain", "MovieTrailer.onCompletion");
        // An ad completion is forwarded to the view so the registered ad callbacks hear of it;
        // trailer completion records the end and closes the activity.
        if (isAdStarted) {
            video.onCompletion();
        } else {
            trackEventTrailerEnd();
            video.stopPlayback();
            video.setVideoURI(null);
            video.setVisibility(View.INVISIBLE);
            postTrailer();
        }
    }

    /**
     * Resumes playback at the saved position when the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.v("FlxMain", "MovieTrailer.onWindowFocusChanged hasFocus:" + hasFocus + " isPlaying:" + video.isPlaying() + " mCurrentPosition:"
                + videoPosition);
        if (hasFocus && video.isPlaying()) {
            VersionedViewHelper.hideSystemNavigation(this);
        }
        try {
            // The seek happens only when playback is behind the saved position, and videoPosition
            // is cleared only in that case.
            if (hasFocus && !video.isPlaying() && videoPosition > 0) {
                Logger.d("FlxMain", "MovieTrailer.onWindowFocusChanged start");
                video.start();
                if (video.getCurrentPosition() < videoPosition) {
                    video.seekTo(videoPosition);
                    videoPosition = 0;
                }
            }
        } catch (Exception e) {
            Logger.e("FlxMain", "MovieTrailer.onWindowFocusChanged exception", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("FlxMain", "MovieTrailer.onPause");
        // The position is saved only when something is playing, so a later focus gain restarts
        // only what was interrupted.
        if (video.isPlaying()) {
            videoPosition = video.getCurrentPosition();
            video.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keycode == KeyEvent.KEYCODE_BACK)) {
            Logger.d("FlxMain", "MovieDetails.onKeyDown back");
            // The flag is set before unloading the ad so the resulting resume event does not load
            // the trailer.
            isBackPressed = true;
            if (isAdStarted) {
                dfpVideoAdRunner.unloadAd();
            }
            video.stopPlayback();
            video.setVideoURI(null);
            video.setVisibility(View.INVISIBLE);
            postTrailer();
        }
        // The default handling also runs, so the back key still reaches the base activity after
        // cleanup.
        return super.onKeyDown(keycode, event);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The throbber is removed so it does not stay over the error.
        removeLoading();
        // System display error dialog
        return false;
    }

    private void postTrailer() {
        finish();
    }

    private void showLoading() {
        throbber.setVisibility(View.VISIBLE);
    }

    private void removeLoading() {
        throbber.setVisibility(View.GONE);
    }

    private void trackEventPrerollStart() {
        Trackers.instance().trackEvent("/trailer", "Trailer - " + title, "TrailerWithPreroll", "PrerollStart");
    }

    /**
     * The label is TrailerWithPreroll only when a DFP ad has been prepared.
     */
    private void trackEventTrailerStart() {
        Trackers.instance().trackEvent("/trailer", "Trailer - " + title, isDfpVideoAvailable ? "TrailerWithPreroll" : "TrailerWithoutPreroll",
                "TrailerStart");
    }

    private void trackEventTrailerEnd() {
        Trackers.instance().trackEvent("/trailer", "Trailer - " + title, isDfpVideoAvailable ? "TrailerWithPreroll" : "TrailerWithoutPreroll",
                "TrailerEnd");
    }

    /**
     * Visit forwards the click to the view for the ad callbacks; skip unloads the DFP ad, which
     * leads to the content resume event.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ad_visit:
            video.onClick();
            break;
        case R.id.ad_skip:
            dfpVideoAdRunner.unloadAd();
            break;
        }
    }

    /**
     * Encapsulate decision making logic for Adaptive Switching
     */
    private static class AdaptiveSwitchLogic {

        /**
         * Starts true when the low-bitrate preference is already stored; videoUrlSet overwrites it
         * with whether the loaded URL is the low one.
         */
        private boolean hasAdaptiveSwitched = Properties.instance().shouldUseLowBitrateForTrailer();
        private String urlLow;
        /**
         * Wall-clock end of the last buffering episode, or the prepare time before any buffering
         * has happened.
         */
        private long bufferEndedTime;
        /**
         * Set by a counted buffer longer than 5000 ms and read by the next shouldSwitch; ignored
         * episodes leave it unchanged.
         */
        private boolean isBufferTimeTooLong;
        private long bufferStartedTime;
        /**
         * When true, the next bufferEnded does not measure the episode.
         */
        private boolean ignoreBufferEnd;
        /**
         * Playback position at the previous buffer start, used to measure progress between stalls.
         */
        private int lastPlaybackPosition;

        private AdaptiveSwitchLogic(String contentUrlLow) {
            this.urlLow = contentUrlLow;
        }

        private void videoUrlSet(String url) {
            Logger.d("FlxMain", "MovieTrailer.AdaptiveSwitchLogic.videoUrlSet " + url);
            // If the stream is the low one, no switch can occur, since there is nothing lower to
            // fall back to.
            hasAdaptiveSwitched = url.equals(urlLow);
        }

        private void videoPrepared() {
            // Both times reset at prepare so the first buffer start measures from the moment
            // playback began.
            bufferStartedTime = bufferEndedTime = System.currentTimeMillis();
        }

        /**
         * Compares media progress with wall time since the last buffer end. Example: 8000 ms of
         * video over 10000 ms gives a ratio of about 0.8, so the episode is counted. Above 1 or
         * below 0 (a jump in position) or zero progress marks it to be ignored; the +1 keeps the
         * division defined when no time has passed.
         */
        private void bufferStarted(int playbackPosition) {
            bufferStartedTime = System.currentTimeMillis();
            int elapsedTime = (int) (bufferStartedTime - bufferEndedTime);
            int elapsedPlaybackTime = playbackPosition - lastPlaybackPosition;
            lastPlaybackPosition = playbackPosition;
            float ratio = elapsedPlaybackTime / (elapsedTime + 1f);
            ignoreBufferEnd = (ratio > 1f) || (ratio < 0) || (elapsedPlaybackTime == 0);
            Logger.d("FlxMain", "MovieTrailer.AdaptiveSwitchLogic.bufferStarted " + bufferStartedTime + " " + lastPlaybackPosition + " "
                    + elapsedPlaybackTime + " " + elapsedTime + " " + ratio);
        }

        /**
         * A counted episode longer than 5000 ms marks the stream as too slow. Example: start 1000
         * and end 7200 give 6200, so isBufferTimeTooLong becomes true.
         */
        private void bufferEnded() {
            bufferEndedTime = System.currentTimeMillis();
            if (ignoreBufferEnd) {
                Logger.d("FlxMain", "MovieTrailer.AdaptiveSwitchLogic.bufferEnded ignored");
            } else if (hasAdaptiveSwitched) {
                Logger.d("FlxMain", "MovieTrailer.AdaptiveSwitchLogic.bufferEnded already switched or low");
            } else {
                long bufferTime = bufferEndedTime - bufferStartedTime;
                isBufferTimeTooLong = bufferTime > 5000;
                Logger.d("FlxMain", "MovieTrailer.AdaptiveSwitchLogic.bufferEnded took " + bufferTime
                        + (isBufferTimeTooLong ? " too long" : ""));
            }
        }

        /**
         * Switches at most once per playback, and stores the low-bitrate preference so getVideoUrl
         * picks the low stream first for later trailers.
         */
        private boolean shouldSwitch() {
            boolean result = false;
            if (hasAdaptiveSwitched) {
                Logger.d("FlxMain", "MovieTrailer.AdaptiveSwitchLogic.shouldSwitch already switched or low");
            } else {
                if (isBufferTimeTooLong) {
                    result = true;
                    hasAdaptiveSwitched = true;
                    Properties.instance().setUseLowBitrateForTrailer();

                }
                Logger.d("FlxMain", "MovieTrailer.AdaptiveSwitchLogic.shouldSwitch " + result);
            }
            return result;
        }
    }

}
