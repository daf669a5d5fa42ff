/*
 * Turns each name text into a form update copying state with only name replaced.
 */
package com.tordabex.app.ui.trading

/** Update name */
internal class SymbolEditNameChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) = onFormChange { copy(name = it) }
}
