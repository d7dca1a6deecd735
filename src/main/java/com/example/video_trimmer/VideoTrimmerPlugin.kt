/*
 * Registers a MethodManager, built from the application context, as the video_trimmer channel's
 * call handler while the plugin is attached to an engine. On detach it removes that handler and
 * drops the channel, so later calls on the name find no handler.
 */
package com.example.video_trimmer

import com.example.video_trimmer.handlers.MethodManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

class VideoTrimmerPlugin : FlutterPlugin {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "video_trimmer").apply {
            setMethodCallHandler(MethodManager(binding.applicationContext)::handle)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }
}
