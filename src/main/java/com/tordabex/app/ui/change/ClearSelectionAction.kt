/*
 * Callback object that clears the shared selection by replacing it with an empty set.
 */
package com.tordabex.app.ui.change

internal class ClearSelectionAction(
    private val selectedIds: androidx.compose.runtime.MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        selectedIds.value = emptySet()
    }
}
