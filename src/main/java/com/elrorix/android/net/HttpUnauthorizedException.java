package com.elrorix.android.net;

import java.io.IOException;

/**
 * An HTTP 401 from the server: the user's credentials or session were not accepted.
 */
public class HttpUnauthorizedException extends IOException {

    public HttpUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
