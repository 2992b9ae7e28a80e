/*
 * Drives a login screen that hosts one of three fragments in contentLayout and reacts to
 * LoginState values emitted by LoginViewModel. onCreate shows the email fragment for a plain
 * launch, or the sign-in fragment when the launching intent carries a URI, and passes that URI to
 * the view model; later URIs arrive through onNewIntent. Each observed state toggles the progress
 * overlay, then swaps fragments, plays the success animation, shows a retry dialog or finishes
 * with a result. When started from a URI, finishing also opens HomeActivity.
 */
package net.elrorix.android.user.login.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import lat.fandango.framework.app.common.view.activity.FandangoActivity
import net.elrorix.android.R
import net.elrorix.android.app.home.activity.HomeActivity
import net.elrorix.android.databinding.ActivityLoginBinding
import unnamed.ActivityStyler
import unnamed.EmailFragment
import unnamed.Injection
import unnamed.LoginState
import unnamed.LoginViewModel
import unnamed.NameFragment
import unnamed.Screen
import unnamed.SignInFragment
import unnamed.ViewUtils

/**
 * The activity observes the view model's state itself, so onChanged is the single place where
 * every state change is turned into UI.
 */
class LoginActivity : FandangoActivity(), Observer<LoginState> {

    private val loginViewModel: LoginViewModel by viewModels()

    /**
     * The fragments are held as fields so onChanged can replace them in and test their isVisible
     * when deciding how to show an error.
     */
    val emailFragment = EmailFragment()
    val nameFragment = NameFragment()
    val signInFragment = SignInFragment()
    /**
     * Set only in onCreate when the launching intent has data; onNewIntent never sets it.
     * finishWithResult reads it to decide whether to open HomeActivity.
     */
    var fromDeepLink: Boolean = false
    lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStyler.apply(this, false)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initTool()
        // An intent without a URI starts at the email step, while an intent with a URI goes
        // straight to sign-in and hands the URI to the view model.
        if (intent.data == null) {
            //no uri
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.contentLayout, emailFragment)
            transaction.commit()
        } else {
            // Show the sign in fragment
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.contentLayout, signInFragment)
            transaction.commit()
            handleCode(intent)
            fromDeepLink = true
        }
        loginViewModel.state().observe(this, this)
        Injection.analytics().track(Screen.SignInStart)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleCode(intent)
    }

    /**
     * Both success views start at 0.2 alpha and 0.2 scale, then all six animators run together for
     * 800 ms after a 300 ms delay; loadingView is shown as soon as the animation starts.
     */
    private fun fadeInAndScaleUp() {
        binding.successImage.setAlpha(0.2f)
        binding.successText.setAlpha(0.2f)
        binding.successImage.setScaleX(0.2f)
        binding.successText.setScaleX(0.2f)
        binding.successImage.setScaleY(0.2f)
        binding.successText.setScaleY(0.2f)
        val set = AnimatorSet()
        set.playTogether(
            ViewUtils.fadeInAnimator(binding.successImage, 0.2f),
            ViewUtils.scaleXAnimator(binding.successImage, 0.2f),
            ViewUtils.scaleYAnimator(binding.successImage, 0.2f),
            ViewUtils.fadeInAnimator(binding.successText, 0.2f),
            ViewUtils.scaleXAnimator(binding.successText, 0.2f),
            ViewUtils.scaleYAnimator(binding.successText, 0.2f)
        )
        set.duration = 800
        set.startDelay = 300
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                ViewUtils.show(binding.loadingView)
            }
            override fun onAnimationEnd(animator: Animator) {
            }
            override fun onAnimationCancel(animator: Animator) {
            }
            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        set.start()
    }

    /**
     * Runs for every state other than Loading, so the progress view fades over 500 ms and is then
     * hidden.
     */
    private fun fadeOutProgress() {
        val set = AnimatorSet()
        set.play(ViewUtils.fadeOutAnimator(binding.progress))
        set.duration = 500
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // Restore the alpha so the view is fully opaque the next time it is shown
                binding.progress.alpha = 1f
                ViewUtils.hide(binding.progress)
            }
            override fun onAnimationCancel(animator: Animator) {
            }
            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        set.start()
    }

    /**
     * Intents without data are ignored, so an onNewIntent call with no URI changes nothing.
     */
    private fun handleCode(intent: Intent) {
        val uri = intent.data
        if (uri != null) {
            loginViewModel.handleUri(uri)
        }
    }

    /**
     * The focused view supplies the window token; with nothing focused there is no keyboard to
     * dismiss. Called from onPause so the keyboard does not outlive the screen.
     */
    private fun hideSoftKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    /**
     * The toolbar becomes the action bar with a close icon; tapping it arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    private fun initTool() {
        binding.toolbar.also {
            setSupportActionBar(it)

            supportActionBar!!.apply {
                setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME)
                it.setNavigationIcon(R.drawable.close)
            }
        }
    }

    /**
     * The message is picked by a substring test. For example, an error text of "read timeout"
     * selects the timeout message. The chosen string is used as a format pattern filled with
     * retryDetail(). Retry asks the view model again, and the negative button finishes with a
     * cancel.
     */
    private fun showRetry(errorMsg: String) {
        var message: String
        if (errorMsg.contains("timeout")) {
            message = getString(R.string.txt_retry_dialog_message_timeout)
        } else {
            message = getString(R.string.txt_retry_dialog_message)
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.txt_retry_dialog_title))
            .setMessage(String.format(message, loginViewModel.retryDetail()))
            .setPositiveButton(getString(R.string.txt_retry_dialog_positive),
                DialogInterface.OnClickListener { di, i -> loginViewModel.retry() }
            )
            .setNegativeButton(getString(R.string.txt_retry_dialog_negative),
                DialogInterface.OnClickListener { di, i -> finishWithResult(false) }
            )
            .create()
        dialog.show()
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED for the caller. After a URI launch, HomeActivity is
     * started before finishing so the user lands on the home screen.
     */
    fun finishWithResult(success: Boolean) {
        setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        if (fromDeepLink) {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        finish()
    }

    /**
     * The result is set to canceled before super runs. If the SignUp transaction is on the back
     * stack, super pops it instead of finishing, and the canceled result stays set.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * The close button finishes with a cancel, but the return value still comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult(false)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        hideSoftKeyboard()
    }

    /**
     * Progress visibility is handled first for every state, then at most one of the branches below
     * runs.
     */
    override fun onChanged(loginState: LoginState) {
        if (loginState is LoginState.Loading) {
            ViewUtils.show(binding.progress)
            if (loginState.message.isBlank()) {
                ViewUtils.hide(binding.progressText)
            } else {
                ViewUtils.show(binding.progressText)
                binding.progressText.setText(loginState.message)
            }
        } else {
            fadeOutProgress()
        }

        // Added to the back stack under "SignUp" so back returns from the name step to the
        // previous fragment.
        if (loginState is LoginState.SignUp) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.addToBackStack("SignUp")
            transaction.replace(R.id.contentLayout, nameFragment)
            Injection.analytics().track(Screen.SignUpStart)
            transaction.commit()
        } else if (loginState is LoginState.SignInEmail) {
            // Popping first removes the SignUp entry, so back from sign-in does not return to the
            // name step.
            supportFragmentManager.popBackStackImmediate()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.contentLayout, signInFragment)
            transaction.commit()
            Injection.analytics().track(Screen.SignInEmail)
        } else if (loginState is LoginState.Success) {
            fadeInAndScaleUp()
        } else if (loginState is LoginState.Finished) {
            finishWithResult(true)
        } else if (loginState is LoginState.Error) {
            if (emailFragment.isVisible) {
                emailFragment.showError()
            } else if (signInFragment.isVisible) {
                showRetry(loginState.message)
            } else {
                supportFragmentManager.popBackStackImmediate()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.contentLayout, emailFragment)
                transaction.commit()
            }
        }
    }
}
