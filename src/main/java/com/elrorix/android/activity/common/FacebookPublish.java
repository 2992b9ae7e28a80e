/*
 * Asks Facebook for publish permission when it has been neither granted nor declined. When the
 * request comes back OK and the caller asked for it, it also posts a pending review. onCreate
 * reads the FACEBOOK_POST_REVIEW and MOVIE_ID extras. It finishes at once with RESULT_OK when no
 * permission request is needed. onActivityResult passes the permission flow's result code back as
 * this activity's result. The review post reports to handlers: success updates the cached movie's
 * self review, and failure shows a toast.
 */
package com.elrorix.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.facebook.Session;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;

import java.util.Arrays;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.SelfNewReview;
import net.elrorix.android.model.UserReview;

public class FacebookPublish extends FragmentActivity {

	@Override
	protected void onCreate(Bundle onSaveInstanceState) {
		super.onCreate(onSaveInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			// A missing FACEBOOK_POST_REVIEW extra defaults to false.
			this.shouldPostReview = extras.getBoolean("FACEBOOK_POST_REVIEW", false);
			this.movieId = extras.getLong("MOVIE_ID");
		} else {
			this.shouldPostReview = false;
		}
		Session session = Session.getActiveSession();
		// hasRequestedPublishPermission returns true for a null or unopened session, so those
		// cases also finish here with RESULT_OK.
		if ((session != null) && session.isOpened() && !hasRequestedPublishPermission()) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
					Arrays.asList("publish_actions"));
			session.requestNewPublishPermissions(newPermissionsRequest);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.v("FlxFb", "FacebookPublish.onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
		final Session session = Session.getActiveSession();
		session.onActivityResult(this, requestCode, resultCode, data);
		if ((resultCode == RESULT_OK) && shouldPostReview) {
			// The review is removed from ObjectHolder, so it can be taken only once.
			final SelfNewReview newReview = (UserReview) ObjectHolder.instance().remove("FACEBOOK_NEW_REVIEW");
			Handler wtsSuccess = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DiWrap.elrorixComponent(FacebookPublish.this)
							.movieCache().getMovie(newReview.getMovieId()).updateSelfReview(newReview, false);
				}
			};
			// The activity finishes right after starting the post, and the outcome arrives later
			// through wtsSuccess or wtsError.
			ProfileDao.postUserMovieReview(wtsSuccess, wtsError, ElrorixApplication.getElrorixId(), newReview,
					ApiBuilder.RatingSourceCode.APW);
		}
		setResult(resultCode);
		finish();
	}

	/**
	 * True when there is no opened session, or when publish_actions is among the granted or
	 * declined permissions. Example: an open session with only public_profile granted and nothing
	 * declined returns false.
	 */
	public static boolean hasRequestedPublishPermission() {
		Session session = Session.getActiveSession();
		boolean hasRequestedPublishPermission = (session == null) || !session.isOpened();
		if (!hasRequestedPublishPermission && (session != null)) {
			hasRequestedPublishPermission = session.getPermissions().contains("publish_actions");
		}
		if (!hasRequestedPublishPermission && (session != null)) {
			hasRequestedPublishPermission = session.getDeclinedPermissions().contains("publish_actions");
		}
		return hasRequestedPublishPermission;
	}

	private boolean shouldPostReview;
	private long movieId;
	/**
	 * Shows a short toast when posting the review fails.
	 */
	private final Handler wtsError = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(FacebookPublish.this, 2131231240, Toast.LENGTH_SHORT).show();
		}
	};
}
