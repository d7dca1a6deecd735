/*
 * Hosts the Flutter app. On start it records itself as the instance that getInstance returns.
 * While configuring the engine it registers the two com.galvolio platform view factories with the
 * engine's messenger. On destroy it releases NativeVideoPlayerManager and VideoReelManager and
 * clears the instance.
 */
package galvolio.com.galvolio

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

    companion object {
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? = instance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which configures the engine, so getInstance already answers
        // during that configuration.
        instance = this
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        val registry = flutterEngine.platformViewsController.registry
        registry.registerViewFactory("com.galvolio/native_video_view", NativeVideoViewFactory(messenger, this))
        registry.registerViewFactory("com.galvolio/video_reel_view", VideoReelViewFactory(messenger, this))
    }

    override fun onDestroy() {
        NativeVideoPlayerManager.release()
        VideoReelManager.destroyAll()
        instance = null
        super.onDestroy()
    }
}
