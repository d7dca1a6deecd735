package galvolio.com.galvolio

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Manager for native video players using Media3 ExoPlayer with Platform Views
 */
object NativeVideoPlayerManager {
    private val players = mutableMapOf<Int, ExoPlayer>()
    private val playerViews = mutableMapOf<Int, PlayerView>()
    /**
     * Incremented before use, so ids start at 1 and 0 never names a player; only release() resets
     * it.
     */
    private var viewCounter = 0

    // Helper to get application context
    private fun getApplicationContext(): Context {
        return MainActivity.getInstance()?.applicationContext 
            ?: throw IllegalStateException("Application context not available")
    }

    /**
     * Each call builds a new ExoPlayer under a new id; the caller owns it and must pass that id to
     * releasePlayer.
     */
    fun createVideoView(context: Context): VideoViewWithId {
        viewCounter++
        val viewId = viewCounter
        
        // Buffer durations in milliseconds
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                2500,  // Min buffer
                5000,  // Max buffer
                500,   // Buffer for playback start
                1000   // Buffer for playback after rebuffer
            )
            .build()

        val player = ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            .build()
            
        // With a single media item, playback restarts from the beginning when it reaches the end.
        player.repeatMode = Player.REPEAT_MODE_ALL
        
        // Add error listener for debugging
        player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                println("NativeVideoPlayer[$viewId]: Player error: ${error.message}")
            }
            
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> println("NativeVideoPlayer[$viewId]: State IDLE")
                    Player.STATE_BUFFERING -> println("NativeVideoPlayer[$viewId]: State BUFFERING")
                    Player.STATE_READY -> println("NativeVideoPlayer[$viewId]: State READY")
                    Player.STATE_ENDED -> println("NativeVideoPlayer[$viewId]: State ENDED")
                }
            }
        })

        val playerView = PlayerView(context).apply {
            // No built-in controls: playback is driven only through the channel calls.
            useController = false
            setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            this.player = player
            isClickable = false
            isFocusable = false
        }

        players[viewId] = player
        playerViews[viewId] = playerView

        // Create FrameLayout container
        val containerView = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            addView(playerView)
            isClickable = false
            isFocusable = false
        }

        println("NativeVideoPlayer: Created unique video view #$viewId")
        return VideoViewWithId(containerView, viewId)
    }

    fun attachToPlayerView(viewId: Int, videoUrl: String, autoPlay: Boolean = true) {
        // An unknown id is logged and returns without throwing.
        val player = players[viewId] ?: run {
            println("NativeVideoPlayer: Player not found for view $viewId")
            return
        }
        
        try {
            println("NativeVideoPlayer[$viewId]: Attaching video $videoUrl")
            // The same player is reused across attaches, so the previous item is stopped before
            // the new one is set and prepared.
            player.stop()
            
            val mediaItem = MediaItem.fromUri(videoUrl)
            
            player.setMediaItem(mediaItem)
            player.prepare()
            
            if (autoPlay) {
                player.play()
            }
            println("NativeVideoPlayer[$viewId]: Successfully attached and playing $videoUrl")
        } catch (e: Exception) {
            println("NativeVideoPlayer[$viewId]: Error attaching video $videoUrl: ${e.message}")
            // Rethrown so the platform view can report ATTACH_ERROR to Dart.
            throw e
        }
    }

    fun play(viewId: Int) {
        players[viewId]?.play()
    }

    fun pause(viewId: Int) {
        players[viewId]?.pause()
    }

    fun seekTo(viewId: Int, positionMs: Long) {
        players[viewId]?.seekTo(positionMs)
    }

    fun setVolume(viewId: Int, volume: Float) {
        players[viewId]?.volume = volume
    }

    fun isPlaying(viewId: Int): Boolean {
        return players[viewId]?.isPlaying ?: false
    }

    fun getCurrentPosition(viewId: Int): Long {
        // An unknown id reads as 0, the same as the start of a video.
        return players[viewId]?.currentPosition ?: 0
    }

    fun getDuration(viewId: Int): Long {
        // ExoPlayer reports C.TIME_UNSET until the duration is known; only an unknown id gives 0.
        return players[viewId]?.duration ?: 0
    }

    fun isInitialized(viewId: Int): Boolean {
        return players[viewId] != null
    }

    /**
     * Calling this for an unknown id only removes nothing and logs.
     */
    fun releasePlayer(viewId: Int) {
        try {
            players[viewId]?.apply {
                stop()
                release()
            }
            players.remove(viewId)
            playerViews.remove(viewId)
            println("NativeVideoPlayer: Released player $viewId")
        } catch (e: Exception) {
            println("NativeVideoPlayer: Error releasing player $viewId: ${e.message}")
        }
    }

    fun release() {
        // Runs on the calling thread, the one the players were built on, as ExoPlayer requires;
        // the counter reset makes later ids start at 1 again.
        run {
            try {
                players.values.forEach { player ->
                    try {
                        player.stop()
                        player.release()
                    } catch (e: Exception) {
                        println("NativeVideoPlayer: Error releasing player: ${e.message}")
                    }
                }
                players.clear()
                playerViews.clear()
                viewCounter = 0
                println("NativeVideoPlayer: All players released")
            } catch (e: Exception) {
                println("NativeVideoPlayer: Error releasing all players: ${e.message}")
            }
        }
    }
}
