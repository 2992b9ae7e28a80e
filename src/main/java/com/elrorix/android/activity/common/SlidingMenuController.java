/*
 * Wraps the host activity's content view in a navigation drawer and runs the drawer menu. The
 * calls must come in order: the constructor, then preInit, which inflates the drawer layout and
 * may add a default toolbar, then init once the activity has set its content view. init moves that
 * content into the drawer layout and wires up the menu buttons. Most menu clicks store an intent
 * in mAfterClosedEvent and close the drawer, and onDrawerClosed starts that intent, so navigation
 * waits for the close. Opening the drawer runs refresh, whose asynchronous handlers repeat the
 * login, count and ticket steps when their results arrive.
 */
package com.elrorix.android.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrorix.android.activity.WebViewPage;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.analytics.StateTracker;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.data.TicketDao;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.gp.GooglePlayHandler;
import com.elrorix.android.model.gson.TicketUpcomingResponse;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SlidingMenuButton;
import com.google.samples.apps.iosched.ui.widget.ScrimInsetsScrollView;

import net.elrorix.android.BoxOfficePage;
import net.elrorix.android.DvdPage;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.NetflixQueuePage;
import net.elrorix.android.R;
import net.elrorix.android.RatingsPage;
import net.elrorix.android.SettingsPage;
import net.elrorix.android.SplitPaneActivity;
import net.elrorix.android.Starter;
import net.elrorix.android.TheaterListPage;
import net.elrorix.android.WtsPage;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

public class SlidingMenuController implements DrawerLayout.DrawerListener, View.OnClickListener {
	
	private final Activity mActivity;
	
	private boolean usesCustomToolbar;
	/**
	 * Set by open() when it is called before init has built the drawer; init then opens the drawer
	 * once and clears the flag.
	 */
	private boolean shouldOpenAfterInit;
	/**
	 * Set by open(boolean) and reset to false whenever the drawer closes.
	 */
	private boolean wasOpenedWithBackButton;
	
	private CharSequence oldTitle = null;
	private boolean isExpectingLimitedMenu = false;
	
	private LinearLayout toolbarContainer;
	private Toolbar toolbarLayout;
	
	private CoordinatorLayout coordinatorLayout;
	private DrawerLayout drawerLayout;
	private ScrimInsetsScrollView menuView;
	private SlidingMenuButton btnInTheaters;
	private SlidingMenuButton btnShowtimes;
	private SlidingMenuButton btnAtHome;
	private ProgressBar pbLogin;
	private LinearLayout llLogin;
	private SlidingMenuButton btnLogin;
	private TextView tvSignup;
	private LinearLayout llMyMovies;
	private SlidingMenuButton btnWts;
	private SlidingMenuButton btnRatings;
	private SlidingMenuButton btnMoviesIOwn;
	private SlidingMenuButton btnTickets;
	private LinearLayout llNetflix;
	private SlidingMenuButton btnNetflix;
	
	private LinearLayout llUser;
	private ImageView ivUserThumb;
	private TextView tvUserName;
	private TextView tvUserEmail;
	private View rlSettings;
	
	/**
	 * Intent waiting to be started by onDrawerClosed; null means the close only hides the menu.
	 */
	private Intent mAfterClosedEvent;
	/**
	 * Allows one relogin attempt after a USER_ACCT error from the profile fetch; a successful
	 * fetch sets it back to true.
	 */
	private boolean retryTokenFetch;
	
	private ElrorixComponent mElrorixComponent;
	
	public SlidingMenuController(Activity activity, boolean usesCustomToolbar){
		mActivity = activity;
		this.usesCustomToolbar = usesCustomToolbar;
		mElrorixComponent = DiWrap.elrorixComponent(activity);
		retryTokenFetch = true;
	}
	
	public void preInit(){
		// Inflated without a parent; initMenu later adds drawerLayout into the activity's content
		// frame.
		View view = mActivity.getLayoutInflater().inflate(R.layout.base_layout, null);
		drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
		
		// setToolbar casts to AppCompatActivity, so the default toolbar is only built for such
		// activities that don't supply their own toolbar.
		if(mActivity instanceof AppCompatActivity && !usesCustomToolbar){
			toolbarContainer = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.toolbar, drawerLayout, false);
			Toolbar toolbar = (Toolbar)toolbarContainer.findViewById(R.id.toolbar);
			setToolbar(toolbar, true);
		}				
	}
	/**
	 * Needs preInit to have run, because initMenu uses drawerLayout and coordinatorLayout. Needs
	 * setContentView to have run, because initMenu takes child 0 of the content frame.
	 */
	public void init(){
		initMenu();
		initMenuView();
		
		mElrorixComponent.launchAd().loadLaunchAd();
		
		if(shouldOpenAfterInit){
			open();
			shouldOpenAfterInit = false;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initMenu(){
		// Detaches the activity's current content view so it can be placed inside the drawer
		// layout, which then becomes the content frame's only child added here.
		ViewGroup contentParent = (ViewGroup) mActivity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		
		contentParent.removeView(content);
		
		ActionBarDrawerToggle drawerToggle = null;
		// With a toolbar, the ActionBarDrawerToggle becomes the drawer listener and passes each
		// callback on to this controller's own listener methods, so the refresh and close logic
		// runs in either setup.
		if(toolbarLayout != null){
			if(!usesCustomToolbar){
				// With the default toolbar, the content sits below the toolbar inside
				// toolbarContainer, and that container goes into the coordinator.
				toolbarContainer.addView(content);
				coordinatorLayout.addView(toolbarContainer);
			}
			drawerToggle = new ActionBarDrawerToggle(mActivity, drawerLayout, toolbarLayout, R.string.main_menu_show, R.string.main_menu_hide) {
			
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					SlidingMenuController.this.onDrawerOpened(drawerView);
					syncState();
				}
	
				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					SlidingMenuController.this.onDrawerClosed(drawerView);
					syncState();
				}
	
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					SlidingMenuController.this.onDrawerSlide(drawerView, slideOffset);
				}
	
				@Override
				public void onDrawerStateChanged(int newState) {
					super.onDrawerStateChanged(newState);
					SlidingMenuController.this.onDrawerStateChanged(newState);
				}
			
			};
		}
		
		if(toolbarLayout == null || usesCustomToolbar){
			coordinatorLayout.addView(content);
		}
		
		contentParent.addView(drawerLayout);
		
		if(drawerToggle != null){
			// setDrawerListener is deprecated, which is why the method suppresses deprecation
			// warnings; syncState brings the toggle icon in line with the drawer's current state.
			drawerLayout.setDrawerListener(drawerToggle);
			drawerToggle.syncState();
		} else {
			drawerLayout.setDrawerListener(this);
		}
	}
	
	private void initMenuView(){
		// With attachToRoot true, inflate returns drawerLayout, so the lookup finds the sliding
		// menu that was just added to it.
		menuView = (ScrimInsetsScrollView) mActivity.getLayoutInflater().inflate(R.layout.main_menu, drawerLayout, true).findViewById(R.id.sliding_menu);
		final ImageView loginBg = (ImageView)menuView.findViewById(R.id.login_bg);
		final int loginHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.login_height);
		if(toolbarLayout != null){
			menuView.setFitsSystemWindows(true);
			menuView.setOnInsetsCallback(new ScrimInsetsScrollView.OnInsetsCallback() {
				@Override
				public void onInsetsChanged(Rect insets) {
					ViewGroup.LayoutParams params = loginBg.getLayoutParams();
					// Grows the login background by the top inset. For example, a login_height of
					// 160px and a 24px status bar give a height of 184px.
					params.height = loginHeight + insets.top;
					loginBg.setLayoutParams(params);
				}
			});
		}
		btnInTheaters = (SlidingMenuButton)menuView.findViewById(R.id.menu_in_theaters);
		btnInTheaters.setOnClickListener(this);
		
		btnShowtimes = (SlidingMenuButton)menuView.findViewById(R.id.menu_showtimes);
		btnShowtimes.setOnClickListener(this);
		
		btnAtHome = (SlidingMenuButton)menuView.findViewById(R.id.menu_at_home);
		btnAtHome.setOnClickListener(this);
		
		pbLogin = (ProgressBar)menuView.findViewById(R.id.menu_progress_bar_login);
		llLogin = (LinearLayout)menuView.findViewById(R.id.menu_llLogin);
		btnLogin = (SlidingMenuButton)menuView.findViewById(R.id.menu_login);
		btnLogin.setOnClickListener(this);
		tvSignup = (TextView)menuView.findViewById(R.id.menu_signup);
		tvSignup.setOnClickListener(this);
		
		llMyMovies = (LinearLayout)menuView.findViewById(R.id.menu_ll_mymovies);
		
		btnWts = (SlidingMenuButton)menuView.findViewById(R.id.menu_wts);
		btnWts.setOnClickListener(this);
		
		btnMoviesIOwn = (SlidingMenuButton)menuView.findViewById(R.id.menu_movies_i_own_native);
		btnMoviesIOwn.setOnClickListener(this);
		
		btnRatings = (SlidingMenuButton)menuView.findViewById(R.id.menu_ratings);
		btnRatings.setOnClickListener(this);
		
		btnTickets = (SlidingMenuButton)menuView.findViewById(R.id.menu_tickets); 
		btnTickets.setOnClickListener(this); 
 		
		llNetflix = (LinearLayout)menuView.findViewById(R.id.menu_ll_netflix);
		btnNetflix = (SlidingMenuButton)menuView.findViewById(R.id.menu_netflix_queue);
		btnNetflix.setOnClickListener(this);

		llUser = (LinearLayout)menuView.findViewById(R.id.menu_ll_user); 
		ivUserThumb = (ImageView)menuView.findViewById(R.id.menu_iv_user_thumb);
		tvUserName = (TextView)menuView.findViewById(R.id.menu_tv_user_name);
		tvUserEmail = (TextView)menuView.findViewById(R.id.menu_tv_user_email);
		rlSettings = menuView.findViewById(R.id.menu_rl_settings);
		rlSettings.setOnClickListener(this);
	}
	
	public void open(){
		open(false);
	}
	/**
	 * If init hasn't built the views yet, the request is kept and replayed by init, and the
	 * back-button flag is not recorded.
	 */
	public void open(boolean openedWithBack){
		if (drawerLayout != null && menuView != null) {
			drawerLayout.openDrawer(menuView);
			wasOpenedWithBackButton = openedWithBack;
		} else {
			shouldOpenAfterInit = true;
		}
	}
	
	public void close() {
		// Does nothing before init.
		if(drawerLayout != null && menuView != null){
			drawerLayout.closeDrawer(menuView);
		}
	}
	
	public void toggle() {
		if(isVisible()){
			close();
		} else {
			open();
		}
	}
	
	/**
	 * Uses drawerLayout and menuView without null checks, so unlike open and close it needs init
	 * to have run.
	 */
	public boolean isVisible() {
		return drawerLayout.isDrawerVisible(menuView);
	}
	
	/**
	 * Refreshes the login section, the My Movies counts, the ticket count (asynchronously) and the
	 * highlighted item, in that order.
	 */
	public void refresh() {
		refreshLoginStatus();
		refreshMyMovieCounts();
		getTicketsCount();
		refreshSelected();
	}

	public boolean isExpectingLimitedMenu() {
		return isExpectingLimitedMenu;
	}
	
	@Override
	public void onDrawerOpened(View drawerView) {
		refresh();
	}

	@Override
	public void onDrawerClosed(View drawerView){
		wasOpenedWithBackButton = false;
		hideSoftKeyboard(drawerLayout);
		
		if(mAfterClosedEvent != null){
			// A top-level target makes this send a local FINISH broadcast before starting the new
			// activity, and it also suppresses the transition animation.
			boolean isTopLevel = mAfterClosedEvent.getBooleanExtra("FlxTopLevel", false);
			if(isTopLevel){
				Intent finishIntent = new Intent();
				finishIntent.setAction("net.elrorix.android.intent.action.FINISH");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(finishIntent);
			}
			mActivity.startActivity(mAfterClosedEvent);
			if(isTopLevel){
				mActivity.overridePendingTransition(0, 0);
			}
			// Cleared so a later close without a menu choice starts nothing; the launch ad loaded
			// in init is shown after the navigation.
			mAfterClosedEvent = null;	
			mElrorixComponent.launchAd().showLaunchAd();
		} 
	}
	
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {}
	@Override
	public void onDrawerStateChanged(int newState) {}
	
	@Override
	public void onClick(View v) {
		// Read before the switch because the tickets case compares against it.
		int lastTab = ElrorixApplication.getLastTab();
		
		switch (v.getId()) {
			case R.id.menu_showtimes:
				startElrorixIntent(TheaterListPage.class);
				break;
			case R.id.menu_in_theaters:
				startElrorixIntent(BoxOfficePage.class);
				break;
			case R.id.menu_at_home:
				startElrorixIntent(DvdPage.class);
				break;
			case R.id.menu_tickets:
				// 9 is the tickets tab
				if( lastTab != 9 ){
					startTicketUpcomingIntent();
					break;
				}
				close();
				break;
			// The default case sits in the middle of the switch but is reached only by ids that
			// match no case; it does nothing, so the drawer stays open.
			default:
				break;
			case R.id.menu_wts:
				startElrorixIntent(WtsPage.class);
				break;
			case R.id.menu_ratings:
				startElrorixIntent(RatingsPage.class);
				break;
			case R.id.menu_movies_i_own_native: 				
				startElrorixIntent(UvMigratedActivity.class);
				break;
			case R.id.menu_netflix_queue:
				startLowerLevelIntent(NetflixQueuePage.class);
				break;
			case R.id.menu_rl_settings:
				AdsArbiter.launch().delay();
				startLowerLevelIntent(SettingsPage.class);
				break;
			case R.id.menu_login:
				AdsArbiter.launch().delay();
				// Passes false, so the login page starts at once instead of waiting for the drawer
				// to close.
				startLowerLevelIntent(LoginPageFragmentActivity.class, false);
				break;
			case R.id.menu_signup:
				AdsArbiter.launch().delay();
				// Signup closes the drawer and opens the registration HTML page right away,
				// without using mAfterClosedEvent.
				close();
				mElrorixComponent.stateTracker().onAction(StateTracker.Action.ATTEMPT_FLX_REG);
				Starter.launchFlxHtmlPage(ApiBuilder.registerAccount(), mActivity.getString(R.string.signup_title), mActivity);
				break;

		}
	}

	private void startLowerLevelIntent(Class<?> intentClass){
		startLowerLevelIntent(intentClass, true);
	}
	/**
	 * When the target is the current activity, this only closes the drawer. REORDER_TO_FRONT
	 * brings an existing instance of the target forward. When hideThenLaunch is true, the launch
	 * is deferred to onDrawerClosed.
	 */
	private void startLowerLevelIntent(Class<?> intentClass, boolean hideThenLaunch){
		if(mActivity.getClass().equals(intentClass)){
			close();
		} else { 
			Intent i = new Intent(mActivity, intentClass);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if(hideThenLaunch){
				mAfterClosedEvent = i;
				close();
			} else {
				mActivity.startActivity(i);
			}
		}
	}
	
	private void startElrorixIntent(Class<?> selectTab){
		if(mActivity.getClass().equals(selectTab)){
			// For a matching SplitPaneActivity, popTopContent is still called for its effect; the
			// drawer closes whatever it returns.
			if(mActivity instanceof SplitPaneActivity && ((SplitPaneActivity)mActivity).popTopContent()){
				close();
			} else {
				close();
			}
		} else { 
			Intent i = new Intent(mActivity, selectTab);
			// This extra makes onDrawerClosed broadcast FINISH and skip the transition animation.
			i.putExtra("FlxTopLevel", true);		
			mAfterClosedEvent = i;
			close();
		}
	}
	
	/**
	 * Relies only on the cached upcoming-tickets response. If the response or its url is missing,
	 * the drawer stays open and the cache is reset.
	 */
	private void startTicketUpcomingIntent() {
		
		TicketUpcomingResponse tuRes = TicketDao.getCachedTicketUpcomingResponse();
		if (tuRes != null && tuRes.url != null){
			Intent i = getTicketUpcomingIntent(tuRes.url, mActivity);
			// Recording tab 9 makes refreshSelected highlight tickets and makes a repeat click
			// only close the drawer.
			ElrorixApplication.setLastTab(9);
			mAfterClosedEvent = i;
			close();
		} else {
			Logger.w("FlxMain", "SlidingMenuController.startTicketUpcomingIntent invalid response: " + tuRes);
			TicketDao.resetTicketUpcoming();
		}
	}
	
	private static Intent getTicketUpcomingIntent(String tuUrl, Context context) {
		Intent i = new Intent(context, WebViewPage.class);
		i.putExtra("KEY_URL", ApiBuilder.appendTicketUserFields(tuUrl));
		i.putExtra("KEY_TITLE", context.getResources().getString(R.string.tickets_upcoming));
		i.putExtra("KEY_FLAGS", 4);
		return i;
	}

	/**
	 * Any message whose obj is not a TicketUpcomingResponse goes to the error handler, which does
	 * nothing.
	 */
	private final Handler ticketUpcomingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof TicketUpcomingResponse) {
				TicketUpcomingResponse tuRes = (TicketUpcomingResponse) msg.obj;
				refreshTicketsCount(tuRes.totalTicketCount);
			} else {
				ticketUpcomingErrorHandler.handleMessage(null);
			}
		}
	};

	private final Handler ticketUpcomingErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// errors are ignored
		}
	};
	
	private void getTicketsCount() {
		TicketDao.getTicketUpcoming(ticketUpcomingHandler, ticketUpcomingErrorHandler);
	}
	
	private void refreshTicketsCount(int count) {
		// A zero or negative count leaves the button exactly as it was, neither hidden nor
		// cleared.
		if (count > 0) {
			btnTickets.setCount(String.valueOf(count));
			btnTickets.setVisibility(View.VISIBLE);
		}
	}

	private void refreshLoginStatus(){
		// The Netflix section shows only with a stored Netflix user id and a US or Canada locale.
		if (AccountFacade.getNetflixUserId() != null && (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale())) {
			llNetflix.setVisibility(View.VISIBLE);
		} else {
			llNetflix.setVisibility(View.GONE);
		}
		
		// Four states are handled. An active session shows the user card. A stored credential
		// fetches the profile behind a spinner. An expired credential may trigger a relogin. With
		// none of these, the login row is shown.
		if(AccountManager.instance().hasUserSession()){
			pbLogin.setVisibility(View.GONE);
			llLogin.setVisibility(View.GONE);
			llMyMovies.setVisibility(View.VISIBLE);
			
			User user = AccountManager.getUser();
			tvUserName.setText(user.firstName + " " + user.lastName);
			tvUserEmail.setText(user.email);
			ivUserThumb.setVisibility(View.VISIBLE);
			llUser.setVisibility(View.VISIBLE);
			mElrorixComponent.imageWrapper().loadInto(user.thumbnailImage, ivUserThumb, R.drawable.hero_user);
		} else {
			if (AccountManager.instance().hasUserCredential()) {
				llLogin.setVisibility(View.GONE);
				pbLogin.setVisibility(View.VISIBLE);
				
				// On success, refreshLoginHandler runs the refresh steps again, and the session
				// branch then fills in the user card.
				ProfileDao.fetchUser(mActivity, refreshLoginHandler, refreshLoginErrorHandler, "KA");
			} else if(AccountManager.instance().hasExpiredUserCredential()) {
				handleExpiredCredential();
			} else {
				pbLogin.setVisibility(View.GONE);
				llLogin.setVisibility(View.VISIBLE);
			}
			llMyMovies.setVisibility(View.GONE);
			ivUserThumb.setVisibility(View.INVISIBLE);
			llUser.setVisibility(View.INVISIBLE);
		}
	}
	
	private final Handler refreshLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			retryTokenFetch = true;	// we succeeded, reset the retry
			refreshLoginStatus();
			refreshMyMovieCounts();
			getTicketsCount();
		}
	};
	
	private final Handler refreshLoginErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pbLogin.setVisibility(View.GONE);
			// Only a DaoException is acted on; any other message just hides the spinner. The first
			// USER_ACCT error triggers a relogin, while repeats or other types refresh the session
			// and show an error dialog.
			if (msg.obj instanceof DaoException) {
				DaoException de = (DaoException) msg.obj;
				//if invalid token and we havent retried once yet
				if (retryTokenFetch && DaoException.Type.USER_ACCT == de.getType()) {
					retryTokenFetch = false;
					handleExpiredCredential();
				} else {
					AccountManager.instance().refreshUserSession("KB");
					ErrorDialog.handleException(de, mActivity, 0);
				}
			}
		}	
	};
	
	/**
	 * With no user all three counts are cleared; the owned-movies button is shown only when the
	 * collection count is positive.
	 */
	private void refreshMyMovieCounts(){
		User user = AccountManager.getUser();
		if(user == null){
			btnWts.setCount(null);
			btnMoviesIOwn.setCount(null);
			btnRatings.setCount(null);
		} else {
			btnWts.setCount(String.valueOf(user.wtsCount));
			btnRatings.setCount(String.valueOf(user.ratingCount));
			if(user.collectionsCount > 0){
				btnMoviesIOwn.setVisibility(View.VISIBLE);
				btnMoviesIOwn.setCount(String.valueOf(user.collectionsCount));
			} else {
				btnMoviesIOwn.setVisibility(View.GONE);
			}
		}
	}
	

	private void refreshSelected() {
		setSelected(ElrorixApplication.getLastTab());
	}

	private void setSelected(int selected) {
		// The buttons and menuIDs are parallel arrays. For example, a last tab of 9 selects only
		// btnTickets, and an id with no entry, such as 7, leaves every button unselected. Null
		// buttons are skipped.
		SlidingMenuButton[] buttons = { btnInTheaters, btnShowtimes, btnAtHome, btnTickets, btnWts, btnMoviesIOwn, btnRatings, btnNetflix };
		// tab ids matching the buttons above
		int[] menuIDs = { 1, 2, 3, 9, 4, 5, 6, 8 };
		for (int i = 0; i < menuIDs.length; ++i) {
			SlidingMenuButton button = buttons[i];
			int menuID = menuIDs[i];
			if (button != null) {
				button.setSelected(selected == menuID);
			}
		}
	}
	
	private void handleExpiredCredential(){		
		// Relogin goes through GooglePlayHandler only when it allows it, and its callback repeats
		// the refresh steps; otherwise the spinner gives way to the login row.
		if(GooglePlayHandler.shouldAttemptRelogin(mActivity)){
			Logger.i("FlxMain", "SlidingMenuController.handleExpiredCredential");
			GooglePlayHandler.login(mActivity, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					refreshLoginStatus();
					refreshMyMovieCounts();
					getTicketsCount();
				}
			});
		} else {
			Logger.d("FlxMain", "SlidingMenuController.handleExpiredCredential skip");
			pbLogin.setVisibility(View.GONE);
			llLogin.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideSoftKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public Toolbar getToolbar() {
		return toolbarLayout;
	}

	/**
	 * Requires an AppCompatActivity. Setting the status bar colour uses drawerLayout, so preInit's
	 * inflation must come first.
	 */
	public void setToolbar(Toolbar toolbar, boolean setStatusBarBackground) {
		this.toolbarLayout = toolbar;
		((AppCompatActivity) mActivity).setSupportActionBar(toolbarLayout);
		if(setStatusBarBackground){
			drawerLayout.setStatusBarBackgroundColor(mActivity.getResources().getColor(R.color.theme_primary_dark));
		}
	}

}
