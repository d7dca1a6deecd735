// Stand-in for Media3's PlayerView (androidx.media3.ui), which is not on Maven Central: a
// FrameLayout that holds its player and draws nothing, as the stand-in player decodes no frames.
package androidx.media3.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.media3.common.Player

class PlayerView(context: Context) : FrameLayout(context) {
    var player: Player? = null
    var useController = true

    fun setShowBuffering(showBuffering: Int) {}

    companion object {
        const val SHOW_BUFFERING_WHEN_PLAYING = 1
    }
}
