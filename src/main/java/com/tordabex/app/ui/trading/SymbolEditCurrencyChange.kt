/*
 * Wraps the form-update callback so each currency text replaces only currency in a copied state.
 */
package com.tordabex.app.ui.trading

/** Update currency */
private class SymbolEditCurrencyChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) = onFormChange { copy(currency = it) }
}
