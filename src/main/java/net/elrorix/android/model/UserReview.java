package net.elrorix.android.model;

/**
 * Adds author fields to SelfReview (type, user id, name and mug url are Review's). The type is stored
 * without any check.
 */
public class UserReview extends SelfReview {
    public String id;

    public String userName;

    public UserReview(long movieId, int type) {
        super(movieId);
        this.type = type;
    }
}
