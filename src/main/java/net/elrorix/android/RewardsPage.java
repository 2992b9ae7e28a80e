/*
 * Builds a rewards screen that sorts the signed-in user's locker rights by purchase type and shows
 * one reward view per type, in either an available or a completed section. Both sections are
 * rebuilt from scratch on every resume, so coming back from another screen shows the current user
 * state. A type goes to available when the user's matching eligibility flag is set; for four of
 * the types the matching remote property must also be enabled. A type goes to completed when the
 * flag is clear and at least one right of that type exists. When the install-mobile reward shows
 * as available, it is granted at once: the flag is cleared, a right is inserted and a dialog is
 * shown whose neutral button closes the page.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.DialogBuilder;
import com.elrorix.android.view.RewardView;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.User;

public class RewardsPage extends DecoratedSherlockActivity {

    /**
     * Each header is shown only while its section below holds at least one reward view.
     */
    private TextView availableRewardsHeader;
    private TextView completedRewardsHeader;
    private LinearLayout availableRewardsLayout;
    private LinearLayout completedRewardsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards_page);
        createActionBar();
        setActionBarTitle(R.string.rewards_center);
        // The views are looked up once here, and initializeRewardViews relies on them being set;
        // the activity lifecycle runs onCreate before onResume, which guarantees that.
        availableRewardsHeader = (TextView) findViewById(R.id.rewardspage_sub_available);
        completedRewardsHeader = (TextView) findViewById(R.id.rewardspage_sub_completed);
        availableRewardsLayout = (LinearLayout) findViewById(R.id.available_rewards);
        completedRewardsLayout = (LinearLayout) findViewById(R.id.completed_rewards);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The lists are rebuilt on every resume, so an eligibility change made on another screen
        // shows up when the user returns.
        initializeRewardViews();
        Trackers.instance().track("/rewards/rewards-center", "Rewards - RewardsCenter");
    }

    private void initializeRewardViews() {
        // Each rebuild creates new RewardView instances, so the old ones must be removed first or
        // they would pile up on every resume.
        availableRewardsLayout.removeAllViews();
        completedRewardsLayout.removeAllViews();
        // Each list stays null until a right of its type is seen. Later code treats null, not an
        // empty list, as "nothing earned", and that keeps the type out of the completed section.
        List<LockerRight> earnedMoviesRate = null;
        List<LockerRight> earnedMoviesWts = null;
        List<LockerRight> earnedMoviesSms = null;
        List<LockerRight> earnedMoviesFbInvite = null;
        List<LockerRight> earnedMoviesUvCreate = null;
        List<LockerRight> earnedMoviesInstallMobile = null;
        User user = AccountFacade.getSocialUser();
        // A right whose purchase type matches none of the six cases is skipped and affects no
        // section.
        for(LockerRight r : user.getLockerRights()) {
            switch(r.purchaseType) {
            case RATE:
                if(earnedMoviesRate == null) {
                    earnedMoviesRate = new ArrayList<LockerRight>();
                }
                earnedMoviesRate.add(r);
                break;
            case WTS:
                if(earnedMoviesWts == null) {
                    earnedMoviesWts = new ArrayList<LockerRight>();
                }
                earnedMoviesWts.add(r);
                break;
            case SMS:
                if(earnedMoviesSms == null) {
                    earnedMoviesSms = new ArrayList<LockerRight>();
                }
                earnedMoviesSms.add(r);
                break;
            case FB_INVITE:
                if(earnedMoviesFbInvite == null) {
                    earnedMoviesFbInvite = new ArrayList<LockerRight>();
                }
                earnedMoviesFbInvite.add(r);
                break;
            case UV_CREATE:
                if(earnedMoviesUvCreate == null) {
                    earnedMoviesUvCreate = new ArrayList<LockerRight>();
                }
                earnedMoviesUvCreate.add(r);
                break;
            case INSTALL_MOBILE:
                if(earnedMoviesInstallMobile == null) {
                    earnedMoviesInstallMobile = new ArrayList<LockerRight>();
                }
                earnedMoviesInstallMobile.add(r);
                break;
            }
        }
        // The properties may be null. In that case none of the four property-gated rewards can be
        // offered as available, but a completed one still shows when its flag is clear.
        Property p = Properties.instance().getProperties();
        RewardView rvRate = new RewardView(this);
        // Worked cases: eligible with the property enabled puts the view in available. Eligible
        // with the property disabled places it nowhere. Not eligible with two RATE rights places
        // it in completed. Not eligible with no RATE rights places it nowhere.
        if (user.isMskRateEligible) {
            if (p != null && p.isQuickRateRewardEnabled) {
                availableRewardsLayout.addView(rvRate);
            }
        } else if (earnedMoviesRate != null) {
            completedRewardsLayout.addView(rvRate);
        }
        // load is called even when the view was added to neither section, and it receives null
        // when nothing of this type was earned.
        rvRate.load(1, earnedMoviesRate);

        RewardView rvWts = new RewardView(this);
        if (user.isMskWtsEligible) {
            if(p != null && p.isQuickWtsRewardEnabled) {
                availableRewardsLayout.addView(rvWts);
            }
        } else if (earnedMoviesWts != null) {
            completedRewardsLayout.addView(rvWts);
        }
        rvWts.load(2, earnedMoviesWts);

        RewardView rvSms = new RewardView(this);
        if (user.isMskSmsEligible) {
             if(p != null && p.isSmsRewardEnabled) {
                 availableRewardsLayout.addView(rvSms);
             }
        } else if (earnedMoviesSms != null) {
            completedRewardsLayout.addView(rvSms);
        }
        rvSms.load(3, earnedMoviesSms);

        RewardView rvFbInvite = new RewardView(this);
        if (user.isMskFbInviteEligible) {
            if(p != null && p.isFbInviteRewardEnabled) {
                availableRewardsLayout.addView(rvFbInvite);
            }
        } else if (earnedMoviesFbInvite != null) {
            completedRewardsLayout.addView(rvFbInvite);
        }
        rvFbInvite.load(6, earnedMoviesFbInvite);

        RewardView rvUvCreate = new RewardView(this);
        // The UV-create and install-mobile rewards check no property, so the eligibility flag
        // alone puts them in available.
        if (user.isMskUvCreateEligible) {
            availableRewardsLayout.addView(rvUvCreate);
        } else if (earnedMoviesUvCreate != null) {
            completedRewardsLayout.addView(rvUvCreate);
        }
        rvUvCreate.load(4, earnedMoviesUvCreate);

        RewardView rvInstallMobile = new RewardView(this);
        if (user.isMskInstallMobileEligible) {
            availableRewardsLayout.addView(rvInstallMobile);
        } else if (earnedMoviesInstallMobile != null) {
            completedRewardsLayout.addView(rvInstallMobile);
        }
        rvInstallMobile.load(5, earnedMoviesInstallMobile);
        
        // Visibility follows the child counts computed above. An empty section is GONE, so it
        // takes no layout space.
        availableRewardsHeader.setVisibility(availableRewardsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        completedRewardsHeader.setVisibility(completedRewardsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        
        // The flag is cleared after the views are built. The install reward therefore shows as
        // available in this pass, and a later rebuild that sees the same user object will not
        // insert the right again.
        if (user.isMskInstallMobileEligible) {
            user.isMskInstallMobileEligible = false;
            insertInstallMobileLockerRight();
        }
    }
    
    /**
     * Only the neutral button does anything: it closes the rewards page. Positive and negative
     * clicks are ignored.
     */
    private final DialogBuilder.DialogListener movieEarnedDialogListener = new DialogBuilder.DialogListener() {
        public void onPositiveButtonClick(int actionCode) {}

        public void onNeutralButtonClick(int actionCode) {
            finish();
        }

        public void onNegativeButtonClick(int actionCode) {}
    };
    
    private void insertInstallMobileLockerRight() {
        // The order is: record the completion event, insert the right, then show the dialog.
        Trackers.instance().trackEvent("/rewards", null, "ElrorixRewards", "CompletedReward", "MobileAppInstall", 0);
        String offerId = null;
        String rightId = null;
        String purchaseType = "MPN";
        // Only the purchase type is set; the offer id and right id are passed as null.
        ProfileDao.insertLockerRight(offerId, rightId, purchaseType); 
        // This dialog is paired with movieEarnedDialogListener, so pressing its neutral button
        // finishes this activity.
        showDialog(1000000401, movieEarnedDialogListener);
    }

    /**
     * Returns true without calling the superclass or adding items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
