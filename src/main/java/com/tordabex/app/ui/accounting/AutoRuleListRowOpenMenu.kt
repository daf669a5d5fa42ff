/*
 * Opens a row menu by writing true into the shared expanded state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class AutoRuleListRowOpenMenu(
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = true
        return
    }
}
