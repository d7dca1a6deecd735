package com.example.video_trimmer.handlers

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.video_trimmer.BaseMethodHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.ClippedTrack
import java.io.File
import java.io.FileOutputStream

/**
 * Writes the span from startTimeMs to endTimeMs of every track into a new MP4 in the plugin's
 * folder under the cache dir, and answers its path
 */
class TrimVideoHandler(private val context: Context) : BaseMethodHandler {

    private val mainThread = Handler(Looper.getMainLooper())

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        val videoPath = call.argument<String>("videoPath")
        // Small Dart ints arrive as Integer, larger ones as Long
        val startTimeMs = call.argument<Number>("startTimeMs")?.toLong()
        val endTimeMs = call.argument<Number>("endTimeMs")?.toLong()
        if (videoPath == null || startTimeMs == null || endTimeMs == null || endTimeMs <= startTimeMs) {
            return result.error("INVALID_ARGUMENTS", "videoPath, startTimeMs and a later endTimeMs are required", null)
        }
        // Cutting copies every sample, so it runs off the main thread; the reply is given on it.
        Thread {
            try {
                val path = trim(videoPath, startTimeMs, endTimeMs)
                mainThread.post { result.success(path) }
            } catch (e: Exception) {
                mainThread.post { result.error("TRIM_ERROR", e.message, null) }
            }
        }.start()
    }

    private fun trim(videoPath: String, startTimeMs: Long, endTimeMs: Long): String {
        val movie = MovieCreator.build(videoPath)
        try {
            var start = startTimeMs / 1000.0
            var end = endTimeMs / 1000.0
            val times = movie.tracks.associateWith { sampleTimes(it) }
            // A track with sync samples is cut at them, so the new video starts on a frame that
            // decodes by itself.
            for ((track, trackTimes) in times) {
                val syncTimes = track.syncSamples?.map { trackTimes[it.toInt() - 1] } ?: continue
                start = syncTimes.lastOrNull { it <= start } ?: 0.0
                end = syncTimes.firstOrNull { it >= end } ?: end
            }
            val clipped = times.map { (track, trackTimes) ->
                ClippedTrack(track, trackTimes.count { it < start }.toLong(), trackTimes.count { it < end }.toLong())
            }
            val output = File.createTempFile("trimmed_", ".mp4", outputDir(context).apply { mkdirs() })
            FileOutputStream(output).use { DefaultMp4Builder().build(Movie(clipped)).writeContainer(it.channel) }
            return output.absolutePath
        } finally {
            movie.tracks.forEach { it.close() }
        }
    }

    /** The start time of each sample, in seconds */
    private fun sampleTimes(track: Track): List<Double> {
        val timescale = track.trackMetaData.timescale.toDouble()
        var time = 0L
        return track.sampleDurations.map { duration -> (time / timescale).also { time += duration } }
    }

    companion object {
        fun outputDir(context: Context) = File(context.cacheDir, "video_trimmer")
    }
}
