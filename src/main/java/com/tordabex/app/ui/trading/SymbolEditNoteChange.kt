/*
 * Turns each note text into a form update copying state with only note replaced.
 */
package com.tordabex.app.ui.trading

/** Update note */
private class SymbolEditNoteChange(
    private val onFormChange: (SymbolFormState.() -> SymbolFormState) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) = onFormChange { copy(note = it) }
}
