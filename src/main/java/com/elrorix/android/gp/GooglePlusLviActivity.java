/*
 * Activity base that turns a tapped showtime into a choice of buying tickets, adding it to a
 * calendar, or adding it and inviting friends through a Google+ share. When Google+ is enabled, a
 * PlusClient is built in onCreate, connected in onStart and disconnected in onStop.
 * ShowtimesClickableCallback packs theater, movie and showtime data into a Bundle and shows the
 * choice dialog. Calendar choices send the event to GooglePlusDao, whose reply arrives in
 * calendarHandler. For invitations, the bundle is parked in ObjectHolder under className and the
 * shouldInviteFriends flag carries the choice until the handler builds the share post.
 */
package com.elrorix.android.gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.activity.common.ParseDeepLinkActivity;
import com.elrorix.android.analytics.GplusTracker;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

import java.util.Calendar;
import java.util.Date;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.LviActivity;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.TicketInfoPage;
import net.elrorix.android.data.GooglePlusDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;
import net.elrorix.android.model.User;

public class GooglePlusLviActivity extends LviActivity implements 
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * Bundle keys shared by ShowtimesClickableCallback, the choice dialog and
	 * GooglePlusHelper.createPrefilledText.
	 */
	public static final String SHOWTIMES_ID = "SHOWTIMES_ID";
	public static final String SHOWTIME_TITLE = "SHOWTIME_TITLE";
	public static final String THEATER_ID = "THEATER_ID";
	public static final String THEATER_HAS_TICKET = "THEATER_HAS_TICKET";
	public static final String SHOWTIME = "SHOWTIME";
	public static final String THEATER_NAME = "THEATER_NAME";
	public static final String SHOWTIME_MIDNIGHT = "SHOWTIME_MIDNIGHT";
	public static final String MOVIE_ID = "MOVIE_ID";

	public static final String CALL_TO_ACTION_JOIN = "JOIN";

	/**
	 * Read once in onCreate. The lifecycle methods check it because mPlusClient and the progress
	 * dialog exist only when it is true.
	 */
	private boolean isGplusEnabled;
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	/**
	 * Set by onConnectionFailed and cleared after a successful resolution in onActivityResult.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Ties startResolutionForResult in onConnectionFailed to the retry in onActivityResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int DIALOG_CHOOSE = 900913;
	/**
	 * Set by the dialog's calendar actions and read by calendarHandler. It must live on the
	 * activity because the DAO reports back through a handler, not a return value.
	 */
	private boolean shouldInviteFriends;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		isGplusEnabled = GooglePlusHelper.isGooglePlusEnabled();
		if (isGplusEnabled) {
			mPlusClient = GooglePlusHelper.instantiatePlusClient(this, this, this);
			mConnectionProgressDialog = new ProgressDialog(this);
			mConnectionProgressDialog.setMessage(getString(R.string.signing_in_status));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isGplusEnabled) {
			mPlusClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isGplusEnabled) {
			mPlusClient.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, whether or not Google+ is enabled.
		calendarHandler.cancel();
		// Drops any bundle parked for an invitation whose calendar reply never arrived.
		ObjectHolder.instance().remove(className);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Only a successful resolution retries the connection. A cancelled one leaves the client
		// disconnected and mConnectionResult set.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CHOOSE:
			final long movieId = bundle.getLong(MOVIE_ID);
			final String showtime = bundle.getString(SHOWTIME);
			final boolean hasTicket = bundle.getBoolean(THEATER_HAS_TICKET);
			
			// The click switch below assumes this item order. With tickets it is buy, calendar,
			// calendar plus invite. Without tickets it is calendar, then calendar plus invite, so
			// index 2 acts only when hasTicket is true.
			int itemsResId = hasTicket ? R.array.showtime_calendar_buy_action : R.array.showtime_calendar_action;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String title = getDialogTitle(showtime, bundle.getBoolean(SHOWTIME_MIDNIGHT));
			builder.setTitle(title);
			builder.setItems(itemsResId,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Each unbraced else covers only the single call that follows it.
								if(hasTicket) {
									buyTickets();
								} else 
								addToCalendar();
								break;
							case 1:
								if(hasTicket) {
									addToCalendar();
								} else
								addToCalendarAndInviteFriends();
								break;
							case 2:
								if(hasTicket) {
									addToCalendarAndInviteFriends();
								}
								break;
							}
						}
						private void addToCalendar() {
							shouldInviteFriends = false;
							createCalendarEvent(bundle);
							GplusTracker.onAddToCalendar(className);
						}
						private void addToCalendarAndInviteFriends() {
							shouldInviteFriends = true;
							createCalendarEvent(bundle);
							// Parked under className so calendarHandler can fetch the bundle once
							// the event id comes back.
							ObjectHolder.instance().put(className, bundle);
							GplusTracker.onAddToCalendarInviteFriends(className);
						}
						private void buyTickets() {
							Intent i = new Intent(GooglePlusLviActivity.this, TicketInfoPage.class);
							i.putExtra(MOVIE_ID, movieId);
							// TicketInfoPage is given the theater id under "id" and the title
							// under "SHOWTIMES_TITLE", not under this class's constants.
							i.putExtra("id", bundle.getLong(THEATER_ID));
							i.putExtra("SHOWTIMES_TITLE", bundle.getString(SHOWTIME_TITLE));
							startActivity(i);
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Builds "<showtime>, <day>", where the day is "today" or the full weekday name. For a
	 * midnight showtime it appends a second line naming the selected day as night and the
	 * following day as morning. tempCal holds that following day and is used only in that suffix.
	 */
	private String getDialogTitle(String showtime, boolean isMidnightShowtime) {
		Date selectedDate = ElrorixApplication.getShowtimesDate();
		Calendar tempCal = Calendar.getInstance();
		tempCal.setTime(selectedDate);
		tempCal.add(Calendar.DATE, 1);
		String dayOfWeek;
		if (DateTimeHelper.isToday(selectedDate)) {
			dayOfWeek = getString(R.string.today);
		} else {
			dayOfWeek = DateTimeHelper.DAY_IN_WEEK_FULL_FORMATTER.format(selectedDate);
		}
		String title = showtime + ", " + dayOfWeek;
		if(isMidnightShowtime) {
			title += "\n(" + DateTimeHelper.ONLY_DAY_IN_WEEK_FORMATTER.format(selectedDate) + " night / " 
					+ DateTimeHelper.ONLY_DAY_IN_WEEK_FORMATTER.format(tempCal.getTime()) + " morning)";
		}
		return title;
	}

	private void createCalendarEvent(Bundle bundle) {
		Logger.d("FlxMain", className + ".createCalendarEvent");
		User user = AccountManager.instance().getUser();
		Date showtimesDate = ElrorixApplication.getShowtimesDate();
		// The show date as yyyyMMdd is joined directly to the formatted showtime to form the
		// single time string sent to createEvent.
		String yyyyMMdd = DateTimeHelper.YEAR_MONTH_DAY_FORMATTER.format(showtimesDate);
		String showtime = DateTimeHelper.formatShowtime(bundle.getString(SHOWTIME));
		String theShowtime = yyyyMMdd.concat(showtime);
		// The user id is parsed as a long, so a non-numeric id throws NumberFormatException here.
		GooglePlusDao.createEvent(Long.parseLong(user.getId()), bundle.getLong(MOVIE_ID),
				bundle.getLong(THEATER_ID), theShowtime, calendarHandler);
	}

	private final DaoHandler calendarHandler = new DaoHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (isMsgSuccess()) {
				// On success the message object is the created event id.
				String eventId = (String) getMsgObj();
				Logger.d("FlxMain", className + ".calendarHandler eventId=" + eventId);
				Toast.makeText(GooglePlusLviActivity.this, "Added to calendar", Toast.LENGTH_LONG).show();
				if(shouldInviteFriends) {
					// Reset before posting, so a later calendar-only reply does not trigger
					// another share.
					shouldInviteFriends = false;
					Bundle bundle = (Bundle)ObjectHolder.instance().get(className);
					postToGooglePlus(eventId, bundle);
				}
			} else {
				ErrorDialog.handleException(getException(), GooglePlusLviActivity.this);
			}
		}
	};

	private void postToGooglePlus(String eventId, Bundle bundle) {
		Logger.d("FlxMain", className + ".postToGooglePlus");
		int errorCode = GooglePlusUtil.checkGooglePlusApp(this);
		// If the Google+ app is missing or unusable, only the library's error dialog is shown. The
		// flag is already cleared, so the user has to pick the invite option again.
		if (errorCode != GooglePlusUtil.SUCCESS) {
			GooglePlusUtil.getErrorDialog(errorCode, this, 0).show();
		} else {
			Date showtimesDate = ElrorixApplication.getShowtimesDate();
			String showDate = DateTimeHelper.formatWeekMonthDay(showtimesDate);
			String showTime = bundle.getString(GooglePlusLviActivity.SHOWTIME);
			long movieId = bundle.getLong(MOVIE_ID);
			PlusShare.Builder builder = new PlusShare.Builder(this, mPlusClient);
			
			String prefilledText = GooglePlusHelper.createPrefilledText(bundle, showDate, showTime);
			builder.setText(prefilledText).setType("text/plain");

			String deepLinkId = ParseDeepLinkActivity.createGPlusMovieDeepLink(movieId);
			// Links the post to the movie both in-app, through the deep link id, and on the web,
			// through the content URL.
			builder.setContentDeepLinkId(deepLinkId, null, null, null);
			builder.setContentUrl(Uri.parse("www.moviesite.example/movie/" + movieId));
			
			String deepLink = ParseDeepLinkActivity.createGPlusJoinDeepLink(
					eventId, movieId, bundle, mPlusClient, showDate, showTime);
			Logger.d("FlxMain", className + ".postToGooglePlus deepLinkId: " + deepLink);
			User user = AccountManager.instance().getUser();
			String joinLink = ParseDeepLinkActivity.createGPlusWebJoinDeepLink(eventId, 
					movieId, user, bundle);
			Logger.d("FlxMain", className + ".postToGooglePlus webDeepLinkId: " + joinLink);
			// The JOIN button carries a web link for browsers and an app deep link, both built
			// from the event id.
			builder.addCallToAction(CALL_TO_ACTION_JOIN, Uri.parse(joinLink), deepLink);
			// Request code 0 is not handled in onActivityResult, so the share's result is ignored.
			startActivityForResult(builder.getIntent(), 0);
		}
	}

	protected ShowtimesClickableCallback getShowtimesClickableCallback(
			Theater theater, Showtimes showtime, Movie movie) {
		// A callback is returned only when Google+ is enabled and the account has a session on
		// mPlusClient; otherwise the result is null.
		return isGplusEnabled && AccountManager.instance().hasGooglePlusSession(mPlusClient) ? 
					new ShowtimesClickableCallback(theater, showtime, movie, this) : null;
	}

	private final View.OnClickListener messagePanelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the settings screen from the message panel.
			Starter.launchSettings(GooglePlusLviActivity.this);
		}
	};

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.d("FlxMain", className + ".onConnectionFailed");
		// A resolution is started only while the progress dialog is visible; otherwise the failure
		// is just stored.
		if (mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, the code falls back to another
					// connect attempt.
					mPlusClient.connect();
				}
			}
		}
		mConnectionResult = result;
	}

	@Override
	public void onConnected() {
		Logger.d("FlxMain", className + ".onConnected");
	}

	@Override
	public void onDisconnected() {
		Logger.d("FlxMain", className + ".onDisconnected");
	}

	/**
	 * Copies theater, showtime and movie values at construction. Each tap then builds a fresh
	 * bundle without holding the model objects.
	 */
	public static class ShowtimesClickableCallback {
		private final String theaterName;
		private final long theaterId;
		private final boolean theaterHasTickets;
		private final String showtimeTitle;
		private final long showtimesId;
		private final long movieId;
		private final Activity activity;

		private ShowtimesClickableCallback(Theater theater, Showtimes showtime, Movie movie,
				Activity activity) {
			theaterName = theater.getProperty("name");
			theaterId = theater.getId();
			theaterHasTickets = theater.hasTickets();
			showtimeTitle = showtime.mMovieTitle;
			showtimesId = showtime.mShowtimesId;
			movieId = movie.getId();
			this.activity = activity;
		}
		
		public void onCallback(String showtime, boolean isMidnight) {
			Logger.d("FlxMain", "ShowtimesClickableCallback.onCallback " + showtime);
			Bundle bundle = new Bundle();
			bundle.putString(THEATER_NAME, theaterName);
			bundle.putLong(THEATER_ID, theaterId);
			bundle.putString(SHOWTIME, showtime);
			bundle.putString(SHOWTIME_TITLE, showtimeTitle);
			bundle.putLong(SHOWTIMES_ID, showtimesId);
			bundle.putBoolean(THEATER_HAS_TICKET, theaterHasTickets);
			bundle.putBoolean(SHOWTIME_MIDNIGHT, isMidnight);
			bundle.putLong(MOVIE_ID, movieId);
			// Removing the dialog first makes onCreateDialog run again with this bundle. Otherwise
			// the cached dialog would keep the previous title and actions.
			activity.removeDialog(DIALOG_CHOOSE);
			activity.showDialog(DIALOG_CHOOSE, bundle);
		}
	};
}
