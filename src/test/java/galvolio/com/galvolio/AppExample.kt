package galvolio.com.galvolio

import org.junit.Test

/**
 * The README's example, left out of the default test run: it starts MainActivity, plays the Dart side
 * for the video named by -Dvideo (default: the test video) and prints every call with its reply.
 */
class AppExample : DartSide() {

    private fun send(channel: String, method: String, arguments: Map<String, Any>? = null) {
        val reply = call(channel, method, arguments)
        println(">> $channel $method ${arguments ?: ""} -> ${reply.await()}")
    }

    @Test
    fun run() {
        val path = System.getProperty("video") ?: video
        val controls = listOf(
            "play" to null, "isPlaying" to null, "seekTo" to mapOf("position" to 1000),
            "getCurrentPosition" to null, "getDuration" to null, "setVolume" to mapOf("volume" to 0.5),
            "pause" to null, "isPlaying" to null,
        )
        listOf("native_video_view", "video_reel_view").forEachIndexed { viewId, type ->
            createView(type, viewId, mapOf("videoId" to "example", "videoUrl" to path))
            controls.forEach { (method, arguments) -> send("com.galvolio/${type}_$viewId", method, arguments) }
        }
        send("com.galvolio/native_video_view_0", "attachVideo", mapOf("videoUrl" to path, "autoPlay" to false))

        send("video_trimmer", "loadVideo", mapOf("videoPath" to path))
        send("video_trimmer", "trimVideo", mapOf("videoPath" to path, "startTimeMs" to 500, "endTimeMs" to 1500))
        send("video_trimmer", "clearTrimVideoCache")

        (0..1).forEach { activity.flutterEngine.platformViewsController.disposeView(it) }
        controller.destroy()
    }
}
