/*
 * Menu-item callback that collapses the menu through the shared state, then calls the supplied
 * edit action.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class EditEntryMenuAction(
    private val onEdit: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        onEdit()
    }
}
