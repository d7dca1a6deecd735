/*
 * Wraps one native video player as a Flutter platform view and exposes its controls over a channel
 * of its own. The init block asks NativeVideoPlayerManager for a new container view and player id.
 * It then registers itself as the channel handler and, if the creation params carry a videoUrl,
 * attaches that video and starts it. Every channel call is forwarded to the manager with the
 * stored playerId, so the manager's player map is the state both classes share. If createVideoView
 * throws, a black FrameLayout is shown instead and playerId stays 0, which dispose treats as
 * having no player to release.
 */
package galvolio.com.galvolio

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * Platform View for native video playback on Android using Media3
 */
class NativeVideoPlatformView(
    private val context: Context,
    private val viewId: Int,
    private val creationParams: Map<String?, Any?>?,
    private val messenger: BinaryMessenger
) : PlatformView, MethodChannel.MethodCallHandler {

    /**
     * The name includes viewId, so each view instance has its own channel, and Dart calls on it
     * reach only the player behind this view.
     */
    private val methodChannel: MethodChannel
    private lateinit var videoView: View
    /**
     * Stays 0 until createVideoView succeeds. The manager's ids start at 1, so 0 marks a view
     * without a player.
     */
    private var playerId: Int = 0

    init {
        methodChannel = MethodChannel(messenger, "com.galvolio/native_video_view_$viewId")

        try {
            // Create video view with unique player ID
            val result = NativeVideoPlayerManager.createVideoView(context)
            videoView = result.view
            playerId = result.playerId
            
            methodChannel.setMethodCallHandler(this)

            // Auto-attach video if URL is provided in creation params
            val videoUrl = creationParams?.get("videoUrl") as? String
            // videoId is read only for the log message below.
            val videoId = creationParams?.get("videoId") as? String
            
            // The auto-attach has its own try, so a bad URL leaves the real player view in place
            // rather than falling back to the black view. autoPlay is always on here, while
            // attachVideo lets the caller choose.
            if (videoUrl != null) {
                try {
                    NativeVideoPlayerManager.attachToPlayerView(playerId, videoUrl, autoPlay = true)
                    println("NativeVideoPlatformView: Auto-attached video $videoUrl to view $viewId (player: $playerId)")
                } catch (e: Exception) {
                    println("NativeVideoPlatformView: Failed to auto-attach video: ${e.message}")
                }
            }

            println("NativeVideoPlatformView: Created view $viewId for video $videoId (player: $playerId)")
        } catch (e: Exception) {
            println("NativeVideoPlatformView: Error creating view: ${e.message}")
            // Fallback to empty view
            videoView = createFallbackView()
            // The handler is set on both paths so the channel always answers. On this path calls
            // reach the manager with id 0, which matches no player, so controls do nothing and
            // queries return false or 0.
            methodChannel.setMethodCallHandler(this)
        }
    }

    /**
     * Full-size black container, shown when no player view could be built.
     */
    private fun createFallbackView(): FrameLayout {
        val container = FrameLayout(context)
        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        container.setBackgroundColor(android.graphics.Color.BLACK)
        return container
    }

    override fun getView(): View {
        return videoView
    }

    /**
     * The release is skipped when playerId is 0, which is the fallback case. Clearing the handler
     * stops later messages on this view's channel from being routed here.
     */
    override fun dispose() {
        // Release the player
        if (playerId > 0) {
            NativeVideoPlayerManager.releasePlayer(playerId)
        }
        methodChannel.setMethodCallHandler(null)
        println("NativeVideoPlatformView: Disposed view $viewId (player: $playerId)")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "play" -> {
                NativeVideoPlayerManager.play(playerId)
                result.success(null)
            }
            "pause" -> {
                NativeVideoPlayerManager.pause(playerId)
                result.success(null)
            }
            "seekTo" -> {
                // Small Dart ints arrive as Integer, larger ones as Long
                val position = call.argument<Number>("position")?.toLong()
                // A missing position skips the seek but still replies success. setVolume below
                // does the same when the volume is missing.
                if (position != null) {
                    NativeVideoPlayerManager.seekTo(playerId, position)
                }
                result.success(null)
            }
            "setVolume" -> {
                // Read as Double, the type a Dart double arrives as. It is converted to Float for
                // ExoPlayer's volume.
                val volume = call.argument<Double>("volume")
                if (volume != null) {
                    NativeVideoPlayerManager.setVolume(playerId, volume.toFloat())
                }
                result.success(null)
            }
            "isPlaying" -> {
                // For an unknown id these queries return the manager's defaults of false or 0, not
                // an error.
                result.success(NativeVideoPlayerManager.isPlaying(playerId))
            }
            "getCurrentPosition" -> {
                result.success(NativeVideoPlayerManager.getCurrentPosition(playerId))
            }
            "getDuration" -> {
                result.success(NativeVideoPlayerManager.getDuration(playerId))
            }
            "attachVideo" -> {
                val videoUrl = call.argument<String>("videoUrl")
                // autoPlay defaults to true when the argument is absent.
                val autoPlay = call.argument<Boolean>("autoPlay") ?: true
                if (videoUrl != null) {
                    try {
                        NativeVideoPlayerManager.attachToPlayerView(playerId, videoUrl, autoPlay)
                        result.success(true)
                    } catch (e: Exception) {
                        // attachToPlayerView rethrows media errors, and they reach Dart here as
                        // ATTACH_ERROR.
                        result.error("ATTACH_ERROR", "Failed to attach video: ${e.message}", null)
                    }
                } else {
                    result.error("INVALID_ARGUMENTS", "Video URL is required", null)
                }
            }
            else -> {
                // Method names not listed above get a not-implemented reply.
                result.notImplemented()
            }
        }
    }
}
