/*
 * Tests the video_trimmer channel end to end through DartSide's engine. It checks loadVideo's
 * answer for the test video, a trim from 1 s to 2 s that is verified by loading the result back
 * and clearing it, and the error codes for missing, reversed or unreadable input and an unknown
 * method.
 */
package com.example.video_trimmer

import galvolio.com.galvolio.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso14496.part12.TrackBox
import java.io.File

class VideoTrimmerPluginTest : DartSide() {

    private fun trimmer(method: String, arguments: Map<String, Any>? = null) = call("video_trimmer", method, arguments)

    @Test
    fun `loadVideo answers the video's duration, width and height`() {
        // The types matter here: duration comes out of Long arithmetic and width and height
        // through toInt, so 3000 as an Int would not equal this map.
        val expected = mapOf<String, Any>("duration" to 3000L, "width" to 64, "height" to 48)
        assertEquals(expected, trimmer("loadVideo", mapOf("videoPath" to video)).value)
    }

    @Test
    fun `trimVideo writes the span of every track into the plugin's folder, and clearTrimVideoCache deletes it`() {
        // startTimeMs is sent as an Int and endTimeMs as a Long, covering both forms the handler
        // accepts. await is needed because the trim replies from a worker thread through the main
        // looper.
        val reply = trimmer("trimVideo", mapOf("videoPath" to video, "startTimeMs" to 1000, "endTimeMs" to 2000L)).await()
        val trimmed = File(reply.value as String)
        assertEquals(File(activity.cacheDir, "video_trimmer"), trimmed.parentFile)
        // The handler widens the span out to sync samples. So this exact 1000 holds only while the
        // test video has sync samples at 1 s and 2 s, or lists none.
        assertEquals(1000L, (trimmer("loadVideo", mapOf("videoPath" to trimmed.path)).value as Map<*, *>)["duration"])
        val tracks = IsoFile(trimmed).use { file -> file.movieBox.getBoxes(TrackBox::class.java).map { it.mediaBox.handlerBox.handlerType } }
        // The order follows the source, since the trim keeps movie.tracks in order. The sound
        // track being present shows that every track is cut, not only the video.
        assertEquals(listOf("vide", "soun"), tracks)

        assertEquals(true, trimmer("clearTrimVideoCache").value)
        assertFalse(trimmed.exists())
    }

    @Test
    fun `missing or reversed arguments and unreadable files are errors, other names not implemented`() {
        // These calls are refused before any thread starts, so the reply is already set when call
        // returns and no await is needed.
        assertEquals("INVALID_ARGUMENTS", trimmer("loadVideo", emptyMap()).errorCode)
        assertEquals("LOAD_ERROR", trimmer("loadVideo", mapOf("videoPath" to "missing.mp4")).errorCode)
        assertEquals("INVALID_ARGUMENTS", trimmer("trimVideo", mapOf("videoPath" to video, "startTimeMs" to 0)).errorCode)
        assertEquals("INVALID_ARGUMENTS", trimmer("trimVideo", mapOf("videoPath" to video, "startTimeMs" to 2000, "endTimeMs" to 1000)).errorCode)
        // This passes the argument check, so the failure to open missing.mp4 arrives from the
        // worker thread as TRIM_ERROR, hence await.
        val unreadable = trimmer("trimVideo", mapOf("videoPath" to "missing.mp4", "startTimeMs" to 0, "endTimeMs" to 1000)).await()
        assertEquals("TRIM_ERROR", unreadable.errorCode)
        assertEquals("notImplemented", trimmer("cutVideo").toString())
    }
}
