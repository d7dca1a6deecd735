/*
 * Base of the Robolectric tests. It lazily starts MainActivity, then drives the engine as Dart
 * would, creating platform views by type and id and invoking channel methods. Each call returns a
 * Reply that records the value, the error code and a text form. await pumps the main looper for
 * replies that are posted from other threads.
 */
package galvolio.com.galvolio

import android.os.Looper
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Plays the Dart side: MainActivity started as the app starts, then views and calls through its engine. */
@RunWith(RobolectricTestRunner::class)
abstract class DartSide {
    /**
     * lazy, so each test instance starts its own activity on first use; setup drives it through
     * create, start and resume.
     */
    val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    val activity: MainActivity get() = controller.get()
    /**
     * Resolved against the working directory, so the tests must run from the folder holding
     * src/test/resources.
     */
    val video: String = File("src/test/resources/test.mp4").absolutePath

    fun createView(type: String, viewId: Int, creationParams: Map<String, Any?>?): PlatformView =
        activity.flutterEngine.platformViewsController.createView("com.galvolio/$type", viewId, creationParams)

    /**
     * A handler that answers at once fills the Reply inside invokeMethod. Handlers that answer
     * later leave done false until await.
     */
    fun call(channel: String, method: String, arguments: Any? = null): Reply =
        Reply().also { activity.flutterEngine.dartExecutor.invokeMethod(channel, method, arguments, it) }

    /**
     * Assumes the view's root is a ViewGroup whose first child is a PlayerView holding an
     * ExoPlayer; any other layout throws ClassCastException.
     */
    fun PlatformView.player() = ((getView() as ViewGroup).getChildAt(0) as PlayerView).player as ExoPlayer

    class Reply : MethodChannel.Result {
        var done = false
        var value: Any? = null
        var errorCode: String? = null
        private var text = ""

        override fun success(result: Any?) {
            value = result
            answer("$result")
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            this.errorCode = errorCode
            answer("error $errorCode: $errorMessage")
        }

        override fun notImplemented() = answer("notImplemented")

        private fun answer(text: String) {
            this.text = text
            done = true
        }

        /** Runs the main looper until a reply given off the main thread has arrived. */
        fun await() = apply {
            // Waits at most 500 rounds of 10 ms plus looper time. Once a reply arrives, the
            // remaining rounds do nothing. If none came, it returns with done still false instead
            // of failing.
            repeat(500) {
                if (!done) {
                    Thread.sleep(10)
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
        }

        override fun toString() = text
    }
}
