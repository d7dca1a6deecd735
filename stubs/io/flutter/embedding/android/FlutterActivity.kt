// Stand-in for Flutter's FlutterActivity (io.flutter.embedding.android), which is not served.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import com.example.video_trimmer.VideoTrimmerPlugin
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
    }

    /** By default it registers the app's plugins, as Flutter's generated plugin registrant does. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(VideoTrimmerPlugin())
    }

    override fun onDestroy() {
        flutterEngine.plugins.removeAll()
        super.onDestroy()
    }
}
