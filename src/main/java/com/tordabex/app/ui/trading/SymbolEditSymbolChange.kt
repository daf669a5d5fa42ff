package com.tordabex.app.ui.trading

/** Update symbol */
private class SymbolEditSymbolChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    /**
     * Replaces only symbol with the new text; other fields keep their values.
     */
    override fun invoke(it: String) = onFormChange { copy(symbol = it) }
}
