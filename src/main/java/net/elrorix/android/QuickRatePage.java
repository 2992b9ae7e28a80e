/*
 * Lists movies for the user to quick-rate or mark want-to-see and counts progress toward a reward
 * threshold. onCreate picks the mode from an extra, the threshold from app properties and the
 * starting count from the social user, then requests movies asynchronously. The success handler
 * adds one QuickRateView per movie, and each view reports actions to quickRateActionHandler.
 * updateQuickRateProgress then refreshes the text and, once the threshold is reached, records the
 * reward and shows a dialog whose neutral button closes the page.
 */
package net.elrorix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.DialogBuilder;
import com.elrorix.android.view.QuickRateView;

import java.util.List;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.User;

public class QuickRatePage extends DecoratedSherlockActivity {

	private LinearLayout quickRateList;
	private TextView quickRateProgress;
	/**
	 * Selects want-to-see mode instead of rating mode for the title, icon, threshold, count and
	 * reward type.
	 */
	private boolean isWts;
	/**
	 * Starts from the user's stored count and grows with each reported action.
	 */
	private int progressCompleted;
	private int rewardThreshold;
	private ProgressBar throbber;

	public static final String KEY_IS_WTS = "KEY_IS_WTS";
	public static final int REWARDS_QUICKRATE_DEFAULT = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickrate_page);
		createActionBar();

		isWts = getIntent().getBooleanExtra(KEY_IS_WTS, false);

		// A threshold of zero from properties counts as unset, so e.g. rewardsQuickRate 0 gives
		// 25.
		int threshold = REWARDS_QUICKRATE_DEFAULT;
		Property properties = Properties.instance().getProperties();
		if (properties != null) {
			threshold = isWts ? properties.rewardsQuickWts : properties.rewardsQuickRate;
			threshold = threshold != 0 ? threshold : REWARDS_QUICKRATE_DEFAULT;
		}
		rewardThreshold = threshold;

		User user = AccountFacade.getSocialUser();
		// The social user is dereferenced without a null check.
		progressCompleted = isWts ? user.wtsCount : user.ratingCount;

		quickRateProgress = (TextView) findViewById(R.id.quickrate_progress);
		quickRateList = (LinearLayout) findViewById(R.id.quickrate_list);
		throbber = (ProgressBar) findViewById(R.id.throbber);

		setActionBarTitle(getString(isWts ? R.string.quickrate_wtsmovies : R.string.quickrate_ratemovies));
		quickRateProgress.setCompoundDrawablesWithIntrinsicBounds(isWts ?
				R.drawable.quickrate_wtsicon : R.drawable.quickrate_ratingicon, 0, 0, 0);
		updateQuickRateProgress();
		throbber.setVisibility(View.VISIBLE);
		// Asynchronous; the result comes back through successHandler or errorHandler.
		ProfileDao.getQuickRateMovies(successHandler, errorHandler, isWts);
		Trackers.instance().track(isWts ? "/rewards/quick-wts" : "/rewards/quick-rate",
				isWts ? "Rewards - QuickWts" : "Rewards - QuickRate");
	}

	private final Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removes earlier rows so that a repeated result does not append to them.
			quickRateList.removeAllViews();
			throbber.setVisibility(View.GONE);

			@SuppressWarnings("unchecked")
			List<Movie> quickRateMovies = (List<Movie>) msg.obj;
			for (Movie m : quickRateMovies) {
				QuickRateView qrView = new QuickRateView(QuickRatePage.this, isWts, quickRateActionHandler);
				quickRateList.addView(qrView);
				qrView.load(m);
			}
		}
	};

	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			throbber.setVisibility(View.GONE);
			// Other error objects only hide the throbber.
			if (msg.obj instanceof DaoException) {
				ErrorDialog.handleException((DaoException) msg.obj, QuickRatePage.this);
			}
		}
	};

	private final Handler quickRateActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the view's count change, added to the running total.
			progressCompleted += msg.what;
			updateQuickRateProgress();
		}
	};

	private final DialogBuilder.DialogListener movieEarnedDialogListener = new DialogBuilder.DialogListener() {
		@Override
		public void onPositiveButtonClick(int which) {
		}
		@Override
		public void onNeutralButtonClick(int which) {
			QuickRatePage.this.finish();
		}
		@Override
		public void onNegativeButtonClick(int which) {
		}
	};

	private void updateQuickRateProgress() {
		User user = AccountFacade.getSocialUser();

		// Users flagged eligible see no progress text and skip the reward logic.
		if (user.isMskEligible) {
			quickRateProgress.setVisibility(View.GONE);
		} else {
			// Remaining is clamped at zero: 20 of 25 shows 5 left, and 30 of 25 shows 0.
			quickRateProgress.setText(getString(R.string.quickrate_progress, progressCompleted, Math.max(rewardThreshold - progressCompleted, 0)));
			quickRateProgress.setVisibility(View.VISIBLE);

			// On reaching the threshold, this clears the mode's eligibility flag, logs the event,
			// inserts the reward right and shows the dialog; the count is not written back on this
			// path.
			if (progressCompleted >= rewardThreshold) {
				String mskType;
				if (isWts) {
					mskType = "MKW";
					user.isMskWtsEligible = false;
				} else {
					mskType = "MKR";
					user.isMskRateEligible = false;
				}
				Trackers.instance().trackEvent("/rewards", null, "ElrorixRewards", "CompletedReward", (isWts ? "QuickWts" : "QuickRate"), 1);
				ProfileDao.insertLockerRight(null, null, mskType);
				showDialog(1000000401, movieEarnedDialogListener);
			} else {
				// Below the threshold, the count is written back to the shared user so it carries
				// over.
				if (isWts) {
					user.wtsCount = progressCompleted;
				} else {
					user.ratingCount = progressCompleted;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}

}
