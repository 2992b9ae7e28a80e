/*
 * Singleton factory whose get() builds a new MovieCache on every call.
 */
package net.elrorix.android.data;

import dagger.internal.Factory;

public enum MovieCache_Factory implements Factory<MovieCache> {
    INSTANCE;

    @Override
    public MovieCache get() {
        return new MovieCache();
    }

    public static Factory<MovieCache> create() {
        return INSTANCE;
    }

}
