/*
 * Mirrors an on/off toggle for one symbol into two places: the shared enabled map and the UI
 * store.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradingSymbol

internal class AutoUpdateToggle(
    private val autoUpdateEnabled: SnapshotStateMap<String, Boolean>,
    private val symbol: TradingSymbol,
    private val uiStore: TradingUiStore
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        autoUpdateEnabled[symbol.id] = enabled
        // The store keeps the inverse flag, so enabling records disabled as false.
        uiStore.setAutoUpdateDisabled(symbol.id, !enabled)
    }
}
