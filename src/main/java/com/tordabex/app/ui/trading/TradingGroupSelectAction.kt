package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.TradingUiStore

/** Clears the group filter so that all symbols are shown. */
internal class TradingGroupSelectAction(
    private val uiStore: TradingUiStore,
    private val selectedGroupId: MutableState<String?>
) : Function0<Unit> {
    /**
     * Null is the value the filter row treats as "all".
     */
    override fun invoke() {
        selectedGroupId.value = null
        uiStore.setSelectedGroupId(null)
    }
}
