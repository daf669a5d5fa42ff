/*
 * Callback that opens the entry-row menu by setting the shared expanded flag to true.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class ShowEntryRowMenuAction(
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = true
    }
}
