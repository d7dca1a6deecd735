package galvolio.com.galvolio

import android.view.View

// Data class to hold the view and player ID
data class VideoViewWithId(val view: View, val playerId: Int)
