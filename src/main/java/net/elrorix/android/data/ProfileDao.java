/*
 * Keeps the signed-in user in a static field and loads that user's profile, reviews, friends and
 * locker from REST endpoints built by ApiBuilder, turning the JSON replies into User, UserReview,
 * Movie and LockerRight objects. Review and friend lists are cached on User objects: on
 * currentUser, or on friends kept in usersMap by id. They are read back until resetUser,
 * clearBitmapCache or a posted review drops them. The Handler variants run the blocking methods
 * through ThreadHelper.invokeLater and report back through a success Handler or an error Handler,
 * with msg.obj carrying the result or the exception. Locker, stream and license calls go through
 * runForCurrentUser, which fails at once with a USER_ACCT DaoException when no user with an id is
 * loaded. Network, HTTP status and JSON failures become DaoException, except in
 * postUserMovieReview, which throws IOException.
 */
package net.elrorix.android.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.data.TicketDao;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.net.RestClient;
import com.elrorix.android.storage.ObjectCache;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.ThreadHelper;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.elrorix.android.FlixUtils;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.SelfNewReview;
import net.elrorix.android.model.SelfReview;
import net.elrorix.android.model.User;
import net.elrorix.android.model.UserReview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDao {
	/**
	 * Set by fetchUser(Context, String) or createNewUser and cleared by resetUser. Every check
	 * here treats a null user, or one whose id is null, as not logged in.
	 */
	private static User currentUser = null;
	/**
	 * Friends keyed by id, filled by getFriends and emptied by clearBitmapCache.
	 * fetchUser(String), getUserRatedReviews and getUserReviews look here before they look at
	 * currentUser.
	 */
	private static HashMap<String, User> usersMap = new HashMap<String, User>();
	
	/**
	 * Only the "FLX" platform makes a request; any other platform returns null. The reply is
	 * checked for "error" first, so a reply carrying both an error and a token is an error. An
	 * "error" key with an empty message throws nothing and returns null. The User returned is not
	 * stored in currentUser.
	 */
	public static User loginUser(String username, String password, String platform) throws DaoException {
		Logger.d("FlxMain", "ProfileDao.loginUser");
		User user = null;
		if ("FLX".equals(platform)) {
			FormEncodingBuilder params = new FormEncodingBuilder();
			params.add("login", username);
			params.add("password", password);
			// The login and password go to the tokens endpoint as a form-encoded POST.
			RestClient client = new RestClient(ApiBuilder.tokens());
			String response;
			try {
				response = client.post(params).getResponse();
			} catch (IOException ie) {
				DaoException de = DaoException.create(ie);
				Logger.e("FlxMain", "ProfileDao.loginUser DaoException", de);
				throw de;
			}
			JSONObject userObject;
			try {
				userObject = new JSONObject(response);
			} catch (JSONException je) {
				DaoException de = DaoException.create(je);
				Logger.e("FlxMain", "ProfileDao.loginUser DaoException", de);
				throw de;
			}
			if (userObject.has("error")) {
				String error = FlixUtils.copyString(userObject.optString("error"));
				if ((error != null) && (error.length() > 0)) {
					throw DaoException.create(DaoException.Type.USER_ACCT, error);
				}
			} else if (userObject.has("token")) {
				// Clearing the previous user means the next fetchUser loads this account from the
				// viewer api instead of returning the old cached user.
				resetUser();
				user = new User();
				user.parseFromJSON(userObject);
				user.platform = "FLX";

				// Configure app for user if successfully logging in
				ElrorixApplication.setPlatform(user.platform);
				// The app-wide name, session key and id are set from the parsed reply, so
				// parseFromJSON must fill userName, token and id.
				ElrorixApplication.setElrorixUsername(user.userName);
				ElrorixApplication.setElrorixSessionKey(user.token);
				ElrorixApplication.setElrorixId(user.id);
			} else {
				String error = "Incorrect username/password combination. Please try again.";
				throw DaoException.create(DaoException.Type.USER_ACCT, error);
			}
		}
		return user;
	}
	
	public static User getUser() {
		return currentUser;
	}

	/**
	 * When a user with an id is already loaded, successHandler.handleMessage runs right away on
	 * the calling thread. Otherwise the fetch runs in the background and the result is queued with
	 * sendMessage. On success msg.obj is null; on error it is the DaoException.
	 */
	public static void fetchUser(final Context context, final Handler successHandler, final Handler errorHandler, final String origin) {
		if (currentUser == null || currentUser.id == null) {
			ThreadHelper.invokeLater(new Runnable() {

				@Override
				public void run() {
					try {
						fetchUser(context, origin);
						successHandler.sendMessage(Message.obtain(null, 0, null));
					} catch (DaoException de) {
						errorHandler.sendMessage(Message.obtain(null, 0, de));
					}
				}
			});
		} else {
			successHandler.handleMessage(Message.obtain(null, 0, null));
		}
	}
	
	/**
	 * The method is static synchronized, so calls to it run one at a time. A caller that waited
	 * for the lock finds currentUser already set and returns it without making a second request.
	 */
	public static synchronized User fetchUser(Context context, String origin) throws DaoException {
		Logger.d("FlxMain", "ProfileDao.fetchUser currentUser=" + currentUser);
		String response;
		if ((currentUser == null) || (currentUser.id == null)) {
			final boolean isConnected = ElrorixApplication.isConnected();
			ObjectCache oc = new ObjectCache(context);
			if (!isConnected) {
				// When offline, the last viewer reply saved by ObjectCache is used instead. With
				// nothing saved, a NETWORK error is thrown.
				response = oc.getViewerJson();
				if (response == null) {
					throw DaoException.create(DaoException.Type.NETWORK, "Network offline");
				}
			} else {
				RestClient client = new RestClient(ApiBuilder.viewer(origin));
				try {
					response = client.get(false).getResponse();
				} catch (IOException ie) {
					throw DaoException.create(ie);
				}
			}

			if (response != null) {
				try {
					JSONObject userObj = new JSONObject(response);
					Logger.d("FlxMain", "ProfileDao.fetchUser userObj:" + userObj);
					// With null as the fallback, a reply without an "error" key passes this check.
					String error = userObj.optString("error", null);
					if (error != null) {
						Logger.e("FlxMain", "ProfileDao.fetchUser error " + error);
						throw DaoException.create(DaoException.Type.USER_ACCT, error);
					}
					final User user = new User();
					user.parseFromJSON(userObj);
					// currentUser is replaced only after the reply has parsed without error, so a
					// failed fetch leaves the previous value in place.
					currentUser = user;
				} catch (JSONException je) {
					throw DaoException.create(je);
				}
				
				// Only a reply fetched online is saved, so the cache always holds the last network
				// reply and never rewrites itself from the cache.
				if (isConnected) {
					oc.saveViewerJson(response);
				}
				if (isConnected) {
					// remove takes the id out of ObjectHolder, so a pending retail user is linked
					// at most once, and only while online.
					final Object retailUserId = ObjectHolder.instance().remove("retailUserId");
					if (retailUserId != null && retailUserId instanceof String) {
						TicketDao.linkRetailUser((String) retailUserId);
					}
				}
			} else {
				// This is reached when the network client returns a null body.
				throw DaoException.create(DaoException.Type.SERVER_DATA, "No response");
			}
		}
		// With a user already loaded, no request is made and the cached object is returned.
		return currentUser;
	}

	/**
	 * The current user, loaded through the viewer api when not loaded yet, with no origin sent.
	 */
	public static User fetchUser() throws DaoException {
		return fetchUser(ElrorixApplication.getContext(), null);
	}

	/**
	 * The user a profile page shows, by the id its PLATFORM_ID extra carries: a friend kept by
	 * getFriends, or the current user. Any other id gets a User holding only that id, whose
	 * reviews the page then fetches by id.
	 */
	public static User fetchUser(String userId) throws DaoException {
		User user = usersMap.get(userId);
		if (user == null) {
			user = fetchUser();
			// An id equal to the app's platform id also yields the current user, even when it
			// differs from user.id.
			if (!userId.equals(user.id) && !userId.equals(ElrorixApplication.getPlatformId())) {
				user = new User();
				user.id = userId;
			}
		}
		return user;
	}

	/**
	 * Only the current user is cleared; friends in usersMap and their cached lists stay.
	 */
	public static void resetUser() {
		currentUser = null;
	}
	
	public static void createNewUser() {
		// The new User has a null id, so the "not logged in" checks still hold and fetchUser will
		// still load it from the viewer api.
		currentUser = new User();
	}
	
	public static void tokenSwapBackground() {
		// The swap runs in the background and its result is not reported to anyone; a failure only
		// reaches the log.
		ThreadHelper.invokeLater(new Runnable() {
			
			public void run() {
				try {
					tokenSwap();
				} catch (DaoException de) {
					Logger.e("FlxMain", "ProfileDao.tokenSwap" + de);
				}
			}
		});
		
	}
	
	/**
	 * The POST sends no parameters. The reply is only checked for an "error" key, and nothing from
	 * it is stored. A body that is not JSON becomes a DaoException.
	 */
	private static void tokenSwap() throws DaoException {
		RestClient client = new RestClient(ApiBuilder.tokenSwap());
		String response;
		try {
			response = client.post().getResponse();
		} catch (IOException ie) {
			throw DaoException.create(ie);
		}
		try {
			Logger.d("FlxMain", "ProfileDao.tokenSwap response:" + response);
			JSONObject userObj = new JSONObject(response);
			Logger.d("FlxMain", "ProfileDao.tokenSwap userObj:" + userObj);
			String error = userObj.optString("error", null);
			if (error != null) {
				Logger.e("FlxMain", "ProfileDao.tokenSwap error " + error);
				throw DaoException.create(DaoException.Type.USER_ACCT, error);
			}
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
		
		
	}
	
	public static void postReview(double rating, long movieId, ApiBuilder.RatingSourceCode ratingSource) {
		// The id is read now, on the calling thread, before the background post starts.
		final String elrorixId = ElrorixApplication.getElrorixId();
		final SelfNewReview review = new SelfNewReview(movieId);
		review.stars = rating;

		// The Handler constructor binds to the calling thread's Looper, so this method must be
		// called on a thread that has one, such as the main thread.
		final Handler success = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// On success the cached Movie takes the new review as its self review, so screens
				// that read the movie cache see the new rating.
				DiWrap.elrorixComponentStaticDontUseThis().movieCache().getMovie(movieId).updateSelfReview(review, false);
				return true;
			}
		});

		// A plain Handler does nothing with the messages it receives, so a failed post shows up
		// only in the log of postUserMovieReview.
		ProfileDao.postUserMovieReview(success, new Handler(), elrorixId, review, ratingSource);
	}

	/**
	 * Posts without the news-feed flag. The error Handler gets the IOException as msg.obj; the
	 * success Handler gets the review that was posted.
	 */
	public static void postUserMovieReview(final Handler successHandler, final Handler errorHandler, final String elrorixId, final SelfNewReview review,
			final ApiBuilder.RatingSourceCode ratingSource) {
		ThreadHelper.invokeLater(new Runnable() {

			public void run() {
				try {
					postUserMovieReview(elrorixId, review, false, ratingSource);
				} catch (IOException e) {
					errorHandler.sendMessage(Message.obtain(null, 0, e));
					return;
				}
				successHandler.sendMessage(successHandler.obtainMessage(0, review));
			}
		});
	}

	public static JSONObject postUserMovieReview(String elrorixId, SelfNewReview review, boolean postNewsFeed, ApiBuilder.RatingSourceCode ratingSource)
			throws IOException {
		JSONObject object;
		String scoreString;
		// Star values become the form's score. For example, 4.5 is sent as "4.5" and 4.0 as "4.0",
		// while 5.5 and 6.0 go back to the "+" and "-" marks that parseReview reads.
		if (review.stars == 5.5) {
			scoreString = "+";
		} else if (review.stars == 6.0) {
			scoreString = "-";
		} else {
			scoreString = Double.toString(review.stars);
		}
		FormEncodingBuilder params = new FormEncodingBuilder();
		params.add("score", scoreString);
		// A review with no comment sends an empty review field rather than leaving it out.
		params.add("review", (review.comment != null) ? review.comment : "");
		if (postNewsFeed) {
			params.add("newsfeed", "true");
		}

		ElrorixApplication.addCurrentUserPairs(params);
		// The app's version code is sent with every review post.
		params.add("version", Integer.toString(ElrorixApplication.getVersionCode()));
		RestClient client = new RestClient(ApiBuilder.userMovieReviewBase(elrorixId, review.getMovieId(), ratingSource));
		String response;
		try {
			response = client.post(params).getResponse();
		} catch (IOException ioe) {
			Logger.e("FlxMain", "ProfileDao.postUserMovieReview", ioe);
			throw ioe;
		}

		// The body has already been read by now; a reply that is not a 2xx status is turned into
		// an IOException.
		if (!client.isResponseCodeSuccess()) {
			throw new IOException("Unsuccessful response");
		}

		// Without a current user the reply is not parsed, and an empty object is returned.
		if (currentUser == null) {
			object = new JSONObject();
		} else {
			if (client.isResponseCodeSuccess()) {
				// The cached lists are dropped so that the next getUserReviews,
				// getUserRatedReviews or getWantToSeeReviews call fetches lists that include this
				// review.
				currentUser.reviews = null;
				currentUser.ratedReviews = null;
				currentUser.wantToSeeReviews = null;
			}
			try {
				object = new JSONObject(response);
			} catch (JSONException e) {
				Logger.e("FlxMain", "ProfileDao.postUserMovieReview" + response, e);
				object = new JSONObject();
			}
		}
		return object;
	}
	
	/**
	 * Without a logged-in user, neither Handler is called. A cached list is reported right away
	 * through handleMessage on the calling thread; otherwise up to 50 ratings are fetched in the
	 * background. Errors use what 2, with the DaoException as msg.obj.
	 */
	public static void getUserRatedReviews(final Handler successHandler, final Handler errorHandler) {
		if (currentUser != null && currentUser.id != null) {
			if (currentUser.ratedReviews != null) {
				successHandler.handleMessage(Message.obtain());
			} else {
				final String userId = currentUser.id;
				ThreadHelper.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							final List<UserReview> reviews = getUserRatedReviews(userId, 50);
							// currentUser is read again here because resetUser may have cleared it
							// while the request ran. When it is null, the list is simply not
							// stored.
							if (currentUser != null) {
								currentUser.ratedReviews = reviews;
							}
							successHandler.sendEmptyMessage(0);
						} catch (DaoException e) {
							errorHandler.sendMessage(Message.obtain(null, 2, e));
						}
					}
				});
			}
		}
	}
	
	/**
	 * Loads the current user's want-to-see list (up to 50) into user.wantToSeeReviews, then calls
	 * successHandler; a list already loaded is kept. Without a logged-in user neither handler is
	 * called, as in getUserRatedReviews.
	 */
	public static void getWantToSeeReviews(final Handler successHandler, final Handler errorHandler) {
		if (currentUser != null && currentUser.id != null) {
			if (currentUser.wantToSeeReviews != null) {
				successHandler.handleMessage(Message.obtain());
			} else {
				final String userId = currentUser.id;
				ThreadHelper.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							final List<UserReview> reviews = getWantToSeeReviews(userId, -1, 50, null, null);
							// As in getUserRatedReviews, the list is stored only when a current
							// user still exists when the request returns.
							if (currentUser != null) {
								currentUser.wantToSeeReviews = reviews;
							}
							successHandler.sendEmptyMessage(0);
						} catch (DaoException e) {
							errorHandler.sendMessage(Message.obtain(null, 2, e));
						}
					}
				});
			}
		}
	}

	public static List<UserReview> getWantToSeeReviews(int offset, int limit, String releaseWindow, String sortOrder) throws DaoException {
		// Without a logged-in user, an empty list is returned and no request is made.
		return (currentUser != null && currentUser.id != null) ? getWantToSeeReviews(currentUser.id, offset, limit, releaseWindow, sortOrder) : new ArrayList<UserReview>(0);
	}

	/**
	 * The server's list is filtered down to want-to-see entries. The result is not cached on any
	 * User, unlike the lists filled by getUserReviews.
	 */
	public static List<UserReview> getWantToSeeReviews(String userId, int offset, int limit, String releaseWindow, String sortOrder) throws DaoException {
		final RestClient client = new RestClient(ApiBuilder.userWtsReviews(userId, offset, limit, releaseWindow, sortOrder));
		String response;
		try {
			response = client.get(false).getResponse();
		} catch (IOException ie) {
			throw DaoException.create(ie);
		}
		if (!client.isResponseCodeSuccess()) {
			throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response");
		}
		try {
			final JSONArray jsonReviews = new JSONArray(response);
			final List<UserReview> wtsReviews = new ArrayList<UserReview>();
			// parseReview also refreshes each entry's cached Movie, so this loop updates movies as
			// a side effect.
			for (int i = 0; i < jsonReviews.length(); i++) {
				final JSONObject reviewObject = jsonReviews.getJSONObject(i);
				final UserReview review = parseReview(reviewObject);
				if (review.isWantToSee()) {
					wtsReviews.add(review);
				}
			}
			return wtsReviews;
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}

	/**
	 * Users are looked up in the order usersMap, then currentUser, then a throwaway User. A list
	 * already cached on the user is returned without a request, whatever the limit.
	 */
	public static List<UserReview> getUserRatedReviews(String userId, int limit) throws DaoException {
		User user = usersMap.get(userId);
		if (user == null) {
			if (currentUser != null && userId.equals(currentUser.id)) {
				user = currentUser;
			} else {
				user = new User();
			}
		}
		List<UserReview> ratedReviews;
		if (user.ratedReviews != null) {
			ratedReviews = user.ratedReviews;
		} else {
			// For a known user, getUserReviews fills ratedReviews on the same User object this
			// method resolved. That is why the list is read from user afterwards, and why both
			// methods must resolve users in the same order; for any other id the list is taken
			// from the reviews returned.
			final List<UserReview> reviews = getUserReviews(userId, limit);
			ratedReviews = user.ratedReviews;
			if (ratedReviews == null) {
				ratedReviews = new ArrayList<UserReview>();
				for (UserReview review : reviews) {
					// This is the same "rated" rule getUserReviews uses: neither a want-to-see
					// mark nor a not-interested mark.
					if (!review.isWantToSee() && !review.isNotInterested()) {
						ratedReviews.add(review);
					}
				}
			}
		}
		return ratedReviews;
	}

	/** The user's rating or review of the movie, read from their ratings; null when they have none. */
	public static UserReview getUserMovieReview(String userId, String movieId) throws DaoException {
		// Each call fetches the user's full list again; nothing is cached.
		final JSONArray jsonReviews = fetchJsonArray(ApiBuilder.userReviews(userId, 0));
		try {
			for (int i = 0; i < jsonReviews.length(); i++) {
				final UserReview review = parseReview(jsonReviews.getJSONObject(i));
				// Ids are compared as decimal strings. For example, "123" matches movie id 123,
				// but "0123" does not. The first match wins.
				if (movieId.equals(Long.toString(review.getMovieId()))) {
					return review;
				}
			}
			return null;
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}

	/**
	 * The limit only shapes the first fetch; after that, the cached list is returned. For an id
	 * that is neither a friend nor the current user, the lists go onto a new User that is then
	 * dropped, so nothing is cached.
	 */
	public static List<UserReview> getUserReviews(String userId, int limit) throws DaoException {
		User user = usersMap.get(userId);
		if (user == null) {
			if (currentUser != null && userId.equals(currentUser.id)) {
				user = currentUser;
			} else {
				user = new User();
			}
		}
		List<UserReview> reviews;
		if (user.reviews != null) {
			reviews = user.reviews;
		} else {
			final RestClient client = new RestClient(ApiBuilder.userReviews(userId, limit));
			String response;
			try {
				response = client.get(false).getResponse();
			} catch (IOException ie) {
				throw DaoException.create(ie);
			}
			if (!client.isResponseCodeSuccess()) {
				throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response");
			}
			try {
				final JSONArray jsonReviews = new JSONArray(response);
				reviews = new ArrayList<UserReview>();
				final List<UserReview> wtsReviews = new ArrayList<UserReview>();
				final List<UserReview> ratedReviews = new ArrayList<UserReview>();
				for (int i = 0; i < jsonReviews.length(); i++) {
					final JSONObject reviewObject = jsonReviews.getJSONObject(i);
					final UserReview review = parseReview(reviewObject);
					reviews.add(review);
					// A not-interested entry stays in reviews but goes into neither of the two
					// filtered lists.
					if (review.isWantToSee()) {
						wtsReviews.add(review);
					} else if (!review.isNotInterested()) {
						ratedReviews.add(review);
					}
				}
				// All three lists are set together, so a user with reviews cached also has its
				// rated and want-to-see lists cached.
				user.reviews = reviews;
				user.ratedReviews = ratedReviews;
				user.wantToSeeReviews = wtsReviews;
			} catch (JSONException je) {
				throw DaoException.create(je);
			}
		}
		return reviews;
	}

	private static UserReview parseReview(JSONObject reviewObject) throws JSONException {
		Movie movie = null;
		long movieId = 0;
		// MovieDao.getMovie returns the Movie that parseFromJSON then updates in place. An entry
		// without a movie keeps movieId 0 and skips the self-review update below.
		if (reviewObject.has("movie")) {
			final JSONObject jsonMovie = reviewObject.getJSONObject("movie");
			movieId = jsonMovie.optLong("id");
			movie = MovieDao.getMovie(movieId);
			movie.parseFromJSON(jsonMovie);
		}
		final UserReview review = new UserReview(movieId, 1);
		if (reviewObject.has("user")) {
			final JSONObject userObject = reviewObject.getJSONObject("user");
			// getLong and getString throw JSONException when a field is missing, so one bad user
			// object fails the parse of the whole list.
			review.userId = userObject.getLong("id");
			review.userName = FlixUtils.copyString(userObject.getString("userName"));
			// The display name is the first and last names joined by a space; for example, "Ann"
			// and "Lee" become "Ann Lee".
			review.name = FlixUtils.copyString(userObject.getString("firstName") + " " + userObject.getString("lastName"));
			if (userObject.has("images")) {
				final JSONObject imagesObj = userObject.getJSONObject("images");
				if (imagesObj.has("thumbnail")) {
					review.mugUrl = FlixUtils.copyString(imagesObj.getString("thumbnail"));
				}
			}
		}
		if (reviewObject.has("review")) {
			review.comment = FlixUtils.copyString(reviewObject.getString("review"));
		}

		if (reviewObject.has("score")) {
			String score = FlixUtils.copyString(reviewObject.getString("score"));
			// "+" is stored as 5.5 (want to see), "-" as 6.0 (not interested)
			if (score.contentEquals("+")) {
				review.stars = 5.5;
			} else if (score.contentEquals("-")) {
				review.stars = 6.0;
			} else if (score.length() > 0) {
				// An empty score is 0.0. A score that is not a number throws NumberFormatException
				// from Double.valueOf, which the callers' JSONException handlers do not catch.
				review.stars = Double.valueOf(score);
			} else {
				review.stars = 0.0;
			}
		}
		
		// Only the signed-in account's own reviews update the movie's self review. A review
		// without a "user" object has userId 0.
		if (movie != null && Long.toString(review.userId).equals(AccountManager.getUser().id)) {
			movie.updateSelfReview(review, true);
		}

		return review;
	}
	
	/**
	 * Keeps the current user's counts in step with a local edit without a refetch. Stars above 0
	 * and up to 5 count as a rating, and 5.5 as want to see; 0 and 6.0 change neither count. For
	 * example, changing 3.0 to 5.5 lowers ratingCount by one and raises wtsCount by one.
	 */
	public static void updateLocalReviewCounts(SelfNewReview oldReview, SelfReview newReview) {
		if (currentUser == null || currentUser.id == null) {
			return;
		}
		if (oldReview != null) {
			if (oldReview.stars > 0
					&& oldReview.stars <= 5) {
				currentUser.ratingCount--;
			} else if (oldReview.stars == 5.5) {
				currentUser.wtsCount--;
			}
		}
		if (newReview != null) {
			final double stars = newReview.getStars();
			if (stars > 0 && stars <= 5) {
				currentUser.ratingCount++;
			} else if (stars == 5.5) {
				currentUser.wtsCount++;
			}
		}
	}

	/**
	 * Drops the other users kept here, and the images they hold; the current user stays.
	 */
	public static void clearBitmapCache() {
		usersMap.clear();
	}

	/**
	 * A negative or zero limit asks for all friends. Each friend is also kept in usersMap.
	 */
	public static List<User> getFriends(String userId, int limit) throws DaoException {
		final JSONArray jsonFriends = fetchJsonArray(ApiBuilder.userFriends(userId, limit));
		try {
			final List<User> friends = new ArrayList<User>();
			for (int i = 0; i < jsonFriends.length(); i++) {
				final User friend = new User();
				friend.parseFromJSON(jsonFriends.getJSONObject(i));
				friends.add(friend);
				// Friends without an id are returned but not kept. A friend with a known id
				// replaces the older User, and any lists cached on that older object are lost with
				// it.
				if (friend.id != null) {
					usersMap.put(friend.id, friend);
				}
			}
			return friends;
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}

	/**
	 * Loads the current user's friends into user.friends, then calls successHandler. Without a
	 * logged-in user the error handler gets a USER_ACCT DaoException.
	 */
	public static void getFriends(final Handler successHandler, final Handler errorHandler) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				// A limit of -1 asks for all friends, as the Javadoc of getFriends(String, int)
				// states.
				user.friends = getFriends(user.id, -1);
				return null;
			}
		});
	}

	/**
	 * Loads the friends' recent ratings and reviews into user.friendsActivity.
	 */
	public static void getFriendsActivity(final Handler successHandler, final Handler errorHandler) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				// Replaces the user's activity list with a fresh fetch each time it is called.
				user.friendsActivity = getFriendsActivity(user.id);
				return null;
			}
		});
	}

	/**
	 * The friends' recent ratings, want-to-see marks and reviews, newest first.
	 */
	public static List<Review> getFriendsActivity(String userId) throws DaoException {
		// Each entry goes through parseReview, so the friends' movies are refreshed in the movie
		// cache as well. The list is not cached here.
		final JSONArray jsonReviews = fetchJsonArray(ApiBuilder.userFriendsActivity(userId));
		try {
			final List<Review> reviews = new ArrayList<Review>();
			for (int i = 0; i < jsonReviews.length(); i++) {
				reviews.add(parseReview(jsonReviews.getJSONObject(i)));
			}
			return reviews;
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}

	/** The want-to-see marks among the friends' activity; kept in the user's friendWantToSeeReviews. */
	public static List<Review> getFriendWantToSeeReviews(String userId) throws DaoException {
		final List<Review> found = new ArrayList<Review>();
		// Each of the three friend filters calls getFriendsActivity on its own, so each makes its
		// own request.
		for (Review review : getFriendsActivity(userId)) {
			if (review.isWantToSee()) {
				found.add(review);
			}
		}
		// When the id is neither the current user nor a kept friend, the list is returned but
		// stored nowhere.
		final User user = userWithId(userId);
		if (user != null) {
			user.friendWantToSeeReviews = found;
		}
		return found;
	}

	/** The star ratings among the friends' activity; kept in the user's friendRatedReviews. */
	public static List<Review> getFriendRatedReviews(String userId) throws DaoException {
		final List<Review> found = new ArrayList<Review>();
		for (Review review : getFriendsActivity(userId)) {
			if (!review.isWantToSee() && !review.isNotInterested()) {
				found.add(review);
			}
		}
		final User user = userWithId(userId);
		if (user != null) {
			user.friendRatedReviews = found;
		}
		return found;
	}

	/** The written reviews among the friends' activity; kept in the user's friendReviews. */
	public static List<Review> getFriendReviews(String userId) throws DaoException {
		final List<Review> found = new ArrayList<Review>();
		for (Review review : getFriendsActivity(userId)) {
			// Only entries with a non-empty comment count as written reviews; bare ratings are
			// left out.
			if (review.comment != null && review.comment.length() > 0) {
				found.add(review);
			}
		}
		final User user = userWithId(userId);
		if (user != null) {
			user.friendReviews = found;
		}
		return found;
	}

	/** The current user when it has this id, else the known user of that id; null if neither. */
	private static User userWithId(String userId) {
		// currentUser is read once into a local so the null check and the id comparison see the
		// same object.
		final User current = currentUser;
		return (current != null && userId.equals(current.id)) ? current : usersMap.get(userId);
	}

	/**
	 * Loads the user's locker (collected movies, seasons and rentals) into the user.
	 */
	public static void getUserLockerRights(final Handler successHandler, final Handler errorHandler) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				// setMigratedToRights runs only after the locker fetch succeeds, because a
				// DaoException skips the rest of the task.
				user.setLockerRights(fetchLockerRights(user.id));
				ElrorixApplication.setMigratedToRights();
				return null;
			}
		});
	}

	/**
	 * Asks the server whether the right may be downloaded now: the user's locker is read again,
	 * and msg.obj of the success message is the right as the server now has it (its
	 * getDownloadsRemain is the current allowance). A right no longer in the locker is a USER_ACCT
	 * error.
	 */
	public static void canDownload(final Handler successHandler, final Handler errorHandler, final LockerRight right) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				// The locker is fetched again but not stored on the user; the matching entry
				// becomes msg.obj.
				for (LockerRight current : fetchLockerRights(user.id)) {
					if (current.rightId == right.rightId) {
						return current;
					}
				}
				throw DaoException.create(DaoException.Type.USER_ACCT, "Not in the locker");
			}
		});
	}

	/**
	 * Starts streaming the right at the quality ("high", "low" or "adaptive"). msg.obj of the
	 * success message is a HashMap of the reply: "fileLocation", "playPosition" (Integer seconds to
	 * resume at), "closedCaptionFileLocation" and, with the license proxy, "streamId",
	 * "customData", "drmServerUrl" and "deviceId".
	 */
	public static void streamStart(final Handler successHandler, final Handler errorHandler, final LockerRight right, final String quality) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				final FormEncodingBuilder params = new FormEncodingBuilder();
				params.add("quality", quality);
				final JSONObject json = postJson(ApiBuilder.userLockerRight(user.id, right.rightId, "streams.json"), params);
				final HashMap<String, Object> stream = new HashMap<String, Object>();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					final String key = keys.next();
					// JSON nulls become Java nulls here, so receivers never see JSONObject.NULL.
					stream.put(key, json.isNull(key) ? null : json.opt(key));
				}
				// playPosition is replaced by an Integer. A missing or unreadable value becomes 0,
				// and a value of 95.7 becomes 95.
				stream.put("playPosition", json.optInt("playPosition"));
				return stream;
			}
		});
	}

	/**
	 * Ends the right's stream; a null position keeps the last one saved.
	 */
	public static void streamStop(final Handler successHandler, final Handler errorHandler, final LockerRight right,
			final String streamId, final String position) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				final FormEncodingBuilder params = new FormEncodingBuilder();
				// Both form fields are optional and are left out when null; msg.obj of the success
				// message is the JSON reply.
				if (streamId != null) {
					params.add("streamId", streamId);
				}
				if (position != null) {
					params.add("position", position);
				}
				return postJson(ApiBuilder.userLockerRight(user.id, right.rightId, "streams/stop.json"), params);
			}
		});
	}

	/**
	 * Saves where playback of the right is, in seconds.
	 */
	public static void updatePlaybackPosition(final Handler successHandler, final Handler errorHandler, final LockerRight right,
			final String position) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				final FormEncodingBuilder params = new FormEncodingBuilder();
				// The position is sent exactly as given; msg.obj of the success message is the
				// JSON reply.
				params.add("position", position);
				return postJson(ApiBuilder.userLockerRight(user.id, right.rightId, "position.json"), params);
			}
		});
	}

	/**
	 * Creates the UltraViolet stream that the default license server checks. msg.obj of the
	 * success message is the stream id.
	 */
	public static void uvStreamCreate(final Handler successHandler, final Handler errorHandler, final LockerRight right) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				final FormEncodingBuilder params = new FormEncodingBuilder();
				params.add("rightId", String.valueOf(right.rightId));
				// optString gives an empty string when the reply carries no streamId.
				return postJson(ApiBuilder.userUvStreams(user.id, ".json"), params).optString("streamId");
			}
		});
	}

	public static void uvStreamDelete(final Handler successHandler, final Handler errorHandler, final String streamId) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				// The stream id is placed in the URL path and no form body is sent; msg.obj of the
				// success message is the JSON reply.
				return postJson(ApiBuilder.userUvStreams(user.id, "/" + streamId + "/delete.json"), null);
			}
		});
	}

	/**
	 * Reports whether the license proxy gave a license for the right (its stream, or its download
	 * when streamId is null).
	 */
	public static void trackLicense(final Handler successHandler, final Handler errorHandler, final LockerRight right,
			final String streamId, final boolean success) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				final FormEncodingBuilder params = new FormEncodingBuilder();
				if (streamId != null) {
					params.add("streamId", streamId);
				}
				// The flag is sent as "true" or "false".
				params.add("success", String.valueOf(success));
				return postJson(ApiBuilder.userLockerRight(user.id, right.rightId, "licenses.json"), params);
			}
		});
	}

	/**
	 * Acknowledges a license used, with the custom data of its stream start.
	 */
	public static void ackLicense(final Handler successHandler, final Handler errorHandler, final String customData) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				final FormEncodingBuilder params = new FormEncodingBuilder();
				params.add("customData", customData);
				// The acknowledgement URL does not include the user, but it still needs a
				// logged-in user because it runs through runForCurrentUser.
				return postJson(ApiBuilder.licenseAck(), params);
			}
		});
	}

	/**
	 * Reports a finished download of the right from its download queue. msg.obj of the success
	 * message is the queue id.
	 */
	public static void endDownload(final Handler successHandler, final Handler errorHandler, final long rightId,
			final String queueId) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				// The queue id is placed in the path. The success message carries the reply's
				// queueId, or an empty string when the reply has none.
				return postJson(ApiBuilder.userLockerRight(user.id, rightId, "downloads/" + queueId + "/end.json"), null)
						.optString("queueId");
			}
		});
	}

	/**
	 * msg.obj of the success message is the List of Movie to rate (isWts: to mark want to see).
	 */
	public static void getQuickRateMovies(final Handler successHandler, final Handler errorHandler, final boolean isWts) {
		runForCurrentUser(successHandler, errorHandler, new UserTask() {
			@Override
			public Object run(User user) throws DaoException {
				// Each movie is taken from MovieDao and updated in place. An entry without an "id"
				// throws JSONException, which becomes a DaoException for the error Handler.
				final JSONArray jsonMovies = fetchJsonArray(ApiBuilder.quickRateMovies(user.id, isWts));
				try {
					final List<Movie> movies = new ArrayList<Movie>();
					for (int i = 0; i < jsonMovies.length(); i++) {
						final JSONObject jsonMovie = jsonMovies.getJSONObject(i);
						final Movie movie = MovieDao.getMovie(jsonMovie.getLong("id"));
						movie.parseFromJSON(jsonMovie);
						movies.add(movie);
					}
					return movies;
				} catch (JSONException je) {
					throw DaoException.create(je);
				}
			}
		});
	}

	/**
	 * Records a reward right (purchaseType such as "MKR", "MKW", "MPN" or "MT1,MT2") in the
	 * user's locker in the background; the next locker fetch shows it. Failures are logged.
	 */
	public static void insertLockerRight(final String offerId, final String rightId, final String purchaseType) {
		// The user is captured now, so the right goes into this user's locker even if resetUser
		// runs before the background task does.
		final User user = currentUser;
		if (user == null || user.id == null) {
			Logger.w("FlxMain", "ProfileDao.insertLockerRight no user");
			return;
		}
		ThreadHelper.invokeLater(new Runnable() {
			@Override
			public void run() {
				final FormEncodingBuilder params = new FormEncodingBuilder();
				// purchaseType is always sent; offerId and rightId are added only when given.
				params.add("purchaseType", purchaseType);
				if (offerId != null) {
					params.add("offerId", offerId);
				}
				if (rightId != null) {
					params.add("rightId", rightId);
				}
				ElrorixApplication.addCurrentUserPairs(params);
				try {
					final RestClient client = new RestClient(ApiBuilder.userLockerRights(user.id)).post(params);
					// A reply that is not a 2xx status is only logged, with its status code;
					// nobody is notified.
					if (!client.isResponseCodeSuccess()) {
						Logger.e("FlxMain", "ProfileDao.insertLockerRight response " + client.getResponseCode());
					}
				} catch (IOException ie) {
					Logger.e("FlxMain", "ProfileDao.insertLockerRight", ie);
				}
			}
		});
	}

	/**
	 * Reports a sent Facebook invite request, in the background; failures are logged.
	 */
	public static void trackMskFbRequest(final String requestId) {
		ThreadHelper.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// The request id travels in the URL; the reply is not read.
					RestClient.postTo(ApiBuilder.mskFbRequest(requestId));
				} catch (IOException ie) {
					Logger.e("FlxMain", "ProfileDao.trackMskFbRequest", ie);
				}
			}
		});
	}

	/**
	 * Facebook friends come from the Facebook session, which this build cannot open: the error
	 * handler gets a USER_ACCT DaoException.
	 */
	public static void getFacebookFriends(final Handler successHandler, final Handler errorHandler) {
		// The successHandler is not used; the error is queued with sendMessage, not handled
		// inline.
		errorHandler.sendMessage(Message.obtain(null, 0,
				DaoException.create(DaoException.Type.USER_ACCT, "Not signed in to Facebook")));
	}

	/**
	 * Work that runForCurrentUser runs for the captured user. The Object it returns becomes
	 * msg.obj of the success message, and null is allowed.
	 */
	private interface UserTask {
		Object run(User user) throws DaoException;
	}

	/**
	 * Runs the task for the current user on a background thread. msg.obj of the success message
	 * is the task's result, of the error message the DaoException.
	 */
	private static void runForCurrentUser(final Handler successHandler, final Handler errorHandler, final UserTask task) {
		// The user is captured once, so the task runs for whoever was logged in at call time, even
		// if currentUser changes before the background thread starts. Both messages use what 0.
		final User user = currentUser;
		if (user == null || user.id == null) {
			errorHandler.sendMessage(Message.obtain(null, 0,
					DaoException.create(DaoException.Type.USER_ACCT, "Not logged in")));
			return;
		}
		ThreadHelper.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					successHandler.sendMessage(Message.obtain(null, 0, task.run(user)));
				} catch (DaoException de) {
					errorHandler.sendMessage(Message.obtain(null, 0, de));
				}
			}
		});
	}

	/**
	 * Each array element becomes one LockerRight through its JSON constructor. The list is
	 * returned to the caller and not cached here.
	 */
	private static List<LockerRight> fetchLockerRights(String userId) throws DaoException {
		final JSONArray jsonRights = fetchJsonArray(ApiBuilder.userLockerRights(userId));
		try {
			final List<LockerRight> rights = new ArrayList<LockerRight>();
			for (int i = 0; i < jsonRights.length(); i++) {
				rights.add(new LockerRight(jsonRights.getJSONObject(i)));
			}
			return rights;
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}

	/**
	 * A refusal with an error body is a SERVER_ERROR_MSG carrying the server's message.
	 */
	private static JSONObject postJson(String url, FormEncodingBuilder params) throws DaoException {
		// A 2xx reply that is not a JSON object still fails, with a DaoException built from the
		// JSONException.
		final RestClient client = new RestClient(url);
		try {
			client.post(params);
		} catch (IOException ie) {
			throw DaoException.create(ie);
		}
		if (!client.isResponseCodeSuccess()) {
			// The refusal's body is read again and handed to DaoException.create.
			throw DaoException.create(client.getResponse());
		}
		try {
			return new JSONObject(client.getResponse());
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}

	/**
	 * The endpoint must return a top-level JSON array; a reply holding an object fails to parse
	 * and becomes a DaoException.
	 */
	private static JSONArray fetchJsonArray(String url) throws DaoException {
		final RestClient client = new RestClient(url);
		final String response;
		try {
			response = client.get(false).getResponse();
		} catch (IOException ie) {
			throw DaoException.create(ie);
		}
		// A reply that is not a 2xx status fails before its body is parsed, as a SERVER_API
		// DaoException.
		if (!client.isResponseCodeSuccess()) {
			throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response");
		}
		try {
			return new JSONArray(response);
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}
}
