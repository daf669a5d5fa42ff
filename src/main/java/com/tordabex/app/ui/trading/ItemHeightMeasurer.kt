/*
 * Layout callback that records a group row's measured height in pixels under its id, overwriting
 * earlier values; DragChangeHandler reads this value as the swap distance.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import com.tordabex.app.data.model.TradingGroup

internal class ItemHeightMeasurer(
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val group: TradingGroup,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        itemHeights[group.id] = coords.size.height.toFloat()
    }
}
