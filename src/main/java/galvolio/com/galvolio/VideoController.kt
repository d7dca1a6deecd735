/*
 * Wraps one ExoPlayer for a single looping video and hands out a full-size FrameLayout that holds
 * its PlayerView. Construction runs createPlayer, setupPlayer and loadVideo in that order. That
 * leaves the media prepared but paused until play() is called. Every public method checks
 * isDestroyed first, so after destroy() the controller answers with no-ops, null or zero and never
 * touches the released player.
 */
package galvolio.com.galvolio

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

class VideoController(
    private val context: Context,
    private val videoId: String,
    private val videoUrl: String
) {
    private var player: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var container: FrameLayout? = null
    /**
     * Set once by destroy() and never cleared; it gates every public method so calls after release
     * do nothing.
     */
    private var isDestroyed = false
    
    init {
        println("VideoController[$videoId]: Starting initialization")
        // createPlayer must run first: setupPlayer and loadVideo reach the player through safe
        // calls, so with the order swapped they would silently do nothing.
        createPlayer()
        setupPlayer()
        loadVideo()
        println("VideoController[$videoId]: Initialization completed")
    }
    
    private fun createPlayer() {
        println("VideoController[$videoId]: Creating ExoPlayer")
        
        // Create the player with a small buffer
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                2000,  // minBufferMs - minimum buffer to keep
                5000,  // maxBufferMs - maximum 5 seconds buffer
                500,   // bufferForPlaybackMs - start playing with 500ms buffer
                1000   // bufferForPlaybackAfterRebufferMs - resume after rebuffer
            )
            .build()
        
        // With these durations, playback starts once 500 ms is buffered and resumes after a stall
        // at 1000 ms. Loading stops when 5 s is buffered and restarts below 2 s, so each
        // controller holds at most about 5 s ahead. The scaling mode fills the surface and crops
        // the edges to keep the aspect ratio.
        player = ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            .build()
        
        println("VideoController[$videoId]: ExoPlayer created")
        
        // Create PlayerView without controls
        playerView = PlayerView(context).apply {
            useController = false
            // A spinner shows only while buffering with playback requested, not while paused.
            setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
            this.player = this@VideoController.player
            // Let touch events pass through
            isClickable = false
            isFocusable = false
        }
        println("VideoController[$videoId]: PlayerView created")
        
        // Create container
        container = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // getView returns this container rather than the PlayerView, so callers get a view
            // sized to fill its parent.
            addView(playerView)
            // Let touch events pass through
            isClickable = false
            isFocusable = false
        }
        println("VideoController[$videoId]: Container created with PlayerView")
        
        println("VideoController[$videoId]: Player created")
    }
    
    private fun setupPlayer() {
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        println("VideoController[$videoId]: State ENDED - restarting")
                        // On reaching the end, seek to zero and play again so the video restarts
                        // from its first frame.
                        player?.seekTo(0)
                        player?.play()
                    }
                    Player.STATE_READY -> {
                        println("VideoController[$videoId]: State READY")
                    }
                    Player.STATE_BUFFERING -> {
                        println("VideoController[$videoId]: State BUFFERING")
                    }
                    Player.STATE_IDLE -> {
                        println("VideoController[$videoId]: State IDLE")
                    }
                }
            }
            
            override fun onPlayerError(error: PlaybackException) {
                // Errors are only logged; nothing here calls prepare() again, so after a playback
                // error the player stays idle until this controller is replaced.
                println("VideoController[$videoId]: Player error: ${error.message}")
            }
        })
        
        // Set repeat mode for seamless looping
        player?.repeatMode = Player.REPEAT_MODE_ALL
    }
    
    private fun loadVideo() {
        try {
            println("VideoController[$videoId]: Starting to load video: $videoUrl")
            val mediaItem = MediaItem.fromUri(videoUrl)
            println("VideoController[$videoId]: MediaItem created")
            player?.setMediaItem(mediaItem)
            println("VideoController[$videoId]: MediaItem set to player")
            // prepare() starts loading asynchronously, so network or decoding failures arrive
            // later through onPlayerError; this catch block only sees exceptions thrown by the
            // calls themselves.
            player?.prepare()
            println("VideoController[$videoId]: Player prepared")
            println("VideoController[$videoId]: Video loaded: $videoUrl")
        } catch (e: Exception) {
            println("VideoController[$videoId]: Error loading video: ${e.message}")
            println("VideoController[$videoId]: Error stack trace: ${e.stackTrace}")
        }
    }
    
    fun getView(): View? = if (!isDestroyed) container else null
    
    fun play() {
        if (!isDestroyed) {
            player?.play()
            println("VideoController[$videoId]: Playing")
        }
    }
    
    fun pause() {
        if (!isDestroyed) {
            player?.pause()
            println("VideoController[$videoId]: Paused")
        }
    }
    
    fun seekTo(positionMs: Long) {
        if (!isDestroyed) {
            player?.seekTo(positionMs)
        }
    }
    
    fun setVolume(volume: Float) {
        if (!isDestroyed) {
            player?.volume = volume
        }
    }
    
    fun isPlaying(): Boolean = !isDestroyed && player?.isPlaying == true
    
    fun getCurrentPosition(): Long = if (!isDestroyed) (player?.currentPosition ?: 0L) else 0L
    
    /**
     * While the duration is not yet known the player reports C.TIME_UNSET rather than zero; 0
     * comes back only after destroy or with no player.
     */
    fun getDuration(): Long = if (!isDestroyed) (player?.duration ?: 0L) else 0L
    
    fun destroy() {
        if (isDestroyed) return
        
        // The flag is set before release so any call arriving during teardown is already a no-op,
        // and a second destroy() returns at the check above.
        isDestroyed = true
        
        // Stop first, then release
        player?.stop()
        // release() frees the player's decoder and other resources and the player cannot be
        // reused, so the references are dropped next.
        player?.release()
        
        player = null
        playerView = null
        container = null
        
        println("VideoController[$videoId]: Destroyed")
    }
}
