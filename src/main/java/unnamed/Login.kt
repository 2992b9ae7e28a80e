package unnamed

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import lat.fandango.framework.user.login.data.dao.AuthSharedPrefDaoImpl
import net.elrorix.android.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Where the login stands; the login screen shows each state. */
sealed class LoginState {
    class Loading(val message: String) : LoginState()
    object SignUp : LoginState()
    object SignInEmail : LoginState()
    object Success : LoginState()
    object Finished : LoginState()
    class Error(val message: String) : LoginState()
}

/** What the sign-in service answers (the hosted sign-in's stand-in, under the content API's base URL). */
class AuthAnswer(
    val exists: Boolean = false,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Int = 0,
    val error: String? = null,
)

/**
 * The email-link sign-in: the email is checked (a known one is sent a sign-in link, an unknown one signs up with a
 * name first), the link comes back as a URI with a one-time code, and the code's session is stored encrypted.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val state = MutableLiveData<LoginState>()
    private var email = ""
    private var lastRequest: (() -> Unit)? = null
    private var detail = ""

    fun state(): LiveData<LoginState> = state

    /** The email the sign-in link goes to. */
    fun email() = email

    fun checkEmail(email: String) {
        this.email = email.trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(this.email).matches()) {
            state.value = LoginState.Error(string(R.string.txt_login_email_error))
            return
        }
        send("auth/start", "email=" + Uri.encode(this.email)) {
            state.value = if (it.exists) LoginState.SignInEmail else LoginState.SignUp
        }
    }

    fun signUp(firstName: String, lastName: String) {
        send("auth/signup", "email=" + Uri.encode(email) + "&firstName=" + Uri.encode(firstName) + "&lastName=" + Uri.encode(lastName)) {
            state.value = LoginState.SignInEmail
        }
    }

    /** The sign-in link: its code is exchanged for the user's session. */
    fun handleUri(uri: Uri) {
        send("auth/token", "code=" + Uri.encode(uri.getQueryParameter("code").orEmpty())) { answer ->
            val expires = Date(System.currentTimeMillis() + answer.expiresIn * 1000L)
            AuthSharedPrefDaoImpl(LocalStorage(getApplication())).saveSession(AuthSession(
                accessToken = answer.accessToken.orEmpty(),
                refreshToken = answer.refreshToken.orEmpty(),
                expireTime = answer.expiresIn,
                expireDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(expires),
            ))
            state.value = LoginState.Success
            Handler(Looper.getMainLooper()).postDelayed({ state.value = LoginState.Finished }, SUCCESS_MILLIS)
        }
    }

    /** Sends the request that failed last once more. */
    fun retry() {
        lastRequest?.invoke()
    }

    /** What went wrong last, for the retry message. */
    fun retryDetail() = detail

    private fun send(path: String, form: String, onAnswer: (AuthAnswer) -> Unit) {
        lastRequest = { send(path, form, onAnswer) }
        state.value = LoginState.Loading(string(R.string.txt_login_loading))
        ContentRepository(getApplication()).post(path, form, AuthAnswer::class.java, object : HttpRequest.Callback<AuthAnswer> {
            override fun onSuccess(result: AuthAnswer) {
                if (result.error != null) fail(result.error, result.error) else onAnswer(result)
            }

            override fun onError(error: RequestError) =
                fail(error.message ?: "", if (error.code == 0) error.message.orEmpty() else "HTTP ${error.code}")
        })
    }

    private fun fail(message: String, detail: String) {
        this.detail = detail
        state.value = LoginState.Error(message)
    }

    private fun string(id: Int) = getApplication<Application>().getString(id)

    companion object {
        /** How long the success animation shows before the login finishes. */
        const val SUCCESS_MILLIS = 1500L
    }
}

private fun Fragment.loginViewModel() = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

/** The first step: the user's email. */
class EmailFragment : Fragment() {

    private var error: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_email, container, false)
        error = view.findViewById(R.id.loginEmailError)
        val email = view.findViewById<EditText>(R.id.loginEmailText)
        view.findViewById<View>(R.id.loginEmailButton).setOnClickListener {
            error?.visibility = View.GONE
            loginViewModel().checkEmail(email.text.toString())
        }
        return view
    }

    fun showError() {
        error?.visibility = View.VISIBLE
    }
}

/** Sign-up of an unknown email: the user's name. */
class NameFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_name, container, false)
        val first = view.findViewById<EditText>(R.id.loginFirstNameText)
        val last = view.findViewById<EditText>(R.id.loginLastNameText)
        view.findViewById<View>(R.id.loginNameButton).setOnClickListener {
            loginViewModel().signUp(first.text.toString().trim(), last.text.toString().trim())
        }
        return view
    }
}

/** Waits for the sign-in link sent to the email (or follows the one that opened the screen). */
class SignInFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_sign_in, container, false)
        val email = loginViewModel().email()
        if (email.isNotEmpty()) {
            view.findViewById<TextView>(R.id.loginSignInText).text = getString(R.string.txt_login_link_sent, email)
        }
        return view
    }
}
