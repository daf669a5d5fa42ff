/*
 * Copies each incoming note string into the held mutable state.
 */
package com.tordabex.app.ui.accounting

internal class SheetNoteSetter(
    private val noteState: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        noteState.value = value
    }
}
