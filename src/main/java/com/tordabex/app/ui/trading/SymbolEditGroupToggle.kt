/*
 * Builds a click handler that adds or removes one group's id in the form's groupIds.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradingGroup

/** Toggle the group's membership */
internal class SymbolEditGroupToggle(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
    private val selected: Boolean,
    private val group: TradingGroup,
) : () -> Unit {
    /**
     * The direction comes from selected as captured when built, not from current groupIds.
     */
    override fun invoke() = onFormChange {
        copy(
            groupIds = if (selected) groupIds - group.id
            else groupIds + group.id,
        )
    }
}
