/*
 * Closes a row menu by writing false into its shared expanded state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class AutoRuleListRowCloseMenu(
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        return
    }
}
