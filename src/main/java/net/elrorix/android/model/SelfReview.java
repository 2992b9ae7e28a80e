package net.elrorix.android.model;

/**
 * The signed-in user's current review of a movie, as the Movie keeps it. Stars of 0 mean the
 * movie has not been rated.
 */
public class SelfReview extends SelfNewReview {

    public SelfReview(long movieId) {
        super(movieId);
    }
}
