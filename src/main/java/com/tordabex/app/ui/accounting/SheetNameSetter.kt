/*
 * Copies each incoming name string into the held mutable state.
 */
package com.tordabex.app.ui.accounting

internal class SheetNameSetter(
    private val nameState: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameState.value = value
    }
}
