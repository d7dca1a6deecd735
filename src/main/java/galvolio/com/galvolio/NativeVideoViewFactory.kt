/*
 * Builds a NativeVideoPlatformView each time Flutter creates this platform view. It decodes the
 * creation arguments with StandardMessageCodec and passes them on with the view id and the
 * factory's messenger.
 */
package galvolio.com.galvolio

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Factory for creating NativeVideoPlatformView instances
 */
class NativeVideoViewFactory(
    private val messenger: BinaryMessenger,
    private val context: Context
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null args give null params, so no video is auto-attached.
        val creationParams = args as Map<String?, Any?>?
        return NativeVideoPlatformView(context, viewId, creationParams, messenger)
    }
}
