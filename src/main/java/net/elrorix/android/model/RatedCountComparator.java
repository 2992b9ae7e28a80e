package net.elrorix.android.model;

import java.util.Comparator;

/**
 * Sorts users by the number of movies they rated, most first.
 */
public class RatedCountComparator implements Comparator<User> {

    @Override
    public int compare(User u1, User u2) {
        return Integer.compare(u2.ratingCount, u1.ratingCount);
    }
}
