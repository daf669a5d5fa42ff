/*
 * Ends a drag by clearing the dragged row's index and resetting its accumulated vertical offset to
 * zero.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class ChangeEditorPageDragCancel(
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null; dragOffsetY.floatValue = 0f
    }
}
