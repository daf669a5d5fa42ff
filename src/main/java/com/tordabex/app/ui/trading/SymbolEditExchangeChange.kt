/*
 * Wraps the form-update callback so each exchange text replaces only exchange in a copied state.
 */
package com.tordabex.app.ui.trading

/** Update exchange */
private class SymbolEditExchangeChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) = onFormChange { copy(exchange = it) }
}
