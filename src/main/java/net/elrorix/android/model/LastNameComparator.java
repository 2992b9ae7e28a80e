package net.elrorix.android.model;

import java.util.Comparator;

/**
 * Sorts users by last name, ignoring case; users without a last name sort first.
 */
public class LastNameComparator implements Comparator<User> {

    @Override
    public int compare(User u1, User u2) {
        String n1 = u1.lastName == null ? "" : u1.lastName;
        String n2 = u2.lastName == null ? "" : u2.lastName;
        return n1.compareToIgnoreCase(n2);
    }
}
