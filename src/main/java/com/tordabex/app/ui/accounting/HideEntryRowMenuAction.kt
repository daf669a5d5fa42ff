/*
 * Callback that only collapses the entry-row menu by setting the shared flag to false.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class HideEntryRowMenuAction(
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
    }
}
