/*
 * Answers clearTrimVideoCache by deleting each file directly inside the folder that
 * TrimVideoHandler writes to, then replying true.
 */
package com.example.video_trimmer.handlers

import android.content.Context
import com.example.video_trimmer.BaseMethodHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Deletes the trimmed videos in the plugin's folder
 */
class ClearTrimVideoCacheHandler(private val context: Context) : BaseMethodHandler {

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        // listFiles gives null when no trim has created the folder yet; the loop is then skipped
        // and the reply is still true.
        TrimVideoHandler.outputDir(context).listFiles()?.forEach { it.delete() }
        result.success(true)
    }
}
