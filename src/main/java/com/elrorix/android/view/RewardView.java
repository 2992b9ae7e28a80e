/*
 * Fills one promo row for a reward type: an image that depends on whether the social user is still
 * eligible, a description, and an incentive line built from the movies already earned. load() also
 * installs a click listener that opens the matching page, but only while the user is still
 * eligible at the time of the click. Rate and want-to-see both open QuickRatePage, told apart by
 * the KEY_IS_WTS extra. SMS opens FriendSelectPage, and the Facebook invite type opens
 * FacebookInvitePage.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.msk.FacebookInvitePage;
import com.elrorix.android.msk.FriendSelectPage;
import com.elrorix.android.utils.Properties;

import java.util.List;

import net.elrorix.android.QuickRatePage;
import net.elrorix.android.R;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.User;

/**
 * Reward promo row.
 */
public class RewardView extends RelativeLayout {
    /**
     * Values 1 to 6 choose the row's content in load(). A value of 0 or any unlisted value leaves
     * the image and description as they were.
     */
    public final static int REWARD_RATE = 1;
    public final static int REWARD_WTS = 2;
    public final static int REWARD_SMS = 3;
    public final static int REWARD_UV_CREATE = 4;
    public final static int REWARD_INSTALL_MOBILE = 5;
    public final static int REWARD_FB_INVITE = 6;
    private final Context context;
    private ImageView image;
    private TextView description;
    private TextView incentive;

    public RewardView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    private void initialize() {
        inflate(context, R.layout.reward_view, this);
        this.setBackgroundResource(android.R.drawable.list_selector_background);

        image = (ImageView) this.findViewById(R.id.reward_image);
        description = (TextView) this.findViewById(R.id.reward_description);
        incentive = (TextView) this.findViewById(R.id.reward_incentive);
    }

    /**
     * rewardType is final so that the click listener created below can read it.
     */
    public void load(final int rewardType, List<LockerRight> earnedMovies) {
        // SET THUMBNAIL AND DESCRIPTION
        final User user = AccountFacade.getSocialUser();
        Property p = Properties.instance().getProperties();
        switch (rewardType) {
        case REWARD_RATE:
            // An eligible user sees the active image; a user who is no longer eligible sees the
            // matching "done" image.
            image.setImageResource(user.isMskRateEligible ? R.drawable.rewardrate : R.drawable.rewardratedone);
            // Defaults to 25. It is replaced only when the Properties singleton returns non-null
            // properties with a non-zero rewardsQuickRate, so 0 counts as unset.
            int rewardRateCount = 25;
            if (p != null && p.rewardsQuickRate != 0) {
                rewardRateCount = p.rewardsQuickRate;
            }
            description.setText(this.getResources().getString(R.string.rewards_rate, rewardRateCount));
            break;
        case REWARD_WTS:
            image.setImageResource(user.isMskWtsEligible ? R.drawable.rewardwts : R.drawable.rewardwtsdone);
            int rewardWtsCount = 25;
            if (p != null && p.rewardsQuickWts != 0) {
                rewardWtsCount = p.rewardsQuickWts;
            }
            description.setText(this.getResources().getString(R.string.rewards_wts, rewardWtsCount));
            break;
        case REWARD_SMS:
            image.setImageResource(user.isMskSmsEligible ? R.drawable.rewardsms : R.drawable.rewardsmsdone);
            description.setText(R.string.rewards_sms);
            break;
        case REWARD_UV_CREATE:
            image.setImageResource(user.isMskUvCreateEligible ? R.drawable.rewarduv : R.drawable.rewarduvdone);
            description.setText(R.string.rewards_uvcreate);
            break;
        case REWARD_INSTALL_MOBILE:
            image.setImageResource(user.isMskInstallMobileEligible ? R.drawable.rewardapp : R.drawable.rewardappdone);
            description.setText(R.string.rewards_installmobile);
            break;
        case REWARD_FB_INVITE:
            image.setImageResource(user.isMskFbInviteEligible ? R.drawable.fbinvite : R.drawable.fbinvitedone);
            description.setText(R.string.rewards_fbinvite);
            break;
        case 0:
        default:
            break;
        }

        // SET MOVIE INCENTIVE TEXT
        if (earnedMovies == null) {
            if (rewardType == REWARD_SMS || rewardType == REWARD_FB_INVITE) {
                incentive.setText(R.string.rewards_earnmovies);
            } else {
                incentive.setText(R.string.rewards_earnmovie);
            }
        } else {
            // An invite row that has earned fewer than 3 movies shows the count with a singular or
            // plural noun, for example "2 " plus the plural word; 3 or more fall through to the
            // title list.
            if (rewardType == REWARD_FB_INVITE && earnedMovies.size() < 3) {
                incentive.setText(this.getResources().getString(R.string.rewards_earnmoremovies, earnedMovies.size() + " " + (earnedMovies.size() == 1 ? this.getResources().getString(R.string.select_friends_movie) : this.getResources().getString(R.string.select_friends_movies))));
            } else {
                StringBuilder movieListTitle = new StringBuilder();
                // Joins the titles with ", ", so titles A and B give "A, B"; an empty list
                // produces an empty string.
                for (LockerRight r : earnedMovies) {
                    if (movieListTitle.length() > 0) {
                        movieListTitle.append(", ");
                    }
                    movieListTitle.append(r.getTitle());
                }
                incentive.setText(this.getResources().getString(R.string.rewards_earnedmovie, movieListTitle.toString()));
            }
        }

        // SET CLICK FUNCTION
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user is read again at click time, so an eligibility change after load() is
                // respected.
                final User user = AccountFacade.getSocialUser();
                switch (rewardType) {
                case REWARD_RATE:
                    if (user.isMskRateEligible) {
                        Intent activityIntent1 = new Intent(context, QuickRatePage.class);
                        activityIntent1.putExtra("KEY_IS_WTS", false);
                        context.startActivity(activityIntent1);
                    }
                    break;
                case REWARD_WTS:
                    if (user.isMskWtsEligible) {
                        Intent activityIntent1 = new Intent(context, QuickRatePage.class);
                        activityIntent1.putExtra("KEY_IS_WTS", true);
                        context.startActivity(activityIntent1);
                    }
                    break;
                case REWARD_SMS:
                    if (user.isMskSmsEligible) {
                        Intent activityIntent3 = new Intent(context, FriendSelectPage.class);
                        activityIntent3.putExtra("KEY_IS_MSK", false);
                        context.startActivity(activityIntent3);
                    }
                    break;
                case REWARD_FB_INVITE:
                    if (user.isMskFbInviteEligible) {
                        Intent activityIntent6 = new Intent(context, FacebookInvitePage.class);
                        context.startActivity(activityIntent6);
                    }
                    break;
                // Rows for these types do nothing when clicked.
                case REWARD_UV_CREATE:
                    break;
                case REWARD_INSTALL_MOBILE:
                    break;
                default:
                    break;
                }
            }
        });
    }

}
