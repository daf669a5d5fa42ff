/*
 * Writes each edited template name into the shared newName state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class TemplateNameChange(
    private val newName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        newName.value = it
    }
}
