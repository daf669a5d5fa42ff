/*
 * Resets the drag state by clearing the dragged index and zeroing the offset, matching the cancel
 * path.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class ChangeEditorPageDragReset(
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null; dragOffsetY.floatValue = 0f
    }
}
