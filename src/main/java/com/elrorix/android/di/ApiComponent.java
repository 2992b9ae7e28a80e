/*
 * Component interface exposing two movie data-access objects, one from each data package.
 */
package com.elrorix.android.di;

import com.elrorix.android.data.MovieDaoNew;

import net.elrorix.android.data.MovieDao;

public interface ApiComponent {
  MovieDaoNew movieNew();
  MovieDao movie();

}
