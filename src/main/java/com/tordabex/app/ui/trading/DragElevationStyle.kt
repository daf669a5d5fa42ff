/*
 * Graphics-layer block for a row: while the row is dragged it follows dragOffsetY and casts a
 * shadow; otherwise the layer is left untouched.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DragElevationStyle(
    private val isDragging: Boolean,
    private val dragOffsetY: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        if (isDragging) {
            layer.translationY = dragOffsetY.floatValue
            layer.shadowElevation = 10f
        }
    }
}
