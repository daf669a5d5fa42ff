/*
 * Behaves like CardCollapseToggle: it negates the flag captured at construction, so two calls on
 * one instance write the same value, and it updates the map before TradingUiStore.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradingSymbol

internal class CardCollapseToggleButton(
    private val collapsed: Boolean,
    private val collapsedMap: SnapshotStateMap<String, Boolean>,
    private val symbol: TradingSymbol,
    private val uiStore: TradingUiStore
) : Function0<Unit> {
    override fun invoke() {
        val value: Boolean = !collapsed
        collapsedMap.put(symbol.id, value)
        uiStore.setCardCollapsed(symbol.id, value)
    }
}
