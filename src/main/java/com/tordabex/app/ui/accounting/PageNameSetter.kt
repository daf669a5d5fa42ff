/*
 * Writes each new name value into the shared state as a text-change callback.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class PageNameSetter(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameState.value = value
    }
}
