package net.elrorix.android.model;

/**
 * Adds author fields to SelfReview. The type is stored without any check.
 */
public class UserReview extends SelfReview {
    public int type;
    public long userId;
    public String id;

    public String name;
    public String userName;
    public String mugUrl;

    public UserReview(long movieId, int type) {
        super(movieId);
        this.type = type;
    }
}
