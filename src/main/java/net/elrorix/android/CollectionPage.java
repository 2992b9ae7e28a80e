/*
 * Shows the signed-in user's locker rights in a grid and keeps that grid current while the screen
 * is in front. onResume asks ProfileDao for the rights and passes successHandler and errorHandler.
 * successHandler filters and orders the rights into movieAndSeasonRights, and both the grid
 * adapter and the item click listener read that list by position. A background thread, held in the
 * static sProgressMonitorThread, pings each visible grid item every two seconds until onPause
 * clears that field. The resumed flag stops a result that arrives after onPause from starting a
 * new thread.
 */
package net.elrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrorix.android.activity.NonTabbedActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.view.DialogBuilder;
import com.elrorix.android.view.UvFooter;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.User;

public class CollectionPage extends NonTabbedActivity {
	
    private ProgressBar throbber;
    private GridView gridView;
    private LinearLayout scrollLayout;
    private List<LockerRight> movieAndSeasonRights;
    /**
     * True between onResume and onPause; successHandler starts the progress thread only while it
     * is set.
     */
    private boolean resumed;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_collection);
        scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
        gridView = (GridView) findViewById(R.id.gridview);
        throbber = (ProgressBar) findViewById(R.id.throbber);
        movieAndSeasonRights = new ArrayList<LockerRight>();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        final User user = AccountFacade.getSocialUser();
        if (user != null) {
            // The throbber appears only before the rights have first been fetched. Later resumes
            // still send the request, but the grid is rebuilt without a spinner.
            if (!user.isLockerRightsFetched()) {
                throbber.setVisibility(View.VISIBLE);
            }
            ProfileDao.getUserLockerRights(this.successHandler, this.errorHandler);
        }
        Trackers.instance().track("/mymovies/mycollection", "My Movies - My Collection");
    }

    private final Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	throbber.setVisibility(View.GONE);
        	findViewById(R.id.my_collection_offlineAlert).setVisibility(ElrorixApplication.isConnected() ? View.GONE : View.VISIBLE);

            int startInsertIndex = 0;
        	int downloadStartInsertIndex = 0;
        	int unfulfillableCount = 0;
        	movieAndSeasonRights.clear();
        	final List<LockerRight> rights = AccountManager.instance().getUser().getLockerRights();
        	// startInsertIndex always equals the list size, so ordinary items are appended in
        	// order, while offline downloaded items go into a front block at
        	// downloadStartInsertIndex. Example, offline, with A not downloaded, B downloaded, C
        	// not downloaded and D downloaded: the list becomes [A], then [B,A], then [B,A,C],
        	// then [B,D,A,C].
        	for (LockerRight right : rights) {
        		// A movie is listed only if it supports streaming or download, and seasons are
        		// always listed. Only rights that fail this test are checked for being
        		// unfulfillable, so a listed right is never counted.
        		if ( (right.isMovie() && (right.isStreamingSupported ||
        		              right.isDownloadSupported)) || right.isSeason()) {
        			// When offline, completed downloads are listed first
        			if ((ElrorixApplication.isConnected()) ||
        				(DownloadHelper.isMovieDownloadInProgress(right)) ||
        				(!DownloadHelper.isDownloaded(right)))
        			{
        				movieAndSeasonRights.add(startInsertIndex, right);
        				++startInsertIndex;
        			} else {
        				movieAndSeasonRights.add(downloadStartInsertIndex, right); 
        				++downloadStartInsertIndex;
        				// Both indices advance because the downloaded item pushed every later item
        				// one slot to the right.
        				++startInsertIndex;
        			}
        		} else if (right.isUnfulfillable()) { // group unfulfillable rights
        			++unfulfillableCount; 
        		}
        	}
        	
        	gridView.setAdapter(new LockerRightGridViewAdapter(CollectionPage.this, movieAndSeasonRights));
        	gridView.setClickable(true);
            gridView.setOnItemClickListener(movieDetailClickListener);
            
            TextView unfulfillablePanel = (TextView)CollectionPage.this.findViewById(R.id.unfulfillable_panel);
            ImageView unfulfillableDivider = (ImageView)CollectionPage.this.findViewById(R.id.unfulfillable_divider);
            // One unfulfillable right gets the singular string, and two or more get the plural
            // string formatted with the count. Zero hides both the panel and its divider.
            if (unfulfillableCount > 0) {
                unfulfillablePanel.setText(
                        (unfulfillableCount == 1)?
                        getString(R.string.unfulfillable_description_singular) :
                        getString(R.string.unfulfillable_description_plural, unfulfillableCount));
                unfulfillablePanel.setOnClickListener(unfulfillablePanelClickListener);
                unfulfillablePanel.setVisibility(View.VISIBLE);
                unfulfillableDivider.setVisibility(View.VISIBLE);
            } else {
                unfulfillablePanel.setVisibility(View.GONE);
                unfulfillableDivider.setVisibility(View.GONE);
            }
        	
        	// Remove views added after the first five
        	final int viewCount = scrollLayout.getChildCount();
        	// Each success rebuilds the tail of scrollLayout. Children from index 5 on are removed
        	// so that repeated refreshes do not stack footers, and then one footer is added back
        	// only when connected.
        	if (viewCount > 5) {
        		scrollLayout.removeViews(5, viewCount - 5);
        	}

            if (ElrorixApplication.isConnected()) {
                View footerView = new UvFooter(CollectionPage.this);
                scrollLayout.addView(footerView);
            }

        	// Writing the static field also makes any earlier monitor thread see that it is no
        	// longer current, so it exits.
        	if (resumed && Drm.logic().isDeviceDownloadCompatible()) {
	        	sProgressMonitorThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Thread thisThread = Thread.currentThread();
				    	// The loop ends once onPause nulls the field or a later success replaces
				    	// it, at most one two-second sleep later.
				    	while (sProgressMonitorThread == thisThread) {
			        		try {
								Thread.sleep(2000);
					    		for (int i = 0; i < gridView.getChildCount(); i++) {
					            	View child = gridView.getChildAt(i);
					            	if (child == null) {
					            		continue;
					            	}
					            	// Each non-null grid child is cast to MovieCollectionItem and
					            	// sent an empty message through its progressHandler. Only
					            	// children currently attached to the grid receive one.
					            	Handler handler = ((MovieCollectionItem)child).progressHandler;
					            	handler.sendMessage(handler.obtainMessage());
					    		}
							} catch (InterruptedException e) {
								// An interrupt is only logged, and the loop goes back to checking
								// whether this thread is still current.
								e.printStackTrace();
							}
				    	}
					}
	        	});
	        	sProgressMonitorThread.start();
        	}

        	// Offline users who have not migrated to rights are shown this dialog with no listener
        	// attached.
        	if (!ElrorixApplication.isConnected() && !ElrorixApplication.hasMigratedToRights()) {
                showDialog(1000000207, (DialogBuilder.DialogListener) null);
        	}

        }
    };

    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// A failure hides the throbber and shows the error image. Only a DaoException payload
        	// also gets an error dialog.
        	throbber.setVisibility(View.GONE);
        	findViewById(R.id.error_image).setVisibility(View.VISIBLE);
            if (msg.obj instanceof DaoException) {
                DaoException de = (DaoException) msg.obj;
                ErrorDialog.handleException(de, CollectionPage.this);
            }
        }
    };
    
    @Override
    public void onPause() {
    	super.onPause();
    	resumed = false;
    	// Nulling the shared field stops the monitor thread, since its loop runs only while the
    	// field still points to it.
    	sProgressMonitorThread = null;
    }
    
    /**
     * Volatile so that the monitor thread sees writes made on the main thread. Because the field
     * is static, only the most recently started monitor keeps running, across all instances.
     */
    private static volatile Thread sProgressMonitorThread;

    private final View.OnClickListener unfulfillablePanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent i = new Intent(CollectionPage.this, UnfulfillablePage.class);
            startActivity(i);
        }
    };

    private final AdapterView.OnItemClickListener movieDetailClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // position indexes movieAndSeasonRights, the list given to the adapter, so a tap maps
            // to the right shown at that cell. Seasons open season detail and everything else
            // opens movie detail.
            LockerRight right = movieAndSeasonRights.get(position);
            if (right.isSeason()) {
                Starter.launchSeasonDetail(right.assetId, right.rightId, CollectionPage.this);
            } else {
                Starter.launchMovieDetail(right.assetId, right.rightId, CollectionPage.this);
            }
        }
    };
}
