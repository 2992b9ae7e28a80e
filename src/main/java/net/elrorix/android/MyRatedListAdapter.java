/*
 * Binds the rated-reviews list rows to views by view type: title and text strings, the user's
 * profile, individual reviews and one ad banner. The constructor also installs a row click
 * listener on the activity's ListView that forwards taps on review rows to the review layout. The
 * review click handler opens UserReviewPage at that review's position in user.ratedReviews.
 * mRefreshAd makes the banner refresh its ads once per setAdRefresh(true).
 */
package net.elrorix.android;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;

import net.elrorix.android.ads.AdManager;
import net.elrorix.android.ads.AdView;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;

public class MyRatedListAdapter extends ElrorixListAdapter {

	private User user;
	private boolean mRefreshAd = true;

	public MyRatedListAdapter(ElrorixListActivity context, User user,
			ArrayList<Object> data) {
		super(context, data);
		this.user = user;
		// Installing the listener here replaces any item click listener already set on that
		// ListView.
		context.getListView().setOnItemClickListener(reviewItemClickListener);
	}

	// Call to set the flag to refresh ad banner
	public void setAdRefresh(boolean refresh) {
		mRefreshAd = refresh;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int type = getItemViewType(position);
		Object obj = this.data.get(position);
		switch (type) {
		case 1:
			v = getTitleView((String) obj, convertView);
			break;
		case 2:
			v = getTextView((String) obj, convertView);
			break;
		case 3:
			User user = (User) obj;
			v = getProfileView(user, convertView, parent);
			break;
		case 5:
			Review review = (Review) obj;
			v = getReviewView(review, false, convertView, parent, this.reviewClickListener);
			break;
		case 7:
			// The recycled view is cast to AdView, and a new banner with slot MoviesIveRated is
			// built only when none is offered.
			AdView adView = (AdView) convertView;
			if (v == null)
			{
				adView = new AdView(this.context, "MoviesIveRated");
				adView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				adView.setBackgroundColor(0xFFBBBBBB);
				v = adView;
			}
	        Logger.i(AdManager.class.getName(), "getView: " + v);
			// After one refresh the flag stays false, so later rebinds of the banner keep its
			// current ads until setAdRefresh(true) is called.
			if (this.mRefreshAd)
			{
				adView.refreshAds();
				this.mRefreshAd = false;
		        Logger.i(AdManager.class.getName(), "refresh: " + v);
			}
			break;
		default:
			break;
		}
		return v;
	}
	
	private AdapterView.OnItemClickListener reviewItemClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	    	int type = getItemViewType(position);
	    	if (5 == type) {
	    		ReviewViewHolder viewHolder = (ReviewViewHolder) view.getTag();
	    		// performClick runs whatever click listener the holder's layout carries, so a tap
	    		// anywhere on a review row acts as a tap on that layout.
	    		viewHolder.reviewLayout.performClick();
	    	}	    	
	    }
	};
	
	private View.OnClickListener reviewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Review review = (Review) v.getTag();
            if (null != review && null != user) {
	        	Movie movie = review.getMovie();
	        	Trackers.instance().track("/mymovies/rated", "User Review - " 
	        			+ movie.getProperty("title"));
	        	int index = user.ratedReviews.indexOf(review);
	        	// A review missing from ratedReviews gives -1, which is clamped to 0 so the review
	        	// page opens at the first entry.
	        	if (index < 0) {
	        		index = 0;
	        	}
	    		Intent intent = new Intent("USER_REVIEW_PAGE", null, context, UserReviewPage.class);
	    		intent.putExtra("REVIEW_INDEX", index);
	    		// review type 1: rated list
	    		intent.putExtra("REVIEW_TYPE", 1);
	    		context.startActivity(intent);
            }
        }
    };
}
