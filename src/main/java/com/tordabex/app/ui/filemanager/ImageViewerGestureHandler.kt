/*
 * Updates shared zoom and pan state from each gesture step, keeping the scale between 1 and 5.
 */
package com.tordabex.app.ui.filemanager

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset

internal class ImageViewerGestureHandler(
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState
) : Function4<Offset, Offset, Float, Float, Unit> {
    override fun invoke(
        centroid: Offset,
        pan: Offset,
        zoom: Float,
        rotation: Float
    ) {
        // For example, a scale of 4 with a zoom of 2 gives 8, which is clamped to 5.
        scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
        // Scales up to 1.01 snap to 1 and recentre the image, so panning only applies while the
        // image is visibly zoomed in.
        if (scale.floatValue <= 1.01f) {
            scale.floatValue = 1f
            offsetX.floatValue = 0f
            offsetY.floatValue = 0f
        } else {
            offsetX.floatValue += pan.x
            offsetY.floatValue += pan.y
        }
    }
}
