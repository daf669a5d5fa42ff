/*
 * Menu-item callback that sets the shared expanded flag to false, then invokes the supplied delete
 * action.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class DeleteEntryMenuAction(
    private val onDelete: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        onDelete()
    }
}
