/*
 * Screen that shows three reward levels for inviting Facebook friends and a button that starts the
 * invite flow. Reward levels come from server properties when present, or else from
 * FBINVITE_REWARDS_DEFAULT, and are formatted into the labels on every resume. Tapping send calls
 * ProfileDao.getFacebookFriends with friendsIdsHandler. When that handler runs, it gives the
 * friend ids stored on the current user to a new FacebookRequestController, which sends the
 * requests.
 */
package com.elrorix.android.msk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.R;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Property;

public class FacebookInvitePage extends DecoratedSherlockActivity {
	/**
	 * initializeInviteViews reads indices 0 to 2, so an array taken from properties must also hold
	 * at least three entries.
	 */
	private static final int[] FBINVITE_REWARDS_DEFAULT = { 1, 5, 10 };
	
	private int[] rewardLevels;
	private TextView signupLevel1;
	private TextView signupLevel2;
	private TextView signupLevel3;
	private ImageView sendInvites;
	
	private final View.OnClickListener sendInvitesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The same handler fills both callback arguments of getFacebookFriends.
        	ProfileDao.getFacebookFriends(friendsIdsHandler, friendsIdsHandler);
        }
	};
	
	private final Handler friendsIdsHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
            // The ids are read from the user object, not from the message. If they are null, the
            // controller falls back to a request dialog with no preset recipients.
            Object[] friendsIds = AccountManager.instance().getUser().friendsIds;
			FacebookRequestController fbRequestController = new FacebookRequestController(FacebookInvitePage.this, friendsIds);
			fbRequestController.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.facebook_invite_page);
		createActionBar();
        setActionBarTitle(R.string.rewards_fbinvite);
        
        Property p = Properties.instance().getProperties();
        rewardLevels = (p != null && p.rewardsFbInviteArray != null) ? p.rewardsFbInviteArray : FBINVITE_REWARDS_DEFAULT;
        
        signupLevel1 = (TextView)findViewById(R.id.fbinvite_signup1);
        signupLevel2 = (TextView)findViewById(R.id.fbinvite_signup2);
        signupLevel3 = (TextView)findViewById(R.id.fbinvite_signup3);
        sendInvites = (ImageView)findViewById(R.id.fbinvite_send);
        sendInvites.setOnClickListener(sendInvitesClickListener);
        
        Trackers.instance().track("/rewards/fb-invites", "Rewards - FBInvites");
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The labels are filled here, after onCreate has set rewardLevels.
	    initializeInviteViews();
	}
	
	private void initializeInviteViews() {
	    signupLevel1.setText(
                String.format(getString(R.string.fbinvite_signupfriend), rewardLevels[0]));
	    signupLevel2.setText(
                String.format(getString(R.string.fbinvite_signupfriends), rewardLevels[1]));
	    signupLevel3.setText(
                String.format(getString(R.string.fbinvite_signupfriends), rewardLevels[2]));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu stays empty.
        return true;
    }
}
