/*
 * Tests the reel view together with VideoReelManager, which keeps one controller per videoId. It
 * covers replacement on a repeated id, the fallback view, and play, pause, seek, duration and
 * volume through the channel with their error codes. It also checks disposal that spares a newer
 * view's controller and the manager's pause and destroy operations.
 */
package galvolio.com.galvolio

import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoReelViewTest : DartSide() {
    private val channel = "com.galvolio/video_reel_view_3"

    private fun reel(videoId: String, viewId: Int = 3) =
        createView("video_reel_view", viewId, mapOf("videoId" to videoId, "videoUrl" to video))

    @Test
    fun `a view registers its controller by videoId, a second one replaces it, and a param missing gives the fallback`() {
        reel("same", 3)
        // A second view with the same videoId takes over the key, and afterwards the first
        // controller answers a null view.
        val first = VideoReelManager.getVideoController("same")!!
        val second = reel("same", 4)
        assertNotSame(first, VideoReelManager.getVideoController("same"))
        assertNull(first.getView())
        assertSame(second.getView(), VideoReelManager.getVideoController("same")!!.getView())

        // Without a videoUrl, the factory gives an empty FrameLayout and registers no controller
        // for the videoId.
        val fallback = createView("video_reel_view", 5, mapOf("videoId" to "no url")).getView() as FrameLayout
        assertEquals(0, fallback.childCount)
        assertNull(VideoReelManager.getVideoController("no url"))
    }

    @Test
    fun `play and pause go through the manager by videoId`() {
        reel("played")
        // Unlike the native view, a reel view is not playing right after creation.
        assertEquals(false, call(channel, "isPlaying").value)
        assertEquals(true, call(channel, "play").value)
        assertEquals(true, call(channel, "isPlaying").value)
        call(channel, "pause")
        assertEquals(false, call(channel, "isPlaying").value)

        createView("video_reel_view", 6, null)
        // A view made without params has no videoId, so its calls fail with NO_VIDEO_ID.
        assertEquals("NO_VIDEO_ID", call("com.galvolio/video_reel_view_6", "play").errorCode)
    }

    @Test
    fun `seekTo moves the position and needs one, and getDuration is the video's length`() {
        reel("sought")
        assertEquals(true, call(channel, "seekTo", mapOf("position" to 1200)).value)
        // No clock time passes between the seek and the read, so the position equals the seek
        // target exactly.
        assertEquals(1200L, call(channel, "getCurrentPosition").value)
        assertEquals(3000L, call(channel, "getDuration").value)
        // A call without a position is refused as INVALID_POSITION.
        assertEquals("INVALID_POSITION", call(channel, "seekTo", emptyMap<String, Any>()).errorCode)
    }

    @Test
    fun `setVolume takes a double, and refuses none or an int`() {
        val view = reel("loud")
        assertEquals(true, call(channel, "setVolume", mapOf("volume" to 0.25)).value)
        assertEquals(0.25f, view.player().volume)
        assertEquals("INVALID_VOLUME", call(channel, "setVolume", emptyMap<String, Any>()).errorCode)
        // An Int where a Double is expected gives METHOD_ERROR, not INVALID_VOLUME, which is the
        // code for a missing volume.
        assertEquals("METHOD_ERROR", call(channel, "setVolume", mapOf("volume" to 1)).errorCode)
    }

    @Test
    fun `dispose destroys the controller of its videoId, unless a newer view holds that id`() {
        reel("disposed", 3)
        val newer = reel("disposed", 4)
        // Disposing the older view 3 leaves the entry alone, as the videoId now belongs to view
        // 4's controller.
        activity.flutterEngine.platformViewsController.disposeView(3)
        assertSame(newer.getView(), VideoReelManager.getVideoController("disposed")!!.getView())
        activity.flutterEngine.platformViewsController.disposeView(4)
        assertNull(VideoReelManager.getVideoController("disposed"))
    }

    @Test
    fun `the manager pauses all but one, pauses all and destroys all`() {
        // The manager is used statically, so it is cleared first; the count of 2 below then comes
        // only from this test's reels.
        VideoReelManager.destroyAll()
        reel("one", 3)
        reel("two", 4)
        VideoReelManager.playVideo("one")
        VideoReelManager.playVideo("two")
        VideoReelManager.pauseAllExcept("two")
        assertFalse(VideoReelManager.getVideoController("one")!!.isPlaying())
        assertTrue(VideoReelManager.getVideoController("two")!!.isPlaying())
        VideoReelManager.pauseAllVideos()
        assertFalse(VideoReelManager.getVideoController("two")!!.isPlaying())
        // Pausing keeps controllers registered; only destroyAll removes them.
        assertEquals(2, VideoReelManager.getActiveVideoCount())
        VideoReelManager.destroyAll()
        assertEquals(0, VideoReelManager.getActiveVideoCount())
    }
}
