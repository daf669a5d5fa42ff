/*
 * Draws the row being dragged. It follows the pointer by the accumulated offset and is raised with
 * a shadow.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ChangeEditorPageDragGraphics(
    private val isDragging: Boolean,
    private val dragOffsetY: MutableFloatState
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // When not dragging, the layer is left at its defaults, so the row sits in its laid-out
        // place with no elevation.
        if (isDragging) { graphicsLayer.translationY = dragOffsetY.floatValue; graphicsLayer.shadowElevation = 10f }
    }
}
