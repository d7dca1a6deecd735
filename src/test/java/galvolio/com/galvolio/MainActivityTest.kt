/*
 * Checks MainActivity's lifecycle. After start, it is the instance, both view types can be created
 * and the trimmer channel answers. After destroy, the instance is cleared, the reel controller for
 * its videoId is gone and the native player is not playing.
 */
package galvolio.com.galvolio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class MainActivityTest : DartSide() {

    @Test
    fun `start registers both views and the trimmer, and destroy releases every player`() {
        assertSame(activity, MainActivity.getInstance())
        val native = createView("native_video_view", 1, mapOf("videoUrl" to video)).player()
        createView("video_reel_view", 2, mapOf("videoId" to "started", "videoUrl" to video))
        assertEquals("true", call("video_trimmer", "clearTrimVideoCache").toString())

        controller.destroy()

        assertNull(MainActivity.getInstance())
        assertNull(VideoReelManager.getVideoController("started"))
        assertFalse(native.isPlaying)
    }
}
