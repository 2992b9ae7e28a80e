package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 1.x's HttpDataSource: media read over HTTP, and the error reading it.
 */
public interface HttpDataSource {
    class HttpDataSourceException extends IOException {
        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }
    }
}
