/*
 * Tracks the user's login credentials for three platforms, FBK, FLX and GGL, selected by
 * ElrorixApplication.getPlatform, with the ids and tokens kept in ElrorixApplication, SharedPrefs
 * and the Facebook session. Login callbacks store credentials and reset the expired state in
 * steps. Logout callbacks clear the credentials along with the cached viewer, the user and the
 * upcoming tickets. restoreUserSession checks a stored credential by fetching the user on a
 * background thread and marks it expired on an account error. A static generation counter, bumped
 * on each login and guarded by the class lock, lets that background check tell whether a newer
 * login happened meanwhile.
 */
package com.elrorix.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.facebook.android.Facebook;
import com.elrorix.android.activity.common.FacebookLogin;
import com.elrorix.android.analytics.SessionTypeTracker;
import com.elrorix.android.di.DaggerStateComponent;
import com.elrorix.android.di.StateComponent;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.storage.ObjectCache;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.utils.VersionedWebHelper;

import java.util.Date;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MiscDao;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

/**
 * Facade for user credentials.
 */
public class AccountManager {

    /**
     * Context, prefs and object cache come from the static component at construction and are used
     * by the login, logout and restore paths.
     */
    private Context mContext;
    /**
     * Written by the restore thread and read by hasUserCredential from any thread, hence volatile;
     * cleared again by onFlxLogin, onGoogleLogin and the one-argument onFbLogin.
     */
    private volatile boolean hasExpiredCredential;
    /**
     * One-shot flag: set by restoreUserSession and consumed by the next refreshUserSession, which
     * then skips its reset and restore.
     */
    private boolean skipRefreshUserSession;
    private ObjectCache mObjectCache;
    private SharedPrefs mSharedPrefs;

    /**
     * Takes context and prefs from the static component and builds its own ObjectCache on that
     * context, which the logout paths use to delete the viewer JSON.
     */
    public AccountManager() {
        ElrorixComponent comps = DiWrap.elrorixComponentStaticDontUseThis();
        mContext = comps.context();
        mObjectCache = new ObjectCache(mContext);
        mSharedPrefs = comps.sharedPrefs();
    }
    
    /**
     * Created lazily in instance() and not reassigned afterwards, so every later call uses it.
     */
    private static StateComponent sStateComponent;

    // Changes on every login, so a restore started before it leaves the new credentials alone.
    private static volatile int sCredentialGeneration;

    /**
     * Static synchronized, so it holds the AccountManager.class monitor, the same lock the restore
     * failure path takes before comparing generations.
     */
    private static synchronized void bumpCredentialGeneration() {
        sCredentialGeneration++;
    }

    /**
     * Synchronized so concurrent first calls create only one StateComponent; each call then asks
     * that component for its AccountManager.
     */
    public static synchronized AccountManager instance() {
        // One component for the process, so the session flags live across calls.
        if (sStateComponent == null) {
            sStateComponent = DaggerStateComponent.create();
        }
        return sStateComponent.accountManager();
    }

    /**
     * @return true if credentials exist and are believed to be not expired
     */
    public boolean hasUserCredential() {    
        // False once a background restore has marked the credential expired, even if the stored
        // ids and tokens remain, as they do for Google.
        return !hasExpiredCredential && hasPersistedUserCredential();
    }
    
    /**
     * @return true if the Elrorix id and the platform credentials are persisted for the current platform
     */
    public static boolean hasPersistedUserCredential() {
        // An unknown or null platform leaves this false. Each platform needs the Elrorix id plus
        // its own data: FBK the Facebook id and token, FLX the session key, GGL the Google id and
        // token.
        boolean hasCredential = false;
        String platform = ElrorixApplication.getPlatform();
       
        if ("FBK".equals(platform)) {
            hasCredential = ElrorixApplication.getElrorixId() != null
                    && ElrorixApplication.getFacebookId() != null
                    && FacebookLogin.getFacebookToken() != null;
        }
        else if ("FLX".equals(platform)) {
            hasCredential = ElrorixApplication.getElrorixId() != null
                    && ElrorixApplication.getElrorixSessionKey() != null;
        }
        else if ("GGL".equals(platform)) {
        	SharedPrefs prefs = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs();
            hasCredential = ElrorixApplication.getElrorixId() != null
                    && prefs.getGoogleId() != null
                    && prefs.getGoogleToken() != null;
        }
        return hasCredential;
    }

    /**
     * Only the in-memory flag; it is not persisted and starts false in each new AccountManager.
     */
    public boolean hasExpiredUserCredential() {
        return hasExpiredCredential;
    }

    /**
     * @return true if the credentials of the current platform exist
     */
    public static boolean hasPlatformCredential() {
        // Like hasPersistedUserCredential but without the Elrorix id for FBK and GGL, so it can be
        // true between the first and second login step; FLX checks the same pair in both.
        boolean hasCredential = false;
        String platform = ElrorixApplication.getPlatform();
        if ("FBK".equals(platform)) {
            hasCredential = ElrorixApplication.getFacebookId() != null
                    && FacebookLogin.getFacebookToken() != null;
        } else if ("FLX".equals(platform)) {
            hasCredential = ElrorixApplication.getElrorixId() != null
                    && ElrorixApplication.getElrorixSessionKey() != null;
        } else if ("GGL".equals(platform)) {
        	SharedPrefs prefs = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs();
            hasCredential = prefs.getGoogleId() != null
                    && prefs.getGoogleToken() != null;
        }
        return hasCredential;
    }
    
    /**
     * Logs nothing when the platform is none of the three codes.
     */
    public static void logUserCredential() {
        String platform = ElrorixApplication.getPlatform();
        if ("FBK".equals(platform)) {
            logFbCredential();
        }
        else if ("FLX".equals(platform)) {
            logFlxCredential();
        }
        else if ("GGL".equals(platform)) {
            logGpCredential();
        }
    }
    
    /**
     * Logs the session's open state and expiry, the ids, and only whether the token is present,
     * never the token itself.
     */
    private static void logFbCredential() {
        Session session = Session.getActiveSession();
        if (session != null) {
            boolean isValid = session.isOpened();
            Date expires = session.getExpirationDate();
            if (isValid) {
                Logger.d("FlxFb", "AccountManager.logFbCredential valid expires " + expires);
            }
            else {
                Logger.w("FlxFb", "AccountManager.logFbCredential invalid expires " + expires);
            }
            Logger.sd("FlxFb", "AccountManager.logFbCredential fb username: " + ElrorixApplication.getFacebookUsername());
            Logger.sd("FlxFb", "AccountManager.logFbCredential flx id: " + ElrorixApplication.getElrorixId());
            Logger.sd("FlxFb", "AccountManager.logFbCredential fb id: " + ElrorixApplication.getFacebookId());
            Logger.sd("FlxFb", "AccountManager.logFbCredential fb token: " + (session.getAccessToken() != null ? "present" : "null"));
        }
        else {
            Logger.w("FlxFb", "AccountManager.logFbCredential active session null");
        }
    }
    
    private static void logGpCredential() {
    	SharedPrefs prefs = DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs();
        Logger.sd("FlxMain", "AccountManager.logGpCredential gp id: " + prefs.getGoogleId());
        Logger.sd("FlxMain", "AccountManager.logGpCredential flx id: " + ElrorixApplication.getElrorixId());
        Logger.sd("FlxMain", "AccountManager.logGpCredential gp token: " + (prefs.getGoogleToken() != null ? "present" : "null"));
    }
    
    private static void logFlxCredential() {
        Logger.sd("FlxMain", "AccountManager.logFlxCredential flx username: " + ElrorixApplication.getElrorixUsername());
        Logger.sd("FlxMain", "AccountManager.logFlxCredential flx id: " + ElrorixApplication.getElrorixId());
        Logger.sd("FlxMain", "AccountManager.logFlxCredential flx token: " + (ElrorixApplication.getElrorixSessionKey() != null ? "present" : "null"));
    }
    
    /**
     * Clears the ids, usernames, session key and the Google id and token, then cookies for the
     * bare, dot-prefixed and https forms of the domain. The platform value is left as is, yet
     * hasPersistedUserCredential turns false because the Elrorix id is gone.
     */
    public static void clearUserCredential() {
        ElrorixApplication.setElrorixId(null);
        ElrorixApplication.setFacebookUsername(null);
        ElrorixApplication.setFacebookId(null);
        ElrorixApplication.setElrorixSessionKey(null);
        ElrorixApplication.setElrorixUsername(null);
        ElrorixComponent comps = DiWrap.elrorixComponentStaticDontUseThis();
        comps.sharedPrefs().setGoogleId(null);
        comps.sharedPrefs().setGoogleToken(null);
        Context ctx = comps.context();
        VersionedWebHelper.clearCookiesForDomain(ctx, "elrorix.com");
        VersionedWebHelper.clearCookiesForDomain(ctx, ".elrorix.com");
        VersionedWebHelper.clearCookiesForDomain(ctx, "https://elrorix.com");
        VersionedWebHelper.clearCookiesForDomain(ctx, "https://.elrorix.com");
    }

    /**
     * Attempt to restore a previous session in the background.  If the failure indicates an expired or invalid session, the
     * credential is marked expired and, unless the platform is Google, cleared.  Also sets skipRefreshUserSession = true so that
     * the next refreshUserSession won't re-fetch the data just fetched.
     * @param origin requester info
     */
    public void restoreUserSession(final String origin) {
        // Set before the credential check, so even an anonymous restore makes the next
        // refreshUserSession a no-op.
        skipRefreshUserSession = true;

        // Without a live credential nothing is fetched and the session counts as anonymous right
        // away.
        if (!hasUserCredential()) {
            Logger.i("FlxMain", "ElrorixApplication.restoreUserSession credential unavailable");
            SessionTypeTracker.onAnon();
        }
        else {
            // there is a credential, fetch the user to validate the session
            final int generation = sCredentialGeneration;
			// The generation read just above is captured so the background failure handler can
			// tell whether a login happened after this restore was scheduled.
			ThreadHelper.invokeLater(new Runnable() {
				@Override
	            public void run() {
					User usr = null;
	                try {
	                	// The network fetch runs off the caller's thread; a null result with no
	                	// exception reports nothing to the tracker.
	                	usr = ProfileDao.fetchUser(mContext, origin);
	                } catch (DaoException de) {
	                		Logger.w("FlxMain", "AccountManager.restoreUserSession failed", de);
	                		// Comparing and clearing under the class lock stops a login from
	                		// bumping the generation between the check and the clear. Example: the
	                		// restore captures 3, onFlxLogin bumps it to 4, then the old fetch
	                		// fails with USER_ACCT; 3 differs from 4, so the new credentials stay.
	                		// Other DaoException types are only logged.
	                		synchronized (AccountManager.class) {
	                		if (DaoException.Type.USER_ACCT == de.getType() && generation == sCredentialGeneration) {
		                        hasExpiredCredential = true;
                                // Google credentials are flagged expired but kept, and the
                                // Properties expired flag is not set for them.
                                if (!isPlatformGoogle()) {
                                	Properties.instance().setUserSessionExpired();
                	            	clearUserCredential();
                                }
			                	SessionTypeTracker.onAnon();
	                		}
	                		}
	                }
	                // Success is reported to the tracker by the current platform, read after the
	                // fetch.
	                if (usr != null){    
	                	Logger.i("FlxMain", "AccountManager.restoreUserSession successful");
	               		if (isPlatformElrorix()){
	    	        		SessionTypeTracker.onLoggedInElrorix();
	    	        	} else if (isPlatformFacebook()) {
	    	        		SessionTypeTracker.onLoggedInFacebook();
	    	        	} else if (isPlatformGoogle()) {
	    	        		SessionTypeTracker.onLoggedInGoogle();
               		    }
	                }
				}
			}, "restoreUserSession");
        }
    }

    /**
     * Reset and restore the user session, unless a restore has just been done.
     *     
     * @param origin requester info
	 */
    public void refreshUserSession(final String origin) {
        // Example: after restoreUserSession the flag is true, so the first refresh only clears it;
        // the second refresh resets the cached user and restores again.
        if (!skipRefreshUserSession) {
            Logger.i("FlxMain", "AccountManager.refreshUserSession necessary");
            ProfileDao.resetUser();
            restoreUserSession(origin);
        }
        else {
            Logger.i("FlxMain", "AccountManager.refreshUserSession not necessary");
            skipRefreshUserSession = false;
        }
    }

	/**
	 * A user counts as a session only when ProfileDao holds one with a non-null id.
	 */
	public boolean hasUserSession() {
		User usr = ProfileDao.getUser();
        return (usr != null && usr.getId() != null);
	}
		
	public boolean hasElrorixUserSession() {
		return hasUserSession() && isPlatformElrorix();
	}
    
    public boolean hasFacebookUserSession() {
        return hasUserSession() && isPlatformFacebook();
    }

	public boolean hasGooglePlusSession() {
		return hasUserSession() && isPlatformGoogle();
	}

	/** A Google session whose Google+ client is connected. */
	public boolean hasGooglePlusSession(com.google.android.gms.plus.PlusClient plusClient) {
		// A null client gives false instead of failing.
		return hasGooglePlusSession() && plusClient != null && plusClient.isConnected();
	}
	    
    public static User getUser() {
        return ProfileDao.getUser();
    }

    public static boolean isPlatformFacebook() {
        return "FBK".equals(ElrorixApplication.getPlatform());
    }
    
    public static boolean isPlatformElrorix() {
        return "FLX".equals(ElrorixApplication.getPlatform());
    }

    public static boolean isPlatformGoogle() {
        return "GGL".equals(ElrorixApplication.getPlatform());
    }

      /**
       * Stores no credentials itself; createNewUserWithFlxCredential writes the FLX id and session
       * key. The bump comes first, so any restore still in flight ignores its failure.
       */
      public void onFlxLogin() {
        bumpCredentialGeneration();
        hasExpiredCredential = false;
        Properties.instance().resetUserSessionExpired();
        SessionTypeTracker.onLoggedInElrorix();
        fetchProperties(mContext);  
        postLoginFetchTicketingRetailUser();
        TicketDao.resetTicketUpcoming();
    }
    
    public void onFlxLogout() {
        mObjectCache.deleteViewerJson();
        clearUserCredential();
        ProfileDao.resetUser();
        fetchProperties(mContext);  
        TicketDao.resetTicketUpcoming();
    }
    
    /**
     * Resets the cached user before creating a new one, then switches the platform to FLX and
     * stores the key and id, which makes hasPersistedUserCredential true for FLX.
     */
    public static void createNewUserWithFlxCredential(String flxId, String flxToken){
        bumpCredentialGeneration();
        ProfileDao.resetUser();
        ProfileDao.createNewUser();
        ElrorixApplication.setPlatform("FLX");
        ElrorixApplication.setElrorixSessionKey(flxToken);
        ElrorixApplication.setElrorixId(flxId);
        ElrorixApplication.setElrorixUsername("Elrorix user");
    }
    
    /**
     * First step of Google login. hasPersistedUserCredential stays false for GGL until
     * onGoogleLoggedIn stores the Elrorix id.
     */
    public void onGoogleLogin(String gpId, String gpToken) {
        // Stores the platform and the Google pair only; the bump here and again in
        // onGoogleLoggedIn keeps an older restore from clearing either step.
        bumpCredentialGeneration();
        hasExpiredCredential = false;
        Properties.instance().resetUserSessionExpired();
        ElrorixApplication.setPlatform("GGL");
        mSharedPrefs.setGoogleId(gpId);
        mSharedPrefs.setGoogleToken(gpToken);
    }
    
    /**
     * Second Google step: storing the Elrorix id completes the credential for GGL.
     */
    public void onGoogleLoggedIn(String id) {
        bumpCredentialGeneration();
        ElrorixApplication.setElrorixId(id);
        logGpCredential();
        // getUser must return a user by this point, since its isNewRegistration flag picks
        // registration or login tracking.
        if (getUser().isNewRegistration){
        	SessionTypeTracker.onRegisteredGoogle();
        } else{
        	SessionTypeTracker.onLoggedInGoogle();
        }
        fetchProperties(mContext);  
        postLoginFetchTicketingRetailUser();
        TicketDao.resetTicketUpcoming();
    }
    
    /**
     * Same teardown as the other logouts: viewer JSON, stored credentials, cached user, properties
     * refetch and upcoming tickets.
     */
    public void onGoogleLogout() {
        mObjectCache.deleteViewerJson();
        clearUserCredential();
        ProfileDao.resetUser();
        fetchProperties(mContext);  
        TicketDao.resetTicketUpcoming();
    }
    
    /**
     * First step of Facebook login. The two-argument onFbLogin later stores the Elrorix id that
     * hasPersistedUserCredential requires.
     */
    public void onFbLogin(String fbId) {
        // Switching the platform to FBK makes the Facebook checks apply from now on; the token
        // comes from FacebookLogin, not from here.
        bumpCredentialGeneration();
        hasExpiredCredential = false;
        Properties.instance().resetUserSessionExpired();
        ElrorixApplication.setPlatform("FBK");
        ElrorixApplication.setFacebookId(fbId);
    }
    
    /**
     * Second Facebook step; it needs getUser to return a user, as its isNewRegistration flag
     * chooses registration or login tracking.
     */
    public void onFbLogin(String fbUser, String flxId) {
        bumpCredentialGeneration();
        ElrorixApplication.setFacebookUsername(fbUser);
        ElrorixApplication.setElrorixId(flxId);
        logFbCredential();
        if (getUser().isNewRegistration){
        	SessionTypeTracker.onRegisteredFacebook();
        } else{
        	SessionTypeTracker.onLoggedInFacebook();
        }
        fetchProperties(mContext);  
        postLoginFetchTicketingRetailUser();
        TicketDao.resetTicketUpcoming();
    }
    
    /**
     * Clears local state first, then closes the active Facebook session and clears its token only
     * when the session is open and not closed.
     */
    public void fbLogout() {
    	Logger.i("FlxMain", "AccountManager.fbLogout");
 	   
 	   onFbLogout();
 	   Session session = Session.getActiveSession();
 	   if (session != null){
 	   	if (session.isOpened()){
 	   		if (!session.isClosed()){
 	   			session.closeAndClearTokenInformation();
 	   		}
 	   	}
 	   }
	    	 
   }

    /**
     * Besides the shared teardown, resets the stored flag for having requested publish permission.
     */
    public void onFbLogout() {
        mObjectCache.deleteViewerJson();
        clearUserCredential();
        ProfileDao.resetUser();
        fetchProperties(mContext);
        TicketDao.resetTicketUpcoming();
        mSharedPrefs.setHasRequestedPublishPermission(false);
    }
    
	private static void postLoginFetchTicketingRetailUser() {
        TicketDao.fetchRetailUser();		
	}
    
    /**
     * Passes null as the handler, so nothing here waits for or sees the result.
     */
    private static void fetchProperties(Context context) {
        MiscDao.fetchProperties(context, null);
    }

    /**
     * Loads the token and expiry saved in the facebook-session prefs into fb, defaulting to null
     * and 0 when absent, and returns fb's own validity check.
     */
    public static boolean restoreFbSessionStore(Facebook fb, Context mContext) {
        SharedPreferences savedSession = mContext.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        fb.setAccessToken(savedSession.getString("access_token", null));
        fb.setAccessExpires(savedSession.getLong("expires_in", 0));
        return fb.isSessionValid();
    }
    
    /**
     * apply updates the prefs in memory at once and writes to disk asynchronously.
     */
    public static void clearFbSessionStore(Context mContext) {
        SharedPreferences.Editor sharedPreferenceEditor = mContext.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
        sharedPreferenceEditor.clear();
        sharedPreferenceEditor.apply();
    }

}
