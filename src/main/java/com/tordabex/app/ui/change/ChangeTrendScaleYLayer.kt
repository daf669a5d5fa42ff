/*
 * Graphics-layer block that resizes content vertically by a fixed factor.
 */
package com.tordabex.app.ui.change

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

internal class ChangeTrendScaleYLayer(
    private val scale: Float,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
      // Scale vertically from the top edge
      graphicsLayer.scaleY = scale
      // The pivot is at x 0.5, y 0. At scale 0.5, a 200px-tall box keeps its top and ends at
      // 100px.
      graphicsLayer.transformOrigin = TransformOrigin(0.5f, 0f)
    }
}
