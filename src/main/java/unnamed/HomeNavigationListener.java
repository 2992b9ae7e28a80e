package unnamed;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

/** What the home screen's at-home, news and account tabs ask of the screen that hosts them. */
public interface HomeNavigationListener {

    TabLayout getTabAtHome();

    Intent getAtHomeMoviesFilterIntent();

    Intent getAtHomeComingSoonFilterIntent();

    void openMovie(Movie movie);

    void openNewsArticle(String id, String urlNews);

    void openMyAccount();

    void openFeedback();
}
