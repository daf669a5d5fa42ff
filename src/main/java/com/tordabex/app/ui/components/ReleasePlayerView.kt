package com.tordabex.app.ui.components

import androidx.media3.ui.PlayerView

// Detaches the player from the view when the view is released.
internal val ReleasePlayerView: (PlayerView) -> Unit = { view ->
    view.player = null
}
