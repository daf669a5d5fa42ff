/*
 * Menu-item callback that collapses the menu through the shared flag, then runs the
 * create-auto-rule action.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class CreateAutoRuleMenuAction(
    private val onCreateAutoRule: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        onCreateAutoRule()
    }
}
