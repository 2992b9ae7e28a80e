package net.elrorix.android.model;

/**
 * Thrown when the queue service answers with an error; carries that error.
 */
public class NetflixException extends Exception {
    public final NetflixError mNetflixError;
    public final String mMessage;

    public NetflixException(NetflixError error) {
        super(error == null ? null : error.message);
        mNetflixError = error;
        mMessage = error == null ? null : error.message;
    }
}
