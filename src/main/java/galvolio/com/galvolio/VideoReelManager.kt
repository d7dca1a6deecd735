/*
 * A process-wide registry keeps at most one VideoController per video id and is shared by every
 * platform view. Creating a controller for an id destroys the previous one first. The play, pause
 * and destroy helpers act on whatever controller is currently registered under an id.
 */
package galvolio.com.galvolio

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object VideoReelManager {
    /**
     * A concurrent map lets the helpers below iterate while entries are added or removed without a
     * ConcurrentModificationException.
     */
    private val videoControllers = ConcurrentHashMap<String, VideoController>()
    private var isInitialized = false
    
    fun initialize(context: Context) {
        if (!isInitialized) {
            println("VideoReelManager: Initializing...")
            isInitialized = true
        }
    }
    
    fun createVideoController(context: Context, videoId: String, videoUrl: String): VideoController {
        println("VideoReelManager: Creating video controller for $videoId")
        println("VideoReelManager: Video URL: $videoUrl")
        
        // Always create a new controller to ensure fresh state
        // Clean up any existing controller for this ID
        videoControllers[videoId]?.destroy()
        println("VideoReelManager: Cleaned up existing controller for $videoId")
        
        // Any old controller for this id is already released here, so a view still holding it gets
        // no-ops from then on.
        val controller = VideoController(context, videoId, videoUrl)
        videoControllers[videoId] = controller
        println("VideoReelManager: Created video controller for $videoId")
        println("VideoReelManager: Total active controllers: ${videoControllers.size}")
        return controller
    }
    
    fun getVideoController(videoId: String): VideoController? {
        return videoControllers[videoId]
    }
    
    fun playVideo(videoId: String) {
        // An unknown id does nothing, though the log line still prints.
        videoControllers[videoId]?.play()
        println("VideoReelManager: Playing video $videoId")
    }
    
    fun pauseVideo(videoId: String) {
        videoControllers[videoId]?.pause()
        println("VideoReelManager: Paused video $videoId")
    }
    
    fun pauseAllExcept(videoId: String) {
        // Every registered controller whose id differs is paused, so an id that is not registered
        // pauses them all.
        videoControllers.forEach { (id, controller) ->
            if (id != videoId) {
                controller.pause()
            }
        }
        println("VideoReelManager: Paused all videos except $videoId")
    }
    
    fun pauseAllVideos() {
        videoControllers.values.forEach { controller ->
            controller.pause()
        }
        println("VideoReelManager: Paused all videos")
    }
    
    fun destroyVideoController(videoId: String) {
        videoControllers[videoId]?.destroy()
        videoControllers.remove(videoId)
        println("VideoReelManager: Destroyed video controller $videoId")
    }
    
    /**
     * Also resets isInitialized so the next initialize call runs its body again.
     */
    fun destroyAll() {
        videoControllers.values.forEach { controller ->
            controller.destroy()
        }
        videoControllers.clear()
        isInitialized = false
        println("VideoReelManager: Destroyed all video controllers")
    }
    
    fun getActiveVideoCount(): Int {
        return videoControllers.size
    }
}
