/*
 * Toggles zoom on a double tap, between a 2.5 scale and a reset through resetTransform.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

/** 双击放大 / 还原。 */
internal suspend fun PointerInputScope.detectChangeImageDoubleTap(
    scaleRef: State<Float>,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    detectTapGestures(
        onDoubleTap = {
            if (scaleRef.value > 1.1f) {
                resetTransform(scale, offsetX, offsetY)
            } else {
                // Only the scale changes here, and the offsets stay as they were.
                scale.floatValue = 2.5f
            }
        },
    )
}
