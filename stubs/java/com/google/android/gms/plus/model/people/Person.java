package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+'s Person (Google+ is in no served package): a Google+ profile.
 */
public interface Person {
    String getId();

    String getDisplayName();
}
