package com.example.video_trimmer

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * A handler for one method of the video_trimmer channel
 */
interface BaseMethodHandler {
    fun handle(call: MethodCall, result: MethodChannel.Result)
}
