/*
 * Runs Google Sign-In through a GoogleApiClient and hands the account's ID token and id to a
 * SignInProvider callback. The init block loads the native library before the fragment constructor
 * calls setup, because setup needs the external getServerId for the token audience. setup builds
 * the client and ties it to the host activity. signIn stores the callback and launches the sign-in
 * intent under request code 9001. The host must forward activity results to onActivityResult,
 * which passes them to handleResult, while connection failures go through onConnectionFailed and
 * resolveError.
 */
package lat.fandango.framework.user.account.data

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status

import net.elrorix.android.R
import unnamed.AuthCredentials
import unnamed.Logger
import unnamed.SignInProvider
import unnamed.Toaster

internal class GoogleManager() : SignInProvider,
    GoogleApiClient.OnConnectionFailedListener {

    init {
        System.loadLibrary("native-lib")
    }

    /**
     * onActivityResult reconnects the client when a result arrives with this code.
     */
    private val REQUEST_CODE_RESOLVE_ERR = 9000

    private var fragment: Fragment? = null
    private lateinit var activity: FragmentActivity
    private var callback: SignInProvider.SignInCallback? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Starts true, and signIn clears it before launching the sign-in intent.
     */
    private var mIntentInProgress: Boolean = true
    private var mConnectionResult: ConnectionResult? = null

    constructor(fragment: Fragment) : this() {
        this.fragment = fragment
        setup()
    }

    fun connect() {
        mGoogleApiClient?.connect()
    }

    private fun from(resId: Int): String = getActivity().getString(resId)

    /**
     * Prefers the fragment's current activity, and otherwise reads the lateinit field, which only
     * setup assigns.
     */
    private fun getActivity(): FragmentActivity = fragment?.activity ?: activity

    private fun handleResult(result: GoogleSignInResult) {
        val account = result.signInAccount
        if (result.isSuccess && account != null) {
            // While the client is still connecting, the result is not reported and the callback
            // stays set; resolveError runs instead.
            if (mGoogleApiClient != null && mGoogleApiClient!!.isConnecting) {
                resolveError()
                return
            }

            val id = account.id
            val idToken = result.signInAccount?.idToken

            // When either value is null, no callback method is invoked and the callback is kept.
            if (idToken != null && id != null)
                callback?.onSuccess(AuthCredentials(idToken, id))
        } else {
            // The callback is cleared after the error so that later results cannot reach it.
            callback?.onError(from(R.string.login_google_error))
            callback = null
        }
    }

    /**
     * Does nothing without a stored ConnectionResult. A resolvable one starts its resolution
     * activity under 9001. If that intent cannot be sent, or there is no resolution, the stored
     * result is dropped and the client reconnects.
     */
    private fun resolveError() {
        if (mConnectionResult != null) {
            if (mConnectionResult!!.hasResolution()) {
                try {
                    mConnectionResult?.startResolutionForResult(getActivity(), 9001)
                } catch (e: IntentSender.SendIntentException) {
                    mConnectionResult = null
                    mGoogleApiClient?.connect()
                }

            } else {
                mConnectionResult = null
                mGoogleApiClient?.connect()
            }
        }
    }

    private fun setup() {
        if (fragment != null)
            // The !! throws if the fragment is not attached to an activity at construction time.
            this.activity = fragment!!.activity!!

        Logger.log("Server: ${getServerId(false)}")

        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("profile"))
                .requestEmail()
                .requestIdToken(getServerId(false))
                .requestProfile()
                .build()

        try {
            // enableAutoManage connects and disconnects the client with the activity's lifecycle
            // and routes unresolved failures to onConnectionFailed.
            mGoogleApiClient = GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity()!!, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build()
        } catch (e: IllegalStateException) {
            // the client stays null; signIn then reports an unexpected error
        }

    }

    private fun signOutFromGplus() {
        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(SignOutCallback)
        }
    }

    public override fun signIn(callback: SignInProvider.SignInCallback) {
        // A null client means setup failed, so the user gets a toast only when a fragment exists,
        // and the callback is not stored.
        if (mGoogleApiClient == null) {
            if (fragment != null) {
                Toaster.show(fragment!!, R.string.error_unexpected)
            }
            return
        }

        this.callback = callback
        mIntentInProgress = false
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        if (fragment != null) {
            fragment!!.startActivityForResult(signInIntent, 9001)
        } else {
            activity.startActivityForResult(signInIntent, 9001)
        }
    }

    fun disconnect() {
        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
            mGoogleApiClient?.disconnect()
        }
    }

    external fun getServerId(isDebug: Boolean): String

    override fun onConnectionFailed(result: ConnectionResult) {
        mIntentInProgress = true

        // A failure without a resolution is reported once, and then the callback is cleared.
        if (!result.hasResolution()) {
            callback?.onError(from(R.string.login_google_error))
            callback = null
            return
        }

        if (!mIntentInProgress) {
            mConnectionResult = result

            try {
                result.startResolutionForResult(getActivity(), 9001)
            } catch (e: IntentSender.SendIntentException) {
                mGoogleApiClient?.connect()
            }

        }
    }

    /**
     * The sign-out status is ignored.
     */
    private object SignOutCallback : ResultCallback<Status> {
        override fun onResult(status: Status) {

        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 9001) {
            // Any result other than RESULT_OK counts as a cancel: the user is signed out if the
            // client is connected, and the callback is dropped without onError.
            if (resultCode != Activity.RESULT_OK) {
                signOutFromGplus()
                callback = null
                return
            }

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent)
            handleResult(result)
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // The check on isConnecting avoids starting a second connect while one is already
            // pending.
            if (mGoogleApiClient != null && !mGoogleApiClient!!.isConnecting) {
                mGoogleApiClient?.connect()
            }
        }
    }
}
