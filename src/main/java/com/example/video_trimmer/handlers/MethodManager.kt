package com.example.video_trimmer.handlers

import android.content.Context
import com.example.video_trimmer.BaseMethodHandler
import com.example.video_trimmer.MethodName
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Central manager for all method call handlers
 */
class MethodManager(private val context: Context) : BaseMethodHandler {

    // Map of method names to their handlers
    private val handlers: Map<MethodName, BaseMethodHandler> = mapOf(
        MethodName.LOAD_VIDEO to LoadVideoHandler(),
        MethodName.TRIM_VIDEO to TrimVideoHandler(context),
        MethodName.CLEAR_TRIM_VIDEO_CACHE to ClearTrimVideoCacheHandler(context),
    )

    /**
     * Unknown method names and known names with no handler in the map both answer notImplemented,
     * which the Dart side sees as MissingPluginException.
     */
    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        val methodName = MethodName.fromString(call.method)

        if (methodName != null) {
            val handler = handlers[methodName]
            if (handler != null) {
                handler.handle(call, result)
            } else {
                // No handler registered for this method name
                result.notImplemented()
            }
        } else {
            // Method name not recognized
            result.notImplemented()
        }
    }
}
