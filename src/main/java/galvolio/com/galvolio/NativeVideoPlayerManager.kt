/*
 * Owns every ExoPlayer behind the platform views, each keyed by an integer id that createVideoView
 * hands out. Callers keep that id and pass it to every later call. The players and playerViews
 * maps and the counter are the shared state. An unknown id makes control calls do nothing and
 * makes queries return false or 0, while attachToPlayerView only logs it. Each player loops its
 * media, fills its view with cropping and uses a short buffer. releasePlayer drops one id, while
 * release stops all players and resets the counter.
 */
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
    /**
     * Only ids in this map count as live players. playerViews holds the matching PlayerView under
     * the same id and is updated and cleared alongside it.
     */
    private val players = mutableMapOf<Int, ExoPlayer>()
    private val playerViews = mutableMapOf<Int, PlayerView>()
    /**
     * Incremented before use, so the first id is 1 and no id is ever 0.
     */
    private var playerCounter = 0

    // Helper to get application context
    private fun getApplicationContext(): Context {
        return MainActivity.getInstance()?.applicationContext 
            ?: throw IllegalStateException("Application context not available")
    }

    fun createVideoView(context: Context): VideoViewWithId {
        // Example: after two views are created the counter is 2, so this call returns id 3. Ids
        // freed by releasePlayer are not reused; only release resets the counter.
        playerCounter++
        val playerId = playerCounter
        
        // Buffer durations in milliseconds
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                2500,  // Min buffer
                5000,  // Max buffer
                500,   // Buffer for playback start
                1000   // Buffer for playback after rebuffer
            )
            .build()

        // Buffers at least 2.5 s and at most 5 s ahead, and starts after only 0.5 s is buffered (1
        // s after a rebuffer). Video fills the surface, and any overflow is cropped.
        val player = ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            .build()
            
        // Repeat-all makes a single attached video loop instead of stopping at STATE_ENDED.
        player.repeatMode = Player.REPEAT_MODE_ALL
        
        // Add error listener for debugging
        player.addListener(object : Player.Listener {
            // These callbacks only log. Playback errors and state changes are not sent to Dart
            // from here.
            override fun onPlayerError(error: PlaybackException) {
                println("NativeVideoPlayer[$playerId]: Player error: ${error.message}")
            }
            
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> println("NativeVideoPlayer[$playerId]: State IDLE")
                    Player.STATE_BUFFERING -> println("NativeVideoPlayer[$playerId]: State BUFFERING")
                    Player.STATE_READY -> println("NativeVideoPlayer[$playerId]: State READY")
                    Player.STATE_ENDED -> println("NativeVideoPlayer[$playerId]: State ENDED")
                }
            }
        })

        val playerView = PlayerView(context).apply {
            // No built-in controls, and the view takes no clicks or focus. Playback is driven only
            // through this object's methods.
            useController = false
            setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            this.player = player
            isClickable = false
            isFocusable = false
        }

        // Both maps are filled before returning, so the id works at once for attach and control
        // calls.
        players[playerId] = player
        playerViews[playerId] = playerView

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

        println("NativeVideoPlayer: Created unique video view #$playerId")
        // Returns the container rather than the PlayerView, together with the id the caller must
        // keep.
        return VideoViewWithId(containerView, playerId)
    }

    fun attachToPlayerView(playerId: Int, videoUrl: String, autoPlay: Boolean = true) {
        // An unknown id is logged and returns without throwing, so callers see no error.
        val player = players[playerId] ?: run {
            println("NativeVideoPlayer: Player not found for view $playerId")
            return
        }
        
        try {
            println("NativeVideoPlayer[$playerId]: Attaching video $videoUrl")
            // The current playback is stopped before the media item is replaced. prepare then
            // loads the new item.
            player.stop()
            
            val mediaItem = MediaItem.fromUri(videoUrl)
            
            player.setMediaItem(mediaItem)
            player.prepare()
            
            // Without autoPlay the player is prepared but stays paused until play is called.
            if (autoPlay) {
                player.play()
            }
            println("NativeVideoPlayer[$playerId]: Successfully attached and playing $videoUrl")
        } catch (e: Exception) {
            println("NativeVideoPlayer[$playerId]: Error attaching video $videoUrl: ${e.message}")
            // Rethrown so NativeVideoPlatformView can report the failure to Dart.
            throw e
        }
    }

    fun play(playerId: Int) {
        players[playerId]?.play()
    }

    fun pause(playerId: Int) {
        players[playerId]?.pause()
    }

    fun seekTo(playerId: Int, positionMs: Long) {
        players[playerId]?.seekTo(positionMs)
    }

    fun setVolume(playerId: Int, volume: Float) {
        players[playerId]?.volume = volume
    }

    fun isPlaying(playerId: Int): Boolean {
        return players[playerId]?.isPlaying ?: false
    }

    fun getCurrentPosition(playerId: Int): Long {
        return players[playerId]?.currentPosition ?: 0
    }

    fun getDuration(playerId: Int): Long {
        // Returns 0 only for an unknown id. For a known player this is ExoPlayer's value, which is
        // C.TIME_UNSET while the length is not yet known.
        return players[playerId]?.duration ?: 0
    }

    /**
     * True from createVideoView until releasePlayer or release removes the id.
     */
    fun isInitialized(playerId: Int): Boolean {
        return players[playerId] != null
    }

    fun releasePlayer(playerId: Int) {
        try {
            // If stop or release throws, the removals below are skipped and the entry stays in
            // both maps.
            players[playerId]?.apply {
                stop()
                release()
            }
            players.remove(playerId)
            playerViews.remove(playerId)
            println("NativeVideoPlayer: Released player $playerId")
        } catch (e: Exception) {
            println("NativeVideoPlayer: Error releasing player $playerId: ${e.message}")
        }
    }

    fun release() {
        // Runs on the calling thread, the one the players were built on, as ExoPlayer requires;
        // the counter reset makes later ids start at 1 again.
        try {
            // Each player has its own try, so one failure does not stop the others from being
            // released, and the maps are cleared afterwards.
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
            playerCounter = 0
            println("NativeVideoPlayer: All players released")
        } catch (e: Exception) {
            println("NativeVideoPlayer: Error releasing all players: ${e.message}")
        }
    }
}
