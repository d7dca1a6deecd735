/*
 * Backs one Flutter platform view. It reads videoId and videoUrl from the creation parameters and
 * gets a controller from VideoReelManager to show its view. When parameters are missing or setup
 * throws, it shows a black fallback view instead. A per-view MethodChannel carries play, pause,
 * seek, volume and status calls from Dart. Play and pause are routed by id through the manager,
 * while the rest go to the controller this view created.
 */
package galvolio.com.galvolio

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class VideoReelPlatformView(
    private val context: Context,
    private val viewId: Int,
    private val creationParams: Map<String?, Any?>?,
    private val messenger: BinaryMessenger
) : PlatformView, MethodChannel.MethodCallHandler {
    
    private val methodChannel: MethodChannel
    private val videoId: String?
    private var videoController: VideoController? = null
    private var videoView: View? = null
    
    init {
        // The channel name includes viewId so each Dart widget talks only to its own view, even
        // when two views show the same video id.
        methodChannel = MethodChannel(messenger, "com.galvolio/video_reel_view_$viewId")
        // Assigned before the try so the val is set even when setup throws; a missing or
        // non-string value gives null.
        videoId = creationParams?.get("videoId") as? String
        
        try {
            println("VideoReelPlatformView: Starting initialization for view $viewId")
            println("VideoReelPlatformView: Creation params: $creationParams")
            
            // Initialize the manager
            VideoReelManager.initialize(context)
            println("VideoReelPlatformView: VideoReelManager initialized")
            
            val videoUrl = creationParams?.get("videoUrl") as? String
            println("VideoReelPlatformView: Video URL: $videoUrl")
            println("VideoReelPlatformView: Video ID: $videoId")
            
            if (videoId != null && videoUrl != null) {
                println("VideoReelPlatformView: Creating video controller for $videoId")
                // Create video controller
                videoController = VideoReelManager.createVideoController(context, videoId, videoUrl)
                videoView = videoController?.getView()
                println("VideoReelPlatformView: Video controller created, view: ${videoView != null}")
                println("VideoReelPlatformView: Created view $viewId for video $videoId")
            } else {
                println("VideoReelPlatformView: Creating fallback view - missing videoId or videoUrl")
                // Fallback: create empty view
                videoView = createFallbackView()
                println("VideoReelPlatformView: Created fallback view $viewId")
            }
            
            // The handler is attached in both branches so a fallback view still answers calls.
            // Play and pause report NO_VIDEO_ID when the id is missing, and the other calls act on
            // a null controller and return defaults.
            methodChannel.setMethodCallHandler(this)
            println("VideoReelPlatformView: Method channel set up for view $viewId")
        } catch (e: Exception) {
            println("VideoReelPlatformView: Error creating view: ${e.message}")
            println("VideoReelPlatformView: Error stack trace: ${e.stackTrace}")
            videoView = createFallbackView()
            methodChannel.setMethodCallHandler(this)
        }
    }
    
    private fun createFallbackView(): View {
        return FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.BLACK)
        }
    }
    
    override fun getView(): View {
        // videoView is null only if setup produced no view, such as a controller already
        // destroyed; then each call builds a new black fallback.
        return videoView ?: createFallbackView()
    }
    
    /**
     * This destroys the manager's controller for this videoId only while it is this view's own, so
     * a newer view with the same id keeps its player, then detaches the handler.
     */
    override fun dispose() {
        try {
            videoId?.let { 
                if (VideoReelManager.getVideoController(it) === videoController) VideoReelManager.destroyVideoController(it) 
            }
            methodChannel.setMethodCallHandler(null)
            println("VideoReelPlatformView: Disposed view $viewId")
        } catch (e: Exception) {
            println("VideoReelPlatformView: Error disposing view: ${e.message}")
        }
    }
    
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "play" -> {
                    // Play and pause go through the manager by id, so they reach whichever
                    // controller is registered now, which may belong to a newer view with the same
                    // id.
                    videoId?.let { 
                        VideoReelManager.playVideo(it)
                        result.success(true)
                    } ?: run {
                        result.error("NO_VIDEO_ID", "No video ID available", null)
                    }
                }
                "pause" -> {
                    videoId?.let { 
                        VideoReelManager.pauseVideo(it)
                        result.success(true)
                    } ?: run {
                        result.error("NO_VIDEO_ID", "No video ID available", null)
                    }
                }
                "seekTo" -> {
                    // Small values arrive as Int from the codec
                    val position = call.argument<Number>("position")?.toLong()
                    if (position != null) {
                        // seekTo, setVolume and the queries below use this view's own controller.
                        // Once that controller has been replaced and destroyed, they do nothing or
                        // return zero or false.
                        videoController?.seekTo(position)
                        result.success(true)
                    } else {
                        result.error("INVALID_POSITION", "Position is required", null)
                    }
                }
                "setVolume" -> {
                    val volume = call.argument<Double>("volume")?.toFloat()
                    if (volume != null) {
                        videoController?.setVolume(volume)
                        result.success(true)
                    } else {
                        result.error("INVALID_VOLUME", "Volume is required", null)
                    }
                }
                "getCurrentPosition" -> {
                    // Position and duration are in milliseconds, and a missing controller answers
                    // 0.
                    result.success(videoController?.getCurrentPosition() ?: 0L)
                }
                "getDuration" -> {
                    result.success(videoController?.getDuration() ?: 0L)
                }
                "isPlaying" -> {
                    result.success(videoController?.isPlaying() ?: false)
                }
                else -> {
                    result.notImplemented()
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while handling a call is reported to Dart as METHOD_ERROR and
            // does not escape the handler.
            result.error("METHOD_ERROR", "Error in method call: ${e.message}", null)
        }
    }
}
