package net.elrorix.android.model;

/**
 * An error reported by the queue service: its sub code and message.
 */
public class NetflixError {
    public final int mSubCode;
    public final String message;

    public NetflixError(int subCode, String message) {
        mSubCode = subCode;
        this.message = message;
    }
}
