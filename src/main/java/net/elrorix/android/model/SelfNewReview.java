package net.elrorix.android.model;

/**
 * A rating the signed-in user is about to post: stars (or want to see / not interested) and an
 * optional comment.
 */
public class SelfNewReview extends Review {

    public SelfNewReview(long movieId) {
        super(movieId);
    }

    public double getStars() {
        return stars;
    }

    public String getComment() {
        return comment;
    }
}
