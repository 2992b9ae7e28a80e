/*
 * Plays a movie trailer or clip, optionally after a preroll ad, then shows an endcap of other
 * trailers or finishes. onCreate reads the movie id and trailer URLs from the intent. When
 * prerolls are enabled, it builds the ad tag URL on a background thread and delivers it through
 * adTrailerHandler, which creates the player; otherwise onResume creates it. Player states arrive
 * in onStateChanged, which drives the loading spinner, the seek back to the saved position, the
 * skip-button countdown and end handling, while onError leaves through postTrailer. Tracking
 * events carry the content duration and whether an ad tag URL was set, and the halfway and skip
 * callbacks both run on the TimerDecorator.
 */
package com.elrorix.android.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.common.DecoratedFragmentActivity;
import com.elrorix.android.activity.decorator.TimerDecorator;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.DfpAdHelper;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.utils.VersionedViewHelper;
import com.elrorix.android.video.exoplayer.ExoplayerWrapper;
import com.elrorix.android.video.exoplayer.Video;
import com.elrorix.android.view.TrailerEndcapView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.gms.tagmanager.Container;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.util.ArrayList;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

/**
 * Plays movie trailers and movie clips
 * Includes features
 *   - Optional preroll ad with a skip button
 *   - Tracks playback events
 *   - Endcap with more trailers after playback
 */
public class MovieTrailer extends DecoratedFragmentActivity implements OnClickListener,
    ExoplayerWrapper.PlaybackListener {

    private long movieId;
    /**
     * Position saved by pauseContent. onPrepared seeks back to it only when it is positive.
     */
    private int savedContentPosition;
    private LinearLayout endcapScrollLayout;
    private RelativeLayout endcapLayout;
    /**
     * Last state seen by onStateChanged. It lets the method detect the PREPARING-to-READY step and
     * ignore repeated ENDED reports.
     */
    private int prevState;    

    /**
     * Set from EXTRA_VIDEO_URL or from the movie's HD trailer. trailerUrlSd is set only from the
     * movie's getTrailerHigh.
     */
    private String trailerUrlHd;
    private String trailerUrlSd;
    private EndcapHelper endcapHelper;
    /**
     * Guards startEndcapNextTrailer so several taps launch only one trailer.
     */
    private boolean mNextTrailerStarted;
    private FrameLayout videoContainer;
    private ProgressBar throbber;
    private AudioFocusListener audioListener;
    private MediaAdPlayer videoPlayer;
    private Video video;
    /**
     * True while the background ad URL lookup is outstanding. onResume skips initializePlayer
     * while it is set, so the player is not built without the ad.
     */
    private boolean isPreparingAd;
    /**
     * Stays null when no ad is used. Every tracking call reports adTagUrl != null as its ad flag.
     */
    private String adTagUrl;
    private TextView prerollSkipButton;
    /**
     * Set once halfway has been tracked, so it is reported at most once through the timer or end
     * paths.
     */
    private boolean hasPassedHalfway;
    private boolean isMovieClip;
    private TimerDecorator timerDecorator;
    /**
     * Set in onDestroy so that an ad URL arriving late does not build a player.
     */
    private boolean destroyed;

    // Handler to get the ad url off the event thread
    private Handler adTrailerHandler = new Handler() {
        // Runs on the main thread, because the handler is created during Activity construction.
        // message.obj holds the URL built in initializePlayerWithAd's runnable.
        public void handleMessage(Message message) {
          if (destroyed) {
              return;
          }
          adTagUrl = (String) message.obj;
          isPreparingAd = false;
          initializePlayer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attach a decorated that times tasks.
        timerDecorator = new TimerDecorator(this);
        addDecorator(timerDecorator);
        timerDecorator.onCreate();

        // Keep the Activity in landscape orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        VersionedViewHelper.dimSystemNavigation(this);
        // Starting with no ad URL means initializePlayerWithAd takes the background lookup path.
        adTagUrl = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, movieId stays 0, and trackTrailer and the ad lookup then query
            // MovieDao with 0.
            movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            endcapHelper = extras.getParcelable("trailer_endcap_helper");
            isMovieClip = extras.getBoolean("isclip");
        }

        setContentView(R.layout.trailer_view);

        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        throbber = (ProgressBar)findViewById(R.id.progress_bar);
        prerollSkipButton = (TextView)findViewById(R.id.skip_ad);
        endcapLayout = (RelativeLayout)findViewById(R.id.endcap_scroll);
        endcapScrollLayout = (LinearLayout)endcapLayout.findViewById(R.id.endcap_list);

        // This runs after setContentView, so a failure reaches postTrailer with the views set.
        if (!initializeTrailerUrls(getIntent().getExtras())) {
            Toast.makeText(this, "Cannot play this trailer", Toast.LENGTH_SHORT).show();
            // Hides the video and shows the endcap or finishes. The ad setup below still runs.
            postTrailer(false);
        }

        // If prerolls are enabled, show a loading view while the ad is prepared.
        DiWrap.elrorixComponent(this);
        boolean adEnable = AdsArbiter.trailer().shouldShowPreroll();
        if (adEnable) {
            showLoading();
            // With adTagUrl null, this starts the background lookup and sets isPreparingAd before
            // onResume runs.
            initializePlayerWithAd();
        } else {
            isPreparingAd = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "MovieTrailer.onResume");

        // Runs on every resume, so a load is tracked each time and a resume is also tracked once a
        // player exists.
        trackTrailer();

        // Prepare the video now unless the ad is being prepared. If the ad is being
        // prepared, initializePlayer will be called in the handleMessage() callback.
        if (!isPreparingAd) {
            initializePlayer();
        }
        if (videoPlayer != null) {
            videoPlayer.play();
        }

        // Request audio focus.
        if (audioListener == null) {
            // Created once and reused, so abandonAudioFocus in onPause receives the same listener
            // instance that requested focus.
            audioListener = new AudioFocusListener();
        }
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onPause() {
        Logger.d("FlxMain", "MovieTrailer.onPause");
        // Saves the position before the player is paused.
        pauseContent();
        // Drop audio focus.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus(audioListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops queued ad URL messages. The destroyed flag covers any message sent after this
        // point.
        adTrailerHandler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While an ad plays, the back key skips it and no user stop is tracked. Otherwise a user
        // stop is recorded. The activity finishes either way.
        if (videoPlayer != null && videoPlayer.isAdPlaying()) {
            videoPlayer.skipAd(true);
        } else {
            trackEventTrailerUserStop();
        }
        finish();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                // Do nothing state.
                Logger.d("FlxMain", "MovieTrailer.onStateChanged idle");
                break;
            case ExoPlayer.STATE_PREPARING:
                Logger.d("FlxMain", "MovieTrailer.onStateChanged preparing");
                showLoading();
                break;
            case ExoPlayer.STATE_BUFFERING:
                Logger.d("FlxMain", "MovieTrailer.onStateChanged buffering");
                showLoading();
                break;
            case ExoPlayer.STATE_READY:
                Logger.d("FlxMain", "MovieTrailer.onStateChanged ready");
                // The video has prepared.
                if (prevState == ExoPlayer.STATE_PREPARING) {
                    // Only the first READY after PREPARING counts as prepared, so READY after
                    // rebuffering does not seek back again.
                    onPrepared();
                }
                removeLoading();
                if (videoPlayer != null && videoPlayer.shouldBePlaying()) {
                    videoPlayer.play();
                }
                // A Tag Manager container flag gates the skip button. This runs after
                // removeLoading, so the timer cancel inside scheduleHalfwayTimer does not drop
                // this countdown.
                Container gtmContainers = DiWrap.elrorixComponent(this).gaTagManager()
                                                .getContainer();
                if (gtmContainers != null &&
                        gtmContainers.getBoolean("trailer.skipButton")) {
                    scheduleSkipButton();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // ENDED can be reported more than once, and only the first report completes
                // playback.
                if (prevState != ExoPlayer.STATE_ENDED) {
                    Logger.d("FlxMain", "MovieTrailer.onStateChanged ended");
                    onComplete();
                }
                break;
              default:
                  break;
        }
        // Updated after the switch, so the cases above compare against the previous state.
        prevState = playbackState;
    }

    @Override
    public void onError(Exception e) {
        Logger.w("FlxMain", "MovieTrailer.onError: " + e.getMessage());
        // A buffer overflow exception is ignored and playback continues.
        if (!(e instanceof BufferOverflowException)) {
            removeLoading();
            trackEventTrailerError();
            // Reports to the known issue tracker only when the selected URL is the HD one.
            if (trailerUrlHd != null && trailerUrlHd.equals(getTrailerUrl())) {
                components().knownIssueTracker().onCase2642();
            }
            // The generic text is replaced with network wording for socket timeouts, unknown
            // hosts, and ExoPlaybackExceptions caused by an HttpDataSourceException.
            String errorMessage = "An error occurred while playing this trailer";
            if (e instanceof SocketTimeoutException) {
                errorMessage = "A network error occurred while playing this trailer." +
                        " Please check your internet connection.";
            } else if (e instanceof ExoPlaybackException) {
                if (e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                    errorMessage = "A network error occurred while playing this trailer";
                }
            } else if (e instanceof UnknownHostException) {
                errorMessage = "A network error occurred while playing this trailer";
            }
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            postTrailer(false);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (videoPlayer != null) {
            Logger.v("FlxMain",
                    "MovieTrailer.onWindowFocusChanged hasFocus:" + hasFocus + " isPlaying:"
                        + videoPlayer.shouldBePlaying() + " mCurrentPosition:"
                        + savedContentPosition);
            // Navigation is hidden only when focus returns while the player is meant to be
            // playing.
            if (hasFocus && videoPlayer.shouldBePlaying()) {
                VersionedViewHelper.hideSystemNavigation(this);
            }
        }
    }

    /**
     * Prepares the content video to be played. This method is not called before
     * the ad tag URL has been determined.
     * This also adds the playback listener.
     */
    private void initializePlayer() {
        if (videoPlayer == null) {
            // getTrailerUrl picks HD or SD. For example, with the preference set to SD and both
            // URLs present, it returns SD, so the SD URL is played as MP4. An empty result with no
            // SD URL ends through postTrailer.
            if (getTrailerUrl().equals(trailerUrlHd)) {
                video = new Video(trailerUrlHd, Video.VideoType.HLS);
            } else if (trailerUrlSd != null && !trailerUrlSd.equals("")) {
                video = new Video(trailerUrlSd, Video.VideoType.MP4);
            } else {
                postTrailer(false);
                return;
            }
            videoPlayer = new MediaAdPlayer(this, videoContainer, video, "", adTagUrl);
            videoPlayer.addPlaybackListener(this);
            videoPlayer.play();
            // The start is tracked here only when no ad tag URL is set.
            if (adTagUrl == null) {
                trackEventTrailerStart();
            }
        }
    }

    /**
     * Prepares and plays the ad.
     */
    private void initializePlayerWithAd() {
        // Prepare the ad tag URL and then play the video.
        if (!isPreparingAd) {
            // Without a URL, MovieDao and DfpAdHelper run off the event thread, and the result
            // comes back through adTrailerHandler. With a URL already known, the player is built
            // at once.
            if (adTagUrl == null) {
                isPreparingAd = true;
                ThreadHelper.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Message message = android.os.Message.obtain();
                        // The local adTagUrl shadows the field, which is set only in
                        // adTrailerHandler.
                        Movie movie = MovieDao.getMovie(movieId);
                        String adTagUrl = DfpAdHelper.createVideoTagUrl(movie, components());
                        message.obj = adTagUrl;
                        adTrailerHandler.sendMessage(message);
                    }
                });
            } else {
                initializePlayer();
            }
        }
    }

    /**
     * Initializes the HD and SD trailer URLs that may be switched between.
     */
    private boolean initializeTrailerUrls(Bundle extras) {
        boolean isRtrSuccess = true;
        if (extras == null) {
            // Missing extras are reported with -1 and fail.
            components().knownIssueTracker().onCase2741(-1);
            return false;
        }

        long movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
        String videoUrl = extras.getString("net.elrorix.android.EXTRA_VIDEO_URL");
        // An explicit video URL takes priority and is treated as HD, leaving SD null.
        if (videoUrl != null) {
            trailerUrlHd = videoUrl;
        } else if (movieId > 0) {
            Movie movie = MovieDao.getMovie(movieId);
            trailerUrlHd = movie.getTrailerHd();
            trailerUrlSd = movie.getTrailerHigh();
        } else {
            // Neither a URL nor a positive movie id fails without a report.
            return false;
        }

        Logger.d("FlxMain", "MovieTrailer.initializeTrailerUrls HD: " + trailerUrlHd);
        Logger.d("FlxMain", "MovieTrailer.initializeTrailerUrls SD: " + trailerUrlSd);
        // Both URLs null is reported with the movie id and fails.
        if (trailerUrlHd == null && trailerUrlSd == null) {
            components().knownIssueTracker().onCase2741(movieId);
            isRtrSuccess = false;
        }

        return isRtrSuccess;
    }

    /**
     * Returns the HD or SD trailer URL, or an empty string if neither is available.
     */
    private String getTrailerUrl() {
        String url;
        // HD is chosen when the HD preference is on or no SD URL exists, provided an HD URL is
        // set. For example, HD null and SD set gives SD. Both null gives "".
        if ((components().sharedPrefs().getTrailerQualityHd() || trailerUrlSd == null) && trailerUrlHd != null) {
            Logger.d("FlxMain", "MovieTrailer.getTrailerUrl HD");
            url = trailerUrlHd;

        } else {
            if (trailerUrlSd != null) {
                Logger.d("FlxMain", "MovieTrailer.getTrailerUrl SD");
                url = trailerUrlSd;
            } else {
                url = "";
            }
        }

        return url;
    }

    private void pauseContent() {
        if (videoPlayer != null) {
            savedContentPosition = videoPlayer.getCurrentPosition();
            videoPlayer.pause();
            // A pause caused by finishing is not tracked.
            if (!isFinishing()) {
                trackEventTrailerPause();
            }
        }
    }

    public void onPrepared() {
        Logger.d("FlxMain", "MovieTrailer.onPrepared");
        removeLoading();
        VersionedViewHelper.hideSystemNavigation(this);

        if (videoPlayer != null) {
            // A saved position of 0 means playback starts from the beginning.
            if (savedContentPosition > 0) {
                videoPlayer.seekTo(savedContentPosition);
            }
            videoPlayer.play();
        }
    }

    public void onComplete() {
        Logger.d("FlxMain", "MovieTrailer.onComplete");
        // trackEventTrailerEnd also tracks halfway first if it was missed.
        trackEventTrailerEnd();
        postTrailer(false);
    }

    /**
     * Passing true finishes at once. Passing false goes through showEndcap, which may still
     * finish.
     */
    private void postTrailer(boolean finish) {
        if (videoContainer != null) {
            videoContainer.setVisibility(View.INVISIBLE);
        }
        if (finish) {
            finish();
        } else {
            showEndcap();
        }
    }

    private void showEndcap() {
        // With no helper, the Off mode, or no movie list, the activity finishes. Other modes leave
        // the activity open with the video hidden.
        if (this.endcapHelper == null) {
            finish();
        } else {
            EndcapHelper.PostTrailerModes ptrMode = endcapHelper.getPostTrailerMode();
            if (ptrMode == EndcapHelper.PostTrailerModes.Off) {
                finish();
            } else if (ptrMode == EndcapHelper.PostTrailerModes.NextTrailer) {
                ArrayList<Movie> morePopularTrailers = endcapHelper.getMovieList();
                if (morePopularTrailers == null) {
                    finish();
                } else if (endcapScrollLayout.getChildCount() <= 0 ||
                        endcapScrollLayout.getVisibility() != View.VISIBLE) {
                    // The list is filled only when it is empty or not visible, so a repeat call
                    // does not add duplicate entries.
                    for (Movie movie : morePopularTrailers) {
                        // Null entries and the movie just played are skipped.
                        if (movie != null && movie.getId() != movieId) {
                            TrailerEndcapView trailer = new TrailerEndcapView(this);
                            trailer.load(movie, trailerEndcapOnClickListener);
                            endcapScrollLayout.addView(trailer);
                        }
                    }
                    endcapLayout.setVisibility(View.VISIBLE);
                    VersionedViewHelper.showSystemNavigation(this);
                    removeLoading();
                }
            }
        }
    }

    private void startEndcapNextTrailer(Movie movie){
        if (!mNextTrailerStarted && !isFinishing() && endcapHelper != null) {
            mNextTrailerStarted = true;
            Starter.launchTrailer(movie, this, endcapHelper);
            finish();
        }
    }

    public OnClickListener trailerEndcapOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the Movie from the clicked view's tag.
            Movie movie = (Movie) v.getTag();
            startEndcapNextTrailer(movie);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_ad:
                // Skip and play the video.
                if (videoPlayer == null) {
                    // With no player yet, the ad is dropped and the content player is built
                    // without it.
                    adTagUrl = null;
                    initializePlayer();
                } else {
                    videoPlayer.skipAd(false);
                }
                prerollSkipButton.setVisibility(View.GONE);
                // Stops the skip countdown, then starts the halfway timer.
                timerDecorator.cancelTimer();
                scheduleHalfwayTimer();
                break;
        }
    }

    /** Audio focus listener; focus changes are ignored. */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }

    /**
     * The timer is cancelled while loading, so halfway is not tracked during buffering.
     */
    private void showLoading() {
        if (videoPlayer != null) {
            videoPlayer.setPlayPauseVisible(false);
        }
        throbber.setVisibility(View.VISIBLE);
        pauseTimer();
    }

    private void removeLoading() {
        throbber.setVisibility(View.GONE);
        if (videoPlayer != null) {
            videoPlayer.setPlayPauseVisible(true);
        }
        // Restarts halfway timing from the player's current time until halfway.
        scheduleHalfwayTimer();
    }

    private void scheduleSkipButton() {
        SkipButtonCallback skipButtonCallback = new SkipButtonCallback();
        timerDecorator.scheduleTask(skipButtonCallback, 1000L, 1000L);
    }

    /**
     * Schedules the halfway tracking callback, or tracks halfway right away
     * if it has already been reached.
     */
    private void scheduleHalfwayTimer() {
        // Clears any pending task before scheduling the halfway task.
        timerDecorator.cancelTimer();
        if (!hasPassedHalfway && videoPlayer != null) {
            // A time of zero or less means halfway has already passed, so it is tracked at once.
            if (videoPlayer.getTimeUntilHalfway() <= 0) {
                trackEventTrailerHalfway();
            } else {
                TrailerHalfwayCallback halfwayCallback = new TrailerHalfwayCallback();
                timerDecorator.scheduleTask(halfwayCallback, videoPlayer.getTimeUntilHalfway());
            }
        }
    }

    private void pauseTimer() {
        timerDecorator.cancelTimer();
    }

    /**
     * Tracks the trailer or clip load, and a resume if the player already exists.
     */
    private void trackTrailer() {
        Movie movie = MovieDao.getMovie(movieId);
        // Clips are tracked with the "cliptitle" extra, and trailers are tracked by movie only.
        if (!isMovieClip) {
            components().trailerTracker().onTrailerLoad(movie);
        } else {
            components().trailerTracker().onMovieClipLoad(
                getIntent().getStringExtra("cliptitle"), movie);
        }
        if (videoPlayer != null) {
            trackEventTrailerResume();
        }
    }

    /**
     * Each trackEvent method sends the content duration and whether an ad tag URL was set. It
     * sends nothing before a player exists.
     */
    private void trackEventTrailerStart() {
        if (videoPlayer != null) {
            components().trailerTracker().onTrailerStart(videoPlayer.getContentDuration(),
                adTagUrl != null);
        }
    }

    private void trackEventTrailerResume() {
        if (videoPlayer != null) {
            components().trailerTracker().onTrailerResume(videoPlayer.getContentDuration(),
                adTagUrl != null);
        }
    }

    private void trackEventTrailerPause() {
        if (videoPlayer != null) {
            components().trailerTracker().onTrailerPause(videoPlayer.getContentDuration(),
                adTagUrl != null);
        }
    }

    private void trackEventTrailerEnd() {
        if (videoPlayer != null) {
            // Makes sure halfway is reported before completion.
            if (hasPassedHalfway == false) {
                trackEventTrailerHalfway();
            }
            components().trailerTracker().onTrailerComplete(videoPlayer.getContentDuration(),
                adTagUrl != null);
        }
    }

    private void trackEventTrailerHalfway() {
        if (videoPlayer != null) {
            components().trailerTracker().onTrailerHalfway(videoPlayer.getContentDuration(),
                adTagUrl != null);
        }
        // Set even when no player exists, which stops later halfway tracking.
        hasPassedHalfway = true;
    }

    private void trackEventTrailerUserStop() {
        if (videoPlayer != null) {
            components().trailerTracker().onTrailerUserStop(videoPlayer.getContentDuration(),
                adTagUrl != null);
        }
    }

    private void trackEventTrailerError() {
        if (videoPlayer != null) {
            components().trailerTracker().onTrailerError(videoPlayer.getContentDuration(),
                adTagUrl != null);
        }
    }

    /**
     * Counts down the seconds until the skip ad button can be used, while an ad is playing.
     */
    private class SkipButtonCallback implements Handler.Callback {
        /**
         * Trace: ticks show 4, 3, 2 and 1 with clicks disabled. The fifth tick (0) enables the
         * skip text, listener and padding. Later ticks only keep the button visible. Once no ad is
         * playing, the button is hidden.
         */
        private int countdown = 4;

        @Override
        public boolean handleMessage(Message message) {
            if (!isFinishing() && videoPlayer != null && videoPlayer.isAdPlaying()) {
                // Show the button. Decrement the counter.
                prerollSkipButton.setVisibility(View.VISIBLE);
                if (countdown > 0) {
                    prerollSkipButton.setText(getString(R.string.skip_ad_countdown, countdown));
                    prerollSkipButton.setOnClickListener(null);
                } else if (countdown == 0) {
                    prerollSkipButton.setText(R.string.skip_ad);
                    prerollSkipButton.setOnClickListener(MovieTrailer.this);
                    int horizontalPadding = (int)getResources().
                            getDimension(R.dimen.skip_ad_horizontal_padding);
                    int verticalPadding = (int)getResources().
                            getDimension(R.dimen.skip_ad_vertical_padding);
                    prerollSkipButton.setPadding(horizontalPadding, verticalPadding,
                            horizontalPadding, verticalPadding);
                }
                countdown--;
            } else if (!isFinishing()) {

                // Hide the button.
                prerollSkipButton.setVisibility(View.GONE);
            }
            return true;
        }
    }

    /**
     * Callback that tracks playback when halfway is reached.
     */
    private class TrailerHalfwayCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (!isFinishing()) {
                trackEventTrailerHalfway();
                // Cancels the timer after tracking, so halfway is not tracked again.
                timerDecorator.cancelTimer();
            }
            return true;
        }
    }
}
