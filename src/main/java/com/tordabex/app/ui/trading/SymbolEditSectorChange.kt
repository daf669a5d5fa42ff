/*
 * Turns each sector text into a form update copying state with only sector replaced.
 */
package com.tordabex.app.ui.trading

/** Update sector */
private class SymbolEditSectorChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) = onFormChange { copy(sector = it) }
}
