/*
 * Plays a movie trailer full screen in landscape, optionally preceded by a preroll video ad, and
 * then shows an endcap of further trailers or closes. onCreate resolves the HD and SD trailer URLs
 * from the intent extras. With a preroll, DfpVideoAdRunner drives the ad through this activity
 * acting as its VideoAdPlayer on the same TrackingVideoView, and ad completion, skip or error
 * reach resumeContent, which loads the trailer. The shared isAdPlaying flag decides whether the
 * prepared, info and complete callbacks are handled as ad or trailer. Playback milestones go to
 * the trailer tracker, and the halfway event and the skip-button countdown both run on
 * timerDecorator.
 */
package com.elrorix.android.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.common.DecoratedFragmentActivity;
import com.elrorix.android.activity.decorator.TimerDecorator;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.DfpVideoAdRunner;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.VersionedViewHelper;
import com.elrorix.android.view.TrailerEndcapView;
import com.elrorix.android.view.VideoQualityDialog;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.samples.demoapp.player.TrackingVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

public class LegacyMovieTrailer extends DecoratedFragmentActivity 
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, 
        View.OnClickListener, 
        ButtonMediaController.OnFinishListener, VideoQualityDialog.VideoQualityDialogListener,
        AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, VideoAdPlayer, TrackingVideoView.CompleteCallback {

    /**
     * Exact lowercase model names; a model listed here gets no HD trailer through the first branch
     * of IS_HD_TRAILER_SUPPORTED, though the Amazon check can still enable it.
     */
    private static final Set<String> HD_TRAILER_UNSUPPORTED_DEVICES = new HashSet<String>(Arrays.asList(
        "nexus 7",
        "nexus 10",
        "razr hd",
        "droid razr hd"
    ));
    
    /**
     * Computed once when the class loads. It is true when F.API_LEVEL_18 is set and the model is
     * not in the set above, or when isAmazonHdTrailerSupported passes. It decides whether an HD
     * URL is stored at all, which URL getTrailerUrl picks and which quality button is shown.
     */
    private static final boolean IS_HD_TRAILER_SUPPORTED = (F.API_LEVEL_18
            && !HD_TRAILER_UNSUPPORTED_DEVICES.contains(F.MODEL_LCASE))
            || isAmazonHdTrailerSupported();

    private RelativeLayout videoLayout;
    private RelativeLayout endcapLayout;
    private ProgressBar throbber;
    private TrackingVideoView video;
    private LegacyMediaController controls;
    /**
     * Trailer position captured in onPause while playing; onWindowFocusChanged restarts playback
     * from it and resets it to 0 only after it seeks.
     */
    private int videoPosition;
    private long movieId;
    private TimerDecorator timerDecorator;
    private AudioFocusListener audioListener;

    /**
     * Set by Back or the controller's finish listener; it stops CONTENT_RESUME_REQUESTED from
     * restarting the trailer and stops an endcap click from launching another trailer.
     */
    private boolean isBackPressed;
    /**
     * Set by trackEventTrailerHalfway; scheduleHalfwayTimer and trackEventTrailerEnd check it so
     * the halfway event is not scheduled or sent again on those paths.
     */
    private boolean hasPassedHalfway;
    /**
     * Guards startEndcapNextTrailer so repeated endcap taps launch only one new trailer activity.
     */
    private boolean mNextTrailerStarted;
    
    private EndcapHelper endcapHelper;
    private boolean isMovieClip;
    private LinearLayout endcapScrollLayout;

    /**
     * True from playAd until pauseAd, stopAd or resumeContent clears it; onPrepared, onInfo,
     * onComplete, onError, loadContent and getTimeUntilHalfway branch on it.
     */
    private boolean isAdPlaying;
    private TextView prerollSkipButton;
    /**
     * Trailer position to seek to when loadContent or switchQuality reloads a path; 0 means play
     * from the start.
     */
    private int savedContentPosition;
    /**
     * Non-null from preroll creation until ALL_ADS_COMPLETED; its non-null state is passed to
     * every tracker call as the preroll flag and blocks resume tracking in onResume.
     */
    private DfpVideoAdRunner dfpVideoAdRunner;
    /**
     * Lets ALL_ADS_COMPLETED report a skip rather than a completion once a skip, Back or finish
     * happened during the ad.
     */
    private boolean adSkipped;
    
    /**
     * Null unless IS_HD_TRAILER_SUPPORTED holds and the URLs come from the movie id; a direct URL
     * extra fills only trailerUrlSd.
     */
    private String trailerUrlHd;
    private String trailerUrlSd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The decorator is registered before any timer use, because the halfway timer and the
        // skip-button countdown are both scheduled through it.
        timerDecorator = new TimerDecorator(this);
        addDecorator(timerDecorator);
        timerDecorator.onCreate();

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        VersionedViewHelper.dimSystemNavigation(this);

        // With no extras, movieId stays 0 and endcapHelper stays null, so initializeTrailerUrls
        // fails and postTrailer ends up finishing the activity.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            long movieId = data.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            this.movieId = movieId;
            endcapHelper = (EndcapHelper) data.getParcelable("trailer_endcap_helper");
            isMovieClip = data.getBoolean("isclip");
        } 

        setContentView(R.layout.video_trailer);

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        throbber = (ProgressBar) findViewById(R.id.logo_throbber);

        prerollSkipButton = (TextView) findViewById(R.id.movie_trailer_skip_button);
        endcapLayout = (RelativeLayout) findViewById(R.id.endcap_layout);
        endcapScrollLayout = (LinearLayout) findViewById(R.id.trailer_endcap_more);

        video = (TrackingVideoView) findViewById(R.id.video_player);
        video.setOnPreparedListener(this);
        video.setOnErrorListener(this);
        video.setCompleteCallback(this);

        // The controller is attached to the video only in loadContent, so the ad plays without
        // playback controls.
        controls = new ButtonMediaController(this, video);
        VersionedViewHelper.setOnSystemUiVisibilityChangeListener(video, controls);

        video.requestFocus();

        // On failure, postTrailer is posted to the video view so it runs from the message queue
        // after onCreate returns; with no endcap helper it just finishes.
        if (!initializeTrailerUrls(data)) {
            Toast.makeText(this, "Cannot play this trailer", Toast.LENGTH_SHORT).show();
            video.post(new Runnable() {
                @Override
                public void run() {
                    postTrailer(false);
                }
            });
        } else {
            // With a preroll, the trailer is not loaded here; it loads later through resumeContent
            // when the ad completes, errors or is skipped. Without one, the load is tracked and
            // the trailer starts at once.
            boolean hasPreroll = AdsArbiter.trailer().shouldShowPreroll();
            if (hasPreroll) {
                showLoading();
                dfpVideoAdRunner = new DfpVideoAdRunner(this, this, this, this,
                        videoLayout, MovieDao.getMovie(movieId));
                dfpVideoAdRunner.showAd();
            } else {
                trackTrailer();
                loadContent();
            }
        }

    }

    @Override
    public void loadAd(final String url) {
        Logger.d("FlxAd", "MovieTrailer.loadAd DFP");
        video.setVideoPath(url);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Before the player is prepared the duration is 0 or less, so the SDK is told the time is
        // not ready; afterwards it gets, say, 5000 ms of a 30000 ms ad.
        int duration = video.getDuration();
        if (duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        } else {
            int position = video.getCurrentPosition();
            return new VideoProgressUpdate(position, duration);
        }
    }

    @Override
    public void pauseAd() {
        Logger.d("FlxAd", "MovieTrailer.pauseAd DFP");
        // Clearing isAdPlaying here makes later prepare and complete callbacks take the trailer
        // branches.
        video.setVisibility(View.INVISIBLE);
        isAdPlaying = false;
    }

    @Override
    public void playAd() {
        Logger.d("FlxAd", "MovieTrailer.playAd DFP");
        isAdPlaying = true;
    }

    @Override
    public void resumeAd() {
        Logger.d("FlxAd", "MovieTrailer.resumeAd DFP");
    }

    @Override
    public void stopAd() {
        Logger.d("FlxAd", "MovieTrailer.stopAd DFP");
        // Stops and hides the ad, hides the skip button and cancels the countdown timer so it
        // cannot re-show the button after the ad ends.
        video.stopPlayback();
        video.setVisibility(View.INVISIBLE);
        prerollSkipButton.setVisibility(View.GONE);
        timerDecorator.cancelTimer();
        isAdPlaying = false;
    }

    @Override
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        Logger.d("FlxAd", "MovieTrailer.addCallback DFP");
        // The SDK's callbacks are handed to TrackingVideoView, which reports ad playback back to
        // the SDK.
        video.addCallback(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        Logger.d("FlxAd", "MovieTrailer.removeCallback DFP");
        video.removeCallback(videoAdPlayerCallback);
    }

    @Override
    public void onAdEvent(final AdEvent adEvent) {
        final AdEvent.AdEventType eventType = adEvent.getType();

        Logger.d("FlxAd", "MovieTrailer.onAdEvent DFP " + eventType);

        // Title and duration default to "" and 0 when the event carries no ad, so the tracker
        // calls below still get values.
        String adTitle = "";
        long adDuration = 0;
        Ad ad = adEvent.getAd();
        if (ad != null) {
            adTitle = adEvent.getAd().getTitle();
            adDuration = (long) adEvent.getAd().getDuration();
        }

        switch (eventType) {
            case LOADED:
                // The ad is started only once the SDK reports it loaded.
                dfpVideoAdRunner.startAd();
                break;
            case STARTED:
                components().trailerTracker().onPrerollStart(adTitle, adDuration);
                break;
            case CONTENT_PAUSE_REQUESTED:
                // If the trailer is already playing, its position is saved and playback stopped so
                // resumeContent can later seek back.
                if (video.isPlaying()) {
                    pauseContent();
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                // The event is ignored once the Back button has been pressed.
                if (!isBackPressed) {
                    prerollSkipButton.setVisibility(View.GONE);
                    timerDecorator.cancelTimer();
                    resumeContent();
                }
                break;
            case RESUMED:
            case SKIPPED:
                // RESUMED and SKIPPED are handled alike: the skip is tracked, the runner is told
                // the ad finished, and adSkipped makes ALL_ADS_COMPLETED report a skip as well.
                components().trailerTracker().onPrerollSkip(adTitle, adDuration);
                dfpVideoAdRunner.onAdCompletion();
                adSkipped = true;
                break;
            case CLICKED:
                components().trailerTracker().onPrerollTap(adTitle, adDuration);
                break;
            case ALL_ADS_COMPLETED:
                // Reports a skip or a completion depending on adSkipped, then drops the runner, so
                // every later tracker call passes false as its preroll flag and onResume tracks
                // resumes again.
                if (adSkipped) {
                    components().trailerTracker().onPrerollSkip(adTitle, adDuration);
                } else {
                    components().trailerTracker().onPrerollComplete(adTitle, adDuration);
                }
                dfpVideoAdRunner.onAdCompletion();
                dfpVideoAdRunner = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(final AdErrorEvent adErrorEvent) {
        // An ad error is logged and sent as a non-interaction event, and the trailer is loaded in
        // place of the ad.
        String error = adErrorEvent.getError().getMessage();
        Logger.w("FlxAd", "MovieTrailer.onAdError " + error);
        components().gaTracker().trackNonInteractionEvent(
                "/preroll/dfp", "Preroll - DFP",
                "Preroll", "AdError", error, 0);
        resumeContent();
    }

    private void scheduleSkipButton() {
        // The first tick comes after 1 s and then one every second; SkipButtonCallback shows 4, 3,
        // 2, 1 and enables the button on the fifth tick, about 5 s in.
        timerDecorator.scheduleTask(new SkipButtonCallback(), 1000L, 1000L);
    }
    
    private void loadContent() {
        Logger.d("FlxMain", "MovieTrailer.loadContent");
        // getTrailerUrl can return null when neither URL exists; then the user gets a toast and
        // the endcap path instead of playback.
        if (getTrailerUrl() != null) {
            if (!isAdPlaying) {
                video.setMediaController(controls);
            }
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(getTrailerUrl());
            // A position saved by pauseContent is restored so the trailer resumes after an ad
            // break rather than restarting.
            if (savedContentPosition > 0) {
                video.seekTo(savedContentPosition);
            }
            showLoading();
        } else {
            Toast.makeText(this, "Cannot play this trailer", Toast.LENGTH_SHORT).show();
            postTrailer(false);
        }
    }
    
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {

        Logger.d("FlxMain", "MovieTrailer.onPrepared");

        // The spinner shown by loadContent or loadAd is hidden once media is ready.
        removeLoading();
        // For an ad, the preroll is recorded as shown, buffering info is ignored, and the skip
        // countdown starts only if the tag manager container's "trailer.skipButton" flag is true.
        if (isAdPlaying) {
            AdsArbiter.trailer().prerollShown();
            mediaPlayer.setOnInfoListener(null);
            boolean skipButtons = DiWrap.elrorixComponent(this).gaTagManager().getContainer()
                    .getBoolean("trailer.skipButton");
            if (skipButtons) {
                scheduleSkipButton();
            }
        } else {
            // For the trailer, the info listener drives the spinner and halfway timer during
            // buffering, and start tracking and the halfway timer begin from the prepared state.
            VersionedViewHelper.hideSystemNavigation(this);
            mediaPlayer.setOnInfoListener(this);

            updateVideoQualityButton();
            trackEventTrailerStart();
            scheduleHalfwayTimer();
        }

        // Both branches start playback; nothing else calls start for a freshly loaded path except
        // switchQuality.
        video.start();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        boolean consumed = true;
        switch (what) {
            // Buffering shows the spinner and cancels the halfway timer so it does not fire while
            // playback is stalled; when buffering ends the timer is rescheduled from the current
            // position.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.d("FlxMain", "MovieTrailer.onInfo buffering started");
                showLoading();
                pauseTimer();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.d("FlxMain", "MovieTrailer.onInfo buffering ended");
                if (!isAdPlaying) {
                    scheduleHalfwayTimer();
                }
                removeLoading();
                break;
            default:
                consumed = false;
                break;
        }
        // Returning true marks the two buffering codes as handled; other info codes return false.
        return consumed;
    }

    private void pauseContent() {
        // The position is saved before playback stops so loadContent can seek back to it.
        savedContentPosition = video.getCurrentPosition();
        video.stopPlayback();
    }

    private void resumeContent() {
        // Tracks the trailer load and clears isAdPlaying before loadContent, so the controller
        // gets attached to the view.
        trackTrailer();
        isAdPlaying = false;
        loadContent();
    }

    @Override
    public void onComplete() {
        Logger.d("FlxMain", "MovieTrailer.onComplete");
        // An ad finishing hands over to the trailer; the trailer finishing sends end tracking
        // (plus a halfway event if none was sent) and then goes to the endcap.
        if (isAdPlaying) {
            if (dfpVideoAdRunner != null) {
                dfpVideoAdRunner.onAdCompletion();
            }
            video.setVisibility(View.INVISIBLE);
            resumeContent();
        } else {
            trackEventTrailerEnd();
            postTrailer(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger.v("FlxMain", "MovieTrailer.onWindowFocusChanged hasFocus:"
                + hasFocus + " isPlaying:" + video.isPlaying()
                + " mCurrentPosition:" + videoPosition);
        // Navigation is hidden again whenever focus returns during playback.
        if (hasFocus && video.isPlaying()) {
            VersionedViewHelper.hideSystemNavigation(this);
        }

        try {
            // Restarts a trailer paused by onPause; the seek runs only when the player is behind
            // the saved position, and only then is the saved position cleared.
            if (hasFocus && !video.isPlaying() && videoPosition > 0) {
                Logger.d("FlxMain", "MovieTrailer.onWindowFocusChanged start");
                video.start();
                if (video.getCurrentPosition() < videoPosition) {
                    video.seekTo(videoPosition);
                    videoPosition = 0;
                }
            }
        } catch (Exception e) {
            Logger.e("FlxMain", "MovieTrailer.onWindowFocusChanged exception",
                    e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "MovieTrailer.onResume");

        MovieDao.getMovie(movieId);

        // When F.API_LEVEL_19 is set, this activity is registered again as the prepared listener
        // on each resume.
        if (F.API_LEVEL_19) {
            video.setOnPreparedListener(this);
        }

        // One listener instance is kept so onPause abandons the same focus request made here.
        if (audioListener == null) {
            audioListener = new AudioFocusListener();
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Resume is tracked only for the trailer itself: not during an ad and not while a preroll
        // runner still exists.
        if (!isAdPlaying && dfpVideoAdRunner == null) {
            trackEventTrailerResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("FlxMain", "MovieTrailer.onPause");
        // The position is saved only while playing, so onWindowFocusChanged has nothing to restore
        // after a pause before playback began.
        if (video.isPlaying()) {
            videoPosition = video.getCurrentPosition();

            video.pause();
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioListener);
        // Pause tracking is skipped when the activity is finishing, since that stop has its own
        // user-stop or end event.
        if (!isFinishing()) {
            trackEventTrailerPause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.d("FlxMain", "MovieTrailer.onError");

        trackEventTrailerError();
        
        removeLoading();
        // The known-issue case is reported only when the failing trailer is the HD URL; ad errors
        // and SD failures are only tracked.
        if (!isAdPlaying && trailerUrlHd != null) {
            if (trailerUrlHd.equals(getTrailerUrl())) {
                components().knownIssueTracker().onCase2642();
            }
        }
        return false;
    }
    
    private boolean initializeTrailerUrls(Bundle extras) {
        // A direct video url extra takes precedence over the movie id
        if (extras == null) {
            // Missing extras are reported with -1 as the movie id.
            components().knownIssueTracker().onCase2741(-1L);
            return false;
        } 
        
        String trailerUrl = extras.getString("net.elrorix.android.EXTRA_VIDEO_URL");
        if (trailerUrl != null) {

            // A direct URL is treated as SD, so the quality button later shows SD only.
            trailerUrlSd = trailerUrl;
        } else if (movieId > 0) {
            Movie movie = MovieDao.getMovie(movieId);

            // The HD URL is kept only when IS_HD_TRAILER_SUPPORTED holds, so on other devices
            // every later choice falls to SD.
            trailerUrlHd = IS_HD_TRAILER_SUPPORTED ? movie.getTrailerHd() : null;
            trailerUrlSd = movie.getTrailerHigh();
        } else {
            return false;
        }
        
        Logger.d("FlxMain", "MovieTrailer.setTrailerUrls HD: " + trailerUrlHd);
        Logger.d("FlxMain", "MovieTrailer.setTrailerUrls SD: " + trailerUrlSd);
        // Success needs at least one URL; with both null the movie id is reported and playback is
        // abandoned.
        if (trailerUrlHd == null && trailerUrlSd == null) {
            components().knownIssueTracker().onCase2741(movieId);
            return false;
        }
        
        return true;
    }
    
    private String getTrailerUrl() {
        String trailerUrl;
        
        // Picks the URL from the device check, the saved quality preference and which URLs exist.
        // Example: preference SD, SD null and HD set gives the HD URL; preference HD with HD null
        // gives SD. Both null returns null.
        if (IS_HD_TRAILER_SUPPORTED) {
            if (components().sharedPrefs().getTrailerQualityHd() || trailerUrlSd == null) {
                if (trailerUrlHd != null) {
                    Logger.d("FlxMain", "GoogleMediaMovieTrailer.getTrailerUrl HD");
                    trailerUrl = trailerUrlHd;
                } else {
                    Logger.d("FlxMain", "GoogleMediaMovieTrailer.getTrailerUrl SD");
                    trailerUrl = trailerUrlSd;
                }
            } else {
                Logger.d("FlxMain", "GoogleMediaMovieTrailer.getTrailerUrl SD");
                trailerUrl = trailerUrlSd;
            }
        } else {
            Logger.d("FlxMain", "MovieTrailer.getTrailerUrl SD");
            trailerUrl = trailerUrlSd;
        }
        
        return trailerUrl;
    }
    
    private void updateVideoQualityButton() {
        
        Logger.d("FlxMain", "MovieTrailer.updateVideoQualityButton");
        
        // Shows SD-only when no HD URL exists, otherwise the button that matches the saved
        // preference; unsupported devices get no quality button.
        if (IS_HD_TRAILER_SUPPORTED) {
            if (trailerUrlHd == null) {
                controls.showSdOnlyButton();
            } else if (components().sharedPrefs().getTrailerQualityHd()) {
                controls.showHdButton();
            } else {
                controls.showSdButton();
            }
        } else {
            controls.hideHdSdButton();
        }
    }

    @Override
    public void onHdQualitySelect() {
        Logger.d("FlxMain", "MovieTrailer.onHdQualitySelect");
        switchQuality(true);
    }

    @Override
    public void onSdQualitySelect() {
        Logger.d("FlxMain", "MovieTrailer.onSdQualitySelect");
        switchQuality(false);
    }
    private void switchQuality(final boolean isHd) {
        // The position is read at once, while the stop and the reload are posted as two runnables
        // that run in that order on the view's queue.
        savedContentPosition = video.getCurrentPosition();
        video.post(new Runnable() {

            @Override
            public void run() {
                video.stopPlayback();
            }
        });
        video.post(new Runnable() {

            @Override
            public void run() {
                // The preference is saved before getTrailerUrl so the new choice is picked;
                // choosing HD with no HD URL still yields the SD URL.
                components().sharedPrefs().setTrailerQualityHd(isHd);
                final String trailerUrl = getTrailerUrl();

                if (F.API_LEVEL_19) {
                    video.setOnPreparedListener(LegacyMovieTrailer.this);
                }
                video.setVideoPath(trailerUrl);
                if (savedContentPosition > 0) {
                    video.seekTo(savedContentPosition);
                }
                video.start();
                showLoading();

                Toast.makeText(LegacyMovieTrailer.this,
                        getString(isHd ? R.string.video_quality_hd : R.string.video_quality_sd),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isAmazonHdTrailerSupported() {
        // Every listed condition must hold; the "KFSOWI" model and Fire Phone builds are excluded.
        return F.IS_AMAZON_BUILD
                && F.API_LEVEL_17
                && F.IS_AMAZON_DEVICE
                && !Build.MODEL.equals("KFSOWI")
                && !Properties.isFirePhone();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.movie_trailer_skip_button:
                // The button only has this activity as click listener once the countdown reaches
                // 0, so this runs after the countdown has finished.
                adSkipped = true;
                prerollSkipButton.setVisibility(View.GONE);
                timerDecorator.cancelTimer();
                if (dfpVideoAdRunner != null) {
                    dfpVideoAdRunner.onAdCompletion();
                }
                resumeContent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinishInvoked() {
        Logger.d("FlxMain", "MovieTrailer.OnFinishListener.onFinishInvoked");
        // The user stop is tracked even during an ad; the runner is told the ad finished, and
        // postTrailer(true) finishes without the endcap.
        trackEventTrailerUserStop();
        isBackPressed = true;
        if (isAdPlaying) {
            adSkipped = true;
            if (dfpVideoAdRunner != null) {
                dfpVideoAdRunner.onAdCompletion();
            }
        }
        postTrailer(true);
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        // During an ad the skip is recorded and the runner is told the ad finished; the user stop
        // is tracked only for the trailer.
        if (isAdPlaying) {
            adSkipped = true;
            if (dfpVideoAdRunner != null) {
                dfpVideoAdRunner.onAdCompletion();
            }
        } else {
            trackEventTrailerUserStop();
        }
        super.onBackPressed();
    }

    private void postTrailer(boolean userStop) {
        // Playback is stopped and the URI cleared before hiding the view; a user stop finishes,
        // any other end shows the endcap.
        video.stopPlayback();
        video.setVideoURI(null);
        video.setVisibility(View.INVISIBLE);
        if (userStop) {
            finish();
        } else {
            showEndcap();
        }
    }

    private void showLoading() {
        throbber.setVisibility(View.VISIBLE);
    }

    private void removeLoading() {
        throbber.setVisibility(View.GONE);
    }

    private void scheduleHalfwayTimer() {
        // Any pending timer is cancelled first so rescheduling after buffering does not leave two
        // timers.
        timerDecorator.cancelTimer();
        if (!hasPassedHalfway) {
            int delay = getTimeUntilHalfway();
            // A delay of 0 or less means the midpoint is already passed, so the event is tracked
            // at once. Example: duration 100000 ms at position 60000 ms gives -10000.
            if (delay <= 0) {
                // Timer cannot be scheduled for negative time
                trackEventTrailerHalfway();
            } else {
                timerDecorator.scheduleTask(new TrailerHalfwayCallback(),
                        getTimeUntilHalfway());
            }
        }
    }

    private void pauseTimer() {
        timerDecorator.cancelTimer();
    }

    private int getTimeUntilHalfway() {
        // Half the duration minus the current position, in ms: 120000 ms duration at 30000 ms
        // gives 30000 ms. During an ad it returns Integer.MAX_VALUE.
        return (!isAdPlaying) ? (video.getDuration() / 2)
                - video.getCurrentPosition() : Integer.MAX_VALUE;
    }
    
    private void trackTrailer() {
        Movie movie = MovieDao.getMovie(movieId);
        // Clips are tracked by the "cliptitle" extra as their label, trailers by the movie alone.
        if (!isMovieClip) {
            components().trailerTracker().onTrailerLoad(movie);
        } else {
            String omnitureLabel = getIntent().getStringExtra("cliptitle");
            components().trailerTracker().onMovieClipLoad(omnitureLabel, movie);
        }
    }

    private void trackEventTrailerStart() {
        // The second argument of each tracker call is whether a preroll runner still exists.
        components().trailerTracker().onTrailerStart(video.getDuration(),
                dfpVideoAdRunner != null);
    }

    private void trackEventTrailerResume() {
        components().trailerTracker().onTrailerResume(video.getDuration(),
                dfpVideoAdRunner != null);
    }

    private void trackEventTrailerPause() {
        components().trailerTracker().onTrailerPause(video.getDuration(),
                dfpVideoAdRunner != null);
    }

    private void trackEventTrailerEnd() {
        // A trailer that ends before its halfway timer fired still reports halfway before
        // completion.
        if (!hasPassedHalfway) {
            trackEventTrailerHalfway();
        }
        components().trailerTracker().onTrailerComplete(video.getDuration(),
                dfpVideoAdRunner != null);
    }

    private void trackEventTrailerHalfway() {
        components().trailerTracker().onTrailerHalfway(video.getDuration(),
                dfpVideoAdRunner != null);
        hasPassedHalfway = true;
    }

    private void trackEventTrailerUserStop() {
        components().trailerTracker().onTrailerUserStop(video.getDuration(),
                dfpVideoAdRunner != null);
    }

    private void trackEventTrailerError() {
        components().trailerTracker().onTrailerError(video.getDuration(),
                dfpVideoAdRunner != null);
    }

    private class TrailerHalfwayCallback implements Handler.Callback {

        TrailerHalfwayCallback() {

        }

        @Override
        public boolean handleMessage(Message msg) {
            // Fires once after the scheduled delay; it is ignored when the activity is finishing.
            if (!isFinishing()) {
                trackEventTrailerHalfway();
                timerDecorator.cancelTimer();
            }
            return true;
        }

    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    private void showEndcap() {
        // Without an endcap helper, Off mode or a movie list, the activity finishes instead of
        // showing an endcap.
        if (null == endcapHelper) {
            finish();
            return;
        }

        EndcapHelper.PostTrailerModes endcapMode = endcapHelper.getPostTrailerMode();
        if (EndcapHelper.PostTrailerModes.Off == endcapMode) {
            finish();
        } else if (EndcapHelper.PostTrailerModes.NextTrailer == endcapMode) {
            ArrayList<Movie> movieList = endcapHelper.getMovieList();
            if (movieList == null) {
                finish();
                return;
            }

            // A visible, filled endcap is not filled again if showEndcap runs a second time.
            if (endcapScrollLayout.getChildCount() > 0
                    && endcapScrollLayout.getVisibility() == View.VISIBLE) {
                // Already shown
                return;
            }

            for (Movie movie : movieList) {
                // Null entries and the movie just played are left out of the endcap list.
                if ((null == movie) || (movie.getId() == movieId)) {
                    continue;
                }

                TrailerEndcapView trailer = new TrailerEndcapView(this);
                trailer.load(movie, trailerEndcapOnClickListener);
                endcapScrollLayout.addView(trailer);
            }
            endcapLayout.setVisibility(View.VISIBLE);
            // Navigation is shown again because the endcap needs interaction.
            VersionedViewHelper.showSystemNavigation(this);

        }

    }

    private void startEndcapNextTrailer(Movie movie) {
        // Do not allow double stacking of activities.
        if (mNextTrailerStarted) {
            return;
        }

        // No trailer is launched after Back, while finishing, or without a helper to pass on to
        // the next trailer.
        if (isBackPressed || this.isFinishing() || (null == endcapHelper)) {
            return;
        }

        // The flag is set before launching so a second tap returns early, and this activity
        // finishes so only the new trailer remains.
        mNextTrailerStarted = true;
        Starter.launchTrailer(movie, this, endcapHelper);
        this.finish();
    }

    private class SkipButtonCallback implements Handler.Callback {
        /**
         * Starts at 4 and drops once per tick: positive values show a disabled countdown, 0
         * enables the button, and negative values change nothing.
         */
        private int countdown = 4;

        public SkipButtonCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinishing()) {
                if (countdown > 0) {
                    prerollSkipButton.setVisibility(View.VISIBLE);
                    prerollSkipButton.setText(getString(R.string.movie_trailer_skip_button_countdown, countdown));
                    prerollSkipButton.setOnClickListener(null);
                } else if (countdown == 0) {
                    prerollSkipButton.setVisibility(View.VISIBLE);
                    prerollSkipButton.setText(R.string.skip_preroll_ad_button_text);
                    prerollSkipButton.setOnClickListener(LegacyMovieTrailer.this);
                    // The padding is applied only when the button turns clickable.
                    int hpad = (int) getResources().getDimension(R.dimen.cast_control_button_padding_horizontal);
                    int vpad = (int) getResources().getDimension(R.dimen.cast_control_button_padding_vertical);
                    prerollSkipButton.setPadding(hpad, vpad, hpad, vpad);
                }
                countdown--;
            }
            return true;
        }
    }

    public View.OnClickListener trailerEndcapOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View endcap) {
            // The clicked endcap view's tag must hold a Movie, which is passed on to
            // startEndcapNextTrailer.
            Movie movie = (Movie) endcap.getTag();
            startEndcapNextTrailer(movie);
        }
    };
}
