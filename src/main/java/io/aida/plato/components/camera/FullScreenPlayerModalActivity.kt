package io.aida.plato.components.camera

import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.app.R

/**
 * Plays the video at the "video_path" extra (a URL or file path) full screen, with the player's
 * own controls. Playback stops when the screen goes to the background.
 */
class FullScreenPlayerModalActivity : ModalActivity() {

    private var player: SimpleExoPlayer? = null
    private var playerView: PlayerView? = null

    override val modalTitle: String
        get() = ""

    override val layoutResId: Int
        get() = R.layout.feature_modal

    override fun onAction() {
        markReady()
    }

    override fun initViews() {
        hideActionButton()
        val container = findViewById<FrameLayout>(R.id.fragment_container)
        val view = PlayerView(this)
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        playerView = view
    }

    override fun initData() {
    }

    override fun refresh() {
    }

    override fun onStart() {
        super.onStart()
        val path = intent.getStringExtra("video_path") ?: return
        val view = playerView ?: return
        val exoPlayer = SimpleExoPlayer.Builder(this).build()
        view.player = exoPlayer
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(path)))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        player = exoPlayer
    }

    override fun onStop() {
        playerView?.player = null
        player?.release()
        player = null
        super.onStop()
    }
}
