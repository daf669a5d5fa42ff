package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.tordabex.app.data.model.TradingSymbol

internal class DragCancelHandler(
    private val ordered: SnapshotStateList<TradingSymbol>,
    private val symbols: List<TradingSymbol>,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null
        dragOffsetY.floatValue = 0f
        // Restore the original order when the drag is cancelled
        ordered.clear()
        // symbols must be a different list object from ordered; if they were the same, the clear
        // above would leave both empty.
        ordered.addAll(symbols)
    }
}
