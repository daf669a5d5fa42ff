/*
 * Graphics-layer block that rotates content 90 degrees and turns off clipping so it can draw past
 * its bounds.
 */
package com.tordabex.app.ui.change

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object ChangeTrendLandscapeLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
      graphicsLayer.rotationZ = 90f
      graphicsLayer.clip = false
    }
}
