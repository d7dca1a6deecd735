package galvolio.com.galvolio

import android.os.Looper
import androidx.media3.common.C
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class NativeVideoViewTest : DartSide() {
    /**
     * Every test creates its view with id 7 so that this channel name reaches it.
     */
    private val channel = "com.galvolio/native_video_view_7"

    private fun playing() = call(channel, "isPlaying").value

    @Test
    fun `a view made with a videoUrl plays it, and play and pause drive its player`() {
        createView("native_video_view", 7, mapOf("videoUrl" to video, "videoId" to "a"))
        // True right after creation: a view given a videoUrl plays without any play call.
        assertEquals(true, playing())
        call(channel, "pause")
        assertEquals(false, playing())
        call(channel, "play")
        assertEquals(true, playing())
    }

    @Test
    fun `the position follows seekTo and the clock and wraps at the video's duration`() {
        createView("native_video_view", 7, mapOf("videoUrl" to video))
        assertEquals(3000L, call(channel, "getDuration").value)
        call(channel, "seekTo", mapOf("position" to 1000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The 1000 ms seek plus 500 ms of main-looper time, which advances SystemClock under
        // Robolectric, gives 1500.
        assertEquals(1500L, call(channel, "getCurrentPosition").value)
        call(channel, "seekTo", mapOf("position" to 2800L))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(300L, call(channel, "getCurrentPosition").value)
    }

    @Test
    fun `setVolume sets the player's volume`() {
        val view = createView("native_video_view", 7, mapOf("videoUrl" to video))
        call(channel, "setVolume", mapOf("volume" to 0.5))
        assertEquals(0.5f, view.player().volume)
    }

    @Test
    fun `attachVideo loads another video into a view made without one, and needs a videoUrl`() {
        createView("native_video_view", 7, null)
        // With no video loaded, the duration is still C.TIME_UNSET.
        assertEquals(C.TIME_UNSET, call(channel, "getDuration").value)
        assertEquals(true, call(channel, "attachVideo", mapOf("videoUrl" to "file://$video", "autoPlay" to false)).value)
        assertEquals(3000L, call(channel, "getDuration").value)
        assertEquals(false, playing())
        // A missing videoUrl is refused even when autoPlay is given.
        assertEquals("INVALID_ARGUMENTS", call(channel, "attachVideo", mapOf("autoPlay" to true)).errorCode)
    }

    @Test
    fun `dispose releases the player and closes the channel`() {
        val player = createView("native_video_view", 7, mapOf("videoUrl" to video)).player()
        activity.flutterEngine.platformViewsController.disposeView(7)
        assertFalse(player.isPlaying)
        // After disposal the channel has no handler, so the engine answers notImplemented.
        assertEquals("notImplemented", call(channel, "play").toString())
    }

    @Test
    fun `the manager answers isInitialized for a player until releasePlayer`() {
        // The manager is used directly with the activity, bypassing the platform view, and it
        // tracks players by playerId.
        val id = NativeVideoPlayerManager.createVideoView(activity).playerId
        assertTrue(NativeVideoPlayerManager.isInitialized(id))
        NativeVideoPlayerManager.releasePlayer(id)
        assertFalse(NativeVideoPlayerManager.isInitialized(id))
    }
}
