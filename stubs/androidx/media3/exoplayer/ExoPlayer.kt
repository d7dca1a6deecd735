// Stand-in for Media3's ExoPlayer (androidx.media3.exoplayer), which is not on Maven Central: a
// player with no decoder. It reads a local MP4's real duration and keeps time with SystemClock.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import org.mp4parser.IsoFile
import java.io.File
import java.net.URI

class DefaultLoadControl private constructor() {
    class Builder {
        fun setBufferDurationsMs(minBufferMs: Int, maxBufferMs: Int, bufferForPlaybackMs: Int, bufferForPlaybackAfterRebufferMs: Int) = this
        fun build() = DefaultLoadControl()
    }
}

class ExoPlayer private constructor() : Player {
    class Builder(context: Context) {
        /**
         * Ignored here, where Media3 applies the load control and scaling mode.
         */
        fun setLoadControl(loadControl: DefaultLoadControl) = this
        fun setVideoScalingMode(videoScalingMode: Int) = this
        fun build() = ExoPlayer()
    }

    /** As in Media3, the player may be used only on the thread that built it. */
    private val applicationLooper = Looper.myLooper() ?: Looper.getMainLooper()
    private val listeners = ArrayList<Player.Listener>()
    private var mediaItem: MediaItem? = null
    private var released = false
    private var state = Player.STATE_IDLE
    private var playWhenReady = false
    private var positionMs = 0L
    private var since = 0L

    var repeatMode = Player.REPEAT_MODE_OFF
    var volume = 1f
        set(value) { if (!released) field = value }
    var duration = C.TIME_UNSET
        private set

    val isPlaying get() = playWhenReady && state == Player.STATE_READY

    val currentPosition: Long
        get() {
            val position = positionMs + if (isPlaying) SystemClock.elapsedRealtime() - since else 0
            return when {
                duration <= 0 -> position
                // STATE_ENDED is never reached: without repeat the position halts at the duration
                // while isPlaying stays true, unlike Media3.
                repeatMode == Player.REPEAT_MODE_ALL -> position % duration
                else -> minOf(position, duration)
            }
        }

    /** Folds the time played so far into positionMs before a change that may start or stop the clock. */
    private fun update(change: () -> Unit) {
        verifyApplicationThread()
        if (released) return
        positionMs = currentPosition
        change()
        since = SystemClock.elapsedRealtime()
    }

    private fun setState(newState: Int) = update {
        state = newState
        listeners.forEach { it.onPlaybackStateChanged(newState) }
    }

    fun addListener(listener: Player.Listener) {
        if (!released) listeners += listener
    }

    fun setMediaItem(mediaItem: MediaItem) = update {
        this.mediaItem = mediaItem
        positionMs = 0
        duration = C.TIME_UNSET
    }

    /**
     * Completes synchronously, READY or error included, unlike Media3, which prepares
     * asynchronously and reports through listeners later.
     */
    fun prepare() {
        val uri = mediaItem?.uri ?: return
        if (released) return
        setState(Player.STATE_BUFFERING)
        try {
            val file = File(if (uri.startsWith("file:")) URI(uri).path else uri)
            duration = IsoFile(file).use { it.movieBox.movieHeaderBox.run { duration * 1000 / timescale } }
            setState(Player.STATE_READY)
        } catch (e: Exception) {
            setState(Player.STATE_IDLE)
            listeners.forEach { it.onPlayerError(PlaybackException("Source error: ${e.message}", e)) }
        }
    }

    fun play() = update { playWhenReady = true }

    fun pause() = update { playWhenReady = false }

    fun seekTo(positionMs: Long) = update { this.positionMs = positionMs }

    private fun verifyApplicationThread() =
        check(Looper.myLooper() == applicationLooper) { "Player is accessed on the wrong thread" }

    fun stop() {
        verifyApplicationThread()
        if (state != Player.STATE_IDLE) setState(Player.STATE_IDLE)
    }

    fun release() {
        verifyApplicationThread()
        released = true
        listeners.clear()
    }
}
