/*
 * Sets the shared flag to true and never clears it, so repeated calls leave it true.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class ShowAddTemplateSheet(
    private val showAddTemplateSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddTemplateSheet.value = true
    }
}
