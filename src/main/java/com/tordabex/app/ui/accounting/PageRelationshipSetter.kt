/*
 * Stores each chosen relationship id string in the shared state when the callback fires.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class PageRelationshipSetter(
    private val relationshipIdState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        relationshipIdState.value = value
    }
}
