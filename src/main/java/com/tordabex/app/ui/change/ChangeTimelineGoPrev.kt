/*
 * Holds the shared indices plus the zoom and pan states and passes them to goPrevRecord when
 * invoked; unlike the next callback, it carries no records list.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

internal class ChangeTimelineGoPrev(
    private val recordIndex: MutableIntState,
    private val imageIndex: MutableIntState,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState
) : Function0<Unit> {
    public override operator fun invoke() {
        goPrevRecord(recordIndex, imageIndex, scale, offsetX, offsetY)
    }
}
