/*
 * Records each row's laid-out pixel height under its localKey, so drag moves can compute their
 * swap threshold.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates

internal class ChangeEditorPageHeightTracker(
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val row: EditableChangeItem
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        itemHeights[row.localKey] = it.size.height.toFloat()
    }
}
