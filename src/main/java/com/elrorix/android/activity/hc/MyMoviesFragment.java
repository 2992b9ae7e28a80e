/*
 * Shows the My Movies screen: a profile header with the user's counts, panels for logging in to or
 * out of Facebook, Elrorix and Netflix, and shortcuts to the user's lists, friends, top actors and
 * photos. onCreateView inflates the layout and wires the panels to onClick. onResume reads the
 * AccountManager state and either fills the page right away or asks ProfileDao to fetch the user,
 * with fetchUserHandler or errorHandler finishing the work. populatePage is the single place that
 * sets panel text and visibility, and each logout confirmation in onCreateDialog calls it again.
 * On its first resume the fragment also posts a message that opens the initial child fragment in
 * Main.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.SessionEvents;
import com.elrorix.android.activity.common.NetflixQueueFragment;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.FacebookAuth;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.ElrorixLoginPage;
import net.elrorix.android.FriendsPage;
import net.elrorix.android.FriendsRatedPage;
import net.elrorix.android.MoviesIWantToSeePage;
import net.elrorix.android.MyRatedPage;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

/**
 * Fragments need API level 11, so lint checks on this class are made against that level.
 */
@TargetApi(11)
public class MyMoviesFragment extends ElrorixFragment implements
		View.OnClickListener {
	/**
	 * Log prefix; getClass() returns the runtime class, so a subclass logs under its own name.
	 */
	protected final String className = this.getClass().getName();

	private static final boolean TEMP_ENABLE_LOGIN = true;
	/**
	 * Ids passed to onCreateDialog. Each value matches one case of its switch.
	 */
	private static final int DIALOG_LOGOUT_FACEBOOK = 0;
	private static final int DIALOG_LOGOUT_ELRORIX = 1;
	private static final int DIALOG_LOGOUT_NETFLIX = 2;
	private static final int DIALOG_WINDOWREFRESH = 3;
	private static final int DIALOG_PRIVACY = 4;

	TextView mRatedText, mElrorixNewsText, mWantToSeeText, mMovieListsText,
			mCollectionText, mFriendText, mPhotosText, mActorsText, mNetflixText;

	RelativeLayout mHeaderLayout;
	RelativeLayout mFacebookLayout, mElrorixLayout, mNetflixLayout;
	TextView mFriendRatedText, mFacebookStatus, mElrorixStatus,
			mNetflixLoginMessage;
	ImageView mFacebookIcon;
	ImageView mElrorixIcon, mNetflixLoginButton;
	ImageView userImage;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. The
	 * message may be handled after the fragment has left its activity, so the activity is checked
	 * again inside handleMessage.
	 */
	private Handler initialContentLoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Main main = (Main) getActivity();
			// getActivity() returns null once the fragment is detached, and isRemoving() is true
			// while it is being removed. Either case skips the launch.
			if (main != null && !isRemoving()) {

				Intent intent = new Intent();

				// The target comes from getInitialFragment(), so a subclass can change which
				// fragment opens first.
				main.startFragment(intent, getInitialFragment());
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.d("FlxMain", className + ".onCreateView");

		// Inflating with a null parent means the root's XML layout parameters are not applied.
		View v = inflater.inflate(R.layout.mymovies_page, null);
		mNetflixLayout = (RelativeLayout) v
				.findViewById(R.id.settingsNetflixLogin);
		// Netflix is only offered in the US and Canada
		if (!LocationFacade.isUsLocale() && !LocationFacade.isCanadaLocale())
			mNetflixLayout.setVisibility(View.GONE);
		else {
			// The Netflix panel is clickable only when it is visible.
			mNetflixLayout.setOnClickListener(this);
			mNetflixLayout.setFocusable(true);
		}
		mNetflixLoginMessage = (TextView) v
				.findViewById(R.id.settingsNetflixStatus);
		mNetflixLoginButton = (ImageView) v
				.findViewById(R.id.settingsNetflixConnect);
		mNetflixText = (TextView) v.findViewById(R.id.mymovies_panel_netflix);
		mMovieListsText = (TextView) v
				.findViewById(R.id.mymovies_sub_movielists);
		mCollectionText = (TextView) v
				.findViewById(R.id.mymovies_panel_mycollection);
		mCollectionText.setOnClickListener(this);
		mCollectionText.setFocusable(true);
		mWantToSeeText = (TextView) v.findViewById(R.id.mymovies_panel_wts);
		mWantToSeeText.setOnClickListener(this);
		mWantToSeeText.setFocusable(true);
		mRatedText = (TextView) v.findViewById(R.id.mymovies_panel_rated);
		mRatedText.setOnClickListener(this);
		mRatedText.setFocusable(true);
		mFriendRatedText = (TextView) v
				.findViewById(R.id.mymovies_panel_friendratings);
		mFriendRatedText.setOnClickListener(this);
		mFriendRatedText.setFocusable(true);
		mFriendText = (TextView) v.findViewById(R.id.myFriends);
		mFriendText.setOnClickListener(this);
		mFriendText.setFocusable(true);
		mPhotosText = (TextView) v.findViewById(R.id.topPhotos);
		mPhotosText.setOnClickListener(this);
		mPhotosText.setFocusable(true);
		mActorsText = (TextView) v.findViewById(R.id.topActors);
		mActorsText.setOnClickListener(this);
		mActorsText.setFocusable(true);
		mElrorixNewsText = (TextView) v
				.findViewById(R.id.funstuff_news_panel);
		// The news panel is always hidden, whatever the account state.
		mElrorixNewsText.setVisibility(View.GONE);
		mFacebookLayout = (RelativeLayout) v
				.findViewById(R.id.mymovies_panel_fb);
		// Icon and status are looked up inside the Facebook panel's subtree, not the whole page.
		mFacebookIcon = (ImageView) mFacebookLayout
				.findViewById(R.id.mymovies_image_login);
		mFacebookStatus = (TextView) mFacebookLayout
				.findViewById(R.id.settings_facebook_status);
		mFacebookLayout.setOnClickListener(this);
		mFacebookLayout.setFocusable(true);

		mElrorixLayout = (RelativeLayout) v
				.findViewById(R.id.settingsElrorixLogin);
		mElrorixLayout.setOnClickListener(this);
		mElrorixLayout.setFocusable(true);
		mElrorixIcon = (ImageView) v
				.findViewById(R.id.settingsElrorixConnect);
		mElrorixStatus = (TextView) v.findViewById(R.id.settingsElrorixStatus);

		mHeaderLayout = (RelativeLayout) v.findViewById(R.id.mymovies_header);
		// The profile image sits inside the header, so hiding the header also hides it.
		userImage = (ImageView) mHeaderLayout.findViewById(R.id.mymovies_image);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d("FlxMain", className + ".onResume");
		trackPage();

		// There are three cases. A live session fills the page at once, image included. Stored
		// credentials without a session first show Main's loading dialog (message 1) and then
		// fetch the user; fetchUserHandler fills the page when the data arrives. With neither, the
		// page is filled from whatever AccountManager holds.
		if (AccountManager.instance().hasUserSession()) {
			populatePageWithUserSession();
		} else if (AccountManager.instance().hasUserCredential()) {
			((Main) getActivity()).mShowDialogHandler.sendEmptyMessage(1);
			ProfileDao.fetchUser(getActivity(), fetchUserHandler, errorHandler, null);
		} else {
			populatePage();
		}

		// The flag is set before the message is posted, so later resumes of the fragment do not
		// open the initial fragment again.
		if (!isInitialContentLoaded) {
			isInitialContentLoaded = true;
			initialContentLoadingHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Used both by the first-resume launch and by the Facebook and Elrorix logout confirmations to
	 * reset the content area.
	 */
	protected Class<? extends ElrorixFragment> getInitialFragment() {
		return CollectionPromoFragment.class;
	}

	private void populatePageWithUserSession() {
		User user = AccountManager.instance().getUser();
		// If a bitmap comes back, it is shown. If there is none and the user has no profile URL,
		// the default user drawable is used. If there is no bitmap but a URL exists, the current
		// image is left unchanged.
		Bitmap image = user.getProfileBitmap(userImage);
		if (image != null) {
			userImage.setImageBitmap(image);
		} else if (!user.isProfileUrlAvailable()) {
			userImage.setImageResource(R.drawable.user);
		}
		populatePage();
	}

	/**
	 * Populates the account panels and the profile header.
	 */
	private void populatePage() {
		User user = AccountManager.instance().getUser();
		Main main = (Main) getActivity();
		// Resources and views are used only while the fragment is attached and not being removed.
		// Otherwise nothing on the page changes.
		if (main != null && !isRemoving()) {
			// A stored Netflix user id means the account is connected. The queue panel is then
			// shown and the Netflix panel offers logout; otherwise it offers to connect and the
			// queue panel is hidden.
			if (ElrorixApplication.getNetflixUserId() != null) {
				Logger.d("FlxMain",
						"MyMoviesFragment.populatePage netflix id:"
								+ ElrorixApplication.getNetflixUserId());
				// Handle already connected to netflix case.
				mNetflixText.setVisibility(View.VISIBLE);
				mNetflixText.setOnClickListener(this);
				mNetflixText.setFocusable(true);
				mNetflixLoginMessage.setText(getResources().getString(
						R.string.logout_of_netflix));
				mNetflixLoginButton.setImageResource(R.drawable.button_logout);
			} else {
				// Handle not-connected-with-netflix case.
				mNetflixLoginMessage.setText(getResources().getString(
						R.string.connect_your_account));
				mNetflixLoginButton.setImageResource(R.drawable.button_login);
				mNetflixText.setVisibility(View.GONE);
			}
			if (user != null) {
				// The platform decides which login panel shows "logged in as" with a logout button
				// and which is hidden. A value other than "FBK" or "FLX" leaves both panels as
				// they were.
				String platform = ElrorixApplication.getPlatform();
				String loggedInAs = getResources().getString(
						R.string.logged_in_as);

				// populate credential

				if ("FBK".equals(platform)) {
					// connected to facebook
					mFacebookStatus.setText(String.format(loggedInAs,
							user.displayName));
					mFacebookIcon.setImageResource(R.drawable.button_logout);
					mElrorixLayout.setVisibility(View.GONE);
				} else if ("FLX".equals(platform)) {
					mElrorixStatus.setText(String.format(loggedInAs,
							user.displayName));
					mElrorixIcon.setImageResource(R.drawable.button_logout);
					mFacebookLayout.setVisibility(View.GONE);
				}

				// populate header
				mHeaderLayout.setVisibility(View.VISIBLE);
				mFriendText.setVisibility(View.VISIBLE);

				TextView userName = (TextView) mHeaderLayout
						.findViewById(R.id.mymovies_header_username);
				userName.setText(user.displayName);

				ImageView frame = (ImageView) mHeaderLayout
						.findViewById(R.id.mymovies_frame);

				if ("FLX".equals(platform))
					frame.setBackgroundResource(R.drawable.elrorix_frame);
				else if ("FBK".equals(platform))
					frame.setBackgroundResource(R.drawable.mymovies_image_frame);

				// populate my friends, ratings, wts, collections
				TextView profileFriend = (TextView) mHeaderLayout
						.findViewById(R.id.profileFriends);
				// Each count is the number followed by a label, for example a friendCount of 3
				// gives "3 " plus the profile_friends string.
				profileFriend.setText(String.valueOf(user.friendCount) + " "
						+ getResources().getString(R.string.profile_friends));
				TextView profileRatings = (TextView) mHeaderLayout
						.findViewById(R.id.profileRatings);
				profileRatings.setText(String.valueOf(user.ratingCount) + " "
						+ getResources().getString(R.string.profile_ratings));
				TextView profileWTS = (TextView) mHeaderLayout
						.findViewById(R.id.profileWantToSee);
				profileWTS.setText(String.valueOf(user.wtsCount) + " "
						+ getResources().getString(R.string.profile_wts));
				TextView profileCollections = (TextView) mHeaderLayout
						.findViewById(R.id.profileCollections);
				int collectionCount = user.collectionsCount;
				// A count of 0 or less hides the collections line. For example, 4 shows "4 " plus
				// the profile_collected string.
				if (collectionCount > 0) {
					profileCollections.setText(String
							.valueOf(collectionCount)
							+ " "
							+ getResources().getString(
									R.string.profile_collected));
					profileCollections.setVisibility(View.VISIBLE);
				} else
					profileCollections.setVisibility(View.GONE);

				// In this branch the list and collection panels are only ever made visible, never
				// hidden.
				if (user.collectionsCount > 0) {
					mMovieListsText.setVisibility(View.VISIBLE);
					mCollectionText.setVisibility(View.VISIBLE);
				}
			} else {
				// not logged in

				String connectAccount = getResources().getString(
						R.string.connect_your_account);
				// Logged-out state: the header is hidden, and both login panels are reset to
				// "connect" with their login buttons and made visible.
				mHeaderLayout.setVisibility(View.GONE);

				mFacebookStatus.setText(connectAccount);
				mFacebookIcon.setImageResource(R.drawable.button_fblogin);
				mFacebookLayout.setVisibility(View.VISIBLE);

				mElrorixStatus.setText(connectAccount);
				mElrorixIcon.setImageResource(R.drawable.button_login);
				mElrorixLayout.setVisibility(View.VISIBLE);
				mFriendText.setVisibility(View.GONE);
				mMovieListsText.setVisibility(View.GONE);
				mCollectionText.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Runs when ProfileDao has fetched the user. It removes the loading dialog, if Main still has
	 * one, by sending message 1, and then fills the page as a live session.
	 */
	private final Handler fetchUserHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Main main = (Main) getActivity();
			if (main != null && !isRemoving()) {
				if (main.mLoadingDialog != null)
					main.mRemoveDialogHandler.sendEmptyMessage(1);
				populatePageWithUserSession();
			}
		}
	};

	/**
	 * Runs when the fetch fails. It removes the loading dialog the same way and logs the message.
	 * Only a DaoException in msg.obj reaches ErrorDialog; any other payload is only logged.
	 */
	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Main main = (Main) getActivity();
			if (main != null && !isRemoving()) {
				if (main.mLoadingDialog != null)
					main.mRemoveDialogHandler.sendEmptyMessage(1);
				Logger.e("FlxMain",
						"MyMoviesFragment.errorHandler: " + msg);
				if (msg.obj instanceof DaoException) {
					ErrorDialog.handleException((DaoException) msg.obj,
							(Main) getActivity());
				}
			}
		}
	};

	/**
	 * Each call builds a new dialog. An id outside the five constants returns null, so callers
	 * must pass one of them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder facebookAlertBuilder, elrorixAlertBuilder, netflixAlertBuilder;
		String title, message;
		AlertDialog dialog = null;

		switch (id) {

		case DIALOG_LOGOUT_FACEBOOK:
			facebookAlertBuilder = new AlertDialog.Builder(getActivity());
			// The provider name is given as the format argument to both the shared title string
			// and the shared message string.
			title = String.format(
					getResources()
							.getString(R.string.mymovies_logout_dialog_title),
					"Facebook");
			message = String.format(getResources().getString(
					R.string.mymovies_logout_dialog_message), "Facebook");
			facebookAlertBuilder.setTitle(title);
			facebookAlertBuilder.setMessage(message);
			facebookAlertBuilder.setCancelable(true);

			facebookAlertBuilder.setPositiveButton(getResources().getString(
					R.string.label_logout),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// actual logout request
							AccountManager.instance().fbLogout();
							((Main) getActivity()).startFragment(new Intent(),
									getInitialFragment(), 0,
									MyMoviesFragment.class);
							populatePage();
						}
					});
			facebookAlertBuilder.setNegativeButton(getResources().getString(
					R.string.label_cancel), null);

			dialog = facebookAlertBuilder.create();
			break;

		case DIALOG_LOGOUT_ELRORIX:
			elrorixAlertBuilder = new AlertDialog.Builder(getActivity());
			title = String.format(
					getResources()
							.getString(R.string.mymovies_logout_dialog_title),
					"Elrorix");
			message = String.format(getResources().getString(
					R.string.mymovies_logout_dialog_message), "Elrorix");

			elrorixAlertBuilder.setTitle(title);
			elrorixAlertBuilder.setMessage(message);
			elrorixAlertBuilder.setCancelable(true);

			elrorixAlertBuilder.setPositiveButton(getResources().getString(
					R.string.label_logout),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// actual logout request
							AccountManager.instance().onFlxLogout();
							((Main) getActivity()).startFragment(new Intent(),
									getInitialFragment(), 0,
									MyMoviesFragment.class);
							populatePage();
						}
					});
			elrorixAlertBuilder.setNegativeButton(getResources().getString(
					R.string.label_cancel), null);

			dialog = elrorixAlertBuilder.create();
			break;
		case DIALOG_LOGOUT_NETFLIX:
			netflixAlertBuilder = new AlertDialog.Builder(getActivity());
			title = String.format(
					getResources()
							.getString(R.string.mymovies_logout_dialog_title),
					"Netflix");
			message = String.format(getResources().getString(
					R.string.mymovies_logout_dialog_message), "Netflix");

			netflixAlertBuilder.setTitle(title);
			netflixAlertBuilder.setMessage(message);
			netflixAlertBuilder.setCancelable(true);

			netflixAlertBuilder.setPositiveButton(getResources().getString(
					R.string.label_logout),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// actual netflix logout request
							ElrorixApplication.setNetflixOAuthToken(null);
							ElrorixApplication
									.setNetflixOAuthTokenSecret(null);
							ElrorixApplication.setNetflixUserId(null);

							populatePage();

						}
					});
			netflixAlertBuilder.setNegativeButton(getResources().getString(
					R.string.label_cancel), null);

			dialog = netflixAlertBuilder.create();
			break;

		// Only a cancel button, which dismisses the dialog.
		case DIALOG_WINDOWREFRESH:
			dialog = new AlertDialog.Builder(getActivity())
					.setMessage("Refresh the window").setTitle("Window Refresh")
					.setCancelable(true)
					.setNegativeButton(getResources().getString(
							R.string.label_cancel), null).create();
			break;
		// The OK button's listener is empty, so it only dismisses. The positive button opens the
		// privacy policy URL from resources in an app that handles ACTION_VIEW.
		case DIALOG_PRIVACY:
			dialog = new AlertDialog.Builder(getActivity())
					.setMessage(
							getResources().getString(R.string.tag_privacy_policy))
					.setTitle(
							getResources().getString(R.string.privacy_policy))
					.setCancelable(true)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setCancelable(true)
					.setPositiveButton(
							getResources().getString(R.string.privacy_policy),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent goWeb = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(getResources().getString(
													R.string.url_pp)));
									startActivity(goWeb);
								}
							}).create();
			break;
		default:
		}
		return dialog;
	}

	/**
	 * Opens the page or dialog belonging to the clicked panel.
	 */
	@Override
	public void onClick(View v) {
		// The user and platform username are read once per click and shared by every case below.
		User user = AccountManager.instance().getUser();
		String platformUsername = ElrorixApplication.getPlatformUsername();

		switch (v.getId()) {
		case R.id.topPhotos:
			Intent photoGalleryIntent = new Intent();
			// The photo gallery reads this extra to pick which set of photos to show.
			photoGalleryIntent.putExtra("KEY_PHOTO_FILTER", "top-actresses");
			((Main) getActivity()).startFragment(photoGalleryIntent,
					PhotoGalleryFragment.class, 0, MyMoviesFragment.class);
			break;

		case R.id.topActors:
			((Main) getActivity()).startFragment(new Intent(),
					TopActorsFragment.class);
			break;
		case R.id.mymovies_panel_mycollection:
			// The intent carries the target class to Main.startFragment rather than starting an
			// activity itself.
			Intent intent = new Intent(getActivity(),
					MyMovieCollectionFragment.class);
			((Main) getActivity()).startFragment(intent,
					MyMovieCollectionFragment.class);

			break;
		case R.id.mymovies_panel_netflix:
			Intent nIntent = new Intent(getActivity(),
					NetflixQueueFragment.class);
			// SINGLE_TOP is set on the intent passed to Main.startFragment; unlike the other
			// panels, this one sets it.
			nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((Main) getActivity()).startFragment(nIntent,
					NetflixQueueFragment.class);
			break;
		case R.id.mymovies_panel_wts:
			// The four list and friend panels open separate activities with startActivity, not
			// fragments inside Main.
			Intent wtsLaunchActivity = new Intent(getActivity(),
					MoviesIWantToSeePage.class);
			// Each launched page receives "net.elrorix.IsConnected", which is true exactly when a
			// platform username is stored.
			if (platformUsername != null) {
				wtsLaunchActivity.putExtra("net.elrorix.IsConnected", true);
			} else {
				wtsLaunchActivity.putExtra("net.elrorix.IsConnected", false);
			}
			startActivity(wtsLaunchActivity);
			break;
		case R.id.mymovies_panel_rated:
			Intent ratedLaunchActivity = new Intent(getActivity(),
					MyRatedPage.class);
			if (platformUsername != null) {
				ratedLaunchActivity.putExtra("net.elrorix.IsConnected", true);
			} else {
				ratedLaunchActivity.putExtra("net.elrorix.IsConnected", false);
			}
			startActivity(ratedLaunchActivity);
			break;
		case R.id.mymovies_panel_friendratings:
			Intent friendsRatedLaunchActivity = new Intent(getActivity(),
					FriendsRatedPage.class);
			if (platformUsername != null) {
				friendsRatedLaunchActivity.putExtra(
						"net.elrorix.IsConnected", true);
			} else {
				friendsRatedLaunchActivity.putExtra(
						"net.elrorix.IsConnected", false);
			}
			startActivity(friendsRatedLaunchActivity);
			break;
		case R.id.myFriends:
			Intent friendLaunchActivity = new Intent(getActivity(),
					FriendsPage.class);
			if (platformUsername != null) {
				friendLaunchActivity.putExtra("net.elrorix.IsConnected", true);
			} else {
				friendLaunchActivity
						.putExtra("net.elrorix.IsConnected", false);
			}
			startActivity(friendLaunchActivity);
			break;
		case R.id.mymovies_panel_fb:
			// Without a user, or while logged in through Elrorix, this panel acts as a Facebook
			// login. Otherwise it offers Facebook logout.
			if (user == null
					|| "FLX".equals(ElrorixApplication.getPlatform())) {
				Intent launchActivity = new Intent(getActivity(),
						FacebookAuth.class);
				startActivity(launchActivity);
			} else {
				// A valid Facebook session is told that logout is beginning before the
				// confirmation appears. The dialog is shown whether or not the session is valid.
				if (ElrorixApplication.sFacebook.isSessionValid()) {
					SessionEvents.onLogoutBegin();
				}
				// onCreateDialog is called directly rather than through a managed-dialog call, so
				// each click builds and shows a new dialog.
				Dialog dialog = onCreateDialog(DIALOG_LOGOUT_FACEBOOK);
				dialog.show();
			}
			break;
		case R.id.settingsElrorixLogin:
			// The Elrorix panel keys on the platform username rather than on the user object, so
			// a user with no platform username still gets the login page.
			if (platformUsername == null
					|| "FBK".equals(ElrorixApplication.getPlatform())) {
				Intent launchActivity = new Intent(getActivity(),
						ElrorixLoginPage.class);
				startActivity(launchActivity);
			} else {
				Dialog dialog = onCreateDialog(DIALOG_LOGOUT_ELRORIX);
				dialog.show();
			}
			break;
		case R.id.settingsNetflixLogin:
			// If we're not connected to netflix, try connecting by
			// opening the NetflixAuthFragment
			if (ElrorixApplication.getNetflixUserId() == null) {
				// The auth screen is opened as a fragment inside Main. Once it stores a Netflix
				// user id, the next populatePage shows the connected state.
				Intent launchActivity = new Intent(getActivity(),
						NetflixAuthFragment.class);
				((Main) getActivity()).startFragment(launchActivity,
						NetflixAuthFragment.class);

			} else {
				// disconnect
				Dialog dialog = onCreateDialog(DIALOG_LOGOUT_NETFLIX);
				dialog.show();
			}
			break;
		default:
			// Clicks on any other view id are only logged.
			Logger.e("FlxMain", "MyMovies.onClick");
		}
	}

	/**
	 * Static, so the constant 5 can be read without an instance.
	 */
	public static int getFlixFragId() {
		return 5;
	}

	@Override
	public void trackPage() {
		// Records the page view with its path and title; onResume calls it on each resume.
		Trackers.instance().track("/mymovies/home", "My Movies - Settings");
	}
}
