/*
 * Answers loadVideo by parsing the MP4 at videoPath and taking its first track whose handler type
 * is vide. It replies with a map holding that track's duration in milliseconds and its header
 * width and height.
 */
package com.example.video_trimmer.handlers

import com.example.video_trimmer.BaseMethodHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso14496.part12.TrackBox

/**
 * Answers the duration (ms), width and height of the video track
 */
class LoadVideoHandler : BaseMethodHandler {

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        val videoPath = call.argument<String>("videoPath")
            ?: return result.error("INVALID_ARGUMENTS", "videoPath is required", null)
        try {
            // use closes the parsed file on both paths. If no track is a video track, first
            // throws, and the catch below answers that as LOAD_ERROR.
            IsoFile(videoPath).use { isoFile ->
                val track = isoFile.movieBox.getBoxes(TrackBox::class.java)
                    .first { it.mediaBox.handlerBox.handlerType == "vide" }
                val mediaHeader = track.mediaBox.mediaHeaderBox
                // Media-header units are divided by the timescale into whole milliseconds in Long
                // arithmetic: 90000 units at a timescale of 30000 give 3000.
                result.success(
                    mapOf(
                        "duration" to mediaHeader.duration * 1000 / mediaHeader.timescale,
                        "width" to track.trackHeaderBox.width.toInt(),
                        "height" to track.trackHeaderBox.height.toInt(),
                    )
                )
            }
        } catch (e: Exception) {
            result.error("LOAD_ERROR", e.message, null)
        }
    }
}
