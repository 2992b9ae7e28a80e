/*
 * Lists the signed-in user's unfulfillable locker rights in a grid, with a linked "learn more"
 * text, and opens an item's alternate provider URL in a viewer when it is tapped. Each resume with
 * a user session asks ProfileDao for locker rights, passing a success handler and an error
 * handler. The success handler rereads the rights from the account manager's user, filters them
 * and rebuilds the grid. Error messages carrying a DaoException go to the shared error dialog.
 */
package net.elrorix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Unfulfillable;

public class UnfulfillablePage extends DecoratedSherlockActivity { 
	
	private TextView learnMoreView;
	private GridView gridView;
	/**
	 * Filtered rights, created in onCreate and refilled on each success; grid positions index into
	 * it.
	 */
	private List<LockerRight> unfulfillableRights;
	
	private final Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The insertion index always equals the list size, so matching rights are appended in
        	// the user's order.
        	int insertionIndex = 0;
        	unfulfillableRights.clear();
        	// The message contents are unused; rights are read from the current user.
        	List<LockerRight> rights = AccountManager.instance().getUser().getLockerRights();
        	for (LockerRight right : rights) {
	        	if (right.isUnfulfillable()) {	
	        		unfulfillableRights.add(insertionIndex, right);
	        		insertionIndex++;
	        	}
        	}

        	// The string resource holds HTML, and LinkMovementMethod makes its links tappable.
        	learnMoreView.setText(Html.fromHtml(getResources().getString(R.string.unfulfillable_learn_more)));
        	learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        	
        	// A new adapter over the same list is set on each success.
        	gridView.setAdapter(new LockerRightGridViewAdapter(UnfulfillablePage.this, unfulfillableRights));
        	gridView.setClickable(true);
        	gridView.setOnItemClickListener(unfulfillableMovieClickListener);
        }
    };
    
    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without a DaoException are ignored.
            if (msg.obj instanceof DaoException) {
            	ErrorDialog.handleException((DaoException) msg.obj, UnfulfillablePage.this);
            }
        }
    };
    
    private final AdapterView.OnItemClickListener unfulfillableMovieClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			
			// The position indexes this list directly because the adapter was built from it.
			LockerRight lockerRight = unfulfillableRights.get(position);
			Unfulfillable unfulfillableMovie = (Unfulfillable) lockerRight.getAsset();
			String alternateProviderUrl = unfulfillableMovie.getAlternateUrl();
			
			// Alternate provider click event
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(alternateProviderUrl));
			startActivity(i);
		}
    };
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unfulfillable_page);
        
        createActionBar();
        setActionBarTitle(R.string.unfulfillable_title);
        
        
        learnMoreView = (TextView) findViewById(R.id.unfulfillable_learn_more);
        gridView = (GridView) findViewById(R.id.gridview);
        // Created here so the success handler can clear it; it stays empty while there is no
        // session.
        unfulfillableRights = new ArrayList<LockerRight>();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Without a session no request is made and the grid keeps what it already showed.
		if (AccountManager.instance().hasUserSession()) {
			ProfileDao.getUserLockerRights(successHandler, errorHandler);
		}
		
		Trackers.instance().track("/mymovies/unfulfillables", "My Movies - Unfulfillables");
	}
	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no menu items of its own.
		return true;
	}
	
	
}
