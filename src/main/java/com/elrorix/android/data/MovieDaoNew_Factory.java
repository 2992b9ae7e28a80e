/*
 * Dagger factory that builds a new MovieDaoNew on every get, passing in whatever MovieDao the
 * provider returns at that moment.
 */
package com.elrorix.android.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.elrorix.android.data.MovieDao;

public final class MovieDaoNew_Factory implements Factory<MovieDaoNew> {
	private final Provider<MovieDao> mdProvider;

	public MovieDaoNew_Factory(Provider<MovieDao> mdProvider) {
		// The null check runs only when assertions are enabled.
		assert mdProvider != null;
		this.mdProvider = mdProvider;
	}

	@Override
	public MovieDaoNew get() {
		return new MovieDaoNew(mdProvider.get());
	}

	public static Factory<MovieDaoNew> create(Provider<MovieDao> mdProvider) {
		return new MovieDaoNew_Factory(mdProvider);
	}
}
