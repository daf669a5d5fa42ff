/*
 * Click handler that flips one symbol card's collapsed flag, writing the new value to the observed
 * snapshot map and then to TradingUiStore, both keyed by symbol id.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradingSymbol

internal class CardCollapseToggle(
    private val collapsed: Boolean,
    private val collapsedMap: SnapshotStateMap<String, Boolean>,
    private val symbol: TradingSymbol,
    private val uiStore: TradingUiStore
) : Function0<Unit> {
    override fun invoke() {
        val value = !collapsed
        collapsedMap.put(symbol.id, value)
        uiStore.setCardCollapsed(symbol.id, value)
    }
}
