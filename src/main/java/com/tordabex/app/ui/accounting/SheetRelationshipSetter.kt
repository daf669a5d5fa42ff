/*
 * Copies each incoming relationship id string into the held mutable state.
 */
package com.tordabex.app.ui.accounting

internal class SheetRelationshipSetter(
    private val relationshipIdState: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        relationshipIdState.value = value
    }
}
