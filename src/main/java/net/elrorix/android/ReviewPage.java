/*
 * Shows a movie's critic or user reviews in a ReviewListFragment, chosen by the review type extra
 * (0 critic, 1 user) and the movie id extra. The movie's title is read once in onCreate and reused
 * for the action bar title and for the page tracking done on each resume.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.view.Menu;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.activity.phone.ReviewListFragment;

import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

public class ReviewPage extends DecoratedActionBarFragmentActivity {
	private int mType;
	private String movieTitle;
	private ReviewListFragment mFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.review_page);
		createActionBar();
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			mType = extras.getInt("net.elrorix.android.EXTRA_REVIEW_TYPE");
		}
		Movie movie = MovieDao.getMovie(extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID"));
		movieTitle = movie.getProperty("title");
		if(mType == 0){
			this.setActionBarTitle(this.getString(R.string.critic_review));
		} else if (mType == 1){
			this.setActionBarTitle(this.getString(R.string.user_review));
		}
		// After recreation the fragment manager has already restored the fragment in main_frame,
		// so it is reused and keeps its state.
		if(savedInstanceState == null) {
			mFragment = ReviewListFragment.newInstance(movie.getId(), mType);
		} else {
			mFragment = (ReviewListFragment) getSupportFragmentManager().findFragmentById( R.id.main_frame );
		}
		getSupportFragmentManager().beginTransaction().replace( R.id.main_frame, mFragment ).commit();
	}

	@Override
    protected void onResume() {
        super.onResume();
        trackPage();
    }
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Returning false means no options menu is shown.
		return false;
	}

	private void trackPage() {
		// Only the two known types are tracked.
		if (mType == 0) {
			components().gaTracker().track("/movie/criticreviews", "Critic Reviews - " + movieTitle);
		} else if (mType == 1) {
			components().gaTracker().track("/movie/userreviews", "User Reviews - " + movieTitle);
		}
	}

}
