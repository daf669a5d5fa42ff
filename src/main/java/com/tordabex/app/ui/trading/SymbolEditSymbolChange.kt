package com.tordabex.app.ui.trading

/** Update symbol: its code */
internal class SymbolEditSymbolChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    /**
     * Replaces only the code with the new text; other fields keep their values.
     */
    override fun invoke(it: String) = onFormChange { copy(code = it) }
}
