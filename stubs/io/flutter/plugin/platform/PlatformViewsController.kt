// Stand-in for the Flutter engine's platform views (io.flutter.plugin.platform), which are not
// served: the Dart side's requests to create and dispose a view arrive through createView and
// disposeView.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View
    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec?) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    internal val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory) {
        factories[viewTypeId] = factory
    }
}

class PlatformViewsController(private val context: Context) {
    val registry = PlatformViewRegistry()
    private val views = HashMap<Int, PlatformView>()

    fun createView(viewType: String, viewId: Int, creationParams: Any?): PlatformView {
        val factory = registry.factories[viewType] ?: throw IllegalStateException("No factory for $viewType")
        return factory.create(context, viewId, creationParams).also { views[viewId] = it }
    }

    fun disposeView(viewId: Int) {
        views.remove(viewId)?.dispose()
    }
}
