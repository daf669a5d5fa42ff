/*
 * Begins a drag for group rows or symbol rows. It plays a long-press haptic, finds where the row
 * now sits in ordered, and resets the offset so later move events measure from zero.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.runtime.MutableFloatState
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol

internal class DragStartHandler(
    private val haptic: HapticFeedback,
    private val ordered: SnapshotStateList<TradingGroup>,
    private val group: TradingGroup,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The row is looked up by id rather than by a stored position, so the index matches the
        // list after any earlier reorder.
        val i = ordered.indexOfFirst { it.id == group.id }
        // A missing id gives -1, which is stored as null, and that makes every later move handler
        // return early.
        draggingIndex.value = i.takeIf { idx -> idx >= 0 }
        dragOffsetY.floatValue = 0f
    }
}

/** The symbol rows' version of [DragStartHandler]. */
internal class SymbolDragStartHandler(
    private val haptic: HapticFeedback,
    private val ordered: SnapshotStateList<TradingSymbol>,
    private val symbol: TradingSymbol,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Same lookup as above, done by symbol id.
        draggingIndex.value = ordered.indexOfFirst { it.id == symbol.id }.takeIf { idx -> idx >= 0 }
        dragOffsetY.floatValue = 0f
    }
}
