/*
 * Builds a VideoReelPlatformView for each view Flutter creates, decoding its arguments with the
 * standard codec and sharing one messenger.
 */
package galvolio.com.galvolio

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VideoReelViewFactory(
    private val messenger: BinaryMessenger,
    private val context: Context
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null arguments give null params, which the view turns into its black fallback.
        val creationParams = args as Map<String?, Any?>?
        return VideoReelPlatformView(context, viewId, creationParams, messenger)
    }
}
