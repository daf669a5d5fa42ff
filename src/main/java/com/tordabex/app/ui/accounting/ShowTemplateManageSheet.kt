/*
 * Sets the shared flag to true and never clears it, so repeated calls leave it true.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class ShowTemplateManageSheet(
    private val showTemplateManageSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTemplateManageSheet.value = true
    }
}
