package com.elrorix.android.video.exoplayer;

/**
 * A video to play: its URL and the kind of stream behind it.
 */
public class Video {

    public enum VideoType {
        HLS, MP4
    }

    private final String url;
    private final VideoType videoType;

    public Video(String url, VideoType videoType) {
        this.url = url;
        this.videoType = videoType;
    }

    public String getUrl() {
        return url;
    }

    public VideoType getVideoType() {
        return videoType;
    }
}
