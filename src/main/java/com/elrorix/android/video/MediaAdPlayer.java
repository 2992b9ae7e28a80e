package com.elrorix.android.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.elrorix.android.utils.Logger;
import com.elrorix.android.video.exoplayer.ExoplayerWrapper;
import com.elrorix.android.video.exoplayer.Video;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.samples.demoapp.player.TrackingVideoView;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.HttpDataSource;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a video in a container view, after a preroll when an ad tag is given. The ad is requested
 * through the IMA SDK, which plays it through this player (as its VideoAdPlayer); the content
 * follows when the ads are done, fail or are skipped. Listeners hear the player states as the
 * ExoPlayer.STATE_* values; an ad reports preparing, buffering and ready, but never ended.
 */
public class MediaAdPlayer implements VideoAdPlayer, AdsLoader.AdsLoadedListener,
        AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    private final Context context;
    private final FrameLayout container;
    private final Video video;
    private final String adTagUrl;
    /** Request headers for the content: the user agent, when one is given. */
    private final Map<String, String> headers = new HashMap<String, String>();
    private final TrackingVideoView videoView;
    private final MediaController controller;
    private final List<ExoplayerWrapper.PlaybackListener> listeners =
            new ArrayList<ExoplayerWrapper.PlaybackListener>();

    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private boolean started;
    private boolean adPlaying;
    private boolean adSkipped;
    /** Whether the content (not an ad) is in the video view. */
    private boolean contentLoaded;
    /** Whether the content in the video view has been prepared. */
    private boolean contentPrepared;
    private boolean playWhenReady;
    private boolean playPauseVisible = true;
    private boolean released;
    /** Where the content resumes after an ad, a pause or a new surface. */
    private int contentPosition;
    private long contentDuration;

    public MediaAdPlayer(Context context, FrameLayout container, Video video, String userAgent,
            String adTagUrl) {
        this.context = context;
        this.container = container;
        this.video = video;
        this.adTagUrl = adTagUrl;
        if (userAgent != null && userAgent.length() > 0) {
            headers.put("User-Agent", userAgent);
        }
        videoView = new TrackingVideoView(context);
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new MediaController(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!adPlaying) {
                    contentPrepared = true;
                    contentDuration = mp.getDuration();
                    if (contentPosition > 0) {
                        videoView.seekTo(contentPosition);
                    }
                }
                for (ExoplayerWrapper.PlaybackListener listener : snapshot()) {
                    listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight(), 1f);
                }
                setState(ExoPlayer.STATE_READY);
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(ExoPlayer.STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(ExoPlayer.STATE_READY);
                }
                return false;
            }
        });
        // An ad error reaches the SDK through the player callbacks, and the SDK then asks for the
        // content. Returning true keeps the video view from showing its own error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (!adPlaying) {
                    Exception e;
                    if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        e = new SocketTimeoutException("Media read timed out");
                    } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        e = new ExoPlaybackException(new HttpDataSource.HttpDataSourceException("Media read failed", null));
                    } else {
                        e = new ExoPlaybackException(new IOException("Media error " + what + "/" + extra));
                    }
                    for (ExoplayerWrapper.PlaybackListener listener : snapshot()) {
                        listener.onError(e);
                    }
                }
                return true;
            }
        });
        videoView.setCompleteCallback(new TrackingVideoView.CompleteCallback() {
            @Override
            public void onComplete() {
                if (!adPlaying) {
                    if (adsLoader != null) {
                        adsLoader.contentComplete();
                    }
                    setState(ExoPlayer.STATE_ENDED);
                }
            }
        });
    }

    public void addPlaybackListener(ExoplayerWrapper.PlaybackListener listener) {
        listeners.add(listener);
    }

    /**
     * The first call requests the ad, or loads the content when there is no ad tag.
     */
    public void play() {
        if (released) {
            return;
        }
        playWhenReady = true;
        if (!started) {
            started = true;
            if (adTagUrl != null) {
                requestAd();
            } else {
                playContent();
            }
        }
        videoView.start();
    }

    public void pause() {
        playWhenReady = false;
        contentPosition = getCurrentPosition();
        videoView.pause();
    }

    public void seekTo(int position) {
        contentPosition = position;
        if (contentLoaded && !adPlaying) {
            videoView.seekTo(position);
        }
    }

    /** The content position in ms. */
    public int getCurrentPosition() {
        return (contentLoaded && contentPrepared && !adPlaying) ? videoView.getCurrentPosition() : contentPosition;
    }

    /** The content length in ms, 0 until the content is prepared. */
    public long getContentDuration() {
        return contentDuration;
    }

    /**
     * Ms of content playback left until its halfway point; Integer.MAX_VALUE while the content
     * length is not known.
     */
    public long getTimeUntilHalfway() {
        return contentDuration > 0 ? contentDuration / 2 - getCurrentPosition() : Integer.MAX_VALUE;
    }

    /** Whether play was asked for and no pause since. */
    public boolean shouldBePlaying() {
        return playWhenReady;
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    /**
     * Drops the ad, playing or still requested. The content then plays, unless the player is
     * being left.
     */
    public void skipAd(boolean leaving) {
        adSkipped = true;
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        if (adPlaying) {
            videoView.stopPlayback();
        }
        if (!leaving) {
            playContent();
        }
    }

    /** The content's play/pause controls, hidden while loading. */
    public void setPlayPauseVisible(boolean visible) {
        playPauseVisible = visible;
        updateController();
    }

    public void release() {
        released = true;
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        videoView.stopPlayback();
        listeners.clear();
    }

    private void requestAd() {
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        adsLoader = factory.createAdsLoader(context, factory.createImaSdkSettings());
        adsLoader.addAdsLoadedListener(this);
        adsLoader.addAdErrorListener(this);
        AdDisplayContainer adContainer = factory.createAdDisplayContainer();
        adContainer.setPlayer(this);
        adContainer.setAdContainer(container);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adContainer);
        adsLoader.requestAds(request);
    }

    /** Keeps the content position while an ad takes the view. */
    private void enterAd() {
        contentPosition = getCurrentPosition();
        adPlaying = true;
        updateController();
    }

    /** Puts the content in the view, unless it is there; it starts where it was left. */
    private void playContent() {
        adPlaying = false;
        updateController();
        if (released || contentLoaded) {
            return;
        }
        contentLoaded = true;
        contentPrepared = false;
        setState(ExoPlayer.STATE_PREPARING);
        videoView.setVideoURI(Uri.parse(video.getUrl()), headers);
        if (playWhenReady) {
            videoView.start();
        }
    }

    private void updateController() {
        videoView.setMediaController(playPauseVisible && !adPlaying ? controller : null);
    }

    private void setState(int state) {
        for (ExoplayerWrapper.PlaybackListener listener : snapshot()) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private List<ExoplayerWrapper.PlaybackListener> snapshot() {
        return new ArrayList<ExoplayerWrapper.PlaybackListener>(listeners);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        if (released || adSkipped) {
            event.getAdsManager().destroy();
            return;
        }
        adsManager = event.getAdsManager();
        adsManager.addAdEventListener(this);
        adsManager.addAdErrorListener(this);
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        Logger.d("FlxAd", "MediaAdPlayer.onAdEvent " + event.getType());
        switch (event.getType()) {
            case LOADED:
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                enterAd();
                break;
            case CONTENT_RESUME_REQUESTED:
                playContent();
                break;
            case ALL_ADS_COMPLETED:
                adsManager.destroy();
                adsManager = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        Logger.w("FlxAd", "MediaAdPlayer.onAdError " + event.getError().getMessage());
        playContent();
    }

    // VideoAdPlayer: the SDK plays the ads in the same view as the content.

    @Override
    public void loadAd(String url) {
        enterAd();
        contentLoaded = false;
        setState(ExoPlayer.STATE_PREPARING);
        videoView.setVideoPath(url);
    }

    @Override
    public void playAd() {
        videoView.start();
    }

    @Override
    public void pauseAd() {
        videoView.pause();
    }

    @Override
    public void resumeAd() {
        videoView.start();
    }

    @Override
    public void stopAd() {
        videoView.stopPlayback();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        videoView.addCallback(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        videoView.removeCallback(callback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        return (!adPlaying || videoView.getDuration() <= 0) ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                : new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
    }
}
