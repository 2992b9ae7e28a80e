/*
 * Plays a URL full screen by hosting a video fragment, with a captions toggle layered over it.
 * start stores an optional ad context in the companion and passes the URL as an extra. onCreate
 * builds or reuses the fragment and seeds both it and the toggle from the saved captions
 * preference, and onDestroy clears the ad context. The toggle shows and hides with the player
 * controls, and each change is written to both the fragment and the preferences.
 */
package lat.fandango.framework.app.common.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ui.PlayerControlView
import net.elrorix.android.R
import net.elrorix.android.databinding.ActivityVideoPlayerBinding
import tv.freewheel.ad.IAdContext
import unnamed.UserPreferencesDAO
import unnamed.UserPreferencesProvider
import unnamed.VideoPlayerFragment

class VideoPlayerActivity : AppCompatActivity(), PlayerControlView.VisibilityListener {

    private lateinit var binding: ActivityVideoPlayerBinding
    private lateinit var userPreferencesDAO: UserPreferencesDAO

    /**
     * super pops the fragment entry added to the back stack in onCreate, then finish closes the
     * activity in the same press.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)

        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(binding.root)

        userPreferencesDAO = UserPreferencesProvider.getInstance().getUserPreferencesDAO(applicationContext)

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second one.
        val existing = supportFragmentManager.findFragmentById(R.id.content) as? VideoPlayerFragment
        val fragment = existing ?: VideoPlayerFragment.newInstance(
            intent.getStringExtra("url") ?: "",
            userPreferencesDAO.isCaptionsEnabled()
        )

        if (existing == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.content, fragment)
            transaction.addToBackStack("VideoPlayerFragment")
            transaction.commit()
        }

        binding.captions.isChecked = userPreferencesDAO.isCaptionsEnabled()
        // Registered after the initial isChecked so that seeding the toggle does not write the
        // value back.
        binding.captions.setOnCheckedChangeListener { _, isChecked ->
            fragment.setCaptionsEnabled(isChecked)
            userPreferencesDAO.setCaptionsEnabled(isChecked)
        }
    }

    override fun onDestroy() {
        freeWheelContext = null
        super.onDestroy()
    }


    override fun onVisibilityChange(visibility: Int) {
        binding.captions.visibility = visibility
    }

    companion object {

        var freeWheelContext: IAdContext? = null

        fun start(
            context: Context,
            url: String,
            freeWheel: IAdContext? = null
        ) {
            freeWheelContext = freeWheel
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
