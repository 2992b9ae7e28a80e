/*
 * Each start builds a new player on the URL from the arguments and sets it playing, and each stop
 * releases it, so no player outlives the started state. The captions flag is written back into the
 * arguments, so the next start brings back the latest choice.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView

/** Plays one video with ExoPlayer while the screen is started; captions show or hide as asked. */
class VideoPlayerFragment : Fragment() {

    private lateinit var playerView: PlayerView
    private var player: SimpleExoPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        playerView = PlayerView(requireContext())
        // The host hears when the playback controls show or hide, and shows its own buttons with them.
        playerView.setControllerVisibilityListener(activity as? PlayerControlView.VisibilityListener)
        return playerView
    }

    override fun onStart() {
        super.onStart()
        // A new player is built on each start, so after a stop the video plays again from the
        // beginning.
        val exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        player = exoPlayer
        playerView.player = exoPlayer
        // A missing URL becomes an empty URI.
        exoPlayer.setMediaItem(MediaItem.fromUri(requireArguments().getString(ARG_URL, "")))
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
        setCaptionsEnabled(requireArguments().getBoolean(ARG_CAPTIONS))
    }

    override fun onStop() {
        player?.release()
        player = null
        // Detaching the released player stops the view from holding on to it.
        playerView.player = null
        super.onStop()
    }

    fun setCaptionsEnabled(enabled: Boolean) {
        // Keeping the flag in the arguments lets onStart and a re-created fragment apply it again.
        requireArguments().putBoolean(ARG_CAPTIONS, enabled)
        // The subtitle view can be null, and then only the stored flag changes.
        playerView.subtitleView?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_CAPTIONS = "captions"

        fun newInstance(url: String, captions: Boolean): VideoPlayerFragment {
            val fragment = VideoPlayerFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_URL, url)
                putBoolean(ARG_CAPTIONS, captions)
            }
            return fragment
        }
    }
}
