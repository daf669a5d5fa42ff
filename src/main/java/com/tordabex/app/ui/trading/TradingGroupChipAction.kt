/*
 * Chip click handler that selects one group, setting the selectedGroupId state that the filter row
 * reads first, then giving TradingUiStore the same id.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradingGroup

internal class TradingGroupChipAction(
    private val group: TradingGroup,
    private val uiStore: TradingUiStore,
    private val selectedGroupId: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        selectedGroupId.value = group.id
        uiStore.setSelectedGroupId(group.id)
    }
}
