/*
 * Turns each market text into a form update copying state with only market replaced.
 */
package com.tordabex.app.ui.trading

/** Update market */
private class SymbolEditMarketChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) = onFormChange { copy(market = it) }
}
